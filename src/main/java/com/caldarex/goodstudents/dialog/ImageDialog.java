package com.caldarex.goodstudents.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;

import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * <p>文件名:ImageDialog.java</p>
 * <p>描述:选择一张图片的Dialog类</p>
 */
public class ImageDialog {
	
	private ImageLoader mImageLoader = null;
	private DisplayImageOptions options = null;
	private int window_height;// 窗口的高度
	private int width;// 窗口的宽度
	private Dialog dialog = null;
	private Activity activity = null;
	private ViewPager mViewPager = null;
	private View view = null;
	private int selectItem = 0;
	private List<Map<String, String>> imageList = null;
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;
	private ImageAdapter mAdapter = null;
	
	/**
	 * selectItem is the page shown first and must be an index into imageList. Each entry must
	 * supply its path under the key "image".
	 */
	public  ImageDialog(ImageLoader mImageLoader, DisplayImageOptions options,
			List<Map<String, String>> imageList, Activity activity, int selectItem) {
		
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.selectItem = selectItem;
		this.imageList = imageList;
		this.activity = activity;
		// 得到布局对象
		view = this.activity.getLayoutInflater().inflate(R.layout.view_pager_loading_image, null);
		
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
	}
	
	
	
	/**
	 * <p>方法说明 : 弹出对话框的方法</p>
	 *
	 */
	public void show() {
		
		// 创建Dialog对象
		dialog = new Dialog(activity, R.style.Transparent);
		// 再次弹出时布局还挂在上一个Dialog上,先取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		dialog.setContentView(view);
		
		// A new adapter is built on every show(), so the pages reflect imageList as it is at that
		// moment.
		mAdapter = new ImageAdapter(activity);
		mViewPager.setAdapter(mAdapter);
		// 显示对象
		dialog.show();
		// 设置当前所要显示的图片
		mViewPager.setCurrentItem(selectItem);
		
	}
	
	
	/**
	 * <p>类 名: ImageAdapter</p>
	 * <p>说 明: 图片浏览viewpager的适配器类</p>
	 */
	class ImageAdapter extends PagerAdapter {

		private Context mContext;

		public ImageAdapter(Context cx) {
			super();
			mContext = cx.getApplicationContext();
		}

		@Override
		public int getCount() {
			// 返回imageMap的长度
			return imageList.size();
		}


		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// A page is identified by the view itself, because instantiateItem returns the
			// PhotoView it added.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			PhotoView mPhotoView =new PhotoView(activity);
			// The URL is the fixed prefix followed by the entry's "image" value. A missing key
			// appends the text "null".
			mImageLoader.displayImage("https://server.example/gtapi/" + imageList.get(position).get("image"), mPhotoView, options);
			container.addView(mPhotoView, 0);

			return mPhotoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// This removes exactly the view that instantiateItem added for this page.
			container.removeView((View) object);
		}
	}
	
	

}
