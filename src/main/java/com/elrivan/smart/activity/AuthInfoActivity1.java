/*
 * First step of real-name merchant registration. It collects name, ID number, merchant name,
 * address, business scope and terminal number into the static fields of MerchantInfo, which the
 * second step reads. onCreate wires the views and starts AuthInfoTask, and fillFields copies
 * MerchantInfo back into the form and locks it when the info is not editable. The next button
 * either goes straight to step two (request 1) for locked saved info, or validates the input and
 * starts PosTypeTask. The device button clears AppConfig.ksn and starts DeviceIdTask.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.task.AuthInfoTask;
import com.elrivan.smart.task.DeviceIdTask;
import com.elrivan.smart.task.PosTypeTask;
import com.elrivan.smart.util.IdCardUtil;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 *  实名认证信息录入第一步
 */
public class AuthInfoActivity1 extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private Button nextStepButton;
	private Button deviceIdButton;
	
	private EditText userNameEdit;// 姓名
	private EditText idNumberEdit;// 身份证号码
	private EditText merchantNameEdit;// 商户名称
	private EditText merchantAddressEdit;// 商户地址
	private EditText posNoEdit;
	
	private Spinner merchantScopeSpinner;
	private ArrayAdapter  scopeAdapter;
	public List dataList;
	
	/**
	 * Spinner positions index this array directly, and the chosen text is what goes into
	 * MerchantInfo.scope. Reordering it changes which scope each position stores.
	 */
	private String[] scopeOptions = {
			"服装",
			"3c家电",
			"美容化妆、健身养身",
			"品牌直销",
			"办公用品印刷",
			"家居建材家具",
			"商业服务、成人教育",
			"生活服务",
			"箱包皮具配饰",
			"食品饮料烟酒零售",
			"文化体育休闲玩意",
			"杂货超市",
			"餐饮娱乐、休闲度假",
			"汽车、自行车",
			"珠宝工艺、古董花鸟",
			"彩票充值票务旅游",
			"药店及医疗服务",
			"物流、租赁",
			"公益类",};
	
    /**
     * 填充界面
     */
    public final void fillFields() {
    	// 如果当前认证信息保存在缓存中，将缓存中的信息显示在界面上
    	userNameEdit.setText(MerchantInfo.userName);
    	idNumberEdit.setText(MerchantInfo.idNumber);
    	merchantNameEdit.setText(MerchantInfo.merchantName);
    	merchantAddressEdit.setText(MerchantInfo.merchantAddress);
    	posNoEdit.setText(MerchantInfo.terminalId);
        // 商户经营类型
        for (int i = 0; i < scopeOptions.length; i++) {
            // Calling equals on the option rather than on the cached scope means a null scope just
            // matches nothing and leaves the spinner where it is.
            if (scopeOptions[i].equals(MerchantInfo.scope)) {
                merchantScopeSpinner.setSelection(i);
            }
        }
        // Locked info also hides the device button. posNoEdit is disabled in onCreate anyway, so
        // the terminal number can then no longer change.
        if (!MerchantInfo.editable) {
				userNameEdit.setEnabled(false);
				merchantNameEdit.setEnabled(false);
				merchantAddressEdit.setEnabled(false);
				merchantScopeSpinner.setEnabled(false);
				idNumberEdit.setEnabled(false);
				deviceIdButton.setVisibility(View.INVISIBLE);
			}
    	
	}

    // 返回
    public void back(View v) {
        finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
		// Request 1 is step two. When it returns OK the whole registration is done, so this screen
		// closes as well.
		if(requestCode == 1 && resultCode == RESULT_OK){
			finish();
		}else if(requestCode==2 && resultCode==RESULT_OK){
    		// Request 2 returning OK fills the terminal number from the shared AppConfig.ksn.
    		posNoEdit.setText(AppConfig.ksn);
    	}
	}

	

	
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}


	public void onClick(View view)  {
		 if (view.getId() == nextStepButton.getId()) {
				// Saved info that can't be edited skips validation and goes straight to step two.
				if(MerchantInfo.hasInfo && !MerchantInfo.editable)
				{
					Intent i= new Intent();
					Bundle b = new Bundle();
					i.putExtras(b);
					i.setClass(AuthInfoActivity1.this, AuthInfoActivity2.class);
					this.startActivityForResult(i,1); 
				}else{

					// The fields are written into MerchantInfo before validation, so even rejected
					// input replaces the cached values. The terminal number is upper-cased.
					MerchantInfo.userName = userNameEdit.getText().toString();// 姓名
					MerchantInfo.idNumber = idNumberEdit.getText().toString();// 身份证号码
					MerchantInfo.merchantName = merchantNameEdit.getText().toString();// 商户名称
					MerchantInfo.merchantAddress = merchantAddressEdit.getText().toString();// 商户地址
					MerchantInfo.terminalId = posNoEdit.getText().toString().toUpperCase(); // 终端号
					
					// Checks run in order and only the first failure is shown: nothing blank, name
					// at least 2 characters, IdCardUtil.validate returning 0, then no punctuation
					// in the terminal number.
					if(MerchantInfo.userName.equals("")||MerchantInfo.idNumber.equals("")||MerchantInfo.merchantName.equals("")
							||MerchantInfo.merchantAddress.equals("")||MerchantInfo.terminalId.equals("")){
						Toast.makeText(AuthInfoActivity1.this, "请将信息填写完整", Toast.LENGTH_LONG).show();
					}
					else if(MerchantInfo.userName.length()<2){
						Toast.makeText(AuthInfoActivity1.this, "请填写真实姓名", Toast.LENGTH_LONG).show();
					}
					else if(IdCardUtil.validate(MerchantInfo.idNumber)!=0)
					{
						Toast.makeText(AuthInfoActivity1.this, "请检查身份证号码", Toast.LENGTH_LONG).show();
					}else
					{
						// One character class of ASCII and full-width punctuation plus newline and
						// tab. find() succeeds on any single occurrence, so "AB12" passes and
						// "AB.12" is rejected.
						final Pattern pattern = Pattern.compile("[\n\t`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
						boolean hasSpecialChar = pattern.matcher(MerchantInfo.terminalId).find();
						if(hasSpecialChar){
							Toast.makeText(AuthInfoActivity1.this, "请输入正确的终端号", Toast.LENGTH_LONG).show();
						}else{
							// Only fully valid input reaches PosTypeTask, which gets the
							// upper-cased terminal number.
							new PosTypeTask(this, MerchantInfo.terminalId).execute();
						}
					}
				}

			} else if (view.getId() == deviceIdButton.getId()) {
        	 // Resets the shared ksn before starting DeviceIdTask.
        	 AppConfig.ksn="";
			 new DeviceIdTask(this).execute();
			}
	}



	public void onItemSelected(AdapterView parent, View view, int position,
            long id) {
        // Also runs for the spinner's initial selection once laid out, so scope holds the first
        // option even if the user never touches the spinner.
        MerchantInfo.scope = scopeOptions[position];
    }
	

    public void onNothingSelected(AdapterView parent) {
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "real_info_auth1"));
		
		this.nextStepButton = (Button) this.findViewById(ResourceUtil.getResourceId(this,
				"id", "nextStep"));
		this.deviceIdButton = (Button) this.findViewById(ResourceUtil.getResourceId(this,
				"id", "getDeviceIdBtn"));
		this.userNameEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this,
				"id", "userName"));
		this.idNumberEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this,
				"id", "IDNumber"));
		this.merchantNameEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(
				this, "id", "merName"));
		this.merchantAddressEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(
				this, "id", "merAddr"));
		this.merchantScopeSpinner = (Spinner) this.findViewById(ResourceUtil.getResourceId(
				this, "id", "merScope"));
		this.posNoEdit = (EditText) this.findViewById(ResourceUtil.getResourceId(this, "id",
				"posNo"));
		
		// The adapter shows scopeOptions in array order, which keeps spinner positions equal to
		// array indexes.
		scopeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, scopeOptions);
		scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		merchantScopeSpinner.setAdapter(scopeAdapter);
		merchantScopeSpinner.setVisibility(View.VISIBLE);
		merchantScopeSpinner.setPrompt("请选择经营范围");
		
		this.nextStepButton.setOnClickListener(this);
		this.deviceIdButton.setOnClickListener(this);

		//设置监听
		merchantScopeSpinner.setOnItemSelectedListener(this);
		// The terminal number can't be typed; it is only set from MerchantInfo or AppConfig.ksn.
		posNoEdit.setEnabled(false);
		
		// Started last, after every view and listener is in place.
		new AuthInfoTask(this).execute();
	}
}
