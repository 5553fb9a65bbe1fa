/*
 * Runs the card-reader detection screen for a payment. onCreate stores the incoming amount and
 * sets up the reader that AppConfig.posType selects ("Spos", "Xpos" or "Bpos") in shared static
 * AppConfig fields, then calls startDeviceDetection. Reader listeners and worker threads post
 * their events to a DeviceCheckHandler built in the constructor, which swaps layouts and opens
 * InputPwdActivity with one of three request codes. onActivityResult takes the entered "pwd" and
 * starts the swipe-card task that matches the request code. back and onDestroy release the reader
 * objects held in AppConfig.
 */
package com.elrivan.smart.activity.devicecheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bbpos.cswiper.CSwiperController;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.device.KeyLoadThread;
import com.elrivan.smart.device.SwipeStartThread;
import com.elrivan.smart.device.SwipeWaitThread;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.pos.base.PosTaskFactory;
import com.elrivan.smart.pos.task.SwipeCardTask;
import com.elrivan.smart.pos.task.SwipeCardTask2;
import com.elrivan.smart.pos.task.SwipeCardTask3;
import com.elrivan.smart.reader.BbposSwipeListener;
import com.elrivan.smart.reader.ItronSwipeListener;
import com.elrivan.smart.reader.XSwipeListener;
import com.elrivan.smart.util.AudioEffectChecking;
import com.elrivan.smart.util.ErrorMessages;
import com.elrivan.smart.util.ResourceUtil;
import com.fncat.xswipe.controller.POSManage;
import com.fncat.xswipe.utils.L;
import com.itron.cswiper4.CSwiper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.Map;

public class DectectDeviceActivity extends Activity {

    /**
     * Decimal amount string from the "amount" intent extra. startDeviceDetection rewrites it with
     * two decimals, and onActivityResult relies on that format when it strips the dot.
     */
    private String amount;
    /**
     * Created in the constructor and handed to every listener, thread and task, so all reader
     * callbacks end up in DeviceCheckHandler.handleMessage.
     */
    private Handler handler;
    /**
     * Set only on the Spos path. onActivityResult reads the KSN from resultMap into a local of the
     * same name instead.
     */
    private String ksn;
    private byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};

    private int retryCount = 10;
    /**
     * Filled by the handler from a Spos message with what 2. It is read in onActivityResult for
     * the "ksn", "randomNumber" and "encTracks" entries.
     */
    Map resultMap;
    Context activityContext;
    private PosTaskBase paymentParams;

    /**
     * The handler passes these codes to startActivityForResult, and onActivityResult matches them
     * to choose which swipe task to run.
     */
    int sposRequestCode = 101;
    int xposRequestCode = 102;
    int bposRequestCode = 103;
    private AudioEffectChecking audioChecker;

    /**
     * Optional Bpos reader configuration, loaded from a file in onCreate.
     */
    private String cswiperConfig = null;
    private final String configFileName = "autoConfig.txt";

    /**
     * The handler is built here, before onCreate, so it already exists when the listeners are
     * created with it.
     */
    public DectectDeviceActivity() {
        busy = false;
        this.handler = new DeviceCheckHandler(this);
    }

    /**
     * Reads autoConfig.txt from the app's external files directory, using a path built by hand. It
     * returns null when the file is missing or any exception occurs, because result is assigned
     * only after the whole file has been read and closed.
     */
    private String readConfigFile() {
        String result = null;
        try {
            String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/Android/data/"
                    + getPackageName()
                    + "/files";
            File f = new File(dir, configFileName);
            if (f.exists()) {
                FileReader in = new FileReader(f);
                BufferedReader br = new BufferedReader(in);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line terminators and nothing is added back, so a file holding "a"
                // and "b" on two lines yields "ab".
                for (;;) {
                    line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                br.close();

                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 闪烁效果
     */
    final void startFadeAnimation() {
        // Fades the "img" view from transparent to opaque over 2 s and repeats forever. The
        // current layout must contain a view with id "img", or findViewById returns null.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);

        ImageView imageView = (ImageView) findViewById(ResourceUtil.getResId(this, "id",
                "img"));
        imageView.setAnimation(anim);

        anim.startNow();
    }

    /**
     * 旋转动画
     */
    final void startRotateAnimation() {
        // Spins "img" about its own centre, one full turn per second, forever. setFillAfter keeps
        // the last frame if the animation ends.
        Animation anim = new RotateAnimation(0, 360.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        anim.setFillAfter(true);
        ImageView imageView = (ImageView) findViewById(ResourceUtil.getResId(this, "id",
                "img"));
        imageView.setAnimation(anim);
        anim.startNow();
    }

    /**
     * Guards against running detection twice. It is set true below, and the handler clears it on
     * "OnDeviceUnPresent" or "OnDeviceUnPlug" so that a later "OnDevicePlug" can start detection
     * again.
     */
    boolean busy;

    /**
     * 打开外设
     */
    final void startDeviceDetection() {

        // Normalises the amount to two decimals: "12.5" becomes "12.50" and "3" becomes "3.00".
        // This runs before the busy check, so it happens on every call.
        DecimalFormat df = new DecimalFormat("0.00");
        amount = df.format(Double.valueOf(amount));
        if (busy) {
            return;
        }
        busy = true;

        // Spos: creates the reader with its listener, registers its receiver, reads the KSN, then
        // starts SwipeStartThread after a pause.
        if (AppConfig.posType.equals("Spos")) {
            AppConfig.itronListener = new ItronSwipeListener(handler);
            AppConfig.cswiper = CSwiper.GetInstance(this,
                    AppConfig.itronListener);
            AppConfig.cswiper.registerServiceReceiver();
            ksn = AppConfig.cswiper.getKSN();
            try {
                // Blocks the calling thread for 500 ms. When called from onCreate or the handler,
                // that thread is the UI thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new SwipeStartThread(handler).start();
        } else if (AppConfig.posType.equals("Xpos")) {
            // Xpos: if already signed in, waits for a swipe on a thread. Otherwise it runs the
            // factory-built task with paymentParams and the amount.
            if (AppConfig.signedIn) {
                new SwipeWaitThread(handler, this).start();
            } else {
                PosTaskFactory.create(this, handler, this.paymentParams,
                        this.amount).execute();
            }
        } else if (AppConfig.posType.equals("Bpos")) {

            // Bpos: reader absence is reported as a what-1 "OnDeviceUnPresent" message. The
            // handler turns it into the connect_phone layout and clears busy.
            boolean isReady = AppConfig.cswiperController.isDevicePresent();

            if (isReady) {
                if(AppConfig.signedIn) {
                    new KeyLoadThread(handler).start();
                } else {
                    PosTaskFactory.create(this, handler, this.paymentParams,
                        this.amount).execute();
                }
            } else {
                handler.sendMessage(handler.obtainMessage(1,
                        "OnDeviceUnPresent"));
            }
        }
    }

    /**
     * View-click handler. It releases the reader for the current posType, clears its AppConfig
     * reference and finishes the activity.
     */
    public void back(View view) {
        if (AppConfig.posType.equals("Spos")) {
            if (AppConfig.cswiper != null) {
                AppConfig.cswiper.deleteCSwiper();
                AppConfig.cswiper = null;
            }
        }
        if (AppConfig.posType.equals("Xpos")) {
            if (AppConfig.posManage != null) {
                AppConfig.posManage.Destroy();
                AppConfig.posManage = null;
            }

        }
        if (AppConfig.posType.equals("Bpos")) {
            if (AppConfig.cswiperController != null) {
                AppConfig.cswiperController.deleteCSwiper();
                AppConfig.cswiperController = null;
                // audioChecker is created only in onCreate's Bpos branch, the same branch that
                // creates cswiperController.
                audioChecker.stop();
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The order of checks matters. Request 100 passes its result data back to the caller, and
        // any cancelled result finishes the screen before the reader-specific branches are
        // checked, so backing out of PIN entry ends detection.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == sposRequestCode
                && resultCode == Activity.RESULT_OK) {
            System.out.println("detectActivity *****************");
            setContentView(ResourceUtil.getResId(this, "layout",
                    "dealing"));

            startFadeAnimation();
            // PIN text returned by InputPwdActivity in its result extras.
            String pwd = data.getExtras().getString("pwd");
            String ksn = (String) resultMap.get("ksn");
            String random = (String) resultMap.get("randomNumber");
            String encTracks = (String) resultMap.get("encTracks");

            // The Spos task uses the encrypted tracks, KSN and random number that the reader
            // reported with the what-2 message.
            new SwipeCardTask2(this, handler, ksn, random, amount, pwd,
                    encTracks).execute();
        } else if (requestCode == xposRequestCode
                && resultCode == Activity.RESULT_OK) {
            System.out.println("detectActivity *****************");
            setContentView(ResourceUtil.getResId(this, "layout",
                    "dealing"));

            String pwd = data.getExtras().getString("pwd");

            startFadeAnimation();
            // Because the amount has two decimals, removing the dot gives a whole-unit count:
            // "12.50" becomes "1250". The formatted amount is also passed unchanged.
            new SwipeCardTask3(this, "199053", handler, amount.replace(".", ""),
                    amount, AppConfig.cardNo, pwd).execute();

        } else if (requestCode == bposRequestCode
                && resultCode == Activity.RESULT_OK) {
            System.out.println("detectActivity *****************");
            setContentView(ResourceUtil.getResId(this, "layout",
                    "dealing"));

            startFadeAnimation();
            String pwd = data.getExtras().getString("pwd");

            // Same amount handling as the Xpos branch, but with SwipeCardTask and the Bpos request
            // code.
            new SwipeCardTask(this, "199053", handler, amount.replace(".", ""),
                    amount, AppConfig.cardNo, pwd).execute();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResId(this, "layout",
                "detect_device"));

        // 获取传过来的金额
        amount = getIntent().getStringExtra("amount");
        // Also kept in AppConfig so code outside this activity can read it.
        AppConfig.amount = amount;
        System.out.println("amount******" + amount);

        this.activityContext = this;

        // 设置动画
        startRotateAnimation();

        // 声明监听器
        System.out.println("AppConfig.posType" + AppConfig.posType);
        // Xpos: takes the POSManage singleton, attaches a listener that posts to the handler,
        // initialises the error text table and turns on debug logging.
        if (AppConfig.posType.equals("Xpos")) {
            System.out.println("POSManage getInstance@@@@@@");
            AppConfig.posManage = POSManage.getInstance();
            AppConfig.xswipeListener = new XSwipeListener(handler);
            ErrorMessages.init();
            AppConfig.posManage.setListener(this, AppConfig.xswipeListener);
            AppConfig.posManage.setDebugMode(true);
            L.isOpenLog(true);
        } else if (AppConfig.posType.equals("Bpos")) {
            // Bpos: the controller is created on the application context, with plug and unplug
            // detection turned on so those events reach the listener. An audio checker runs
            // alongside, and the file config is applied only if it was read.
            AppConfig.bbposListener = new BbposSwipeListener(handler);
            AppConfig.cswiperController = CSwiperController
                    .createInstance(getApplicationContext(),
                            AppConfig.bbposListener);
            AppConfig.cswiperController.setDetectDeviceChange(true);
            audioChecker = new AudioEffectChecking(this);
            audioChecker.start();
            cswiperConfig = readConfigFile();
            if (cswiperConfig != null) {
                AppConfig.cswiperController.setCSwiperConfig(cswiperConfig);
            }
        }

        // Spos needs no setup here, because its reader is created inside startDeviceDetection.
        startDeviceDetection();
    }

    @Override
    protected void onDestroy() {
        System.out.println("Dectect onDestory@@@@@@");

        // Runs after back's finish too. Back has already nulled the Spos, Xpos and Bpos
        // references, so the null checks stop a second release.
        if (AppConfig.posType.equals("Spos")) {
            if (AppConfig.cswiper != null) {
                AppConfig.cswiper.deleteCSwiper();
                AppConfig.cswiper = null;
            }
        }

        if (AppConfig.posType.equals("Xpos")) {
            if (AppConfig.posManage != null) {
                AppConfig.posManage.Destroy();
            }

        }
        if (AppConfig.posType.equals("Bpos")) {
            if (AppConfig.cswiperController != null) {
                AppConfig.cswiperController.deleteCSwiper();
                AppConfig.cswiperController = null;
                audioChecker.stop();
            }
        }
        super.onDestroy();
    }

}
