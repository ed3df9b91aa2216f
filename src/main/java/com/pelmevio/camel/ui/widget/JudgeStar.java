/*
 * Presents five checkboxes as a star rating: a click on any box is mapped to its index, and
 * setCheck rewrites every box and the star count that getStar reports. Only the constructor taking
 * attributes inflates the layout and runs initView; the single-argument one leaves the boxes
 * unset, and setCheck and setBackgrouns rely on that wiring. The Chbox callback is only stored and
 * returned here.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelmevio.camel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论打分
 * 
 */
public class JudgeStar extends LinearLayout implements View.OnClickListener {

	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;

	private CheckBox[] checkBoxs;
	/**
	 * Mirrors the rating as it was before the current click, because by the time onClick runs the
	 * tapped CheckBox has already toggled itself.
	 */
	private List<Boolean> checkList;
	/**
	 * Stays 0 until the first click.
	 */
	private int star;
	private Chbox chbox;

	public Chbox getChbox() {
		return chbox;
	}

	public void setChbox(Chbox chbox) {
		this.chbox = chbox;
	}

	public JudgeStar(Context context) {
		// Passes a null attribute set and neither inflates the layout nor calls initView.
		super(context, null);
	}

	public JudgeStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.judge_star, this, true);
		initView();
	}

	public void initView() {
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
		checkBoxs = new CheckBox[] { checkBox1, checkBox2, checkBox3, checkBox4,
				checkBox5 };
		checkList = new ArrayList<Boolean>();
		for (int i = 0; i < checkBoxs.length; i++) {
			checkList.add(false);
			checkBoxs[i].setChecked(false);
		}

		checkBox1.setOnClickListener(this);
		checkBox2.setOnClickListener(this);
		checkBox3.setOnClickListener(this);
		checkBox4.setOnClickListener(this);
		checkBox5.setOnClickListener(this);
	}

	/**
	 * Takes one drawable resource id per box, applied in order from the first box to the fifth.
	 */
	public void setBackgrouns(int check1, int check2, int check3, int check4,
			int check5) {
		checkBox1.setBackgroundResource(check1);
		checkBox2.setBackgroundResource(check2);
		checkBox3.setBackgroundResource(check3);
		checkBox4.setBackgroundResource(check4);
		checkBox5.setBackgroundResource(check5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkBox1:
			this.setCheck(0);
			break;
		case R.id.checkBox2:
			this.setCheck(1);
			break;
		case R.id.checkBox3:
			this.setCheck(2);
			break;
		case R.id.checkBox4:
			this.setCheck(3);
			break;
		case R.id.checkBox5:
			this.setCheck(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping box index normally fills boxes 0..index and sets star to index + 1. Tapping the highest
	 * filled box instead unfills it: star 3 then tap box 2 gives star 2. With all five filled,
	 * tapping box 4 keeps star at 5. Every box is set explicitly because the click has already
	 * toggled the tapped one.
	 */
	public void setCheck(int index) {
		// The index + 1 bound keeps the lookup inside the list, which is also why the last box is
		// never unfilled.
		if (checkList.get(index) && index + 1 < checkList.size()
				&& !checkList.get(index + 1)) {
			// The star count drops to index because the boxes below it stay filled: star 1 then a
			// tap on box 0 gives star 0 with every box cleared.
			star = index;
			for (int i = 0; i <= checkBoxs.length - 1; i++) {
				if (i < index) {
					checkList.set(i, true);
					checkBoxs[i].setChecked(true);
				} else {
					checkList.set(i, false);
					checkBoxs[i].setChecked(false);
				}
			}
		} else {
			star = index + 1;
			for (int i = 0; i <= checkBoxs.length - 1; i++) {
				if (i <= index) {
					checkList.set(i, true);
					checkBoxs[i].setChecked(true);
				} else {
					checkList.set(i, false);
					checkBoxs[i].setChecked(false);
				}
			}
		}
	}

	public interface Chbox {
		public void Star();
	}

	public int getStar() {
		return star;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
