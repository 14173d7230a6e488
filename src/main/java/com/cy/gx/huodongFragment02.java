/*
 * Shows a paged list of activities from the server under a header picture, and lets the user like
 * and follow each one. On start the fragment asks for the picture path, and mHandler1 then asks
 * for the current page. mHandler2 takes that page reply and fills the list, marks the end of the
 * data, or reports an error. Network calls run on plain threads and pass their reply strings back
 * through Handlers, so list and view changes happen on the main thread. Pull-to-refresh resets
 * progress to 1 and repeats the chain, and MyReceiver copies like and follow states from the
 * detail screen back into the row last opened.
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
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.roundCacheImageAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class huodongFragment02 extends Fragment {
	LayoutInflater mInflater;
	View v;
	private View view;
	private List<XiaoneiItemBead> mBeads;
	private HuodongListView mHDListView;
	private MyAdapter mAdapter;
	private SharedPreferences mySharedPreferences;
	private SharedPreferencesUtils sharedPreferencesUtils;
	private HttpUtils httpUtils1,httpUtils2;
	private Handler mHandler1,mHandler2;
	/**
	 * Set while a like or unlike request is in flight; taps on any row's like button are ignored
	 * until that request's reply clears it.
	 */
	private boolean nice_flag = false;
	/**
	 * Set while a follow or unfollow request is in flight; taps on any row's follow button are
	 * ignored until that reply clears it.
	 */
	private boolean focus_flag = false;
	/**
	 * Page number sent with the next list request; starts at 1, goes up by one after each page is
	 * added, and is reset to 1 by refresh.
	 */
	private int progress = 1;
	private String jsonString = "";
	/**
	 * True after onCreateView builds a new view, so the next onStart looks up the widgets again
	 * and reloads; cleared once that is done.
	 */
	private boolean sign = false;
	/**
	 * Index in mBeads of the row last opened in the detail screen; MyReceiver uses it to find the
	 * bead to update.
	 */
	private int now_position = 0;
	/**
	 * Set when the server replies "0" for no more items; while it is set, loading more only ends
	 * the loading state and sends no request.
	 */
	private boolean null_flag = false;
	/**
	 * Keeps the receiver from being registered again when this fragment is started more than once.
	 */
	private boolean registered = false;
	/**
	 * Static field holding the receiver registered in onStart, reachable from outside this
	 * fragment.
	 */
	public static MyReceiver updateUI;
	private LinearLayout act_null;//无活动时显示
    /**
     * Path of the header picture, appended to the R.string.URL base when loading; stays empty
     * until mHandler1 gets a reply that is not one of the error codes.
     */
    private String gonggaoUrlString = "";

	/**
	 * Inflates the list layout and marks the view as new, so onStart looks up the widgets again.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.huodong_xiaonei, container, false);
		sign = true;
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
		// sign is checked first, so on the first start mBeads, still null, is never read; on later
		// starts a reload happens only when the list is empty.
		if (sign || mBeads.size() == 0) {
			initView();
			
			// Sent once this start has made mHandler1, which takes the reply.
			new Handler().post(new Runnable() { public void run() { getHttphuodongurlData(); } });
			sign = false;
		}
		mInflater = LayoutInflater.from(getActivity()
				.getApplicationContext());
		// Footer row shown once the last page has been reached; inflated again on each start and
		// removed by refresh.
		v = mInflater.inflate(R.layout.no_more_for_lv, null);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_act_UI");
		// Registered on the first start only; huodongActivity unregisters it in onDestroy.
		if (!registered) {
			updateUI = new MyReceiver();
			getActivity().registerReceiver(updateUI, filter);
			registered = true;
		}
		
		// Row positions are offset by two from mBeads: position 2 opens mBeads index 0, and
		// position 1 does nothing. The chosen index is kept in now_position so a later broadcast
		// can update that row.
		mHDListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, android.view.View v,
					int position, long id) {
				if (position != 1) {
					// If mBeads holds fewer items than the position implies, it is pointed back at
					// the adapter's list before indexing.
					if (mBeads.size() < position - 1)
						mBeads = mAdapter.Beads;
					Intent intent = new Intent(getActivity(),
							HuodongXiangQin.class);
					now_position = position - 2;
					intent.putExtra("act_id", mBeads.get(position-2).getact_id());
					startActivity(intent);
				}
			}

		});
		
		// Load-more listener: fetches the page numbered progress, unless the server has already
		// said there are no more.
		mHDListView.setOnLoadListener(new HuodongListView.OnLoadListener() {
			public void onLoad() {
				if (null_flag) {
					mHDListView.loadComplete();
				} else{
					getHttphuodongData();
				}
			}
		});
		// Refresh drops the end-of-list footer and starts again from page 1 by requesting the
		// picture path again; that reply then requests the page.
		mHDListView.setOnRefreshListener(new HuodongListView.OnRefreshListener() {
			
			@Override
			public void onLoad() {
				mHDListView.removeFooterView(v);
				progress = 1;
				getHttphuodongurlData();
			}
		});
		mHandler1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				// The page request starts before gonggaoUrlString is set, but its reply is handled
				// later on the main thread, after this one, so the new picture URL is already stored
				// when the adapter is built.
				getHttphuodongData();
				String relString = (String) msg.obj;
				// The 666 and 408 bodies are error replies, and "0" and "-1" are the empty and
				// failure codes that mHandler2 handles; any other reply is stored as the picture
				// path.
				if (!relString.equals("{ \"rel\" : 666 }")&&!relString.equals("{ \"rel\" : 408 }")&&!relString.equals("0")&&!relString.equals("-1")) {
					gonggaoUrlString = relString;
				}
			}
		};
		mHandler2 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				String relString = (String) msg.obj;
				// Page reply codes: the 666 body means a server error and the 408 body a network
				// error, "0" means nothing more, "-1" means failure, and anything else is a JSON
				// array of beads.
				if (relString.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(getActivity(), "服务器网络异常！", 1000).show();
					mHDListView.loadComplete();
				}else if (relString.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(getActivity(), "网络异常", 1000).show();
					mHDListView.loadComplete();
				}else if (relString.equals("0")) {
					// No items at all: the empty-state layout is shown, and an adapter is still
					// set when the path is known so the header picture appears.
					if (mBeads.size() == 0) {
						if (!gonggaoUrlString.equals("")) {
							mAdapter = new MyAdapter(getActivity(), mBeads, gonggaoUrlString);
							mHDListView.setAdapter(mAdapter);
						}
						act_null.setVisibility(View.VISIBLE);
						null_flag = true;
						mHDListView.removeFoot();
					} else {
						// The end of later pages shows the toast and footer only once, because
						// null_flag guards it, so repeated load-more calls don't add the footer
						// twice.
						if (!null_flag) {
							null_flag = true;
							Toast.makeText(getActivity(), "数据已全部加载", 1000)
									.show();
							
							mHDListView.addFooterView(v);
						}
					}
				} else {
					// A "-1" reply ends the loading state and returns, leaving the list and progress
					// unchanged.
					if (relString.equals("-1")) {
						Toast.makeText(getActivity(), "刷新失败", 1000)
								.show();
						mHDListView.loadComplete();
						return;
					}
					
					null_flag = false;
					act_null.setVisibility(View.GONE);
					Gson gson = new Gson();
					List<XiaoneiItemBead> beads = gson.fromJson(relString,
							new TypeToken<List<XiaoneiItemBead>>() {
							}.getType());
					
					// On page 1 the list is emptied in place; on later pages mBeads is pointed at
					// the adapter's list, so new items land in the list the adapter already shows.
					if (progress == 1){
						mBeads.clear();
					} else{
						mBeads = mAdapter.Beads;
					}
					
					for (int i = 0; i < beads.size(); i ++){
						XiaoneiItemBead bead = beads.get(i);
						mBeads.add(bead);
					}
					// Only the first page creates a new adapter. Example: after page 1 brings 10
					// items, progress becomes 2, and the next load asks for page 2 and appends to
					// those same 10.
					if (progress == 1) {
						mAdapter = new MyAdapter(getActivity(), mBeads, gonggaoUrlString);
						mHDListView.setAdapter(mAdapter);
					}
					progress++;
					mHDListView.loadComplete();
				}
			}
		};
	}

	private void updata() {
		getHttphuodongurlData();
	}
	
	/**
	 * Posts "1" to the picture endpoint on a new thread and hands the reply string to mHandler1,
	 * which must exist by the time that thread finishes.
	 */
	private void getHttphuodongurlData() {
		httpUtils1 = new HttpUtils("index.php/Home/Index/get_img_out", "1",
				getActivity());
		new Thread() {
			public void run() {
				String result = httpUtils1.goHttp();
				android.os.Message m = android.os.Message.obtain();
				m.obj = result;
				mHandler1.sendMessage(m);
			}

		}.start();
	}
	/**
	 * Sends {"progress": n} on a new thread and hands the reply string to mHandler2; progress is
	 * read at call time, so the page requested is the one current then.
	 */
	private void getHttphuodongData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("progress", progress);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpUtils2 = new HttpUtils("index.php/Home/Index/get_act_out",
				jsonObject.toString(), getActivity());
		new Thread() {
			public void run() {
				String result = httpUtils2.goHttp();
				android.os.Message m = android.os.Message.obtain();
				m.obj = result;
				mHandler2.sendMessage(m);
			}

		}.start();
	}
	/**
	 * Looks up the list and empty-state views in the current view and starts a new, empty bead
	 * list.
	 */
	private void initView() {
		mHDListView = (HuodongListView) view.findViewById(R.id.huodong_xiaonei_LV);
		mBeads = new ArrayList<XiaoneiItemBead>();
		act_null = (LinearLayout) view.findViewById(R.id.act_null);
	}
	
	/**
	 * Adapter whose row 0 is the header picture and rows 1 onward are the beads, so each bead
	 * index is the row position minus one.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<XiaoneiItemBead> Beads;
		private LayoutInflater inflater;
		private String picUrlString;
		private int argsign;

		public MyAdapter(Context context, List<XiaoneiItemBead> beads, String picUrl) {
			Beads = beads;
			mContext = context;
			picUrlString = picUrl;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Two view types, 1 for the picture row at position 0 and 0 for bead rows, so a recycled
		 * view is only reused for a row with the same layout.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getCount() {
			// One extra row for the picture: 3 beads give 4 rows, and an empty list still has the
			// picture row.
			return Beads.size()+1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return picUrlString;
			}else {
				return Beads.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final viewholder holder;
			argsign = position;
			if (convertView == null) {
				if (getItemViewType(position)==1) {
					holder = new viewholder();
					convertView = inflater.inflate(R.layout.huodong_xiaonei_item2, parent,
							false);
					holder.gonggaoImageView = (ImageView) convertView.findViewById(R.id.gonggao_ImageView);

					convertView.setTag(holder);
				} else{
					holder = new viewholder();
					convertView = inflater.inflate(R.layout.huodong_xiaonei_item, parent,
							false);
					holder.headImageView = (ImageView) convertView.findViewById(R.id.shetuan_shetuan_head_imageview);
					holder.nameTextView = (TextView) convertView.findViewById(R.id.shetuanname_textview);
					holder.huodongNameTextView = (TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongname_textview);
					holder.timeTextView = (TextView) convertView.findViewById(R.id.huodong_xiaonei_time);
					holder.huodongTimeTextView = (TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongtime_textview);
					holder.briefTextView = (TextView) convertView.findViewById(R.id.huodong_xiaonie_huodongbrief_textview);
					
					holder.niceImageView = (ImageView) convertView.findViewById(R.id.huodong_xiaonie_nice_imageview);
					holder.pinglunImageView = (ImageView) convertView.findViewById(R.id.huodong_xiaonie_pinglun_imageview);
					holder.guanzhuImageView = (ImageView) convertView.findViewById(R.id.huodong_xiaonie_shoucang_imageview);
					
					holder.niceView = convertView.findViewById(R.id.huodong_xiaonie_nice_linearayout);
					holder.pinglunView = convertView.findViewById(R.id.huodong_xiaonie_pinglun_linearayout);
					holder.guanzhuView = convertView.findViewById(R.id.huodong_xiaonie_guanzhu_linearayout);

					convertView.setTag(holder);
				}
			} else {
				holder = (viewholder) convertView.getTag();
			}
			if (position == 0) {
				// While the path is still empty, the picture row is left without an image.
				if (!picUrlString.equals("")) {
					// 获取屏幕的宽
					WindowManager wm = getActivity().getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					// 获取控件的布局
					LinearLayout.LayoutParams linearParams = 
					(LinearLayout.LayoutParams) holder.gonggaoImageView
							.getLayoutParams();
					// 控件的高设为屏幕宽的三分之一
					linearParams.height = width / 3 ;
					// On a 1080-pixel-wide screen the height set above is 360; the image is
					// fetched asynchronously from the R.string.URL base plus the picture path.
					new CacheImageAsyncTask(holder.gonggaoImageView, mContext).execute(getResources()
							.getString(R.string.URL)
							+ picUrlString);
				}
			} else {
				// The round avatar is fetched only when the bead has a head URL; otherwise the
				// recycled image view keeps whatever it showed before.
				if (!Beads.get(position - 1).getHeadUrl()
						.equals("")) {
					new roundCacheImageAsyncTask(holder.headImageView, mContext).execute(
							getResources().getString(R.string.URL)
							+ Beads.get(position - 1).getHeadUrl());
				} 
				
				holder.nameTextView.setText(Beads.get(position - 1).getName());
				holder.huodongNameTextView.setText(Beads.get(position - 1).getHuodongName());
				holder.timeTextView.setText(Beads.get(position - 1).getTime());
				holder.huodongTimeTextView.setText(Beads.get(position - 1).getHuodongTime());
				holder.briefTextView.setText(Beads.get(position - 1).getBrief());
				
				// A value of "1" shows the liked or followed icon; any other value shows the plain
				// icon.
				if (Beads.get(position - 1).getPat().equals("1")) {
					holder.niceImageView.setImageResource(R.drawable.diannice);
				} else {
					holder.niceImageView.setImageResource(R.drawable.nice);
				}
				if (Beads.get(position - 1).getFocus().equals("1")) {
					holder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
				} else {
					holder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
				}
			}
			// Only bead rows have like and follow buttons, so the picture row gets no listeners.
			if (getItemViewType(position)==0) {
				final viewholder viewholder = holder;
				holder.niceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The icon and pat change before the request goes out; a reply other than
						// "0" puts both back and shows a network error.
						if (!nice_flag) {
							nice_flag = true;
							// pat "0" sends add_pat_act; any other value is treated as liked and
							// sends rm_pat_act.
							if (Beads.get(position - 1).getPat().equals("0")) {
								viewholder.niceImageView.setImageResource(R.drawable.diannice);
								Beads.get(position - 1).setPat("1");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position - 1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Created on the main thread inside the click, so the reply posted
								// from the worker thread is handled there.
								final Handler handler1 = new Handler() {
									public void handleMessage(android.os.Message msg) {
										nice_flag = false;
										if (!((String) msg.obj).equals("0")) {
											Toast.makeText(mContext, "网络异常", 500).show();
											viewholder.niceImageView.setImageResource(R.drawable.nice);
											Beads.get(position - 1).setPat("0");
										}
									}
								};
								final HttpUtils httpUtils1 = new HttpUtils("index.php/home/index/add_pat_act",
										jsonObject.toString(), mContext);
								new Thread() {
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										android.os.Message m = android.os.Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}

								}.start();
							}else{
								viewholder.niceImageView.setImageResource(R.drawable.nice);
								Beads.get(position - 1).setPat("0");
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position - 1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									public void handleMessage(android.os.Message msg) {
										nice_flag = false;
										if (!((String) msg.obj).equals("0")) {
											Toast.makeText(mContext, "网络异常", 500).show();
											viewholder.niceImageView.setImageResource(R.drawable.diannice);
											Beads.get(position - 1).setPat("1");
										} 
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils("index.php/home/index/rm_pat_act",
										jsonObject.toString(), mContext);
								new Thread() {
									public void run() {
										String result = httpUtils2.goHttp();
										System.out.println(result);
										android.os.Message m = android.os.Message.obtain();
										m.obj = result;
										handler2.sendMessage(m);
									}

								}.start();
							}
						}
					}
				});
				holder.guanzhuView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same pattern as the like button, guarded by focus_flag. The push tag
						// "hd" plus the act_id is also added or removed at once, and reversed if
						// the server reply is not "0".
						if (!focus_flag) {
							focus_flag = true;
							if (Beads.get(position - 1).getFocus().equals("0")) {
								viewholder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
								Beads.get(position - 1).setFocus("1");
								
								// Subscribes to push messages for this activity before the server
								// confirms the follow.
								List<String> tags = PushUtils.getTagsList("hd"+Beads.get(position - 1).getact_id());
								PushManager.setTags(getActivity(), tags);
								
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position - 1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler1 = new Handler() {
									public void handleMessage(android.os.Message msg) {
										focus_flag = false;
										if (!((String) msg.obj).equals("0")) {
											Toast.makeText(mContext, "网络异常", 500).show();
											viewholder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
											Beads.get(position - 1).setFocus("0");
											
											List<String> tags = PushUtils.getTagsList("hd"+Beads.get(position - 1).getact_id());
											PushManager.delTags(getActivity(), tags);
										}
									}
								};
								final HttpUtils httpUtils1 = new HttpUtils("index.php/home/index/add_col",
										jsonObject.toString(), mContext);
								new Thread() {
									public void run() {
										String result = httpUtils1.goHttp();
										System.out.println(result);
										android.os.Message m = android.os.Message.obtain();
										m.obj = result;
										handler1.sendMessage(m);
									}

								}.start();
							}else{
								// Any focus value other than "0" is treated as followed, so
								// unfollow sends re_col and drops the push tag.
								viewholder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
								Beads.get(position - 1).setFocus("0");
								
								List<String> tags = PushUtils.getTagsList("hd"+Beads.get(position - 1).getact_id());
								PushManager.delTags(getActivity(), tags);
								
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("act_id", Beads.get(position - 1).getact_id());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								final Handler handler2 = new Handler() {
									public void handleMessage(android.os.Message msg) {
										focus_flag = false;
										if (!((String) msg.obj).equals("0")) {
											Toast.makeText(mContext, "网络异常", 500).show();
											viewholder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
											Beads.get(position - 1).setFocus("1");
											
											List<String> tags = PushUtils.getTagsList("hd"+Beads.get(position - 1).getact_id());
											PushManager.setTags(getActivity(), tags);
											
										} 
									}
								};
								final HttpUtils httpUtils2 = new HttpUtils("index.php/home/index/re_col",
										jsonObject.toString(), mContext);
								new Thread() {
									public void run() {
										String result = httpUtils2.goHttp();
										System.out.println(result);
										android.os.Message m = android.os.Message.obtain();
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
		 * Picture rows fill only gonggaoImageView and bead rows fill the other views, so each
		 * holder is used only with the layout it was built for.
		 */
		private class viewholder {
			public ImageView headImageView;
			public TextView nameTextView;
			public TextView timeTextView;
			public TextView huodongNameTextView;
			public TextView huodongTimeTextView;
			public TextView briefTextView;
			
			public ImageView niceImageView,pinglunImageView,guanzhuImageView;
			public View niceView,pinglunView,guanzhuView;
			public ImageView gonggaoImageView;
		}
	}
	/**
	 * Handles the "change_act_UI" broadcast: when its act_id matches the bead at now_position, the
	 * "nice" and "focus" extras are written into that bead and the list is redrawn.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("act_id");
			// The range and id checks skip the update if the list has changed since the row was
			// opened, for example after a refresh moved the activity to another index.
			if (now_position >= 0 && now_position < mBeads.size() && id.equals(mBeads.get(now_position).getact_id())) {
				
				String nice = intent.getStringExtra("nice");
				String focus = intent.getStringExtra("focus");
				mBeads.get(now_position).setFocus(focus);
				mBeads.get(now_position).setPat(nice);
				
				// mAdapter.Beads may not be the same list as mBeads, for example after initView
				// has replaced mBeads, so both are set.
				mAdapter.Beads.get(now_position).setFocus(focus);
				mAdapter.Beads.get(now_position).setPat(nice);
				
				mAdapter.notifyDataSetChanged();
			}
			
		}
		
	}
	/**
	 * Item filled by Gson from each element of the page's JSON array; Gson matches JSON keys to
	 * these field names, so the avatar path comes from the key "headurl".
	 */
	private class XiaoneiItemBead{
		private String headurl;
		private String name;
		private String time;
		private String huodongname;
		private String act_id;
		private String huodongtime;
		private String brief;
		/**
		 * pat and focus are compared as text: "1" shows the marked icon, and "0" makes a tap send
		 * the add request.
		 */
		private String pat;
		private String focus;
		
		public XiaoneiItemBead() {
			super();
		}
		
		public String getHeadUrl() {
			return headurl;
		}

		public String getact_id() {
			return act_id;
		}

		public void setact_id(String act_id) {
			this.act_id = act_id;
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
