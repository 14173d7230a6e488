/*
 * Shows a paged list of replies to the user's comments and lets the user answer one of them.
 * getHttpData posts the current page number from a background thread, and get_Handler parses the
 * reply on the main thread into mBeads, which MyAdapter displays. Tapping a row records that row's
 * theme, sender and text in fields, then opens a dialog to copy the text, reply, or open the
 * sender's profile. A reply goes out through getHttpPinglunResult, and send_Handler clears the
 * in-flight flag and closes the input bar on success. Closing the screen sends a broadcast.
 */
package com.cy.gx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.info.PersonInfo;
import com.cy.util.HttpUtils;
import com.cy.util.MessageListView;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageComment extends Activity implements OnClickListener {
	private ImageView back;
	private RelativeLayout Titlebar;
	private MessageListView mLv;
	private List<CommentBead> mBeads;
	private CommentBead mBead;
	private MyAdapter mAdapter;
	private LinearLayout message_comment_null;

	private HttpUtils httpUtils_get, httpUtils_send;
	private String get_url = "index.php/home/index/get_com_msg";
	private String send_url = "index.php/home/Index/set_msg_com";
	/**
	 * Page number sent with each list request. Value 1 means a fresh list: the handler drops old
	 * rows and rebuilds the adapter. It rises by one per parsed page, so after two good loads it
	 * is 3.
	 */
	private int progress = 1;
	private RelativeLayout comment_layout;
	private EditText comment;
	private TextView send;
	private Handler get_Handler, send_Handler;
	private String theme_id;
	private String sendContent;
	/**
	 * Text of the last tapped row. Copy puts it on the clipboard, and a reply sends it as "past".
	 */
	private String past_content = "";
	/**
	 * Sender id of the tapped row that a reply is aimed at. It stays 0 until the reply option of
	 * some row is chosen.
	 */
	private int toID = 0;
	/**
	 * Counts title bar taps within a two second window, used to detect a double tap.
	 */
	private int top_count = 0;
	/**
	 * True while a send request is in flight. It blocks a second send until send_Handler runs.
	 */
	private boolean comment_flag = false;
	/**
	 * Set once the server says there are no more rows after some were shown. Load-more then stops
	 * asking the server until a page with data arrives.
	 */
	private boolean null_flag = false;
	/**
	 * Index into mBeads of the row last tapped. Send and the dialog actions read it later.
	 */
	private int now_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_comment);

		SharedPreferences mySharedPreferences = getSharedPreferences(
				"MESSAGE_DATA", Activity.MODE_PRIVATE);
		SharedPreferencesUtils utils = new SharedPreferencesUtils(
				mySharedPreferences);
		utils.clearFlag("message");
		// initView must run before initEvent, because the listeners attach to the views that
		// initView looks up.
		initView();
		initEvent();

		// Replies arrive as strings. The two exact "rel" strings and "-1" raise toasts and end the
		// loading state. "0" means no more rows. Anything else is parsed as a JSON array of CommentBead.
		get_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(MessageComment.this, "服务器网络异常！",
							1000).show();
					mLv.loadComplete();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(MessageComment.this, "网络异常",
							1000).show();
					mLv.loadComplete();
				} else {
					if (relString.equals("0")) {
						if (mBeads.size() == 0)
							message_comment_null.setVisibility(View.VISIBLE);
						else {
							if (!null_flag) {
								null_flag = true;
								Toast.makeText(MessageComment.this, "数据加载完毕",
										1000).show();
							}
						}
						mLv.loadComplete();
					} else if (!relString.equals("-1")) {
						null_flag = false;
						message_comment_null.setVisibility(View.GONE);

						Gson gson = new Gson();
						List<CommentBead> beads = gson.fromJson(relString,
								new TypeToken<List<CommentBead>>() {
								}.getType());

						// A first load or a pull refresh replaces the rows rather than appending
						// them. Later pages add to the same list object the adapter already holds.
						if (progress == 1) {
							mBeads.clear();
						}
						for (int i = 0; i < beads.size(); i++) {
							CommentBead bead = beads.get(i);
							mBeads.add(bead);
						}
						if (progress == 1) {
							mAdapter = new MyAdapter(MessageComment.this, mBeads);
							mLv.setAdapter(mAdapter);
						}
						// The page advances only after data is parsed. The "0", "-1" and error
						// replies leave it unchanged, so the next load asks for the same page
						// again.
						progress++;
						mAdapter.notifyDataSetChanged();
						mLv.loadComplete();
					} else {
						Toast.makeText(MessageComment.this, "加载失败", 1000).show();
						mLv.loadComplete();
					}
				}
			}

		};
		send_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				// Cleared on every reply, success or failure, so the user can send again.
				comment_flag = false;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(MessageComment.this, "服务器网络异常！",
							1000).show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(MessageComment.this, "网络异常",
							1000).show();
				} else if (relString.equals("-1")) {
					Toast.makeText(MessageComment.this, "评论失败", 1000).show();
				} else if (relString.equals("0")) {
					Toast.makeText(MessageComment.this, "评论成功", 1000).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					comment_layout.setVisibility(View.GONE);
					comment.setHint("评论");
					comment.setText("");
				} else {
					Toast.makeText(MessageComment.this, "服务器异常！", 1000).show();
				}
			}
		};
		getHttpData();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		Titlebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap adds one and schedules a reset to 0 two seconds later. Two taps inside
				// that window make 2 and scroll to the top. A third quick tap makes 3 and does
				// nothing.
				top_count++;
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						top_count = 0;
					}
				};
				timer.schedule(task, 2000);

				if (top_count == 2) {
					mLv.smoothScrollToPositionFromTop(0, 0);
				}
			}
		});
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mBeads. For example, tapping position 1 reads
				// mBeads index 0.
				now_position = position - 1;
				theme_id = mBeads.get(now_position).getTheme_id();
				final AlertDialog alertDialog = new AlertDialog.Builder(
						MessageComment.this).create();
				alertDialog.show();
				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.comment);
				TextView Copy = (TextView) window.findViewById(R.id.to_copy);
				TextView To_comment = (TextView) window
						.findViewById(R.id.to_comment);
				TextView To_look = (TextView) window.findViewById(R.id.to_look);

				// Captured as soon as a row is tapped, before any option is picked, so both Copy
				// and a later reply use this row's text.
				past_content = mBeads.get(position - 1).getFrom_content();
				Copy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ClipboardManager cmb = (ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(past_content);
						alertDialog.cancel();
					}
				});
				To_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.cancel();
						// The reply target is taken from the tapped row only when Reply is chosen.
						// A row that is tapped but then only copied leaves toID unchanged.
						toID = mBeads.get(now_position).getFrom_id();
						comment_layout.setVisibility(View.VISIBLE);
						comment.setText("");
						comment.setFocusable(true);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(comment,
								InputMethodManager.SHOW_FORCED);
						comment.setHint("回复  "
								+ mBeads.get(now_position).getFrom_name());
					}
				});
				To_look.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.cancel();
						Intent i = new Intent(
								MessageComment.this,
								PersonInfo.class);
						i.putExtra("user_org_id", mBeads.get(now_position)
								.getFrom_id());
						startActivity(i);
					}
				});
			}
		});
		mLv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Each event is passed on to mLv's own handlers first, so its loading behaviour
				// keeps working beside this listener.
				mLv.onScrollStateChanged(view, scrollState);
				// Starting a drag or fling hides the keyboard and the reply bar.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					comment_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		mLv.setOnLoadListener(new MessageListView.OnLoadListener() {
			@Override
			public void onLoad() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				// Once the end of the data is known, the load spinner is closed without a new
				// request.
				if (null_flag) {
					mLv.loadComplete();
				} else {
					getHttpData();
				}
			}
		});
		mLv.setOnRefreshListener(new MessageListView.OnRefreshListener() {
			@Override
			public void onLoad() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);

				// A refresh restarts at page 1, so get_Handler clears and rebuilds the list when
				// the reply arrives.
				progress = 1;
				getHttpData();
			}
		});
		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is clickable only while the box has text, and its background shows which
				// state it is in. The click handler also checks for empty text.
				if (comment.getText().toString().equals("")) {
					send.setClickable(false);
					send.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.comment_null));
				} else {
					send.setClickable(true);
					send.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.comment_send));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only one send request may run at a time. Empty text is ignored and leaves the
				// flag unset.
				if (!comment_flag) {
					sendContent = comment.getText().toString();
					if (!sendContent.equals("")) {
						comment_flag = true;
						getHttpPinglunResult();
					}
				}
			}
		});
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.message_comment_back);
		Titlebar = (RelativeLayout) findViewById(R.id.titlebar);
		mLv = (MessageListView) findViewById(R.id.msg_com_LV);
		mBeads = new ArrayList<CommentBead>();
		message_comment_null = (LinearLayout) findViewById(R.id.message_comment_null);

		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		comment = (EditText) findViewById(R.id.shetuan_xiangqing_edit);
		send = (TextView) findViewById(R.id.shetuan_xiangqing_send);
		send.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_comment_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the reply body from the row fields set on the last tap (theme, target id, original
	 * text) plus the typed text. A JSONException is only printed, and the request still goes out.
	 */
	private void getHttpPinglunResult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("themeID", theme_id);
			jsonObject.put("toID", toID);
			jsonObject.put("content", sendContent);
			jsonObject.put("past", past_content);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils_send = new HttpUtils(send_url, jsonObject.toString(), this);
		// The request runs off the main thread. send_Handler was created in onCreate on the main
		// thread, so its result handling can touch views.
		new Thread() {
			@Override
			public void run() {
				String result = httpUtils_send.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				send_Handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Requests one page, numbered by progress, and hands the raw reply string to get_Handler.
	 */
	private void getHttpData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils_get = new HttpUtils(get_url, jsonObject.toString(), this);
		new Thread() {
			@Override
			public void run() {
				String result = httpUtils_get.goHttp();
				Message msg = Message.obtain();
				msg.obj = result;
				get_Handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void finish() {
		String callUI = "change_message_UI";
		Intent call_intent = new Intent();
		call_intent.setAction(callUI);
		sendBroadcast(call_intent);
		super.finish();
	}

	/**
	 * Holds the same list object as mBeads, not a copy. Rows added in get_Handler appear after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<CommentBead> Beads;
		private LayoutInflater inflater;
		private Context mContext = null;

		public MyAdapter(Context context, List<CommentBead> beads) {
			Beads = beads;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return Beads.size();
		}

		@Override
		public Object getItem(int position) {
			return Beads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the view lookups stored in the tag. Only newly inflated rows
			// call findViewById.
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.message_comment_item,
						parent, false);
				holder.from_pic = (ImageView) convertView
						.findViewById(R.id.msg_from_pic);
				holder.from_name = (TextView) convertView
						.findViewById(R.id.msg_from_name);
				holder.from_time = (TextView) convertView
						.findViewById(R.id.msg_from_time);
				holder.from_content = (TextView) convertView
						.findViewById(R.id.msg_from_content);
				holder.my_content = (TextView) convertView
						.findViewById(R.id.msg_my_content);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// Each bind starts an image task for the sender's picture, using the URL string
			// resource followed by the row's portrait path.
			new roundCacheImageAsyncTask(holder.from_pic, mContext)
					.execute(getResources().getString(R.string.URL)
							+ Beads.get(position).getFrom_por());
			holder.from_name.setText(Beads.get(position).getFrom_name());
			holder.from_time.setText(Beads.get(position).getFrom_time());
			holder.from_content.setText(Beads.get(position).getFrom_content());
			// The user's own comment is shown with a fixed prefix in front of it.
			holder.my_content.setText("回复我的评论：  "
					+ Beads.get(position).getMy_content());
			return convertView;
		}

		private class viewHolder {
			public ImageView from_pic;
			public TextView from_name, from_time, from_content, my_content;
		}
	}

	/**
	 * One reply row. Gson fills these public fields from JSON keys of the same names, and from_id
	 * must be numeric in the reply.
	 */
	private class CommentBead {
		public String from_por, from_name, from_content, from_time,
				my_content, theme_id;
		public int from_id;

		public String getFrom_por() {
			return from_por;
		}

		public String getFrom_name() {
			return from_name;
		}

		public int getFrom_id() {
			return from_id;
		}

		public String getFrom_content() {
			return from_content;
		}

		public String getFrom_time() {
			return from_time;
		}

		public String getMy_content() {
			return my_content;
		}

		public String getTheme_id() {
			return theme_id;
		}
	}
}
