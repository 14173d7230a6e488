package com.cy.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.cy.children.wantJoin;
import com.cy.children.wantTeam;
import com.cy.gx.R;

/**
 * 活动详情"参与"弹出的选择框：我要报名 / 寻找队友。
 */
public class AddPopWindow_join extends PopupWindow {
	private Activity mContext;
	private String mActId;

	public AddPopWindow_join(Activity context, String actId) {
		super(context);
		mContext = context;
		mActId = actId;
		View content = LayoutInflater.from(context).inflate(R.layout.add_pop_join, null);
		setContentView(content);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		content.findViewById(R.id.pop_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(wantJoin.class);
			}
		});
		content.findViewById(R.id.pop_team).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(wantTeam.class);
			}
		});
	}

	private void open(Class<?> target) {
		Intent intent = new Intent(mContext, target);
		intent.putExtra("act_id", mActId);
		mContext.startActivity(intent);
		dismiss();
	}

	/** 显示在anchor下方，已显示时则关闭 */
	public void showPopupWindow(View anchor) {
		if (!isShowing()) {
			showAsDropDown(anchor);
		} else {
			dismiss();
		}
	}
}
