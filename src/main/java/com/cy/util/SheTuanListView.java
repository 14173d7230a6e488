package com.cy.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cy.gx.R;

/**
 * 滑到底部自动加载更多的ListView。
 * 它自己就是滚动监听；另设滚动监听的页面要把事件转交给它的onScroll和onScrollStateChanged。
 */
public class SheTuanListView extends ListView implements AbsListView.OnScrollListener {
	private View mFoot;
	private View mFootText;
	private OnLoadListener mLoadListener;
	private boolean mLoading = false;
	private int mScrollState = SCROLL_STATE_IDLE;
	private int mLastItem;
	private int mTotalItem;

	public interface OnLoadListener {
		void onLoad();
	}

	public SheTuanListView(Context context) {
		super(context);
		init(context);
	}

	public SheTuanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mFoot = LayoutInflater.from(context).inflate(R.layout.list_foot_loading, null);
		mFootText = mFoot.findViewById(R.id.list_foot_text);
		mFootText.setVisibility(View.GONE);
		addFooterView(mFoot, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	/** 页面加的底部（如“没有更多了”）只是提示，和加载中的底部一样不可点 */
	@Override
	public void addFooterView(View v) {
		addFooterView(v, null, false);
	}

	/** 加载结束，隐藏加载中的底部 */
	public void loadComplete() {
		mLoading = false;
		mFootText.setVisibility(View.GONE);
	}

	/** 去掉加载中的底部 */
	public void removeFoot() {
		removeFooterView(mFoot);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			checkLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastItem = firstVisibleItem + visibleItemCount;
		mTotalItem = totalItemCount;
		// 布局引起的onScroll不算滑动，只有手指或惯性滑到底部才加载
		if (mScrollState != SCROLL_STATE_IDLE) {
			checkLoad();
		}
	}

	private void checkLoad() {
		if (mTotalItem > 0 && mLastItem >= mTotalItem && !mLoading
				&& mLoadListener != null) {
			mLoading = true;
			mFootText.setVisibility(View.VISIBLE);
			mLoadListener.onLoad();
		}
	}
}
