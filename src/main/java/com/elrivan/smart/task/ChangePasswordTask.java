package com.elrivan.smart.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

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
 * 描述:修改登录密码的异步线程
 *
 */
public final class ChangePasswordTask extends PosTaskBase {
	private String oldPassword;
	private String newPassword;
	private String phoneNumber;
	private String tranCode = "199005";
	public ChangePasswordTask(Activity activity, String oldPassword, String newPassword, String phoneNumber){
		super(activity);
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.phoneNumber = phoneNumber;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return changePassword();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "密码修改成功", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
	
	/**
	* changePassword
	* 描述:修改登录密码
	* @return 错误信息字串
	 */
	private String changePassword(){
		String result = null;
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("OLDPASSWORD", oldPassword);
		requestElemMap.put("NEWPASSWORD", newPassword);
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		
		String requestXml = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String requestParam = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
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
				if (rspCode.equals("00")) {
					
				} else {
					result = resolveErrorMessage(rspCode, resultReqElemMap.get("RSPMSG"));
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			result = e.getMessage();
			Log.e("ChangePasswordTask", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("ChangePasswordTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("ChangePasswordTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("ChangePasswordTask", result);
		}
		
		return result;
	}
}
