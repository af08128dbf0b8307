/*
 * Draws a stretching drop: a fixed 80-pixel-tall oval at the top, joined by a tapered band to a
 * lower circle that moves down and shrinks as setDraw is called again and again. setDraw advances
 * the shared state and posts a message to the handler, whose invalidate triggers onDraw. When the
 * drop reaches full length, onDraw draws nothing, fires the stored ProgressBarCallBack once and
 * restores isDraw. setReset puts the geometry back to its start and posts one blank frame.
 */
package com.caldarex.goodstudents.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.view.AutoListView.ProgressBarCallBack;

@SuppressLint("HandlerLeak")
public class SlimeView extends ImageView {
	// 半径
	private int r = 30;
	/**
	 * Vertical offset of the top of the lower circle; it grows by 5 per setDraw call, and frames
	 * stop being posted after 150.
	 */
	private int height = 0;
	/**
	 * Height at which r last shrank; the next shrink happens once height passes twice this value.
	 */
	private int x = 5;
	private boolean isDraw = true;
	private Paint mPaint;
	private int backgroundColor = 0xffb1b1b1;
	private Bitmap Image = null;
	ProgressBarCallBack progressBarCallBack;
	/**
	 * Messages run on the looper of the thread that built the view, so invalidate always happens
	 * there, whichever thread called setDraw.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				// 重绘时 onDraw 才读取 isDraw,读完后在 onDraw 里还原
				invalidate();
				break;
			default:
				break;
			}
		};
	};

	public SlimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);// 设置画笔颜色
		mPaint.setStrokeWidth(4);// 设置画笔的粗细
		setImage(null);
	}

	public SlimeView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);// 设置画笔颜色
		mPaint.setStrokeWidth(4);// 设置画笔的粗细
		setImage(null);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (isDraw) {
			int Width = canvas.getWidth() / 2;
			Paint mPaint2 = new Paint();
			mPaint2.setAntiAlias(true);
			mPaint2.setColor(backgroundColor);
			mPaint2.setStyle(Paint.Style.FILL);
			int Radius = 40;
			// The top oval stays centered horizontally at 80 by 80; the lower oval has its top at
			// height and a diameter of 2r.
			RectF oval = new RectF(Width - Radius, 0, Width + Radius, 80);
			RectF oval2 = new RectF(Width - r, height, Width + r, height + 2 * r);
			Path circle = new Path();
			circle.moveTo(Width - Radius, 40);
			circle.lineTo(Width + Radius, 40);
			circle.lineTo(Width + r, height + r);
			circle.lineTo(Width - r, height + r);
			circle.lineTo(Width - Radius, 40);
			Path path = new Path();
			path.moveTo(Width - Radius, 40);
			path.quadTo(Width - r, 100, Width - r, height + r);
			Path path2 = new Path();
			path2.moveTo(Width + Radius, 40);
			path2.quadTo(Width + r, 100, Width + r, height + r);

			Paint clearPaint = new Paint();
			clearPaint.setAntiAlias(true);
			clearPaint.setStyle(Paint.Style.STROKE);
			clearPaint.setColor(Color.WHITE);
			clearPaint.setStrokeWidth(2);

			// Each oval is stroked gray, stroked again thinner in white, then filled, which leaves
			// a thin gray rim outside the filled shape.
			canvas.drawOval(oval, mPaint);
			canvas.drawOval(oval2, mPaint);
			canvas.drawOval(oval, clearPaint);
			canvas.drawOval(oval2, clearPaint);
			canvas.drawOval(oval, mPaint2);
			canvas.drawOval(oval2, mPaint2);
			// 绘制中心
			canvas.drawPath(circle, mPaint2);
			canvas.drawBitmap(Image, Width - 20, 20, mPaint);
			// Once the circles are more than 35 apart, the white-filled curves through y = 100 cut
			// into the straight sides of the band, so it narrows in the middle.
			if (height > 80 - 45) {
				clearPaint.setStyle(Paint.Style.FILL);
				canvas.drawPath(path, clearPaint);
				canvas.drawPath(path2, clearPaint);
			}
		} else {
			if (progressBarCallBack != null)
				progressBarCallBack.onProgressBar();
			isDraw = true;
		}
	}

	public void setDraw(ProgressBarCallBack progressBarCallBack) {
		height += 5;
		// Trace from the start: at height 15, 15 exceeds 10, so r becomes 28 and x becomes 15; at
		// 35 r drops to 26; at 75 it drops to 24; no further shrink happens before 150.
		if (height > x * 2) {
			r -= 2;
			x = height;
		}
		if (height < 150) {
			handler.sendEmptyMessage(1000);
		} else {
			// Only the exact value 150 hands over to the callback; later calls keep raising height
			// but post nothing.
			if (height == 150) {
				this.progressBarCallBack = progressBarCallBack;
				isDraw = false;
				handler.sendEmptyMessage(1000);
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setImage(Drawable drawable) {
		// A null argument falls back to the default resource; any drawable passed must be a
		// BitmapDrawable for the cast to succeed.
		BitmapDrawable dr = (BitmapDrawable) (drawable == null ? getResources()
				.getDrawable(R.drawable.sr_refresh) : drawable);
		Image = dr.getBitmap();
	}

	public void setReset() {
		// 复位只清空画面,不切换到进度条
		progressBarCallBack = null;
		// When isDraw is already false, a handover frame is pending; clearing the callback above
		// still stops it from firing, but height, r and x keep their values.
		if (isDraw) {
			r = 30;
			height = 0;
			x = 5;
			isDraw = false;
			handler.sendEmptyMessage(1000);
		}
	}
}
