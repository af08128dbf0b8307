package com.caldarex.goodstudents.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 上下滑动选择一项的选择器。显示 ITEM_NUMBER 行，中间一行为选中项。
 * 未滑动时选中的是第 ITEM_NUMBER/2 项（数据从第一行开始排列）。
 * 手指抬起时对齐到最近的一项并回调 endSelect，滑动中回调 selecting。
 */
public class ScrollerNumberPicker extends View {
	private static final int ITEM_NUMBER = 7; // 显示的行数
	private ArrayList<String> data = new ArrayList<String>();
	private int selected = ITEM_NUMBER / 2; // 选中项的下标
	private float unitHeight; // 每行高度
	private float offset = 0; // 手指拖动的距离
	private float lastY;
	private OnSelectListener onSelectListener = null;
	private Paint normalPaint;
	private Paint selectedPaint;
	private Paint linePaint;

	public ScrollerNumberPicker(Context context) {
		super(context);
		init();
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		unitHeight = 40 * density;
		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setColor(Color.parseColor("#888888"));
		normalPaint.setTextSize(16 * density);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setColor(Color.parseColor("#333333"));
		selectedPaint.setTextSize(22 * density);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#5F67A6"));
		linePaint.setStrokeWidth(2 * density);
	}

	/**
	 * 设置选择的内容
	 */
	public void setData(ArrayList<String> list) {
		data = list == null ? new ArrayList<String>() : list;
		if (selected > data.size() - 1) {
			selected = Math.max(0, data.size() - 1);
		}
		invalidate();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (unitHeight * ITEM_NUMBER));
	}

	/** 拖动中当前位于中间一行的下标 */
	private int currentIndex() {
		int index = selected - Math.round(offset / unitHeight);
		return Math.max(0, Math.min(data.size() - 1, index));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middleTop = unitHeight * (ITEM_NUMBER / 2);
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + unitHeight, getWidth(), middleTop + unitHeight, linePaint);
		int current = currentIndex();
		for (int i = 0; i < data.size(); i++) {
			float top = (i - selected + ITEM_NUMBER / 2) * unitHeight + offset;
			if (top < -unitHeight || top > getHeight()) {
				continue;
			}
			Paint paint = i == current ? selectedPaint : normalPaint;
			float baseline = top + unitHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(data.get(i), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.size() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			if (onSelectListener != null) {
				onSelectListener.selecting(currentIndex(), data.get(currentIndex()));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset += event.getY() - lastY;
			selected = currentIndex();
			offset = 0;
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, data.get(selected));
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * 选择监听
	 */
	public interface OnSelectListener {
		/** 滑动结束，选中 id 项 */
		public void endSelect(int id, String text);

		/** 滑动中经过 id 项 */
		public void selecting(int id, String text);
	}
}
