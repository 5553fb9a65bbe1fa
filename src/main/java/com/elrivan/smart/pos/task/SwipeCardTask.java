/*
 * Runs one card transaction in the background for the screen named by AppConfig.swipeFrom, which
 * picks both the transaction code and the request fields. A card payment from SwipeCardActivity
 * only builds the request map and returns "goSign", so onPostExecute hands the map to
 * SignatureActivity. Every other source posts the map at once as encrypted XML and reads RSPCOD
 * from the decrypted reply. runTransaction returns null on success or a message to show, and
 * onPostExecute turns that into the next screen or an activity result. Card data are read from the
 * shared AppConfig static fields, so this task must run after the reader has filled them.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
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
 * Card transaction for the "Bpos" reader: the card data come from BbposSwipeListener
 * (AppConfig.ksn, AppConfig.track, the PAN), and the PIN is sent encrypted as SwipeCardTask2
 * sends it.
 */
public final class SwipeCardTask extends PosTaskBase
{
  /**
   * Request fields built by runTransaction and kept so the "goSign" path can pass them to
   * SignatureActivity; LinkedHashMap keeps them in insertion order.
   */
  private Map params;
  /**
   * Set only when the balance query (199071) succeeds, from the reply's BALINF element.
   */
  private String balance;
  /**
   * The constructor's code is kept only for SwipeCardActivity or an unknown source; runTransaction
   * replaces it for the other screens, and it also forms the request URL.
   */
  private String tranCode;
  /**
   * Amount without a decimal point, left-padded with zeros to 12 characters by the constructor.
   */
  private String amount;
  private String cash;
  private String cardNo;
  /**
   * Receives a "dealing" message just before the request is sent.
   */
  private Handler handler;
  private String pin;

  public SwipeCardTask(Activity activity, String tranCode, Handler handler, String amountNoDot, String cash, String cardNo, String pin)
  {
    super(activity);
    this.handler = handler;
    this.tranCode = tranCode;
    this.amount = amountNoDot;
    // The bound uses the parameter's fixed length, so the loop adds exactly the missing zeros:
    // "1050" gives 8 zeros and "000000001050". An amount of 12 or more characters is kept as it
    // is.
    for (int i = 0; i < 12 - amountNoDot.length(); i++)
      this.amount = ("0" + this.amount);
    this.cash = cash;
    this.cardNo = cardNo;
    this.pin = pin;
  }

  @Override
  protected final Object doInBackground(Object... args)
  {
    return runTransaction();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // Null means success; "goSign" means the signature step comes next; any other string is an
    // error message.
    String str = (String)result;
    super.onPostExecute(str);
    // Card data are cleared on every outcome, so the next swipe starts without this one's track or
    // card number.
    AppConfig.track = null;
    AppConfig.cardNo = null;
    if (str != null) {
      Log.e("BPosSwipeCardTask", str);
      // Only the SwipeCardActivity branch returns "goSign"; the signature screen gets the amount
      // and the unsent request map, and its result comes back with request code 100.
      if (str.equals("goSign")) {
        Intent intent = new Intent(this.activity, SignatureActivity.class);
        intent.putExtra("cash", this.cash);
        intent.putExtra("map", (Serializable)this.params);
        this.activity.startActivityForResult(intent, 100);
      } else if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
        Intent intent = new Intent(this.activity, ResultOfDealActivity.class);
        intent.putExtra("result", false);
        intent.putExtra("msg", str);
        this.activity.startActivity(intent);
        this.activity.finish();
      } else {
        // Other sources get result code 101 with the message and an empty LOGNO.
        Intent intent = new Intent();
        intent.putExtra("LOGNO", "");
        intent.putExtra("result", str);
        this.activity.setResult(101, intent);
        this.activity.finish();
      }
    } else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
      Intent intent = new Intent();
      intent.putExtra("blanace", this.balance);
      this.activity.setResult(Activity.RESULT_OK, intent);
      this.activity.finish();
    } else {
      Intent intent = new Intent();
      intent.putExtra("LOGNO", "");
      this.activity.setResult(Activity.RESULT_OK, intent);
      this.activity.finish();
    }
  }

  private String runTransaction()
  {
    // Each payment screen has its own code; SwipeCardActivity keeps the code it was created with.
    if (AppConfig.swipeFrom.equals("RepayCreditCardActivity"))
      this.tranCode = "708102";
    else if (AppConfig.swipeFrom.equals("TransferActivity"))
      this.tranCode = "708101";
    else if (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity"))
      this.tranCode = "708103";
    else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity"))
      this.tranCode = "199071";
    this.params = new LinkedHashMap();

    SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    Date now = new Date();
    // The PIN is encrypted with the same key digest that protects the request body and the reply.
    String pinBlock = CryptoUtil.encrypt(this.pin, DigestUtil.digest("dynamicode"));
    // Uses the network provider's last known fix. When none is known, the coordinates stay "0.0".
    Location location = ((LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    String gpsx = "0.0";
    String gpsy = "0.0";
    if (location != null) {
      String latitude = String.valueOf(location.getLatitude());
      String longitude = String.valueOf(location.getLongitude());
      // Truncates to two decimals: "31.234567" has its point at index 2, so substring(0, 5) gives
      // "31.23". Math.min keeps short values such as "5.0" whole.
      gpsx = latitude.substring(0, Math.min(latitude.length(), latitude.indexOf('.') + 3));
      gpsy = longitude.substring(0, Math.min(longitude.length(), longitude.indexOf('.') + 3));
    }

    // The card payment fields carry no PACKAGEMAC, and the method returns before anything is sent.
    if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
      this.params.put("TRANCODE", this.tranCode);
      this.params.put("PHONENUMBER", Session.getInstance().getPhoneNumber());
      this.params.put("IDFID", AppConfig.rateId);
      this.params.put("TERMINALNUMBER", AppConfig.ksn);
      this.params.put("PCSIM", "获取不到");
      this.params.put("APPTOKEN", "apptoken");
      this.params.put("CRDNO", this.cardNo);
      this.params.put("TRACK", AppConfig.track);
      this.params.put("TPINBLK", pinBlock);
      this.params.put("CHECKX", gpsx);
      this.params.put("CHECKY", gpsy);
      this.params.put("TSEQNO", "000001");
      this.params.put("CTXNAT", this.amount);
      this.params.put("PSAMCARDNO", AppConfig.ksn);
      this.params.put("TTXNTM", timeFormat.format(now));
      this.params.put("TTXNDT", dateFormat.format(now));
      this.params.put("MAC", "");
      // the card payment is sent after signing
      return "goSign";
    }
    // Repayment, transfer and recharge share the "_B" field set; only the payee fields differ by
    // source.
    if ((AppConfig.swipeFrom.equals("RepayCreditCardActivity")) || (AppConfig.swipeFrom.equals("TransferActivity")) || (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")))
    {
      if (AppConfig.swipeFrom.equals("RepayCreditCardActivity")) {
        this.params.put("phoneNumber_B", AppConfig.repayPhone);
        this.params.put("CRDNO1_B", AppConfig.repayCardNo);
      } else if (AppConfig.swipeFrom.equals("TransferActivity")) {
        this.params.put("phoneNumber_B", AppConfig.transferPhone);
        this.params.put("CRDNO1_B", AppConfig.transferCardNo);
        this.params.put("INCARDNAM_B", AppConfig.transferName);
        this.params.put("OUTCARDNAM_B", AppConfig.appDir);
        this.params.put("OUT_IDTYP_B", AppConfig.transferIdType);
        this.params.put("OUT_IDTYPNAM_B", AppConfig.transferIdTypeName);
        this.params.put("OUT_IDCARD_B", AppConfig.transferIdNumber);
      } else if (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")) {
        this.params.put("phoneNumber_B", AppConfig.rechargePhone);
      }

      this.params.put("SELLTEL_B", Session.getInstance().getPhoneNumber());
      this.params.put("TRANCODE", this.tranCode);
      this.params.put("Track2_B", AppConfig.track);
      this.params.put("CRDNOJLN_B", pinBlock);
      this.params.put("TXNAMT_B", this.amount);
      this.params.put("POSTYPE_B", "3");
      this.params.put("CHECKX_B", gpsx);
      this.params.put("CHECKY_B", gpsy);
      this.params.put("TERMINALNUMBER_B", AppConfig.ksn);
      this.params.put("TSeqNo_B", "000001");
      this.params.put("TTxnTm_B", timeFormat.format(now));
      this.params.put("TTxnDt_B", dateFormat.format(now));
      this.params.put("MAC_B", "");
    }
    else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
      this.params.put("TRANCODE", this.tranCode);
      this.params.put("PHONENUMBER", Session.getInstance().getPhoneNumber());
      this.params.put("TERMINALNUMBER", AppConfig.ksn);
      this.params.put("PCSIM", "获取不到");
      this.params.put("APPTOKEN", "apptoken");
      this.params.put("CRDNO", this.cardNo);
      this.params.put("TRACK", AppConfig.track);
      this.params.put("TPINBLK", pinBlock);
      this.params.put("TSEQNO", "000001");
      this.params.put("MAC", "");
      this.params.put("PSAMCARDNO", AppConfig.ksn);
      this.params.put("TTXNTM", timeFormat.format(now));
      this.params.put("TTXNDT", dateFormat.format(now));
    }
    // The argument is evaluated before the put, so the digest covers the XML without PACKAGEMAC.
    // The XML built on the next line then includes it.
    this.params.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(this.params)));
    String requestXml = XmlBuilder.toXml(this.params);

    ArrayList postParams = new ArrayList();
    // The whole XML is encrypted and posted as the single form field requestParam.
    postParams.add(new BasicNameValuePair("requestParam", CryptoUtil.encrypt(requestXml, DigestUtil.digest("dynamicode"))));
    try
    {
      // Lets the UI thread show that processing has started; it is sent from the background thread
      // before the network call.
      Message message = new Message();
      message.obj = "dealing";
      this.handler.sendMessage(message);
      // The endpoint is the server URL followed by the code, e.g. 708101 gives serverUrl +
      // "708101.tranm".
      HttpPost post = new HttpPost(AppConfig.serverUrl + this.tranCode + ".tranm");
      post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
      HttpResponse response = new DefaultHttpClient().execute(post);

      // Only HTTP 200 replies are decrypted and parsed; any other status returns "服务器异常".
      if (response.getStatusLine().getStatusCode() == 200) {
        String responseXml = CryptoUtil.decrypt(EntityUtils.toString(response.getEntity()), DigestUtil.digest("dynamicode"));
        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader reader = saxParser.getXMLReader();
        XmlParseHandler parseHandler = new XmlParseHandler();
        reader.setContentHandler(parseHandler);
        reader.parse(new InputSource(new StringReader(responseXml)));
        Map resultMap = parseHandler.getElements();
        // A reply without RSPCOD becomes an empty code and takes the error path.
        String rspcod = resultMap.containsKey("RSPCOD") ? (String)resultMap.get("RSPCOD") : "";

        // "00" is the only success code; BALINF is read only for the balance query.
        if ((rspcod != null) && (rspcod.equals("00"))) {
          if (this.tranCode.equals("199071")) {
            this.balance = ((String)resultMap.get("BALINF"));
          }
          return null;
        }

        // Any other code, together with the reply's RSPMSG, goes to resolveErrorMessage for the
        // text to show.
        return resolveErrorMessage(rspcod, (String)resultMap.get("RSPMSG"));
      }

      return "服务器异常";
    }
    catch (ClientProtocolException e) {
      Log.e("BPosSwipeCardTask", e.getMessage());
      return "系统异常";
    } catch (IOException e) {
      Log.e("BPosSwipeCardTask", e.getMessage());
      return "网络连接出错，请检查您的网络";
    } catch (ParserConfigurationException e) {
      Log.e("BPosSwipeCardTask", e.getMessage());
      return "系统异常";
    } catch (SAXException e) {
      Log.e("BPosSwipeCardTask", e.getMessage());
      return "系统异常";
    }
  }
}
