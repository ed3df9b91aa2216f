/*
 * Lets the user edit a signature passed in as the TEXT extra and hands the edited text back to the
 * caller. onCreate fills and caps the field and raises the keyboard; onClick either returns the
 * text with RESULT_OK or closes without a result.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.pelmevio.camel.utils.StrUtils;

public class ModifySignActivity extends BaseActivity implements View.OnClickListener {

    private ImageView img_back;
    private Button btn_ok;
    private EditText edit_modify_sign;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sign);
        mContext = this;
        ((TextView) findViewById(R.id.text_title)).setText(R.string.activity_personal_sign);
        edit_modify_sign = (EditText) findViewById(R.id.edit_modify_sign);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        img_back = (ImageView) findViewById(R.id.img_back);
        btn_ok.setVisibility(View.VISIBLE);
        img_back.setVisibility(View.VISIBLE);
        btn_ok.setOnClickListener(this);
        img_back.setOnClickListener(this);
        // The caller must supply a non-null TEXT extra, since its length places the cursor at the
        // end on the next lines; an empty string puts the cursor at 0.
        String sign = getIntent().getStringExtra("TEXT");
        edit_modify_sign.setText(sign);
        edit_modify_sign.setSelection(sign.length());
        // The filter StrUtils builds is given a limit of 60 and the message to show when input
        // goes past it.
        InputFilter[] edfilters = StrUtils.lengthFilter(mContext, "内容超出限制", 60);
        edit_modify_sign.setFilters(edfilters);
        // ShowKeyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_modify_sign, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without calling setResult, so the caller gets Android's default
            // RESULT_CANCELED and no data.
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_ok:
                // The edited text goes back under the same TEXT key it arrived with.
                Intent mIntent = new Intent();
                mIntent.putExtra("TEXT", edit_modify_sign.getText().toString());
                setResult(RESULT_OK, mIntent);
                finish();
                break;

            default:
                break;
        }

    }

}
