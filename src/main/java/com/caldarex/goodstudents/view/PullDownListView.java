package com.caldarex.goodstudents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表：不加计数的头部，调用者按原始位置使用；可设外部的滚动监听
 */
public class PullDownListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollListener mOnScrollListener = null;

	public PullDownListView(Context context) {
		super(context);
		init();
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
