/*
 * Binds a list of transaction-log maps to item_daybook rows and resolves every layout and view id
 * by name through ResourceUtil. For each row, getView reformats the SYSDAT timestamp, masks the
 * middle of CRDNO, splits the TXNAMT text into whole and cent views, picks a status text from the
 * TXNCD/TXNSTS pair and tags the detail button with LOGNO. Tapping that button runs
 * DaybookClickListener, which reads the tag and opens the ticket screen through this adapter's
 * activity field.
 */
package com.elrivan.smart.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elrivan.smart.util.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DaybookAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private Handler handler = new DaybookHandler(this);

    /**
     * Package-private so that DaybookClickListener can start the ticket activity from it.
     */
    Activity activity;

    /**
     * Each element is cast to a Map whose SYSDAT, CRDNO, TXNAMT, TXNSTS and TXNCD values are cast
     * to String and whose LOGNO becomes the button tag; a row without CRDNO throws when it is
     * bound.
     */
    private List items;

    /**
     * 当前日志列表
     *
     * @param activity
     * @param items
     */
    public DaybookAdapter(Activity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row is reused as it is; the date, card, cash, cent, status and button
            // views below are all set again on each call, so no text from a previous row survives.
            convertView = this.activity.getLayoutInflater().inflate(ResourceUtil.getResId(this.activity.getApplication(), "layout", "item_daybook"), null);
        }

        // 设置日志时间
        String currentDate = (String) ((Map) this.items.get(position)).get("SYSDAT");
        // SYSDAT must follow yyyyMMddHHmmss, a four-digit year followed by two digits each for
        // month, day, hour, minute and second. It is shown again with a Chinese weekday name.
        SimpleDateFormat sysdatFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dealDate = null;
        try {
            dealDate = sysdatFormat.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss", Locale.CHINA);
        String dateText = displayFormat.format(dealDate);
        ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "date"))).setText(dateText);

        // 卡号中间位用*遮盖
        String cardno = (String) ((Map) this.items.get(position)).get("CRDNO");
        char[] card = cardno.toCharArray();
        // Keeps the first four and last four characters and stars the rest: a 16-character number
        // becomes 4 digits, 8 stars and 4 digits. At 8 characters or fewer the loop never runs,
        // and the number shows unmasked.
        for (int i = 4; i < cardno.length() - 4; ++i) {
            card[i] = '*';
        }

        String amountText = null;

        // 设置日志金额
        amountText = com.itron.a.d.a.a((String) ((Map) this.items.get(position)).get("TXNAMT"));
        // The returned text loses its last character, then every "RMB" is removed and the spaces
        // at both ends are trimmed.
        amountText = amountText.substring(0, amountText.length() - 1);
        amountText = amountText.replace("RMB", "").trim();

        ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "cardno"))).setText(String
                .valueOf(card, 0, card.length));
        // Splits at the decimal point: "12.50" shows "12." in the cash view and "50" in the cent
        // view. Text without a point has no index 1 and throws.
        String[] amountParts = amountText.split("\\.");
        ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "cash"))).setText(amountParts[0] + ".");
        ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "cent"))).setText(amountText.split("\\.")[1]);

        // 设置日志状态
        String TXNSTS = (String) ((Map) this.items.get(position)).get("TXNSTS");
        String TXNCD = (String) ((Map) this.items.get(position)).get("TXNCD");

        // Only these two code/status pairs show a status text; any other row shows none.
        if ("0200000000".equals(TXNCD) && "S".equals(TXNSTS)) {
            ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "TXNSTS"))).setText("消费成功");
        } else if ("0200200000".equals(TXNCD) && "S".equals(TXNSTS)) {
            ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "TXNSTS"))).setText("撤销成功");
        } else {
            ((TextView) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "TXNSTS"))).setText("");
        }

        ((Map) this.items.get(position)).get("GETFLAG");

        // The tag carries this row's LOGNO to DaybookClickListener, and visibility is set on every
        // bind.
        Button detail = (Button) convertView.findViewById(ResourceUtil.getResId(this.activity.getApplication(), "id", "deal_detail"));
        detail.setTag(((Map) this.items.get(position)).get("LOGNO"));
        detail.setVisibility(View.VISIBLE);
        // A new listener is attached on each bind; it holds only the adapter, so the row identity
        // comes from the tag alone.
        detail.setOnClickListener(new DaybookClickListener(this));
        return convertView;
    }

}
