/*
 * Shows the conversation list layout below a title bar titled 聊天列表, whose back arrow finishes the
 * activity.
 */
package com.cy.gx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ConversationListActivity extends FragmentActivity {

	private static final String TAG = ConversationListActivity.class.getSimpleName();
	private View titleViewBar;
	private TextView titleTextView;
	private ImageView backImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		titleViewBar = findViewById(R.id.char_list_title_bar);
		// Both views are searched only inside this bar, so bar_title and top_back resolve to the
		// ones it contains.
		titleTextView = (TextView) titleViewBar.findViewById(R.id.bar_title);
		backImageView = (ImageView) titleViewBar.findViewById(R.id.top_back);
		titleTextView.setText("聊天列表");
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
