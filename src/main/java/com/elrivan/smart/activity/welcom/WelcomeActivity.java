/*
 * Launch screen that shows the welcome layout and then either starts a version check or waits one
 * second and moves to the guide or login screen. The delayed runnables post to the shared handler,
 * and every message it gets ends in goToNextScreen.
 */
package com.elrivan.smart.activity.welcom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elrivan.smart.activity.GuideActivity;
import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.task.VersionCheckTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.SessionInfo;

public class WelcomeActivity extends Activity {
    /**
     * Static, so it keeps the result of the latest onResume check across instances.
     */
    public static boolean networkAvailable;
    /**
     * Created on the thread that builds the activity, so its messages run on the main thread.
     */
    Handler handler = new WelcomeHandler(this);

    // The guide is shown on first launch, the login screen afterwards
    public final void goToNextScreen() {
        // The flag defaults to true, and nothing in this class writes it.
        if (getSharedPreferences("aishua", MODE_PRIVATE).getBoolean("first", true)) {
            startActivity(new Intent(this, GuideActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the welcome screen from the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("welcome onCreate11*****");
        getResources();
        setContentView(ResourceUtil.getResourceId(this, "layout", "welcome"));
        System.out.println("welcome onCreate*****");
        AppConfig.appName = getString(ResourceUtil.getResourceId(getApplication(), "string", "app_name"));
        String isCheckVer = getString(ResourceUtil.getResourceId(getApplication(), "string", "isCheckVersion"));
        System.out.println("isCheckVer*****" + isCheckVer);
        // Only an exact match counts, so any other value, such as "True", skips the check.
        if (isCheckVer.equals("true")) {
            SessionInfo session = new SessionInfo(this, "welcomeActivity");
            String sessionId = session.getSessionId();
            if (NetworkUtil.isNetworkAvailable(this)) {
                // String.valueOf turns a null session id into the text "null".
                new VersionCheckTask(this, String.valueOf(sessionId), session).execute();
            } else {
                this.handler.postDelayed(new NoNetworkRunnable(this), 1000);
            }
        } else {
            this.handler.postDelayed(new SkipVersionCheckRunnable(this), 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkAvailable = NetworkUtil.isNetworkAvailable(this);
    }
}
