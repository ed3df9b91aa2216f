/*
 * A two-step address picker on one screen. The province list and the city list share the same
 * space, and only one of them is visible at a time. Tapping a province stores its name and fills
 * the city list from the array at the same position in CITY_ARRAYS. Tapping a city returns the
 * province and the city joined into one string. Back and the title-bar arrow follow one rule: from
 * the cities they step back to the provinces, and from the provinces they close.
 */
package com.pelmevio.camel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.camel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Picks the address: a province from R.array.Region, then a city from that province's array.
 * The city returns "modifyaddr" (province and city) with RESULT_OK.
 */
public class ModifyAddrActivity extends BaseActivity implements View.OnClickListener {

	/** The province arrays, in the order of R.array.Region's items. */
	private static final int[] CITY_ARRAYS = { R.array.AnHui_Reg, R.array.AoMen_Reg, R.array.BeiJing_Reg,
			R.array.ChongQing_Reg, R.array.GanShu_Reg, R.array.GuangDong_Reg, R.array.Guangxi_Reg,
			R.array.GuiZhu_Reg, R.array.HaiNan_Reg, R.array.HeBei_Reg, R.array.HeNan_Reg,
			R.array.HeiLongJing_Reg, R.array.HuNan_Reg, R.array.Hubei_Reg, R.array.Hujian_Reg,
			R.array.JiLing_Reg, R.array.JingShu_Reg, R.array.Jingxi_Reg, R.array.LeiMengGu_Reg,
			R.array.LiaoLin_Reg, R.array.Lingxia_Reg, R.array.Qinghai_Reg, R.array.SanDong_Reg,
			R.array.ShanXi_Reg, R.array.Shanghai_Reg, R.array.Shanxi_Reg, R.array.SiChuan_Reg,
			R.array.TaiWan_Reg, R.array.TanJing_Reg, R.array.XiZhang_Reg, R.array.XiangGang_Reg,
			R.array.Xinjiang_Reg, R.array.YunNan_Reg, R.array.Zhejing_Reg };

	private ImageView img_back;
	private ListView reg_list, city_list;
	/**
	 * Holds the items of R.array.Region. Its positions index CITY_ARRAYS, so both must have the
	 * same length and order, or a tap shows the wrong cities or goes out of bounds.
	 */
	private String[] regions;
	/**
	 * Set by showCities and read by the city click. The city list has no adapter, and so no rows
	 * to tap, until showCities has run.
	 */
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifi_addr);
		((TextView) findViewById(R.id.text_title)).setText(R.string.activity_personal_addre);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		reg_list = (ListView) findViewById(R.id.reg_list);
		city_list = (ListView) findViewById(R.id.city_list);

		regions = getResources().getStringArray(R.array.Region);
		reg_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_addr_item, R.id.reg_name, regions));
		reg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}
		});
		city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				// No separator is added: province "A" and city "B" return "AB".
				mIntent.putExtra("modifyaddr", province + (String) parent.getItemAtPosition(position));
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	/** Shows the cities of the province at this position of Region in place of the provinces. */
	private void showCities(int position) {
		province = regions[position];
		String[] cities = getResources().getStringArray(CITY_ARRAYS[position]);
		city_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_addr_city_item, R.id.city_name, cities));
		// GONE hides the province list and gives its space to the cities; back() undoes this.
		reg_list.setVisibility(View.GONE);
		city_list.setVisibility(View.VISIBLE);
	}

	/** From the cities goes back to the provinces; from the provinces closes with no result. */
	private void back() {
		// The city list's visibility is the only record of which step the user is on.
		if (city_list.getVisibility() == View.VISIBLE) {
			city_list.setVisibility(View.GONE);
			reg_list.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			back();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume here is paired with the onPause below so the analytics agent can time the
		// page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
