package com.elrivan.smart.pos.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.signin.BPosSigninTask;
import com.elrivan.smart.pos.signin.QPosSigninTask;

public final class PosTaskFactory {

	/**
	 * The exact, case-sensitive posType picks the task, and any other value returns null. A
	 * null posType throws NullPointerException.
	 */
	public static PosTaskBase create(Activity activity, Handler handler , AsyncTask task,String terminalNo){
		return AppConfig.posType.equals("Xpos")?new QPosSigninTask(activity, handler, task, terminalNo):
			   AppConfig.posType.equals("Bpos")?new BPosSigninTask(activity, handler, task, terminalNo):null;
	}
	
}
