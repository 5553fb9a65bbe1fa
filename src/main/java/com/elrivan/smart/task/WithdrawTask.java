package com.elrivan.smart.task;

import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.TakeCashActivity2;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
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
 * 描述:提现的异步线程
 *
 */
public final class WithdrawTask extends PosTaskBase {
	private String amount;
	private String type;
	private String tranCode = "199040";
	public WithdrawTask(TakeCashActivity2 activity, String cashSum, String tag){
		super(activity);
		// 提现金额（元）转为12位的分
		amount = new DecimalFormat("0.00").format(Double.valueOf(cashSum)).replace(".", "");
		while (amount.length() < 12) {
			amount = "0" + amount;
		}
		// 1:快速提现 0:普通提现
		type = tag.equals("1") ? "1" : "0";
	}
	@Override
	protected Object doInBackground(Object... params) {
		return withdraw();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		if(message != null){
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(activity, "提现申请已提交", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
	
	/**
	* withdraw
	* 描述:提现
	* @return 错误信息字串
	 */
	private String withdraw(){
		String result = null;
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		requestElemMap.put("TXNAMT", amount);
		requestElemMap.put("TYPE", type);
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
			Log.e("WithdrawTask", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("WithdrawTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("WithdrawTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("WithdrawTask", result);
		}
		
		return result;
	}
}
