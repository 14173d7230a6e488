/*
 * Shows the clubs the user follows as a list and opens a club's detail screen when a row is
 * tapped. getHttpData asks the server for the list on a new thread and passes the reply string to
 * mHandler1, which runs on the main thread. The handler either shows a toast, shows the
 * empty-state layout, or parses the reply with Gson into ItemBead rows for MyAdapter. The static
 * updataFlag is shared by all instances and controls whether onStart and the "change_club_love_UI"
 * broadcast fetch again. It becomes false after the first list that parses.
 */
package com.cy.gx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/*社团关注Fragment*/
public class SheTuanFragment02 extends Fragment{

	private SharedPreferences mySharedPreferences;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private SheTuanListView mGZliListView;
	/**
	 * Rows read by the click listener by position. initView resets it to an empty list, and each
	 * parsed reply replaces it with the same list the adapter shows.
	 */
	private List<ItemBead> mBeads ;
	private MyAdapter mAdapter;
	private HttpUtils httpUtils;
	/**
	 * Starts true and is set false only by a successful list reply. Because it is static, one
	 * loaded list also stops refetching in later fragment instances and in the receiver.
	 */
	public static boolean updataFlag = true;
	private View view;
	private Handler mHandler1;
	private String jsonString = "";
	private LinearLayout club_null;
	/**
	 * Per instance, so each new fragment registers its own receiver on its first start.
	 */
	private boolean registered = false;
	
	/**
	 * Static so it can be reached from outside the fragment. Each new instance's first start
	 * overwrites it with that instance's receiver.
	 */
	public static  MyReceiver club_updateUI; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so initView and the handler can find child views after onCreateView has returned.
		view = inflater.inflate(R.layout.shetuan_guanzhu, container, false);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public void onStart() {
		super.onStart();
		
		// Views are looked up and data fetched only until one list has loaded; after that the
		// existing adapter is kept. A new fragment (a new clubs screen) has none yet.
		if(updataFlag || mGZliListView == null){
			initView();
			// Sent once this start has made mHandler1, which takes the reply.
			new Handler().post(new Runnable() { public void run() { updata(); } });
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("change_club_love_UI");
		// Registered on the first start only; SheTuanActivity unregisters it in onDestroy.
		if (!registered) {
			club_updateUI = new MyReceiver();
			getActivity().registerReceiver(club_updateUI, filter);
			registered = true;
		}
		// Created on the thread running onStart, which is the main thread, so handleMessage may
		// touch views. It is replaced on every start, and the worker thread sends to whichever
		// handler is current when its reply arrives.
		mHandler1 = new Handler()
		{

			@Override
			public void handleMessage(android.os.Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				String relString = (String) msg.obj;

				// Exact string comparisons, so a reply that differs even in spacing falls through
				// to the JSON branch.
				if(relString.equals("{ \"rel\" : 666 }")){
					Toast.makeText(getActivity(), "服务器网络异常！", 1000).show();
				}else if(relString.equals("{ \"rel\" : 408 }")){
					Toast.makeText(getActivity(), "网络异常", 1000).show();
				}else if(relString.equals("0")){
					// Looked up here when initView has not set it for this view.
					if(club_null == null){
						club_null = (LinearLayout) view
								.findViewById(R.id.club_null);
					}
					club_null.setVisibility(View.VISIBLE);
					// 取消关注了最后一个社团时，列表里也不再留着它
					if(mAdapter != null){
						mAdapter.mBeads.clear();
						mAdapter.notifyDataSetChanged();
					}
				}else if(relString.equals("-1")){
					Toast.makeText(getActivity(), "刷新失败", 1000).show();

				}else{
					// Stops later onStart calls from rebuilding the views and stops the receiver
					// from fetching.
					updataFlag = false;
					club_null.setVisibility(View.GONE);
					Gson gson1 = new Gson();
					// Gson fills ItemBead by field name, so the JSON objects need keys headurl,
					// name, brief and shetuanid.
					List<ItemBead> beads = gson1.fromJson(relString,new TypeToken<List<ItemBead>>(){}.getType());
					mBeads = beads;
					// progress starts at 1, so only the first parsed reply creates and attaches
					// the adapter. For example, the first reply at progress 1 builds MyAdapter and
					// leaves progress at 2; the next reply skips this and only swaps the adapter's
					// list.
					if(progress == 1){
						mAdapter = new MyAdapter(getActivity(),mBeads);
						mGZliListView.setAdapter(mAdapter);
					}
					// Points the adapter and the outer mBeads at one list, so a clicked position
					// indexes the row that was shown.
					mAdapter.mBeads = beads;
					progress ++;
					mAdapter.notifyDataSetChanged();

				}

				mGZliListView.invalidate();
			}

		};
	}
	private void updata(){
		getHttpData();
	}
	/**
	 * Refetches on "change_club_love_UI" only while updataFlag is still true.
	 */
	public class MyReceiver extends BroadcastReceiver {  

		@Override  
		public void onReceive(Context context, Intent intent) {  
			if(updataFlag){
				updata();			}
		}  	
	}
	/**
	 * Appends the entries parsed from jsonString to mBeads, keeping any that are already there.
	 */
	private void setViewData(){
		Gson gson1 = new Gson();
		// Needs mBeads to be non-null, which initView ensures. For example, 2 existing rows plus a
		// 3-entry array give 5.
		List<ItemBead> beads = gson1.fromJson(jsonString, new TypeToken<List<ItemBead>>(){}.getType());
		System.out.println(beads);
		for(int i = 0; i < beads.size() ; i++){
			ItemBead bead= beads.get(i);
			mBeads.add(bead);
		}
	}

	/**
	 * One followed club. Its field names are the JSON keys Gson matches; the adapter reads the
	 * name, brief and head URL, and the click listener reads shetuanid.
	 */
	private class ItemBead{
		private String headurl;
		private String name;
		private String brief;
		private int shetuanid;
		public ItemBead(){
		}
		public ItemBead(String headUrl, String name,String brief, int shetuanid) {
			this.headurl = headUrl;
			this.name = name;
			this.brief = brief;
			this.shetuanid = shetuanid;
		}
		public String getHeadUrl() {
			return headurl;
		}
		public void setHeadUrl(String headUrl) {
			this.headurl = headUrl;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getBrief() {
			return brief;
		}
		public void setBrief(String brief) {
			this.brief = brief;
		}
		public int getShetuanid() {
			return shetuanid;
		}
		public void setShetuanid(int shetuanid) {
			this.shetuanid = shetuanid;
		}
	}
	/**
	 * Number of parsed list replies plus one; only the value 1 is tested.
	 */
	private int progress = 1;
	private void getHttpData(){
		// The second argument is empty for this request, and httpUtils is replaced on every call.
		httpUtils = new HttpUtils("index.php/home/index/get_focus_club","",getActivity());
			new Thread() {
				public void run() {
					String result = httpUtils.goHttp();
					android.os.Message m = android.os.Message.obtain();
					m.obj = result;
					mHandler1.sendMessage(m);
				}
			}.start();
	}
	/**
	 * Has its own mBeads field, which the handler assigns directly to swap the rows.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context mContext = null;
		private LayoutInflater inflater;
		private List<ItemBead> mBeads;

		public MyAdapter(Context context ,List<ItemBead> beads) {
			mBeads = beads;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return mBeads.size();
		}

		public Object getItem(int position) {
			return mBeads.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder holder;
			// A recycled row keeps its viewHolder in the tag, so findViewById runs only when a row
			// is inflated.
			if (null == convertView) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.shetuan_guanzhu_item,
						parent, false);
				holder.headImageView = ((ImageView) convertView
						.findViewById(R.id.shetuan_guanzhu_head_imageview));
				holder.nameTextView = ((TextView) convertView
						.findViewById(R.id.shetuan_guanzhu_name_textview));
				holder.bodyTextView = ((TextView) convertView.findViewById(R.id.shetuan_guanzhu_body_textview));
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// A row with an empty head URL starts no image task and shows the default head.
			if(!mBeads.get(position).getHeadUrl().equals("")){
				// Starts a new roundCacheImageAsyncTask on each bind, with the row's ImageView and
				// URL.
				new roundCacheImageAsyncTask(holder.headImageView,getActivity()).execute(mBeads.get(position).getHeadUrl());
			}else{
				holder.headImageView.setImageResource(R.drawable.head);
			}
			holder.nameTextView.setText(mBeads.get(position).getName());
			holder.bodyTextView.setText(mBeads.get(position).getBrief());

			return convertView;
		}

		private class viewHolder {
			public ImageView headImageView;
			public TextView nameTextView;
			public TextView bodyTextView;		
		}
	}
	private void initView(){
		mGZliListView = (SheTuanListView) view.findViewById(R.id.shetuan_listview);
		club_null = (LinearLayout) view
				.findViewById(R.id.club_null);
		mBeads = new ArrayList<ItemBead>();
		// Loading more only removes the footer; no further page is requested.
		mGZliListView.setOnLoadListener(new SheTuanListView.OnLoadListener() {

			@Override
			public void onLoad() {

				mGZliListView.removeFoot();
			}
		});
		mGZliListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),SheTuanXiangQin.class);
				// The tapped position indexes mBeads directly, and the club id goes to
				// SheTuanXiangQin as "shetuanID".
				intent.putExtra("shetuanID",mBeads.get(position).getShetuanid());			
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
			}
		});
	}


}
