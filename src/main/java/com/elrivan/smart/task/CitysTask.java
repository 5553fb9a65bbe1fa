package com.elrivan.smart.task;

import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity2;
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
 * 描述:查询省份下城市列表的异步线程
 */
public final class CitysTask extends PosTaskBase {
	private String tranCode = "199032";
	private AuthInfoActivity2 activity2;
	private String provinceCode;

	public CitysTask(AuthInfoActivity2 activity2, String provinceCode) {
		super(activity2);
		this.activity2 = activity2;
		this.provinceCode = provinceCode;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return queryCitys();
	}

	private String queryCitys() {
		Map<String, String> requestMap = new LinkedHashMap<String, String>();
		requestMap.put("TRANCODE", tranCode);
		requestMap.put("PROCOD", provinceCode);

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
					activity2.cityList = new RateListParser().parse(new ByteArrayInputStream(responseXml.getBytes("UTF-8")));
				} else {
					errorMsg = resolveErrorMessage(rspcod, elements.get("RSPMSG"));
				}
			} else {
				errorMsg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("CitysTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (IOException e) {
			Log.e("CitysTask", e.getMessage());
			errorMsg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("CitysTask", e.getMessage());
			errorMsg = e.getMessage();
		} catch (SAXException e) {
			Log.e("CitysTask", e.getMessage());
			errorMsg = e.getMessage();
		}

		return errorMsg;
	}

	@Override
	protected final void onPostExecute(Object result) {
		String errorMsg = (String) result;
		super.onPostExecute(errorMsg);

		if (errorMsg != null) {
			activity2.progressDialog.dismiss();
			Toast.makeText(activity2, errorMsg, Toast.LENGTH_SHORT).show();
		} else {
			activity2.populateCities();
		}
	}
}
