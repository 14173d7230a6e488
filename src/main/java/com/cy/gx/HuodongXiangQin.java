/*
 * Shows one activity's detail and its comment thread in a single list, and lets the user post
 * comments, reply to them, copy them and toggle the activity's pat and focus flags. onCreate reads
 * act_id from the intent and fetches the detail first. Only when that succeeds does it build
 * MyAdapter and request comment pages, which the load listener keeps requesting as the user
 * scrolls. Each request runs on its own thread and passes its reply string to a main-thread
 * Handler, which checks the status strings before parsing JSON with Gson. The reply dialog sets
 * toID, past_content and past_name; the send request reads them and the send handler resets them.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.info.PersonInfo;
import com.cy.util.AddPopWindow_join;
import com.cy.util.CacheImageAsyncTask;
import com.cy.util.HttpUtils;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance fields below are shared by the UI callbacks and the Handlers, which all run on the
 * main thread. The worker threads only read the handler and HttpUtils fields.
 */
public class HuodongXiangQin extends Activity {

	private SheTuanListView mSheTuanListView;
	/**
	 * Comment rows in display order. MyAdapter holds this same list, so adding to it and then
	 * calling notifyDataSetChanged is how new rows appear; list index i is shown at list position
	 * i + 1, after the header.
	 */
	private List<PingLunBead> mPingLunBeads;
	private PingLunBead mPingLunBead;
	/**
	 * Activity detail parsed from the detail reply. initView sets an empty instance and mHandler2
	 * replaces it. MyAdapter receives this same object, so the pat and focus changes made by
	 * header clicks are what sendForUI later broadcasts.
	 */
	private SheTuanBead mSheTuanBead;
	private HttpUtils httpUtils1;
	private HttpUtils httpUtils2;
	private HttpUtils httpUtils3;
	private Handler mHandler1;
	private Handler mHandler2;
	private Handler mHandler3;
	/**
	 * Taken from the act_id intent extra; every request body and the push tag are built from it.
	 */
	private String mHuodongID;
	private View Titlebar;
	private TextView titleTextView;
	private EditText comment;
	private ImageView backImageView;
	private MyAdapter myAdapter;
	/**
	 * nice_flag and focus_flag each block a second toggle while that toggle's request is still
	 * out; its reply handler clears the flag.
	 */
	private boolean nice_flag = false;
	private boolean focus_flag = false;
	/**
	 * Page number for the next comment request. It starts at 1 and grows only after a page parses,
	 * so a failed or empty page is requested again on the next load: after pages 1 and 2 have
	 * loaded, the next request sends 3.
	 */
	private int progress = 1;
	private int top_count = 0;
	/**
	 * Id of the comment author being replied to, sent as toID; 0 means a top-level comment.
	 */
	private int toID = 0;
	private String sendContent = "";
	/**
	 * List position of the row that the draft in the edit box replies to, or 0 for a top-level
	 * draft. It decides whether switching reply targets clears the box.
	 */
	private int replyPosition = 0;
	/**
	 * Position of the comment row clicked last; the dialog's buttons read this field when they are
	 * tapped.
	 */
	private int now_position = 0;
	/**
	 * Text and author name of the comment being replied to. They are sent as past and past_name,
	 * and copied onto the locally added row so that it shows its quoted line.
	 */
	private String past_content = "";
	private String past_name = "";
	private SharedPreferences mySharedPreferences;
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * True while a comment post is in flight. Send taps are ignored until mHandler3 resets it,
	 * whatever the reply is.
	 */
	private boolean comment_flag = false;
	private LinearLayout comment_null;
	/**
	 * Cleared after the first empty page, so the no-more toast and footer are added only once.
	 */
	private boolean load_flag = true;
	private TextView send;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shetuan_xiangqing);
		// If the extra is missing this is null, and org.json's put then leaves act_id out of every
		// request body.
		mHuodongID = getIntent().getStringExtra("act_id");
		// Must run first, because the handlers and listeners below use the views and the comment
		// list it creates.
		initView();
		// The request thread reads mHandler2 only after goHttp returns. The handler assignments
		// below must therefore stay in onCreate, ahead of any other work that could delay them.
		// Handles one page of comments. The replies are matched by exact string, so a status
		// object with different spacing falls through to the Gson branch.
		mHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String relString = (String) msg.obj;
				System.out.println("----------handler----" + relString);
				// The 666 and 408 status objects both end the loading state without touching the
				// list or progress, so the next load retries the same page.
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(HuodongXiangQin.this, "服务器网络异常！", 1000)
							.show();
					mSheTuanListView.loadComplete();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(HuodongXiangQin.this, "网络异常", 1000).show();
					mSheTuanListView.loadComplete();
				} else if (relString.equals("0")) {
					// "0" means there are no more comments: the loading footer is removed and
					// progress is not advanced. With no comments at all, the empty-comment view is
					// shown instead of the toast.
					mSheTuanListView.removeFoot();
					if (mPingLunBeads.size() == 0) {

						comment_null.setVisibility(View.VISIBLE);

					} else if (load_flag) {
						Toast.makeText(HuodongXiangQin.this, "没有更多的评论", 1000)
								.show();
						load_flag = false;
						// 最后一项
						View v = LayoutInflater.from(getApplicationContext())
								.inflate(R.layout.no_more_for_lv, null);
						mSheTuanListView.addFooterView(v);
					}

				} else if (relString.equals("-1")) {
					Toast.makeText(HuodongXiangQin.this, "刷新失败", 1000).show();
				} else {
					// A page has arrived, so the empty-comment view is hidden even if an earlier
					// empty reply showed it.
					comment_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<PingLunBead> beads = gson.fromJson(
							relString,
							new TypeToken<List<PingLunBead>>() {
							}.getType());
					// New comments go after those already shown, so pages stack in request order,
					// and a locally posted comment at index 0 stays ahead of them.
					for (int i = 0; i < beads.size(); i++) {
						PingLunBead bead = beads.get(i);
						mPingLunBeads.add(bead);
					}
					myAdapter.notifyDataSetChanged();
					// Advanced only after parsing, so the next onLoad asks for the following page:
					// a successful page 1 sets progress to 2.
					progress++;
					mSheTuanListView.loadComplete();
				}

			}
		};
		mHandler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String relString = (String) msg.obj;
				// Cleared before the reply is checked, so any status reply leaves the detail null,
				// and mHandler3 then skips its count update.
				mSheTuanBead = null;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(HuodongXiangQin.this, "服务器网络异常！", 1000)
							.show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(HuodongXiangQin.this, "网络异常", 1000).show();
				} else if (relString.equals("0")) {
					Toast.makeText(HuodongXiangQin.this, "数据加载完毕", 1000).show();
				} else if (relString.equals("-1")) {
					Toast.makeText(HuodongXiangQin.this, "刷新失败", 1000).show();
				} else {
					Gson gson = new Gson();
					// Gson fills SheTuanBead by field name, so the reply's keys must match those
					// fields, including com_cout and shetuan_por.
					mSheTuanBead = gson.fromJson(relString, SheTuanBead.class);
					// The adapter is created only here, once the detail is known, because row 0 is
					// drawn from it; it is given the shared mPingLunBeads list.
					myAdapter = new MyAdapter(HuodongXiangQin.this,
							mPingLunBeads, mSheTuanBead);
					mSheTuanListView.setAdapter(myAdapter);
					// The first comment page is requested here, after the adapter exists.
					getHttpPinglunData();
				}

			}
		};
		// Starts the detail request. mHandler3 is assigned below; that works because it is first
		// read only after a send tap.
		getHttpShetuanData();
		mHandler3 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String relString1 = (String) msg.obj;
				// Reset first, so the user can retry a failed post by tapping send again.
				comment_flag = false;
				if (relString1.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(HuodongXiangQin.this, "服务器网络异常！", 1000)
							.show();
				} else if (relString1.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(HuodongXiangQin.this, "网络异常", 1000).show();
				} else if (relString1.equals("-1")) {
					Toast.makeText(HuodongXiangQin.this, "评论失败", 1000).show();
				} else if (relString1.equals("0")) {
					Toast.makeText(HuodongXiangQin.this, "评论成功", 1000).show();
					// 发送后隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					// 清空
					comment.setHint("评论");
					comment.setText("");
					// 添加成功后，添加到list中，并通知适配器
					PingLunBead addBead = new PingLunBead();
					// The new row is built from the USER_DATA preferences: head_pic is used unless
					// it is stored as "0", and the name falls back to 我 when none is saved.
					mySharedPreferences = getApplication()
							.getSharedPreferences("USER_DATA",
									Activity.MODE_PRIVATE);
					sharedPreferencesUtils = new SharedPreferencesUtils(
							mySharedPreferences, "");
					if (sharedPreferencesUtils.checkFlag("head_pic")) {
						if (!sharedPreferencesUtils.getFlag("head_pic").equals(
								"0")) {
							addBead.setUser_por(sharedPreferencesUtils
									.getFlag("head_pic"));
						}
					}
					if (sharedPreferencesUtils.checkFlag("name")) {
						addBead.setUser_name(sharedPreferencesUtils.getFlag("name"));
					} else {
						addBead.setUser_name("我");
					}
					// A display string, not a timestamp; the locally built row keeps this label.
					addBead.setCom_time("刚刚");
					addBead.setCom_cont(sendContent);
					addBead.setCom_past(past_content);
					addBead.setUser_past(past_name);
					// Index 0 puts the new comment right under the header, at list position 1. The
					// text is sendContent, the value captured when send was tapped, so it matches
					// what was posted even if the box was edited meanwhile.
					// The next send is a top-level comment again, as the hint says.
					toID = 0;
					past_content = "";
					past_name = "";
					mPingLunBeads.add(0,addBead);
					// The count arrives as a string and must be a plain decimal integer, or
					// parseInt throws. For example, "12" becomes "13". With no detail loaded
					// there is no count and no adapter yet.
					if (mSheTuanBead != null) {
						int com_count = Integer.parseInt(mSheTuanBead.getCom_count());
						com_count++;
						mSheTuanBead.setCom_count(Integer.toString(com_count));
						myAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(HuodongXiangQin.this, "服务器异常！", 1000).show();
				}

			}
		};
		mSheTuanListView.setOnLoadListener(new SheTuanListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Each load request hides the keyboard, then asks for the page held in progress.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				getHttpPinglunData();
			}
		});
		// AbsListView keeps a single scroll listener, so this one passes each event on to
		// mSheTuanListView's own onScrollStateChanged and onScroll.
		mSheTuanListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mSheTuanListView.onScrollStateChanged(view, scrollState);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				// 正在滚动
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// The keyboard is hidden as soon as the user drags or flings, but not when
					// scrolling stops.
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					break;
				// 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
				case OnScrollListener.SCROLL_STATE_FLING:
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mSheTuanListView.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// finish is overridden below to also hide the keyboard and set the exit animation.
				finish();
			}
		});
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the edit box rather than s. Only the exact empty string disables send, so
				// whitespace alone enables it; initView starts send unclickable to match the empty
				// box.
				if (comment.getText().toString().equals("")) {
					send.setClickable(false);
					send.setTextColor(getResources().getColor(
							R.color.comment_send_null));
				} else {
					send.setClickable(true);
					send.setTextColor(getResources().getColor(
							R.color.comment_send));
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
				// comment_flag blocks a second post until mHandler3 has handled the first. An
				// empty box sends nothing and leaves the flag clear.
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

	/**
	 * Finds the views and creates the empty comment list and a placeholder detail; the list
	 * created here is the one later shared with MyAdapter.
	 */
	private void initView() {
		mSheTuanListView = (SheTuanListView) findViewById(R.id.shetuan_xiangqing_listview);
		mPingLunBeads = new ArrayList<PingLunBead>();
		mPingLunBead = new PingLunBead();
		mSheTuanBead = new SheTuanBead();
		Titlebar = (View) findViewById(R.id.shetuan_xiangqing_titlebar);
		titleTextView = (TextView) Titlebar.findViewById(R.id.bar_title);
		titleTextView.setText("活 动");
		backImageView = (ImageView) Titlebar.findViewById(R.id.top_back);
		// 评论为空
		comment_null = (LinearLayout) findViewById(R.id.comment_null);
		// 编辑框和发送
		comment = (EditText) findViewById(R.id.shetuan_xiangqing_edit);
		send = (TextView) findViewById(R.id.shetuan_xiangqing_send);
		send.setClickable(false);
	}

	/**
	 * 活动详情
	 */
	private void getHttpShetuanData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act_id", mHuodongID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils1 = new HttpUtils("index.php/Home/Index/get_act_info",
				jsonObject.toString(), this);
		// goHttp runs on a new thread and its String result is posted to mHandler2. That Handler
		// was created on the main thread in onCreate, so the reply is handled where views may be
		// changed.
		new Thread() {
			@Override
			public void run() {
				String result = httpUtils1.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler2.sendMessage(m);
			}
		}.start();
	}

	/**
	 * 获取评论列表
	 */
	private void getHttpPinglunData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act_id", mHuodongID);
			// The page number is read when the body is built, so the value of progress at call
			// time is the page requested.
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils2 = new HttpUtils("index.php/Home/Index/get_act_com",
				jsonObject.toString(), this);
		// The result goes to mHandler1, which appends the page or handles the status reply.
		new Thread() {
			@Override
			public void run() {
				String result = httpUtils2.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler1.sendMessage(m);
			}
		}.start();
	}

	/**
	 * 发送评论
	 */
	private void getHttpPinglunResult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("act_id", mHuodongID);
			// These hold a reply target only when the reply dialog has set them; after a tap on
			// the header's comment button they are 0 and empty.
			jsonObject.put("toID", toID);
			jsonObject.put("content", sendContent);
			jsonObject.put("past", past_content);
			jsonObject.put("past_name", past_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils3 = new HttpUtils("index.php/home/Index/set_act_com",
				jsonObject.toString(), this);
		// mHandler3 receives the reply, and comment_flag stays true until it does.
		new Thread() {
			@Override
			public void run() {
				String result = httpUtils3.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler3.sendMessage(m);
			}
		}.start();
	}

	@Override
	public void finish() {
		// The keyboard is hidden before super.finish while the window still has its token.
		// overridePendingTransition has to follow finish directly to replace the exit animation.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Renders position 0 as the activity header and every later position p as the comment at
	 * pingLunBeads.get(p - 1). When it binds the header, it also binds the header's click handlers
	 * and installs the list's item-click listener.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<PingLunBead> pingLunBeads;
		private SheTuanBead sheTuanBead;

		private LayoutInflater inflater = null;

		public MyAdapter(Context mContext, List<PingLunBead> PingLunbeads,
				SheTuanBead bead) {
			// Keeps the caller's list and detail objects rather than copies, so changes made
			// through mPingLunBeads and mSheTuanBead appear after notifyDataSetChanged.
			pingLunBeads = PingLunbeads;
			sheTuanBead = bead;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is the header and type 0 a comment row. With getViewTypeCount returning 2,
			// ListView reuses each kind of view only for its own type.
			if (position == 0) {
				return 1;
			} else
				return 0;
		}

		@Override
		public int getCount() {
			// One extra row for the header: with 3 comments the count is 4, and positions 1 to 3
			// map to list indexes 0 to 2. An empty list still gives 1, the header alone.
			return pingLunBeads.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return sheTuanBead;
			} else
				return pingLunBeads.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final viewHolder holder;
			// Only the holder fields for the inflated layout are set. A recycled view of the same
			// type brings the same holder back through its tag.
			if (convertView == null) {
				holder = new viewHolder();
				if (getItemViewType(position) == 1) {
					convertView = inflater.inflate(R.layout.huodong_xiangqing_item1,
							parent, false);
					holder.actheadImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_head_imageview);
					holder.clubnameTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_name_textview);
					holder.actNameTextView = (TextView) convertView
							.findViewById(R.id.huodong_xiaonie_huodong_name);
					holder.kouhaoTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_kouhao_textview);
					holder.haibaoImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_haibao_imageview);
					holder.bodyTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_body_textview);
					holder.niceImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_nice_imageview);
					holder.guanzhuImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xingqin_guanzhu_imageview);
					holder.guanzhuTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_guanzhu_textview);
					// The 收藏 label is set once, at inflation, so a recycled header keeps it.
					holder.guanzhuTextView.setText("收藏");
					holder.niceView = (View) convertView
							.findViewById(R.id.shetuan_xiangqing_nice_linearayout);
					holder.pinglunView = (View) convertView
							.findViewById(R.id.shetuan_xiangqing_pinglun_linearayout);
					holder.guanzhuView = (View) convertView
							.findViewById(R.id.shetuan_xiangqing_guanzhu_linearayout);
					holder.pinglunshulianTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_pinglun_textview);
					holder.canyuView = (View) convertView
							.findViewById(R.id.huodong_xiangqing_canjia_linearlayout);
					holder.jieguoView = (View) convertView
							.findViewById(R.id.huodong_xiangqing_jieguo_linearlayout);
				} else {
					convertView = inflater
							.inflate(R.layout.shetuan_xianqing_item2, parent,
									false);
					holder.userheadImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_userhead_imageview);
					holder.usernameTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_username_textview);
					holder.loushuTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_userloushu_textview);
					holder.timeTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_time_textview);
					holder.pinglunTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_userbody_textview);
					holder.past_comment = (TextView)convertView.findViewById(R.id.past_comment);
				}
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			if (getItemViewType(position) == 1) {
				// getCom_count is shown as it is, so a count raised by mHandler3 appears the next
				// time the header is bound.
				holder.pinglunshulianTextView.setText("评论"
						+ sheTuanBead.getCom_count() + "条");
				// Each image URL is the R.string.URL resource followed by the relative path from
				// the reply. The round avatar loads only when act_por is non-empty, and act_por
				// must not be null, because equals is called on it.
				if (!sheTuanBead.getact_por().equals("")) {
					new roundCacheImageAsyncTask(holder.actheadImageView,
							mContext).execute(getResources().getString(
							R.string.URL)
							+ sheTuanBead.getact_por());
				}
				holder.clubnameTextView.setText(sheTuanBead.getShetuan_name());
				holder.actNameTextView.setText(sheTuanBead.getact_name());
				// 口号
				holder.kouhaoTextView.setText(sheTuanBead.getact_slo());
				new CacheImageAsyncTask(holder.haibaoImageView, mContext)
						.execute(getResources().getString(R.string.URL)
								+ sheTuanBead.getact_img());
				holder.bodyTextView.setText(sheTuanBead.getact_brief());
				// pat and focus are the strings "1" or "0" and must be present, because equals is
				// called on them; "1" selects the highlighted icon.
				if (sheTuanBead.getPat().equals("1")) {
					holder.niceImageView.setImageResource(R.drawable.diannice);
				} else {
					holder.niceImageView.setImageResource(R.drawable.nice);
				}
				if (sheTuanBead.getFocus().equals("1")) {
					holder.guanzhuImageView
							.setImageResource(R.drawable.dianguanzhu);
				} else {
					holder.guanzhuImageView
							.setImageResource(R.drawable.guanzhu_ic);
				}
			} else {
				// The avatar loads only when user_por is set. A locally added row has it only if
				// head_pic is saved and is not "0".
				if (pingLunBeads.get(position - 1).getUser_por() != null
						&& !pingLunBeads.get(position - 1).getUser_por().equals("")) {
					new roundCacheImageAsyncTask(holder.userheadImageView,
							mContext).execute(getResources().getString(
							R.string.URL)
							+ pingLunBeads.get(position - 1).getUser_por());
				}
				holder.usernameTextView.setText(pingLunBeads.get(position - 1)
						.getUser_name());
				// The floor label is always left blank.
				holder.loushuTextView.setText("");
				holder.timeTextView.setText(pingLunBeads.get(position - 1)
						.getCom_time());
				holder.pinglunTextView.setText(pingLunBeads.get(position - 1)
						.getCom_cont());
				// The quoted line shows only on replies: for user_past A and com_past hi it reads
				// 回复  A  : hi. A recycled row hides it again when the new comment has no
				// user_past.
				if((pingLunBeads.get(position - 1).getUser_past() == null) || (pingLunBeads.get(position - 1).getUser_past().equals(""))){
					holder.past_comment.setVisibility(View.GONE);
				}else{
					holder.past_comment.setVisibility(View.VISIBLE);
					holder.past_comment.setText("回复  " + pingLunBeads.get(position - 1).getUser_past() + "  : " + pingLunBeads.get(position - 1).getCom_past());
				}
			}
			// The header's click handlers are bound again on each header bind, so they always
			// capture the current holder.
			if (getItemViewType(position) == 1) {
				// 参与
				holder.canyuView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 隐藏键盘
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										comment.getWindowToken(), 0);
								// The keyboard is hidden, then AddPopWindow_join is shown for this
								// activity id, anchored at the join view.
								AddPopWindow_join addWindow = new AddPopWindow_join(
										HuodongXiangQin.this, mHuodongID);
								addWindow.showPopupWindow(holder.canyuView);
							}
						});
				// nice
				holder.niceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The icon and pat change before the request goes out. A reply other than
						// "0" puts both back, and "0" broadcasts the new state through sendForUI.
						if (!nice_flag) {
							nice_flag = true;
							if (sheTuanBead.getPat().equals("0")) {
								holder.niceImageView
										.setImageResource(R.drawable.diannice);
								sheTuanBead.setPat("1");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", mHuodongID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Created on the main thread during the click, so handleMessage
								// runs there and may change the holder's views.
								final Handler handler1 = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										nice_flag = false;
										String relString = (String) msg.obj;
										if (relString.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络异常",
													500).show();
											holder.niceImageView
													.setImageResource(R.drawable.nice);
											sheTuanBead.setPat("0");
										}
									}
								};
								// This local httpUtils1 hides the activity field of the same name;
								// the worker thread reads this final local.
								final HttpUtils httpUtils1 = new HttpUtils(
										"index.php/home/index/add_pat_act",
										jsonObject.toString(), mContext);
								new Thread() {
									@Override
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}
								}.start();
							} else {
								// The undo path follows the same optimistic pattern with
								// rm_pat_act, and a failed reply restores pat to "1".
								holder.niceImageView
										.setImageResource(R.drawable.nice);
								sheTuanBead.setPat("0");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", mHuodongID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										nice_flag = false;
										String relString2 = (String) msg.obj;
										if (relString2.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络异常",
													500).show();
											holder.niceImageView
													.setImageResource(R.drawable.diannice);
											sheTuanBead.setPat("1");
										}
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils(
										"index.php/home/index/rm_pat_act",
										jsonObject.toString(), mContext);
								new Thread() {
									@Override
									public void run() {
										String result = httpUtils2.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler2.sendMessage(m);
									}
								}.start();
							}
						}
					}
				});
				// 评论
				holder.pinglunView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清空输入框
						if (!comment.getText().toString().equals("")
								&& replyPosition != 0) {
							// Only a leftover reply draft, where replyPosition is not 0, is
							// cleared when switching to a top-level comment; a top-level draft is
							// kept.
							comment.setText("");
							replyPosition = 0;
						}
						// 获取焦点
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
						imm.showSoftInput(comment,
								InputMethodManager.SHOW_FORCED);
						// Resets the reply target so the next send is a top-level comment, and the
						// hint matches it.
						toID = 0;
						past_content = "";
						past_name = "";
						comment.setHint("评论");
					}
				});

				// 点击评论项弹出复制、回复、查看操作框
				mSheTuanListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> Lv,
									View view, int position, long id) {
								now_position = position;
								// Position 0 is the header, and positions past the last comment,
								// such as a footer row, are ignored: with 5 comments, only
								// positions 1 to 5 open the dialog.
								if (now_position != 0 && now_position <= mPingLunBeads.size()) {
									final AlertDialog alertDialog = new AlertDialog.Builder(
											HuodongXiangQin.this).create();
									alertDialog.show();
									Window window = alertDialog.getWindow();
									window.setContentView(R.layout.comment);
									TextView Copy = (TextView) window
											.findViewById(R.id.to_copy);
									TextView To_comment = (TextView) window
											.findViewById(R.id.to_comment);
									TextView To_look = (TextView) window
											.findViewById(R.id.to_look);
									// Set as soon as the dialog opens, before any button is
									// chosen. Copy puts past_content on the clipboard, and reply
									// keeps both values for the send request.
									past_content = mPingLunBeads.get(now_position-1).getCom_cont();
									past_name = mPingLunBeads.get(now_position - 1).getUser_name();
									Copy.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											ClipboardManager cmb = (ClipboardManager) getApplicationContext()
													.getSystemService(
															Context.CLIPBOARD_SERVICE);
											cmb.setText(past_content);
											alertDialog.cancel();
										}
									});
									To_comment
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													alertDialog.cancel();
													// 清空输入框
													if (!comment.getText()
															.toString()
															.equals("")
															&& replyPosition != now_position) {
														// The box is cleared only when it holds a draft for
														// a different row, so choosing reply on the same row
														// again keeps the draft.
														comment.setText("");
													}
													replyPosition = now_position;
													// 移动到顶端
													mSheTuanListView
															.smoothScrollToPositionFromTop(
																	now_position,
																	0);
													// The chosen comment is scrolled to the top, and its
													// user_org_id becomes the reply target sent as toID.
													toID = mPingLunBeads.get(
															now_position - 1)
															.getFromID();
													comment.setFocusable(true);
													// 获取焦点
													InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
													imm.showSoftInput(comment,
															InputMethodManager.SHOW_FORCED);
													comment.setHint("回复"
															+ mPingLunBeads
																	.get(now_position - 1)
																	.getUser_name());
													past_name = mPingLunBeads.get(now_position - 1).getUser_name();
												}
											});
									To_look.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.cancel();
											Intent i = new Intent(
													HuodongXiangQin.this,
													PersonInfo.class);
											// PersonInfo receives the commenter's user_org_id as
											// an int extra.
											i.putExtra(
													"user_org_id",
													pingLunBeads.get(
															now_position - 1)
															.getFromID());
											startActivity(i);
										}
									});
								}
							}

						});
				// 关注
				holder.guanzhuView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The same optimistic toggle as pat, except that favouriting also sets or
						// removes a push tag built from "hd" plus the activity id, so id 15 passes
						// hd15 to getTagsList. A failed reply reverts the icon, focus and the tag.
						if (!focus_flag) {
							focus_flag = true;
							if (sheTuanBead.getFocus().equals("0")) {
								holder.guanzhuImageView
										.setImageResource(R.drawable.dianguanzhu);
								sheTuanBead.setFocus("1");
								List<String> tags = PushUtils
										.getTagsList("hd" + mHuodongID);
								PushManager.setTags(HuodongXiangQin.this, tags);
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", mHuodongID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler1 = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										focus_flag = false;
										String relString1 = (String) msg.obj;
										if (relString1.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络错误",
													500).show();
											holder.guanzhuImageView
													.setImageResource(R.drawable.guanzhu_ic);
											sheTuanBead.setFocus("0");
											List<String> tags = PushUtils
													.getTagsList("hd"
															+ mHuodongID);
											PushManager.delTags(
													HuodongXiangQin.this, tags);
										}
									}
								};
								final HttpUtils httpUtils1 = new HttpUtils(
										"index.php/home/index/add_col",
										jsonObject.toString(), mContext);
								new Thread() {
									@Override
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}
								}.start();
							} else {
								// Clearing removes the tag before the request goes out, and a
								// failed reply adds it back.
								holder.guanzhuImageView
										.setImageResource(R.drawable.guanzhu_ic);
								sheTuanBead.setFocus("0");
								List<String> tags = PushUtils.getTagsList("hd"
										+ mHuodongID);
								PushManager.delTags(HuodongXiangQin.this, tags);
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", mHuodongID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										focus_flag = false;
										String relString2 = (String) msg.obj;
										if (relString2.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络错误",
													500).show();
											holder.guanzhuImageView
													.setImageResource(R.drawable.dianguanzhu);
											sheTuanBead.setFocus("1");
											List<String> tags = PushUtils
													.getTagsList("hd"
															+ mHuodongID);
											PushManager.setTags(
													HuodongXiangQin.this, tags);
										}
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils(
										"index.php/home/index/re_col",
										jsonObject.toString(), mContext);
								new Thread() {
									@Override
									public void run() {
										String result = httpUtils2.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler2.sendMessage(m);
									}
								}.start();
							}
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * One holder type serves both layouts: a header view fills only the header fields and a
		 * comment view only the comment fields.
		 */
		public class viewHolder {
			public ImageView userheadImageView;
			public TextView usernameTextView;
			public TextView loushuTextView;
			public TextView timeTextView;
			public TextView pinglunTextView;
			public TextView past_comment;
			public ImageView actheadImageView;
			public TextView clubnameTextView;
			public TextView actNameTextView;
			public TextView kouhaoTextView;
			public ImageView haibaoImageView;
			public TextView bodyTextView;
			public ImageView niceImageView;
			public ImageView guanzhuImageView;
			public TextView guanzhuTextView;
			public View niceView;
			public View pinglunView;
			public View guanzhuView;
			public TextView pinglunshulianTextView;
			public View canyuView;
			public View jieguoView;
		}
	}

	/**
	 * 
	 * @category 评论实体类
	 */
	private class PingLunBead {
		/**
		 * Gson fills these fields by name from each element of a comment page. A null or empty
		 * user_past marks a top-level comment when the row is drawn.
		 */
		private String user_por;
		private String user_name;
		/**
		 * Read through getFromID; it serves as both the reply target id and the PersonInfo extra.
		 */
		private int user_org_id;
		private String com_time;
		private String com_cont;
		private String com_past;
		private String user_past;

		public String getCom_past() {
			return com_past;
		}

		public void setCom_past(String com_past) {
			this.com_past = com_past;
		}

		public String getUser_past() {
			return user_past;
		}

		public void setUser_past(String user_past) {
			this.user_past = user_past;
		}

		public PingLunBead() {
			super();
		}

		public PingLunBead(String user_por, String user_name, String com_time,
				String com_cont) {
			super();
			this.user_por = user_por;
			this.user_name = user_name;
			this.com_time = com_time;
			this.com_cont = com_cont;
		}

		public String getUser_por() {
			return user_por;
		}

		public void setUser_por(String user_por) {
			this.user_por = user_por;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public int getFromID() {
			return this.user_org_id;
		}

		public void setFromID(int fromID) {
			this.user_org_id = fromID;
		}

		public String getCom_time() {
			return com_time;
		}

		public void setCom_time(String com_time) {
			this.com_time = com_time;
		}

		public String getCom_cont() {
			return com_cont;
		}

		public void setCom_cont(String com_cont) {
			this.com_cont = com_cont;
		}

	}

	/**
	 * 
	 * @category 活动详情实体类
	 */
	private class SheTuanBead {
		/**
		 * Gson fills these fields by name from the detail reply, so its keys are shetuan_por,
		 * shetuan_slo and com_cout, even though the accessors say act_por, act_slo and com_count.
		 */
		private String shetuan_name;
		private String act_name;
		private String shetuan_por;
		private String shetuan_slo;
		private String act_img;
		private String act_brief;
		private String pat;
		private String focus;
		private String com_cout;

		public SheTuanBead() {
			super();
		}

		public SheTuanBead(String shetuanname, String act_name,
				String act_por, String act_slo, String act_img,
				String act_brief, String pat, String focus,String com_count) {
			super();
			this.shetuan_name = shetuanname;
			this.act_name = act_name;
			this.shetuan_por = act_por;
			this.shetuan_slo = act_slo;
			this.act_img = act_img;
			this.act_brief = act_brief;
			this.pat = pat;
			this.focus = focus;
			this.com_cout = com_count;
		}

		public String getact_name() {
			return act_name;
		}

		public void setact_name(String act_name) {
			this.act_name = act_name;
		}

		public String getact_por() {
			return shetuan_por;
		}

		public void setact_por(String act_por) {
			this.shetuan_por = act_por;
		}

		public String getact_slo() {
			return shetuan_slo;
		}

		public void setact_slo(String act_slo) {
			this.shetuan_slo = act_slo;
		}

		public String getact_img() {
			return act_img;
		}

		public void setact_img(String act_img) {
			this.act_img = act_img;
		}

		public String getact_brief() {
			return act_brief;
		}

		public void setact_brief(String act_brief) {
			this.act_brief = act_brief;
		}

		public String getPat() {
			return pat;
		}

		public void setPat(String pat) {
			this.pat = pat;
		}

		public String getFocus() {
			return focus;
		}

		public void setFocus(String focus) {
			this.focus = focus;
		}

		public String getCom_count() {
			return com_cout;
		}

		public void setCom_count(String com_count) {
			this.com_cout = com_count;
		}

		public String getShetuan_name() {
			return shetuan_name;
		}

		public void setShetuan_name(String shetuan_name) {
			this.shetuan_name = shetuan_name;
		}

	}

	/**
	 * Broadcasts the change_act_UI action with the activity id and the current pat and focus
	 * strings. It reads them from mSheTuanBead, the same object the header clicks change, and is
	 * called only after a toggle reply of "0".
	 */
	public void sendForUI() {
		String callUI = "change_act_UI";
		Intent call_intent = new Intent();
		call_intent.setAction(callUI);
		call_intent.putExtra("act_id", mHuodongID);
		call_intent.putExtra("nice", mSheTuanBead.getPat());
		call_intent.putExtra("focus", mSheTuanBead.getFocus());
		sendBroadcast(call_intent);
	}
}
