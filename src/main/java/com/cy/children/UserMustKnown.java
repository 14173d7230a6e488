package com.cy.children;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.gx.R;

/**
 * The user terms, a fixed text in the layout.
 */
public class UserMustKnown extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_must_known);
		View bar = findViewById(R.id.must_known_title_bar);
		((TextView) bar.findViewById(R.id.bar_title)).setText("用户须知");
		bar.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
