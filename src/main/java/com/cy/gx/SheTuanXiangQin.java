/*
 * Shows one club's detail page: a header row with the club's info and its like and follow toggles,
 * then a paged list of comments with a box for posting or replying. onCreate reads the club id
 * from the launching intent, defines three main-thread handlers, then requests the club details.
 * Each of getHttpShetuanData, getHttpPinglunData and getHttpPinglunResult runs HttpUtils.goHttp on
 * a fresh thread and posts the raw response string to its own handler. Only a successful details
 * response creates the adapter and asks for the first comment page; later pages come when the list
 * calls onLoad. A posted comment is added locally to the shared mPingLunBeads list, and the reply
 * target held in toID, past_content, past_name and replyPosition is set by the dialog or the
 * comment button and reset after a successful send.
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.info.PersonInfo;
import com.cy.util.CacheImageAsyncTask;
import com.cy.util.HttpUtils;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.SheTuanListView.OnLoadListener;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background threads only read an HttpUtils field and post a Message, so the page's fields are
 * changed only from handlers and listeners running on the main thread.
 */
public class SheTuanXiangQin extends Activity {

	/**
	 * Request objects for the details, comment page and comment post calls; each is read by the
	 * worker thread its getHttp method starts.
	 */
	private HttpUtils httpUtils1, httpUtils2, httpUtils3;
	/**
	 * Set while a like or follow request is in flight and cleared by its handler, so taps in
	 * between are ignored.
	 */
	private boolean nice_flag = false, focus_flag = false;
	/**
	 * progress is the next comment page to ask for, starting at 1. mShetuanID comes from the
	 * "shetuanID" extra. toID is the user id a new comment replies to, with 0 for a comment on the
	 * club itself.
	 */
	private int progress = 1, top_count = 0, mShetuanID, toID = 0;
	/**
	 * Text of the comment being posted, kept so mHandler3 can show it once the server accepts it.
	 */
	private String sendContent = "";
	private EditText comment;
	private TextView send;
	/**
	 * True from a send tap until mHandler3 handles the response, so repeat sends are blocked
	 * meanwhile.
	 */
	private boolean comment_flag = false;
	private int replyPosition = 0;
	private MyAdapter myAdapter;
	private SheTuanListView mSheTuanListView;
	/**
	 * Comments in display order. The adapter keeps this same list, so appending or inserting here
	 * and then calling notifyDataSetChanged updates the rows.
	 */
	private List<PingLunBead> mPingLunBeads;
	private PingLunBead mPingLunBead;
	/**
	 * Club details parsed by mHandler2. It is set to null before each parse, so it stays null when
	 * loading fails; it is the same object the adapter binds and sendForUI reads.
	 */
	private SheTuanBead mSheTuanBead;
	private View Titlebar;
	private TextView titleTextView;
	private ImageView backImageView;
	private Handler mHandler1, mHandler2, mHandler3;
	private LinearLayout comment_null;
	private SharedPreferences mySharedPreferences;
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * List position last tapped in the comment list; the dialog's buttons read it when pressed and
	 * use the comment at index now_position - 1.
	 */
	private int now_position = 0;
	/**
	 * Text and author of the quoted comment, sent with a reply and stored on the locally added
	 * comment; both are empty for a top-level comment.
	 */
	private String past_content = "", past_name = "";
	/**
	 * True until an empty page is first seen, so the end-of-list toast and footer are added only
	 * once.
	 */
	private boolean load_flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shetuan_xiangqing);
		// getIntExtra gives -1 when the extra is absent, and that value is sent to the server as
		// is.
		mShetuanID = this.getIntent().getIntExtra("shetuanID", -1);

		// initView must run first because the handlers and listeners below use the views and the
		// list it creates.
		initView();

		// Handles a comment page response. The two server error bodies show a toast and end the
		// list's loading state, "0" is treated as the end of the comments, "-1" shows a failure
		// toast, and anything else is parsed as a JSON array of comments and appended in order.
		mHandler1 = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				System.out.println("----------handler----" + relString);
				// The body is compared as exact text, so an error reply must match these strings,
				// spaces included.
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(SheTuanXiangQin.this, "服务器网络异常！", 1000)
							.show();
					mSheTuanListView.loadComplete();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(SheTuanXiangQin.this, "网络异常", 1000).show();
					mSheTuanListView.loadComplete();
				} else if (relString.equals("0")) {
					// On an empty page the list's footer is removed. If nothing was ever loaded
					// the empty placeholder appears; otherwise a toast and a no-more footer are
					// added.
					mSheTuanListView.removeFoot();
					if (mPingLunBeads.size() == 0) {
						comment_null.setVisibility(View.VISIBLE);
					} else {
						// load_flag stops later empty responses, such as from reaching the bottom
						// again, from adding a second footer.
						if (load_flag) {
							Toast.makeText(SheTuanXiangQin.this, "没有更多的评论",
									1000).show();
							load_flag = false;
							View v = LayoutInflater
									.from(getApplicationContext()).inflate(
											R.layout.no_more_for_lv, null);
							mSheTuanListView.addFooterView(v);
						}
					}
				} else if (!relString.equals("-1")) {
					comment_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<PingLunBead> beads = gson
							.fromJson(relString,
									new TypeToken<List<PingLunBead>>() {
									}.getType());
					// Example: with 10 comments loaded and a page of 10 arriving, the list grows
					// to 20 and progress goes from 2 to 3, so the next onLoad asks for page 3.
					for (int i = 0; i < beads.size(); i++) {
						PingLunBead bead = beads.get(i);
						mPingLunBeads.add(bead);
					}
					// progress advances only here, so a failed or empty response leaves the same
					// page to be requested next.
					progress++;
					myAdapter.notifyDataSetChanged();
					mSheTuanListView.loadComplete();
				} else {
					Toast.makeText(SheTuanXiangQin.this, "刷新失败", 1000).show();
				}
			}
		};

		// Handles the club details response. Only a parsed object leads to an adapter and the
		// first comment request, so after any error the list has no adapter.
		mHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				mSheTuanBead = null;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(SheTuanXiangQin.this, "服务器网络异常！", 1000)
							.show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(SheTuanXiangQin.this, "网络异常", 1000).show();
				} else if (relString.equals("0")) {
					Toast.makeText(SheTuanXiangQin.this, "数据加载完毕", 1000).show();
				} else if (!relString.equals("-1")) {
					Gson gson = new Gson();
					// Gson fills SheTuanBead fields by matching JSON keys to field names, so the
					// count is read from a "com_cout" key and the level from "club_level".
					mSheTuanBead = gson.fromJson(relString, SheTuanBead.class);
					// The adapter gets the same list and object held in the fields, so later edits
					// to mPingLunBeads or mSheTuanBead appear on notifyDataSetChanged.
					myAdapter = new MyAdapter(SheTuanXiangQin.this,
							mPingLunBeads, mSheTuanBead);
					mSheTuanListView.setAdapter(myAdapter);
					// The first comment page is requested only after the adapter is set, so its
					// response arrives to a list that has one.
					getHttpPinglunData();

				} else {
					Toast.makeText(SheTuanXiangQin.this, "刷新失败", 1000).show();
				}
			}
		};
		// mHandler1 and mHandler2 are assigned above this call because the worker thread it starts
		// posts to mHandler2, which in turn requests comments answered on mHandler1.
		getHttpShetuanData();

		// Handles the post-comment response. "0" is success and "-1" a failure; the error bodies
		// match the other handlers, and any other reply shows a server-error toast.
		mHandler3 = new Handler() {
			public void handleMessage(Message msg) {
				String relString = (String) msg.obj;
				// Cleared before the result is checked, so the user can send again whatever the
				// outcome.
				comment_flag = false;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(SheTuanXiangQin.this, "服务器网络异常！", 1000)
							.show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(SheTuanXiangQin.this, "网络异常", 1000).show();
				} else if (relString.equals("-1")) {
					Toast.makeText(SheTuanXiangQin.this, "评论失败", 1000).show();
				} else if (relString.equals("0")) {
					Toast.makeText(SheTuanXiangQin.this, "评论成功", 1000).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// On success the keyboard is hidden, the box is emptied and the hint is reset
					// to the top-level prompt.
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					comment.setHint("评论");
					comment.setText("");
					// Builds the local copy. Avatar and name come from the USER_DATA preferences;
					// a head_pic of "0" counts as no avatar, and a fixed fallback name is used
					// when none is stored.
					PingLunBead addBead = new PingLunBead();
					mySharedPreferences = getApplication()
							.getSharedPreferences("USER_DATA", MODE_PRIVATE);
					sharedPreferencesUtils = new SharedPreferencesUtils(
							mySharedPreferences, "");
					if (sharedPreferencesUtils.checkFlag("head_pic")
							&& !sharedPreferencesUtils.getFlag("head_pic")
									.equals("0")) {
						addBead.setUser_por(sharedPreferencesUtils
								.getFlag("head_pic"));
					}
					if (sharedPreferencesUtils.checkFlag("name")) {
						addBead.setUser_name(sharedPreferencesUtils
								.getFlag("name"));
					} else {
						addBead.setUser_name("我");
					}
					// The time is a fixed label rather than a timestamp. The quoted text and
					// author are copied here because the reply state is cleared just below.
					addBead.setCom_time("刚刚");
					addBead.setCom_cont(sendContent);
					addBead.setCom_past(past_content);
					addBead.setUser_past(past_name);
					// The new comment is inserted locally at index 0 instead of reloading, so it
					// shows directly under the club header at list position 1. With com_count
					// "12", the header then reads 13.
					// The next send is a top-level comment again, as the hint says.
					toID = 0;
					past_content = "";
					past_name = "";
					mPingLunBeads.add(0, addBead);
					// With no club details loaded there is no count and no adapter yet.
					if (mSheTuanBead != null) {
						int com_count = Integer.parseInt(mSheTuanBead
								.getCom_count()) + 1;
						mSheTuanBead.setCom_count(Integer.toString(com_count));
						myAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(SheTuanXiangQin.this, "服务器异常！", 1000).show();
				}
			}
		};

		// The list calls onLoad when it wants more; the keyboard is hidden, then page progress is
		// requested.
		mSheTuanListView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
				getHttpPinglunData();
			}

		});

		// Setting this listener replaces the list's single scroll listener, so both callbacks pass
		// events to the list's own methods of the same name.
		mSheTuanListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mSheTuanListView.onScrollStateChanged(view, scrollState);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden when the user starts dragging or flinging, and left alone
				// when scrolling stops.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					// 开始惯性滚动
					imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滚动

					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 开始触及滚动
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

		// The title bar's back arrow goes through the overridden finish below.
		backImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Only onTextChanged acts. An empty box makes send unclickable with the idle background;
		// any text makes it clickable with the send background.
		comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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

		// A tap reads the box once into sendContent; empty text or a send already in flight does
		// nothing. Example: two quick taps send one request, since comment_flag stays true until
		// mHandler3 runs.
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Looks up the views, creates the empty comment list and leaves send unclickable until the
	 * watcher sees text. The empty SheTuanBead made here is replaced when mHandler2 runs.
	 */
	private void initView() {
		mSheTuanListView = (SheTuanListView) findViewById(R.id.shetuan_xiangqing_listview);
		mPingLunBeads = new ArrayList<PingLunBead>();
		mPingLunBead = new PingLunBead();
		mSheTuanBead = new SheTuanBead();
		Titlebar = findViewById(R.id.shetuan_xiangqing_titlebar);
		titleTextView = (TextView) Titlebar.findViewById(R.id.bar_title);
		titleTextView.setText("社团详情");
		backImageView = (ImageView) Titlebar.findViewById(R.id.top_back);
		comment_null = (LinearLayout) findViewById(R.id.comment_null);
		comment = (EditText) findViewById(R.id.shetuan_xiangqing_edit);
		send = (TextView) findViewById(R.id.shetuan_xiangqing_send);
		send.setClickable(false);
	}

	/**
	 * Posts {"shetuanID": id} to the club info path and delivers the response string to mHandler2.
	 * A JSONException from put is only printed, and the request is still sent.
	 */
	private void getHttpShetuanData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("shetuanID", mShetuanID);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		httpUtils1 = new HttpUtils("index.php/Club/Index/get_club_info",
				jsonObject.toString(), SheTuanXiangQin.this);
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
	 * Asks for comment page progress of this club. The page number is read when the body is built,
	 * so the request uses its value at call time.
	 */
	private void getHttpPinglunData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("shetuanID", mShetuanID);
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils2 = new HttpUtils("index.php/Club/Index/get_club_comm",
				jsonObject.toString(), SheTuanXiangQin.this);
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
	 * Sends the comment with its reply target: toID 0 and empty past fields for a comment on the
	 * club, or the quoted author's id, text and name for a reply. mHandler3 gets the result.
	 */
	private void getHttpPinglunResult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("shetuanID", mShetuanID);
			jsonObject.put("toID", toID);
			jsonObject.put("content", sendContent);
			jsonObject.put("past", past_content);
			jsonObject.put("past_name", past_name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		httpUtils3 = new HttpUtils("index.php/Club/Index/set_club_comm",
				jsonObject.toString(), SheTuanXiangQin.this);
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

	/**
	 * Adapter over one header row plus the comments: row 0 is the club and row n shows comment n -
	 * 1. Example: with 3 comments getCount is 4, and row 2 binds mPingLunBeads index 1.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<PingLunBead> pingLunBeads;
		private SheTuanBead sheTuanBead;
		private Context mContext = null;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<PingLunBead> PingLunbeads,
				SheTuanBead sheTuanBead) {
			this.pingLunBeads = PingLunbeads;
			this.sheTuanBead = sheTuanBead;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Type 1 is the header and 0 a comment row. With getViewTypeCount at 2 both stay in the
		 * range the list requires, so a recycled view is reused only for a row of the same type.
		 */
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			} else {
				return 0;
			}
		}

		public int getCount() {
			return pingLunBeads.size() + 1;
		}

		/**
		 * Returns the club object for row 0 and a comment for every other row, so callers must
		 * check the row before casting.
		 */
		public Object getItem(int position) {
			if (position == 0) {
				return sheTuanBead;
			} else {
				return pingLunBeads.get(position - 1);
			}
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// One holder class serves both layouts, and only the fields of the inflated layout are
			// set; view-type recycling keeps each holder on rows of its own type.
			viewHolder holder = null;
			if (convertView == null) {
				if (getItemViewType(position) == 1) {
					holder = new viewHolder();
					convertView = inflater.inflate(
							R.layout.shetuan_xiangqing_item1, parent, false);
					holder.clubheadImageView = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_head_imageview);
					holder.clubnameTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_name_textview);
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
					holder.niceView = convertView
							.findViewById(R.id.shetuan_xiangqing_nice_linearayout);
					holder.pinglunView = convertView
							.findViewById(R.id.shetuan_xiangqing_pinglun_linearayout);
					holder.guanzhuView = convertView
							.findViewById(R.id.shetuan_xiangqing_guanzhu_linearayout);
					holder.pinglunshulianTextView = (TextView) convertView
							.findViewById(R.id.shetuan_xiangqing_pinglun_textview);
					holder.levelImageView1 = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_level_imageview1);
					holder.levelImageView2 = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_level_imageview2);
					holder.levelImageView3 = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_level_imageview3);
					holder.levelImageView4 = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_level_imageview4);
					holder.levelImageView5 = (ImageView) convertView
							.findViewById(R.id.shetuan_xiangqing_level_imageview5);
				} else {
					holder = new viewHolder();
					convertView = inflater.inflate(
							R.layout.shetuan_xianqing_item2, parent, false);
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
					holder.past_comment = (TextView) convertView
							.findViewById(R.id.past_comment);
				}
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Header binding. Image paths are relative and are prefixed with the R.string.URL
			// resource before loading.
			if (getItemViewType(position) == 1) {
				holder.pinglunshulianTextView.setText("评论 "
						+ sheTuanBead.getCom_count() + " 条");
				new CacheImageAsyncTask(holder.clubheadImageView, mContext)
						.execute(getResources().getString(R.string.URL)
								+ sheTuanBead.getClub_por());
				holder.clubnameTextView.setText(sheTuanBead.getClub_name());
				holder.kouhaoTextView.setText(sheTuanBead.getClub_slo());
				new CacheImageAsyncTask(holder.haibaoImageView, mContext)
						.execute(getResources().getString(R.string.URL)
								+ sheTuanBead.getClub_img());
				holder.bodyTextView.setText(sheTuanBead.getClub_brief());
				// pat and focus hold "1" or "0"; any value other than "1" shows the unset icon.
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
				// Levels 0 to 5 fill that many of the five stars, so 3 gives three full and two
				// empty. Other values set no star image, and the views keep what they showed.
				switch (sheTuanBead.getLevel()) {
				case 0:
					holder.levelImageView1.setImageResource(R.drawable.banstar);
					holder.levelImageView2.setImageResource(R.drawable.banstar);
					holder.levelImageView3.setImageResource(R.drawable.banstar);
					holder.levelImageView4.setImageResource(R.drawable.banstar);
					holder.levelImageView5.setImageResource(R.drawable.banstar);
					break;
				case 1:
					holder.levelImageView1.setImageResource(R.drawable.star);
					holder.levelImageView2.setImageResource(R.drawable.banstar);
					holder.levelImageView3.setImageResource(R.drawable.banstar);
					holder.levelImageView4.setImageResource(R.drawable.banstar);
					holder.levelImageView5.setImageResource(R.drawable.banstar);
					break;
				case 2:
					holder.levelImageView1.setImageResource(R.drawable.star);
					holder.levelImageView2.setImageResource(R.drawable.star);
					holder.levelImageView3.setImageResource(R.drawable.banstar);
					holder.levelImageView4.setImageResource(R.drawable.banstar);
					holder.levelImageView5.setImageResource(R.drawable.banstar);
					break;
				case 3:
					holder.levelImageView1.setImageResource(R.drawable.star);
					holder.levelImageView2.setImageResource(R.drawable.star);
					holder.levelImageView3.setImageResource(R.drawable.star);
					holder.levelImageView4.setImageResource(R.drawable.banstar);
					holder.levelImageView5.setImageResource(R.drawable.banstar);
					break;
				case 4:
					holder.levelImageView1.setImageResource(R.drawable.star);
					holder.levelImageView2.setImageResource(R.drawable.star);
					holder.levelImageView3.setImageResource(R.drawable.star);
					holder.levelImageView4.setImageResource(R.drawable.star);
					holder.levelImageView5.setImageResource(R.drawable.banstar);
					break;
				case 5:
					holder.levelImageView1.setImageResource(R.drawable.star);
					holder.levelImageView2.setImageResource(R.drawable.star);
					holder.levelImageView3.setImageResource(R.drawable.star);
					holder.levelImageView4.setImageResource(R.drawable.star);
					holder.levelImageView5.setImageResource(R.drawable.star);
					break;
				}

			} else {

				// An avatar is loaded only when a path is present; otherwise the image view is
				// left as it is.
				if (pingLunBeads.get(position - 1).getUser_por() != null
						&& !pingLunBeads.get(position - 1).getUser_por().equals("")) {
					new roundCacheImageAsyncTask(holder.userheadImageView,
							mContext).execute(getResources()
							.getString(R.string.URL)
							+ pingLunBeads.get(position - 1).getUser_por());
				}
				holder.usernameTextView.setText(pingLunBeads.get(position - 1)
						.getUser_name());
				holder.loushuTextView.setText("");
				holder.timeTextView.setText(pingLunBeads.get(position - 1)
						.getCom_time());
				holder.pinglunTextView.setText(pingLunBeads.get(position - 1)
						.getCom_cont());
				// A reply shows its quoted line when user_past is non-empty: a label, then the
				// quoted author and the quoted text.
				if (pingLunBeads.get(position - 1).getUser_past() != null
						&& !pingLunBeads.get(position - 1).getUser_past()
								.equals("")) {
					holder.past_comment.setVisibility(View.VISIBLE);
					holder.past_comment.setText("回复  "
							+ pingLunBeads.get(position - 1).getUser_past()
							+ "  : "
							+ pingLunBeads.get(position - 1).getCom_past());
				} else {
					holder.past_comment.setVisibility(View.GONE);
				}
			}

			// Listeners are attached on every header bind. They close over this holder and the
			// adapter's sheTuanBead, which is the activity's mSheTuanBead.
			if (getItemViewType(position) == 1) {
				final viewHolder holder1 = holder;
				// Like toggle, applied at once: the icon and pat flip, then add_pat or rm_pat is
				// called. A "0" reply broadcasts the new state through sendForUI; any other reply
				// shows a toast and flips both back. nice_flag ignores taps until the reply
				// arrives.
				holder.niceView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!nice_flag) {
							nice_flag = true;
							if (sheTuanBead.getPat().equals("0")) {
								holder1.niceImageView
										.setImageResource(R.drawable.diannice);
								sheTuanBead.setPat("1");

								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("club_id", mShetuanID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// The handler is created inside the click on the main thread, so
								// its handleMessage can reset the icon directly.
								final Handler handler1 = new Handler() {
									public void handleMessage(Message msg) {
										nice_flag = false;
										String relString = (String) msg.obj;
										if (relString.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络错误",
													500).show();
											holder1.niceImageView
													.setImageResource(R.drawable.nice);
											sheTuanBead.setPat("0");
										}
									}
								};
								final HttpUtils httpUtils1 = new HttpUtils(
										"index.php/home/index/add_pat",
										jsonObject.toString(), mContext);

								new Thread() {
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}
								}.start();
							} else {
								holder1.niceImageView
										.setImageResource(R.drawable.nice);
								sheTuanBead.setPat("0");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("club_id", mShetuanID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									public void handleMessage(Message msg) {
										nice_flag = false;
										String relString = (String) msg.obj;
										if (relString.equals("0")) {
											sendForUI();
										} else {
											Toast.makeText(mContext, "网络错误",
													500).show();
											holder1.niceImageView
													.setImageResource(R.drawable.diannice);
											sheTuanBead.setPat("1");
										}
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils(
										"index.php/home/index/rm_pat",
										jsonObject.toString(), mContext);
								new Thread() {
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

				// The comment button switches the box back to a comment on the club. The reply
				// fields are reset, and the keyboard is hidden and then shown forced so it opens
				// on the box.
				holder.pinglunView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// replyPosition holds the list position of the comment being replied to, with 0
						// meaning the club itself. A draft written for a different target is
						// dropped when switching.
						if (!comment.getText().toString().equals("")
								&& replyPosition != 0) {
							// 证明内容不为空，但是点到了其他评论上
							comment.setText("");
							replyPosition = 0;
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);
						imm.showSoftInput(comment, InputMethodManager.SHOW_FORCED);
						toID = 0;
						past_content = "";
						past_name = "";
						comment.setHint("评论");
					}
				});

				// The list's item-click listener is set during the header bind, so it is installed
				// once the header has been drawn and replaced on each redraw. Tapping a comment
				// row opens a dialog with copy, reply and profile actions; row 0 is ignored.
				mSheTuanListView
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> Lv,
									View view, int position, long id) {
								now_position = position;
								if (now_position != 0) {
									// The window content is set after show(), so R.layout.comment
									// replaces what the dialog displays.
									final AlertDialog alertDialog = new AlertDialog.Builder(
											SheTuanXiangQin.this).create();
									alertDialog.show();
									Window window = alertDialog.getWindow();
									window.setContentView(R.layout.comment);
									TextView Copy = (TextView) window
											.findViewById(R.id.to_copy);
									TextView To_comment = (TextView) window
											.findViewById(R.id.to_comment);
									TextView To_look = (TextView) window
											.findViewById(R.id.to_look);
									// Text and author of the tapped comment are stored at tap
									// time; copy uses the text, and a reply sends both.
									past_content = mPingLunBeads.get(
											now_position - 1).getCom_cont();
									past_name = mPingLunBeads.get(
											now_position - 1).getUser_name();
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
									// Reply: a draft written for another comment is cleared, the
									// tapped row scrolls to the top, and toID becomes that
									// comment's author id so the post is addressed to them. The
									// hint then names the author.
									To_comment
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													alertDialog.cancel();
													if (!comment.getText()
															.toString()
															.equals("")
															&& replyPosition != now_position) {
														comment.setText("");
													}
													replyPosition = now_position;
													mSheTuanListView
															.smoothScrollToPositionFromTop(now_position, 0);
													toID = mPingLunBeads.get(
															now_position - 1)
															.getFromID();
													comment.setFocusable(true);
													InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.showSoftInput(comment,
															InputMethodManager.SHOW_FORCED);
													comment.setHint("回复"
															+ mPingLunBeads
																	.get(now_position - 1)
																	.getUser_name());
													past_name = mPingLunBeads
															.get(now_position - 1)
															.getUser_name();
												}

											});
									// Opens PersonInfo with the tapped comment's author id under
									// "user_org_id". pingLunBeads is the same list as
									// mPingLunBeads.
									To_look.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.cancel();
											Intent i = new Intent(
													SheTuanXiangQin.this,
													PersonInfo.class);
											i.putExtra("user_org_id",
													pingLunBeads.get(
															now_position - 1)
															.getFromID());
											startActivity(i);
										}

									});
								}
							}
						});

				// Follow toggle, also applied at once. Besides flipping the icon and focus it adds
				// or removes the push tag "st" plus the club id, such as "st12" for club 12,
				// before calling add_focus or rm_focus. A "0" reply broadcasts and sets
				// SheTuanFragment02.updataFlag; any other reply shows a toast and undoes both the
				// icon and the tag change.
				holder.guanzhuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!focus_flag) {
							focus_flag = true;
							if (sheTuanBead.getFocus().equals("0")) {
								holder1.guanzhuImageView
										.setImageResource(R.drawable.dianguanzhu);
								sheTuanBead.setFocus("1");

								List<String> tags = PushUtils
										.getTagsList("st" + mShetuanID);
								PushManager.setTags(SheTuanXiangQin.this, tags);

								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("club_id", mShetuanID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler1 = new Handler() {
									public void handleMessage(Message msg) {
										focus_flag = false;
										String relString = (String) msg.obj;
										if (relString.equals("0")) {
											sendForUI();
											SheTuanFragment02.updataFlag = true;
										} else {
											Toast.makeText(mContext, "网络异常",
													500).show();
											holder1.guanzhuImageView
													.setImageResource(R.drawable.guanzhu_ic);
											sheTuanBead.setFocus("0");
											List<String> tags = PushUtils
													.getTagsList("st"
															+ mShetuanID);
											PushManager.delTags(
													SheTuanXiangQin.this, tags);
										}
									}
								};
								final HttpUtils httpUtils1 = new HttpUtils(
										"index.php/home/index/add_focus",
										jsonObject.toString(), mContext);
								new Thread() {
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										Message m = Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}
								}.start();
							} else {
								holder1.guanzhuImageView
										.setImageResource(R.drawable.guanzhu_ic);
								sheTuanBead.setFocus("0");

								List<String> tags = PushUtils
										.getTagsList("st" + mShetuanID);
								PushManager.delTags(SheTuanXiangQin.this, tags);

								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("club_id", mShetuanID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									public void handleMessage(Message msg) {
										focus_flag = false;
										String relString = (String) msg.obj;
										if (relString.equals("0")) {
											sendForUI();
											SheTuanFragment02.updataFlag = true;
										} else {
											Toast.makeText(mContext, "网络异常",
													500).show();
											holder1.guanzhuImageView
													.setImageResource(R.drawable.dianguanzhu);
											sheTuanBead.setFocus("1");

											List<String> tags = PushUtils
													.getTagsList("st"
															+ mShetuanID);
											PushManager.setTags(
													SheTuanXiangQin.this, tags);
										}
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils(
										"index.php/home/index/rm_focus",
										jsonObject.toString(), mContext);
								new Thread() {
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
		 * Holds views for either row layout. Header rows use the club, like, follow, count and
		 * star fields; comment rows use the user, time, text and past_comment fields.
		 */
		public class viewHolder {
			public ImageView clubheadImageView,
					haibaoImageView, niceImageView, guanzhuImageView,
					levelImageView1, levelImageView2, levelImageView3,
					levelImageView4, levelImageView5, userheadImageView;
			public TextView clubnameTextView, kouhaoTextView, bodyTextView,
					pinglunshulianTextView, usernameTextView, loushuTextView,
					timeTextView, pinglunTextView, past_comment;
			public View pinglunView, niceView, guanzhuView;

		}

	}

	/**
	 * Club details as parsed by Gson. club_level has no setter and is filled only from JSON, so a
	 * missing key leaves 0 and no stars.
	 */
	private class SheTuanBead {
		private int club_level;
		private String club_name;
		private String club_por;
		private String club_slo;
		private String club_img;
		private String club_brief;
		private String pat;
		private String focus;
		private String com_cout;

		public SheTuanBead() {

		}

		/**
		 * This constructor leaves club_level at 0.
		 */
		public SheTuanBead(String club_name, String club_por, String club_slo,
				String club_img, String club_brief, String pat, String focus,
				String com_count) {
			this.club_name = club_name;
			this.club_por = club_por;
			this.club_slo = club_slo;
			this.club_img = club_img;
			this.club_brief = club_brief;
			this.pat = pat;
			this.focus = focus;
			this.com_cout = com_count;
		}

		public String getClub_name() {
			return club_name;
		}

		public void setClub_name(String club_name) {
			this.club_name = club_name;
		}

		public String getClub_por() {
			return club_por;
		}

		public void setClub_por(String club_por) {
			this.club_por = club_por;
		}

		public int getLevel() {
			return this.club_level;
		}

		public String getClub_slo() {
			return club_slo;
		}

		public void setClub_slo(String club_slo) {
			this.club_slo = club_slo;
		}

		public String getClub_img() {
			return club_img;
		}

		public void setClub_img(String club_img) {
			this.club_img = club_img;
		}

		public String getClub_brief() {
			return club_brief;
		}

		public void setClub_brief(String club_brief) {
			this.club_brief = club_brief;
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

	}

	/**
	 * One comment as parsed by Gson. user_org_id, read through getFromID, is the author's id, used
	 * as the reply target and the profile id; com_past and user_past are set only for replies.
	 */
	private class PingLunBead {

		private String user_por;
		private String user_name;
		private String com_time;
		private String com_cont;
		private int user_org_id;
		private String com_past;
		private String user_past;

		public PingLunBead() {

		}

		/**
		 * This constructor leaves the quoted fields null, which the adapter treats like an empty
		 * user_past.
		 */
		public PingLunBead(String user_por, String user_name, String com_time,
				String com_cont, int fromID) {
			this.user_por = user_por;
			this.user_name = user_name;
			this.com_time = com_time;
			this.com_cont = com_cont;
			this.user_org_id = fromID;
		}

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
			return user_org_id;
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
	 * Leaving the page opens SheTuanActivity before finishing, then plays the in_from_left and
	 * out_from_right animations instead of the default transition.
	 */
	public void finish() {
		Intent shetuan = new Intent(SheTuanXiangQin.this,
				SheTuanActivity.class);
		startActivity(shetuan);
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

	}

	/**
	 * Broadcasts the "change_club_UI" action with the current pat and focus strings as "nice" and
	 * "focus". It is called only after a like or follow request returns "0", so receivers get the
	 * confirmed state, and mSheTuanBead is set by then because the header exists.
	 */
	public void sendForUI() {
		final String callUI = "change_club_UI";
		Intent call_intent = new Intent();
		call_intent.setAction(callUI);
		call_intent.putExtra("nice", mSheTuanBead.getPat());
		call_intent.putExtra("focus", mSheTuanBead.getFocus());
		sendBroadcast(call_intent);
	}

}
