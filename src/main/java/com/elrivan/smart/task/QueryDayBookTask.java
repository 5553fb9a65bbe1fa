package com.elrivan.smart.task;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.DaybookActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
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

/**
 * 描述:查询当日交易流水的异步线程
 */
public final class QueryDayBookTask extends PosTaskBase {
	private String tranCode = "199035";
	private DaybookActivity daybookActivity;
	// 是否显示加载提示框
	private boolean showDialog;
	private ProgressDialog progressDialog;

	public QueryDayBookTask(DaybookActivity activity, boolean showDialog) {
		super(activity);
		this.daybookActivity = activity;
		this.showDialog = showDialog;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryDayBook();
	}

	private String queryDayBook() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("YOUR_KEY_SEED"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));
		String errorMsg = null;

		HttpResponse response;
		try {
			HttpPost post = new HttpPost(AppConfig.serverUrl + tranCode + ".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				String responseXml = CryptoUtil.decrypt(result, DigestUtil.digest("YOUR_KEY_SEED"));

				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				XmlParseHandler handler = new XmlParseHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(responseXml)));
				Map<String, String> elements = handler.getElements();
				String rspcod = elements.get("RSPCOD");
				if (rspcod.equals("00")) {
					daybookActivity.dayRecords = new RateListParser().parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")));
				} else {
					errorMsg = resolveErrorMessage(rspcod, elements.get("RSPMSG"));
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("QueryDayBookTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("QueryDayBookTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("QueryDayBookTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("QueryDayBookTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		if (showDialog) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage("请稍后...");
			progressDialog.setCancelable(false);

			Window dialogWindow = progressDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.alpha = 0.5f;
			dialogWindow.setAttributes(lp);

			progressDialog.show();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		if (showDialog) {
			progressDialog.dismiss();
		}
		if (errorMsg != null) {
			Toast.makeText(daybookActivity, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			daybookActivity.showDayRecords(daybookActivity.dayRecords);
		}
	}
}
