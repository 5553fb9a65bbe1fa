/*
 * Looks up the type of a given terminal id on the server and turns it into a stored swipe mode
 * before opening AuthInfoActivity2. The request, encryption, posting and XML parsing follow the
 * same steps as the other task classes. On success the background step keeps TERMTYPE in the
 * terminalType field, and onPostExecute reads it afterwards on the UI thread. Three known types
 * map to short mode codes in shared preferences. Any other type shows an unsupported-device toast
 * and stops. On success the host must be an AuthInfoActivity1, because onPostExecute casts it.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.AuthInfoActivity2;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class PosTypeTask extends PosTaskBase {
	private String tranCode = "P77024";
	/**
	 * Sent as the TermId element in the request.
	 */
	private String termId;
	private ProgressDialog progressDialog;
	/**
	 * Written only in the background on a "00" reply. onPostExecute reads it only when no error
	 * was returned.
	 */
	private String terminalType;

	/**
	 * Used for the dialog, the toast and the success-path cast.
	 */
	private Activity hostActivity;

	public PosTypeTask(Activity activity, String termId) {
		super(activity);
		this.termId = termId;
		this.hostActivity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryTerminalType();
	}

	private String queryTerminalType() {
		String serverError = "服务器异常";
		String errorMsg = null;
		// Insertion order makes the elements TRANCODE, TermId and then PACKAGEMAC. The MAC covers
		// only the first two.
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("TermId", termId);

		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("KEY_PLACEHOLDER"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));

		HttpResponse response;
		// Created outside the try so that the finally block can shut down its connections on every
		// path.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(AppConfig.serverUrl+tranCode+".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				String responseXml = CryptoUtil.decrypt(result, DigestUtil.digest("KEY_PLACEHOLDER"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlParseHandler handler = new XmlParseHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(responseXml)));

				Map<String, String> responseMap = handler.getElements();
				// A missing RSPCOD becomes "", which is treated as an error code.
				String errorCode = responseMap.containsKey("RSPCOD") ? responseMap.get("RSPCOD") : "";

				if (errorCode.equals("00")) {
					// 缓存终端类型。
					terminalType = responseMap.get("TERMTYPE");
				} else {
					String errorDesc = null;
					if (responseMap.containsKey("RSPMSG")) {
						errorDesc = responseMap.get("RSPMSG");
					}
					errorMsg = resolveErrorMessage(errorCode, errorDesc);
				}
			} else {
				errorMsg = serverError;
			}
		} catch (ClientProtocolException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			errorMsg = e.getMessage() != null ? e.getMessage() : serverError;
		} catch (IOException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("ChangePwdAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		} finally {
			// Runs after errorMsg is assigned on every path, success and exception alike, so the
			// client never outlives this call.
			client.getConnectionManager().shutdown();
		}

		return errorMsg;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(hostActivity);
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

		progressDialog.dismiss();

		if (errorMsg != null) {
			Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_LONG).show();
			Log.e("ChangePwdAsyncTask", errorMsg);
		} else {
			// Throws ClassCastException if the task was built with any other activity type.
			AuthInfoActivity1 authInfoActivity1 = (AuthInfoActivity1) hostActivity;
			String posType = terminalType;

			SharedPreferences prefs = authInfoActivity1.getSharedPreferences("aishua", Context.MODE_PRIVATE);
			// Maps the server type to a mode code: "SKTPOS" becomes "Spos", both listed XPOS names
			// become "Xpos", and the third listed name becomes "Bpos".
			if (posType.equals("SKTPOS")) {
				prefs.edit().putString("posType", "Spos").commit();
			} else if (posType.equals("XPOS") || posType.equals("芯片XPOS")) {
				prefs.edit().putString("posType", "Xpos").commit();
			} else if (posType.equals("BBPOS-刷卡头")) {
				prefs.edit().putString("posType", "Bpos").commit();
			} else {
				// For an unknown type it returns early, so neither the flag nor AppConfig is
				// updated and no activity starts.
				Toast.makeText(authInfoActivity1, "抱歉,"+ AppConfig.appName +"不支持此设备", Toast.LENGTH_LONG).show();
				return;
			}

			// commit writes synchronously, so the reads just below see the values stored here.
			prefs.edit().putBoolean("ISbuue", false).commit();

			// The defaults passed here never apply on this path, because both keys were written
			// just above.
			AppConfig.posType = prefs.getString("posType", null);// 读取配置文件中的刷卡方式
			AppConfig.enabled = prefs.getBoolean("ISbuue", true);// 读取配置文件中的标志

			// The bundle is empty. Request code 1 returns the result to AuthInfoActivity1.
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			in.putExtras(bundle);
			in.setClass(authInfoActivity1, AuthInfoActivity2.class);
			authInfoActivity1.startActivityForResult(in, 1);
		}
	}
}
