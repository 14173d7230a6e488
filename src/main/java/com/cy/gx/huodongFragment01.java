/*
 * Shows a paged list of activities topped by one picture row, and keeps each row's like and follow
 * state in step with the server. The flow is a chain: getHttphuodongurlData fetches the picture
 * path on a worker thread and hands it to mHandler1. mHandler1 then always asks for the current
 * page through getHttphuodongData, and mHandler2 merges that page into mBeads and the adapter. The
 * progress counter, null_flag and the shared mBeads list hold the paging state across these
 * replies. MyReceiver patches the last opened row when a "change_act_UI" broadcast names the same
 * act_id.
 */
package com.cy.gx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.util.CacheImageAsyncTask;
import com.cy.util.HttpUtils;
import com.cy.util.HuodongListView;
import com.cy.util.SheTuanListView.OnLoadListener;
import com.cy.util.HuodongListView.OnRefreshListener;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle order matters: onCreateView must run before onStart, because onStart reads view
 * and mBeads, which initView sets up only after sign has been raised.
 */
public class huodongFragment01 extends Fragment{
	

	private HuodongListView mHDListView;
	private MyAdapter mAdapter;
	private List<XiaoneiItemBead> mBeads;
	private View view = null;
	private boolean nice_flag=false;//控制程序运行节奏
	private boolean focus_flag=false;//控制程序运行节奏
	/**
	 * Number of the next page to request; 1 means the next reply replaces the list instead of
	 * extending it.
	 */
	private int progress=1;
	/**
	 * Server path of the top picture; it stays empty until mHandler1 gets a usable reply, and the
	 * adapter skips the image while it is empty.
	 */
	private String gonggaoUrlString = "";
	private HttpUtils httpUtils1,httpUtils2;
	private Handler mHandler1,mHandler2;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private SharedPreferences mySharedPreferences;
	/**
	 * Raised each time a view is inflated, so the next onStart rebuilds the list state for that
	 * new view.
	 */
	private boolean sign=false;
	/**
	 * Index into mBeads of the row last opened in the detail screen, or -1 before any row is
	 * opened; MyReceiver only acts on this index.
	 */
	private int now_position=-1;
	private LinearLayout act_null;
	/**
	 * True once the server has answered "0" (no more items); while set, load-more requests return
	 * at once instead of calling the server.
	 */
	private boolean null_flag=false;
	private boolean registered=false;
	LayoutInflater mInflater ;
	/**
	 * Footer row added under the list when all pages have loaded.
	 */
	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.huodong_xiaonei, container, false);
		sign=true;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	

    @Override
	public void onStart(){
		super.onStart();
		
		IntentFilter filter = new IntentFilter();//可以再这里添加多个Action
		filter.addAction("change_act_UI");
		// The receiver is registered on the first start only and is stored in a static field;
		// huodongActivity unregisters it in onDestroy.
		if (!registered) {
			updateUI = new MyReceiver();
			getActivity().registerReceiver(updateUI, filter);
			registered = true;
		}
		
		mInflater = LayoutInflater.from(getActivity().getApplicationContext());
		v =mInflater.inflate(R.layout.no_more_for_lv, null);

		// The short-circuit on sign keeps mBeads.size() from running while mBeads is still null on
		// the first start.
		if(sign||mBeads.size()==0){
			initView();

			// Sent once this start has made mHandler1, which takes the reply.
			new Handler().post(new Runnable() { public void run() { getHttphuodongurlData(); } });
			sign=false;
		}

		
		
		mHDListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
				// List position 1 is the picture row; data rows start at position 2, so position 3
				// opens mBeads.get(1).
				if(position!=1){
					Intent intent=new Intent(getActivity(),HuodongXiangQin.class);
					// Points mBeads back at the adapter's list when it looks shorter than the
					// clicked position.
					if(mBeads.size()<(position-1)){
						mBeads=mAdapter.Beads;
					}
					// Remembered so a later broadcast from the detail screen can update this row.
					now_position=position-2;
					String ID=mBeads.get(position-2).getact_id();
					intent.putExtra("act_id", ID);
					startActivity(intent);
				}
			}
		});
		
		
		mHDListView.setOnLoadListener(new OnLoadListener() {
			
			@Override
			public void onLoad() {
				// When every page is already loaded, the spinner is just stopped.
				if(null_flag){
					mHDListView.loadComplete();
				}else {
					getHttphuodongData();
				}
			}
		});
		
		
		
		mHDListView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onLoad() {
				 // A refresh restarts paging at page 1 and goes through the picture request, whose
				 // handler then fetches page 1.
				 mHDListView.removeFooterView(v);
				 progress=1;
				 getHttphuodongurlData();
			}
		});
		
		mHandler1 = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				// The activity page request is always sent after the picture reply, whatever that
				// reply was. Both replies come back on the main thread, so gonggaoUrlString is set
				// here before mHandler2 can build an adapter that reads it.
				getHttphuodongData();
				String relString = (String) msg.obj;
				// The two error replies and "0"/"-1" leave gonggaoUrlString as it was; any other
				// text is taken as the picture path.
				if (relString.equals("{ \"rel\" : 666 }")) {
				} else if (relString.equals("{ \"rel\" : 408 }")) {
				} else if (relString.equals("0")||relString.equals("-1")) {
					
				} else {
					gonggaoUrlString = relString;
				}
			}
		};
		
		mHandler2 = new Handler() {
			@SuppressWarnings("serial")
			public void handleMessage(Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				String relString = (String) msg.obj;
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(getActivity(), "服务器网络异常！", 1000)
							.show();
				} else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(getActivity(), "网络异常", 1000).show();
				} else if (relString.equals("0")) {
					// "0" means the requested page has no items.
					if(mBeads.size()==0){
						// With no items, an adapter is still set so that the picture row shows,
						// but only if a picture path is known.
						if (!gonggaoUrlString.equals("")) {
							mAdapter = new MyAdapter(getActivity(), mBeads, gonggaoUrlString);
							mHDListView.setAdapter(mAdapter);
						}
					       act_null.setVisibility(View.VISIBLE);
					       null_flag=true;
					       mHDListView.loadComplete();
					       return;
					} else{
					   // The toast and footer are added only on the first "0" after data arrived;
					   // null_flag stops them repeating on later load-more attempts.
					   if(null_flag==false){
						   null_flag=true;
						   Toast.makeText(getActivity(), "数据已全部加载", 1000).show();
						   mHDListView.addFooterView(v);
					   }
					}

				} else if (relString.equals("-1")) {
					Toast.makeText(getActivity(), "刷新失败", 1000)
							.show();
				} else {
					// Any other reply is a JSON array of items; a new page clears the "no more"
					// state and hides the empty placeholder.
					null_flag=false;
					act_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<XiaoneiItemBead> BeadList = gson.fromJson(relString,
							new TypeToken<List<XiaoneiItemBead>>() {
							}.getType());

					// Page 1 replaces the contents in place; later pages append to the adapter's
					// own list, which notifyDataSetChanged then redraws.
					if(progress==1){
						mBeads.clear();
					}else {
						mBeads=mAdapter.Beads;
					}						
						
						
					for(int i=0;i<BeadList.size();i++){
						XiaoneiItemBead bead = BeadList.get(i);	
							
						mBeads.add(bead);
					}
						
					// A fresh adapter is built only for page 1, so the picture row and the item
					// list are rebuilt together after a refresh.
					if(progress==1){
						mAdapter = new MyAdapter(getActivity(), mBeads, gonggaoUrlString);
					       mHDListView.setAdapter(mAdapter);
					}else {
						mAdapter.notifyDataSetChanged();
					}
					// Example: the first reply fills page 1 and sets progress to 2, so the next
					// load-more sends {"progress":2}.
					progress++;
				}
				
				// Stops the list's loading indicator after every reply except the empty-first-page
				// case, which stops it itself before returning.
				mHDListView.loadComplete();
			}
		};
	}
	
	/**
	 * Starts the picture request without resetting progress or removing the footer, unlike the
	 * refresh listener.
	 */
	private void updata(){
		
		getHttphuodongurlData();
		
	}
	
	private void getHttphuodongurlData(){
		
		
		
		 // The picture endpoint gets the fixed body "1".
		 httpUtils1=new HttpUtils("index.php/Home/Index/get_img","1",getActivity());
		
		 
		// goHttp runs off the main thread; its result goes through mHandler1, which was created on
		// the main thread in onStart, so the handling runs there.
		new Thread() {
			public void run() {
				String result = httpUtils1.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler1.sendMessage(m);
			};
		}.start();
	}
	
	private void getHttphuodongData(){
		// The page request body is {"progress": n}, where n is the page that mHandler2 will merge
		// next.
		JSONObject jsonObject=new JSONObject();
		 try {
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		
		 httpUtils2=new HttpUtils("index.php/Home/Index/get_act",jsonObject.toString(),getActivity());
		
		 
		new Thread() {
			public void run() {
				String result = httpUtils2.goHttp();
				Message m = Message.obtain();
				m.obj = result;
				mHandler2.sendMessage(m);
			};
		}.start();
		
	}
	
	/**
	 * Replaces mBeads with a new empty list and looks up the list view and the empty-state layout
	 * in the current view.
	 */
	private void initView() {
		mHDListView = (HuodongListView) view.findViewById(R.id.huodong_xiaonei_LV);
		mBeads = new ArrayList<>();
		act_null=(LinearLayout) view.findViewById(R.id.act_null);
	}
	
	/**
	 * Row 0 is the picture; row n (n ≥ 1) shows Beads.get(n-1).
	 */
	private class MyAdapter extends BaseAdapter{
private Context mContext=null;
		/**
		 * 传递图片的url
		 */
		private String picUrlString;
	
		/*
		 * 用于加载布局
		 */
		private LayoutInflater inflater;
		/*
		 * 传递过来的数据
		 */
		public  List<XiaoneiItemBead> Beads;
		private int itemPosition;

		/**
		 * Keeps the given list reference, so the fragment's later changes to mBeads show in this
		 * adapter after notifyDataSetChanged.
		 */
		public MyAdapter(Context context, List<XiaoneiItemBead> beads,String picUrl) {
			Beads = beads;
			 mContext = context;
			this.picUrlString = picUrl;
			inflater = LayoutInflater.from(mContext);
		}

		/*
		 * 第一种item不能重用
		 */
		@Override
		public int getItemViewType(int position) {
			// Giving the picture row its own type keeps the list from recycling an item row into
			// position 0, or the other way round.
			if (position == 0)
				return 1;
			return 0;
		}

		/* 
		 * 布局的数目
		 */
		@Override
		public int getCount() {
			// One extra row for the picture, so an empty list still has a count of 1.
			return Beads.size()+1;
		}

		@Override
		public Object getItem(int position) {

			// Row 0 yields the picture path as a String; other rows yield the item at position-1.
			if (position == 0) {
				return picUrlString;
			}

			return Beads.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// 有几种布局
			return 2;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final viewholder holder;

			// A new view is inflated only when there is none to recycle; the holder stored as its
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				if (getItemViewType(position) == 1) {
					holder = new viewholder();

					convertView = inflater.inflate(R.layout.huodong_xiaonei_item2,
							parent, false);
					holder.gonggaoImageView = (ImageView) convertView
							.findViewById(R.id.gonggao_ImageView);
					convertView.setTag(holder);

				} else {
					holder = new viewholder();

					convertView = inflater.inflate(R.layout.huodong_xiaonei_item,
							parent, false);
					holder.headImageView=(ImageView) convertView.findViewById(R.id.shetuan_shetuan_head_imageview);
					holder.nameTextView=(TextView) convertView.findViewById(R.id.shetuanname_textview);
					holder.huodongNameTextView=(TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongname_textview);
					holder.timeTextView=(TextView) convertView.findViewById(R.id.huodong_xiaonei_time);
					holder.huodongTimeTextView=(TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongtime_textview);
					holder.briefTextView=(TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongbrief_textview);
					holder.niceImageView=(ImageView) convertView.findViewById(R.id.huodong_xiaonie_nice_imageview);
					holder.pinglunImageView=(ImageView) convertView.findViewById(R.id.huodong_xiaonie_pinglun_imageview);
					holder.guanzhuImageView=(ImageView) convertView.findViewById(R.id.huodong_xiaonie_shoucang_imageview);
					holder.niceView=convertView.findViewById(R.id.huodong_xiaonie_nice_linearayout);
					holder.pinglunView=convertView.findViewById(R.id.huodong_xiaonie_pinglun_linearayout);
					holder.guanzhuView=convertView.findViewById(R.id.huodong_xiaonie_guanzhu_linearayout);
					
					convertView.setTag(holder);

				}
			} else {
				holder = (viewholder) convertView.getTag();
			}

			// Every bind resets the row's content, because a recycled view still shows the last
			// item it held.
			if (position == 0) {

				if (!picUrlString.equals("")) {
					WindowManager wm=getActivity().getWindowManager();
					int width=wm.getDefaultDisplay().getWidth();
					LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams) holder.gonggaoImageView.getLayoutParams();
		            // The picture is given a height of one third of the screen width, e.g. 1080 px
		            // wide gives 360 px tall.
		            linearParams.height=width/3;

					new CacheImageAsyncTask(holder.gonggaoImageView,mContext).execute(getResources()
							.getString(R.string.URL)
							+ picUrlString);
				}
			} else {

				// The avatar is loaded only when the item has a non-empty head path, which is
				// appended to the base URL resource.
				if (!Beads.get(position-1).getHeadUrl().equals("")) { 
					new roundCacheImageAsyncTask(holder.headImageView,mContext).execute(getResources()
							.getString(R.string.URL)
							+ Beads.get(position-1).getHeadUrl());
				}
				holder.nameTextView.setText(Beads.get(position-1).getName());
				holder.huodongNameTextView.setText(Beads.get(position-1).getHuodongName());
				holder.timeTextView.setText(Beads.get(position-1).getTime());
				holder.huodongTimeTextView.setText(Beads.get(position-1).getHuodongTime());
				holder.briefTextView.setText(Beads.get(position-1).getBrief());
				
				// pat and focus are "1" or "0" strings; "1" selects the filled icon.
				if(Beads.get(position-1).getPat().equals("1")){
					holder.niceImageView.setImageResource(R.drawable.diannice);
				}else {
					holder.niceImageView.setImageResource(R.drawable.nice);
				}
				
				if(Beads.get(position-1).getFocus().equals("1")){
					holder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
				}else {
					holder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
				}
			
			}
			// Listeners are set again on each bind so they capture this row's position and holder,
			// not those of a recycled row.
			if(getItemViewType(position)==0){
			    holder.niceView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					// nice_flag is one fragment-wide flag, so while one like request is pending,
					// taps on the like button of any row are ignored.
					if(nice_flag==false){
						nice_flag=true;
						
						// The icon and model change at once; the request follows, and a reply
						// other than "0" undoes both.
						if(Beads.get(position-1).getPat().equals("0")){//从未赞状态到赞
							    holder.niceImageView.setImageResource(R.drawable.diannice);
								Beads.get(position-1).setPat("1");
								
								JSONObject jsonObject=new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position-1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This handler is made inside onClick on the main thread, so the
								// reply and the rollback run on the main thread and clear
								// nice_flag there.
								Handler handler1=new Handler(){
									public void handleMessage(Message msg) {
									
										nice_flag=false;
										
										String relString=(String) msg.obj;
										if(!relString.equals("0")){
											Toast.makeText(mContext, "网络异常", 500).show();
											 holder.niceImageView.setImageResource(R.drawable.nice);
												Beads.get(position-1).setPat("0");
												
										}
									}
								};
								HttpUtils httpUtils1=new HttpUtils("index.php/home/index/add_pat_act", jsonObject.toString(), mContext);
								new Thread(){
									public void run() {
										String relString=httpUtils1.goHttp();
										System.out.println(relString);
										Message message=Message.obtain();
										message.obj=relString;
										handler1.sendMessage(message);
									};
								}.start();
						}else {//从赞状态到未赞
								// Same scheme in reverse: show as not liked, call the remove
								// endpoint, and restore the like if the reply is not "0".
								holder.niceImageView.setImageResource(R.drawable.nice);
								Beads.get(position-1).setPat("0");
								JSONObject jsonObject=new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position-1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Handler handler2=new Handler(){
									public void handleMessage(Message msg) {
										
										nice_flag=false;
										
										String relString=(String) msg.obj;
										if(!relString.equals("0")){
											Toast.makeText(mContext, "网络异常", 500).show();
											 holder.niceImageView.setImageResource(R.drawable.diannice);
												Beads.get(position-1).setPat("1");
										}
									}
								};
								HttpUtils httpUtils2=new HttpUtils("index.php/home/index/rm_pat_act", jsonObject.toString(), mContext);
								new Thread(){
									public void run() {
										String relString=httpUtils2.goHttp();
										System.out.println(relString);
										Message message=Message.obtain();
										message.obj=relString;
										handler2.sendMessage(message);
									};
								}.start();
						    }
						}
					}
				});
			    
			    holder.guanzhuView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					// focus_flag gates follow taps across every row in the same way nice_flag
					// gates likes.
					if(focus_flag==false){
						focus_flag=true;
						if(Beads.get(position-1).getFocus().equals("0")){
							holder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
							Beads.get(position-1).setFocus("1");
							
							// Following also adds the push tag "hd" plus act_id, so a rollback has
							// to remove that tag again.
							List<String> tags=PushUtils.getTagsList("hd"+Beads.get(position-1).getact_id());
							PushManager.setTags(getActivity(), tags);
							
							JSONObject jsonObject=new JSONObject();
							try {
								jsonObject.put("act_id", Beads.get(position-1).getact_id());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							
							Handler handler1=new Handler(){
								public void handleMessage(Message msg) {
									
									focus_flag=false;
									
									String relString=(String) msg.obj;
									// On a reply other than "0", the icon, the model and the push
									// tag are all put back to the not-followed state.
									if(!relString.equals("0")){
										Toast.makeText(mContext, "网络异常", 500).show();
										 holder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
											Beads.get(position-1).setFocus("0");
											
											List<String> tags=PushUtils.getTagsList("hd"+Beads.get(position-1).getact_id());
											PushManager.delTags(getActivity(), tags);
									}
								}
							};
							HttpUtils httpUtils1=new HttpUtils("index.php/home/index/add_col", jsonObject.toString(), mContext);
							new Thread(){
								public void run() {
									String relString=httpUtils1.goHttp();
									System.out.println(relString);
									Message message=Message.obtain();
									message.obj=relString;
									handler1.sendMessage(message);
								};
							}.start();
							
							
						}else {
							// Unfollowing removes the push tag at once; a failed reply adds it
							// back together with the followed icon.
							holder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
							Beads.get(position-1).setFocus("0");
							
							List<String> tags=PushUtils.getTagsList("hd"+Beads.get(position-1).getact_id());
							PushManager.delTags(getActivity(), tags);
							
							JSONObject jsonObject=new JSONObject();
							try {
								jsonObject.put("act_id", Beads.get(position-1).getact_id());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Handler handler2=new Handler(){
								public void handleMessage(Message msg) {
									
									focus_flag=false;
									
									String relString=(String) msg.obj;
									if(!relString.equals("0")){
										Toast.makeText(mContext, "网络异常", 500).show();
										 holder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
											Beads.get(position-1).setFocus("1");
											
											List<String> tags=PushUtils.getTagsList("hd"+Beads.get(position-1).getact_id());
											PushManager.setTags(getActivity(), tags);
									}
								}
							};
							HttpUtils httpUtils2=new HttpUtils("index.php/home/index/re_col", jsonObject.toString(), mContext);
							new Thread(){
								public void run() {
									String relString=httpUtils2.goHttp();
									System.out.println(relString);
									Message message=Message.obtain();
									message.obj=relString;
									handler2.sendMessage(message);
								};
							}.start();

						}

					}
				}
				});

			}

			return convertView;
		}

		/**
		 * The picture row fills only gonggaoImageView; item rows fill the other fields.
		 */
		private class viewholder {
			
			public ImageView gonggaoImageView;
				
			public ImageView headImageView;//头像imageview
			public TextView nameTextView;//社团名称
			public TextView huodongNameTextView;//活动名称
			public TextView timeTextView;//发表时间
			public TextView huodongTimeTextView;//活动时间
			public TextView briefTextView;//活动描述
			public View niceView;//点赞父布局
			public ImageView niceImageView;//点赞图片
			public View pinglunView;//评论父布局
			public ImageView pinglunImageView;//评论图片
			public View guanzhuView;//关注父布局
			public ImageView guanzhuImageView;//关注图片
			
			
		}
	}
	
	 /**
	  * Static, so whichever instance registered last is the one held here.
	  */
	 public static MyReceiver updateUI;
		class MyReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String id=intent.getStringExtra("act_id");
				// Acts only when the broadcast's act_id matches the row at now_position, so an
				// index that has since moved or fallen out of range changes nothing.
				if(now_position>=0 && now_position<mBeads.size() && id.equals(mBeads.get(now_position).getact_id())){
					String nice=intent.getStringExtra("nice");
					String focus=intent.getStringExtra("focus");
					
					mBeads.get(now_position).setFocus(focus);
					mBeads.get(now_position).setPat(nice);
					mAdapter.Beads.get(now_position).setFocus(focus);
					mAdapter.Beads.get(now_position).setPat(nice);
					
					mAdapter.notifyDataSetChanged();

				}
			}
		}
		
	
    /**
     * Gson fills these fields by matching the JSON keys to the field names, so headurl, act_id,
     * huodongname and the others must match the server's keys exactly.
     */
    private class XiaoneiItemBead{
		
		//前台获取的数据
		private String headurl;//头像的url地址
		private String act_id;
		private String name;//社团名称
		private String time;//活动的发表时间
		private String huodongname;//活动的名称
		private String huodongtime;//活动的时间
		private String brief;//描述
		private String pat;//是否已赞 1为赞 0为 未赞
		/**
		 * "1" means followed and "0" means not, as the adapter reads it.
		 */
		private String  focus;
		
		
		public XiaoneiItemBead() {
		}

		public String getHeadUrl(){
			return headurl;
		}
		public String getact_id(){
			return act_id;
		}
		public void setact_id(String act_id){
			this.act_id=act_id;
		}
		
		public void setHeadUrl(String headUrl){
			this.headurl=headUrl;
		}
		
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		
		
		public String getHuodongName() {
			return huodongname;
		}
		public void setHuodongName(String huodongName) {
			this.huodongname = huodongName;
		}
		
		
		public String getHuodongTime() {
			return huodongtime;
		}
		public void setHuodongTime(String huodongTime) {
			this.huodongtime = huodongTime;
		}
		
		
		
		public String getBrief() {
			return brief;
		}
		public void setBrief(String brief) {
			this.brief = brief;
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
	}
}
