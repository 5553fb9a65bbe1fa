/*
 * Asks the server, through transaction 199037, to send the ticket for a log number to a phone
 * number. The constructor shows a blocking progress dialog. doInBackground runs sendRequest, which
 * signs, encrypts and posts the request, then decrypts and parses the XML reply. sendRequest
 * returns null on success or a user-facing message otherwise. onPostExecute dismisses the dialog,
 * toasts either that message or a sent notice, and finishes the host activity.
 */
package com.elrivan.smart.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class SendTicketTask extends PosTaskBase {
    private Activity hostActivity;
    private String logNo;
    private String phoneNumber;
    /**
     * Used both as the TRANCODE body field and as the URL path, e.g. serverUrl + "199037.tranm".
     */
    private String tranCode = "199037";
    private ProgressDialog progressDialog;

    public SendTicketTask(Activity activity, String logNo, String phoneNumber) {
        super(activity);
        this.hostActivity = activity;
        this.logNo = logNo;
        this.phoneNumber = phoneNumber;
        // The dialog is shown here, before execute, so the task must be built on the UI thread;
        // the user can't cancel it, and only onPostExecute dismisses it.
        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setMessage("请稍后...");
        this.progressDialog.setCancelable(false);
        Window window = this.progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog window half transparent.
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        this.progressDialog.show();
    }

    /**
     * Returns null when the reply carries RSPCOD "00" and an error text otherwise; it runs on the
     * background thread, so it touches no views.
     */
    private String sendRequest() {
        String msg = null;
        Map<String, String> map = new LinkedHashMap<>();
        map.put("TRANCODE", this.tranCode);
        map.put("PHONENUMBER", this.phoneNumber);
        map.put("LOGNO", this.logNo);
        // The digest covers the XML of the three fields in insertion order, which LinkedHashMap
        // keeps; it must be taken before PACKAGEMAC itself is added.
        map.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(map)));
        // Serialised again, now with PACKAGEMAC as the last element.
        String xmlString = XmlBuilder.toXml(map);
        List<NameValuePair> params = new ArrayList<>();
        // The whole XML goes encrypted in one form field, requestParam, and the reply is decrypted
        // with the same derived key.
        params.add(new BasicNameValuePair("requestParam", CryptoUtil.encrypt(xmlString, DigestUtil.digest("YOUR_KEY_SEED"))));
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl + this.tranCode + ".tranm");
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse httpResponse = client.execute(post);
            // Any status other than 200 yields the generic server error text without reading the
            // body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String ret = CryptoUtil.decrypt(EntityUtils.toString(httpResponse.getEntity()), DigestUtil.digest("YOUR_KEY_SEED"));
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
                xmlReader.parse(new InputSource(new StringReader(ret)));
                Map<String, String> elements = handler.getElements();
                // A missing RSPCOD becomes an empty code and so takes the error branch, e.g.
                // resolveErrorMessage("", null) when RSPMSG is absent too.
                String rspcod = elements.containsKey("RSPCOD") ? elements.get("RSPCOD") : "";
                if (rspcod.equals("00")) {
                    msg = null;
                } else {
                    msg = resolveErrorMessage(rspcod, elements.containsKey("RSPMSG") ? elements.get("RSPMSG") : null);
                }
            } else {
                msg = "服务器异常";
            }
        } catch (ClientProtocolException e) {
            Log.e("SendSticketToPhoneTask", e.getMessage());
            // Uses the exception's own message when it has one.
            msg = e.getMessage() != null ? e.getMessage() : "服务器异常";
        } catch (IOException e) {
            Log.e("SendSticketToPhoneTask", e.getMessage());
            // IOException covers failed connections and failed reads of the reply body.
            msg = "网络连接出错，请检查您的网络";
        } catch (ParserConfigurationException e) {
            Log.e("SendSticketToPhoneTask", e.getMessage());
            msg = e.getMessage();
        } catch (SAXException e) {
            Log.e("SendSticketToPhoneTask", e.getMessage());
            msg = e.getMessage();
        } finally {
            // Runs on every path and closes the connections this client opened.
            client.getConnectionManager().shutdown();
        }
        return msg;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Its String result becomes the argument of onPostExecute.
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String ret = (String) result;
        super.onPostExecute(ret);
        this.progressDialog.dismiss();
        if (ret != null) {
            Toast.makeText(this.hostActivity, ret, Toast.LENGTH_LONG).show();
            // The host activity is finished on failure too, so the screen closes whether or not
            // the ticket was sent.
            this.hostActivity.finish();
            return;
        }
        Toast.makeText(this.hostActivity, "小票信息已发送到手机，请查看", Toast.LENGTH_LONG).show();
        this.hostActivity.finish();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
