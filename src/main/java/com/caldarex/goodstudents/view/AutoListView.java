package com.caldarex.goodstudents.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldarex.goodstudents.R;

/**
 * 下拉刷新(头部 SlimeView)、上拉/点击加载更多(底部)的 ListView。
 * 头部占第 0 行,调用者用 position-1 取数据。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener,
		View.OnClickListener {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final int RATIO = 2;
	private View header, footer;
	private View headContent;
	private SlimeView slimeView;
	private ProgressBar headProgress;
	private TextView tipsText, lastUpdatedText;
	private TextView noData, more;
	private TextView loading;
	private int headHeight;
	private int startY;
	private boolean recording;
	private int state = DONE;
	private boolean showRefresh = true;
	private boolean isLoading = false;
	private boolean isLoadFull = false;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public interface ProgressBarCallBack {
		void onProgressBar();
	}

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.head, null);
		headContent = header.findViewById(R.id.head_contentLayout);
		slimeView = (SlimeView) header.findViewById(R.id.slimeView);
		headProgress = (ProgressBar) header.findViewById(R.id.head_progressBar);
		tipsText = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) header
				.findViewById(R.id.head_lastUpdatedTextView);
		headContent.measure(0, 0);
		headHeight = headContent.getMeasuredHeight();
		setHeaderPadding(-headHeight);
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.listview_footer, null);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (TextView) footer.findViewById(R.id.loading);
		more.setOnClickListener(this);
		addFooterView(footer, null, false);
		showFooter(null);
		super.setOnScrollListener(this);
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top,
				header.getPaddingRight(), header.getPaddingBottom());
	}

	/** 只让一个底部视图可见(null 全部隐藏) */
	private void showFooter(View v) {
		noData.setVisibility(v == noData ? VISIBLE : GONE);
		more.setVisibility(v == more ? VISIBLE : GONE);
		loading.setVisibility(v == loading ? VISIBLE : GONE);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	/** 是否允许下拉刷新 */
	public void setShowRefresh(boolean showRefresh) {
		this.showRefresh = showRefresh;
	}

	/** 显示"加载更多",允许再次加载 */
	public void visisleMore() {
		isLoadFull = false;
		isLoading = false;
		showFooter(more);
	}

	/** 底部显示"正在加载" */
	public void loadingMoreData() {
		isLoading = true;
		showFooter(loading);
	}

	/** 底部回到"加载更多" */
	public void loadingMoreComplete() {
		if (!isLoadFull) {
			showFooter(more);
		}
	}

	/** 一次加载结束 */
	public void onLoadComplete() {
		isLoading = false;
	}

	/** 一次下拉刷新结束 */
	public void onRefreshComplete() {
		state = DONE;
		headProgress.setVisibility(GONE);
		slimeView.setVisibility(VISIBLE);
		slimeView.setReset();
		setHeaderPadding(-headHeight);
		lastUpdatedText.setText(getContext().getString(R.string.lastUpdateTime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
						.format(new Date()));
	}

	/** 没有更多数据:显示 msg,不再加载 */
	public void noMoreData(String msg) {
		isLoadFull = true;
		isLoading = false;
		noData.setText(msg);
		showFooter(noData);
	}

	/** "正在加载"的提示文字 */
	public void setLoadingText(String text) {
		loading.setText(text);
	}

	/** 是否有一页正在加载 */
	public void setPagingEnabled(boolean paging) {
		isLoading = paging;
	}

	private void load() {
		if (onLoadListener == null || isLoading || isLoadFull) {
			return;
		}
		loadingMoreData();
		onLoadListener.onLoad();
	}

	@Override
	public void onClick(View v) {
		if (v == more) {
			load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1
				&& more.getVisibility() == VISIBLE) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showRefresh && onRefreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!recording && getFirstVisiblePosition() == 0) {
					recording = true;
					startY = y;
				}
				if (recording && state != REFRESHING) {
					int offset = (y - startY) / RATIO;
					if (offset > 0) {
						state = offset >= headHeight ? RELEASE : PULL;
						tipsText.setText(R.string.pull_to_refresh);
						setHeaderPadding(offset - headHeight);
						slimeView.setDraw(new ProgressBarCallBack() {
							@Override
							public void onProgressBar() {
								slimeView.setVisibility(GONE);
								headProgress.setVisibility(VISIBLE);
							}
						});
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE) {
					state = REFRESHING;
					setHeaderPadding(0);
					tipsText.setText(R.string.loadingMore);
					slimeView.setVisibility(GONE);
					headProgress.setVisibility(VISIBLE);
					onRefreshListener.onRefresh();
				} else if (state == PULL) {
					state = DONE;
					// 拉满时 SlimeView 已换成进度条,未刷新就换回来
					headProgress.setVisibility(GONE);
					slimeView.setVisibility(VISIBLE);
					slimeView.setReset();
					setHeaderPadding(-headHeight);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
