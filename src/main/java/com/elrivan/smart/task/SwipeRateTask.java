/*
 * Fetches the swipe rates configured for the signed-in account and passes them to
 * SwipeCardActivity. The flow matches the other tasks. The background step signs, encrypts and
 * posts the request, decrypts the reply, and parses it with SwipeRateParser. An empty list yields
 * a "no rate configured, contact support" message. A non-empty list is stored in the activity's
 * rateList field, and errorMsg is cleared. onPostExecute always dismisses the dialog, then shows
 * the error or calls refreshRates. Both steps cast the host, so it must be a SwipeCardActivity
 * whenever the list is non-empty.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.SwipeCardActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public final class SwipeRateTask extends PosTaskBase {
	private String tranCode = "199038";
	private ProgressDialog progressDialog;

	/**
	 * Kept for the success-path casts and the error toast.
	 */
	private Activity hostActivity;

	public SwipeRateTask(Activity activity) {
		super(activity);
		this.hostActivity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return querySwipeRates();
	}

	private String querySwipeRates() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		// The account id from the session is sent as PHONENUMBER, so the server returns that
		// account's rates.
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("KEY_PLACEHOLDER"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));
		// 出现其他异常时，返回系统异常
		String errorMsg = "系统异常";

		HttpResponse response;
		try {
			HttpPost post = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl + tranCode + ".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				String responseXml = CryptoUtil.decrypt(result, DigestUtil.digest("KEY_PLACEHOLDER"));

				InputStream is = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
				SwipeRateParser swipeRateParser = new SwipeRateParser();
				List rateList = swipeRateParser.parse(is);
				// An empty list is a business error rather than a transport error, so it gets its
				// own message.
				if (rateList.isEmpty()) {
					errorMsg = "该商户尚未配置扣率，请联系客服!";
				} else {
					// Runs on the background thread and stores the list before onPostExecute calls
					// refreshRates.
					SwipeCardActivity swipeCardActivity = (SwipeCardActivity) hostActivity;
					swipeCardActivity.rateList = rateList;
					errorMsg = null;
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("RepayCreditCardActivity2", e.getMessage());
			errorMsg = e.getMessage() != null ? e.getMessage() : "服务器异常";
		} catch (IOException e) {
			Log.e("RepayCreditCardActivity2", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("RepayCreditCardActivity2", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("RepayCreditCardActivity2", e.getMessage());
			errorMsg = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return errorMsg;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);

		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.5f;
		dialogWindow.setAttributes(lp);

		progressDialog.show();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		// Dismissed before either branch, so the dialog closes whatever the outcome.
		progressDialog.dismiss();
		
		if (errorMsg != null) {
			Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			SwipeCardActivity swipeCardActivity = (SwipeCardActivity) hostActivity;
			// Reached only when rateList has been set to a non-empty list.
			swipeCardActivity.refreshRates();
		}
	}
}
