/*
 * Shows a paged list of club activity messages loaded from a server endpoint. onCreate clears the
 * "message_act" flag in the MESSAGE_DATA preferences, binds views and listeners, creates the
 * main-thread handler, then requests page 1. Each request runs HttpUtils.goHttp on a background
 * thread and posts the raw reply string to mHandler. The handler either reacts to a fixed sentinel
 * reply or parses a JSON array of ActBead, appending it to mBeads and advancing progress.
 * Pull-to-refresh restarts at page 1, while load-more asks for the current progress page.
 */
package com.cy.gx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.util.CacheImageAsyncTask;
import com.cy.util.HttpUtils;
import com.cy.util.MessageListView;
import com.cy.util.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAct extends Activity implements View.OnClickListener{

	private MyAdapter mAdapter;
	private List<ActBead> mBeads;
	private Handler mHandler;
	private HttpUtils httpUtils;
	
	/**
	 * Sent as "progress" in the request body. It starts at 1 and is incremented after each parsed
	 * page, so the next load-more asks for the following page.
	 */
	private int progress = 1;//页数
	/**
	 * Counts title bar taps inside a 2-second window. A second tap within the window scrolls the
	 * list to the top.
	 */
	private int top_count = 0;
	private String URL = "index.php/home/index/get_club_msg";
	
	/**
	 * Set when the server replies "0" while items are already shown. While set, load-more ends at
	 * once without a request. The next parsed page clears it.
	 */
	private boolean null_flag = false;
	private LinearLayout message_act_null;
	private RelativeLayout Titlebar;
	private ImageView back;
	
	private MessageListView mLv;
	private ActBead mBead; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_act);
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"MESSAGE_DATA", Activity.MODE_PRIVATE);
		SharedPreferencesUtils mySharedPreferencesUtils = new SharedPreferencesUtils(
				mySharedPreferences);
		mySharedPreferencesUtils.clearFlag("message_act");
		initView();
		initEvent();
		// Created in onCreate with no looper argument, so it runs on the main thread. It must
		// exist before getHttpData below, because the worker thread posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String relString = (String) msg.obj;
				// Replies are matched as exact strings. Any reply that is not one of these
				// sentinels is parsed as a JSON array of items.
				if (relString.equals("{ \"rel\" : 666 }")) {// 服务器网络异常
					Toast.makeText(MessageAct.this, "服务器网络异常！", 1000).show();
					mLv.loadComplete();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(MessageAct.this, "网络异常", 1000).show();
					mLv.loadComplete();
				} else if (relString.equals("0")) {
					if (mBeads.size() == 0) {
						message_act_null.setVisibility(View.VISIBLE);
					} else if (null_flag == false) {
						null_flag = true;
						Toast.makeText(MessageAct.this, "数据加载完毕", 1000).show();
					}
					mLv.loadComplete();
				} else if (relString.equals("-1")) {
					Toast.makeText(MessageAct.this, "刷新失败", 1000).show();
					mLv.loadComplete();
				} else {
					null_flag = false;
					message_act_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<ActBead> beads = gson.fromJson(relString,
							new TypeToken<List<ActBead>>() {
							}.getType());
					// Page 1 (first load or refresh) replaces the list instead of appending to it.
					if (progress == 1) {
						mBeads.clear();
					}
					for (int i = 0; i < beads.size(); i++) {
						ActBead bead = beads.get(i);
						mBeads.add(bead);
					}
					// The adapter wraps mBeads itself, so later pages only need
					// notifyDataSetChanged. For example, page 1 returns 10 items and progress
					// becomes 2; the next load-more sends 2, appends its items and leaves progress
					// at 3.
					if(progress == 1)
					{
						mAdapter = new MyAdapter(MessageAct.this,mBeads);
						mLv.setAdapter(mAdapter);
					}
					progress++;
					mAdapter.notifyDataSetChanged();
					mLv.loadComplete();
				}
			}
		};
		getHttpData();
	}
	/**
	 * Builds the body {"progress": n} from progress as it is when called, then sends the request
	 * off the main thread.
	 */
	private void getHttpData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils = new HttpUtils(URL, jsonObject.toString(), this);
		// Each thread sends its own request, even when a refresh and a load-more start together.
		final HttpUtils request = httpUtils;
		new Thread() {
			public void run() {
				String result = request.goHttp();
				android.os.Message msg = android.os.Message.obtain();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	private void initEvent()
	{
		back.setOnClickListener(this);
		// Each tap raises the count and schedules a reset to 0 two seconds later. For example, a
		// tap at 0 s gives 1 and a tap at 1 s gives 2, which scrolls the list; the first timer
		// clears the count at 2 s.
		Titlebar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				top_count++;
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						top_count = 0;
					}
				}, 2000);
				if (top_count == 2) {
					mLv.smoothScrollToPositionFromTop(0, 0);
				}
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		mLv.setOnLoadListener(new MessageListView.OnLoadListener() {
			public void onLoad() {
				if (null_flag) {
					mLv.loadComplete();
				} else {
					getHttpData();
				}
			}
		});
		mLv.setOnRefreshListener(new MessageListView.OnRefreshListener() {
			public void onLoad() {
				// Resetting to 1 makes the handler clear mBeads and install a fresh adapter when
				// the reply arrives.
				progress = 1;
				getHttpData();
			}
		});
	
	}
	private void initView()
	{
		back = (ImageView)findViewById(R.id.message_act_back);
		Titlebar = (RelativeLayout)findViewById(R.id.titlebar);
		message_act_null = (LinearLayout)findViewById(R.id.message_act_null);
		mLv = (MessageListView)findViewById(R.id.msg_act_LV);
		mBeads = new ArrayList<ActBead>();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.message_act_back:finish();break;
		}
	}
	/**
	 * Both the back icon and the default back handling end here. The broadcast with action
	 * "change_message_UI" reaches any receiver registered for that action.
	 */
	@Override
	public void finish() {
		String callUI = "change_message_UI";
	    Intent call_intent = new Intent();
	    call_intent.setAction(callUI);
	    MessageAct.this.sendBroadcast(call_intent);
		super.finish();
	}
	/**
	 * Gson fills these fields by matching JSON keys of the same names. Keys that are missing leave
	 * a field null.
	 */
	private class ActBead
	{
		public String  club_por;
		public String  club_name;
		public String  act_name;
		public String  act_con;
		
		public ActBead() {
		}

		public void setClub_por(String club_por)
		{
			this.club_por =  club_por;
		}
		public String getClub_por()
		{
			return club_por;
		}
		public void setClub_name(String club_name)
		{
			this.club_name =  club_name;
		}
		public String getClub_name()
		{
			return club_name;
		}
		public void setAct_name(String act_name)
		{
			this.act_name =  act_name;
		}
		public String getAct_name()
		{
			return act_name;
		}
		public void setAct_con(String act_con)
		{
			this.act_con =  act_con;
		}
		public String getAct_con()
		{
			return act_con;
		}
	}
	
	/**
	 * Holds the activity's mBeads list itself, so appended items show up after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<ActBead> Beads;
		private LayoutInflater inflater;
		private Context mContext = null;
		viewHolder holder = null;

		public MyAdapter(Context context, List<ActBead> beads) {
			super();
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
		/**
		 * Recycled rows reuse the holder stored in the view tag. Every call starts a new image
		 * load from the R.string.URL prefix plus club_por into that row's ImageView.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(
						R.layout.message_act_item, parent, false);
				holder.club_pic = (ImageView)convertView.findViewById(R.id.msg_club_pic);
				holder.club_name = (TextView)convertView.findViewById(R.id.msg_club_name);
				holder.act_name = (TextView)convertView.findViewById(R.id.msg_act_name);
				holder.act_content = (TextView)convertView.findViewById(R.id.msg_act_content);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			CacheImageAsyncTask cacheImageAsyncTask = new CacheImageAsyncTask(
					holder.club_pic, mContext);
			cacheImageAsyncTask.execute(getResources().getString(R.string.URL)+Beads.get(position).getClub_por());
			
			holder.club_name.setText(Beads.get(position).getClub_name());
			holder.act_name.setText(Beads.get(position).getAct_name());
			holder.act_content.setText(Beads.get(position).getAct_con());
			return convertView;
		}
		private class viewHolder
		{
			public ImageView club_pic;
			public TextView club_name;
			public TextView act_name;
			public TextView act_content;
			
		}
	}

}
