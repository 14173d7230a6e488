package com.cy.children;

import android.app.Activity;
import android.os.Bundle;

import com.cy.gx.R;
import com.cy.util.CustomUtils;

/**
 * The user terms, a fixed text in the layout.
 */
public class UserMustKnown extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_must_known);
		CustomUtils.initTitleBar(this, R.id.must_known_title_bar, "用户须知");
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
