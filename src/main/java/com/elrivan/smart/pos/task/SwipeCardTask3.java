/*
 * Runs one card payment, balance or transfer request on a background thread after a card has been
 * swiped. runTransaction waits for track data that other code stores in AppConfig, then reads the
 * device id. It asks the terminal for a MAC over the transaction fields and for a PIN block, and
 * fills an ordered parameter map whose shape depends on AppConfig.swipeFrom. For most sources the
 * map is digested, encrypted and posted to the card server, and the XML reply is parsed for a
 * response code; for SwipeCardActivity the map is kept for the signature screen instead.
 * onPostExecute reads the returned string, where null means success, clears the shared card
 * fields, and then picks the next activity or result.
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

import cn.common.util.hex.ByteConverter;

import com.elrivan.smart.activity.ResultOfDealActivity;
import com.elrivan.smart.activity.SignatureActivity;
import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.session.Session;
import com.elrivan.smart.util.ErrorMessages;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
import com.elrivan.smart.xml.XmlParseHandler;
import com.fncat.xswipe.controller.DES;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SwipeCardTask3 extends PosTaskBase
{
  // DES key used to encrypt the PIN block
  private byte[] desKey = { 0, 0, 0, 0, 0, 0, 0, 0 };
  
  /**
   * Ordered request fields built by runTransaction and later passed whole to SignatureActivity;
   * being a LinkedHashMap, XmlBuilder sees the keys in insertion order every time it serializes
   * them.
   */
  private Map params;
  private String macMeta;
  /**
   * Filled from the reply's LOGNO only when the transaction code is 199053.
   */
  private String logNo;
  /**
   * Filled from BALINF only for code 199007 and handed back to the caller in onPostExecute.
   */
  private String balance;
  /**
   * Six-digit transaction code; runTransaction overwrites the constructor value for the four known
   * swipe sources.
   */
  private String tranCode;
  /**
   * Amount left-padded with zeros to twelve characters; it goes into both the MAC input and the
   * request.
   */
  private String amount;
  private String cash;
  private String note;
  /**
   * Receives the "dealing" message just before the HTTP request is sent.
   */
  private Handler handler;
  /**
   * Plain PIN digits; each one becomes one byte of the PIN block.
   */
  private String pin;

  /**
   * Stores the request inputs; no device or network work happens until the task executes.
   */
  public SwipeCardTask3(Activity activity, String tranCode, Handler handler, String amount, String cash, String note, String pin)
  {
    super(activity);
    this.handler = handler;
    this.tranCode = tranCode;
    this.amount = amount;
    // The bound uses the argument's length, not the growing field, so exactly 12 minus that many
    // zeros are added: "100" gains nine and becomes "000000000100", while twelve or more
    // characters are left unchanged.
    for (int i = 0; i < 12 - amount.length(); i++)
      this.amount = ("0" + this.amount);
    this.cash = cash;
    this.note = note;
    this.pin = pin;
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }

  @Override
  protected final Object doInBackground(Object... args)
  {
    return runTransaction();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // runTransaction returns null on success, "goSign" when the signature screen should take over,
    // or an error text.
    String str = (String) result;
    super.onPostExecute(str);
    // These card fields are cleared on every outcome so the next swipe starts with an empty track
    // and the wait loop in runTransaction blocks again.
    AppConfig.cardSeqNo = null;
    AppConfig.loginName = null;
    AppConfig.track = null;
    AppConfig.cardNo = null;
    if (str != null) {
      Log.e("XPosSwipeCardTask", str);
      // The same string runTransaction returns when the track wait is interrupted.
      if (str.equals("交易取消")) {
        Toast.makeText(this.activity, str, Toast.LENGTH_LONG).show();
        this.activity.finish();
      } else if (str.equals("goSign")) {
        Intent intent = new Intent(this.activity, SignatureActivity.class);
        intent.putExtra("cash", this.cash);
        intent.putExtra("map", (Serializable)this.params);
        this.activity.startActivityForResult(intent, 100);
      } else {
        Log.e("XPosSwipeCardTask", str);
        // Errors from the payment screen open a failure page; other callers get result code 101
        // with the message under "result".
        if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
          Intent intent = new Intent(this.activity, ResultOfDealActivity.class);

          intent.putExtra("result", false);
          intent.putExtra("msg", str);
          this.activity.startActivity(intent);
          this.activity.finish();
        }
        else {
          Intent intent = new Intent();

          intent.putExtra("LOGNO", "");
          intent.putExtra("result", str);
          this.activity.setResult(101, intent);
          this.activity.finish();
        }
      }
    }
    else if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
      Intent intent = new Intent(this.activity, SignatureActivity.class);
      intent.putExtra("map", (Serializable)this.params);
      intent.putExtra("macMeta", this.macMeta);
      intent.putExtra("cash", this.cash);
      intent.putExtra("TRANCODE", this.tranCode);
      intent.putExtra("LOGNO", this.logNo);
      this.activity.startActivityForResult(intent, 100);
    }
    else
    {
      // A successful balance query returns the BALINF value under the key "blanace" as spelled.
      if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
        Intent intent = new Intent();

        intent.putExtra("blanace", this.balance);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
      }
      else {
        // Any other successful source returns an empty LOGNO.
        Intent intent = new Intent();

        intent.putExtra("LOGNO", "");
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
      }
    }
  }

  private String runTransaction()
  {
    // Each known source forces its own transaction code, overriding the constructor argument; any
    // other source keeps the code it was given.
    if (AppConfig.swipeFrom.equals("RepayCreditCardActivity"))
      this.tranCode = "708102";
    else if (AppConfig.swipeFrom.equals("TransferActivity"))
      this.tranCode = "708101";
    else if (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity"))
      this.tranCode = "708103";
    else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity"))
      this.tranCode = "199007";
    System.out.println("Track read=" + (AppConfig.track != null));
    this.params = new LinkedHashMap();

    // Fixed sequence number, also sent in the request as TSEQNO or TSeqNo_B.
    String seqNo = "000001";
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    Date now = new Date();
    String time = timeFormat.format(now);
    String date = dateFormat.format(now);
    String paddedTranCode = this.tranCode;
    // Each MAC component is made an even number of hex digits so it packs into whole bytes; the
    // date (4), time (6) and sequence (6) formats are already even, so only an odd-length code
    // changes, e.g. "12345" to "012345".
    if (paddedTranCode.length() % 2 != 0) {
      paddedTranCode = "0" + this.tranCode;
    }

    if (seqNo.length() % 2 != 0) {
      seqNo = "0" + seqNo;
    }

    if (time.length() % 2 != 0) {
      time = "0" + time;
    }

    if (date.length() % 2 != 0) {
      date = "0" + date;
    }

    // Output arrays filled by getDeviceInfo; only devid is used afterwards.
    int[] status = new int[2];
    String[] form = new String[1];

    byte[] deviceInfo = new byte[9];
    byte[] devid = new byte[8];

    System.out.println("AppConfig.Track read=" + (AppConfig.track != null));
    // Wait until the card track has been read; an interrupt (the task cancelled) ends the wait
    while ((AppConfig.track == null) || (AppConfig.track.equals("")))
      try {
        Thread.sleep(100L);
      } catch (InterruptedException e) {
        e.printStackTrace();
        return "交易取消";
      }
    // A nonzero return code is turned into a message through ErrorMessages and ends the
    // transaction.
    int ret = AppConfig.posManage.getDeviceInfo(status, form, devid, deviceInfo);

    if (ret != 0)
      return ErrorMessages.messages.get(ret);
    System.out.println("getDeviceInfo ret" + ret);
    // Stored in AppConfig.ksn and sent as both the terminal number and the PSAM card number.
    AppConfig.ksn = ByteConverter.bytesToHex(devid);
    char[] ksnChars = AppConfig.ksn.toCharArray();
    StringBuffer ksnHexBuilder = new StringBuffer();
    // Skips the first two characters and replaces each remaining character with the hex of its
    // char code, so "0012" becomes "3132"; the result is twice as long as the part kept.
    for (int j = 2; j < ksnChars.length; j++) {
      ksnHexBuilder.append(Integer.toHexString(ksnChars[j]));
    }
    String ksnHex = ksnHexBuilder.toString().toUpperCase();
    String macInput;
    // The balance query carries no amount, so its MAC input is code, sequence, time, date and
    // ksnHex; other sources insert the twelve-digit amount right after the code.
    if (AppConfig.swipeFrom.equals("AccountBlanaceActivity"))
      macInput = (paddedTranCode + seqNo + time + date + ksnHex);
    else {
      macInput = (paddedTranCode + this.amount + seqNo + time + date + ksnHex);
    }
    System.out.println("macMeta=" + macInput);

    String[] mac = new String[1];
    // The terminal computes the MAC; mac[0] is sent as MAC or MAC_B.
    ret = AppConfig.posManage.GetMAC(macInput, mac);
    if (ret != 0) {
      return ErrorMessages.messages.get(ret); }
    System.out.println("MAC*****" + mac[0]);

    // PIN block: "0600", one byte per PIN digit, padded to 16 bytes with 0x0F
    StringBuilder pinData = new StringBuilder();
    int k = this.pin.length();
    pinData.append("0600");
    int m;
    for (m = 0; m < k; m++) {
      pinData.append("0" + this.pin.charAt(m));
    }
    // The length in hex digits halved is the bytes so far: PIN "123456" gives "0600010203040506",
    // eight bytes, so eight "0F" pairs follow for a sixteen-byte block; a fourteen-digit PIN
    // already fills it and gets no padding.
    m = 16 - pinData.length() / 2;
    for (int n = 0; n < m; n++) {
      pinData.append("0F");
    }
    // The padded block is DES-encrypted with desKey in software, and the terminal's GetPinBlock
    // turns that into the value sent.
    byte[] encryptedPin = DES.encrypt(this.desKey, ByteConverter.hexToBytes(pinData.toString()));
    String[] pinBlock = new String[1];
    ret = AppConfig.posManage.GetPinBlock(encryptedPin, pinBlock);
    System.out.println("GetPinBlock  ret*****" + ret);
    if (ret != 0) {
      return ErrorMessages.messages.get(ret);
    }
    if (ret == 0) {
      // The payment path only builds the map and returns "goSign"; the request itself is not sent
      // from this task.
      if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
        this.params.put("TRANCODE", this.tranCode);
        this.params.put("PHONENUMBER", Session.getInstance().getPhoneNumber());
        this.params.put("IDFID", AppConfig.rateId);
        this.params.put("TERMINALNUMBER", AppConfig.ksn);
        this.params.put("PCSIM", "获取不到");
        this.params.put("APPTOKEN", "apptoken");
        this.params.put("CRDNO", "11111111");
        System.out.println("Track read=" + (AppConfig.track != null));
        this.params.put("TRACK", AppConfig.track);
        System.out.println("AppConfig.XTrack read*****" + (AppConfig.track != null));
        this.params.put("TPINBLK", pinBlock[0]);
        // Only the last network-provider fix is read; without one, both coordinates stay "0.0".
        Location location = ((LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        String latitude = "0.0";
        String longitude = "0.0";
        if (location != null) {
          latitude = String.valueOf(location.getLatitude());
          longitude = String.valueOf(location.getLongitude());
          // Keeps two decimal places: in "31.234567" the point is at index 2, so it is cut at 5 to
          // "31.23"; a shorter value such as "31.2" is kept whole.
          latitude = latitude.substring(0, Math.min(latitude.length(), latitude.indexOf('.') + 3));
          longitude = longitude.substring(0, Math.min(longitude.length(), longitude.indexOf('.') + 3));
        }
        this.params.put("CHECKX", latitude);
        this.params.put("CHECKY", longitude);
        this.params.put("TSEQNO", "000001");
        this.params.put("CTXNAT", this.amount);
        this.params.put("PSAMCARDNO", AppConfig.ksn);
        // Formatted from the same instant as the MAC input, so the sent time and date match what
        // was signed.
        this.params.put("TTXNTM", timeFormat.format(now));
        this.params.put("TTXNDT", dateFormat.format(now));
        // Card sequence number, IC data and mode "051" are added only when a chip card left a
        // sequence number.
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }
        this.params.put("MAC", "" + mac[0]);
        System.out.println("goSign map****" + this.params.keySet());
        return "goSign";
      }
      // Repayment, transfer and phone recharge share one set of "_B" keys and differ only in the
      // payee fields put first.
      if ((AppConfig.swipeFrom.equals("RepayCreditCardActivity")) || (AppConfig.swipeFrom.equals("TransferActivity")) || (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")))
      {
        if (AppConfig.swipeFrom.equals("RepayCreditCardActivity")) {
          this.params.put("phoneNumber_B", AppConfig.repayPhone);
          this.params.put("CRDNO1_B", AppConfig.repayCardNo);
          this.tranCode = "708102";
          // TRANCODE is put here and again below; a LinkedHashMap keeps the key at its first
          // position on the second put, which fixes its place in the XML.
          this.params.put("TRANCODE", this.tranCode);
        } else if (AppConfig.swipeFrom.equals("TransferActivity")) {
          this.params.put("phoneNumber_B", AppConfig.transferPhone);
          this.params.put("CRDNO1_B", AppConfig.transferCardNo);
          this.params.put("INCARDNAM_B", AppConfig.transferName);
          this.params.put("OUTCARDNAM_B", AppConfig.appDir);
          this.params.put("OUT_IDTYP_B", AppConfig.transferIdType);
          this.params.put("OUT_IDTYPNAM_B", AppConfig.transferIdTypeName);
          this.params.put("OUT_IDCARD_B", AppConfig.transferIdNumber);
          this.tranCode = "708101";
        } else if (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")) {
          this.params.put("phoneNumber_B", AppConfig.rechargePhone);
          this.tranCode = "708103";
        }

        this.params.put("SELLTEL_B", Session.getInstance().getPhoneNumber());
        this.params.put("TRANCODE", this.tranCode);
        this.params.put("Track2_B", AppConfig.track);
        this.params.put("CRDNOJLN_B", pinBlock[0]);
        Location location = ((LocationManager)this.activity.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        String latitude = "0.0";
        String longitude = "0.0";
        if (location != null) {
          latitude = String.valueOf(location.getLatitude());
          longitude = String.valueOf(location.getLongitude());
          latitude = latitude.substring(0, Math.min(latitude.length(), latitude.indexOf('.') + 3));
          longitude = longitude.substring(0, Math.min(longitude.length(), longitude.indexOf('.') + 3));
        }
        this.params.put("TXNAMT_B", this.amount);
        this.params.put("POSTYPE_B", "1");
        this.params.put("CHECKX_B", latitude);
        this.params.put("CHECKY_B", longitude);
        this.params.put("TERMINALNUMBER_B", AppConfig.ksn);
        // Unlike the other paths, these use the even-padded values that went into the MAC.
        this.params.put("TSeqNo_B", seqNo);
        this.params.put("TTxnTm_B", time);
        this.params.put("TTxnDt_B", date);
        this.params.put("MAC_B", "" + mac[0]);
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }

      }
      else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
        // The balance query sends no amount or location, and its card number comes from
        // AppConfig.cardNo.
        this.params.put("TRANCODE", this.tranCode);
        this.params.put("PHONENUMBER", Session.getInstance().getPhoneNumber());
        this.params.put("TERMINALNUMBER", AppConfig.ksn);
        this.params.put("PCSIM", "获取不到");
        this.params.put("APPTOKEN", "apptoken");
        this.params.put("CRDNO", AppConfig.cardNo);
        this.params.put("TRACK", AppConfig.track);
        this.params.put("TPINBLK", pinBlock[0]);
        this.params.put("TSEQNO", "000001");
        this.params.put("MAC", "" + mac[0]);
        this.params.put("PSAMCARDNO", AppConfig.ksn);
        this.params.put("TTXNTM", timeFormat.format(now));
        this.params.put("TTXNDT", dateFormat.format(now));
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }
      }
      // The digest covers the XML of every field put so far; PACKAGEMAC is then appended last, and
      // the map is serialized again for the request.
      String macXml = XmlBuilder.toXml(this.params);
      Log.i("XPosSwipeCardTask", "macStr length=" + macXml.length());
      this.params.put("PACKAGEMAC", DigestUtil.digest(macXml));
      System.out.println("swipe requestparam****" + this.params.keySet());
      String requestXml = XmlBuilder.toXml(this.params);

      ArrayList formParams = new ArrayList();
      // The whole XML is encrypted with a key digested from a fixed string and sent as the single
      // form field requestParam.
      String requestParam = CryptoUtil.encrypt(requestXml, DigestUtil.digest("placeholder-key-seed"));
      formParams.add(new BasicNameValuePair("requestParam", requestParam));
      DefaultHttpClient client = new DefaultHttpClient();
      try
      {
        // Tells the UI through the handler that the request is in progress.
        Message message = new Message();
        message.obj = "dealing";
        this.handler.sendMessage(message);
        // The path is the transaction code plus ".tranp", e.g. code 708101 posts to cardServerUrl
        // + "708101.tranp".
        HttpPost post = new HttpPost(AppConfig.cardServerUrl + this.tranCode + ".tranp");

        post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));

        HttpResponse response = client.execute(post);

        // Any status other than 200 returns a fixed error string without reading the body.
        if (response.getStatusLine().getStatusCode() == 200) {
          String reply = EntityUtils.toString(response.getEntity());
          // The reply is decrypted with the same derived key as the request.
          reply = CryptoUtil.decrypt(reply, DigestUtil.digest("placeholder-key-seed"));
          System.out.println("swipe result****" + reply);
          SAXParserFactory factory = SAXParserFactory.newInstance();
          SAXParser parser = factory.newSAXParser();
          XMLReader reader = parser.getXMLReader();
          // XmlParseHandler collects the reply's elements into the map read below.
          XmlParseHandler parseHandler = new XmlParseHandler();

          reader.setContentHandler(parseHandler);

          reader.parse(new InputSource(new StringReader(reply)));
          Map elements = parseHandler.getElements();
          // A reply without RSPCOD becomes "", which fails the "00" test and goes to
          // resolveErrorMessage with RSPMSG.
          String rspCode = elements.containsKey("RSPCOD") ? (String)elements.get("RSPCOD") : "";

          // Success returns null, which onPostExecute reads as completion.
          if ((rspCode != null) && (rspCode.equals("00"))) {
            if (this.tranCode.equals("199053")) {
              this.logNo = ((String)elements.get("LOGNO"));
            }
            else if (this.tranCode.equals("199007")) {
              this.balance = ((String)elements.get("BALINF"));
            }
            return null;
          }

          return resolveErrorMessage(rspCode, (String)elements.get("RSPMSG"));
        }

        return "服务器异常";
      }
      catch (ClientProtocolException e) {
        // Each transport or parse failure is logged and reported with the same fixed error string.
        Log.e("XPosSwipeCardTask", e.getMessage());
        return "系统异常";
      } catch (IOException e) {
        Log.e("XPosSwipeCardTask", e.getMessage());
        return "系统异常";
      } catch (ParserConfigurationException e) {
        Log.e("XPosSwipeCardTask", e.getMessage());
        return "系统异常";
      } catch (SAXException e) {
        Log.e("XPosSwipeCardTask", e.getMessage());
        return "系统异常";
      } finally {
        // The connection manager is shut down on every exit from the try, success or failure.
        client.getConnectionManager().shutdown();
      }
    }

    if (ret == 10100)
      return "设备忙";
    return "获取设备信息checkCode加密失败，错误码信息：" + ErrorMessages.messages.get(Integer.valueOf(ret)) + "~错误码：" + ret;
  }
}
