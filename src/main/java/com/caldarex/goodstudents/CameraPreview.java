/*
 * Camera screen that grabs one preview frame and saves it as an image at the path given in the
 * EXTRA_OUTPUT extra. It returns that path with RESULT_OK, or with RESULT_CANCELED when saving
 * fails. On first use, when no record is stored in the revise preferences, a dialog grabs a frame
 * and shows it at 0, 90, 180 and 270 degrees. The tapped angle is stored as camearLimit and passed
 * with every later frame request. Everything meets in mHandler: frame requests name what 10 or 100
 * for the byte buffer, and clicks post 1 to 4 for the dialog, preference and preview steps.
 */
package com.caldarex.goodstudents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldarex.goodstudents.camera.CameraManager;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.image.tools.BitmapTools;

import java.io.IOException;

public class CameraPreview extends Activity implements SurfaceHolder.Callback,View.OnClickListener {
	private static final String SP_REVISE_RECORD = "revise";
	/**
	 * Rotation angles in degrees offered by the chooser. image1 to image4 map to them in this
	 * order.
	 */
	private static final int CAREAR_DIRECTION_0 = 0;
	private static final int CAREAR_DIRECTION_90 = 90;
	private static final int CAREAR_DIRECTION_180 = 180;
	private static final int CAREAR_DIRECTION_270 = 270;
	private String reviseRecord="";
	/**
	 * Chosen rotation in degrees. It stays 0 until loaded from preferences or picked, and it is
	 * passed to every requestPreviewFrame call.
	 */
	private int camearLimit =0;
	private Button getPic,switchButton;
	private AlertDialog dialog;
	private String filePath;
	private LoadingDialog saveDialog =null;
	Bitmap bitmap;
	/**
	 * Screen size in pixels, refreshed in each onCreate. The fields are static and public, so they
	 * outlive this instance.
	 */
	public static int ScrrenWidth=0;
	public static int ScrrenHeight=0;
	/**
	 * Blocks a double capture. onCreate resets it to 0, the first shutter tap raises it to 1, and
	 * later taps then send no request.
	 */
	private static int PicPhotoCount=-1;
	
	public final Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message message) {
			switch (message.what) {
			
			case 2://选择的方向
				// Any non-empty record makes queryReviseRecord skip the chooser and load
				// camearLimit instead.
				SharedPreferences sp = getSharedPreferences(SP_REVISE_RECORD, 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("record", "2");
				editor.putInt("camearLimit", camearLimit);
				editor.commit();
				break;
				
			case 1:
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case 3://重新开启预览
				// Posted last after a choice, so it runs once the setting is saved and the dialog
				// is dismissed.
				CameraManager.get().startResumeCamear();
				break;
			case 4:
				if(saveDialog!=null){
					saveDialog.ladingDismess();
				}
				break;
			case 10:
				// The loading dialog is shown on the main thread before the work moves to a
				// background thread. Message 4 dismisses it.
				saveDialog = new LoadingDialog(CameraPreview.this, "处理中请稍候...");
				saveDialog.ladingShow(2);
				final byte[]buf =(byte[])message.obj;
				new Thread(new Runnable(){
					@Override
					public void run() {
						boolean saved = false;
						// Any decode or save exception is swallowed and leaves saved false. The
						// caller then receives RESULT_CANCELED with the same path.
						try{
						 bitmap = BitmapFactory.decodeByteArray(buf, 0,	buf.length);
						 saved = BitmapTools.getInstance().saveBitmapFile(bitmap, filePath,true);
						}catch(Exception e){}
						// Posted back to the handler because the dialog has to be dismissed on the
						// main thread.
						sendEmptyMessage(4);
							Intent intent = new Intent();
							intent.putExtra("EXTRA_OUTPUT", filePath);
							// 照片没能保存时不算拍照成功
							setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
							finish();
						}
					}).start();
				
				break;
			case 100:
				byte[] buffer =(byte[])message.obj;
				Log.d("ddd", "111");
				dialog = new AlertDialog.Builder(CameraPreview.this,AlertDialog.THEME_HOLO_LIGHT).create();
				dialog.setCancelable(false);
				View view = getLayoutInflater().inflate(R.layout.camera_image_select,null);
				ImageView imageView1 = (ImageView) view.findViewById(R.id.camera_image_select_image1);
				ImageView imageView2 = (ImageView) view.findViewById(R.id.camera_image_select_image2);
				ImageView imageView3 = (ImageView) view.findViewById(R.id.camera_image_select_image3);
				ImageView imageView4 = (ImageView) view.findViewById(R.id.camera_image_select_image4);
				imageView1.setOnClickListener(CameraPreview.this);
				imageView2.setOnClickListener(CameraPreview.this);
				imageView3.setOnClickListener(CameraPreview.this);
				imageView4.setOnClickListener(CameraPreview.this);
				// Decodes the frame again for each angle and rotates the whole bitmap with a
				// matrix. Example: when i is 1 the frame turns 90 degrees, so a 640 by 480 frame
				// appears as 480 by 640 in imageView2.
				for(int i =0; i<4; i++){
				 bitmap = BitmapFactory.decodeByteArray(buffer, 0,	buffer.length);
				Matrix matrix = new Matrix(); 
				if(i ==0 ){
					matrix.postRotate(CAREAR_DIRECTION_0);  
					Bitmap resizedBitmap = Bitmap.createBitmap( 
							bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					imageView1.setImageBitmap(resizedBitmap);
				}else if(i==1){
					matrix.postRotate(CAREAR_DIRECTION_90);  
					Bitmap resizedBitmap = Bitmap.createBitmap( 
							bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					imageView2.setImageBitmap(resizedBitmap);
				}else if(i ==2 ){
					matrix.postRotate(CAREAR_DIRECTION_180);  
					Bitmap resizedBitmap = Bitmap.createBitmap( 
							bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					imageView3.setImageBitmap(resizedBitmap);
				}else if(i ==3 ){
					matrix.postRotate(CAREAR_DIRECTION_270);  
					Bitmap resizedBitmap = Bitmap.createBitmap( 
							bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
					imageView4.setImageBitmap(resizedBitmap);
				}
			}
				System.gc();
				// The dialog is not cancelable, so it closes only when an image is tapped and
				// message 1 arrives.
				dialog.setView(view);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置浏览过程中屏幕一直打开 PowerManager.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.camera);
		// 初始化CameraManager
		CameraManager.init(getApplication());
		// getExtras returns null when the starter sent no extras, so the caller must supply
		// EXTRA_OUTPUT.
		filePath =getIntent().getExtras().getString("EXTRA_OUTPUT");
		// 获得窗口
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScrrenWidth = dm.widthPixels;
		ScrrenHeight = dm.heightPixels;
		switchButton = (Button) findViewById(R.id.switch_button);
		getPic = (Button) findViewById(R.id.getPic); 
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// 原有SURFACE类型
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getPic.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		PicPhotoCount =0;
		// ACTION_DOWN asks for autofocus. Returning false leaves the touch event unconsumed.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					CameraManager.get().autoCameraFocus();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == getPic) {
			if (PicPhotoCount ==0) {
				PicPhotoCount++;
				CameraManager.get().requestPreviewFrame(
						mHandler, 10,camearLimit);
			}
		} else if (v == switchButton) {
			CameraManager.get().cameraSwitch();
		}
		else if(v.getId() ==R.id.camera_image_select_image1){
			camearLimit = CAREAR_DIRECTION_0;
			mHandler.sendEmptyMessage(2);
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessage(3);
		}else if(v.getId() ==R.id.camera_image_select_image2){
			camearLimit = CAREAR_DIRECTION_90;
			mHandler.sendEmptyMessage(2);
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessage(3);
		}else if(v.getId() ==R.id.camera_image_select_image3){
			camearLimit = CAREAR_DIRECTION_180;
			mHandler.sendEmptyMessage(2);
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessage(3);
		}else if(v.getId() ==R.id.camera_image_select_image4){
			camearLimit = CAREAR_DIRECTION_270;
			mHandler.sendEmptyMessage(2);
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessage(3);
		}

	}

	@Override
	protected void onStop() {
		// Releases the camera on every stop. surfaceCreated opens it and starts the preview again
		// when the surface comes back.
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the chooser reappears each time until a choice has been saved.
		queryReviseRecord();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the bitmap held in the field unless it was already recycled.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap =null;
			System.gc();
		}
		super.onDestroy();
		
		
	}



	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("digilinx-Camera surfaceChanged", "width=" + width + "height="
				+ height + "Format=" + format);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
			CameraManager.get().startPreview();
		} catch (IOException e) {
			// A failure to open the camera or start the preview is rethrown unchecked, so the
			// activity crashes.
			throw new RuntimeException(e);
		}
	}


	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	@SuppressLint("NewApi")
	private void queryReviseRecord(){
    	SharedPreferences sp = getSharedPreferences(SP_REVISE_RECORD, 0);
    	reviseRecord =sp.getString("record","");
    	if(reviseRecord.equals("")){
    		dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
    		dialog.setCancelable(false);
    		View view = getLayoutInflater().inflate(R.layout.camera_image_revise,null);
    		final TextView msgTextView = (TextView) view.findViewById(R.id.camera_image_revise_hint);
    		Button buttonBegin = (Button) view.findViewById(R.id.camera_image_revise_begin);
    		 String msg=msgTextView.getText().toString().trim();
             SpannableStringBuilder style=new SpannableStringBuilder(msg);  
             // The spans color and enlarge characters 2 to 8 and 10 to 15 of the trimmed hint.
             // setSpan throws if the text has fewer than 16 characters.
             style.setSpan(new ForegroundColorSpan(0xFF009999),2, 9,Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
             style.setSpan(new RelativeSizeSpan(1.1f), 2, 9,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             style.setSpan(new ForegroundColorSpan(0xFF009999),10, 16,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
             style.setSpan(new RelativeSizeSpan(1.1f), 10, 16,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             msgTextView.setText(style); 
             buttonBegin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Requests a frame as what 100, which builds the rotation chooser. On this
					// path camearLimit has not been loaded from preferences.
					CameraManager.get().requestPreviewFrame(
							mHandler, 100,camearLimit);
					dialog.dismiss();
					
				}
			});
    		dialog.setView(view);	
    		dialog.show();
    		
    	}else{
    		// Falls back to 0 degrees when only the record was stored.
    		camearLimit = sp.getInt("camearLimit",0);
    	}
	}
}
