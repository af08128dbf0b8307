// Stand-in for the afinal library (not served): FinalBitmap hands image loading on to Universal
// Image Loader, with the configured loading and failure images.
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private int mLoadingImage;
	private int mLoadfailImage;

	public static FinalBitmap create(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		// A new object on each call, so images configured on one are not seen by another; afinal's
		// create hands back one shared instance.
		return new FinalBitmap();
	}

	public FinalBitmap configLoadingImage(int resId) {
		mLoadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		mLoadfailImage = resId;
		return this;
	}

	/** Shows the image at uri (http://, file://, ...) in the view, which the app always gives as an ImageView. */
	public void display(View imageView, String uri) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mLoadingImage)
				.showImageForEmptyUri(mLoadfailImage)
				.showImageOnFail(mLoadfailImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options);
	}
}
