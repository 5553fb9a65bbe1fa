package com.elrivan.smart.task;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity1;
import com.elrivan.smart.activity.DeviceTypeListActivity;
import com.elrivan.smart.activity.GetDeviceIdActivity;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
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
 * 描述:查询可绑定机型列表的异步线程
 */
public final class DeviceIdTask extends PosTaskBase {
	private String tranCode = "199034";
	private AuthInfoActivity1 activity1;

	public DeviceIdTask(AuthInfoActivity1 activity1) {
		super(activity1);
		this.activity1 = activity1;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryDeviceTypes();
	}

	private String queryDeviceTypes() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PHONENUMBER", Session.getInstance().getAccountId());

		String mac = DigestUtil.digest(XmlBuilder.toXml(requestMap));
		requestMap.put("PACKAGEMAC", mac);
		String requestXml = XmlBuilder.toXml(requestMap);

		List<NameValuePair> postParams = new ArrayList<NameValuePair>();

		String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("KEY_PLACEHOLDER"));
		postParams.add(new BasicNameValuePair("requestParam", requestParam));
		String errorMsg = null;

		HttpResponse response;
		try {
			HttpPost post = new HttpPost(AppConfig.serverUrl + tranCode + ".tranm");
			post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
			response = new DefaultHttpClient().execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity());
				String responseXml = CryptoUtil.decrypt(result, DigestUtil.digest("KEY_PLACEHOLDER"));

				XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				XmlParseHandler handler = new XmlParseHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new StringReader(responseXml)));
				Map<String, String> elements = handler.getElements();
				String rspcod = elements.get("RSPCOD");
				if (rspcod.equals("00")) {
					activity1.dataList = new RateListParser().parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")));
				} else {
					errorMsg = resolveErrorMessage(rspcod, elements.get("RSPMSG"));
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("DeviceIdTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("DeviceIdTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("DeviceIdTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("DeviceIdTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		if (errorMsg != null) {
			Toast.makeText(activity1, errorMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		if (activity1.dataList.size() == 1) {
			// 只有一种机型时直接获取机器ID
			String posModel = (String) ((Map) activity1.dataList.get(0)).get("TRMMODNO");
			if (posModel.equals("SKTPOS")) {
				AppConfig.gatewayUrl = "Spos";
			} else if (posModel.equals("XPOS") || posModel.equals("芯片XPOS")) {
				AppConfig.gatewayUrl = "Xpos";
			} else if (posModel.equals("BBPOS-刷卡头")) {
				AppConfig.gatewayUrl = "Bpos";
			}
			intent.setClass(activity1, GetDeviceIdActivity.class);
			intent.putExtra("from", "AuthInfoActivity1");
		} else {
			intent.setClass(activity1, DeviceTypeListActivity.class);
			intent.putExtra("map", (Serializable) activity1.dataList);
		}
		activity1.startActivityForResult(intent, 2);
	}
}
