/*
 * Waits 600 ms, then starts AppConfig.cswiper with mode 0, no key arrays and a last argument of
 * 30, skipping the call when the swiper is null. An IllegalStateException from the start is posted
 * as message 1.
 */
package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppConfig;

public final class SwipeStartThread extends Thread
{
    private Handler handler;

    public SwipeStartThread(Handler handler)
    {
        this.handler = handler;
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
        try
        {
            System.out.println("(AppConfig.cSwiperController***" + AppConfig.cswiper);
            if (AppConfig.cswiper != null){
            	AppConfig.cswiper.startCSwiper(0, null, null, 30);
            }
        }
        catch (IllegalStateException e)
        {
            this.handler.sendMessage(this.handler.obtainMessage(1, "请在IDLE状态操作此命令"));
        }
    }
}
