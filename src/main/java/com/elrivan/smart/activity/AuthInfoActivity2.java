/*
 * Second registration step: settlement account details with chained province, city and bank
 * spinners, then a signed and encrypted submission through TerminalTypeTask. The public lists hold
 * maps keyed AREANAM/AREACOD or BANKNAM/BANKCOD/BANKNO/SHOWBANKNAME, and the populate methods turn
 * them into the static name arrays. Picking a province starts CitysTask with its code, picking a
 * city starts BanksTask, and picking a bank copies its fields into MerchantInfo. onCreate starts
 * RateQueryTask, and an OK from request 1 is passed back to step one.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.task.BanksTask;
import com.elrivan.smart.task.CitysTask;
import com.elrivan.smart.task.RateQueryTask;
import com.elrivan.smart.task.TerminalTypeTask;
import com.elrivan.smart.util.ResourceUtil;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实名认证信息录入第二步
 */
public class AuthInfoActivity2 extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Button nextStepButton;
    private EditText accountNameEdit;
    private EditText cardNoEdit;
    private EditText branchBankEdit;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner bankSpinner;

    private ArrayAdapter provinceAdapter;
    private ArrayAdapter cityAdapter; 
    private ArrayAdapter bankAdapter; 
    
    /**
     * Positions of cached selections, 0 unless a populate call finds a match. They are never
     * reset, so a stale index can carry over to a later list.
     */
    private int provinceIndex;
    private int cityIndex;
    private int bankIndex;
	
    public List provinceList;
    public List cityList;
	public List bankList;
	public ProgressDialog progressDialog;
	
	
	/**
     * 填充省下拉控件
     */
	public final void populateProvinces() {
		// A null list returns early and leaves the spinner with its old adapter.
		if (provinceList != null) {
			// 获得省数量
			int size = provinceList.size();
			provinceNames = new String[size];
			for (int i = 0; i < size; i++) {
				provinceNames[i] = (String) ((Map) provinceList.get(i))
						.get("AREANAM");
	            // 如果当前认证信息保存在缓存中，将缓存中的信息显示在界面上
				if (MerchantInfo.hasInfo
						&& ((String) ((Map) provinceList.get(i)).get("AREACOD"))
								.equals(MerchantInfo.provinceCode)) {
					// The cached province is found by code, not by name, and its display name is
					// refreshed from the list. If codes repeat, the last match wins.
					MerchantInfo.provinceName = provinceNames[i];
					provinceIndex = i;
				}
			}
			if (!MerchantInfo.editable)
				provinceSpinner.setEnabled(false);
			provinceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, provinceNames);
			provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			return;
		}
		// Adapter first, then selection, then listener. Once laid out, the spinner reports the
		// selected province to onItemSelected, which starts the city query.
		provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setSelection(provinceIndex);
        provinceSpinner.setOnItemSelectedListener(this);
	}

    /**
     * 填充城市下拉控件
     */
    public final void populateCities() {
    	if (cityList != null) {
    		// 获得城市数量
    		int size = cityList.size();
    		cityNames = new String[size];
    		for (int i = 0; i < size; i++) {
    			cityNames[i] = (String) ((Map) cityList.get(i)).get("AREANAM");
    			// 如果当前认证信息保存在缓存中，将缓存中的信息显示在界面上
    			if (MerchantInfo.hasInfo
    					&& ((String) ((Map) cityList.get(i)).get("AREACOD"))
    							.equals(MerchantInfo.cityCode)) {
    				// Same code match as provinces, against MerchantInfo.cityCode.
    				cityIndex = i;
    				MerchantInfo.cityName = cityNames[i];
    			}
    		}
			if (!MerchantInfo.editable)
				citySpinner.setEnabled(false);
    		cityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityNames);
    		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	} else {
    		return;
    	}
    	citySpinner.setAdapter(cityAdapter);
    	// The city's initial selection triggers BanksTask through onItemSelected.
    	citySpinner.setSelection(cityIndex);
    	citySpinner.setOnItemSelectedListener(this);
	}

    // 返回
    public void back(View v) {
        finish();
    }
    
    /**
     * 填充银行下拉控件
     */
	public final void populateBanks() {
		if (bankList != null) {
			// 获得银行数量
			int size = bankList.size();
			bankNames = new String[size];
			for (int i = 0; i < size; i++) {
	            // 显示行名设定：如果无行名给定行名默认值时，采用银行名，反之，使用行名值
				bankNames[i] = (String) ((Map) bankList.get(i)).get("SHOWBANKNAME");
				// 如果当前认证信息保存在缓存中，将缓存中的信息显示在界面上
	            	if (MerchantInfo.hasInfo && ((String) ((Map) bankList.get(i)).get("BANKNAM")).equals(MerchantInfo.bankName)) {
	            		// The cached bank is matched by BANKNAM, and its code, number and display
	            		// name are copied into MerchantInfo.
	            		MerchantInfo.bankCode = (String) ((Map) bankList.get(i)).get("BANKCOD");
	            		MerchantInfo.bankNo = (String) ((Map) bankList.get(i)).get("BANKNO");
	            		MerchantInfo.showBankName = (String) ((Map) bankList.get(i)).get("SHOWBANKNAME");
	            		// A blank SHOWBANKNAME falls back to BANKNAM, but only for the matched
	            		// row, both in the cache and in the spinner text.
	            		if(MerchantInfo.showBankName==null || MerchantInfo.showBankName.equals("")){
	            			MerchantInfo.showBankName=MerchantInfo.bankName;
	            			bankNames[i]=MerchantInfo.bankName;
	            		}
	            		bankIndex = i;
				}
			}
			if (!MerchantInfo.editable)
				bankSpinner.setEnabled(false);
			bankAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, bankNames);
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			return;
		}
		bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setSelection(bankIndex);
        bankSpinner.setOnItemSelectedListener(this);
	}


	/**
	 * Static, so shared across instances. onItemSelected reads them by position, and they must
	 * stay parallel to the matching lists.
	 */
	private static String[] provinceNames;
    private static String[] cityNames;
    private static String[] bankNames;
    

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
		
		if(requestCode == 1 && resultCode == RESULT_OK){
			// OK is passed up so AuthInfoActivity1's request-1 branch also finishes.
			setResult(RESULT_OK, new Intent(this,AuthInfoActivity1.class));
			finish();
		}
	}
	public void onItemSelected(AdapterView parent, View view, int position,
            long id) {
		
		// Tags set in the layout tell the spinners apart: "1" province, "2" city, "3" bank. Tag
		// "4" does nothing.
		if(parent.getTag().toString().equals("1")){
			MerchantInfo.provinceName = provinceNames[position];
			MerchantInfo.provinceCode = (String)((Map) provinceList.get(position)).get("AREACOD");
			System.out.println("arg3***"+position);
			// 查询城市
			new CitysTask(this, MerchantInfo.provinceCode).execute();
		}else if(parent.getTag().toString().equals("2")){
			MerchantInfo.cityName = cityNames[position];
			MerchantInfo.cityCode = (String)((Map) cityList.get(position)).get("AREACOD");
			// 查询银行
            new BanksTask(this).execute();
		}
		else if(parent.getTag().toString().equals("3")){
			// The display name comes from bankNames, while name, code and number come from the raw
			// map at the same position.
			MerchantInfo.showBankName = bankNames[position];
			MerchantInfo.bankName = (String)((Map) bankList.get(position)).get("BANKNAM");
			MerchantInfo.bankCode = (String)((Map) bankList.get(position)).get("BANKCOD");
			MerchantInfo.bankNo = (String)((Map) bankList.get(position)).get("BANKNO");
			
		}else if(parent.getTag().toString().equals("4")){
		}
	}

    public void onNothingSelected(AdapterView parent) {
    }

	

	@Override
	protected void onResume() {
		super.onResume();
	}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static arrays so they don't outlive the screen.
		provinceNames=null;
		cityNames=null;
		bankNames=null;
	}


	public void onClick(View view)  {
		// Edits are copied into MerchantInfo before validation, so rejected input still replaces
		// the cache.
		MerchantInfo.accountName = accountNameEdit.getText().toString();// 银行账户名称
		MerchantInfo.cardNo = cardNoEdit.getText().toString(); // 银行卡号
		MerchantInfo.branchBankName = branchBankEdit.getText().toString(); // 开户分行
		
		// Every text field and the province, city and bank selections must be non-empty.
		if(MerchantInfo.accountName.equals("")||MerchantInfo.accountName==null
				||MerchantInfo.bankName==null||MerchantInfo.bankName.equals("")
				||MerchantInfo.branchBankName.equals("")||MerchantInfo.branchBankName==null 
				||MerchantInfo.cardNo.equals("")||MerchantInfo.cardNo==null 
				||MerchantInfo.provinceName==null||MerchantInfo.provinceName.equals("")
				||MerchantInfo.cityName==null||MerchantInfo.cityName.equals("")){
			Toast.makeText(AuthInfoActivity2.this, "请将信息填写完整", Toast.LENGTH_LONG).show();
		} else if(!MerchantInfo.userName.equals(MerchantInfo.accountName)){
			Toast.makeText(AuthInfoActivity2.this, "开户名必须和申请人姓名一致", Toast.LENGTH_LONG).show();
		}
		else
		{
			// 组织数据
            Map tmpMap = new LinkedHashMap();
            
            tmpMap.put("TRANCODE", "P77025");// 交易码
            tmpMap.put("PHONENUMBER", Session.getInstance().getAccountId()); // 手机号码
            tmpMap.put("USERNAME", MerchantInfo.userName); // 姓名
            tmpMap.put("IDNUMBER", MerchantInfo.idNumber); // 身份证号码
            tmpMap.put("MERNAME", MerchantInfo.merchantName); // 商户名称
            tmpMap.put("SCOBUS", MerchantInfo.scope); // 经营范围
            tmpMap.put("MERADDRESS", MerchantInfo.merchantAddress); // 商户地址
            // Uses userName, which the check above forced to equal accountName.
            tmpMap.put("BANKUSERNAME", MerchantInfo.userName); // 银行账户名称
            tmpMap.put("BANKAREA", MerchantInfo.cityCode); // 银行地区
            tmpMap.put("BIGBANKCOD", MerchantInfo.bankCode); // 总行代码
            tmpMap.put("BIGBANKNAM ", MerchantInfo.bankName); // 总行名称
            tmpMap.put("BANKNAM ", MerchantInfo.branchBankName); // 开户分行
            tmpMap.put("BANKACCOUNT", MerchantInfo.cardNo); // 银行卡号
            tmpMap.put("TERMID", MerchantInfo.terminalId); // 终端号
			tmpMap.put("BANKNO", MerchantInfo.bankNo);// 行号
            
            // 生成Mac数据
            tmpMap.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(tmpMap)));
            
            String req = XmlBuilder.toXml(tmpMap);
            
        	// 加密密钥
            String key ="dynamicode";
            
			//加密串
            String aesReq = CryptoUtil.encrypt(req,DigestUtil.digest(key));
            new TerminalTypeTask(AuthInfoActivity2.this, aesReq).execute();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "real_info_auth2"));
		
		this.nextStepButton = (Button) this.findViewById(ResourceUtil.getResourceId(this,"id", "nextStep"));
		this.accountNameEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id", "accountName"));
		this.accountNameEdit.setText(MerchantInfo.userName);
		this.cardNoEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id", "cardNo"));
		this.branchBankEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id", "branchBankName"));
		this.provinceSpinner = (Spinner) this.findViewById(ResourceUtil.getResourceId(this, "id", "provinceSp"));
		this.citySpinner = (Spinner) this.findViewById(ResourceUtil.getResourceId(this,"id", "citySp"));
		this.bankSpinner = (Spinner) this.findViewById(ResourceUtil.getResourceId(this,"id", "bankSp"));
		provinceSpinner.setPrompt("请选择省份");
		citySpinner.setPrompt("请选择城市");
		bankSpinner.setPrompt("请选择银行");
		// Half-transparent and not cancellable; this class creates it but never shows it.
		progressDialog = new ProgressDialog(AuthInfoActivity2.this);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);
		Window w = progressDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.alpha = 0.5f;
		w.setAttributes(lp);
		// Started before the button listener is set and before the fields are filled from the
		// cache.
		new RateQueryTask(this).execute();
		this.nextStepButton.setOnClickListener(this);
		 // Locked info hides the submit button entirely, so this screen becomes read-only.
		 if(!MerchantInfo.editable)
		 {
			 this.nextStepButton.setVisibility(View.GONE);
		 }
		 // Sets the account name again, with the same MerchantInfo.userName value as before.
		 this.accountNameEdit.setText(MerchantInfo.userName);
		 this.cardNoEdit.setText(MerchantInfo.cardNo);
		 this.branchBankEdit.setText(MerchantInfo.branchBankName);
		 if(!MerchantInfo.editable){
			accountNameEdit.setEnabled(false);
			cardNoEdit.setEnabled(false);
			provinceSpinner.setEnabled(false);
			citySpinner.setEnabled(false);
			bankSpinner.setEnabled(false);
			provinceSpinner.setEnabled(false);
			citySpinner.setEnabled(false);
			bankSpinner.setEnabled(false);
			branchBankEdit.setEnabled(false);
		 }
	}
}
