/*
 * Collects a book's name and code plus the requester's name, phone and address, then submits them
 * in one addExchage request with the viewer's uid and session. Each field is trimmed and must be
 * non-blank before the request is sent. A response with state 1 closes the screen; any other state
 * shows a toast and leaves the form filled.
 */
package com.pelmevio.camel.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelmevio.camel.DemoApplication;
import com.pelmevio.camel.R;
import com.pelmevio.camel.http.HttpLibraryController;
import com.pelmevio.camel.model.BaseEntity;
import com.pelmevio.camel.utils.LocalUserInfo;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class ExchangeBookActivity extends BaseActivity implements View.OnClickListener{

	private EditText mEditBookName, mEditBookCode,
					 mEditUserName, mEditUserPhone, mEditUserAddress;
	private TextView mTvSubmitInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_book);

		// Sets the action bar title, using BaseActivity's helper.
		initUIAcionBar(getResources().getString(R.string.exchange_book));
		mEditBookName = (EditText)findViewById(R.id.edit_exachange_book_name);
		mEditBookCode = (EditText)findViewById(R.id.edit_exachange_book_code);
		mEditUserName = (EditText)findViewById(R.id.edit_exachange_user_name);
		mEditUserPhone = (EditText)findViewById(R.id.edit_exachange_user_phone);
		mEditUserAddress=(EditText)findViewById(R.id.edit_exachange_user_address);
		findViewById(R.id.tv_submit_exchange_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, then the submit button is handled here.
		super.onClick(v);
		switch(v.getId()){
		case R.id.tv_submit_exchange_info:
			// The fields are checked in form order. The first blank one shows a toast and takes
			// focus, and break leaves the switch so no request is sent. Because the text is
			// trimmed, input made only of spaces counts as blank.
			if(mEditBookName.getText().toString().trim().equals("")){
				Toast.makeText(this, "图书名称不能为空", Toast.LENGTH_SHORT).show();
				mEditBookName.requestFocus();
				break;
			}

			if(mEditBookCode.getText().toString().trim().equals("")){
				Toast.makeText(this, "同学，请输入条码", Toast.LENGTH_SHORT).show();
				mEditBookCode.requestFocus();
				break;
			}
			if(mEditUserName.getText().toString().trim().equals("")){
				Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				mEditUserName.requestFocus();
				break;
			}
			if(mEditUserPhone.getText().toString().trim().equals("")){
				Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
				mEditUserPhone.requestFocus();
				break;
			}
			if(mEditUserAddress.getText().toString().trim().equals("")){
				Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
				mEditUserAddress.requestFocus();
				break;
			}
			//提交兑换信息
			HttpLibraryController.addExchage(LocalUserInfo.getInstance(mContext).getUserUid(), 
					LocalUserInfo.getInstance(mContext).getUserSession(), 
					mEditBookName.getText().toString().trim(), 
					mEditBookCode.getText().toString().trim(), 
					mEditUserName.getText().toString().trim(),
					mEditUserAddress.getText().toString().trim(), 
					mEditUserPhone.getText().toString().trim(), 
					new BaseJsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Object response) {
							// Only state 1 closes the screen; any other state keeps the entered
							// values so the user can submit again.
							BaseEntity entity = JSON.parseObject(rawJsonResponse, BaseEntity.class);
							if (1 == entity.getState()) {
								DemoApplication.showToast("已提交兑换请求，请等待处理。");
								finish();
							}else{
								DemoApplication.showToast("兑换失败。");
							}	
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Object errorResponse) {
						}

						@Override
						protected Object parseResponse(String rawJsonData,
								boolean isFailure) throws Throwable {
							// Returning null leaves the response argument unused; onSuccess parses
							// the raw JSON with fastjson.
							return null;
						}
					});
			break;
		}
	}

	//判断是否是ISBN
	private boolean isIsbn(String isbn) {
		Pattern p = Pattern.compile("^(978)\\d{8}$");
		Matcher m = p.matcher(isbn);
		return m.matches();
	}
}
