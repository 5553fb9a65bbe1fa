/*
 * Requests an SMS verification code for registration ("register") or a password reset ("forget").
 * requestSmsCode builds the request map and signs it with a PACKAGEMAC digest. It encrypts the XML
 * with a key derived from a fixed seed and posts it as the form field requestParam. It then
 * decrypts and parses the XML reply and reads RSPCOD. It returns null on success and an error text
 * otherwise. onPostExecute first resets the calling screen's button or timer and closes its
 * dialog, then shows either that text or the success toast.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.RegisterActivity;
import com.elrivan.smart.activity.account.ChangePwdActivity1;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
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
 * 描述:获取短信的异步线程
 *
 */
public final class VerCodeTask extends PosTaskBase {
	private String phoneNumber;
	private String type;
	private String tranCode = "199018";
	private String typeCode;
	/**
	 * "register" maps to TYPE 100001 and "forget" to 100002.
	 */
	public VerCodeTask(Activity activity, String phoneNumber, String type){
		super(activity);
		this.phoneNumber = phoneNumber;
		this.type = type;
		if(type.equals("register")){
			typeCode = "100001";
		}else if(type.equals("forget")){
			typeCode = "100002";
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Object doInBackground(Object... params) {
		return requestSmsCode();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// The cast depends on type: a "register" task must be given a RegisterActivity, and a
		// "forget" task a ChangePwdActivity1.
		if (type.equals("register")) {
			((RegisterActivity) activity).resetVerCodeButton();
			((RegisterActivity) activity).progressDialog.dismiss();
		} else if (type.equals("forget")) {
			((ChangePwdActivity1) activity).resetVerCodeTimer();
			((ChangePwdActivity1) activity).progressDialog.dismiss();
		}
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "验证码已发送，请查看信息", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	* requestSmsCode
	* 描述:请求发送短信验证码
	* @return 错误信息字串
	 */
	private String requestSmsCode(){
		String result = null;
		// The map keeps insertion order, so the XML lists the elements in the order they are put.
		// The digest covers exactly these four elements. PACKAGEMAC is added only after the digest
		// is taken, so it is not part of its own input.
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		// The same number is used as both the requesting and the receiving phone.
		requestElemMap.put("TOPHONENUMBER", phoneNumber);
		requestElemMap.put("TYPE", typeCode);
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		
		String requestXml = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// The key is the 32-hex-digit digest of the seed, which CryptoUtil decodes into a 16-byte
		// AES key. The reply is decrypted with the same key.
		String requestParam = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		HttpPost httpPost;
		try {
			// The address is the server URL followed by the transaction code and ".tranm", for
			// example serverUrl + "199018.tranm".
			httpPost = new HttpPost(AppConfig.serverUrl + tranCode +".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// Any HTTP status other than 200 becomes "服务器异常" without the body being read.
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
				// A missing RSPCOD is treated as "", so it falls into the error branch.
				String rspCode = resultReqElemMap.containsKey("RSPCOD") ? resultReqElemMap.get("RSPCOD") : "";
				// "00" is success; result stays null, which onPostExecute reads as "code sent".
				if (rspCode.equals("00")) {
					
				} else {
					// RSPMSG may be absent, in which case resolveErrorMessage receives null
					// together with the code.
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
			// This clause must come before the IOException clause, because ClientProtocolException
			// is a subclass of IOException. If no message is present, the generic server text is
			// used.
			result = e.getMessage() != null ? e.getMessage() : "服务器异常";
			Log.e("MyAcountAsyncTask", result);
		} catch (IOException e) {
			// Every other I/O failure, such as a refused connection or a timeout, gets the fixed
			// network text instead of the exception message.
			result = "网络连接出错，请检查您的网络";
			Log.e("MyAcountAsyncTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			// Parser failures return the exception's own message as the error text.
			result = e.getMessage();
			Log.e("MyAcountAsyncTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("MyAcountAsyncTask", result);
		}
		
		return result;
	}
}
