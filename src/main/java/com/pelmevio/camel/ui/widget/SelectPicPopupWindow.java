/*
 * Popup that inflates popup_select_pic_menu and spans the full width at its content's height. The
 * take-photo and pick-photo buttons share one caller-given listener, which receives the clicked
 * button and must tell the two apart itself. Showing the popup is left to the caller.
 */
package com.pelmevio.camel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelmevio.camel.R;

/**
 * 选择图片的弹出框: take a photo or pick one from the gallery. Both buttons go to the caller's
 * listener, which dismisses the window itself; the cancel button only dismisses it.
 */
public class SelectPicPopupWindow extends PopupWindow
{
	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick)
	{
		super(context);
		// Inflated without a parent, because setContentView makes the popup its container.
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic_menu, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		// Cancel needs no caller code; it closes the popup directly.
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so the back key and a touch outside close it as well.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
