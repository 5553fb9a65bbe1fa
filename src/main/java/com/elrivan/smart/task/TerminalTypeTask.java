/*
 * Queries the terminal type through transaction P77025 during the AuthInfoActivity2 flow and moves
 * on to AuthInfoActivity3 when it succeeds. The caller supplies the request already in its final
 * form. sendRequest posts it unchanged, decrypts and parses the reply, and keeps TERMTYPE on
 * RSPCOD "00". onPostExecute dismisses the progress dialog owned by AuthInfoActivity2, then either
 * toasts the error or starts the next screen for a result.
 */
package com.elrivan.smart.task;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elrivan.smart.activity.AuthInfoActivity2;
import com.elrivan.smart.activity.AuthInfoActivity3;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class TerminalTypeTask extends PosTaskBase {
    private AuthInfoActivity2 activity2;
    /**
     * Sent as the requestParam value exactly as given; this class adds no MAC and no encryption,
     * so the caller must prepare it.
     */
    private String requestData;
    /**
     * Filled only on success.
     */
    private String terminalType;
    private String tranCode = "P77025";

    public TerminalTypeTask(AuthInfoActivity2 activity, String requestData) {
        super(activity);
        this.activity2 = activity;
        this.requestData = requestData;
    }

    private String sendRequest() {
        String msg = null;
        List<NameValuePair> params = new ArrayList<>();
        // The only outbound step; unlike the other tasks, no XML is built here.
        params.add(new BasicNameValuePair("requestParam", this.requestData));
        try {
            // Posts to serverUrl + "P77025.tranm".
            HttpPost post = new HttpPost(com.elrivan.smart.config.AppConfig.serverUrl + this.tranCode + ".tranm");
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(post);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // The reply, unlike the request, is decrypted here with the digest-derived key.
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
                Map<String, String> map = handler.getElements();
                // A missing RSPCOD becomes "" and so fails the "00" test.
                String rspcod = map.containsKey("RSPCOD") ? map.get("RSPCOD") : "";
                if (rspcod.equals("00")) {
                    this.terminalType = map.get("TERMTYPE");
                    msg = null;
                } else {
                    // The code and RSPMSG, or null when RSPMSG is absent, go to
                    // resolveErrorMessage for the user-facing text.
                    msg = resolveErrorMessage(rspcod, map.containsKey("RSPMSG") ? map.get("RSPMSG") : null);
                }
            } else {
                msg = "服务器异常";
            }
        } catch (ClientProtocolException e) {
            Log.e("RegisterAsyncTask2", e.getMessage());
            // Uses the exception message when present, else the server error text.
            msg = e.getMessage() != null ? e.getMessage() : "服务器异常";
        } catch (IOException e) {
            Log.e("RegisterAsyncTask2", e.getMessage());
            // Network error text for connection or read failures.
            msg = "网络连接出错，请检查您的网络";
        } catch (ParserConfigurationException e) {
            Log.e("RegisterAsyncTask2", e.getMessage());
            msg = e.getMessage();
        } catch (SAXException e) {
            Log.e("RegisterAsyncTask2", e.getMessage());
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
        // The dialog belongs to AuthInfoActivity2 and is dismissed on both outcomes, so it must
        // exist by the time the task finishes.
        this.activity2.progressDialog.dismiss();
        if (ret != null) {
            // On failure the current screen stays open.
            Toast.makeText(this.activity, ret, Toast.LENGTH_LONG).show();
            Log.e("RegisterAsyncTask2", ret);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this.activity2, AuthInfoActivity3.class);
        // Request code 1 identifies this launch when AuthInfoActivity3 returns its result.
        this.activity2.startActivityForResult(intent, 1);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
