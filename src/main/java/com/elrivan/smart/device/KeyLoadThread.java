package com.elrivan.smart.device;

import android.os.Handler;

import com.elrivan.smart.config.AppConfig;

/**
 * Worker thread that splits AppConfig.pinKey into TEK and KCV hex strings and starts the
 * controller with them.
 */
public final class KeyLoadThread extends Thread
{
    private Handler handler;

    public KeyLoadThread(Handler handler)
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
            // pinKey needs at least 8 characters, or substring throws outside the catch.
            // Example: 40 characters give a 32-character TEK, and the last 8 plus "00000000" give
            // a 16-character KCV.
            String tekInHex = AppConfig.pinKey.substring(0, -8 + AppConfig.pinKey.length());
            String kcvInHex = AppConfig.pinKey.substring(-8 + AppConfig.pinKey.length()) + "00000000";
            System.out.println("tekInHex****" + tekInHex);
            System.out.println("kcvInHex****" + kcvInHex);
            String[] tekValues = { tekInHex };
            String[] kcvValues = { kcvInHex };
            AppConfig.cswiperController.startCSwiper(1, tekValues, kcvValues);
        }
        catch (IllegalStateException e)
        {
            this.handler.sendMessage(this.handler.obtainMessage(1, "请在IDLE状态操作此命令"));
        }
    }
}
