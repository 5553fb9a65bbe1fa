/*
 * Detects the reader named by AppConfig.posType in one of three branches and leaves its ID in the
 * shared static AppConfig.ksn. Spos builds and registers a CSwiper and reads the KSN at once. Xpos
 * asks AppConfig.posManage for device info and turns the ID bytes into hex. Bpos waits for the
 * controller to go idle, requests the KSN, then polls until a callback fills AppConfig.ksn. Each
 * branch ends with the same zero check before it posts its result to the handler.
 */
package com.elrivan.smart.device;

import android.app.Activity;
import android.os.Handler;

import cn.codec.hex.util.ByteConverter;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.reader.ItronSwipeListener;
import com.itron.cswiper4.CSwiper;

/**
 * Worker thread that detects the reader for the type named in AppConfig.posType and fills
 * AppConfig.ksn. It reports by handler message: 1 when no device is present, 51 when a non-zero ID
 * was read, 99 when the ID is empty or all zeros. A posType other than the three handled values
 * sends nothing.
 */
public final class DeviceDetectThread extends Thread
{
    private Activity activity;
    private Handler handler;

    public DeviceDetectThread(Activity activity, Handler handler)
    {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Returns false at the first character that is not '0' and true otherwise, so "000000" gives
     * true and "00A0" gives false at index 2; an empty string also gives true, which is why
     * callers test for empty first.
     */
    private static boolean isAllZero(String value)
    {
        boolean allZero = false;
        for (int i = 0; i < value.length(); i++)
        {
            if (value.charAt(i) != '0')
                return allZero;
        }
        allZero = true;
        return allZero;
    }

    @Override
    public final void run()
    {
        // posType must be non-null, or equals throws.
        if (AppConfig.posType.equals("Spos"))
        {
            try
            {
                // An interrupted sleep is only logged and detection goes on.
                Thread.sleep(300L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // The listener and swiper are kept in AppConfig so later threads and callbacks use the
            // same instances; the receiver is registered before getKSN is called.
            AppConfig.itronListener = new ItronSwipeListener(this.handler);
            AppConfig.cswiper = CSwiper.GetInstance(this.activity, AppConfig.itronListener);
            AppConfig.cswiper.registerServiceReceiver();
            AppConfig.ksn = AppConfig.cswiper.getKSN();
            System.out.println("Spos   deviceID" + AppConfig.ksn);
            // In this branch a missing ID is reported as no device (1), while the Xpos branch
            // reports an empty ID as 99.
            if ((AppConfig.ksn == null) || (AppConfig.ksn.equals("")))
            {
                this.handler.sendMessage(this.handler.obtainMessage(1, "OnDeviceUnPresent"));
                return;
            }
            if (!isAllZero(AppConfig.ksn))
            {
                this.handler.sendMessage(this.handler.obtainMessage(51, "getDeviceId"));
                return;
            }
            this.handler.sendMessage(this.handler.obtainMessage(99, "未能获取到终端号"));
        }
        else if (AppConfig.posType.equals("Xpos"))
        {
            try
            {
                Thread.sleep(600L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            System.out.println("listener is xpos");
            // The device is queried only when plugged; otherwise message 1 is sent below.
            if (AppConfig.posManage.isPluged())
            {
                int[] deviceStatus = new int[2];
                String[] deviceInfo = new String[1];
                byte[] infoBuffer = new byte[9];
                byte[] deviceIdBuffer = new byte[8];
                System.out.println("getDeviceInfo");
                // The return code is only printed; the ID is taken from deviceIdBuffer whatever it
                // is.
                int result = AppConfig.posManage.getDeviceInfo(deviceStatus, deviceInfo, deviceIdBuffer, infoBuffer);
                System.out.println("ret " + result);
                AppConfig.ksn = ByteConverter.bytesToHex(deviceIdBuffer);
                System.out.println("AppConfig.devId " + AppConfig.ksn);
                if ((AppConfig.ksn == null) || (AppConfig.ksn.equals("")))
                {
                    this.handler.sendMessage(this.handler.obtainMessage(99, "未能获取到终端号"));
                    return;
                }
                System.out.println("isAllZero " + isAllZero(AppConfig.ksn));
                if (!isAllZero(AppConfig.ksn))
                {
                    this.handler.sendMessage(this.handler.obtainMessage(51, "getDeviceId"));
                    return;
                }
                this.handler.sendMessage(this.handler.obtainMessage(99, "未能获取到终端号"));
                return;
            }
            this.handler.sendMessage(this.handler.obtainMessage(1, "OnDeviceUnPresent"));
        }
        else if (AppConfig.posType.equals("Bpos"))
        {
            System.out.println("isPresent" + AppConfig.cswiperController.isDevicePresent());
            if (AppConfig.cswiperController.isDevicePresent())
            {
                // Polls every 100 ms with no time limit until the controller reaches STATE_IDLE.
                while (AppConfig.cswiperController.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE)
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                System.out.println("getksen");
                // Clearing ksn first keeps a value left from an earlier run from ending the wait
                // loop below before the new KSN arrives.
                AppConfig.ksn = null;
                AppConfig.cswiperController.getCSwiperKsn();
                // The KSN is delivered asynchronously by the swiper callback
                while ((AppConfig.ksn == null) || (AppConfig.ksn.equals("")))
                {
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The wait loop only exits on a non-empty ksn, so only the zero check remains
                // here.
                if (!isAllZero(AppConfig.ksn))
                {
                    this.handler.sendMessage(this.handler.obtainMessage(51, "getDeviceId"));
                    return;
                }
                this.handler.sendMessage(this.handler.obtainMessage(99, "未能获取到终端号"));
                return;
            }
            this.handler.sendMessage(this.handler.obtainMessage(1, "OnDeviceUnPresent"));
        }
    }
}
