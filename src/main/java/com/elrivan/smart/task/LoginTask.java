/*
 * Logs a user in with phone number and password on a background thread while a non-cancelable
 * progress dialog is shown. login posts an encrypted XML request carrying a digest of itself as
 * PACKAGEMAC, and on reply code "00" keeps the terminal type in a field and writes terminal number
 * and auth status into static AppConfig fields that other tasks read later. On the first
 * successful login it also copies a bundled raw database into app-private storage. onPostExecute
 * closes the dialog and either shows the message or hands termType to
 * LoginActivity.savePosTypeAndEnter, so the host activity must be a LoginActivity.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.account.LoginActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CipherUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.xml.sax.SAXException;

/**
 * 
 * 描述:登陆的异步线程
 *
 */
public final class LoginTask extends PosTaskBase {
	private String phoneNumber;
	private String password;
	private String pcSim;
	private ProgressDialog progressDialog;
	/**
	 * Chunk size for the database copy; each read fills at most this many bytes.
	 */
	private final int bufferSize = 400000;
	private String tranCode = "199002";
	private String termType;
	private Activity hostActivity;
	
	public LoginTask(Activity activity, String phoneNumber, String password){
		super(activity);
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.hostActivity = activity;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created here and dismissed in onPostExecute, which relies on this method
		// having run first.
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setMessage("正在登陆...");
		progressDialog.setCancelable(false);// 外部点击无效果
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.5f; // 这句就是设置窗口里控件的透明度的．０.０全透明．１.０不透明．
		window.setAttributes(wl);
		progressDialog.show();
	}
	@Override
	protected Object doInBackground(Object... params) {
		return login();
	}
	@Override
	protected void onPostExecute(Object result) {
		String message = (String)result;
		super.onPostExecute(message);
		// Dismissed before branching so the dialog closes on both success and failure.
		progressDialog.dismiss();
		if(message != null){
			Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
			Log.e("LoginAsyncTask2", message);
		}else{
			((LoginActivity) hostActivity).savePosTypeAndEnter(termType);
		}
	}
	
	/**
	* login 
	* 描述: 异步登陆
	* @return 错误信息字串
	 */
	private String login(){
		String result = null;
		Map<String, String> requestElemMap = new LinkedHashMap<String, String>();
		requestElemMap.put("TRANCODE", tranCode);
		requestElemMap.put("PHONENUMBER", phoneNumber);
		requestElemMap.put("PASSWORD", password);
		// PCSIM is always this fixed text; the field is overwritten on every call.
		pcSim = "获取不到";
		requestElemMap.put("PCSIM", pcSim);
		// The MAC covers the four elements added so far; PACKAGEMAC is appended after them and the
		// XML rebuilt.
		String packageMac = DigestUtil.digest(XmlBuilder.toXml(requestElemMap));
		requestElemMap.put("PACKAGEMAC", packageMac);
		String requestXml = XmlBuilder.toXml(requestElemMap);
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		String requestParam = CipherUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"));
		paramsList.add(new BasicNameValuePair("requestParam", requestParam));
		
		try {
			CipherUtil.decrypt("a814fd982946c998af0ba9da18e7db4a", DigestUtil.digest("dynamicode"));
			HttpPost	httpPost = new HttpPost(AppConfig.serverUrl + tranCode +".tranm");
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				strResult = CipherUtil.decrypt(strResult, DigestUtil.digest("dynamicode"));
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XmlParseHandler dataHandler = new XmlParseHandler();
				// The reply is parsed from its bytes in the platform default charset rather than
				// from a string reader.
				parser.parse(new ByteArrayInputStream(strResult.getBytes()), dataHandler);
				Map<String, String> resultReqElemMap = dataHandler.getElements();
				String packageMacR = resultReqElemMap.get("PACKAGEMAC");
				String rspCode = resultReqElemMap.containsKey("RSPCOD") ? resultReqElemMap.get("RSPCOD") : "";
				if (rspCode.equals("00")) {
					termType = resultReqElemMap.get("TERMTYPE");
					// These static values are read by VendorInfoTask; they become null when the
					// reply lacks TERMNO or STATUS.
					AppConfig.terminalNo = resultReqElemMap.get("TERMNO");
					AppConfig.authStatus = resultReqElemMap.get("STATUS");
					// openFileOutput writes into the same getFilesDir directory, so this check and
					// the copy below refer to the same file.
					File fileDb = new File(hostActivity.getFilesDir() +File.separator +"aishua.db");
					// 首次登陆时把内置数据库复制到私有目录
					if(!fileDb.exists()){
						InputStream ins = hostActivity.getResources().openRawResource(ResourceUtil.getResourceId(hostActivity, "raw", "aishua"));
						FileOutputStream out;
						out = hostActivity.openFileOutput("aishua.db",	Context.MODE_PRIVATE);
						byte[] buff = new byte[bufferSize];
				        int len = 0;
				        // read returns -1 at end of stream, ending the loop; e.g. a 900000-byte
				        // resource copies in at least three chunks, possibly more since read may
				        // return fewer bytes.
				        while((len = ins.read(buff))>0){
				          out.write(buff, 0, len);
				        }
				        // An IOException while copying lands in the IOException catch below and is
				        // reported with the network-error text.
				        out.close();
				        ins.close();
					}
				} else {
					String rspMsg = null;
					if(resultReqElemMap.containsKey("RSPMSG")){
						rspMsg = resultReqElemMap.get("RSPMSG");
					}
					// A missing RSPCOD arrives here as "", with RSPMSG null when the reply has
					// none.
					result = resolveErrorMessage(rspCode, rspMsg);
				}
			} else {
				result = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first to keep
			// its own message.
			result = e.getMessage() != null ? e.getMessage() : "服务器异常";
			Log.e("LoginAsyncTask2", result);
		} catch (IOException e) {
			result = "网络连接出错，请检查您的网络";
			Log.e("LoginAsyncTask2", e.getMessage());
		} catch (ParserConfigurationException e) {
			result = e.getMessage();
			Log.e("LoginAsyncTask2", result);
		} catch (SAXException e) {
			result = e.getMessage();
			Log.e("LoginAsyncTask2", result);
		}
		
		return result;
	}
}
