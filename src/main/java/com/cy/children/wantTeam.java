/*
 * Lists team-up posts for one activity and lets the user post a new one. The act_id extra and a
 * page counter, progress, go to the list endpoint on a background thread. The raw reply reaches
 * get_handler on the main thread, which shows a status toast or parses a JSON array of TeamBead
 * rows and adds them. progress starts at 1 and goes up by one per page received, and page 1
 * replaces the list and builds a new adapter. Posting sends act_id and the typed text to a second
 * endpoint, and send_handler reports the result. Two taps on the top bar within a second reload
 * from page 1.
 */
package com.cy.children;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.gx.R;
import com.cy.info.PersonInfo;
import com.cy.util.HttpUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要组队
 * */
public class wantTeam extends Activity {
	private ImageView back;
	private SheTuanListView mLv;
	private List<TeamBead> mBeads;
	private HttpUtils get_http, send_http;
	private MyAdapter mAdapter;
	private TeamBead mBead;
	/**
	 * progress is the next page to request, where 1 means a fresh load; top_count counts recent
	 * taps on the top bar and is capped at 2.
	 */
	private int progress = 1, top_count = 0;
	/**
	 * Relative paths handed to HttpUtils as they are, while image paths in the adapter get the
	 * R.string.URL base prefixed here.
	 */
	private String get_url = "index.php/home/Index/get_team_info";
	private String send_url = "index.php/home/Index/set_team";
	private EditText comment;
	private String sendContent;
	private TextView send;

	private Handler get_handler, send_handler;
	private String act_id;
	private RelativeLayout back_top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_team);
		act_id = getIntent().getStringExtra("act_id");
		initView();
		initEvent();
		// Must exist before getHttpData starts its thread, because that thread posts its result to
		// this handler.
		get_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				// Replies are matched as exact strings: the two rel objects, "0" (end of the list)
				// and "-1" (failure) are status codes, and any other text is parsed as a JSON
				// array of posts.
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(wantTeam.this, "服务器网络异常！", 1000).show();

				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(wantTeam.this, "网络异常", 1000).show();

				} else if (relString.equals("0")) {
					Toast.makeText(wantTeam.this, "评论加载完成", 1000).show();
				} else if (relString.equals("-1")) {
					Toast.makeText(wantTeam.this, "加载失败", 1000).show();
				} else {
					Gson gson = new Gson();
					List<TeamBead> beads = gson.fromJson(relString,
							new TypeToken<List<TeamBead>>() {
							}.getType());

					// Page 1, whether the first load or a tap refresh, drops the old rows, while
					// later pages append. Example: after two pages progress is 3; a refresh sets
					// it to 1, the reply clears the list and progress becomes 2.
					if (progress == 1) {
						mBeads.clear();
					}
					for (int i = 0; i < beads.size(); i++) {
						TeamBead bead = beads.get(i);

						mBeads.add(bead);
					}
					// Each page-1 load builds a new adapter over the same mBeads list; later pages
					// reuse it, so mAdapter must already exist.
					if (progress == 1) {
						mAdapter = new MyAdapter(wantTeam.this, mBeads);
						mLv.setAdapter(mAdapter);
					}
					progress++;
					mAdapter.notifyDataSetChanged();
					mLv.loadComplete();
				}
			}
		};
		getHttpData();
		send_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(wantTeam.this, "服务器网络异常！", 1000).show();

				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(wantTeam.this, "网络异常", 1000).show();

				} else if (relString.equals("-1")) {
					Toast.makeText(wantTeam.this, "评论失败", 1000).show();
				} else if (relString.equals("0")) {
					// Only "0" clears the box and hides the keyboard; the new post does not appear
					// in the list until the next load.
					Toast.makeText(wantTeam.this, "评论成功", 1000).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0); // 强制隐藏键盘
					comment.setHint("发表组队意向");
					comment.setText("");
				}
			}
		};
	}

	/**
	 * *************************************************************** 事件 ************************************************************
	 * *
	 */
	private void initEvent() {
		// Runs when the list asks for more rows; it hides the keyboard and requests page progress.
		mLv.setOnLoadListener(new SheTuanListView.OnLoadListener() {

			@Override
			public void onLoad() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment.getWindowToken(), 0); // 强制隐藏键盘
				getHttpData();
			}
		});
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards each state change to the list's own handler so it still sees scrolling,
				// and hides the keyboard while the user drags or flings.
				mLv.onScrollStateChanged(view, scrollState);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wantTeam.this.finish();

			}
		});
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Send is clickable only while the box holds text, and its background switches
				// between the empty and ready drawables to match.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendContent = comment.getText().toString();
				// The text is read again at tap time, so an empty box sends nothing.
				if (!sendContent.equals("")) {
					Toast.makeText(wantTeam.this, "发送", 1000).show();
					getSendResult();
				}
			}
		});
		
		back_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two-tap detection: each tap raises top_count to at most 2 and starts a
				// one-second timer that resets it to 0. Example: taps at 0 ms and 400 ms reach 2
				// and reload page 1, while taps 1.5 s apart each count from 0.
				if (top_count < 2) {
					top_count++;
				}
				CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						top_count = 0;
					}
				};
				countDownTimer.start();
				if (top_count == 2) {
					progress = 1;
					top_count=0;
					getHttpData();
				}

			}
		});
	}

	/**
	 * *************************************************************** 实例化控件
	 * ************************************************************
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.act_team_back);
		back_top = (RelativeLayout) findViewById(R.id.top);
		mLv = (SheTuanListView) findViewById(R.id.act_team_LV);
		mBeads = new ArrayList<TeamBead>();

		comment = (EditText) findViewById(R.id.act_team_comment);
		send = (TextView) findViewById(R.id.act_team_comment_send);
		send.setClickable(false);

	}

	/**
	 * ***************************************************************
	 * 获取列表服务器数据 ************************************************************
	 */
	private void getHttpData() {
		// The body carries act_id and the current progress. progress changes only when a reply is
		// handled, so a second call before then asks for the same page.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act_id", act_id);
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		get_http = new HttpUtils(get_url, jsonObject.toString(), this);
		// The request runs off the main thread, and the result string is always posted to
		// get_handler, which updates the views on the main thread.
		new Thread() {
			public void run() {
				String result = get_http.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				get_handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * ***************************************************************
	 * 发送评论服务器数据 ************************************************************
	 */
	private void getSendResult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act_id", act_id);
			jsonObject.put("content", sendContent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Same off-thread pattern as getHttpData, with the result posted to send_handler.
		send_http = new HttpUtils(send_url, jsonObject.toString(), this);
		new Thread() {
			public void run() {
				String result = send_http.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				send_handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * *************************************************************** 自定义
	 * Adapter ************************************************************
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext = null;
		private LayoutInflater inflater;
		private List<TeamBead> Beads;

		public MyAdapter(Context mContext, List<TeamBead> Beads) {
			super();
			this.Beads = Beads;
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext); // 将资源文件在内存中进行解析以实现重复利用的效果
		}

		@Override
		public int getCount() {
			return this.Beads.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated once and its child views are cached in its tag, so recycled rows
			// skip the findViewById lookups.
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.join_team_item, parent,
						false);
				holder.user_pic = (ImageView) convertView
						.findViewById(R.id.team_from_pic);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.team_from_name);
				holder.comment_time = (TextView) convertView
						.findViewById(R.id.team_from_time);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.team_from_content);
				// 给 convertView 设置标签便于重复使用
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Starts a new image load on every bind, recycled rows included; the stored portrait
			// path is relative, so the base URL is prefixed here.
			new roundCacheImageAsyncTask(holder.user_pic, mContext)
					.execute(getResources().getString(R.string.URL)
							+ Beads.get(position).getUser_por());
			holder.user_name.setText(Beads.get(position).getUser_name());
			holder.comment_time.setText(Beads.get(position).getUser_time());
			holder.comment_content.setText(Beads.get(position).getUser_content());

			// The listener is set again on each bind so a recycled row opens the poster at its
			// current position, passed as user_org_id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(wantTeam.this, PersonInfo.class);
					i.putExtra("user_org_id", Beads.get(position).getUser_id());
					startActivity(i);
				}
			});
			return convertView;
		}

		/**
		 * **************************************************************
		 * 自定义控件集合 **************************************************************
		 */
		public class viewHolder {
			public ImageView user_pic;
			public TextView user_name;
			public TextView comment_time;
			public TextView comment_content;
		}
	}

	/**
	 * ***************************************************************
	 * 服务器数据实体类 ************************************************************
	 */
	private class TeamBead {
		private String user_por;
		private String user_name;
		private int user_id;
		private String user_time;
		private String user_content;

		public TeamBead(String user_por, String user_name, int user_id,
				String user_time, String user_content) {
			super();
			this.user_por = user_por;
			this.user_name = user_name;
			this.user_id = user_id;
			this.user_time = user_time;
			this.user_content = user_content;
		}

		public String getUser_por() {
			return user_por;
		}

		public String getUser_name() {
			return user_name;
		}

		public int getUser_id() {
			return user_id;
		}

		public String getUser_time() {
			return user_time;
		}

		public String getUser_content() {
			return user_content;
		}
	}

}
