/*
 * Fetches the logged-in account's balance from the server on a background thread and passes it to
 * MyAccountActivity. doInBackground calls queryAccountBalance, which builds an ordered request
 * map, appends a digest of its XML as PACKAGEMAC, encrypts the final XML and posts it as one form
 * field. The decrypted XML reply is parsed into a map, and its fields are stored in instance
 * fields that onPostExecute reads later. The returned string is a message to show, or null when
 * the balance can be shown without one.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.MyAccountActivity;
import com.elrivan.smart.session.Session;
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
 * 描述:获取余额的异步线程
 *
 */
public final class AccountBalanceTask extends PosTaskBase {
	/**
	 * Used both as the TRANCODE element and as the endpoint name, e.g. serverUrl + "199026.tranm".
	 */
	private String tranCode = "199026";
	/**
	 * These reply fields are written in queryAccountBalance and read later in onPostExecute; they
	 * stay null when the request fails or the reply code is not accepted.
	 */
	private String cashBalance;
	private String cashAccountBalance;
	private String accountStatus;
	private String accountNo;
	
	public AccountBalanceTask(Activity activity){
		super(activity);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Object doInBackground(Object... params) {
		return queryAccountBalance();
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// doInBackground only returns queryAccountBalance's String or null, so this cast holds.
		String message = (String)result;
		super.onPostExecute(message);
		if(message != null){
			// 更新iTextView
			if(accountStatus != null && !accountStatus.equals("") && accountStatus.equals("2")){
				MyAccountActivity myAccountActivity = (MyAccountActivity)activity;	
				myAccountActivity.updateBalance(cashAccountBalance, accountStatus);
			}
			Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			Log.e("MyAcountAsyncTask", message);
		}else{
			// 更新iTextView
			MyAccountActivity myAccountActivity = (MyAccountActivity)activity;	
			// Null comes only from an accepted reply code with account status "0", so the stored
			// fields are filled here.
			myAccountActivity.updateBalance(cashAccountBalance, accountStatus);
		}
	}
	
	/**
	* queryAccountBalance 
	* 描述: 查询实时的账户余额
	* @return 错误信息字串
	 */
	private String queryAccountBalance(){
		String result = null;
		// Insertion order fixes the XML element order: TRANCODE, PHONENUMBER, then PACKAGEMAC.
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", Session.getInstance().getAccountId());
		// The MAC is the digest of the XML without PACKAGEMAC; the element is then appended and
		// the XML rebuilt, so the sent XML carries a MAC over its first two elements.
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		String accountQuery = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		// The key is a digest of a fixed string; the same key decrypts the reply, so both steps
		// must use the same input.
		String requestParam = CipherUtil.encrypt(accountQuery, DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		HttpPost httpPost;
		try {
			httpPost = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl + tranCode +".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			// Any status other than 200 yields the generic server message without reading the
			// body.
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
				// A missing RSPCOD becomes "" so the equals checks below do not fail and the error
				// branch handles it.
				String rspCode = resultReqElemMap.containsKey("RSPCOD") ? resultReqElemMap.get("RSPCOD") : "";
				// Both "00" and "980911" count as accepted and fill the balance fields.
				if (rspCode.equals("00") || rspCode.equals("980911")) {
					cashBalance = resultReqElemMap.get("CASHBAL");
					cashAccountBalance = resultReqElemMap.get("CASHACBAL");
					accountNo = resultReqElemMap.get("ACTNO");
					accountStatus = resultReqElemMap.get("ACSTATUS");
					// Status "0" means no message; any other status turns the reply code and
					// optional RSPMSG into text through the inherited resolveErrorMessage.
					if(accountStatus.equals("0")){
						result = null;
					}else{
						String rspMsg = null;
						if(resultReqElemMap.containsKey("RSPMSG")){
							rspMsg = resultReqElemMap.get("RSPMSG");
						}
						result = resolveErrorMessage(rspCode, rspMsg);
					}
					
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
			result = e.getMessage() != null ? e.getMessage() : "服务器异常";
			Log.e("MyAcountAsyncTask", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("MyAcountAsyncTask", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("MyAcountAsyncTask", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("MyAcountAsyncTask", result);
		}
		
		return result;
	}
}
