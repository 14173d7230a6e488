/*
 * Shows a paged list of clubs fetched from the server, with a like toggle and a follow toggle on
 * each row that update the screen first and are undone if the server rejects them. When a new view
 * is created, onStart builds the list and adapter, then posts updata, which sets up the preference
 * cache and calls getHttpData. Each request runs on a worker thread and hands the reply string to
 * mHandler1. The handler either shows an error, marks the end of the list, or appends the parsed
 * clubs and advances progress to the next page. MyReceiver applies like and follow values sent
 * back for the row last opened.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.cy.util.CacheImageAsyncTask;
import com.cy.util.HttpUtils;
import com.cy.util.PushUtils;
import com.cy.util.SharedPreferencesUtils;
import com.cy.util.SheTuanListView;
import com.cy.util.SheTuanListView.OnLoadListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 
 * 
 * 社团界面的第一页
 * 
 * 
 * 
 */
public class SheTuanFragment01 extends Fragment {
	/**
	 * Wraps the same list object as mBeads, so rows appended by the reply handler are the rows the
	 * adapter reads.
	 */
	private MyAdapter mAdapter;
	/**
	 * The list view's load listener asks for the next page, and its footer shows loading or the
	 * end of the list.
	 */
	private SheTuanListView mSTListView;
	// 数据来源的javabean，每个对象对应的是一个listview的item
	private List<ItemBead> mBeads;
	// 线程间通信用的
	private Handler mHandler1;
	// 获取到的json信息
	private String jsonString = "";
	// 数据库
	private SharedPreferencesUtils sharedPreferencesUtils;
	/**
	 * Opened in updata and handed to sharedPreferencesUtils, which must exist before the first
	 * data reply reaches the handler.
	 */
	private SharedPreferences mySharedPreferences;
	// 广播
	public static MyReceiver club_updateUI;
	// 返回的view
	private View view;
	// 和服务器交互的
	private HttpUtils httpUtils;
	// 显示暂无信息
	private LinearLayout club_null;
	// 进展flag
	private int progress = 1;
	// 仅执行一次flag
	private boolean sign = false;
	// 点赞请求进行中
	private boolean nice_flag = false;
	// 关注请求进行中
	private boolean focus_flag = false;
	// 是否还能继续加载
	private boolean load_flag = true;
	// 广播已注册
	private boolean registered = false;
	// 记住当前操作的社团位置
	private static int now_position = 0;

	/************************************************
	 * 创建view和初始化
	 ***********************************************/
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain shetuan_listview and club_null, which initView looks up.
		view = inflater.inflate(R.layout.shetuan_shetuan, container, false);
		// Set only here, so onStart builds the list and starts loading once per new view, not on
		// every restart.
		sign = true;
		return view;
	}

	/*************************************************
	 * 空回调接口 不要动他
	 ***********************************************/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/************************************************
	 * 新建view后第一次启动时初始化listview并加载数据，
	 * 
	 * 然后注册广播、点击事件、handler和加载监听
	 ***********************************************/

	public void onStart() {
		super.onStart();
		// A restart that keeps the same view skips this block and keeps the rows and page count it
		// already has.
		if (sign) {
			initView();
			// Sent once this start has made mHandler1, which takes the reply.
			new Handler().post(new Runnable() { public void run() { updata(); } });
			sign = false;
		}
		// 初始化广播
		IntentFilter intentFilter = new IntentFilter();
		// Broadcasts with this action reach MyReceiver, which copies like and follow values onto
		// the row at now_position.
		intentFilter.addAction("change_club_UI");
		// Registered on the first start only; SheTuanActivity unregisters it in onDestroy.
		if (!registered) {
			club_updateUI = new MyReceiver();
			getActivity().registerReceiver(club_updateUI, intentFilter);
			registered = true;
		}
		// 为listview中的item添加点击事件，并跳转到新界面去
		mSTListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), SheTuanXiangQin.class);
				// Records the row being opened, so a later change_club_UI broadcast updates that
				// row.
				now_position=position;
				// 告诉社团详情界面要获取那个id的社团详情
				intent.putExtra("shetuanID", mBeads.get(position).getShetuanid());
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_from_left);
			}
		});
		// 添加更新的handler的处理
		mHandler1 = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A reply that comes after the screen was left finds no activity and is dropped.
				if (getActivity() == null) {
					return;
				}
				// The raw string returned by goHttp on the worker thread.
				String str = (String) msg.obj;
				// 这个是服务器异常的信息
				if (str.equals("{ \"rel\" : 666 }")) {
					Toast.makeText(getActivity(), "服务器网络异常！", 1000)
							.show();
				}
				// 这个是网络异常的信息
				else if (str.equals("{ \"rel\" : 408 }")) {
					Toast.makeText(getActivity(), "网络异常", 1000)
							.show();
				}
				// 系统约定的没有更多的提示
				else if (str.equals("0")) {
					// The loading footer is removed before deciding between the empty-list view
					// and the end-of-list footer.
					mSTListView.removeFoot();
					if (mBeads.size()==0) {
						//显示无信息
						club_null.setVisibility(View.VISIBLE);
					} else if(load_flag){
						Toast.makeText(getActivity(), "全部社团已经加载完成",
								1000).show();
						load_flag=false;
						View viewfoot = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.no_more_for_lv, null);
						mSTListView.addFooterView(viewfoot);
					}
				}
				// 刷新失败
				else if (str.equals("-1")) {
					Toast.makeText(getActivity(), "刷新失败",1000).show();
				}
				// 得到了新数据
				else {
					// 显示信息
					load_flag=true;
					club_null.setVisibility(View.GONE);
					// Hands this page's raw JSON to sharedPreferencesUtils under the key shetuan.
					jsonString = (String) msg.obj;
					sharedPreferencesUtils.setmKey("shetuan");
					sharedPreferencesUtils.setmValue(jsonString);
					// 插入数据库中
					sharedPreferencesUtils.insertData();
					// 解析json
					Gson gson = new Gson();
					// Expects a JSON array of club objects whose keys match ItemBead's field
					// names. The rows are appended, so earlier pages stay in the list.
					List<ItemBead> mArray = gson.fromJson(str,
							new TypeToken<List<ItemBead>>() {}.getType());
					for (int i = 0; i < mArray.size(); i++) {
						ItemBead ib = mArray.get(i);
						mBeads.add(ib);
					}
					// 为进展加一
					progress++;
					// 第一次加载的时候 适配器没有加载
					if (progress == 2) {
						mSTListView.setAdapter(mAdapter);
					}

				}
				// Skipped once the end of the list has been reached, so the footer added above
				// stays in place.
				if(load_flag){
				mSTListView.loadComplete();}
			}

		};
		// 添加监听事件
		mSTListView.setOnLoadListener(new OnLoadListener() {
			public void onLoad() {
				// Once load_flag is false, scrolling to the bottom no longer calls the server.
				if (load_flag) {
					getHttpData();
				}
			}
		});
	}
	/*****************************************
	 * 自定义函数区
	 ****************************************/

	// 自定义函数--数据库的初始化
	// 获取到数据库
	private void updata() {
		// Needs an attached activity. It runs from the Runnable posted in onStart, after mHandler1
		// has been created.
		mySharedPreferences = getActivity().getSharedPreferences("CONFIG_DATA",
				Context.MODE_PRIVATE);
		// 新建SharedPreferencesUtils对象
		sharedPreferencesUtils = new SharedPreferencesUtils("shetuan", "",
				mySharedPreferences);
		getHttpData();

	}

	// 解析已获取的json信息并设置适配器
	private void setViewData() {
		Gson gson = new Gson();
		List<ItemBead> mArray = gson.fromJson(jsonString,
				new TypeToken<List<ItemBead>>() {
				}.getType());
		for (int i = 0; i < mArray.size(); i++) {
			ItemBead ib = mArray.get(i);
			mBeads.add(ib);
		}
		mSTListView.setAdapter(mAdapter);
	}

	/**
	 * Requests the page numbered by progress and delivers the reply to mHandler1. Each call
	 * replaces the httpUtils field before starting its thread.
	 */
	private void getHttpData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// For example, on the first load the body is {"progress":1}.
			jsonObject.put("progress", progress);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		httpUtils = new HttpUtils("index.php/club/index/listClub",
				jsonObject.toString(), getActivity());
		new Thread() {
			public void run() {
				// goHttp runs here, off the main thread. The result goes through mHandler1 because
				// only the main thread may touch the views.
				String str = httpUtils.goHttp();
				Message m = Message.obtain();
				m.obj = str;
				mHandler1.sendMessage(m);
			}

		}.start();
	}

	/************************************************
	 * 初始化界面
	 ***********************************************/
	private void initView() {
		// Looks the widgets up in the view from onCreateView, so it must run after that method and
		// before any listener is set in onStart.
		mSTListView = (SheTuanListView) view
				.findViewById(R.id.shetuan_listview);
		club_null=(LinearLayout)view.findViewById(R.id.club_null);
		// A new list and adapter are built for each new view, and the adapter keeps a reference to
		// this list.
		mBeads = new ArrayList<ItemBead>();
		mAdapter = new MyAdapter(getActivity(), mBeads);
		// A new, empty list starts again from the first page.
		progress = 1;
	}

	/*********************************************
	 * listview 数据来源的javabean----------------
	 ***********************************************/
	private class ItemBead {
		/**
		 * Filled by Gson from the server's JSON by field name. For pat and focus, getView treats 1
		 * as liked or followed and any other value as not.
		 */
		private String headurl;
		private String name;
		private String brief;
		private int shetuanid;
		private int level;
		private int pat, focus;

		public int getPat() {
			return pat;
		}

		public void setPat(int pat) {
			this.pat = pat;
		}

		public int getFocus() {
			return focus;
		}

		public void setFocus(int focus) {
			this.focus = focus;
		}

		private ItemBead() {
		}

		public ItemBead(int shetuanid, String headurl, String name, int level,
				String brief) {
			this.headurl = headurl;
			this.name = name;
			this.level = level;
			this.brief = brief;
			this.shetuanid = shetuanid;
		}

		public int getShetuanid() {
			return shetuanid;
		}

		public void setShetuanid(int shetuanid) {
			this.shetuanid = shetuanid;
		}

		public String getheadurl() {
			return headurl;
		}

		public void setheadurl(String headurl) {
			this.headurl = headurl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getBrief() {
			return brief;
		}

		public void setBrief(String brief) {
			this.brief = brief;
		}
	}

	/********************************************************
	 * listview的适配器
	 * 
	 ************************************************************/

	private class MyAdapter extends BaseAdapter {
		private Context mContext = null;
		private List<ItemBead> mBeads;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<ItemBead> beads) {
			this.mBeads = beads;
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * The row count, item and id all come from the list shared with the fragment, and an
		 * item's id is simply its position.
		 */
		public int getCount() {
			return mBeads.size();
		}

		public Object getItem(int position) {
			return mBeads.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/*****************************************
		 * 复写view方法
		 ****************************************/
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its widgets are cached in a viewHolder tag. A recycled row
			// reuses that tag and skips the lookups.
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater.inflate(R.layout.shetuan_shetuan_item,
						parent, false);
				holder.headImageView = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_head_imageview);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.shetuanname_textview);
				holder.bodyTextView = (TextView) convertView
						.findViewById(R.id.shetuan_body_textview);
				holder.niceImageView = (ImageView) convertView
						.findViewById(R.id.shetuan_nice_imageview);
				holder.pinglunImageView = (ImageView) convertView
						.findViewById(R.id.shetuan_pinglun_imageview);
				holder.guanzhuImageView = (ImageView) convertView
						.findViewById(R.id.shetuan_guanzhu_imageview);
				holder.niceView = convertView
						.findViewById(R.id.shetuan_nice_linearayout);
				holder.pinglunView = convertView
						.findViewById(R.id.shetuan_pinglun_linearayout);
				holder.guanzhuView = convertView
						.findViewById(R.id.shetuan_guanzhu_linearayout);
				holder.levelImageView1 = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_level_imageview1);
				holder.levelImageView2 = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_level_imageview2);
				holder.levelImageView3 = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_level_imageview3);
				holder.levelImageView4 = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_level_imageview4);
				holder.levelImageView5 = (ImageView) convertView
						.findViewById(R.id.shetuan_shetuan_level_imageview5);
				convertView.setTag(holder);

			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// An empty headurl skips the image load and shows the default head. Otherwise the path
			// is appended to the URL string resource.
			if (!mBeads.get(position).getheadurl().equals("")) {
				new CacheImageAsyncTask(holder.headImageView, getActivity())
						.execute(getResources().getString(R.string.URL)
								+ mBeads.get(position).getheadurl());
			} else {
				holder.headImageView.setImageResource(R.drawable.head);
			}
			// Every row sets both toggle icons, so a recycled row never keeps the icons of the
			// club it showed before.
			if (mBeads.get(position).getPat() == 1) {
				holder.niceImageView.setImageResource(R.drawable.diannice);
			} else {
				holder.niceImageView.setImageResource(R.drawable.nice);
			}
			if (mBeads.get(position).getFocus() == 1) {
				holder.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
			} else {
				holder.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
			}
			holder.nameTextView.setText(mBeads.get(position).getName());
			holder.bodyTextView.setText(mBeads.get(position).getBrief());
			// Level n lights the first n of the five stars. For example, level 3 shows star, star,
			// star, banstar, banstar. Other values change no star image.
			switch (mBeads.get(position).getLevel()) {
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
			default:
				break;
			}
			// The anonymous listeners below can only capture final locals, so holder is copied
			// here.
			final viewHolder holder1=holder;
			holder.niceView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A single flag covers like requests on every row, so taps made while any like
					// request is pending are ignored until its reply arrives.
					if (!nice_flag) {
						nice_flag = true;
						// The icon and the pat value change before the request is sent. The
						// request body is {"club_id": id}, sent to add_pat.
						if (mBeads.get(position).getPat() == 0) {
							holder1.niceImageView
									.setImageResource(R.drawable.diannice);
							mBeads.get(position).setPat(1);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("club_id", mBeads.get(position)
										.getShetuanid());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Created in onClick on the main thread, so the reply is handled
							// there. The flag is cleared on any reply.
							final Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									nice_flag = false;
									String str = (String) msg.obj;
									// Any reply other than "0" undoes the change: the icon returns
									// to nice and pat returns to 0.
									if (!str.equals("0")) {
										Toast.makeText(mContext, "网络错误", 500)
												.show();
										holder1.niceImageView
												.setImageResource(R.drawable.nice);
										mBeads.get(position).setPat(0);
									}
								}

							};
							final HttpUtils httpUtils = new HttpUtils(
									"index.php/home/index/add_pat",
									jsonObject.toString(), mContext);
							new Thread() {
								public void run() {
									String str = httpUtils.goHttp();
									Message m = Message.obtain();
									m.obj = str;
									handler.sendMessage(m);
								}
							}.start();
						} else {
							// Unlike works the same way through rm_pat. On failure it restores the
							// diannice icon and sets pat back to 1.
							holder1.niceImageView
									.setImageResource(R.drawable.nice);
							mBeads.get(position).setPat(0);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("club_id", mBeads.get(position)
										.getShetuanid());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									nice_flag = false;
									String str = (String) msg.obj;
									if (!str.equals("0")) {
										Toast.makeText(mContext, "网络错误", 500)
												.show();
										holder1.niceImageView
												.setImageResource(R.drawable.diannice);
										mBeads.get(position).setPat(1);
									}
								}

							};
							final HttpUtils httpUtils = new HttpUtils(
									"index.php/home/index/rm_pat",
									jsonObject.toString(), mContext);
							new Thread() {
								public void run() {
									String str = httpUtils.goHttp();
									Message m = Message.obtain();
									m.obj = str;
									handler.sendMessage(m);
								}
							}.start();
						}
					}
				}
			});
			holder.guanzhuView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Has the same single-request rule as likes, with its own flag, so a like and
					// a follow can be pending at the same time.
					if (!focus_flag) {
						focus_flag = true;
						final Intent call_intent;
						String update_call = "change_club_love_UI";
						call_intent = new Intent();
						call_intent.setAction(update_call);
						if (mBeads.get(position).getFocus() == 0) {
							holder1.guanzhuImageView.setImageResource(R.drawable.dianguanzhu);
							mBeads.get(position).setFocus(1);
							// Following subscribes the device to the push tag "st" plus the club
							// id, so club 12 gets tag st12. Unfollowing removes that tag.
							List<String> tags=PushUtils.getTagsList("st"
									+ mBeads.get(position).getShetuanid());
							PushManager.setTags(getActivity(),tags);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("club_id", mBeads.get(position)
										.getShetuanid());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final Handler handler1 = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									focus_flag = false;
									// On success, SheTuanFragment02.updataFlag is set and
									// change_club_love_UI is broadcast. On failure, the icon, the
									// focus value and the push tag are all rolled back.
									if (((String) msg.obj).equals("0")) {
										SheTuanFragment02.updataFlag = true;
										getActivity().sendBroadcast(call_intent);
									} else {
										Toast.makeText(mContext, "网络异常", 500)
												.show();
										holder1.guanzhuImageView
										.setImageResource(R.drawable.guanzhu_ic);
										mBeads.get(position).setFocus(0);
										List<String> tags=PushUtils.getTagsList("st"
												+ mBeads.get(position).getShetuanid());
										PushManager.delTags(getActivity(),tags);
									}
								}
							};
							final HttpUtils httpUtils = new HttpUtils(
									"index.php/home/index/add_focus",
									jsonObject.toString(), mContext);
							new Thread() {

								@Override
								public void run() {
									String str = httpUtils.goHttp();
									Message m = Message.obtain();
									m.obj = str;
									handler1.sendMessage(m);
								}

							}.start();
						} else {
							// Unfollow removes the icon, the value and the tag before calling
							// rm_focus. The handler below puts all three back if the reply is not
							// "0".
							holder1.guanzhuImageView.setImageResource(R.drawable.guanzhu_ic);
							mBeads.get(position).setFocus(0);
							List<String> tags=PushUtils.getTagsList("st"
									+ mBeads.get(position).getShetuanid());
							PushManager.delTags(getActivity(),tags);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("club_id", mBeads.get(position)
										.getShetuanid());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final Handler handler1 = new Handler() {

								@Override
								public void handleMessage(Message msg) {
									focus_flag = false;
									if (((String) msg.obj).equals("0")) {
										SheTuanFragment02.updataFlag = true;
										getActivity().sendBroadcast(call_intent);
									} else {
										Toast.makeText(mContext, "网络异常", 500)
												.show();
										holder1.guanzhuImageView
										.setImageResource(R.drawable.dianguanzhu);
										mBeads.get(position).setFocus(1);
										List<String> tags=PushUtils.getTagsList("st"
												+ mBeads.get(position).getShetuanid());
										PushManager.setTags(getActivity(),tags);
									}
								}
							};
							final HttpUtils httpUtils = new HttpUtils(
									"index.php/home/index/rm_focus",
									jsonObject.toString(), mContext);
							new Thread() {

								@Override
								public void run() {
									String str = httpUtils.goHttp();
									Message m = Message.obtain();
									m.obj = str;
									handler1.sendMessage(m);
								}

							}.start();
						}
					}
				}
			});
			return convertView;
		}

		/************************************************
		 * item 集合------------------
		 ************************************************/

		private class viewHolder {
			/**
			 * Holds one row's widget lookups. The pinglun views are looked up but given no
			 * listener in getView.
			 */
			public ImageView headImageView;
			public ImageView levelImageView1, levelImageView2, levelImageView3,
					levelImageView4, levelImageView5;
			public TextView nameTextView;
			public TextView bodyTextView;
			public View niceView, pinglunView, guanzhuView;
			public ImageView niceImageView, pinglunImageView, guanzhuImageView;
		}

	}
	/***************************************************
	 * 接受广播类，更新listview
	 ****************************************************/
	public class MyReceiver extends BroadcastReceiver {

		/**
		 * Needs string extras nice and focus that parse as integers, and a now_position inside the
		 * list. If any of these is missing or invalid, the broadcast is ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String nice1 = intent.getStringExtra("nice");
			String focus1 = intent.getStringExtra("focus");
			if (nice1 == null || focus1 == null || mBeads == null
					|| mAdapter == null || now_position < 0
					|| now_position >= mBeads.size()) {
				return;
			}
			int focusValue;
			int niceValue;
			try {
				focusValue = Integer.parseInt(focus1);
				niceValue = Integer.parseInt(nice1);
			} catch (NumberFormatException e) {
				return;
			}
			// Only the row recorded in onItemClick changes, and notifyDataSetChanged redraws it
			// with the new icons.
			mBeads.get(now_position).setFocus(focusValue);
			mBeads.get(now_position).setPat(niceValue);
			// 刷新
			mAdapter.notifyDataSetChanged();
		}
	}

}
