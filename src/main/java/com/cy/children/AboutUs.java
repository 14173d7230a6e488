package com.cy.children;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cy.gx.R;
import com.cy.util.CustomUtils;

/**
 * What the app is, with the installed version.
 */
public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		CustomUtils.initTitleBar(this, R.id.about_us_title_bar, "关于我们");
		((TextView) findViewById(R.id.about_us_version)).setText("版本：" + CustomUtils.getVersion(this));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
