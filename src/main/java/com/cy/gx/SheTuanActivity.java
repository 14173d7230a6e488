/*
 * Hosts the club screen: a two-page ViewPager of club fragments, switched by two title images,
 * plus a bottom tab bar that opens the other sections' activities. onCreate calls initView before
 * initEvent and the listener wiring, because both use the views that initView looks up. The title
 * images follow the page from two places: onPageSelected for swipes and onClick for taps. A static
 * field exposes the live instance between onCreate and onDestroy. A static flag with a timer makes
 * Back need a second press to leave.
 */
package com.cy.gx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SheTuanActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments;

	private View mBottomView;// 底部
	private ImageView mSheTuanImageView,mHuoDongImageView;
	private LinearLayout tab_huodong,tab_shetuan,tab_find,tab_person;
	private ImageView img_huodong,img_shetuan,img_find,img_person;
	private ImageView mTitleSheTuanView, mTitleGuanZhuView,message,menu;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static SheTuanActivity shetuan = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_huodong);
		shetuan = this;
		initView();
		initEvent();
		
		mTitleSheTuanView.setOnClickListener(this);
		mTitleGuanZhuView.setOnClickListener(this);
		
		// The tab layout gets its own listener, so its clicks come here rather than to onClick.
		// The icon inside it still goes through onClick, which opens the same activity.
		tab_huodong.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			   Intent intent=new Intent(SheTuanActivity.this,huodongActivity.class);
			   startActivity(intent);
			  }
			});
		tab_shetuan.setOnClickListener(this);
		tab_find.setOnClickListener(this);
		tab_person.setOnClickListener(this);
		
		
		img_huodong.setOnClickListener(this);
		img_shetuan.setOnClickListener(this);
		img_find.setOnClickListener(this);
		img_person.setOnClickListener(this);
	}
	/**
	 * Static, so one two-second window is shared by all instances. The timer thread writes it back
	 * to false.
	 */
	private static Boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only Back triggers the exit logic, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * The first press arms the flag and shows a toast. A second press before the timer fires sends
	 * the user to the home screen. For example, presses at 0 s and 1.5 s go home, while presses at
	 * 0 s and 2.5 s just show the toast twice.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Each armed press creates a new Timer, and its thread clears the flag after 2000 ms.
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志

		} else {
		
			// The HOME intent puts the app in the background; finish() is not called on this
			// activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

		}
	}
	private void initEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageSelected(int position) {
				
				// Reads the pager's current item rather than the position argument. Indices 0 and
				// 1 match the order the fragments are added in initView, and no other page exists.
				int now = mViewPager.getCurrentItem();
				// 根据当前页更新标题图片
				switch (now) {
				case 0:
					mTitleSheTuanView.setImageDrawable(getResources().getDrawable(R.drawable.title_shetuan_pressed));
					mTitleGuanZhuView.setImageDrawable(getResources().getDrawable(R.drawable.title_guanzhu_normal));
					
					
					break;
				case 1:
					mTitleSheTuanView.setImageDrawable(getResources().getDrawable(R.drawable.title_shetuan_normal));
					mTitleGuanZhuView.setImageDrawable(getResources().getDrawable(R.drawable.title_guanzhu_pressed));
					break;
				}
			
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
	
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.huodong_viewpager);
		message = (ImageView)findViewById(R.id.message);
    	// The title bar's message and menu icons are hidden on this screen.
    	message.setVisibility(View.GONE);
    	menu = (ImageView)findViewById(R.id.menu);
    	menu.setVisibility(View.GONE);
		mTitleSheTuanView = (ImageView) findViewById(R.id.xiaonei_btn);
		mTitleGuanZhuView = (ImageView) findViewById(R.id.xiaowai_btn);
		
		// The starting title state matches page 0, which the pager shows first.
		mTitleSheTuanView.setImageResource(R.drawable.title_shetuan_pressed);
		mTitleGuanZhuView.setImageResource(R.drawable.title_guanzhu_normal);
		
		mBottomView = (View) findViewById(R.id.bottom_bar);
		// The activity and club icons are looked up inside the bottom bar and set so that club
		// shows as the current section.
		mHuoDongImageView = (ImageView) mBottomView.findViewById(R.id.main_tab_huodong_img);
		mSheTuanImageView = (ImageView) mBottomView.findViewById(R.id.main_tab_shetuan_img);
		mHuoDongImageView.setImageResource(R.drawable.huodong_normal);
		mSheTuanImageView.setImageResource(R.drawable.shetuan_pressed);
		// 底部 huodong、shetuan、find、person 的 LinearLayout
		tab_huodong = (LinearLayout)findViewById(R.id.main_tab_huodong);
		tab_shetuan = (LinearLayout)findViewById(R.id.main_tab_shetuan);
		tab_find = (LinearLayout)findViewById(R.id.main_tab_find);
		tab_person = (LinearLayout)findViewById(R.id.main_tab_person);
		
		img_huodong = (ImageView)findViewById(R.id.main_tab_huodong_img);
		img_shetuan = (ImageView)findViewById(R.id.main_tab_shetuan_img);
		img_find = (ImageView)findViewById(R.id.main_tab_find_img);
		img_person = (ImageView)findViewById(R.id.main_tab_person_img);
		
		// List order fixes the page indices: the first fragment is page 0 and the second is page
		// 1.
		mFragments = new ArrayList<Fragment>();
		
		Fragment mTab01 = new SheTuanFragment01();
		Fragment mTab02 = new SheTuanFragment02();
		mFragments.add(mTab01);
		mFragments.add(mTab02);
		// getItem returns the prebuilt instances, so each page shows the fragment object held in
		// the list.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		};
		
		mViewPager.setAdapter(mAdapter);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaonei_btn:
			// Also sets the title images directly, without waiting for onPageSelected.
			mViewPager.setCurrentItem(0);
			// 重新设置标题颜色
			mTitleSheTuanView.setImageDrawable(getResources().getDrawable(R.drawable.title_shetuan_pressed));
			mTitleGuanZhuView.setImageDrawable(getResources().getDrawable(R.drawable.title_guanzhu_normal));

			break;
		case R.id.xiaowai_btn:
			mViewPager.setCurrentItem(1);
			// 重新设置标题颜色
			mTitleSheTuanView.setImageDrawable(getResources().getDrawable(R.drawable.title_shetuan_normal));
			mTitleGuanZhuView.setImageDrawable(getResources().getDrawable(R.drawable.title_guanzhu_pressed));

			break;
		case R.id.main_tab_huodong:
		case R.id.main_tab_huodong_img:
			Intent intent1 = new Intent(this, huodongActivity.class);
			startActivity(intent1);
			break;
		// The club tab is this screen, so tapping it does nothing.
		case R.id.main_tab_shetuan:
			break;
			
		case R.id.main_tab_find:
		case R.id.main_tab_find_img:
			Intent find = new Intent(this, FindActivity.class);
			
			startActivity(find);
			break;
		case R.id.main_tab_person:
		case R.id.main_tab_person_img:
			Intent intent2 = new Intent(this, PersonActivity.class);
			startActivity(intent2);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters receivers held in static fields of the two fragment classes. They must be
		// registered with this activity by now, since unregisterReceiver throws
		// IllegalArgumentException for a receiver it does not know.
		unregisterReceiver(SheTuanFragment01.club_updateUI);
		unregisterReceiver(SheTuanFragment02.club_updateUI);
		shetuan = null;
	}
	
	// 保存状态
		@Override
		protected void onSaveInstanceState(Bundle outState) 
		{
			// Only calls the default; no field of this class is written to the bundle.
			super.onSaveInstanceState(outState);
		}
}
