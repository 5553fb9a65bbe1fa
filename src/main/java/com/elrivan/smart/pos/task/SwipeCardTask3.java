package com.elrivan.smart.pos.task;

import android.app.Activity;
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
  
  private Map params;
  private String macMeta;
  private String logNo;
  private String balance;
  private String tranCode;
  private String amount;
  private String cash;
  private String note;
  private Handler handler;
  private String pin;

  public SwipeCardTask3(Activity paramActivity, String paramString1, Handler paramHandler, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    super(paramActivity);
    this.handler = paramHandler;
    this.tranCode = paramString1;
    this.amount = paramString2;
    for (int i = 0; i < 12 - paramString2.length(); i++)
      this.amount = ("0" + this.amount);
    this.cash = paramString3;
    this.note = paramString4;
    this.pin = paramString5;
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }

  @Override
  protected final Object doInBackground(Object... paramArrayOfObject)
  {
    return runTransaction();
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    String str = (String)paramObject;
    super.onPostExecute(str);
    AppConfig.cardSeqNo = null;
    AppConfig.loginName = null;
    AppConfig.track = null;
    AppConfig.cardNo = null;
    if (str != null) {
      Log.e("XPosSwipeCardTask", str);
      if (str.equals("交易取消")) {
        Toast.makeText(this.activity, str, 1).show();
        this.activity.finish();
      } else if (str.equals("goSign")) {
        Intent localIntent = new Intent(this.activity, SignatureActivity.class);
        localIntent.putExtra("cash", this.cash);
        localIntent.putExtra("map", (Serializable)this.params);
        this.activity.startActivityForResult(localIntent, 100);
      } else {
        Log.e("XPosSwipeCardTask", str);
        if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
          Intent intent = new Intent(this.activity, ResultOfDealActivity.class);

          intent.putExtra("result", false);
          intent.putExtra("msg", str);
          this.activity.startActivity(intent);
          this.activity.finish();
        }
        else {
          Intent localIntent = new Intent();

          localIntent.putExtra("LOGNO", "");
          localIntent.putExtra("result", str);
          this.activity.setResult(101, localIntent);
          this.activity.finish();
        }
      }
    }
    else if (AppConfig.swipeFrom.equals("SwipeCardActivity")) {
      Intent localIntent = new Intent(this.activity, SignatureActivity.class);
      localIntent.putExtra("map", (Serializable)this.params);
      localIntent.putExtra("macMeta", this.macMeta);
      localIntent.putExtra("cash", this.cash);
      localIntent.putExtra("TRANCODE", this.tranCode);
      localIntent.putExtra("LOGNO", this.logNo);
      if (this.tranCode.equals("199006"))
        this.activity.startActivityForResult(localIntent, 100);
      else
        this.activity.startActivityForResult(localIntent, 100);
    }
    else
    {
      if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
        Intent localIntent = new Intent();

        localIntent.putExtra("blanace", this.balance);
        this.activity.setResult(-1, localIntent);
        this.activity.finish();
      }
      else {
        Intent localIntent = new Intent();

        localIntent.putExtra("LOGNO", "");
        this.activity.setResult(-1, localIntent);
        this.activity.finish();
      }
    }
  }

  private String runTransaction()
  {
    if (AppConfig.swipeFrom.equals("RepayCreditCardActivity"))
      this.tranCode = "708102";
    else if (AppConfig.swipeFrom.equals("TransferActivity"))
      this.tranCode = "708101";
    else if (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity"))
      this.tranCode = "708103";
    else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity"))
      this.tranCode = "199007";
    else if (AppConfig.swipeFrom.equals("SwipeCardActivity"))
      this.tranCode = this.tranCode;
    System.out.println("Track read=" + (AppConfig.track != null));
    this.params = new LinkedHashMap();

    String str1 = "000001";
    SimpleDateFormat localSimpleDateFormat1 = new SimpleDateFormat("MMdd");
    SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat("HHmmss");
    Date localDate = new Date();
    String str2 = localSimpleDateFormat2.format(localDate);
    String str3 = localSimpleDateFormat1.format(localDate);
    String str4 = this.tranCode;
    if (str4.length() % 2 != 0) {
      str4 = "0" + this.tranCode;
    }

    if (str1.length() % 2 != 0) {
      str1 = "0" + str1;
    }

    if (str2.length() % 2 != 0) {
      str2 = "0" + str2;
    }

    if (str3.length() % 2 != 0) {
      str3 = "0" + str3;
    }

    int[] arrayOfInt = new int[2];
    String[] arrayOfString = new String[1];

    byte[] arrayOfByte1 = new byte[9];
    byte[] arrayOfByte2 = new byte[8];

    System.out.println("AppConfig.Track read=" + (AppConfig.track != null));
    // Wait until the card track has been read; an interrupt (the task cancelled) ends the wait
    while ((AppConfig.track == null) || (AppConfig.track.equals("")))
      try {
        Thread.sleep(100L);
      } catch (InterruptedException localInterruptedException2) {
        localInterruptedException2.printStackTrace();
        return "交易取消";
      }
    int i = AppConfig.posManage.getDeviceInfo(arrayOfInt, arrayOfString, arrayOfByte2, arrayOfByte1);

    if (i != 0)
      return (String)ErrorMessages.messages.get(i);
    System.out.println("getDeviceInfo ret" + i);
    AppConfig.ksn = ByteConverter.bytesToHex(arrayOfByte2);
    char[] arrayOfChar = AppConfig.ksn.toCharArray();
    StringBuffer localStringBuffer1 = new StringBuffer();
    for (int j = 2; j < arrayOfChar.length; j++) {
      localStringBuffer1.append(Integer.toHexString(arrayOfChar[j]));
    }
    String ksnHex = localStringBuffer1.toString().toUpperCase();
    String macInput;
    if (AppConfig.swipeFrom.equals("AccountBlanaceActivity"))
      macInput = (str4 + str1 + str2 + str3 + ksnHex);
    else {
      macInput = (str4 + this.amount + str1 + str2 + str3 + ksnHex);
    }
    System.out.println("macMeta=" + macInput);

    String[] arrayOfString1 = new String[1];
    i = AppConfig.posManage.GetMAC(macInput, arrayOfString1);
    if (i != 0) {
      return (String)ErrorMessages.messages.get(i); }
    System.out.println("MAC*****" + arrayOfString1[0]);

    // PIN block: "0600", one byte per PIN digit, padded to 16 bytes with 0x0F
    StringBuilder localStringBuilder = new StringBuilder();
    int k = this.pin.length();
    localStringBuilder.append("0600");
    int m;
    for (m = 0; m < k; m++) {
      localStringBuilder.append("0" + this.pin.charAt(m));
    }
    m = 16 - localStringBuilder.length() / 2;
    for (int n = 0; n < m; n++) {
      localStringBuilder.append("0F");
    }
    byte[] arrayOfByte = DES.encrypt(this.desKey, ByteConverter.hexToBytes(localStringBuilder.toString()));
    String[] arrayOfString2 = new String[1];
    i = AppConfig.posManage.GetPinBlock(arrayOfByte, arrayOfString2);
    System.out.println("GetPinBlock  ret*****" + i);
    if (i != 0) {
      return (String)ErrorMessages.messages.get(i);
    }
    if (i == 0) {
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
        this.params.put("TPINBLK", arrayOfString2[0]);
        Location localLocation = ((LocationManager)this.activity.getSystemService("location")).getLastKnownLocation("network");

        String str5 = "0.0";
        String str6 = "0.0";
        if (localLocation != null) {
          str5 = String.valueOf(localLocation.getLatitude());
          str6 = String.valueOf(localLocation.getLongitude());
          String str7 = str5.substring(0, Math.min(str5.length(), str5.indexOf('.') + 3));
          String str8 = str6.substring(0, Math.min(str6.length(), str6.indexOf('.') + 3));

          str5 = str7;
          str6 = str8;
        }
        this.params.put("CHECKX", str5);
        this.params.put("CHECKY", str6);
        this.params.put("TSEQNO", "000001");
        this.params.put("CTXNAT", this.amount);
        this.params.put("PSAMCARDNO", AppConfig.ksn);
        this.params.put("TTXNTM", localSimpleDateFormat2.format(localDate));
        this.params.put("TTXNDT", localSimpleDateFormat1.format(localDate));
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }
        this.params.put("MAC", "" + arrayOfString1[0]);
        System.out.println("goSign map****" + this.params.keySet());
        return "goSign";
      }
      if ((AppConfig.swipeFrom.equals("RepayCreditCardActivity")) || (AppConfig.swipeFrom.equals("TransferActivity")) || (AppConfig.swipeFrom.equals("PhoneRechargeAcitivity")))
      {
        if (AppConfig.swipeFrom.equals("RepayCreditCardActivity")) {
          this.params.put("phoneNumber_B", AppConfig.repayPhone);
          this.params.put("CRDNO1_B", AppConfig.repayCardNo);
          this.tranCode = "708102";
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
        this.params.put("CRDNOJLN_B", arrayOfString2[0]);
        Location localLocation = ((LocationManager)this.activity.getSystemService("location")).getLastKnownLocation("network");

        String str5 = "0.0";
        String str6 = "0.0";
        if (localLocation != null) {
          str5 = String.valueOf(localLocation.getLatitude());
          str6 = String.valueOf(localLocation.getLongitude());
          String str7 = str5.substring(0, Math.min(str5.length(), str5.indexOf('.') + 3));
          String str8 = str6.substring(0, Math.min(str6.length(), str6.indexOf('.') + 3));

          str5 = str7;
          str6 = str8;
        }
        this.params.put("TXNAMT_B", this.amount);
        this.params.put("POSTYPE_B", "1");
        this.params.put("CHECKX_B", str5);
        this.params.put("CHECKY_B", str6);
        this.params.put("TERMINALNUMBER_B", AppConfig.ksn);
        this.params.put("TSeqNo_B", str1);
        this.params.put("TTxnTm_B", str2);
        this.params.put("TTxnDt_B", str3);
        this.params.put("MAC_B", "" + arrayOfString1[0]);
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }

      }
      else if (AppConfig.swipeFrom.equals("AccountBlanaceActivity")) {
        this.params.put("TRANCODE", this.tranCode);
        this.params.put("PHONENUMBER", Session.getInstance().getPhoneNumber());
        this.params.put("TERMINALNUMBER", AppConfig.ksn);
        this.params.put("PCSIM", "获取不到");
        this.params.put("APPTOKEN", "apptoken");
        this.params.put("CRDNO", AppConfig.cardNo);
        this.params.put("TRACK", AppConfig.track);
        this.params.put("TPINBLK", arrayOfString2[0]);
        this.params.put("TSEQNO", "000001");
        this.params.put("MAC", "" + arrayOfString1[0]);
        this.params.put("PSAMCARDNO", AppConfig.ksn);
        this.params.put("TTXNTM", localSimpleDateFormat2.format(localDate));
        this.params.put("TTXNDT", localSimpleDateFormat1.format(localDate));
        if ((AppConfig.cardSeqNo != null) && (!AppConfig.cardSeqNo.equals(""))) {
          this.params.put("CRDSQN", "0" + AppConfig.cardSeqNo);
          this.params.put("ICDAT", AppConfig.icData);
          this.params.put("InMod", "051");
        }
      }
      String str9 = XmlBuilder.toXml(this.params);
      Log.i("XPosSwipeCardTask", "macStr length=" + str9.length());
      String str10 = DigestUtil.digest(str9);
      this.params.put("PACKAGEMAC", str10);
      System.out.println("swipe requestparam****" + this.params.keySet());
      String requestXml = XmlBuilder.toXml(this.params);

      ArrayList localArrayList = new ArrayList();
      str9 = CryptoUtil.encrypt(requestXml, DigestUtil.digest("placeholder-key-seed"));
      localArrayList.add(new BasicNameValuePair("requestParam", str9));
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      try
      {
        Message localMessage = new Message();
        localMessage.obj = "dealing";
        this.handler.sendMessage(localMessage);
        HttpPost localHttpPost = new HttpPost(AppConfig.cardServerUrl + this.tranCode + ".tranp");

        localHttpPost.setEntity(new UrlEncodedFormEntity(localArrayList, "UTF-8"));

        HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);

        if (localHttpResponse.getStatusLine().getStatusCode() == 200) {
          String str11 = EntityUtils.toString(localHttpResponse.getEntity());
          str11 = CryptoUtil.decrypt(str11, DigestUtil.digest("placeholder-key-seed"));
          System.out.println("swipe result****" + str11);
          SAXParserFactory localSAXParserFactory = SAXParserFactory.newInstance();
          SAXParser localSAXParser = localSAXParserFactory.newSAXParser();
          XMLReader localXMLReader = localSAXParser.getXMLReader();
          XmlParseHandler localXmlParseHandler = new XmlParseHandler();

          localXMLReader.setContentHandler(localXmlParseHandler);

          localXMLReader.parse(new InputSource(new StringReader(str11)));
          Map localMap = localXmlParseHandler.getElements();
          String str12 = localMap.containsKey("RSPCOD") ? (String)localMap.get("RSPCOD") : "";

          if ((str12 != null) && (str12.equals("00"))) {
            if (this.tranCode.equals("199053")) {
              this.logNo = ((String)localMap.get("LOGNO"));
            }
            else if (this.tranCode.equals("199007")) {
              this.balance = ((String)localMap.get("BALINF"));
            }
            return null;
          }

          return resolveErrorMessage(str12, (String)localMap.get("RSPMSG"));
        }

        return "服务器异常";
      }
      catch (ClientProtocolException localClientProtocolException) {
        Log.e("XPosSwipeCardTask", localClientProtocolException.getMessage());
        return "系统异常";
      } catch (IOException localIOException) {
        Log.e("XPosSwipeCardTask", localIOException.getMessage());
        return "系统异常";
      } catch (ParserConfigurationException localParserConfigurationException) {
        Log.e("XPosSwipeCardTask", localParserConfigurationException.getMessage());
        return "系统异常";
      } catch (SAXException localSAXException) {
        Log.e("XPosSwipeCardTask", localSAXException.getMessage());
        return "系统异常";
      } finally {
        localDefaultHttpClient.getConnectionManager().shutdown();
      }
    }

    if (i == 10100)
      return "设备忙";
    return "获取设备信息checkCode加密失败，错误码信息：" + (String)ErrorMessages.messages.get(Integer.valueOf(i)) + "~错误码：" + i;
  }
}
