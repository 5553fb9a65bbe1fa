/*
 * Fetches the signed-in account's authorization details from the server in the background and
 * copies them into static fields on AppConfig and MerchantInfo. The progress dialog is shown
 * before the work starts. The background step builds a MAC-signed XML request, encrypts it, posts
 * it, then decrypts and parses the XML reply. It returns null on success or an error string
 * otherwise, and onPostExecute relies on that. onPostExecute either shows the error or calls
 * fillFields, so fillFields runs only after the static fields have been written.
 */
package com.elrivan.smart.task;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.MerchantInfo;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.session.Session;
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

public final class AuthInfoTask extends PosTaskBase {
	/**
	 * Used both as the TRANCODE element and in the endpoint path, so the request body and the URL
	 * always name the same transaction.
	 */
	private String tranCode = "P77023";
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task has
	 * started.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Typed reference to the host, kept so that onPostExecute can call fillFields on it.
	 */
	private AuthInfoActivity1 activity1;

	public AuthInfoTask(AuthInfoActivity1 activity) {
		super(activity);
		this.activity1 = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryAuthInfo();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);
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
		// The cast holds because queryAuthInfo only returns a String or null.
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		progressDialog.dismiss();

		if (errorMsg != null) {
			Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
			Log.e("GetUserAuthInfoAsyncTask", errorMsg);
		} else {
			// Reached only on success, after queryAuthInfo has filled MerchantInfo.
			activity1.fillFields();
		}
	}

	private String queryAuthInfo() {
		String serverError = "服务器异常";
		String errorMsg = null;
		// Insertion order is kept, so the XML elements come out as TRANCODE, PHONENUMBER and then
		// PACKAGEMAC.
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		// The digest covers the XML without PACKAGEMAC, and the map is then serialized a second
		// time with it. Adding PACKAGEMAC before the digest would change the text being digested.
		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		// The key is a digest of a fixed string, and the same key decrypts the reply below.
		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("KEY_PLACEHOLDER"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));

		HttpResponse response;
		try {
			// The URL is serverUrl followed directly by "P77023.tranm", so serverUrl must already
			// end with the path separator.
			HttpPost post = new HttpPost(AppConfig.serverUrl+tranCode+".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = new DefaultHttpClient().execute(post);
			// Any status other than 200 gives the generic server error, and the body is not read.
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
				// A missing RSPCOD becomes "", which fails the "00" test and goes to the error
				// branch.
				String errorCode = responseMap.containsKey("RSPCOD") ? responseMap.get("RSPCOD") : "";

				if (errorCode.equals("00")) {
					// 缓存用户的授权信息。
					AppConfig.authStatus = responseMap.get("STATUS");
					// Only these five status values count as an existing record. Any other value,
					// null excepted, clears hasInfo and leaves the record editable.
					if (AppConfig.authStatus.equals("0")
							|| AppConfig.authStatus.equals("2")
							|| AppConfig.authStatus.equals("5")
							|| AppConfig.authStatus.equals("7")
							|| AppConfig.authStatus.equals("3")) {

						MerchantInfo.hasInfo = true;
						MerchantInfo.editable = false;

						// Of the existing records, only status 3 or 7 stays editable.
						if (AppConfig.authStatus.equals("3")
								|| AppConfig.authStatus.equals("7")) {
							MerchantInfo.editable = true;
						}

						MerchantInfo.merchantName = responseMap.get("MERCNAM");
						MerchantInfo.accountName = responseMap.get("ACTNAM");
						// accountName and userName both take ACTNAM.
						MerchantInfo.userName = responseMap.get("ACTNAM");
						MerchantInfo.scope = responseMap.get("SCOBUS");
						MerchantInfo.merchantAddress = responseMap.get("ADDRESS");
						MerchantInfo.bankName = responseMap.get("BIGBANKNAM");
						MerchantInfo.bankCode = responseMap.get("BIGBANKCOD");
						MerchantInfo.branchBankName = responseMap.get("OPNBNK");
						MerchantInfo.cardNo = responseMap.get("ACTNO");
						MerchantInfo.idNumber = responseMap
								.get("CORPORATEIDENTITY");
						MerchantInfo.terminalId = responseMap.get("TERMNO");
						MerchantInfo.cityCode = responseMap.get("BANKAREA");
						MerchantInfo.provinceCode = responseMap.get("PROCOD");
					} else {
						MerchantInfo.hasInfo = false;
						MerchantInfo.editable = true;
					}
				} else {
					// Stays null when RSPMSG is absent, and resolveErrorMessage then gets only the
					// code.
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
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			// Falls back to the generic server text when the exception carries no message.
			errorMsg = e.getMessage() != null ? e.getMessage() : "服务器异常";
		} catch (IOException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			// Parser failures pass the exception's own message through as the error text.
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("GetUserAuthInfoAsyncTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;
	}
}
