/*
 * Runs a card transaction off the UI thread. submitTransaction picks a transaction code from
 * AppConfig.swipeFrom, turns the amount into a twelve-digit field, and builds an ordered parameter
 * map whose keys depend on that source screen. For the plain swipe source it stops there and
 * returns "goSign", so the map travels to SignatureActivity. For the other sources it digests and
 * encrypts the map as XML, posts it to AppConfig.serverUrl, then decrypts and parses the reply.
 * onPostExecute treats a null result as success and routes to the next activity, or sets a result
 * and finishes; fields carry values from the background step to it.
 */
package com.elrivan.smart.pos.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.TestActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SwipeCardTask2 extends PosTaskBase {
	/**
	 * An insertion-ordered map filled in submitTransaction; its order fixes the XML that is
	 * digested, and it is later handed to SignatureActivity as a Serializable extra.
	 */
	private Map params;
	private String logNo;
	private String macMeta;
	private String amount;
	private Handler handler;
	private String pinBlock;
	private String track2;
	private String terminalNumber;
	private String cardNo;

	/**
	 * This value is kept when AppConfig.swipeFrom matches none of the known sources, and it always
	 * forms the path segment of the request URL.
	 */
	private String tranCode = "1990052";

	/**
	 * Set from BALINF only after a successful balance query, and returned to the caller under the
	 * extra key "blanace".
	 */
	private String balance;

	private com.itron.a.f.a logger = com.itron.a.f.a
			.a(TestActivity.class);

	/**
	 * Only stores the card data; all work starts when the task runs doInBackground.
	 */
	public SwipeCardTask2(Activity activity, Handler handler,
                          String terminalNumber, String cardNo, String amount, String pinBlock,
                          String track2) {
		super(activity);
		this.handler = handler;
		this.amount = amount;
		this.pinBlock = pinBlock;
		this.track2 = track2;

		this.terminalNumber = terminalNumber;
		this.cardNo = cardNo;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// The returned String reaches onPostExecute: null means success, "goSign" means go to
		// signing, and anything else is an error message.
		return this.submitTransaction();
	}

	private String submitTransaction() {

		System.out.println("from****"+AppConfig.swipeFrom);
		// Maps the source screen to a transaction code; for an unknown source the field's initial
		// value stays.
		if(AppConfig.swipeFrom.equals("RepayCreditCardActivity")){
			tranCode = "708102";
		}else if(AppConfig.swipeFrom.equals("TransferActivity")){
			tranCode = "708101";
		}else if(AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")){
			tranCode = "708103";
		}else if(AppConfig.swipeFrom.equals("AccountBlanaceActivity")){
			tranCode = "199071";
		}else if(AppConfig.swipeFrom.equals("SwipeCardActivity")){
			tranCode = "1990052";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		SimpleDateFormat stf = new SimpleDateFormat("HHmmss");
		Date curDate = new Date();
		String time = stf.format(curDate);
		String date = sdf.format(curDate);
		// 格式化现金
		DecimalFormat df = new DecimalFormat("0.00");
		// Forces two decimals before the point is removed, so "12.5" becomes "12.50" and then
		// "1250".
		String tmpAmount = df.format(Double.valueOf(amount));
		amount = tmpAmount + "";
		String cash = amount;
		int index = cash.indexOf('.');

		int length = cash.substring(0, index).length()
				+ cash.substring(index + 1).length();

		String newCash = cash.substring(0, index) + cash.substring(index + 1);
		String ccCash = "";
		// Left-pads with zeros to twelve digits: "1250" has length 4, so eight zeros are
		// prepended, giving "000000001250"; if length is already 12 or more, nothing is added.
		for (int i = 0; i < 12 - length; i++) {
			System.out.println("newCash******"+newCash);
			ccCash = "0" + newCash;
			newCash = ccCash;
		}
		String tmp = "";
		params = new LinkedHashMap();
		
		// The plain swipe source sends nothing here; it only prepares the map and returns early,
		// so no HTTP request is made on this path.
		if(AppConfig.swipeFrom.equals("SwipeCardActivity")){
			String gpsx = "0.0";
			String gpsy = "0.0";
			params.put("TRANCODE", this.tranCode);
			params.put("PHONENUMBER", Session
					.getInstance().getAccountId());// 电话号码
			params.put("IDFID", AppConfig.rateId);
			params.put("TERMINALNUMBER", terminalNumber);
			params.put("PCSIM", "获取不到");
			params.put("APPTOKEN", "apptoken");// appToken
			params.put("CRDNO", cardNo);
			params
			.put(
					"TPINBLK",
					CryptoUtil.encrypt(pinBlock,
							DigestUtil.digest("dynamicode")));
			
			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			// 从network获取经纬度
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// The coordinates stay "0.0" when the network provider has no last known fix.
			if(location!=null){	
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				String latitudeText = String.valueOf(latitude);
				String longitudeText = String.valueOf(longitude);
				// keep at most two decimal places
				gpsx = latitudeText.substring(0, Math.min(latitudeText.length(), latitudeText.indexOf('.') + 3));
				gpsy = longitudeText.substring(0, Math.min(longitudeText.length(), longitudeText.indexOf('.') + 3));
			}
			
			params.put("CHECKX", gpsx);
			params.put("CHECKY", gpsy);
			params.put("TSEQNO", "000001");
			params.put("CTXNAT", newCash);
			params.put("PSAMCARDNO", terminalNumber);
			params.put("TRACK", track2);
			params.put("TTXNTM", stf.format(curDate));
			params.put("TTXNDT", sdf.format(curDate));
			// MAC is sent as the empty string held in tmp.
			params.put("MAC", tmp);
			// the card payment is sent after signing
			return "goSign";
		}else if(AppConfig.swipeFrom.equals("RepayCreditCardActivity")
				||AppConfig.swipeFrom.equals("TransferActivity")
				||AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")){
			// Payment sources use keys ending in _B; only the repayment case puts TRANCODE in the
			// map, while the URL always uses the tranCode field.
			if(AppConfig.swipeFrom.equals("RepayCreditCardActivity")){
				params.put("phoneNumber_B", AppConfig.repayPhone);
				params.put("CRDNO1_B", AppConfig.repayCardNo);
				params.put("TRANCODE", "708102");
			}else if(AppConfig.swipeFrom.equals("TransferActivity")){
				params.put("phoneNumber_B", AppConfig.transferPhone);
				params.put("CRDNO1_B", AppConfig.transferCardNo);
				params.put("INCARDNAM_B", AppConfig.transferName);
				params.put("OUTCARDNAM_B", AppConfig.appDir);
				params.put("OUT_IDTYP_B", AppConfig.transferIdType);
				params.put("OUT_IDTYPNAM_B", AppConfig.transferIdTypeName);
				params.put("OUT_IDCARD_B", AppConfig.transferIdNumber);
			}else if(AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")){
				params.put("phoneNumber_B", AppConfig.rechargePhone);
			}
			
			
			params.put("SELLTEL_B", Session.getInstance().getAccountId());
			params.put("Track2_B", track2);
			// The PIN block is encrypted with the same digest-derived key as the whole request.
			params.put("CRDNOJLN_B", CryptoUtil.encrypt(pinBlock,
					DigestUtil.digest("dynamicode")));
			String gpsx = "0.0";
			String gpsy = "0.0";
			
			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			// 从network获取经纬度
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(location!=null){	
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				String latitudeText = String.valueOf(latitude);
				String longitudeText = String.valueOf(longitude);
				// keep at most two decimal places
				gpsx = latitudeText.substring(0, Math.min(latitudeText.length(), latitudeText.indexOf('.') + 3));
				gpsy = longitudeText.substring(0, Math.min(longitudeText.length(), longitudeText.indexOf('.') + 3));
			}
			
			// The amount field here is the same zero-padded twelve-digit string as in the other
			// branches.
			params.put("TXNAMT_B", newCash);
			params.put("POSTYPE_B", "2");
			params.put("RAND_B", cardNo);
			params.put("CHECKX_B", gpsx);
			params.put("CHECKY_B", gpsy);
			params.put("TERMINALNUMBER_B", terminalNumber);
		}else if(AppConfig.swipeFrom.equals("AccountBlanaceActivity")){
			params.put("TRANCODE", this.tranCode);
			params.put("PHONENUMBER", Session
					.getInstance().getAccountId());// 电话号码
			params.put("TERMINALNUMBER", terminalNumber);
			params.put("PCSIM", "获取不到");
			params.put("APPTOKEN", "apptoken");// appToken
			params.put("CRDNO", cardNo);
			params.put("TRACK", track2);
			params
			.put(
					"TPINBLK",
					CryptoUtil.encrypt(pinBlock,
							DigestUtil.digest("dynamicode")));
			params.put("TSEQNO", "000001");
			params.put("MAC", tmp);
			params.put("PSAMCARDNO", terminalNumber);
			params.put("TTXNTM", stf.format(curDate));
			params.put("TTXNDT", sdf.format(curDate));
		}

		System.out.println("map*********" + params.keySet());

		// The digest covers the map before PACKAGEMAC is added; the map is then serialized again
		// with the digest included, so this order must stay.
		String packageMac = DigestUtil.digest(XmlBuilder
				.toXml(params));
		params.put("PACKAGEMAC", packageMac);

		String paramsXml = XmlBuilder.toXml(params);
		String result;
		List qparams = new ArrayList();
		String encrypt = CryptoUtil.encrypt(paramsXml, DigestUtil
				.digest("dynamicode"));
		// The encrypted XML is the only form field posted.
		qparams.add(new BasicNameValuePair("requestParam", encrypt));
		HttpClient client;
		try {
			// Tells the handler's thread that the request has started, before any network work.
			Message m = new Message();
			m.obj = "dealing";
			handler.sendMessage(m);
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost(AppConfig.serverUrl
					+ tranCode + ".tranm");
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(qparams,
					"UTF-8");
			post.setEntity(p_entity);
			HttpResponse p_response = client.execute(post);
			// Any status other than 200 skips parsing and yields a fixed server-error message.
			if (p_response.getStatusLine().getStatusCode() == 200) {
				String respData = CryptoUtil.decrypt(EntityUtils
						.toString(p_response.getEntity()), DigestUtil
						.digest("dynamicode"));

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();
				XMLReader reader = saxParser.getXMLReader();
				// never resolve external entities from the response
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Every external entity in the reply resolves to empty input, so parsing
						// never fetches anything outside respData.
						return new InputSource(new StringReader(""));
					}
				});
				XmlParseHandler parseHandler = new XmlParseHandler();
				reader.setContentHandler(parseHandler);
				reader.parse(new InputSource(new StringReader(respData)));
				Map resultMap = parseHandler.getElements();
				// A missing RSPCOD becomes "", which is not "00" and so takes the error path.
				String responseNo = resultMap.containsKey("RSPCOD") ? (String) resultMap.get("RSPCOD") : "";
				System.out.println("result*********" + respData);
				// Only "00" counts as success; result stays null so onPostExecute follows its
				// success route.
				if (responseNo != null && responseNo.equals("00")) {
					if (tranCode.equals("1990052")) {
						logNo = (String) resultMap.get("LOGNO");
					}else if(tranCode.equals("199071")){
						balance = (String) resultMap.get("BALINF");
					}
					result = null;
				} else {
					String RESPMSG = null;
					if (resultMap.containsKey("RSPMSG")) {
						RESPMSG = (String) resultMap.get("RSPMSG");
					}

					// The code and optional RSPMSG are turned into the message string by
					// resolveErrorMessage.
					result = resolveErrorMessage(responseNo, RESPMSG);
				}
			} else {

				result = "服务器异常";

			}
		} catch (ClientProtocolException e) {
			Log.e("SPosSwipeCardTask", e.getMessage());
			result = "系统异常";
		} catch (IOException e) {
			Log.e("SPosSwipeCardTask", e.getMessage());
			result = "网络连接出错，请检查您的网络";
		} catch (ParserConfigurationException e) {
			Log.e("SPosSwipeCardTask", e.getMessage());
			result = "系统异常";
		} catch (SAXException e) {
			Log.e("SPosSwipeCardTask", e.getMessage());
			result = "系统异常";
		}
		return result;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		String message = (String) result;
		// A null result means the server returned "00"; non-null means an early "goSign", a
		// cancellation or an error.
		if (result != null) {
			Log.e("SPosSwipeCardTask", message);

			// The cancel message shows a toast and closes the screen without a result.
			if (message.equals("交易取消")) {

				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				activity.finish();
			} else if (message.equals("goSign")) {
				Intent intent = new Intent(activity,
						SignatureActivity.class);
				intent.putExtra("cash", amount);
				intent.putExtra("map", (Serializable) params);
				// Request code 100 lets the activity match the signature screen's reply.
				activity.startActivityForResult(intent, 100);
			} else {

				Log.e("SPosSwipeCardTask", message);
				// A failed plain swipe opens the failure screen; every other source returns code
				// 101 with an empty LOGNO and the message under "result".
				if(AppConfig.swipeFrom.equals("SwipeCardActivity")){
					Intent intent = new Intent(activity,
							ResultOfDealActivity.class);
					intent.putExtra("result", false);
					intent.putExtra("msg", message);
					activity.startActivity(intent);
					activity.finish();
				}else{
					Intent intent = new Intent();
					intent.putExtra("LOGNO", "");
					intent.putExtra("result", message);
					activity.setResult(101, intent);
					activity.finish();
				}
			}
		} else {
			// After a successful server reply the plain swipe source still goes to signing,
			// passing the map, amount, code and LOGNO.
			if(AppConfig.swipeFrom.equals("SwipeCardActivity")){
				Intent intent = new Intent(activity, SignatureActivity.class);
				intent.putExtra("map", (Serializable) params);
				intent.putExtra("macMeta", macMeta);
				intent.putExtra("cash", amount);
				intent.putExtra("TRANCODE", tranCode);
				intent.putExtra("LOGNO", logNo);
				activity.startActivityForResult(intent, 100);
			}else if(AppConfig.swipeFrom.equals("AccountBlanaceActivity")){
				Intent intent = new Intent();
				intent.putExtra("blanace", balance);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}else{
				System.out.println("onPostExecute*********"+logNo);
				Intent intent = new Intent();
				intent.putExtra("LOGNO", logNo);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		}
	}
}
