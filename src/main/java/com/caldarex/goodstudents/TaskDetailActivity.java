/*
 * Shows one task with its attachments and its answers, and lets a user post an answer with an
 * optional gallery image, camera photo, video or voice clip, or, on their own unresolved task,
 * pick one answer as best. Nearly every step runs through the handler as numbered messages.
 * Loading posts 1; a successful reply arrives as 100, is parsed on a background thread, and comes
 * back as 2 to be drawn. Submitting an answer chains 14, 17, 13, 101, 16, then 18, 19 or 20, then
 * 15, ending in 23 or 22. The attachment chosen in the reply dialog is kept in the shared fields
 * file, fileType, UPloadfileType and fileUPloadName, which the later upload steps read. A
 * broadcast receiver, registered in findViews and removed in onDestroy, reloads or closes the
 * screen.
 */
package com.caldarex.goodstudents;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.resumableio.PutExtra;
import com.qiniu.utils.BigFileUPload;
import com.qiniu.utils.SmallFileUPlad;
import com.caldarex.goodstudents.adapter.ReplyListAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.CommentList;
import com.caldarex.goodstudents.entity.TaskDetail;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.image.tools.ImageShowDialog;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.MyListView;
import com.caldarex.goodstudents.view.RoundImageView;
import com.caldarex.goodstudents.view.SlidePopupWindow;
import com.caldarex.goodstudents.voice_rcd_tools.SoundMeter;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
	private MyListView mListView = null;
	private TaskDetail mTaskDetail = null;
	private Button replyButton = null;
	private TextView noReply = null;
	/**
	 * Holds the answers shown in the list. The adapter made in case 9 is given this same instance,
	 * so updates clear and refill it in place rather than replace it, and case 10 then asks the
	 * adapter to redraw.
	 */
	private List<CommentList> cmmentList;
	/**
	 * Request parameters shared by the steps of one request chain. For an answer it collects
	 * sessionKey, taskId, body and the attachment key, and the same map is passed to both the
	 * token request and the final submit.
	 */
	private Map<String, String> map = null;
	private LoadingDialog mDialog = null;
	private ReplyListAdapter adapter = null;
	private ImageShowDialog imageDialog = null;
	private File file = null;
	private String curFigure;
	private static final String MY_CUR_TASK = "my";
	private LinearLayout mLayout = null;
	private SlidePopupWindow mHeadImagePopupWindow = null;
	/**
	 * Position of the answer last long-pressed. The popup's confirm button reads it to build the
	 * solve request, and case 12 reads it to flag that answer and to show position + 1 as its
	 * floor number.
	 */
	private int selectItem = 0;
	private LinearLayout fileLinear = null;
	private ImageView fileImage = null;
	/**
	 * Storage path the attachment is uploaded under. Case 14 sets it for images and video; for
	 * audio it is set when recording starts.
	 */
	private String fileUPloadName = "";
	/**
	 * Upload token read from the token reply in case 101 and passed to the upload helpers in case
	 * 16.
	 */
	private String uptoken = null;
	private String audioName;
	private SoundMeter soundMeter = null;
	/**
	 * Wall-clock start of the current recording; the timer runnable subtracts it from the current
	 * time to get the elapsed time.
	 */
	public long init_timer;
	public long c_nTime;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	private TextView updataJingDu = null;
	private TextView audioPlayTime = null;
	private TextView audioTimeTextView = null;
	private ImageLoader mImageLoader;
	private String taskContent;
	private String taskTitle;
	private ImageView sharedImageView;
	private DisplayImageOptions options;
	private TextView titleTextView;
	private String photo;
	private RoundImageView imageView;
	private TextView contentTextView;
	private EditText editText;
	private TextView replyTime;
	private ImageView replyStateImageView;
	private TextView replyStateTextView;
	private RelativeLayout imageLayout;
	private TextView replyCount;
	private String taskId;
	private FinalBitmap fp = null;
	/**
	 * Refreshes the recording timer once a second by reposting itself, and keeps going until
	 * handler.removeCallbacks runs when recording stops or the page is destroyed. The elapsed
	 * milliseconds are formatted as a date with the pattern "mm:s", so 65000 ms shows as "01:5":
	 * minutes are padded, seconds are not.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			long current_timer = System.currentTimeMillis();
			c_nTime = current_timer - init_timer;
			SimpleDateFormat formatter = new SimpleDateFormat("mm:s");
			String updateCurrentTime = formatter.format(new Date(c_nTime));
			audioTimeTextView.setText(updateCurrentTime);
			handler.postDelayed(this, 1000);
		}
	};
	/**
	 * Main-thread dispatcher for every step on this screen. The numbered messages work as a small
	 * state machine, and several cases only post further messages, so each step runs after the
	 * current one has returned.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Requests the task again together with its comments (isRetC set to 1). When offline
			// it does nothing, and the screen keeps its current content.
			case 1:
				if (NetworkUtil.isNetworkConnected(TaskDetailActivity.this)) {
					map = new HashMap<String, String>();
					map.put("taskId", taskId);
					map.put("isRetC", "1");
					HttpReq.httpGetRequest("https://api.example/gtapi/app/get_task_info", map, handler, TaskDetailActivity.this);
				}
				break;
			// Posted by ParseTaskDetail once mTaskDetail is filled, so that drawing happens on the
			// main thread.
			case 2:
				setTaskDetailInfo();
				break;
				case 6:
					//解答错误
					Shared.showToast(getString(R.string.answerErroe), TaskDetailActivity.this);
					break;
			case 7:
				//解答成功
				Shared.showToast(getString(R.string.answerSuccess), TaskDetailActivity.this);
				// After a successful answer the task is loaded again, so the new answer appears in
				// the list.
				handler.sendEmptyMessage(1);
				break;
			// Closes the loading dialog if there is one; case 101 posts this first for every
			// request result.
			case 8:
				if(mDialog != null){
					mDialog.ladingDismess();
				}
				break;
			// Posted once from findViews, straight after the load request, so the adapter exists
			// and is bound to the still-empty cmmentList before parsed data can post case 10.
			case 9:
				adapter = new ReplyListAdapter(TaskDetailActivity.this, cmmentList, mImageLoader,options,fp);
				mListView.setAdapter(adapter);
				setListViewHeightBasedOnChildren(mListView);
				break;
			case 10:
				// Depends on case 9 having created the adapter already.
				adapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(mListView);
				break;
				case 11:
					Shared.showToast(getString(R.string.reqAbnormal), TaskDetailActivity.this);
					break;
				// The server accepted the best answer. Long-press is switched off so no second
				// answer can be chosen, the status label shows the chosen floor, other screens are
				// told by a broadcast that carries taskId, and the chosen comment is flagged
				// standard so the adapter can draw it as best.
				case 12:
					mListView.setOnItemLongClickListener(null);
					Shared.showToast(getString(R.string.satisfactionSuccess), TaskDetailActivity.this);
					replyStateImageView.setImageResource(R.drawable.page_task_arrowdown);
					replyStateTextView.setText((selectItem + 1) + "楼" + "\t" + "." + "\t" + "最佳回答");
					Intent intent = new Intent(BroadcastActionConfig.UPDATE_MY_TASK_ANSWER_LIST);
					intent.putExtra("taskId", taskId);
					sendBroadcast(intent);
					CommentList mCommentList = cmmentList.get(selectItem);
					mCommentList.setStandard(true);
					cmmentList.set(selectItem, mCommentList);
					adapter.notifyDataSetChanged();
					break;
					// Sends the current map, which already holds the answer fields, to the token
					// endpoint; the reply returns as case 101 with type get_q_up_token.
					case 13:
						//获取七牛token
						new GetAsyncReq(handler, map, "https://api.example/gtapi/app/get_q_up_token",
								"get_q_up_token", "GET").execute("");
						break;
					// Starts the submit of an answer, reached either straight from the send button
					// or after the mobile-network prompt. Images get a name built from the current
					// time plus .jpg, video gets a time string plus the local file name, and audio
					// keeps the name chosen when recording began. With no attachment the answer
					// goes straight to case 15. Otherwise the attachment key and path go into map,
					// and the progress dialog (17) is queued before the token request (13) so it
					// exists before any progress message.
					case 14:
						//名字一定要写对了
						if(fileType.equals("attacheimgurl")){
							fileUPloadName = "upload/user/task/"+GettimeService.getcurTime()+".jpg";
						}
						else if(fileType.equals("attachevideourl")){
							fileUPloadName = "upload/user/task/"+GettimeService.getTime(TaskDetailActivity.this) + file.getName();
						}
						else if(fileType.equals("attacheaudiourl")){
						}
						Log.d("eee", "解答发送的文件名:" + fileUPloadName);
						if(fileType == null || fileType.equals("")){
							handler.sendEmptyMessage(15);
							break;
						}
						map.put(fileType, fileUPloadName );
						handler.sendEmptyMessage(17);
						handler.sendEmptyMessage(13);
						break;
					// Submits the answer with whatever map holds; the reply comes back to case 101
					// with type user_answer_task.
					case 15:
						new GetAsyncReq(handler, map, "https://api.example/gtapi/app/user_answer_task",
								"user_answer_task", "GET").execute("");
						break;
					// Runs once a token is in hand. Video goes through the resumable upload helper
					// and every other type through the single-request helper. Both report back
					// with 19 on success, 18 with a percent value, and 20 on failure. While parts
					// of a resumable upload remain, the callback calls toJSON on the upload state.
					case 16:
						//上传
						if(fileType.equals("attachevideourl")){
							PutExtra e = new PutExtra();
							e.notify = new PutExtra.INotify() {
								
								@Override
								public void onSuccessUpload(PutExtra e) {
									if (!e.isFinishAll()) {
										try {
											e.toJSON();
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									}
								}
							};
							BigFileUPload.doResumableUpload(Uri.fromFile(file), handler, TaskDetailActivity.this, uptoken, fileUPloadName, e, 19,18,20);
						}else {
							SmallFileUPlad.doUpload(Uri.fromFile(file), fileUPloadName, handler, uptoken, TaskDetailActivity.this, 19,18,20);
						}
						break;
					// The dialog cannot be cancelled by the user, so it closes only through case
					// 21. mProgress and updataJingDu are assigned here and must exist before any
					// case 18 arrives.
					case 17:// 上传进度条
						AlertDialog progressDialog = new AlertDialog.Builder(TaskDetailActivity.this).create();
						progressDialog.setCancelable(false);
						LayoutInflater inflater = LayoutInflater.from(TaskDetailActivity.this);
						final View v = inflater.inflate(R.layout.updateprogress, null);
						mProgress = (ProgressBar) v.findViewById(R.id.progress);
						TextView uploadTitle = ((TextView) v.findViewById(R.id.updata_down));
						uploadTitle.setText(getString(R.string.UPloadFile));
						updataJingDu = (TextView) v.findViewById(R.id.updata_jindu);
						progressDialog.setView(v, 0, 0, 0, 0);
						downloadDialog = progressDialog;
						downloadDialog.show();
						break;
					// msg.obj carries an Integer percent; for example, 42 sets the bar to 42 and
					// the label to "42%".
					case 18:
						progress = (Integer) msg.obj;
						mProgress.setProgress(progress);
						updataJingDu.setText(progress + "%");
						break;
					case 19:
						//上传成功
						Log.d("eee", "上传成功");
						// The file is now stored, so the answer itself is submitted, carrying the
						// upload path that case 14 placed in map.
						handler.sendEmptyMessage(15);
						break;
					// On a failed upload, the progress dialog is closed first, then the error is
					// shown and any temporary file is removed.
					case 20:
						handler.sendEmptyMessage(21);
						handler.sendEmptyMessage(22);
						break;
					case 21:
						if (downloadDialog != null) {
							downloadDialog.dismiss();
						}
						break;
					// Shared failure path for a failed upload and for a rejected answer.
					case 22:
						Shared.showToast(getString(R.string.answerError), TaskDetailActivity.this);
						// 只删相机、录音的临时文件，相册原图和录像保留
						SDCardUtil.delFile(file, UPloadfileType);
						break;
					case 23:// 解答成功
						Shared.showToast(getString(R.string.answerSuccess), TaskDetailActivity.this);
						handler.sendEmptyMessage(1);
						// 只删相机、录音的临时文件，相册原图和录像保留
						SDCardUtil.delFile(file, UPloadfileType);
						break;
					// Reading the duration of a remote clip can block, so it runs on a new thread
					// that returns the text as case 25 for the main thread to show.
					case 24:
						String audioPlayPath = (String) msg.obj;
						new Thread(new Runnable() {
							@Override
							public void run() {
								String playTime = ToolUtils.getVideoDurationFromPath(audioPlayPath);
								Message message = new Message();
								message.what = 25;
								message.obj = playTime;
								handler.sendMessage(message);
							}
						}).start();
						break;
					case 25:
						String playTime = (String) msg.obj;
						audioPlayTime.setText(playTime);
						break;
					// msg.obj is an InputStream. The decoded image becomes the background of the
					// attachment area, and it stays in the field so that setTaskDetailInfo and
					// onDestroy can recycle it.
					case 26:
						bitmap = BitmapFactory.decodeStream((InputStream) msg.obj);
						if(bitmap != null){
							imageLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
						break;
			// Handles the task-detail reply. The raw text is parsed, on a background thread, only
			// when state is "success" and the JSON result flag is true. Any other reply, or any
			// exception, leaves the screen unchanged because the catch is empty.
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					try {
						String msgContent = bundle.getString("state");
						if (msgContent.equals("success")) {
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							Log.d("ddd", "" + jsonObject.toString());
							boolean result = jsonObject.getBoolean("result");
							if (result) {
								new ParseTaskDetail(bundle.getString("req_result"), "").start();
							}
						}
					} catch (Exception e) {}
				}
				break;
			// Handles every GetAsyncReq reply, told apart by the type string in the bundle. The
			// loading dialog is closed first. A result of "false", or any exception, closes the
			// progress dialog and shows the request error. Otherwise each type reads the data
			// field: a data string that contains error_code counts as failure, and for answers a
			// status flag chooses the success or failure message.
			case 101:
				Bundle bundles = msg.getData();
				// 上传凭证的返回结果不写入日志
				if (!"get_q_up_token".equals(bundles.getString("type"))) {
					Log.d("ddd", "返回结果" + bundles.getString("req_result"));
				}
				if (bundles != null) {
					try {
						handler.sendEmptyMessage(8);
						JSONObject jsonObject = new JSONObject(bundles.getString("req_result"));
						String res = jsonObject.getString("result");

						String type = bundles.getString("type");
						if (res.equals("false")) {
							// 请求被拒：关闭上传进度框并提示
							handler.sendEmptyMessage(21);
							handler.sendEmptyMessage(11);
						} else {
							String data = jsonObject.getString("data");
							// Solve request: a clean reply goes to case 12, and a reply with an
							// error code goes to the request-error toast.
							if(type.equals("change_task_to_solved")){
								Log.d("ddd", jsonObject.toString());
								if (data.contains("error_code")) {
									handler.sendEmptyMessage(11);
								} else {
									handler.sendEmptyMessage(12);
								}
							} else if(type.equals("get_q_up_token")){
								JSONObject dataJson = new JSONObject(data);
								uptoken = dataJson.getString("token");
								handler.sendEmptyMessage(16);
							} else if(type.equals("user_answer_task")){
								//解题,需要刷新界面,所以审核通过后将审核通过的信息发到handler上显示回答列表信息以及回答的状态
								handler.sendEmptyMessage(21);
								if (data.contains("error_code")) {
									handler.sendEmptyMessage(22);
								} else {
									JSONObject dataJson = new JSONObject(data);
									boolean submitResult = dataJson.getBoolean("status");
									if(submitResult){
										handler.sendEmptyMessage(23);
									} else {
										handler.sendEmptyMessage(22);
									}
								}
							} else {
								if (data.contains("error_code")) {
									handler.sendEmptyMessage(6);
								} else {
									JSONObject dataJson = new JSONObject(data);
									boolean submitResult = dataJson.getBoolean("status");
									if(submitResult){
										handler.sendEmptyMessage(7);
									} else {
										handler.sendEmptyMessage(6);
									}
								}
							}
						}
					} catch (Exception e) {
						 Log.d("ddd", "解析出错" + e + "");
						handler.sendEmptyMessage(21);
						handler.sendEmptyMessage(11);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * The video thumbnail or decoded background currently held. It is recycled before being
	 * replaced and in onDestroy, so its memory is released without waiting for the collector.
	 */
	private Bitmap bitmap = null;
	private String taskFilePath = "";
	Cursor cursor;
	private Uri uriPath;
	/**
	 * Map key of the pending attachment: attacheimgurl, attachevideourl or attacheaudiourl. An
	 * empty value means a text-only answer. Case 14 uses it both to build the upload name and to
	 * decide whether to upload at all.
	 */
	private String fileType = "";
	/**
	 * Source of the pending file: "1" gallery, "2" camera, "3" video recording, "4" voice
	 * recording. It is passed to SDCardUtil.delFile together with file.
	 */
	private String UPloadfileType = "";

	/**
	 * The curFigure extra picks the layout. "my" gives the owner's layout, which has no reply
	 * button; any other value gives the layout with one. The extra is compared with equals, so it
	 * must be present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curFigure = this.getIntent().getExtras().getString("curFigure");
		if (curFigure.equals(MY_CUR_TASK)) {
			super.setContentView(R.layout.my_task_detail_activity);
		} else {
			super.setContentView(R.layout.task_detail_activity);
			replyButton = (Button) findViewById(R.id.task_detail_activity_reply);
			replyButton.setOnClickListener(this);
		}
		findViews();
	}

	
	/**
	 * Serves the title back button, the share icon, the reply button and the two popup buttons.
	 * Every case except the two popup buttons returns early, so only those reach the popup dismiss
	 * at the end.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			// 返回
			backFinish();
			return;
		// Relies on mTaskDetail having loaded, because the share icon is read from its
		// attacheimgurl01 entry.
		case R.id.task_detail_activity_shared:
			// 分享
			Intent intent = new Intent();
			intent.putExtra("sharedContent", taskContent);
			intent.putExtra("sharedTitle", taskTitle);
			intent.putExtra("sharedUrl", "http://share.example/gtweb/task.php?action=show&taskId=" + taskId);
			intent.putExtra("sharedIcon", mTaskDetail.getTaskMap().get("attacheimgurl01"));
			intent.setClass(TaskDetailActivity.this, TeacherInvitationActivity.class);
			startActivity(intent);
			nextPageAnim();
			return;
		// Confirms the long-pressed answer as best. It posts change_task_to_solved with the
		// session key, the task id and the id of the comment at selectItem; case 101 handles the
		// reply.
		case R.id.selectFromLocation:
			// 确定
			if (NetworkUtil.isNetworkConnected(this)) {
				map = new HashMap<String, String>();
				map.put("sessionKey", ((GoodStudentsApplication) this.getApplication()).sessionKey);
				map.put("taskId", taskId);
				map.put("commentId", cmmentList.get(selectItem).getId());
				new GetAsyncReq(handler, map, "https://api.example/gtapi/app/change_task_to_solved",
						"change_task_to_solved", "POST").execute("");
			} else {
				Shared.showToast(getString(R.string.networdError), TaskDetailActivity.this);
			}
			break;
		case R.id.cancelBtn:
			// 取消
			break;
		// Users whose LOGIN_START is not 2 are sent to login. Otherwise a new dialog is built on
		// each tap, and fileType is reset so that no attachment from an earlier dialog is sent
		// again.
		case R.id.task_detail_activity_reply:
			// 回答
			if (((GoodStudentsApplication) getApplication()).LOGIN_START != 2) {// 未登陆
				Shared.showToast(getResources().getString(R.string.loginHint), TaskDetailActivity.this);
				Shared.startLogin(TaskDetailActivity.this);
			} else{
				final AlertDialog dlg = new AlertDialog.Builder(TaskDetailActivity.this).create();
				View view = getLayoutInflater().inflate(R.layout.reply_dialog, null);
				editText = (EditText)view.findViewById(R.id.replay_dialog_edit);
				editText.setHint("请在这里撰写解答...");
				TextView cancelButton = (TextView) view.findViewById(R.id.reply_dialog_cancel);
				TextView send = (TextView) view.findViewById(R.id.reply_dialog_send);
				fileType = "";
				fileLinear = (LinearLayout) view.findViewById(R.id.reply_dialog_file);
				ImageView photoImage = (ImageView) view.findViewById(R.id.write_task_activity_photo);
				ImageView cameraImage = (ImageView) view.findViewById(R.id.write_task_activity_camera);
				ImageView videoImage = (ImageView) view.findViewById(R.id.write_task_activity_video);
				ImageView audioImage = (ImageView) view.findViewById(R.id.write_task_activity_audio);
				final LinearLayout audioLayout = (LinearLayout) view.findViewById(R.id.more_reply_layout_audio_layout);
				audioTimeTextView = (TextView) view.findViewById(R.id.more_reply_layout_time);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.more_reply_layout_check);
				Button cancelAudioButton = (Button) view.findViewById(R.id.more_reply_layout_cancel);
				Button sendButton = (Button) view.findViewById(R.id.more_reply_layout_send_audio);
				final LinearLayout sendLayout = (LinearLayout) view.findViewById(R.id.more_reply_layout_send);
				// Send is enabled only while the text box is non-empty. The click handler still
				// checks the trimmed text, so input made only of spaces gets the empty-content
				// dialog.
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						if(editText.getText().toString().equals("")){
							send.setEnabled(false);
						}else{
							send.setEnabled(true);
						}
					}
				});
				
				// Checking the box starts a recording: it stores the start time, hides the send
				// row, starts a new SoundMeter writing a millisecond-named .amr file, fixes the
				// upload path now, posts the timer, and sets file, UPloadfileType and fileType so
				// the answer carries audio. Unchecking stops the timer and the recorder and shows
				// the send row again; the recording stays attached.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						init_timer = System.currentTimeMillis();
						sendLayout.setVisibility(View.INVISIBLE);
						soundMeter = new SoundMeter();
						audioName = System.currentTimeMillis() + ".amr";//本地录音文件名,有后缀
						fileUPloadName = "upload/user/task/"+GettimeService.getcurTime()+".amr";//上传到服务器的文件路径
						soundMeter.start(audioName);
						handler.postDelayed(runnable, 1000);
						file = new File(SDCardUtil.getSDPath("gs_image")+audioName);
						UPloadfileType = "4";
						fileType = "attacheaudiourl";
					} else {
						sendLayout.setVisibility(View.VISIBLE);
						if (soundMeter != null) {
							handler.removeCallbacks(runnable);
							soundMeter.stop();
							soundMeter = null;
						}
					}
					}
				});
				// Attaches the finished recording to the answer preview. The text box shrinks to
				// 200 px, the recording panel hides, and a row with a play icon and the last timer
				// text is shown; tapping the icon opens the local file in an external audio
				// player.
				sendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setEditSize(200);
						fileLinear.setVisibility(View.VISIBLE);
						fileLinear.removeAllViews();
						fileLinear.setGravity(Gravity.CENTER_VERTICAL);
						fileLinear.setBackgroundResource(R.drawable.login_edit_normal);
						audioLayout.setVisibility(View.GONE);
						fileImage = new ImageView(TaskDetailActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
						fileImage.setImageResource(R.drawable.page_task_play02);
						fileImage.setPadding(20, 0, 0, 0);
						fileLinear.setOrientation(LinearLayout.HORIZONTAL);
						fileLinear.addView(fileImage, params);
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView textView = new TextView(TaskDetailActivity.this);
						textView.setText(audioTimeTextView.getText().toString());
						fileLinear.addView(textView, params1);
						textView.setGravity(Gravity.RIGHT);
						textView.setPadding(0, 0, 20, 0);
						fileImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("eee", "语音文件地址"+file.toString());
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.setDataAndType(Uri.fromFile(file), "audio/mp3");
								startActivity(it);
							}
						});
				}
				});
				// Unchecking the box triggers the listener above, which stops the recording and
				// the timer before the panel hides.
				cancelAudioButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkBox.setChecked(false);// 取消时停止录音
						audioLayout.setVisibility(View.GONE);
					}
				});
				// Each picker first deletes the previous attachment through delFile and hides the
				// keyboard. The gallery result comes back to onActivityResult with request code 4.
				photoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					SDCardUtil.delFile(file, UPloadfileType);
					ToolUtils.closeGoneKeyboard(TaskDetailActivity.this, editText);
						// 相册
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 4);
					}
				});
				// The camera writes to a new timestamped .png path. file and uriPath are set
				// before launching, so the code-5 result can read taskFilePath.
				cameraImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					SDCardUtil.delFile(file, UPloadfileType);
					ToolUtils.closeGoneKeyboard(TaskDetailActivity.this, editText);
						// 相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					taskFilePath = SDCardUtil.getSDPath("camera/img")+System.currentTimeMillis() + ".png";
					file = new File(taskFilePath);
					uriPath = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
					startActivityForResult(intent, 5);
					}
				});
				// Inserts an empty video row in MediaStore, and the camera writes the recording to
				// that row's URI, capped at 59 seconds. videoRequestResult later queries the same
				// uriPath (code 6) to find the file path.
				videoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					SDCardUtil.delFile(file, UPloadfileType);
					ToolUtils.closeGoneKeyboard(TaskDetailActivity.this, editText);
						// 录像
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.TITLE, "video_goodstudents");
					uriPath = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 59);
					startActivityForResult(intent, 6);
					}
				});
				// Shows or hides the recording panel and clears the previous timer text.
				audioImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					ToolUtils.closeGoneKeyboard(TaskDetailActivity.this, editText);
					audioTimeTextView.setText("");
					if(audioLayout.getVisibility() == View.VISIBLE){
						audioLayout.setVisibility(View.GONE);
					}else {
						audioLayout.setVisibility(View.VISIBLE);
					}
					}
				});
				
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					dlg.dismiss();
					}
				});
				// The reply dialog closes before the network check. On mobile data with an
				// attachment the user is asked first, and choosing no just closes the prompt. On
				// Wi-Fi, or with no attachment, case 14 starts at once.
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (editText.getText().toString().trim().equals("")) {
						new AlertDialog.Builder(TaskDetailActivity.this)
								.setTitle(getString(R.string.contentEmpty))
								.setNegativeButton(getString(R.string.determine),null).show();
						} else {
							dlg.dismiss();
						if (NetworkUtil.isNetworkConnected(TaskDetailActivity.this)) {
							map = new HashMap<String, String>();
							map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
							map.put("taskId", taskId);
							map.put("body", editText.getText().toString().trim());
							if(!NetworkUtil.isNetworkWifi(TaskDetailActivity.this) && !fileType.equals("")){
								AlertDialog.Builder builder = new AlertDialog.Builder(TaskDetailActivity.this);
								builder.setTitle("温馨提示");
								builder.setIcon(R.drawable.logo80);
								builder.setMessage("当前网络为移动网络是否上传任务?");
								builder.setNegativeButton("否", null);
								builder.setNeutralButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										handler.sendEmptyMessage(14);
									}
								});
								builder.show();
							}else {
								handler.sendEmptyMessage(14);
							}
						} else {
							Shared.showToast(getString(R.string.networdError), TaskDetailActivity.this);
						}
					}
					}
				});
				
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				dlg.setCancelable(true);
				dlg.setView(view);
				dlg.show();
			}
			return;
		default:
			return;
		}
		mHeadImagePopupWindow.dismiss();
	}

	/**
	 * Back runs backFinish and consumes the key. Any other key returns false without calling the
	 * superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backFinish();
			flag = true;
			break;
		default:
			break;
		}
		return flag;
	}

	/**
	 * Has an empty body, so the calls from cases 9 and 10 leave the list height as the layout sets
	 * it.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	}

	/**
	 * Reads the task extras (content, photo, taskId, title), registers the receiver, binds the
	 * views and sets up FinalBitmap. It then queues messages 1 and 9 in that order and loads the
	 * avatar from the photo path. The popup's two buttons are routed back to onClick.
	 */
	private void findViews() {
		getTopTitleOrGoneRight();
		initImage();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.UPDATE_TASK_INFO);
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		super.registerReceiver(receiver, filter);
		cmmentList = new ArrayList<CommentList>();
		taskContent = this.getIntent().getExtras().getString("taskContent");
		photo = this.getIntent().getExtras().getString("photo");
		taskId = this.getIntent().getExtras().getString("taskId");
		Log.d("eee","id:" + taskId);
		taskTitle = this.getIntent().getExtras().getString("taskTitle");
		setGoodTeacherTitle(this.getString(R.string.issue));
		sharedImageView = (ImageView) findViewById(R.id.task_detail_activity_shared);
		mLayout = (LinearLayout) findViewById(R.id.task_detail_activity_layout);
		replyStateImageView = (ImageView) findViewById(R.id.reply_state_image);
		replyStateTextView = (TextView) findViewById(R.id.task_detail_activity_reply_state);
		noReply = (TextView) findViewById(R.id.task_detail_activity_noReply);
		replyCount = (TextView) findViewById(R.id.task_detail_activity_totalCount);
		replyTime = (TextView) findViewById(R.id.task_detail_activity_time);
		imageLayout = (RelativeLayout) findViewById(R.id.task_detail_activity_image);
		mListView = (MyListView) findViewById(R.id.task_detail_activity_listview);
		
		
		contentTextView = (TextView) findViewById(R.id.task_detail_activity_content);
		imageView = (RoundImageView) findViewById(R.id.task_detail_activity_roundImageView1);
		titleTextView = (TextView) findViewById(R.id.task_detail_activity_title);
		contentTextView.setText(taskContent);
		sharedImageView.setOnClickListener(this);
		titleTextView.setText(taskTitle);
		//获取图片加载实例 
		fp = FinalBitmap.create(TaskDetailActivity.this);
		fp.configLoadingImage(R.drawable.defaultpic);//加载时默认图片
		fp.configLoadfailImage(R.drawable.image_failed);//加载失败时默认图片
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(9);
		mImageLoader.displayImage("https://api.example/gtapi/"+photo, imageView, options);
		mHeadImagePopupWindow = new SlidePopupWindow(TaskDetailActivity.this, R.layout.popup_selected_image2);
		mHeadImagePopupWindow.setListener(new int[] { R.id.selectFromLocation, R.id.cancelBtn }, TaskDetailActivity.this);
	}

	/**
	 * Must run before mImageLoader or options are used; findViews calls it first.
	 */
	private void initImage() {
		mImageLoader = BitmapTools.initImageLoader();
		options = BitmapTools.initImageOptions(R.drawable.defaultpic, R.drawable.image_failed, R.drawable.image_failed);
	}

	/**
	 * Draws mTaskDetail. Comments are copied into the shared list, and a null list shows the
	 * no-reply label instead. Status "false" means unresolved, and only then, on the owner's
	 * screen, is long-press turned on. Each attachment entry that is neither "" nor "null" clears
	 * imageLayout and fills it again. Because the checks run image, then video, then audio, a task
	 * with several attachments shows only the last one that matches.
	 */
	@SuppressLint("NewApi")
	private void setTaskDetailInfo() {
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}
		List<CommentList> list = mTaskDetail.getCommentList();
		if (list != null) {
			if(cmmentList == null){
				cmmentList= new ArrayList<CommentList>();
			}
			if (cmmentList.size() > 0) {
				cmmentList.clear();
			}
			for (int i = 0; i < list.size(); i++) {
				cmmentList.add(list.get(i));
			}
			noReply.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(10);
		} else {
			noReply.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		// The totalsolution text is shown as it arrives, as the answer count.
		String replyTotalCount = mTaskDetail.getTaskMap().get("totalsolution");
		replyCount.setText(replyTotalCount);
		String replyState = mTaskDetail.getTaskMap().get("status");
		//未解答判断
		if(replyState.equals("false")){
			replyStateImageView.setImageResource(R.drawable.page_task_unresolved);
			replyStateTextView.setText("未解答");
			if(curFigure.equals(MY_CUR_TASK)){
			mListView.setOnItemLongClickListener(this);
			}
		}else{
			replyStateImageView.setImageResource(R.drawable.page_task_arrowdown);
			// For a solved task, the floor of the best answer comes from solveduserfloor.
			replyStateTextView.setText(mTaskDetail.getTaskMap().get("solveduserfloor") + "楼" + "\t·" + "\t" + "最佳回答");
		}
		
		//动态设置图片布局内容
		String image = mTaskDetail.getTaskMap().get("attacheimgurl01");
		// The preview loads through FinalBitmap, and a tap opens a larger view that loads the same
		// URL through ImageLoader.
		if(!image.equals("") && !image.equals("null")){
			imageLayout.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(TaskDetailActivity.this);
			imageLayout.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLayout.addView(imageView, params);
			fp.display(imageView, "http://storage.example/"+image);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageDialog = new ImageShowDialog(
							TaskDetailActivity.this,
							mImageLoader, options, "http://storage.example/"+image);
					imageDialog.showPopupWindow();
				}
			});
		}
		
		//动态设置视频布局内容
		final String video = mTaskDetail.getTaskMap().get("attachevideourl01");
		// Shows the video thumbnail named by videoThumbnail at 200 dp high, darkened by a
		// translucent filter, with a play button centred on top.
		if(!video.equals("") && !video.equals("null")){
			imageLayout.setVisibility(View.VISIBLE);
			ImageView imageView = new ImageView(TaskDetailActivity.this);
			imageLayout.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(TaskDetailActivity.this, 200));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLayout.addView(imageView, params);
			imageView.setColorFilter(Color.parseColor("#77333333"));
			mImageLoader.displayImage("http://storage.example/"+mTaskDetail.getTaskMap().get("videoThumbnail"), imageView,options);
			
			//播放视频的按钮
			ImageView playImageView = new ImageView(TaskDetailActivity.this);
			RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLayout.addView(playImageView, playParams);
			playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			playImageView.setImageResource(R.drawable.page_task_play01);
			playImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String strend = "";
					// The MIME subtype is taken from the extension, ignoring case; for example,
					// "lesson.MP4" gives "video/mp4", and an unknown extension leaves "video/".
					if(video.toLowerCase().endsWith(".mp4")){
						strend = "mp4";
					}else if (video.toLowerCase().endsWith(".3gp")){
						strend = "3gp";
					}else if (video.toLowerCase().endsWith(".mov")){
						strend = "mov";
					}else if (video.toLowerCase().endsWith(".wmv")){
						strend = "wmv";
					}
					intent.setDataAndType(Uri.parse("http://storage.example/"+video),"video/"+strend);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}
		
		//语音问题
		final String audio = mTaskDetail.getTaskMap().get("attacheaudiourl01");
		// Shows a play icon on the left and the duration on the right. audioPlayTime is created
		// before message 24 is posted, because case 25 later writes the duration into it.
		if(!audio.equals("") && !audio.equals("null")){
			imageLayout.setVisibility(View.VISIBLE);
			imageLayout.removeAllViews();
			imageLayout.setGravity(Gravity.CENTER_VERTICAL);
			imageLayout.setBackgroundResource(R.drawable.login_edit_normal);
			ImageView audioImage = new ImageView(TaskDetailActivity.this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			audioImage.setScaleType(ImageView.ScaleType.FIT_XY);
			audioImage.setImageResource(R.drawable.page_task_play02);
			audioImage.setPadding(20, 0, 0, 0);
			imageLayout.addView(audioImage, params);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			audioPlayTime = new TextView(TaskDetailActivity.this);
			
			Message message = new Message();
			message.what = 24;
			message.obj = "http://storage.example/"+audio;
			Log.d("音频路径", "http://storage.example/"+audio);
			handler.sendMessage(message);
			imageLayout.addView(audioPlayTime, params1);
			audioPlayTime.setPadding(0, 0, 20, 0);
			audioImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse("http://storage.example/"+audio), "audio/mp3");
					startActivity(it);
				}
			});
		}
		// The elapsed-time label is built from the unit and key entries; it is skipped when the
		// map is null or empty.
		Map<String, String> timeMap = mTaskDetail.getComputeTimeMap();
		if(timeMap != null && timeMap.size() > 0){
			String unit = timeMap.get("unit");
			String timeKey = timeMap.get("key");
			Log.d("eee", "数据不是空的" + unit + timeKey);
			ToolUtils.setTaskTime(unit, timeKey, replyTime);
		}
	}
	
	/**
	 * Gallery result. The content URI is resolved to a file path through the DATA column, the
	 * attachment is marked as a gallery image ("1"), and a preview is shown through FinalBitmap.
	 * An OutOfMemoryError is caught and only triggers a gc.
	 */
	public void requestImage(int requestCode, android.net.Uri uri, String type) {
		try {
			UPloadfileType = "1";
			fileType = "attacheimgurl";
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			fileLinear.setBackgroundColor(Color.WHITE);
			fileLinear.removeAllViews();
			taskFilePath = cursor.getString(0);
			file = new File(taskFilePath);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				Log.d("eee", "图片释放");
				bitmap = null;
				System.gc();
			}
			fileImage = new ImageView(TaskDetailActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
			fileLinear.addView(fileImage, params);
			fp.display(fileImage, Uri.fromFile(file).toString());
		} catch (OutOfMemoryError e) {		
			System.gc();
		}
	}
	/**
	 * Camera result. It uses the same attachment key as a gallery image but with source "2", so
	 * delFile treats the photo as a temporary file, and the preview loads through ImageLoader.
	 */
	public void requestImage(int requestCode, String fileImagPath, String type) {
		try {
			UPloadfileType = "2";
			fileType = "attacheimgurl";
			file = new File(fileImagPath);
			fileLinear.setBackgroundColor(Color.WHITE);
			if(bitmap != null && !bitmap.isRecycled()){
				Log.d("eee", "图片释放");
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
			fileLinear.removeAllViews();
			fileImage = new ImageView(TaskDetailActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
			fileLinear.addView(fileImage, params);
			mImageLoader.displayImage(Uri.fromFile(file).toString(), fileImage,options);
		} catch (OutOfMemoryError e) {		
			System.gc();
		}
	}

	
	/**
	 * Any result other than OK drops the pending attachment and clears the preview. Request codes
	 * 4, 5 and 6 match the gallery, camera and video launchers, and errors from the gallery and
	 * camera paths are swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        if (resultCode != RESULT_OK) {
             // 取消了相册、相机或录像：点击时已删除或替换了之前的附件，不再登记附件
             fileType = "";
             fileLinear.removeAllViews();
             fileLinear.setBackgroundColor(Color.WHITE);
             super.onActivityResult(requestCode, resultCode, data);
             return;
        }
        switch(requestCode){
        case 4:
             // 读取相册缩放图片  
             try {  
                  uri = data.getData();    
                  requestImage(requestCode, uri,"photo");
             } catch (Exception e) {  
             }  
             break;  
        case 5:
             // 读取相机拍摄图片  
             try {  
                  requestImage(requestCode, taskFilePath,"camera");
             } catch (Exception e) {  
                  System.out.println(uri);  
             }  
             break;  
        case 6:
             // 视频录制  
             videoRequestResult(requestCode);
             
             break;  
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Releases resources in order: the held bitmap, the recording timer and recorder, the
	 * temporary attachment file and the list. It then unregisters the receiver registered in
	 * findViews, so a broadcast cannot reach a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		if(bitmap != null){
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			bitmap = null;
		}
		// 录音中离开页面：停止计时和录音
		handler.removeCallbacks(runnable);
		if (soundMeter != null) {
			soundMeter.stop();
			soundMeter = null;
		}
		SDCardUtil.delFile(file, UPloadfileType);
		System.gc();
		cmmentList.clear();
		cmmentList = null;
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Video result. The row inserted at launch is resolved to a file path, and a thumbnail of at
	 * most 700 by 400 becomes the preview background with a play button on top. fileType is set
	 * only when a thumbnail was made, so a video without one is not sent, although file and
	 * UPloadfileType have already changed. Any exception is swallowed.
	 */
	private void videoRequestResult(int resCode){
		try {
			UPloadfileType = "3";
	       cursor = getContentResolver().query(uriPath, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
           cursor.moveToFirst();
           taskFilePath = cursor.getString(0);
           file = new File(taskFilePath);
           Log.d("ddd", "视频地址" + taskFilePath);
           if(bitmap != null && !bitmap.isRecycled()){
        	   bitmap.recycle();
        	   bitmap = null;
           }
           setEditSize(200);
           bitmap = BitmapTools.getVideoThumbnail(taskFilePath, 700, 400, MediaStore.Video.Thumbnails.MINI_KIND);
           if (bitmap != null) {
				fileType = "attachevideourl";
				fileLinear.setVisibility(View.VISIBLE);
				fileLinear.removeAllViews();
				fileLinear.setGravity(Gravity.CENTER);
				ImageView imageView = new ImageView(TaskDetailActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				fileLinear.setBackgroundDrawable(new BitmapDrawable(bitmap));
				params.setMargins(0, 100, 0, 100);
				imageView.setImageResource(R.drawable.page_task_play01);
				fileLinear.addView(imageView, params);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String strend = "";
						if(taskFilePath.toLowerCase().endsWith(".mp4")){
							strend = "mp4";
						}else if (taskFilePath.toLowerCase().endsWith(".3gp")){
							strend = "3gp";
						}else if (taskFilePath.toLowerCase().endsWith(".mov")){
							strend = "mov";
						}else if (taskFilePath.toLowerCase().endsWith(".wmv")){
							strend = "wmv";
						}
						intent.setDataAndType(Uri.fromFile(new File(taskFilePath)),"video/"+strend);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
             }
		} catch (Exception e) {
		}
	}
	/**
	 * Sets the answer box height in pixels. It needs the editText built by the reply dialog, with
	 * LinearLayout parameters.
	 */
	private void setEditSize(int size){
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) editText.getLayoutParams();
		params1.height = size;
		editText.setLayoutParams(params1);
	}
	
	/**
	 * Registered only on the owner's screen while the task is unresolved. It stores the position,
	 * shows the confirm popup anchored to the row, and returns true so that no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		selectItem = position;
		mHeadImagePopupWindow.show(v);
		return true;
	}

	/**
	 * UPDATE_TASK_INFO reloads the task through case 1; FINISH_AGAIN_PAGE closes this screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastActionConfig.UPDATE_TASK_INFO)) {
				handler.sendEmptyMessage(1);
			} else if(intent.getAction().equals(BroadcastActionConfig.FINISH_AGAIN_PAGE)){
				finish();
			}
		}
	};

	/**
	 * Parses the task JSON off the main thread. It writes mTaskDetail and then posts 2, so drawing
	 * happens on the main thread after the field is set. A null parse posts nothing, and the
	 * screen keeps its previous content.
	 */
	class ParseTaskDetail extends Thread {
		private String con;
		private String type;

		public ParseTaskDetail(String con, String type) {
			this.con = con;
			this.type = type;
		}

		@Override
		public void run() {
			mTaskDetail = JsonParse.getInstance().parseTaskDetails(con);
			if (mTaskDetail != null) {
				System.out.println(mTaskDetail);
				handler.sendEmptyMessage(2);
			}
		}
	}
}
