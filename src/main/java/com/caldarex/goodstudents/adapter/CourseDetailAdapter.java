/*
 * Lists nearby teachers for a course. Each row shows a photo, the first course's name, the name
 * with its sub-role, the comment count, a star rating, the distance and a strip of badge icons.
 * Photos use the ImageLoader and options handed in by the caller, while badge icons load through
 * this adapter's own FinalBitmap instance. A badge named "老师加V，身份认证" is not drawn in the strip.
 * Instead, when it is the first badge, it turns on a separate V icon.
 */
package com.caldarex.goodstudents.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.entity.NearbyTeacher;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.RoundImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CourseDetailAdapter extends BaseAdapter{

	private List<NearbyTeacher> mList = null;
	private Context mContext = null;
	private FinalBitmap fp = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * 20 dp converted to pixels once in the constructor, and used as both the width and the height
	 * of each badge icon.
	 */
	private  int imageSize = 0;

	public CourseDetailAdapter(List<NearbyTeacher> mList, Context context, ImageLoader mImageLoader, DisplayImageOptions options ) {  
		this.mList = mList;
		this.mContext = context;
		imageSize = ToolUtils.dip2px(mContext, 20);
		// Configured with loading and failure images before any badge is displayed.
		fp = FinalBitmap.create(context);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);

		this.mImageLoader = mImageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.user_list_item, null);
		} 
		RoundImageView  imageView = (RoundImageView) view.findViewById(R.id.user_list_item_image);
		mImageLoader.displayImage("https://api.example/gtapi/"+mList.get(position).getPhoto(), imageView, options);
        RatingBar mBar = (RatingBar) view.findViewById(R.id.user_list_item_ratingbar);
        TextView mile = (TextView) view.findViewById(R.id.user_list_item_mile);
        TextView commentCount = (TextView) view.findViewById(R.id.user_list_item_commentCount);
        TextView name = (TextView) view.findViewById(R.id.user_list_item_name);
        TextView title = (TextView) view.findViewById(R.id.user_list_item_title);
        title.setText(mList.get(position).getFirstCourseMap().get("name"));
        name.setText(mList.get(position).getName()+"\t·\t"+mList.get(position).getSubRoleName());
        commentCount.setText("("+mList.get(position).getCommentCount()+")");
        // The star string is parsed at every bind. A non-numeric value throws
        // NumberFormatException.
        mBar.setRating(Float.valueOf(mList.get(position).getStar()));
        // The distance string is in metres. "850" gives 0.85, which takes the metre branch, and
        // `Math.round(850.0)` shows "850m". "2345" gives 2.345, which the ".0" pattern shows as
        // "2.3km".
        float mileCount = Float.valueOf(mList.get(position).getMile())/1000;
        DecimalFormat decimalFormat=new DecimalFormat(".0");
		String mileText = decimalFormat.format(mileCount);	
		if(mileCount < 1){
			// 不足一公里时按米显示
			mile.setText(Math.round(mileCount * 1000)+"m");
		} else {
			mile.setText(mileText+"km");
		}
        
        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.user_list_item_layout);
        ImageView imagV = (ImageView) view.findViewById(R.id.user_list_item_teacher_v);
        List<Map<String, String>> list = mList.get(position).getmList();
		// Clears the badges left by the teacher this recycled row showed before. Without this,
		// icons would pile up on each bind.
		mLayout.removeAllViews();//清除所有add过的view 
		if(list!=null && list.size()>0){
        String vName = list.get(0).get("name");
         // Only the first badge decides whether the V icon is shown.
         if(vName.equals("老师加V，身份认证")){
         	imagV.setVisibility(View.VISIBLE);
         	imagV.setImageResource(R.drawable.icon_v);
         }else{
         	imagV.setVisibility(View.GONE);
         }
		// Every badge other than the verification one gets a new square ImageView, `imageSize`
		// wide, with 5 px of right padding. Its icon is loaded from the API base address plus the
		// badge's "icon" path.
		for(int i=0;i<list.size();i++) {
			if(!list.get(i).get("name").equals("老师加V，身份认证")){
			ImageView zImageView = new ImageView(mContext);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imageSize,imageSize); 
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			zImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			zImageView.setPadding(0, 0, 5, 0);
			mLayout.addView(zImageView,params1);
			fp.display(zImageView, "https://api.example/gtapi/"+list.get(i).get("icon"));
			}
		}
		}else{
			// 没有勋章的老师不显示认证标志(复用的行可能还显示着)
			imagV.setVisibility(View.GONE);
		}
		
		return view;
	}

}
