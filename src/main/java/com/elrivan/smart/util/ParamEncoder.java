package com.elrivan.smart.util;

import android.util.Log;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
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
 * 描述:设备签到。发送签到请求并保存返回的密钥（PINKEY、MACKEY、TDKEY），签到成功后置debugMode，
 * 返回null；失败时返回错误信息。
 */
public final class ParamEncoder {
	private static String tranCode = "199020";

	public static String encode(Map<String, String> map) {
		String result = null;
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String requestParam = CryptoUtil.encrypt(XmlBuilder.toXml(map), DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		try {
			HttpPost httpPost = new HttpPost(AppConfig.serverUrl + tranCode + ".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = CryptoUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()), DigestUtil.digest("dynamicode"));
				SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader reader = parser.getXMLReader();
				XmlParseHandler dataHandler = new XmlParseHandler();
				reader.setContentHandler(dataHandler);
				reader.parse(new InputSource(new StringReader(strResult)));
				Map<String, String> resultMap = dataHandler.getElements();
				String rspCode = resultMap.get("RSPCOD");
				if (rspCode.equals("00")) {
					AppConfig.cardType = resultMap.get("PINKEY");
					AppConfig.appTag = resultMap.get("MACKEY");
					AppConfig.bankCode = resultMap.get("TDKEY");
					// 已签到
					AppConfig.debugMode = true;
				} else {
					result = PosTaskBase.resolveErrorMessage(rspCode, resultMap.get("RSPMSG"));
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			result = e.getMessage();
			Log.e("ParamEncoder", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("ParamEncoder", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("ParamEncoder", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("ParamEncoder", result);
		}
		return result;
	}
}
