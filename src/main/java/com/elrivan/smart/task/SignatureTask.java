/*
 * Submits a transaction whose code and fields come from a map built by the caller, and hands the
 * outcome back as an activity result. onPreExecute tells the caller's handler that work has
 * started. sendRequest signs, encrypts and posts the map, then parses the decrypted reply and
 * keeps LOGNO on success. onPostExecute resets SignatureView.status and finishes the activity with
 * RESULT_OK, using the result extra to mark success or failure.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elrivan.smart.sinature.SignatureView;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SignatureTask extends PosTaskBase {
    private String tranCode;
    private String logNo;
    private Handler handler;
    /**
     * A raw map that the caller supplies and still owns; sendRequest adds PACKAGEMAC to it.
     */
    private Map params;

    public SignatureTask(Activity activity, Map params, Handler handler) {
        super(activity);
        this.activity = activity;
        this.params = params;
        this.handler = handler;
    }

    private String sendRequest() {
        String errMsg = null;
        // The map must hold TRANCODE, because its text picks both the URL path and the body code.
        this.tranCode = this.params.get("TRANCODE").toString();
        // This writes into the caller's map. The element order of the signed XML follows that
        // map's own iteration order, and a PACKAGEMAC already present is digested and then
        // overwritten.
        this.params.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(this.params)));
        String xmlString = XmlBuilder.toXml(this.params);
        // Prints the request fields, MAC included, to standard output.
        System.out.println("map*********" + this.params.toString());
        List<NameValuePair> postData = new ArrayList<>();
        postData.add(new BasicNameValuePair("requestParam", CryptoUtil.encrypt(xmlString, DigestUtil.digest("YOUR_KEY_SEED"))));
        try {
            HttpPost httpPost = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl + this.tranCode + ".tranm");
            httpPost.setEntity(new UrlEncodedFormEntity(postData, "UTF-8"));
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String ret = EntityUtils.toString(response.getEntity());
                String responseXml = CryptoUtil.decrypt(ret, DigestUtil.digest("YOUR_KEY_SEED"));
                SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                // External entities in the response resolve to nothing
                xmlReader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                XmlParseHandler handler = new XmlParseHandler();
                xmlReader.setContentHandler(handler);
                xmlReader.parse(new InputSource(new StringReader(responseXml)));
                Map<String, String> elements = handler.getElements();
                String rspcod = elements.containsKey("RSPCOD") ? elements.get("RSPCOD") : "";
                System.out.println("result*********" + responseXml);
                // True for a missing code (empty string), a null mapped value and any code other
                // than "00". For example, RSPCOD "05" with RSPMSG "  " falls back to
                // resolveErrorMessage("05", "  "), while a non-blank RSPMSG is shown as it is.
                if (rspcod == null || !rspcod.equals("00")) {
                    // Prefer the server's message, fall back to the code lookup
                    errMsg = (elements.get("RSPMSG") == null || "".equals(elements.get("RSPMSG").trim())) ? resolveErrorMessage(rspcod, elements.containsKey("RSPMSG") ? elements.get("RSPMSG") : null) : elements.get("RSPMSG");
                } else {
                    // LOGNO is read only on success and later returned in the result intent; it
                    // may be null if the reply lacks it.
                    this.logNo = elements.get("LOGNO");
                }
            } else {
                errMsg = "服务器异常";
            }
        } catch (ClientProtocolException e) {
            Log.e("SignatureAsyncTask", e.getMessage());
            // Protocol, parser-configuration and XML errors all collapse to the same generic
            // system error text.
            errMsg = "系统异常";
        } catch (IOException e) {
            Log.e("SignatureAsyncTask", e.getMessage());
            // Connection and read failures get the network error text.
            errMsg = "网络连接出错，请检查您的网络";
        } catch (ParserConfigurationException e) {
            Log.e("SignatureAsyncTask", e.getMessage());
            errMsg = "系统异常";
        } catch (SAXException e) {
            Log.e("SignatureAsyncTask", e.getMessage());
            errMsg = "系统异常";
        }
        return errMsg;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String errorMsg = (String) result;
        super.onPostExecute(errorMsg);
        System.out.println("返回结果*****" + errorMsg);
        // Reset on both outcomes before the activity closes.
        SignatureView.status = 0;
        if (errorMsg != null) {
            Intent i = new Intent();
            // Failure still returns RESULT_OK, so callers tell the outcomes apart by result false
            // plus msg.
            i.putExtra("result", false);
            i.putExtra("signatured", true);
            i.putExtra("msg", errorMsg);
            this.activity.setResult(Activity.RESULT_OK, i);
            this.activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", true);
        intent.putExtra("signatured", true);
        // Success passes the server's LOGNO back to the caller.
        intent.putExtra("LOGNO", this.logNo);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the caller's handler sees "dealing"
        // before any network work starts.
        Message msg = new Message();
        msg.obj = "dealing";
        this.handler.sendMessage(msg);
    }
}
