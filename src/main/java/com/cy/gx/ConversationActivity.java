/*
 * Shows the conversation layout below a title bar. The bar's title text is set in onCreate, and
 * its back arrow finishes the activity.
 */
package com.cy.gx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ConversationActivity extends FragmentActivity {

	private View titleViewBar;
	private String charName = "";
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		titleViewBar = findViewById(R.id.char_title_bar);
		// The title and back views are looked up inside the title bar view, not in the whole
		// layout.
		titleTextView = (TextView) titleViewBar.findViewById(R.id.bar_title);
		backImageView = (ImageView) titleViewBar.findViewById(R.id.top_back);
		titleTextView.setText("charName");
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private ImageView backImageView;

}
