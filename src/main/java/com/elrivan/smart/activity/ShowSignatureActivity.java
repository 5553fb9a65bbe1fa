/*
 * Previews the saved signature image and uploads it with the transaction data. onCreate decodes
 * signature.png from the app's private files and reads the data map from the intent. ok rejects
 * signatures with fewer than two strokes; otherwise it adds the encoded image to the map and
 * starts SignatureTask with handler. The signing flag is set while the task runs and cleared by
 * handler, and blocks leaving the screen. Results go back to the caller through setResult with a
 * signatured extra.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.sinature.SignatureView;
import com.elrivan.smart.task.SignatureTask;
import com.elrivan.smart.util.NetworkUtil;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.StreamUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 显示签名图片，点击确认则上传签名，点击取消则返回签名页面重新签名
 */
public class ShowSignatureActivity extends Activity {

	/**
	 * Transaction fields from the intent; ok adds the encoded signature under ELESIGNA before
	 * uploading.
	 */
	private Map dataMap;
	
	boolean signing;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message ends the in-progress state. what 100 means success: the message text is
			// returned with signatured true and the screen closes. Any other value shows the text
			// and keeps the screen open, so the user can retry or go back.
			signing = false;
			if(msg.what == 100){
				String resultMsg = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("signatured", true);
				intent.putExtra("msg", resultMsg);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Toast.makeText(ShowSignatureActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 交易进行中：标记状态并让签名图片闪烁
	void showSigningAnimation() {
		signing = true;
		// Fades the image from transparent to opaque over one second and restarts forever, so it
		// blinks until the activity closes.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000L);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		((ImageView) findViewById(ResourceUtil.getId(this, "id", "img"))).setAnimation(animation);
		animation.startNow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signing = false;
		setContentView(ResourceUtil.getId(this,"layout", "showsignature"));
		dataMap = (Map) getIntent().getSerializableExtra("map");
		FileInputStream fis = null;
		try {
			fis = openFileInput("signature.png");
			ImageView imageView = (ImageView) findViewById(ResourceUtil.getId(this,"id", "img"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// DENSITY_DEFAULT is 160 dpi; the image is decoded as 32-bit ARGB_8888.
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap image = BitmapFactory.decodeStream(fis, null, options);
			imageView.setImageBitmap(image);
			fis.close();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void ok(View view) {
		if (!NetworkUtil.isNetworkAvailable(this)) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("请检查网络设置");
	        builder.setCancelable(false);
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int which) {
	            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	          }
	        });
	        builder.show();
		}else{
			try {
				// strokeCount is a static counter on SignatureView. A count of 0 or 1 is rejected
				// and reset to 0; 2 or more goes on to upload.
				if(SignatureView.strokeCount < 2){
					SignatureView.strokeCount = 0;
					Toast.makeText(ShowSignatureActivity.this, "签名笔画太少，请返回重新签名", Toast.LENGTH_SHORT).show();
				}else{
					FileInputStream fis = openFileInput("signature.png");
					String base64 = StreamUtil.encode(fis);
					dataMap.put("ELESIGNA", base64);
					// The signing flag is set before the task starts, so back stays blocked for
					// the whole upload.
					showSigningAnimation();
					new SignatureTask(ShowSignatureActivity.this, dataMap, handler).execute();
				}
			} catch (FileNotFoundException e) {
				Log.e("SignatureActivity", e.getMessage());
			}
		}
	}

	public void cancel(View view) {
		// Cancel still uses RESULT_OK; signatured false is what makes the caller clear the pad for
		// a new signature.
		Intent intent = new Intent();
		intent.putExtra("signatured", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void back(View view) {
	    if(!signing){
	    	finish();
	    }else{
	      Toast.makeText(this, "正在交易，不能取消", Toast.LENGTH_LONG).show();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Only the first back event is handled; repeats from a held key go to default handling.
		// While signing, the event is neither handled nor passed to super, so the screen stays.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(signing){
				Toast.makeText(this, "正在交易，不可中断", Toast.LENGTH_LONG).show();
			}else{
				finish();
				res = true;
			}
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
