/*
 * Lets a user write a task title and body, attach one gallery photo, camera photo, video or voice
 * recording at a time, and hand the result to IssueTaskActivity. Each photo, camera or video tap
 * first passes the current attachment to SDCardUtil.delFile, then launches the picker or camera.
 * The recording controls or onActivityResult then set the shared fields taskFilePath, fileType,
 * UPloadfileType and file, and rebuild the preview in imageLayout. The title-bar send button
 * copies these fields into Intent extras. A FINSIH_WRITE_TASK broadcast closes the screen, and
 * onDestroy stops recording, releases the preview bitmap and passes the attachment to delFile.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.MyImageView;
import com.caldarex.goodstudents.voice_rcd_tools.SoundMeter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteTaskActivity extends BaseActivity {

	private LinearLayout imageLayout = null; // 图片区域容器
	private Bitmap bitmap = null;
	/**
	 * Static, so one path is shared by every instance of this screen and outlives any one of them.
	 * It is set at the camera tap, from the DATA column of a gallery or video row, or from the
	 * recording path, and is read when sending and in onDestroy.
	 */
	private static String taskFilePath = ""; // 任务文件路径
	private File file; // 任务文件对象
	private EditText contentEditText; // 任务内容编辑框
	private String taskContent = ""; // 任务内容
	private String taskTitle = ""; // 任务标题
	/**
	 * Kind sent to IssueTaskActivity: "image", "video", "audio", or "" after a cancelled result.
	 * For video it is set only when a thumbnail loads.
	 */
	private String fileType = ""; // 任务附件类型
	/**
	 * For the camera this is a file Uri made from the planned jpg path. For video it is the
	 * content Uri of the row inserted before capture, which is queried again for the file path on
	 * return.
	 */
	private Uri uriPath; // 媒体文件地址

	private LinearLayout audioLayout; // 语音区域容器
	private LinearLayout sendLayout;
	private TextView audioTimeTextView = null; // 声音显示时间
	private CheckBox checkBox; // 录音显示控件
	private Button cancelAudioButton; // 取消录音
	private Button sendButton; // 发送音频

	private EditText titleEditText; // 标题
	private ImageView photoImageView;
	private ImageView cameraImageView;
	private ImageView videoImageView;
	private ImageView audioImageView;
	private ImageView fileImage = null; // 音频文件图标
	private String audioName;

	private SoundMeter soundMeter = null; // 音频录音工具

	/**
	 * init_timer holds the millisecond time recording started, and c_nTime becomes the elapsed
	 * milliseconds that the timer label shows.
	 */
	public long c_nTime; // 录音显示时间
	public long init_timer;
	
	/**
	 * Type code handed to SDCardUtil.delFile with taskFilePath: "1" gallery, "2" camera, "3"
	 * video, "4" audio. It stays null until a source is chosen.
	 */
	private String UPloadfileType;
	
	
	
	/** 显示录音时间 **/
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	Runnable runnable = new Runnable() {
		public void run() {
			// Elapsed time is recomputed from the start time on each tick rather than counted, so
			// a late tick still shows the real duration.
			c_nTime = System.currentTimeMillis();
			c_nTime = c_nTime - init_timer;
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:s");
			String showTime = simpleDateFormat.format(new Date(c_nTime));
			audioTimeTextView.setText(showTime);
			// Reschedules itself every second until the record checkbox is unchecked or the screen
			// closes, which removes it. Seconds are not zero-padded, so 65 s elapsed shows as 01:5.
			handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_task_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		// Send: a blank title puts an error on the title box and stops here. A blank body is sent
		// as an empty string.
		case R.id.all_title_other:
			taskTitle = titleEditText.getText().toString().trim();
			if (isTextEmpty(taskTitle)) {
				showError(titleEditText, getString(R.string.errorTitle));
				return;
			}

			taskContent = contentEditText.getText().toString().trim();
			if (isTextEmpty(taskContent)){
				taskContent = "";
			}
			
			// An empty fileType means no attachment. The path is sent as it stands in the static
			// field.
			intent = new Intent();
			intent.putExtra("taskContent", taskContent);
			intent.putExtra("taskTitle",taskTitle);
			intent.putExtra("fileType", fileType);
			intent.putExtra("taskFilePath", taskFilePath);
			Log.d("eee", "文件名" + taskFilePath);
			intent.setClass(WriteTaskActivity.this, IssueTaskActivity.class);
			startActivity(intent);
			nextPageAnim();
			break;
		// Request codes 4, 3 and 5 tell onActivityResult whether the gallery, camera or video
		// capture returned.
		case R.id.write_task_activity_photo:	//相册
			SDCardUtil.delFile(taskFilePath,UPloadfileType);
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 4);
			break;
		case R.id.write_task_activity_camera:	//照相
			SDCardUtil.delFile(taskFilePath,UPloadfileType);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The path is chosen before launch because the camera writes to EXTRA_OUTPUT. Case 3
			// reads it back from taskFilePath, not from the returned intent.
			taskFilePath = SDCardUtil.getSDPath("camera/img")+ System.currentTimeMillis() + ".jpg";	//图片路径
			file = new File(taskFilePath);
			uriPath = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
			startActivityForResult(intent, 3);
			break;
		case R.id.write_task_activity_video:
			SDCardUtil.delFile(taskFilePath,UPloadfileType);
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "video_goodstudents");
			// Inserting a row first gives the recorder a content Uri to write into. Case 5 later
			// queries that row's DATA column for the real file path.
			uriPath = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);	
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);		//视频品质
			// Capture stops on its own at 59 seconds.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT , 59);		//59秒	
			startActivityForResult(intent, 5);
			break;
		case R.id.write_task_activity_audio:
			// The same button shows or hides the recording panel, and each toggle clears the old
			// time label.
			audioTimeTextView.setText("");
			if (audioLayout.getVisibility() == View.VISIBLE) {
				audioLayout.setVisibility(View.GONE);
			} else {
				audioLayout.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Back goes through backFinish and is consumed. Every other key returns false without reaching
	 * the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			flag = true;
		}
		return flag;
	}

	public void findViews() {
		getTopTitle();

		/** 注册广播 **/
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so this pairing relies on findViews
		// running once per instance, as onCreate does.
		filter.addAction(BroadcastActionConfig.FINSIH_WRITE_TASK);
		super.registerReceiver(receiver, filter);

		/** 控件初始化 **/
		audioLayout = (LinearLayout) findViewById(R.id.more_reply_layout_audio_layout);
		audioTimeTextView = (TextView) findViewById(R.id.more_reply_layout_time);
		checkBox = (CheckBox) findViewById(R.id.more_reply_layout_check);
		cancelAudioButton = (Button) findViewById(R.id.more_reply_layout_cancel);
		sendButton = (Button) findViewById(R.id.more_reply_layout_send_audio);
		sendLayout = (LinearLayout) findViewById(R.id.more_reply_layout_send);

		imageLayout = (LinearLayout) findViewById(R.id.write_task_activity_image);

		titleEditText = (EditText) findViewById(R.id.write_task_activity_edit_title);
		contentEditText = (EditText) findViewById(R.id.write_task_activity_content);

		photoImageView = (ImageView) findViewById(R.id.write_task_activity_photo);
		cameraImageView = (ImageView) findViewById(R.id.write_task_activity_camera);
		videoImageView = (ImageView) findViewById(R.id.write_task_activity_video);
		audioImageView = (ImageView) findViewById(R.id.write_task_activity_audio);

		photoImageView.setOnClickListener(this);
		cameraImageView.setOnClickListener(this);
		videoImageView.setOnClickListener(this);
		audioImageView.setOnClickListener(this);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking starts a new recording named by the current milliseconds and makes it
				// the attachment. Unchecking stops the recorder and timer and shows the send
				// controls again.
				if (isChecked) {
					init_timer = System.currentTimeMillis();
					// The send controls stay hidden until the box is unchecked.
					sendLayout.setVisibility(View.INVISIBLE);

					soundMeter = new SoundMeter();
					audioName = System.currentTimeMillis() + ".amr";
					soundMeter.start(audioName);
					handler.postDelayed(runnable, 1000);

					// The attachment path is the gs_image SD folder plus the same name given to
					// SoundMeter.start.
					file = new File(SDCardUtil.getSDPath("gs_image")
							+ audioName);
					
					UPloadfileType = "4";
					taskFilePath = file.getPath();
					fileType = "audio";
				} else {
					try {
						sendLayout.setVisibility(View.VISIBLE); // 恢复控件显示
						handler.removeCallbacks(runnable);
						if (soundMeter != null) {
							soundMeter.stop();
							soundMeter = null;
						}
					} catch (Exception e) {
					}
				}

			}

		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the recording as the attachment preview: a play icon and the last timer
				// text, replacing any image or video preview in imageLayout.
				setEditSize(ToolUtils.dip2px(WriteTaskActivity.this, 80));
				imageLayout.setVisibility(View.VISIBLE);
				imageLayout.removeAllViews();
				imageLayout.setGravity(Gravity.CENTER_VERTICAL);
				imageLayout
						.setBackgroundResource(R.drawable.login_edit_normal);
				audioLayout.setVisibility(View.GONE);

				fileImage = new ImageView(WriteTaskActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
				fileImage.setImageResource(R.drawable.page_task_play02);
				fileImage.setPadding(20, 0, 0, 0);

				imageLayout.setOrientation(LinearLayout.HORIZONTAL);
				imageLayout.addView(fileImage, layoutParams);

				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView textView = new TextView(WriteTaskActivity.this);
				textView.setText(audioTimeTextView.getText().toString());
				imageLayout.addView(textView, layoutParams2);
				textView.setGravity(Gravity.RIGHT);
				textView.setPadding(0, 0, 20, 0);

				fileImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						// The file field is read when the icon is tapped, so the icon opens
						// whatever file it holds then, always typed as audio/mp3.
						it.setDataAndType(Uri.fromFile(file), "audio/mp3");
						startActivity(it);
					}
				});
			}
		});

		cancelAudioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unchecking runs the listener's stop branch, so cancelling also stops the
				// recorder and the timer.
				checkBox.setChecked(false); // 取消时停止录音
				audioLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The body box shrinks to 80 dp for every result, whether cancelled or not.
		setEditSize(ToolUtils.dip2px(this, 80));
		// Any earlier preview bitmap is released first, so at most one decoded preview is held. The
		// views that show it go first, so nothing draws a recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageLayout.removeAllViews();
			imageLayout.setBackgroundColor(Color.WHITE);
			try {
				bitmap.recycle();
			} catch (Exception e) {
			}
		}
		bitmap = null;
		if (resultCode != RESULT_OK) {
			// Cancelled: the tap has already deleted or replaced the earlier attachment, so none is kept.
			imageLayout.removeAllViews();
			fileType = "";
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 3: // 相机
			try {
				UPloadfileType = "2";
				imageLayout.setBackgroundColor(Color.WHITE);
				file = new File(taskFilePath);
				fileType = "image";
				Log.d("eee", "相机照相地址" + taskFilePath);
				bitmap = BitmapTools.getInstance().getNewBitmap(file, true,
						false, false);

				if (bitmap != null) {
					MyImageView imageView = new MyImageView(this);
					imageLayout.removeAllViews();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 700);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageLayout.addView(imageView, layoutParams);
					imageView.setImageBitmap(bitmap);
				} else {
					Log.d("eee", "是空的Bitmap" + taskFilePath);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
			}
			break;
		case 4: // 图库
			try {
				UPloadfileType = "1";
				imageLayout.setBackgroundColor(Color.WHITE);
				// The gallery returns a content Uri. Its DATA column gives the file path used both
				// for decoding and for sending.
				Uri uri = data.getData();
				fileType = "image";
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				// The DATA column of the first row of the picked item is its file path.
				taskFilePath = cursor.getString(0);

				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						bitmap.recycle();
					} catch (Exception e) {
					}
				}
				bitmap = null;
				file = new File(taskFilePath);
				imageLayout.removeAllViews();
				bitmap = BitmapTools.getInstance().getNewBitmap(file, true,
						false, false);
				if (bitmap != null) {
					Log.d("eee", "图库选取的图片地址" + taskFilePath);
					MyImageView imageView = new MyImageView(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 700);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageLayout.addView(imageView, layoutParams);
					imageView.setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {
			}
			break;
		case 5: // 摄像机
			try {
				UPloadfileType = "3";
				imageLayout.removeAllViews();
				// uriPath is the row inserted at the video tap.
				Cursor cursor = getContentResolver().query(uriPath,
						new String[] { MediaStore.Video.Media.DATA }, null, null, null);
				cursor.moveToFirst();
				taskFilePath = cursor.getString(0);
				file = new File(taskFilePath);
				Log.d("eee", "视频地址" + taskFilePath);
				// A 700 by 400 thumbnail is requested at MINI_KIND.
				bitmap = BitmapTools.getVideoThumbnail(taskFilePath, 700, 400,
						MediaStore.Images.Thumbnails.MINI_KIND);

				// Only when a thumbnail exists is fileType set and a play icon laid over the
				// thumbnail, which becomes the layout background.
				if (bitmap != null) {
					fileType= "video";
					imageLayout.setGravity(Gravity.CENTER);
					imageLayout.setVisibility(View.VISIBLE);
					MyImageView imageView = new MyImageView(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imageLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
					// The 100-pixel top and bottom margins give the background thumbnail height
					// around the small icon.
					layoutParams.setMargins(0, 100, 0, 100);
					imageView.setImageResource(R.drawable.page_task_play01);
					imageLayout.addView(imageView, layoutParams);
					
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The MIME subtype comes from the extension. For example,
							// "/x/Clip.MP4" lowercases to end in ".mp4" and opens as video/mp4,
							// while an unlisted extension leaves the type as "video/".
							String strend = "";
							if(taskFilePath.toLowerCase().endsWith(".mp4")){ 
								strend = "mp4";
							}else if(taskFilePath.toLowerCase().endsWith(".3gp")){ 
								strend = "3gp";
							}else if(taskFilePath.toLowerCase().endsWith(".mov")){
								strend = "mov";
							}else if(taskFilePath.toLowerCase().endsWith(".wmv")){ 
								strend = "wmv";
							}
							
							intent.setDataAndType(Uri.fromFile(new File(taskFilePath)), "video/"+strend);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							startActivity(intent);
						}
						
					});
				}
			} catch (Exception e) {
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The preview is recycled first. The field is nulled only after the later calls.
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
				bitmap.recycle();
			} catch (Exception e) {
			}
		}
		// A recording still running stops with the screen, its timer too.
		handler.removeCallbacks(runnable);
		if (soundMeter != null) {
			soundMeter.stop();
			soundMeter = null;
		}
		// Runs after the recorder stops, handing the last attachment's path and type code to
		// delFile.
		SDCardUtil.delFile(taskFilePath,UPloadfileType);
		
		System.gc();
		bitmap = null;
		// Matches the registration in findViews.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when the app broadcasts FINSIH_WRITE_TASK. Other actions are
			// ignored.
			if (intent.getAction().equals(
					BroadcastActionConfig.FINSIH_WRITE_TASK)) {
				finish();
			}
		}
	};

	/** 设置编辑框显示大小 **/
	private void setEditSize(int size) {
		// The height is in pixels, and callers convert 80 dp with ToolUtils.dip2px. The cast
		// requires the body box's layout params to be LinearLayout params.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) contentEditText
				.getLayoutParams();
		linearParams.height = size;
		contentEditText.setLayoutParams(linearParams);
	}
}
