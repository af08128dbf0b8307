/*
 * Publishes a task, optionally with one video, image or audio attachment, to selected favourite
 * teachers with a chosen subject and reward. All network results and UI steps meet in one Handler,
 * keyed by message number. The path is: load the teacher list (1→101→2), request an upload token
 * (4→100), upload the file (5, with 8/9/10 for the progress dialog), then submit the task
 * (7→101→11). A text-only task skips the token and upload and goes straight to 7. The shared
 * fields (fileType, qiniuFileName, uptoken, collectList, countSelect) carry state between these
 * messages.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiniu.resumableio.PutExtra;
import com.qiniu.utils.BigFileUPload;
import com.qiniu.utils.SmallFileUPlad;
import com.caldarex.goodstudents.adapter.IssueTaskTeacherListAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.db.DBManage;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.service.GettimeService;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.sort.util.SortModel;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.view.HorizontalListView;
import com.caldarex.goodstudents.view.ScrollerNumberPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 作    用：发布任务
 *
 */
public class IssueTaskActivity extends BaseActivity {
	
	private LinearLayout mLayout = null; 
	private HorizontalListView mListView = null;
	private DBManage dbManage = null;
	private SortModel mSortModel = null;
	private List<SortModel> collectList = null;
	private IssueTaskTeacherListAdapter adapter = null; 
	private TextView selectTeacher;
	/**
	 * Number of teachers currently marked selected in collectList, kept between 0 and 3 by the
	 * item click handler and shown as "countSelect/total" by message 3.
	 */
	private int countSelect = 0;
	private LoadingDialog mDialog = null;
	private Map<String,String> map;
	private File file = null;
	private String taskTitle;
	private String taskContent;
	private String taskFilePath;
	private String fileType; // 记录文件格式
	private TextView updataJingDu = null;
	/**
	 * When true, a token reply goes to message 13 instead of 5; onClick resets it to false before
	 * every publish.
	 */
	private boolean isPfop = false ;
	/**
	 * Storage key of the uploaded attachment, built in message 5 and sent by message 7 under the
	 * attachment key for fileType; stays "" for a text-only task.
	 */
	private String qiniuFileName = "" ;
	private String teacherCourseList;

	private LinearLayout xuanSangLayout;
	private TextView xuanSangText;
	private TextView courseTextView;
	private String rewardpoints = "0"; // 悬赏
	private String pickedReward = "0"; // 选择器上停留的悬赏，按确定后才成为悬赏
	private String  parentID;
	private String  childCourseName;
	private String  childCourseId;
	private String  guanZhuTeacher ; // 是否是关注老师
	private MapManage mapManage = null;
	/**
	 * Filled by the location callback; if no fix has arrived before publishing, message 7 sends
	 * these empty strings as locationX and locationY.
	 */
	private String myLatitude = "";
	private String myLongitude = "";
	private Dialog dialog = null;
	/**
	 * Reward picker callback: only the final resting value is kept, in pickedReward, so scrolling
	 * without confirming never changes rewardpoints.
	 */
	ScrollerNumberPicker.OnSelectListener listener = new ScrollerNumberPicker.OnSelectListener() {
		
		@Override
		public void selecting(int id, String text) {
		}
		
		@Override
		public void endSelect(int id, String text) {
			pickedReward = text;
		}
	} ;
	
	/**
	 * Registers the location callback before findViews, so the location run started by message 1
	 * reports into this activity's fields and the application's shared address and coordinates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.issue_task_activity);
		mapManage = MapManage.getInstance(IssueTaskActivity.this);
		mapManage.setOnMyCurrentCoordinatesListener(new MapManage.positioningOver() {
			
			@Override
			public void myCurrentAddress(String currentAddress,
					String currenDetailAddress) {

				
				((GoodStudentsApplication)getApplication()).currentAddress = currenDetailAddress ;
			
			}
			
			@Override
			public void currentCoordinates(double latitude, double Longitude) {
				
				// Coordinates are kept as strings here because message 7 puts them straight into
				// the request map.
				myLatitude = String.valueOf(latitude);
				myLongitude =String.valueOf(Longitude);
				
				// 一会儿传给服务器
				
				((GoodStudentsApplication)getApplication()).MyLatitude = latitude ;
				((GoodStudentsApplication)getApplication()).MyLongitude = Longitude ;
				
			}
		});
		
		findViews();
	}
	
	/**
	 * Handles the back button, publish, subject selection and reward selection; the publish branch
	 * only picks the first message and the Handler drives the rest.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_title_back:
			backFinish();
			break;
		
		case R.id.all_title_other:
			// 发布任务
			if (NetworkUtil.isNetworkConnected(IssueTaskActivity.this)) 
			{
				isPfop = false ; // 设置开始不是处理图片的时候
				// A subject must be picked through onActivityResult first; without it nothing is
				// sent and only a toast appears.
				if(null == childCourseName || childCourseName.equals("")){
					Shared.showToast(getString(R.string.taskType), IssueTaskActivity.this);
				} else if(null == fileType || fileType.equals("")){
					// 说明只是发送文字
					handler.sendEmptyMessage(7);
				} else if(NetworkUtil.isNetworkWifi(IssueTaskActivity.this)){
					handler.sendEmptyMessage(4);
				} else {
					// On mobile data the user must confirm before the upload starts; choosing "否"
					// leaves every field unchanged.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("温馨提示");
					builder.setIcon(R.drawable.logo80);
					builder.setMessage("当前网络为移动网络是否上传任务?");
					builder.setNegativeButton("否", null);
					builder.setNeutralButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.sendEmptyMessage(4);
						}
					});
					builder.show();
				}
			} else {
				Shared.showToast(getString(R.string.networdError), IssueTaskActivity.this);
			}
			break;
		
		case R.id.issue_task_activity_layout:
			// 跳转到科目选择界面
			Intent intent = new Intent();
			// Request code 1 is what onActivityResult checks to read back parentID,
			// childCourseName and childCourseId.
			intent.setClass(IssueTaskActivity.this, AllCourseListActivity.class);
			startActivityForResult(intent, 1); // 上面点击是什么科目 这里就选择什么科目
			break;
			
		case R.id.issue_task_activity_XuanSang_layout:
			// 悬赏
			// 此处放置选择悬赏的界面
			View popView = getLayoutInflater().inflate(R.layout.reward_dialog, null);
			dialog = new Dialog(IssueTaskActivity.this, R.style.MyDialogStyle);
			ScrollerNumberPicker numberPicker = (ScrollerNumberPicker) popView.findViewById(R.id.numberPicker1);
			TextView determineTextView = (TextView) popView.findViewById(R.id.add_teaching_dialog_determine);
			dialog.setContentView(popView);
			dialog.show();
			
			pickedReward = "3"; // 未滑动时选择器停在 3
			
			// The picker gets "0".."50"; rewardpoints changes only when the confirm text is
			// tapped.
			numberPicker.setData(getXuanShanCode());
			numberPicker.setOnSelectListener(listener);
			
			determineTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Copies the picked value into rewardpoints and shows it, e.g. picking 10 and
					// confirming shows the reward label, a tab and 10.
					rewardpoints = pickedReward;
					xuanSangText.setText(getString(R.string.xuanSang)+"	"+rewardpoints);
				}
			}) ;
			break;
			
		default:
			break;
		}
	}
	
	
	
	
	/**
	 * Builds the reward choices as the 51 strings "0" to "50", in order.
	 */
	private ArrayList<String> getXuanShanCode() {

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i <= 50; i += 1) {
			list.add(String.valueOf(i));
		}
		return list;
	}
	
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}	
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The back key goes through backFinish and is consumed; other keys return false without
	 * calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backFinish();
			flag = true;
		}
		return flag;
	}
	/**
	 * 
	 *函数作用：获取ID 和 各种初始化
	 */
	protected void findViews() {
		
		getTopTitle();
		dbManage = new DBManage(this);
		// Reads the task text and attachment info passed by the caller; getExtras() must not be
		// null, and a null or empty fileType later means a text-only task.
		taskContent = getIntent().getExtras().getString("taskContent");
		taskTitle = getIntent().getExtras().getString("taskTitle");
		fileType = getIntent().getExtras().getString("fileType");
		taskFilePath = getIntent().getExtras().getString("taskFilePath");
		backButton.setText(getString(R.string.backButton));
		otherButton.setText(getString(R.string.issueTask));
		// Starts location and the teacher list request; the list arrives later through message
		// 101.
		handler.sendEmptyMessage(1);
		
		xuanSangLayout = (LinearLayout) findViewById(R.id.issue_task_activity_XuanSang_layout);
		xuanSangText = (TextView) findViewById(R.id.issue_task_activity_XuanSang_code);
		selectTeacher = (TextView) findViewById(R.id.issue_task_activity_select);
		mListView = (HorizontalListView) findViewById(R.id.issue_task_gallery);
		mLayout = (LinearLayout) findViewById(R.id.issue_task_activity_layout);
		courseTextView = (TextView) findViewById(R.id.issue_task_activity_course);
		
		mLayout.setOnClickListener(this);
		xuanSangLayout.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Clicks before the list has loaded, or on an empty list, are ignored.
				if(null == collectList || collectList.size() <= 0){
					return ;
				}
				
				mSortModel = collectList.get(position);
				boolean isSelect = mSortModel.isSelect();
				if(isSelect){
					mSortModel.setSelect(false);
					countSelect --;
				}else{
					// 最多选择三位老师
					if(countSelect >= 3){
						// With three teachers already selected, clicking an unselected one shows a
						// toast and changes nothing; clicking a selected one always unselects it.
						Shared.showToast(getString(R.string.selectMaxToast), IssueTaskActivity.this);
						return ;
					} else{
						countSelect ++;
					}
					mSortModel.setSelect(true);
				}
				// After the toggle the adapter is redrawn and message 3 refreshes the counter.
				collectList.set(position, mSortModel);
				adapter.notifyDataSetChanged();
				handler.sendEmptyMessage(3);
			}
		});
	}
	
	/**
	 * handler消息处理
	 */
	Handler handler = new Handler(){

		// Every step of loading, uploading and submitting runs here on the main thread; results
		// from GetAsyncReq come as 101 and from HttpReq as 100, and each case may post further
		// messages to continue the chain.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Does nothing when offline, so the teacher list stays null and clicks on the list are
			// ignored.
			case 1:
				// 发送得到教师名单的
				if(NetworkUtil.isNetworkConnected(IssueTaskActivity.this)){
					
					mapManage.startMapLocation();
					
					map = new HashMap<String, String>();
	        		map.put("type", "3");
					map.put("count", "40");
					map.put("page", "1");
					map.put("sessionKey", ((GoodStudentsApplication)getApplication()).sessionKey);
					new GetAsyncReq(handler,map,
							"https://api.server.example/gtapi/app/get_collect_user_list", "get_collect_user_list","GET").execute("");
				}
				break;
			
			// Sent only after a non-empty parse, so get(0) is safe; the total count is taken from
			// the first element.
			case 2:
				String len = collectList.get(0).getAllCount();
				selectTeacher.setText("0/" + len); // 选择的人和总人数
				adapter = new IssueTaskTeacherListAdapter(collectList,IssueTaskActivity.this);
				mListView.setAdapter(adapter);
				break;
				
			// Sent only from the item click handler, which has already checked that collectList is
			// not empty.
			case 3:
				String alllen = collectList.get(0).getAllCount();
				selectTeacher.setText(countSelect + "/" + alllen);
				break;
				
			// First step of an attachment upload: fetch an upload token, whose reply comes back as
			// message 100.
			case 4:
				map = new HashMap<String, String>();
				HttpReq.httpGetRequest("https://api.server.example/gtapi/app/get_q_up_token", map, handler, IssueTaskActivity.this);
				break;
				
			// Needs uptoken from message 100; shows the progress dialog (message 8), then uploads
			// by fileType: video is resumable with key prefix plus getTime(context) plus the file
			// name, image uses getcurTime() plus ".jpg", audio uses getTimeDate() plus the file
			// name.
			case 5:
				handler.sendEmptyMessage(8);
				file = new File(taskFilePath);
				if(fileType.equals("video")){
					// 上传视频
					qiniuFileName = "upload/user/task/"+GettimeService.getTime(IssueTaskActivity.this)+file.getName();
					PutExtra extra = new PutExtra();
		            extra.notify = new PutExtra.INotify(){
		                @Override
		                public void onSuccessUpload(PutExtra extra) {
		                    if(!extra.isFinishAll()){
		                            try {
		                                    extra.toJSON();
		                            } catch (JSONException e) {
		                                    e.printStackTrace();
		                            }
		                    }
		                }
		            };
					// The notify callback only serialises the upload state with toJSON while the
					// upload is not yet finished.
					BigFileUPload.doResumableUpload(Uri.fromFile(file), handler,IssueTaskActivity.this,uptoken,qiniuFileName,extra);
					
				} else if(fileType.equals("image")){
					qiniuFileName = "upload/user/task/"+GettimeService.getcurTime()+".jpg";
					SmallFileUPlad.doUpload(Uri.fromFile(file), qiniuFileName,handler,uptoken,IssueTaskActivity.this);
					
				}else if(fileType.equals("audio")){
					qiniuFileName = "upload/user/task/"+GettimeService.getTimeDate()+file.getName();
					SmallFileUPlad.doUpload(Uri.fromFile(file), qiniuFileName,handler,uptoken,IssueTaskActivity.this);
				}
				Log.d("eee","发送到服务器的文件名"+qiniuFileName);
				break;
				
				
			// Common failure path: shows the upload error toast and closes the progress dialog
			// through message 10.
			case 6:
				// 显示一个提示到手机上
				Shared.showToast(getString(R.string.taskUPloadError), IssueTaskActivity.this);
				handler.sendEmptyMessage(10);
				break;
				
			// Builds the submit request; only one attachment key is added, matching fileType, and
			// none for a text-only task.
			case 7:
				// 发送务端
				map = new HashMap<String, String>();
				map.put("sessionKey", ((GoodStudentsApplication)getApplication()).sessionKey);
				map.put("taskName", taskTitle);
				map.put("content", taskContent);
				map.put("categoryid", parentID);
				map.put("rewardpoints", rewardpoints);
				map.put("twocategoryid", childCourseId);
				map.put("locationX", myLatitude) ;
				map.put("locationY", myLongitude) ;
				
				if("video".equals(fileType)){
					map.put("attachevideourl",qiniuFileName);
				} else if("image".equals(fileType)){
					map.put("attacheimgurl",qiniuFileName);
				} else if("audio".equals(fileType)){
					map.put("attacheaudiourl",qiniuFileName);
				}
				// Selected teachers are numbered in list order from 1, e.g. picks at positions 2
				// and 5 give pointtoteacher01 and pointtoteacher02; the three-teacher limit keeps
				// keys at most 03.
				int time = 1;
				if(collectList != null){
					for(int i=0;i<collectList.size();i++){
						boolean isSelect = collectList.get(i).isSelect();
						if(isSelect){
							map.put("pointtoteacher0"+time, collectList.get(i).getCollectid());
							time ++;
						}
					}
				}
				new GetAsyncReq(handler,map,
						"https://api.server.example/gtapi/app/add_user_task", "add_user_task","GET").execute("");
				break;
				
			// Builds the non-cancelable upload dialog and keeps its progress bar and percent text
			// in fields, so message 9 must only arrive after this case has run.
			case 8:
				
				// 显示一个dialog ,显示进度
				AlertDialog progressDialog = new AlertDialog.Builder(IssueTaskActivity.this).create();
				progressDialog.setCancelable(false); // 设置对话框不能被取消
				LayoutInflater inflater = LayoutInflater.from(IssueTaskActivity.this);
				View v = inflater.inflate(R.layout.updateprogress, null);
				mProgress = (ProgressBar)v.findViewById(R.id.progress);
				TextView uploadTitle = (TextView) v.findViewById(R.id.updata_down);
				uploadTitle.setText(getString(R.string.UPloadFile));
				updataJingDu = (TextView)v.findViewById(R.id.updata_jindu);
				progressDialog.setView(v, 0, 0, 0, 0);
				downloadDialog = progressDialog;
				downloadDialog.show();
				
				break;
			
			// Expects msg.obj to be an Integer percentage, e.g. 42 sets the bar to 42 and the text
			// to "42%".
			case 9:
				//  更新进度条的点点滴滴
				progress = (Integer) msg.obj;
				mProgress.setProgress(progress);
				updataJingDu.setText(progress+"%");
				
				break;
				
		    case 10:
		    	// 把Dialog 弹框取消掉
		    	if(downloadDialog != null)
		    		downloadDialog.dismiss();
		    	break;
		    	
		    // Tells other screens, through two broadcasts, that writing is done and the task count
		    // changed, then closes this screen.
		    case 11:
		    	
		    	// 任务成功提交到服务器（相机、录音的临时文件在 WriteTaskActivity 关闭时删除，相册原图保留）
		    	
		    	// 通知写任务完成
				sendBroadcast(new Intent(BroadcastActionConfig.FINSIH_WRITE_TASK));
				
				// 通知更新我的任务数量
				sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_MY_TASK_Count));
				Shared.showToast(getString(R.string.taskUPloadSuccess), IssueTaskActivity.this);
				finish();
				break;
				
		    // The key is the name that message 5 uploaded under.
		    case 13:
		    	
		    	// 视频的七牛云处理参数
		    	map = new HashMap<String, String>();
		    	map.put("bucket", "gtstorge");
		    	map.put("key", qiniuFileName);
		    	map.put("fops", "vframe%2fjpg%2foffset%2f1%2fw%2f480%2fh%2f360");
				
		    	
		    	new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						
					}
				}).start();
		    	
				break;
				
			// Failure path for server replies that report false or cannot be parsed: closes the
			// dialog and shows a request error toast.
			case 16:
				handler.sendEmptyMessage(10);
				Shared.showToast(getString(R.string.reqAbnormal), IssueTaskActivity.this);
				break;
				
			// Token reply: only state "success" together with result true stores data.token into
			// uptoken; any other reply or parse error goes to message 6.
			case 100: // 看到这个数值就知道是 HttpReq 网络请求返回的数值
				Bundle bundle = msg.getData();
                if(bundle != null){
                    try {
                            String msgContent = bundle.getString("state");
                            if(msgContent.equals("success")){
                                    JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));   
                                    if(jsonObject.getBoolean("result")){
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                            uptoken = jsonObject1.getString("token");
                                            
                                            // isPfop is false for every publish started from
                                            // onClick, so this normally goes on to upload (5).
                                            if(isPfop){
                                				handler.sendEmptyMessage(13); // 如果视频处理啊过的话 就勇敢的进行视频处理了
                                			} else {
                                				handler.sendEmptyMessage(5);
                                			}
                                            
                                    } else {
                                    	handler.sendEmptyMessage(6);
                                    }
                            } else {
                            	handler.sendEmptyMessage(6);
                            }
                    } catch (Exception e) {
                    	handler.sendEmptyMessage(6);
                    }
                }
				break;
				
				// 此处是服务端访问的
			case 101: // 看到这个数值就知道是 GetAsynctask 返回来的数值
				// The bundle's "type" names the request, which tells the task submit reply apart
				// from the teacher list reply.
				Bundle bundle1 = msg.getData();
                if(bundle1 != null){
                    try {
                            
                            JSONObject jsonObject = new JSONObject(bundle1.getString("req_result"));   
                            String res = jsonObject.getString("result");
                            String type = bundle1.getString("type");
                            
                            // result is compared as a string, so a boolean false in the JSON also
                            // matches "false".
                            if(res.equals("false")){
                                   handler.sendEmptyMessage(16);
                            } else if(type.equals("add_user_task")){
                                  
                            	handler.sendEmptyMessage(10);
                            	String data = jsonObject.getString("data");
                            	// An error_code inside data counts as a failure before status is
                            	// read; the progress dialog has already been closed.
                            	if(data.contains("error_code")){
                            		handler.sendEmptyMessage(6);
                            		break ;
                            	}
                                
                            	jsonObject = new JSONObject(data);
                                boolean status = jsonObject.getBoolean("status");
                                
                                if(status){
                                	handler.sendEmptyMessage(11); // 如果任务成功提交到服务器 ，则做出相应的操作
                                } else {
                                	handler.sendEmptyMessage(6);
                                }
                            }
                            else {
                            	
            					jsonObject.getString("data");
            					
            					// The teacher list is parsed off the main thread and assigned to
            					// collectList there; message 2 is posted only when the list is not
            					// empty.
            					new Thread(new Runnable() {
            						
            						@Override
            						public void run() {
            							
            							 collectList = JsonParse.getInstance().parseCollect(bundle1.getString("req_result"),false);
            			            	
            			            	if(null == collectList || collectList.size() <= 0){
            			            		return ;
            			            	} else {
            			            		
            			            		handler.sendEmptyMessage(2);
            			            		
            			            	}
            						}
            					}).start();
                            	
                            }
                    } catch (Exception e) {
                         handler.sendEmptyMessage(16);
                    }
                }
				break;
				
			default:
				break;
			}
			// Runs after every case, including the add_user_task branch that leaves the switch
			// early.
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Reads the subject chosen in AllCourseListActivity; resultCode is not checked, and a null
	 * data intent throws inside the try and keeps the previous choice.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (requestCode == 1) { 
			try {
				// 获取parentID
				parentID = data.getExtras().getString("parentID");
				// 获取子分类 的名称
				childCourseName = data.getExtras().getString("childCourseName");
				childCourseId = data.getExtras().getString("childCourseId");
				
				courseTextView.setText(childCourseName);
				
			} catch (Exception e) {
			}
        }  
        super.onActivityResult(requestCode, resultCode, data);  
	}
	
	/**
	 * Upload token set by message 100 and read by message 5.
	 */
	public String  uptoken;
	
	/**
	 * Last percentage shown by message 9.
	 */
	private int progress;
	/**
	 * Progress dialog created by message 8 and dismissed by message 10, which checks for null
	 * first, so a text-only task can send 10 without one.
	 */
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	
}
