/*
 * Requests a rate list, where only the transaction code is signed and sent, and hands a non-empty
 * parsed list to AuthInfoActivity2 as provinceList. The host activity's own progress dialog is
 * shown before the work. It is dismissed here only on failure, and on success populateProvinces is
 * called instead. errorMsg starts as the system-error text and becomes null only when the parsed
 * list is non-empty. An empty list or any unexpected exception therefore reaches the UI as a
 * system error.
 */
package com.elrivan.smart.task;

import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity2;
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

public final class RateQueryTask extends PosTaskBase {
	private String tranCode = "199031";
	/**
	 * Supplies the progress dialog and receives provinceList, which is set in the background and
	 * read after onPostExecute starts.
	 */
	private AuthInfoActivity2 activity2;

	public RateQueryTask(AuthInfoActivity2 activity2) {
		super(activity2);
		this.activity2 = activity2;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return queryProvinces();
	}
	
	private String queryProvinces() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		// No account or terminal field is sent, so the MAC covers only TRANCODE.
		requestMap.put("TRANCODE", tranCode);
		
		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("KEY_PLACEHOLDER"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));
		// 未取得费率或出现其他异常时，返回系统异常
		String errorMsg = "系统异常";

		HttpResponse response;
		// Created outside the try so the finally block can always shut it down.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl+tranCode+".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				String responseXml = CryptoUtil.decrypt(result, DigestUtil.digest("KEY_PLACEHOLDER"));
				
				// The decrypted text is re-encoded as UTF-8 bytes because RateListParser reads
				// from a stream.
				InputStream is = new ByteArrayInputStream(responseXml.getBytes("UTF-8"));
				RateListParser rateListParser = new RateListParser();
				List provinceList = rateListParser.parse(is);
				// An empty list leaves errorMsg at the system-error default.
				if (!provinceList.isEmpty()) {
					activity2.provinceList = provinceList;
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
		} finally {
			client.getConnectionManager().shutdown();
		}

		return errorMsg;
	}
	
	
	@Override
	protected final void onPreExecute() {
		// The dialog belongs to the activity and is shown before the base class hook runs.
		activity2.progressDialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);
		
		if (errorMsg != null) {
			// Dismissed only on failure. On success the dialog is not dismissed here.
			activity2.progressDialog.dismiss();
			Toast.makeText(activity2, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			activity2.populateProvinces();
		}
	}
}
