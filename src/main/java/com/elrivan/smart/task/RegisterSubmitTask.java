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
 * 描述:校验短信验证码的异步线程
 *
 */
public final class RegisterSubmitTask extends PosTaskBase {
	private String msgCode;
	private String phoneNumber;
	private String type;
	private String tranCode = "199019";
	private String typeCode;
	public RegisterSubmitTask(Activity activity, String msgCode, String phoneNumber, String type){
		super(activity);
		this.msgCode = msgCode;
		this.phoneNumber = phoneNumber;
		this.type = type;
		if(type.equals("register")){
			typeCode = "100001";
		}else if(type.equals("forget")){
			typeCode = "100002";
		}
	}
	@Override
	protected Object doInBackground(Object... params) {
		return checkSmsCode();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		if(message != null){
			if (type.equals("register")) {
				((RegisterActivity) activity).progressDialog.dismiss();
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else if (type.equals("register")) {
			((RegisterActivity) activity).submitRegister();
		} else if (type.equals("forget")) {
			((ChangePwdActivity1) activity).openSetNewPassword();
		}
	}
	
	/**
	* checkSmsCode
	* 描述:校验短信验证码
	* @return 错误信息字串
	 */
	private String checkSmsCode(){
		String result = null;
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("MSGCODE", msgCode);
		requestElemMap.put("TYPE", typeCode);
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		
		String codeCheck = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String requestParam = CipherUtil.encrypt(codeCheck, DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(AppConfig.serverUrl + tranCode +".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			org.apache.http.HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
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
				String rspCode = resultReqElemMap.get("RSPCOD");
				if (!rspCode.equals("00")) {
					result = resolveErrorMessage(rspCode, resultReqElemMap.get("RSPMSG"));
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			result = e.getMessage();
			Log.e("RegisterSubmitTask", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("RegisterSubmitTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("RegisterSubmitTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("RegisterSubmitTask", result);
		}
		
		return result;
	}
}
