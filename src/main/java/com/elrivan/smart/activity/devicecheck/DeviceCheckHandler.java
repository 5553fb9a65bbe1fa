/*
 * Turns messages from reader listeners, worker threads and tasks into screen changes on
 * DectectDeviceActivity. Most messages are told apart by the text of msg.obj. Presence text
 * switches between the connect_phone and detect_device layouts and restarts detection. Progress
 * text shows animated layouts. Card-read text opens InputPwdActivity with a request code that the
 * activity later matches in onActivityResult. A set of error texts shows a toast and finishes the
 * activity. For Spos, a message with what 2 carries a map of card data instead of text.
 */
package com.elrivan.smart.activity.devicecheck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.activity.InputPwdActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.device.IcCardThread;
import com.elrivan.smart.util.ResourceUtil;

import java.util.Map;

/**
 * Holds the activity directly and writes its package-visible busy and resultMap fields. It is
 * created in the activity's constructor, so it uses the looper of the thread that builds the
 * activity.
 */
final class DeviceCheckHandler extends Handler {

    // 定义对象
    final DectectDeviceActivity activity;

    DeviceCheckHandler(DectectDeviceActivity activity) {
        this.activity = activity;
    }

    /**
     * handler处理刷卡过程信息
     *
     * @param msg
     */
    @Override
    public final void handleMessage(Message msg) {
        // The first chain is if/else-if, so at most one layout branch runs for a message. The
        // later if blocks after it are tested independently on every message.
        System.out.println("handler******" + msg.obj);
        // 没有检测到设备(设备没连接)
        if (msg.obj != null && "OnDeviceUnPresent".equals(msg.obj.toString())) {
            // busy is cleared so that the next "OnDevicePlug" can run startDeviceDetection again.
            activity.busy = false;
            activity.setContentView(ResourceUtil.getResId(activity, "layout",
                    "connect_phone"));
        } else if (msg.obj != null
                && "OnDeviceUnPlug".equals(msg.obj.toString())) {
            // 拔出设备
            activity.busy = false;
            activity.setContentView(ResourceUtil.getResId(activity,
                    "layout", "connect_phone"));
        } else if (msg.obj != null
                && "OnDevicePlug".equals(msg.obj.toString())) {
            // 检测到设备连接手机
             activity.setContentView(ResourceUtil.getResId(activity, "layout",
             "detect_device"));
             // Restores the detecting layout and spinner before retrying. startDeviceDetection
             // returns at once if busy is still true.
             activity.startRotateAnimation();
             activity.startDeviceDetection();
        } else if (msg.obj != null
                && "OnWaitingOper".equals(msg.obj.toString())) {
            // Xpos shows ic_swiping. The card slides from -0.3 to 0.3 of the parent width, and the
            // chip icon moves up by 0.4 of the parent height, each over 2 s, repeating.
            if (AppConfig.posType.equals("Xpos")) {
                activity.setContentView(ResourceUtil.getResId(
                        activity.activityContext, "layout", "ic_swiping"));
                ImageView ic = (ImageView) activity.findViewById(ResourceUtil
                        .getResId(activity, "id", "ic"));
                ImageView card = (ImageView) activity
                        .findViewById(ResourceUtil.getResId(activity, "id",
                                "card"));
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -0.3f,
                        Animation.RELATIVE_TO_PARENT, 0.3f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                anim.setDuration(2000);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.RESTART);
                card.setAnimation(anim);

                TranslateAnimation icAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, -0.4f);
                icAnim.setDuration(2000);
                icAnim.setRepeatCount(Animation.INFINITE);
                icAnim.setRepeatMode(Animation.RESTART);
                ic.setAnimation(icAnim);

                // Only the card animation is started explicitly. The icon animation is only set.
                card.startAnimation(anim);
                ic.setAnimation(icAnim);
            } else {
                // Other readers show swiping, with the card sliding the same horizontal range
                // every 1.5 s.
                activity
                        .setContentView(ResourceUtil.getResId(activity.activityContext,
                                "layout", "swiping"));
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -0.3f,
                        Animation.RELATIVE_TO_PARENT, 0.3f,
                        Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f);
                anim.setDuration(1500);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.RESTART);
                ImageView imageView = (ImageView) activity
                        .findViewById(ResourceUtil
                                .getResId(activity, "id", "card"));
                imageView.setAnimation(anim);
                anim.startNow();
            }
        } else if (msg.obj != null && "dealing".equals(msg.obj.toString())) {
            // Spos is skipped here because its onActivityResult branch shows the dealing layout
            // itself.
            if (!AppConfig.posType.equals("Spos")) {
                activity.setContentView(ResourceUtil.getResId(activity,
                        "layout", "dealing"));
                activity.startFadeAnimation();
            }
        } else if (msg.obj != null && "readICCard".equals(msg.obj.toString())) {
            activity.setContentView(ResourceUtil.getResId(activity,
                    "layout", "read_iccard"));
            // Same spin as startRotateAnimation, but applied after switching to the read_iccard
            // layout.
            Animation anim = new RotateAnimation(0, 360.0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(1000);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            anim.setFillAfter(true);

            ImageView imageView = (ImageView) activity
                    .findViewById(ResourceUtil.getResId(activity, "id", "img"));
            imageView.setAnimation(anim);
            anim.startNow();
        } else if (msg.what == 9) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }

        // Xpos card read. For IC cards a reader thread starts alongside the PIN screen, and the
        // card number comes from AppConfig.cardNo, which the reader side fills in.
        if (msg.obj != null && "xswipecard".equals(msg.obj.toString())) {
            System.out.println("AppConfig.isIcCard" + AppConfig.isIcCard);
            if (AppConfig.isIcCard) {
                new IcCardThread(this).start();
            }
            Intent intent = new Intent();
            intent.setClass(activity, InputPwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardNo", AppConfig.cardNo);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, activity.xposRequestCode);
        }
        // Bpos card read. The PIN result returns with bposRequestCode, and onActivityResult then
        // runs SwipeCardTask.
        if (msg.obj != null && "Bswipecard".equals(msg.obj.toString())) {
            Intent intent = new Intent();
            intent.setClass(activity, InputPwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardNo", AppConfig.cardNo);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, activity.bposRequestCode);
        }
        // Timeout, failure, device-error and missing-terminal texts all show the message as a long
        // toast and close the screen.
        if (msg.obj != null && "操作超时".equals(msg.obj.toString())) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }
        if (msg.obj != null && "刷卡失败".equals(msg.obj.toString())) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }
        if (msg.obj != null && "设备异常".equals(msg.obj.toString())) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        } else if (msg.obj != null
                && "未能获取到终端号".equals(msg.obj.toString())) {
            Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }

        // For Spos, what 2 means obj is the card-data map. It is kept on the activity for
        // onActivityResult, and its "maskedPAN" entry is shown on the PIN screen. Earlier text
        // checks call toString on the map but match nothing.
        if (AppConfig.posType.equals("Spos") && msg.what == 2) {

            activity.resultMap = (Map) msg.obj;
            Intent intent = new Intent();
            intent.setClass(activity, InputPwdActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cardNo",
                    (String) activity.resultMap.get("maskedPAN"));
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, activity.sposRequestCode);
        }
    }

}
