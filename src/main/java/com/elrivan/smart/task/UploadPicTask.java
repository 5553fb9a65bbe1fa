package com.elrivan.smart.task;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity3;
import com.elrivan.smart.config.AppConfig;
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
 * 描述:上传实名认证图片的异步线程
 */
public final class UploadPicTask extends PosTaskBase {
	private AuthInfoActivity3 activity3;
	private String phoneNumber;
	private String picData;
	// 图片类型：MYPIC、IDPIC、IDPIC2、CARDPIC
	private String picType;
	private String picUrl;
	private String tranCode = "199030";
	private ProgressDialog progressDialog;

	public UploadPicTask(AuthInfoActivity3 activity, String phoneNumber, String picData, String picType) {
		super(activity);
		this.activity3 = activity;
		this.phoneNumber = phoneNumber;
		this.picData = picData;
		this.picType = picType;
	}

	private String uploadPic() {
		String msg = null;
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("TRANCODE", this.tranCode);
		map.put("PHONENUMBER", this.phoneNumber);
		map.put("PICTYPE", this.picType);
		map.put("PICDATA", this.picData);
		map.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(map)));
		String xmlString = XmlBuilder.toXml(map);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("requestParam", CryptoUtil.encrypt(xmlString, DigestUtil.digest("dynamicode"))));
		try {
			HttpPost post = new HttpPost(AppConfig.serverUrl + this.tranCode + ".tranm");
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String ret = CryptoUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()), DigestUtil.digest("dynamicode"));
				SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				XmlParseHandler handler = new XmlParseHandler();
				xmlReader.setContentHandler(handler);
				xmlReader.parse(new InputSource(new StringReader(ret)));
				Map<String, String> elements = handler.getElements();
				String rspcod = elements.get("RSPCOD");
				if (rspcod.equals("00")) {
					this.picUrl = elements.get("PICURL");
				} else {
					msg = resolveErrorMessage(rspcod, elements.get("RSPMSG"));
				}
			} else {
				msg = "服务器异常";
			}
		} catch (ClientProtocolException e) {
			Log.e("UploadPicTask", e.getMessage());
			msg = e.getMessage();
		} catch (IOException e) {
			Log.e("UploadPicTask", e.getMessage());
			msg = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("UploadPicTask", e.getMessage());
			msg = e.getMessage();
		} catch (SAXException e) {
			Log.e("UploadPicTask", e.getMessage());
			msg = e.getMessage();
		}
		return msg;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return uploadPic();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("图片上传中，请稍后...");
		progressDialog.setCancelable(false);

		Window dialogWindow = progressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.5f;
		dialogWindow.setAttributes(lp);

		progressDialog.show();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String ret = (String) result;
		super.onPostExecute(ret);
		progressDialog.dismiss();
		if (ret != null) {
			Toast.makeText(this.activity3, ret, Toast.LENGTH_LONG).show();
			return;
		}
		if (picType.equals("MYPIC")) {
			this.activity3.myPicUrl = this.picUrl;
		} else if (picType.equals("IDPIC")) {
			this.activity3.idPicUrl = this.picUrl;
		} else if (picType.equals("IDPIC2")) {
			this.activity3.cardPicUrl2 = this.picUrl;
		} else if (picType.equals("CARDPIC")) {
			this.activity3.cardPicUrl = this.picUrl;
		}
	}
}
