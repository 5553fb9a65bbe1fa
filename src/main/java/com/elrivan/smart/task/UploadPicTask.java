/*
 * Uploads one identity-verification picture and, on success, hands the picture URL the server
 * returns to AuthInfoActivity3. doInBackground sends TRANCODE, PHONENUMBER, PICTYPE and PICDATA
 * through exchange, which fills the reply map. picUrl is written on the worker thread and read in
 * onPostExecute on the UI thread, so it is only meaningful after exchange has returned null. A
 * half-transparent progress dialog that the user cannot cancel stays up for the whole upload.
 */
package com.elrivan.smart.task;

import android.app.ProgressDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity3;
import com.elrivan.smart.pos.base.PosTaskBase;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述:上传实名认证图片的异步线程
 */
public final class UploadPicTask extends PosTaskBase {
	/**
	 * The same screen that is passed to super, kept as its concrete type so onPostExecute can
	 * write its URL fields.
	 */
	private AuthInfoActivity3 activity3;
	private String phoneNumber;
	private String picData;
	// 图片类型：MYPIC、IDPIC、IDPIC2、CARDPIC
	private String picType;
	private String picUrl;
	private String tranCode = "199030";
	private ProgressDialog progressDialog;

	public UploadPicTask(AuthInfoActivity3 activity, String phoneNumber, String picData, String picType) {
		super(activity);
		this.activity3 = activity;
		this.phoneNumber = phoneNumber;
		this.picData = picData;
		this.picType = picType;
	}

	private String uploadPic() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", this.tranCode);
		map.put("PHONENUMBER", this.phoneNumber);
		map.put("PICTYPE", this.picType);
		map.put("PICDATA", this.picData);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		// exchange returns null on success and otherwise the message to show; picUrl is only set
		// in the success case.
		String msg = exchange(this.tranCode, map, "dynamicode", reply, null);
		if (msg == null) {
			this.picUrl = reply.get("PICURL");
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return uploadPic();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("图片上传中，请稍后...");
		// Not cancelable, so Back cannot close the dialog while the upload is still running.
		progressDialog.setCancelable(false);

		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// An alpha of 0.5 makes the dialog window half transparent.
		lp.alpha = 0.5f;
		dialogWindow.setAttributes(lp);

		progressDialog.show();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		// Dismissed before the result is examined, so the dialog closes on both the error path and
		// the success path.
		progressDialog.dismiss();
		if (ret != null) {
			Toast.makeText(this.activity3, ret, Toast.LENGTH_LONG).show();
			return;
		}
		// A picType outside these four values writes no field and shows nothing.
		if (picType.equals("MYPIC")) {
			this.activity3.myPicUrl = this.picUrl;
		} else if (picType.equals("IDPIC")) {
			this.activity3.idPicUrl = this.picUrl;
		} else if (picType.equals("IDPIC2")) {
			this.activity3.cardPicUrl2 = this.picUrl;
		} else if (picType.equals("CARDPIC")) {
			this.activity3.cardPicUrl = this.picUrl;
		}
	}
}
