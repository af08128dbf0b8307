/*
 * Shows one teacher course in detail and lets a logged-in user follow it, chat with the teacher,
 * invite friends or place an order for it. All network replies and UI updates go through one
 * Handler with message codes. Code 1 requests the course, 100 routes server replies, 2 and 3 fill
 * the views after parsing, 4 closes the loading dialog, and 101 handles the follow toggle. Parsing
 * runs on a worker thread that stores the result in mCourse before posting 2 and 3. setCourseInfo
 * then starts a reverse geocode whose listener marks the course location on the map.
 */
package com.caldarex.goodstudents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.caldarex.goodstudents.adapter.CourseParticipateAdapter;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.entity.TeacherCourse;
import com.caldarex.goodstudents.json.JsonParse;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.utils.GetAsyncReq;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师 课程详细信息
 */
public class TeacherCourseDetailActivity extends BaseActivity {
    // 学习目标
    private TextView learning_mubiao;
    // 适合人群
    private TextView Suitable_for;
    // 地图 加载
    MapView mMapView = null;
    //搜索模块，也可去掉地图模块独立使用
    GeoCoder mSearch = null;
    //地图中心点
    private LatLng ptCenter = null;
    //地图
    BaiduMap mBaiduMap = null;
    private TextView courseDetailF;
    private Button submitApply;
    // 支付数量
    private static final String PAY_NUM = "1";
    //私聊的用户名称
    private String teacherName;
    //私聊的 用户 图标 头像
    private String teacherIcon;
    //私聊的用户标识
    private String teacherUserId;
    // 课程编号
    private String courseId;
    //课程名称
    private String courseName;
    /**
     * Shared parameter map reused by the course fetch, the follow request and the order request;
     * each builder replaces or clears it before filling it.
     */
    private Map<String, String> map = null;
    //老师课程详情数据对象
    private TeacherCourse mCourse = null;
    private TextView giveInstruction;
    private TextView coursePriceTextView;
    //当前和最大参与人数
    private TextView personNumber;
    private TextView peopleNumTextView;
    //课程名字
    private TextView courseNameTextView;
    //课程时间
    private TextView courseTimeTextView;
    //课程的说明
    private TextView course_instructions;
    private TextView course_PeopleCount;
    // 邀请好友的说明
    private TextView peopleInstructionsTextView;
    //优惠
    private TextView course_discount;
    //课程参与人头像
    private GridView mGridView = null;
    private ImageView students_invitation;
    //我的位置
    private TextView myLocation;
    private TextView toastTextView;
    //对话
    private Button contactTeacherButton;
    //等待... 对话框
    private LoadingDialog dialog;

    // 接收对话页面销毁的广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TeacherCourseDetailActivity.this.finish();
        }
    };

    //定义handler对象
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Builds a fresh map, so any keys left over from an earlier request are
                    // dropped.
                    map = new HashMap<String, String>();
                    map.put("format", "json");
                    map.put("courseId", courseId);
                    // A LOGIN_START of 2 is the logged-in state the click handlers check for, so
                    // the session key is sent only then.
                    if (((GoodStudentsApplication) getApplication()).LOGIN_START == 2) {
                        map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
                    }
                    HttpReq.httpGetRequest("https://school.example/gtapi/app/get_course_info", map, handler, TeacherCourseDetailActivity.this);
                    break;
                case 2:
                    // Case 2 always runs before case 3 because the parse thread posts them in that
                    // order to the same queue, so case 3's real participant count replaces the
                    // "0/N" placeholder written here.
                    setCourseInfo();
                    break;
                case 3:
                    // 课程参与人头像
                    List<Map<String, String>> mList = mCourse.getParticipationList();
                    if (mList != null && mList.size() > 0) {
                        // With 3 participants and a course limit of "10", this shows "3/10", and
                        // the sentence below is built from the same two numbers.
                        course_PeopleCount.setText(mList.size() + "/" + mCourse.getCoursenum());
                        peopleInstructionsTextView.setText(getResources().getString(R.string.invitationCurPeopleInstructions) +
                                mList.size() + getResources().getString(R.string.invitationTotalPeopleInstructions) +
                                mCourse.getCoursenum() + getResources().getString(R.string.invitationInstructions));
                        // 显示课程参与人头像
                        CourseParticipateAdapter adapter = new CourseParticipateAdapter(mList, TeacherCourseDetailActivity.this);
                        mGridView.setAdapter(adapter);
                    } else {
                        // An empty or missing participant list hides this view with INVISIBLE, so
                        // its layout space is kept.
                        courseDetailF.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    // 隐藏提交对话框
                    if (dialog != null) {
                        // Setting the field to null after dismissing makes repeated code 4
                        // messages harmless, such as the one sent for course-fetch replies when no
                        // dialog is open.
                        dialog.ladingDismess();
                        dialog = null;
                    }
                    break;
                case 100:
                    // 关闭对话框
                    handler.sendEmptyMessage(4);
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String msgContent = bundle.getString("state");
                        // 返回请求的地址
                        String req_type = bundle.getString("req_url");
                        if (msgContent.equals("success")) {
                            try {
                                JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
                                Log.d("ddd", "老师课程 列表" + jsonObject.toString());
                                // A "result" of "false" is ignored with no toast, for both the
                                // order and the course request.
                                if (!jsonObject.getString("result").equals("false")) {
                                    if (req_type.equals("https://school.example/gtapi/app/sumbit_user_order")) {
                                        // Success is detected by searching the whole reply text
                                        // for this phrase, not by reading a field, and the raw
                                        // reply is passed on as payData to the payment page.
                                        if (jsonObject.toString().contains("下单成功")) {
                                            Shared.showToast("订单生成成功!", TeacherCourseDetailActivity.this);
                                            Intent intent = new Intent();
                                            intent.putExtra("type", "organization");
                                            intent.putExtra("payData", bundle.getString("req_result"));
                                            intent.setClass(TeacherCourseDetailActivity.this, SubmitPayActivity.class);
                                            TeacherCourseDetailActivity.this.startActivity(intent);
                                        } else {
                                            Shared.showToast("订单生成出错!", TeacherCourseDetailActivity.this);
                                        }
                                    } else {
                                        // Any successful reply that is not an order reply is
                                        // parsed as course detail on a worker thread, so the JSON
                                        // work stays off the main thread.
                                        ParseTeacherCourseDetail mParse = new ParseTeacherCourseDetail(bundle.getString("req_result"), "get_course_info");
                                        mParse.start();
                                    }

                                }
                            } catch (Exception e) {
                                // A reply that is not valid JSON, or that has no "result" field,
                                // ends here and the exception message is shown as a toast.
                                Shared.showToast(e.getMessage(), TeacherCourseDetailActivity.this);
                            }
                        } else if (msgContent.equals("error")) {
                            Shared.showToast("请求出错!", TeacherCourseDetailActivity.this);
                        }
                    }
                    break;
                case 101:
                    Bundle bundle1 = msg.getData();
                    try {
                        if (bundle1 != null) {
                            JSONObject jsonObject = new JSONObject(bundle1.getString("req_result"));
                            String res = jsonObject.getString("result");
                            // The "type" key holds the tag given to GetAsyncReq, and only
                            // "change_collect" is acted on.
                            String type = bundle1.getString("type");
                            if (res.equals("false")) {
                                if (type.equals("change_collect")) {
                                    // A failed server result is reported as a failed follow or
                                    // unfollow, depending on the current button text.
                                    hintCollect(false);
                                }
                            } else {
                                String data = jsonObject.getString("data");
                                if (type.equals("change_collect")) {
                                    Log.d("ddd", "关注" + data);
                                    JSONObject collect = new JSONObject(data);
                                    // The server's isCollect flag is passed to hintCollect as the
                                    // success value, and only a true value also broadcasts
                                    // UPDATE_COURSE_LIST so course lists can refresh.
                                    boolean isCollect = collect.getBoolean("isCollect");
                                    if (isCollect) {
                                        sendBroadcast(new Intent(BroadcastActionConfig.UPDATE_COURSE_LIST));
                                        hintCollect(true);
                                    } else {
                                        hintCollect(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the activity with the application before the normal creation steps run.
        GoodStudentsApplication.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.teacher_course_detail_activity);
        // initMap runs before findViews so that mSearch exists before the course request can lead
        // to setCourseInfo calling reverseGeoCode.
        initMap();
        findViews();
    }

    public void initMap() {
        courseDetailF = (TextView) findViewById(R.id.view_pager_course_f);
        submitApply = (Button) findViewById(R.id.submit_apply);
        mMapView = (MapView) findViewById(R.id.teacher_course_tetail_mapsView);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        submitApply.setOnClickListener(this);
        mBaiduMap = mMapView.getMap();
        //隐藏缩放按钮
        mMapView.showZoomControls(false);
        //修改缩放级别为18级
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        initSearch();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in findViews and the map and geocoder created in
        // initMap.
        unregisterReceiver(receiver);
        mMapView.onDestroy();
        mSearch.destroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Forwards the activity's lifecycle to the MapView, which the map SDK requires.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    private void initSearch() {
        // Creates the geocoder and its listener once; setCourseInfo later sends it a single
        // reverse lookup for the course point.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // 反地理编码失败时没有位置,不标注
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                // On success the address text, one marker and the map centre all come from the
                // geocoded result, replacing any earlier overlays.
                myLocation.setText(result.getAddress());
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.my_mylocation)));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        });
    }

    private void findViews() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);//对话页面销毁广播
        super.registerReceiver(receiver, filter);

        // Each extra is read with getExtras(), so this page must be started with a Bundle holding
        // these five keys; setCourseInfo may later replace the three teacher fields with data from
        // the server.
        teacherIcon = getIntent().getExtras().getString("teacherIcon");
        teacherName = getIntent().getExtras().getString("teacherName");
        teacherUserId = getIntent().getExtras().getString("teacherUserId");
        courseId = getIntent().getExtras().getString("courseId");
        courseName = getIntent().getExtras().getString("courseName");
        getTopTitleOrGoneRight();
        setGoodTeacherTitle("课程详情");
        // Starts the course request as soon as the activity is set up; the views found below are
        // filled only later, when code 2 runs.
        handler.sendEmptyMessage(1);
        // otherButton is the follow toggle, and its text shows the current follow state that
        // hintCollect reads.
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setText(getString(R.string.attention));
        giveInstruction = (TextView) this.findViewById(R.id.teacher_course_detail_give_instruction);
        personNumber = (TextView) this.findViewById(R.id.teacher_course_detail_person_num);
        toastTextView = (TextView) this.findViewById(R.id.teacher_course_detail_people_toast);

        mGridView = (GridView) this.findViewById(R.id.teacher_course_detail_activity_gridview);
        peopleNumTextView = (TextView) this.findViewById(R.id.teacher_course_detail_people_num);
        courseNameTextView = (TextView) this.findViewById(R.id.teacher_course_detail_courseName);
        courseTimeTextView = (TextView) this.findViewById(R.id.teacher_course_detail_courseTime);
        course_instructions = (TextView) this.findViewById(R.id.teacher_course_detail_course_instructions);
        learning_mubiao = (TextView) this.findViewById(R.id.teacher_course_detail_course_learning_mubiao);
        Suitable_for = (TextView) this.findViewById(R.id.teacher_course_detail_course_Suitable_for);
        coursePriceTextView = (TextView) this.findViewById(R.id.teacher_course_detail_price);
        course_PeopleCount = (TextView) this.findViewById(R.id.teacher_course_detail_course_count);
        peopleInstructionsTextView = (TextView) this.findViewById(R.id.teacher_course_detail_course_count_instructions);
        course_discount = (TextView) this.findViewById(R.id.teacher_course_detail_course_discount);
        myLocation = (TextView) this.findViewById(R.id.teacher_course_detail_activity_location);
        students_invitation = (ImageView) this.findViewById(R.id.teacher_course_detail_students_invitation);
        contactTeacherButton = (Button) this.findViewById(R.id.teacher_course_detail_contact_teacher);

        students_invitation.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        contactTeacherButton.setOnClickListener(this);
        course_discount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_title_back:
                backFinish();
                break;
            case R.id.all_title_other:
                // 关注 老师课程
                if (((GoodStudentsApplication) getApplication()).LOGIN_START != 2) {
                    Shared.showToast(getResources().getString(R.string.loginHint), this);
                    Shared.startLogin(this);
                } else {
                    if (NetworkUtil.isNetworkConnected(this)) {
                        map = new HashMap<String, String>();
                        map.put("format", "json");
                        map.put("type", "4");
                        map.put("collectId", courseId);
                        map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
                        // Type "4" with collectId set to the course id toggles the follow state,
                        // and the reply comes back to the handler as code 101 tagged
                        // "change_collect".
                        new GetAsyncReq(handler, map, "https://school.example/gtapi/app/change_collect", "change_collect", "POST").execute("");
                    } else {
                        Shared.showToast(getResources().getString(R.string.networdError), TeacherCourseDetailActivity.this);
                    }
                }
                break;
            case R.id.teacher_course_detail_students_invitation:
                //邀请 好友
                Intent mIntent = new Intent();
                mIntent.putExtra("sharedContent", "免费为自己或者孩子寻找靠普的好老师社交软件.通过这款软件,您能够查找附近的老师,浏览老师的资料.并与他们自由的沟通");
                mIntent.putExtra("sharedTitle", "好老师教育平台，寻找离你最近的好老师");
                mIntent.putExtra("sharedUrl", "http://www.school.example/");
                mIntent.putExtra("sharedIcon","");//分享的图片链接
                mIntent.setClass(TeacherCourseDetailActivity.this, TeacherInvitationActivity.class);
                startActivity(mIntent);
                break;

            case R.id.teacher_course_detail_contact_teacher:
                // 与老师 对话
                if (((GoodStudentsApplication) getApplication()).LOGIN_START != 2) {
                    Shared.showToast(getResources().getString(R.string.loginHint), this);
                    Shared.startLogin(this);
                } else {
                    if (NetworkUtil.isNetworkConnected(this)) {
                        Intent intent = new Intent();
                        Bundle mBundle = new Bundle();
                        // Chat needs a teacher user id, taken either from the intent extras or
                        // from the "phone" entry of the course's user map once it has loaded.
                        if (teacherUserId != null && !teacherUserId.equals("")) {
                            mBundle.putString("teacherName", teacherName);
                            mBundle.putString("teacherUserId", teacherUserId);
                            mBundle.putString("teacherCourseName", courseName);
                            mBundle.putString("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
                            mBundle.putString("teacherIcon", teacherIcon);
                            intent.putExtras(mBundle);
                            intent.setClass(TeacherCourseDetailActivity.this, ChatActivtiy.class);
                            startActivity(intent);
                        } else {
                            Shared.showToast(getResources().getString(R.string.toast_teacherInfoIncomplete), TeacherCourseDetailActivity.this);
                        }
                    } else {
                        Shared.showToast(getResources().getString(R.string.networdError), TeacherCourseDetailActivity.this);
                    }
                }
                break;
            case R.id.submit_apply:
                if (((GoodStudentsApplication) getApplication()).LOGIN_START != 2) {
                    Shared.showToast(getString(R.string.loginHint), this);
                    Shared.startLogin(this);
                } else {
                    if (NetworkUtil.isNetworkConnected(this)) {
                        dialog = new LoadingDialog(TeacherCourseDetailActivity.this, "生成订单中...");
                        // The dialog stays open until code 4, which case 100 sends when the order
                        // reply arrives.
                        dialog.ladingShow(3f);
                        // Clearing the map reused from the course fetch leaves only the session
                        // key and cart JSON in the order request.
                        map.clear();
                        map.put("sessionKey", ((GoodStudentsApplication) getApplication()).sessionKey);
                        map.put("cartDataJson", getPayJson().toString());
                        HttpReq.httpPostRequest("https://school.example/gtapi/app/sumbit_user_order", map, handler, TeacherCourseDetailActivity.this);
                    } else {
                        Shared.showToast(getString(R.string.networdError), TeacherCourseDetailActivity.this);
                    }
                }
                break;
        }

    }

    /**
     * Builds a one-item cart for this course with a fixed quantity, for example
     * [{"courseId":"57","num":"1"}] when courseId is "57".
     */
    public JSONArray getPayJson() {
        JSONArray array = null;
        try {
            array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("courseId", courseId);
            jsonObject.put("num", PAY_NUM);
            array.put(jsonObject);
        } catch (Exception e) {
            System.out.println(e);
            array = null;
        }
        return array;
    }

    public void hintCollect(boolean isCollect) {
        // The button text decides which action just ran: if it shows the collected label, the
        // request was an unfollow; otherwise it was a follow.
        if (otherButton.getText().toString().trim().equals(getResources().getString(R.string.hintCollect))) {
            if (isCollect) {
                Shared.showToast("取消" + getResources().getString(R.string.attention) + "成功", getApplicationContext());
                // After a successful unfollow the button goes back to the follow label, so the
                // next press sends a follow request.
                otherButton.setText(getResources().getString(R.string.attention));
            } else {
                Shared.showToast("取消" + getResources().getString(R.string.attention) + "失败", getApplicationContext());
            }

        } else {
            if (isCollect) {
                Shared.showToast("收藏" + getResources().getString(R.string.attention) + "成功", getApplicationContext());
                // After a successful follow the button shows the collected label, so the next
                // press is handled as an unfollow.
                otherButton.setText(getResources().getString(R.string.hintCollect));
            } else {
                Shared.showToast("收藏" + getResources().getString(R.string.attention) + "失败", getApplicationContext());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back always finishes the page and is marked as handled; any other key returns false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            flag = true;
        }
        return flag;
    }

    /**
     * 设置课程的信息
     */
    public void setCourseInfo() {
        // The tab characters and middle dot split the participant count from the text that follows
        // in the same line.
        String coursePersonCountStr = mCourse.getNumber() + "\t\t·\t\t";
        personNumber.setText(mCourse.getCoursenum());
        peopleNumTextView.setText(coursePersonCountStr);
        courseNameTextView.setText(mCourse.getName());
        // Remark, purpose and suitable-audience fields are rendered as HTML, so tags in the server
        // text are applied instead of being shown.
        course_instructions.setText(Html.fromHtml(mCourse.getRemark()));
        learning_mubiao.setText(Html.fromHtml(mCourse.getPurpose()));
        courseTimeTextView.setText(mCourse.getTotalHours() + "课时");
        Suitable_for.setText(Html.fromHtml(mCourse.getSuit()));

        setPrice(coursePriceTextView);
        // Placeholder count of zero; case 3, which runs right after, replaces it when the
        // participant list is not empty.
        course_PeopleCount.setText("0/" + mCourse.getCoursenum());
        peopleInstructionsTextView.setText(getResources().getString(R.string.invitationCurPeopleInstructions) +
                "0" + getResources().getString(R.string.invitationTotalPeopleInstructions) +
                mCourse.getCoursenum() + getResources().getString(R.string.invitationInstructions));
        // 设置 居家授课
        if (mCourse.isTeachHome() == false) {
            giveInstruction.setText("不可上门授课");
        }

        // 设置老师定位
        String locationX = mCourse.getLocationList().get("x");
        String locationY = mCourse.getLocationList().get("y");
        // A course already followed shows the collected label, so the first press of the toggle is
        // treated as an unfollow.
        if (mCourse.isCollect()) {
            otherButton.setText(getString(R.string.hintCollect));
        }
        Log.w("eee", "坐标是121.448997:" + locationX + "/31.241255:" + locationY);
        // A missing, empty or "0.0"-prefixed x falls back to a fixed default centre.
        if (locationX == null || locationX.startsWith("0.0") || locationX.equals("")) {
            // 没有坐标时使用默认中心点
            myLocation.setText(getResources().getString(R.string.hintNoLocation));
            ptCenter = new LatLng(31.241248, 121.448993);
        } else {
            double x = Double.valueOf(locationX);
            double y = Double.valueOf(locationY);
            ptCenter = new LatLng(y, x);
        }
        // The map marker and address appear only when this lookup succeeds; on error the listener
        // returns without changing anything.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

        //获取老师信息
        Map<String, String> userMap = mCourse.getUserMap();
        if (userMap != null && userMap.size() > 0) {
            // Server data replaces the teacher fields taken from the intent, and the icon becomes
            // the server path joined with the relative "photo" value.
            teacherIcon = "https://school.example/gtapi/" + userMap.get("photo");
            teacherUserId = userMap.get("phone");
            teacherName = userMap.get("name");
        }
    }

    public void setPrice(TextView textView) {
        String unit = mCourse.getUnit();
        // For example, a price of "120" gives "¥120/小时" when unit is "0", "¥120/课" when unit is
        // "1" and "¥120/总价" when unit is "2"; any other unit leaves the text unchanged.
        if (unit.equals("0")) {
            textView.setText("¥" + mCourse.getPrice() + "/小时");
        } else if (unit.equals("1")) {
            textView.setText("¥" + mCourse.getPrice() + "/课");
        } else if (unit.equals("2")) {
            textView.setText("¥" + mCourse.getPrice() + "/总价");
        }
    }

    /**
     * 解析老师 课程详情
     */
    class ParseTeacherCourseDetail extends Thread {
        private String con;
        private String type;

        public ParseTeacherCourseDetail(String con, String type) {
            this.con = con;
            this.type = type;
        }

        @Override
        public void run() {
            Log.d("ddd", "数据" + con);
            // Only the "get_course_info" type is parsed; any other type makes the thread end with
            // no effect.
            if (type.equals("get_course_info")) {
                mCourse = JsonParse.getInstance().parseTeacherCoursesDetail(con, false);
                // If parsing returns null, neither message is sent and the views keep their layout
                // defaults.
                if (mCourse != null) {
                    // mCourse is written before these posts, so cases 2 and 3 always read the
                    // newly parsed course.
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(3);
                }
            }

        }
    }


}
