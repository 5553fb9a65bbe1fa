package com.elrivan.smart.task;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity3;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 描述:提交实名认证图片信息的异步线程
 */
public final class SubmitInfoTask extends PosTaskBase {
	private AuthInfoActivity3 hostActivity;
	private String requestData;
	private String tranCode = "P77022";

	public SubmitInfoTask(AuthInfoActivity3 activity, String requestData) {
		super(activity);
		this.hostActivity = activity;
		this.requestData = requestData;
	}

	private String sendRequest() {
		String msg = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestParam", this.requestData));
		try {
			HttpPost post = new HttpPost(AppConfig.serverUrl + this.tranCode + ".tranm");
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String ret = CryptoUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()), DigestUtil.digest("YOUR_KEY_SEED"));
				SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				XmlParseHandler handler = new XmlParseHandler();
				xmlReader.setContentHandler(handler);
				xmlReader.parse(new InputSource(new StringReader(ret)));
				Map<String, String> map = handler.getElements();
				String rspcod = map.get("RSPCOD");
				if (!rspcod.equals("00")) {
					msg = resolveErrorMessage(rspcod, map.get("RSPMSG"));
				}
			} else {
				msg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("SubmitInfoTask", e.getMessage());
			msg = e.getMessage();
		} catch (IOException e) {
			Log.e("SubmitInfoTask", e.getMessage());
			msg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("SubmitInfoTask", e.getMessage());
			msg = e.getMessage();
		} catch (SAXException e) {
			Log.e("SubmitInfoTask", e.getMessage());
			msg = e.getMessage();
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return sendRequest();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		this.hostActivity.progressDialog.dismiss();
		if (ret != null) {
			Toast.makeText(this.hostActivity, ret, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this.hostActivity, "认证信息已提交，请等待审核", Toast.LENGTH_LONG).show();
		this.hostActivity.setResult(Activity.RESULT_OK);
		this.hostActivity.finish();
	}
}
