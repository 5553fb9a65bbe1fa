/*
 * Loads merchant details for the logged-in account and shows them on one of two screens, chosen by
 * the source string. queryVendorInfo sends the usual encrypted request with a self-digest as
 * PACKAGEMAC, stores merchant name, account number, account name and bank name in fields, and
 * overwrites the shared AppConfig.authStatus. With source "vendorActivity", onPostExecute turns
 * authStatus into status text and label color on VendorActivity; any other source fills
 * MyAccountActivity views, found by resource name, with the stored fields and AppConfig.terminalNo
 * set at login. The HTTP client is shut down in a finally block after every outcome.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.activity.VendorActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 
 * 描述:获取商户信息的异步线程
 *
 */
public final class VendorInfoTask extends PosTaskBase {
	private String merchantName;
	private String accountNo;
	private String accountName;
	private String bankName;
	/**
	 * Used both as the TRANCODE element and as the endpoint name, e.g. serverUrl + "199022.tranm".
	 */
	private String tranCode = "199022";
	private Activity hostActivity;
	/**
	 * Must not be null since equals is called on it; any value other than "vendorActivity" takes
	 * the MyAccountActivity path, so the host must then be that activity.
	 */
	private String source;
	 
	public VendorInfoTask(Activity activity, String source){
		super(activity);
		this.hostActivity = activity;
		this.source = source;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Object doInBackground(Object... params) {
		return queryVendorInfo();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		// A null message means reply code "00"; every other outcome only shows a toast and leaves
		// the screen untouched.
		super.onPostExecute(message);
		if(message != null){
			Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
			Log.e("InfoOfVendorAsyncTask", message);
		}else{
			if(source.equals("vendorActivity")){
			/** 界面赋值  */
			VendorActivity vendorActivity = (VendorActivity) hostActivity;
			// authStatus comes from login or, after a successful query, from this reply's STATUS;
			// "0" to "7" each set a fixed text and any other value leaves the previous text.
			if(AppConfig.authStatus.equals("0")){
				vendorActivity.statusText.setText("恭喜您已经是实名认证商户,终端已开通!");
			}else if(AppConfig.authStatus.equals("1")){
				vendorActivity.statusText.setText("抱歉,当前商户已关闭！");
			}else if(AppConfig.authStatus.equals("2")){
				vendorActivity.statusText.setText("恭喜您已经是实名认证商户,终端还未开通!");
			}else if(AppConfig.authStatus.equals("3")){
				vendorActivity.statusText.setText("实名认证被驳回，请您重新提交资料！");
			}else if(AppConfig.authStatus.equals("4")){
				vendorActivity.statusText.setText("终端被冻结，请联系客服！");
			}else if(AppConfig.authStatus.equals("5")){
				vendorActivity.statusText.setText("实名认证正在审核中！");
			}else if(AppConfig.authStatus.equals("6")){
				vendorActivity.statusText.setText("您尚未进行认证，请尽快提交实名资料！");
			}else if(AppConfig.authStatus.equals("7")){
				vendorActivity.statusText.setText("您尚未完成认证，请尽快完善实名资料！");
			}
			
			// Only "6" and "3" turn the label red; every other value, including unlisted ones,
			// resets it to black.
			if(AppConfig.authStatus.equals("6") || AppConfig.authStatus.equals("3")){
				vendorActivity.statusLabel.setTextColor(Color.RED);
			}else{
				vendorActivity.statusLabel.setTextColor(Color.BLACK);
			}
			} else {
				// 更新TextView
				MyAccountActivity myAccountActivity = (MyAccountActivity) hostActivity;
				// Copies are taken because a local TextView declared below reuses the name
				// bankName and hides the field.
				String mName = merchantName;
				String aNo = accountNo;
				String aName = accountName;
				String bName = bankName;
				// If any of the four values is null or empty, none of the views changes; e.g. a
				// missing bank name also leaves posIDTxt as it was.
				if (mName == null || mName.equals("") || aNo == null
						|| aNo.equals("") || aName == null || aName.equals("")
						|| bName == null || bName.equals("")) {
				} else {
					// Views are looked up by resource name through ResourceUtil, so the layout
					// must define ids with exactly these names.
					TextView merNameTxt = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "MERNAM"));
					merNameTxt.setText(mName);
					TextView actName = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "ACTNAM"));
					actName.setText(aName);
					TextView bankNoTxt = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "bankNoTxt"));
					bankNoTxt.setText(aNo);
					TextView actNameTxt = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "actNameTxt"));
					// The account name goes into both ACTNAM and actNameTxt.
					actNameTxt.setText(aName);
					TextView bankName = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "bankNameTxt"));
					bankName.setText(bName);
					TextView posIDTxt = (TextView) myAccountActivity
							.findViewById(ResourceUtil.getResourceId(myAccountActivity,
									"id", "posIDTxt"));
					// The terminal number comes from login, not from this reply.
					posIDTxt.setText(AppConfig.terminalNo);
				}
			}
		}	
	}
	
	/**
	* queryVendorInfo
	* 描述:查询商户信息
	* @return 错误信息字串
	 */
	private String queryVendorInfo(){
		String result = null;
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		
		String accountQuery = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String requestParam = CipherUtil.encrypt(accountQuery, DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		HttpPost httpPost;
		// Created outside the try so the finally block can reach it whatever happens inside.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpPost = new HttpPost(AppConfig.serverUrl + tranCode +".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				strResult = CipherUtil.decrypt(strResult, DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlParseHandler dataHandler = new XmlParseHandler();
				reader.setContentHandler(dataHandler);
				reader.parse(new InputSource(new StringReader(strResult)));
				Map<String, String> resultReqElemMap = dataHandler.getElements();
				// A missing RSPCOD becomes "" and is handled by the error branch.
				String rspCode = resultReqElemMap.containsKey("RSPCOD") ? resultReqElemMap.get("RSPCOD") : "";
				if (rspCode.equals("00")) {
					merchantName = resultReqElemMap.get("MERNAM");
					accountNo = resultReqElemMap.get("ACTNO");
					accountName = resultReqElemMap.get("ACTNAM");
					bankName = resultReqElemMap.get("OPNBNK");
					// Overwrites the value set at login; onPostExecute reads it for the status
					// text.
					AppConfig.authStatus = resultReqElemMap.get("STATUS");
				} else {
					String rspMsg = null;
					if(resultReqElemMap.containsKey("RSPMSG")){
						rspMsg = resultReqElemMap.get("RSPMSG");
					}
					result = resolveErrorMessage(rspCode, rspMsg);
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first to keep
			// its own message.
			result = e.getMessage() != null ? e.getMessage() : "服务器异常";
			Log.e("InfoOfVendorAsyncTask", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("InfoOfVendorAsyncTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("InfoOfVendorAsyncTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("InfoOfVendorAsyncTask", result);
		} finally {
			// Runs after success and after every caught failure, releasing the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
}
