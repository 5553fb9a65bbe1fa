/*
 * Base class for the device sign-in tasks. It holds the activity that subclasses use to report
 * results, and it offers static helpers for talking to the backend. A request map is signed with a
 * PACKAGEMAC digest and turned into XML. That XML is encrypted under a key digested from the seed
 * and posted as the requestParam form field. The reply is decrypted with the same key and parsed
 * with SAX, then either copied into the caller's map and list or turned into display text through
 * resolveErrorMessage.
 */
package com.elrivan.smart.pos.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.task.RateListParser;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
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

public abstract class PosTaskBase extends AsyncTask {

	/**
	 * Set once by the constructor; subclasses use it in onPostExecute to show a Toast and finish
	 * the screen.
	 */
	protected Activity activity;
	
	public PosTaskBase(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * 检查error的message
	 * @param errorCode
	 * @param errorMessage
	 */
	public static String resolveErrorMessage(String errorCode,String errorMessage) {
		// A non-empty errorMessage from the backend is returned unchanged, and only a null or
		// empty one is replaced by the fixed text for errorCode. A null errorCode in that case
		// throws NullPointerException.
		if(null==errorMessage||errorMessage.equals("")){
			if (errorCode.equals("000001")) {
				errorMessage = "请求xml报文解析错误";
			}else if(errorCode.equals("100001")){
				errorMessage= "请求xml报文mac验证错误";
			}else if(errorCode.equals("200001")){
				errorMessage= "请求xml报文参数缺失";
			}else if(errorCode.equals("300001")){
				errorMessage= "请求xml报文mac验证过程出错";
			}else if(errorCode.equals("000002")){
				errorMessage= "用户登录用户名不存在";
			}else if(errorCode.equals("100002")){
				errorMessage= "用户密码错误";
			}else if(errorCode.equals("200002")){
				errorMessage= "验证码错误";
			}else if(errorCode.equals("000003")){
				errorMessage= "无效终端";
			}else if(errorCode.equals("100003")){
				errorMessage= "地域超出容许范围";
			}else if(errorCode.equals("200003")){
				errorMessage= "交易不存在(针对撤销交易)";
			}else if(errorCode.equals("000004")){
				errorMessage= "请核对卡信息后重新输入";
			}else if(errorCode.equals("100004")){
				errorMessage= "过期的卡";
			}else if(errorCode.equals("200004")){
				errorMessage= "有作弊嫌疑的卡";
			}else if(errorCode.equals("300004")){
				errorMessage= "受限制的卡，改商户没有开通改功能";
			}else if(errorCode.equals("400004")){
				errorMessage= "挂失卡";
			}else if(errorCode.equals("500004")){
				errorMessage= "已销户";
			}else if(errorCode.equals("080000")){
				errorMessage= "查询原交易流水失败";
			}else if(errorCode.equals("002000")){
				errorMessage= "修改支付密码失败";
			}else{
				// Any code not listed gets the generic failure text, including the empty code that
				// exchange passes when RSPCOD is missing.
				errorMessage= "本次操作失败";
			}
		}
		return errorMessage;
	}

	/**
	 * Adds the request's PACKAGEMAC and sends it to the backend's tranCode, encrypted under the seed's key;
	 * see the other exchange for the reply.
	 */
	public static String exchange(String tranCode, Map<String, String> request, String seed, Map<String, String> reply, List items) {
		// The digest is computed over the map's XML as it stands and then stored in the caller's
		// map, so the map is changed and serialised a second time with PACKAGEMAC included.
		request.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(request)));
		return exchange(tranCode, CryptoUtil.encrypt(XmlBuilder.toXml(request), DigestUtil.digest(seed)), seed, reply, items);
	}

	/**
	 * Posts the encrypted requestParam to the backend's tranCode and reads the reply, decrypted under the seed's key.
	 * When the backend answers 00, its elements go into reply and its ITEM list into items (either may be null) and
	 * null is given; otherwise the text to show.
	 */
	public static String exchange(String tranCode, String requestParam, String seed, Map<String, String> reply, List items) {
		String result = null;
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		try {
			// The URL is the configured base followed directly by tranCode and the .tranm suffix;
			// for example, tranCode 199020 posts to serverUrl + "199020.tranm".
			HttpPost httpPost = new HttpPost(AppConfig.serverUrl + tranCode + ".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// Any status other than 200 yields the fixed server error text without reading the
			// body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = CryptoUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()), DigestUtil.digest(seed));
				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				XmlParseHandler dataHandler = new XmlParseHandler();
				reader.setContentHandler(dataHandler);
				reader.parse(new InputSource(new StringReader(strResult)));
				Map<String, String> resultMap = dataHandler.getElements();
				// A reply without RSPCOD is treated as an empty code, which never equals 00 and so
				// takes the error path.
				String rspCode = resultMap.containsKey("RSPCOD") ? resultMap.get("RSPCOD") : "";
				if (rspCode.equals("00")) {
					if (reply != null) {
						reply.putAll(resultMap);
					}
					if (items != null) {
						// The decrypted XML is parsed a second time by RateListParser, fed as
						// UTF-8 bytes, to collect the list entries.
						items.addAll(new RateListParser().parse(new ByteArrayInputStream(strResult.getBytes("UTF-8"))));
					}
				} else {
					result = resolveErrorMessage(rspCode, resultMap.get("RSPMSG"));
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			result = e.getMessage() != null ? e.getMessage() : "服务器异常";
			Log.e("PosTaskBase", tranCode + ": " + result);
		} catch (IOException e) {
			// Network failures return a fixed connection message and log the exception text, while
			// the parser errors below return the exception's own message.
			result = "网络连接出错，请检查您的网络";
			Log.e("PosTaskBase", tranCode + ": " + e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("PosTaskBase", tranCode + ": " + result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("PosTaskBase", tranCode + ": " + result);
		}
		return result;
	}
}
