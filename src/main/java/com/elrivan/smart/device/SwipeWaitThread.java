/*
 * Waits 600 ms, tells the handler it is waiting, then blocks on
 * AppConfig.posManage.requestSwipeCard. After a further 600 ms it reports a non-zero result as
 * handler message 1; a zero result sends nothing more.
 */
package com.elrivan.smart.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.util.ErrorMessages;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SwipeWaitThread extends Thread
{
    private Activity activity;
    private Handler handler;

    public SwipeWaitThread(Handler handler, Activity activity)
    {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(600L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // This message keeps the default what of 0 and is posted before the blocking request.
        Message message = new Message();
        message.obj = "OnWaitingOper";
        this.handler.sendMessage(message);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hhmmss");
        String date = dateFormat.format(new Date());
        String time = timeFormat.format(new Date());
        byte[] cardBuffer = new byte[8];
        int[] swipeStatus = new int[2];
        int result = AppConfig.posManage.requestSwipeCard(cardBuffer, swipeStatus);
        try
        {
            Thread.sleep(600L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        if (result != 0)
        {
            // The status check comes first, so a result of 10100 with swipeStatus[0] equal to 2 is
            // reported as low battery, not as busy; codes missing from ErrorMessages print as
            // "null" in the last message.
            if (swipeStatus[0] <= 3)
                this.handler.sendMessage(this.handler.obtainMessage(1, "小刷卡头电量过低"));
            else if (result == 10100)
                this.handler.sendMessage(this.handler.obtainMessage(1, "设备忙"));
            else
                this.handler.sendMessage(this.handler.obtainMessage(1, "设备异常：" + ErrorMessages.messages.get(Integer.valueOf(result)) + "~错误码：" + result));
        }
    }
}
