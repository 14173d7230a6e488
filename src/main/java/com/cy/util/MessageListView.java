package com.cy.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 消息列表：与HuodongListView相同（上拉加载、下拉刷新）。
 */
public class MessageListView extends HuodongListView {

	public MessageListView(Context context) {
		super(context);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
