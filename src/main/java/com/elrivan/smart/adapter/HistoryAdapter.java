/*
 * Binds history maps to item_history rows, each showing four label/value text pairs. The type
 * given to the constructor picks the labels and fields. Type 1 shows withdrawals from
 * CREATEDATETIME, PAYAMT and FEEAMT. Types 2, 3 and 4 (repayment, top-up and transfer) share
 * SYSDAT, CRDNO, ACTUALAMT and TXNSTS and differ only in labels and status words. In either layout
 * the timestamp is cut into a date and an hh:mm time at fixed character positions.
 */
package com.elrivan.smart.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.Map;

public final class HistoryAdapter extends BaseAdapter{

    @SuppressWarnings("unused")
    private Handler handler = new HistoryHandler(this);
	
    private Activity activity;
    private List items;
    /**
     * Any value other than 1 to 4 fills value1 to value3 but sets no labels or status, so those
     * views keep what the layout or a recycled row last held.
     */
    private int type;
    
    public HistoryAdapter(Activity activity, List items, int type) {

    	this.activity = activity;
    	this.items = items;
    	this.type = type;
    	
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
            convertView = this.activity.getLayoutInflater().inflate(ResourceUtil.getResId(this.activity, "layout", "item_history"), null);
        }

        // All eight views are looked up again on every call, whether or not the row was recycled.
        final TextView name1 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "name1Txt"));
        final TextView value1 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "value1Txt"));
        final TextView name2 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "name2Txt"));
        final TextView value2 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "value2Txt"));
        final TextView name3 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "name3Txt"));
        final TextView value3 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "value3Txt"));
        final TextView name4 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "name4Txt"));
        final TextView value4 = (TextView) convertView.findViewById(ResourceUtil.getResId(this.activity, "id", "value4Txt"));
        
    	if (this.type == 1) {
    		
    		// Characters 0–7 become the date, and 8–9 and 10–11 become the hours and minutes, so
    		// "YYYYMMDDhhmmss" shows as "YYYYMMDD hh:mm". A value shorter than 12 characters
    		// throws.
    		String dateString = ((String)((Map)this.items.get(position)).get("CREATEDATETIME")).substring(0, 8);
    		String timeString = ((String)((Map)this.items.get(position)).get("CREATEDATETIME")).substring(8, 10) + ":" + 
    				((String)((Map)this.items.get(position)).get("CREATEDATETIME")).substring(10, 12);
    		String txnamt = ((String)((Map)this.items.get(position)).get("PAYAMT")).toString();
    		String feeamt = ((String)((Map)this.items.get(position)).get("FEEAMT")).toString();
    		
    		name1.setText("提现时间");
    		name2.setText("提现方式");    		
    		name3.setText("提现金额");
    		name4.setText("手续费");
    		value1.setText(dateString + " " + timeString);    		
    		// Only the exact string "0" counts as a normal withdrawal with no fee. Anything else,
    		// even "0.00", is labelled a fast withdrawal and shows the fee, for example "￥0.00元".
    		if (feeamt.equals("0")) {
        		value2.setText("普通提现");    			
    			value4.setText("无手续费");
    		} else {
        		value2.setText("快速提现");
    			value4.setText("￥" + feeamt + "元");
    		}
    		value3.setText("￥" + txnamt + "元");
    	} else {
    		// Types 2 to 4 set the same three values before their labels; for type 3 the CRDNO
    		// value appears under the phone-number label.
    		String crdno = (String) ((Map) this.items.get(position)).get("CRDNO");
    		String actualAMT = (String) ((Map) this.items.get(position)).get("ACTUALAMT");
    		String txnsts = (String) ((Map) this.items.get(position)).get("TXNSTS");

    		// The same fixed slicing as in type 1, applied to SYSDAT.
    		String dateString = ((String)((Map)this.items.get(position)).get("SYSDAT")).substring(0, 8);
    		String timeString = ((String)((Map)this.items.get(position)).get("SYSDAT")).substring(8, 10) + ":" + 
    				((String)((Map)this.items.get(position)).get("SYSDAT")).substring(10, 12);
    		
    		value1.setText(dateString + " " + timeString);
    		value3.setText("￥" + actualAMT + "元");
    		value2.setText(crdno);
    		
    		if (this.type == 2) {
    			name1.setText("还款时间");
    			name2.setText("信用卡卡号");
    			name3.setText("还款金额");
    			name4.setText("还款状态");
    			// Only "S" means success, and any other status reads as failure; a missing TXNSTS
    			// throws here. Types 3 and 4 follow the same rule.
    			if (txnsts.equals("S")) {
					value4.setText("还款成功");
				} else {
					value4.setText("还款失败");
				} 
			} else if (this.type == 3) {
				name1.setText("充值时间");
    			name2.setText("手机号"); 
    			name3.setText("充值金额");
    			name4.setText("充值状态");
    			if (txnsts.equals("S")) {
					value4.setText("充值成功");
				} else {
					value4.setText("充值失败");
				} 
			} else if (this.type == 4) {
				name1.setText("转账时间");
    			name2.setText("收款卡卡号"); 
    			name3.setText("转账金额");
    			name4.setText("转账状态");
    			if (txnsts.equals("S")) {
					value4.setText("转账成功");
				} else {
					value4.setText("转账失败");
				} 
			}
		}
        
    	return convertView;
    }

}
