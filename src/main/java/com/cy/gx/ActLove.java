/*
 * Shows a paged list of activity rows fetched from the server path in URL, with an empty-state
 * view and a detail screen on tap. getHttpData sends {"progress": n} through HttpUtils on a worker
 * thread and posts the reply string to mHandler, which runs on the main thread. The handler either
 * shows an error toast, handles the end-of-data marker "0", or parses a JSON array of ActBead rows
 * into mBeads. progress, mBeads, null_flag and mAdapter are shared by the handler, the load
 * listener and the item click listener. progress only advances after a page is parsed, so after an
 * error reply the next load asks for the same page.
 */
package com.cy.gx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.util.HttpUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLove extends Activity implements View.OnClickListener{
	
	private HttpUtils httpUtils;
	private String URL = "index.php/home/index/get_col_act";
	private ImageView back;
	private LinearLayout act_love_null;
	private SheTuanListView mLv;
	private MyAdapter mAdapter;
	private List<ActBead> mBeads;
	/**
	 * Page number sent with each request. It starts at 1, and a page-1 reply replaces the list
	 * instead of extending it.
	 */
	private int progress = 1;
	/**
	 * Set once the server answers "0" after rows were loaded. While it is true, the load listener
	 * sends no more requests.
	 */
	private boolean null_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_love);
		
		initView();
		initEvent();
		// Assigned before the first getHttpData call below, because the worker thread posts its
		// reply through this field.
		mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Replies are matched as exact strings, so anything not equal to one of the four
				// markers is parsed as a JSON array.
				String relString = (String)msg.obj;
				if(relString.equals("{ \"rel\" : 666 }")){
					Toast.makeText(ActLove.this,"服务器网络异常！", 1000).show();
				}else if(relString.equals("{ \"rel\" : 408 }")){
					Toast.makeText(ActLove.this,"网络异常", 1000).show();
				}else if(relString.equals("0")){
					mLv.removeFoot();
					if(mBeads.size() == 0){
						act_love_null.setVisibility(View.VISIBLE);
					}else{
						if(!null_flag){
							null_flag =true;
							Toast.makeText(ActLove.this, "数据加载完毕", 1000).show();
							View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.no_more_for_lv, null);
							mLv.addFooterView(v);
						}
					}
				}else if(relString.equals("-1")){
					Toast.makeText(ActLove.this,"刷新失败", 1000).show();
				}else{
					// A parsed page clears the end flag so paging can resume.
					null_flag = false;
					act_love_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<ActBead> beads = gson.fromJson(relString, new TypeToken<List<ActBead>>() {}.getType());
					// Page 1 replaces the rows and creates the adapter, while later pages append.
					// Example: a first reply of 10 rows leaves mBeads at 10 and progress at 2; a
					// second reply of 10 makes 20 rows and progress 3.
					if(progress == 1){
						mBeads.clear();
					}
					for(int i=0;i<beads.size();i++){
						ActBead bead = beads.get(i);
						mBeads.add(bead);
					}
					if(progress == 1){
						mAdapter = new MyAdapter(ActLove.this,mBeads);
						mLv.setAdapter(mAdapter);
					}
					progress++;
					mAdapter.notifyDataSetChanged();
				}
				// Runs for every reply, error replies included, so the list view leaves its
				// loading state.
				mLv.loadComplete();
			}
		};
		getHttpData();
	}
	
	/**
	 * 
	 * 初始化
	 */
	private void initView() {
		back = (ImageView)findViewById(R.id.act_love_back);
		act_love_null = (LinearLayout) findViewById(R.id.act_love_null);
		mLv = (SheTuanListView)findViewById(R.id.act_love_listview);
		// The same list object is handed to MyAdapter, so rows appended by the handler appear
		// after notifyDataSetChanged.
		mBeads = new ArrayList<ActBead>();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.act_love_back:
			finish();
			break;
		}
	}
	
	private void initEvent() {
		back.setOnClickListener(this);
		mLv.setOnLoadListener(new SheTuanListView.OnLoadListener(){

			@Override
			public void onLoad() {
				if(!null_flag)
					getHttpData();
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActLove.this, HuodongXiangQin.class);
				// The clicked position indexes mBeads directly to find the row's act_id.
				String ID = mBeads.get(position).getActID();
				intent.putExtra("act_id", ID);
				startActivity(intent);
			}
		});
	}
	
	private void getHttpData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new HttpUtils is built for each call and kept in the field the worker thread reads.
		// goHttp runs off the main thread, and its result is handed to mHandler.
		httpUtils = new HttpUtils(URL, jsonObject.toString(), this);
		new Thread(){
			@Override
			public void run(){
				String result = httpUtils.goHttp();
				android.os.Message msg = android.os.Message.obtain();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private Handler mHandler; 
	
	/**
	 * Binds the shared bead list to act_love_item rows, reusing recycled row views through a
	 * viewHolder stored as the view's tag.
	 */
	private class MyAdapter extends BaseAdapter{
		
		private Context mContext = null;
		private List<ActBead> Beads;
		private LayoutInflater inflater;
		private viewHolder holder;
		
		public MyAdapter(Context ctx,List<ActBead> Beads){
			//初始化ListView数组数据
			this.Beads = Beads;
			//获取上下文
			mContext  = ctx;
			//获取ListView各项一堆控件对应的容器
			inflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount(){
			//返回ListView有多少项
			return Beads.size();
		}
		@Override
		public Object getItem(int position){
			//根据position这个整形参数来返回数组中的对象
			return Beads.get(position);
		}
		@Override
		public long getItemId(int position){
			//根据position来返回position
			return position;
		}
		
		@Override
		public View getView(final int position,View convertView,ViewGroup parent){
			//如果convertView传过来的为空，则加载布局，否则使用convertView
			if(convertView == null){
				holder = new viewHolder();
				//获取布局文件里面的控件
				convertView = inflater.inflate(R.layout.act_love_item,parent,false);
				holder.act_pic = (ImageView)convertView.findViewById(R.id.act_love_pic);
				holder.act_name = (TextView)convertView.findViewById(R.id.act_love_name);
				holder.act_time = (TextView)convertView.findViewById(R.id.act_love_acttime);
				holder.act_clubname = (TextView)convertView.findViewById(R.id.act_love_clubname);
				convertView.setTag(holder);
			}else{
				holder = (viewHolder)convertView.getTag();
			}
			// Fetches a picture only when club_por is non-empty. It is a path appended to the base
			// URL resource. Otherwise a recycled row gets the layout's default picture back.
			if(!Beads.get(position).getActPor().equals("")){
				new roundCacheImageAsyncTask(holder.act_pic,mContext).execute(getResources().getString(R.string.URL)+Beads.get(position).getActPor());
			}else{
				holder.act_pic.setImageResource(R.drawable.head);
			}
			holder.act_name.setText(Beads.get(position).getActName());
			holder.act_time.setText("发布时间："+Beads.get(position).getActTime());
			holder.act_clubname.setText("协会："+Beads.get(position).getActClub());
			return convertView;
		}	
		private class viewHolder{
			
			private TextView act_name;
			private ImageView act_pic;
			private TextView act_time;
			private TextView act_clubname;
		}
	}
	
	/**
	 * Filled by Gson through its field names, so the JSON keys must be act_id, act_name, act_time,
	 * club_name and club_por. The getters only read these fields.
	 */
	private class ActBead {
		private String act_id;
		private String act_name;
		private String act_time;
		private String club_name;
		private String club_por;
		
		public String getActID(){
			return this.act_id;
		}
		public String getActPor(){
			return this.club_por;
		}
		public String getActName(){
			return this.act_name;
		}
		public String getActClub(){
			return this.club_name;
		}
		public String getActTime(){
			return this.act_time;
		}
	}
	/**
	 * Every close, including the one from the back arrow, plays the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
