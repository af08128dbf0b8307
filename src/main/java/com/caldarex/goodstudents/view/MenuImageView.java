package com.caldarex.goodstudents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ad banner image: its full width, at the height the picture's proportions give.
 */
public class MenuImageView extends ImageView {

	public MenuImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
		setScaleType(ScaleType.FIT_XY);
	}
}
