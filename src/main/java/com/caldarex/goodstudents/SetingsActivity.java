/*
 * Shows the settings screen as a pull-down list of six fixed entries: profile, password change,
 * image cache clearing, a version check, an about screen and logout. Row labels come from the
 * static set array through the inner adapter, and taps are dispatched by row position, so the
 * array order must match the position cases in both the click listener and the adapter. The
 * version check and logout both show a LoadingDialog kept in the shared dialog field. Both rely on
 * the handler to dismiss it: message 100 carries the version-check result, and message 1 closes
 * the dialog after logout.
 */
package com.caldarex.goodstudents;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.image.tools.BitmapTools;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.InstallationApk;
import com.caldarex.goodstudents.utils.NetworkUtil;
import com.caldarex.goodstudents.utils.ToolUtils;
import com.caldarex.goodstudents.view.PullDownListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置
 */
public class SetingsActivity extends BaseActivity {
    /**
     * Row labels in display order. Index i is both the adapter position and the case number in the
     * click listener, so inserting or reordering entries shifts every action below.
     */
    public static final String set[] = {"个人信息", "修改密码", "清理缓存", "检查更新", "关于我们", "退出当前帐号",};
    private PullDownListView mListView = null;
    private ImageLoader mImageLoader;

    /**
     * Holds whichever loading dialog is currently shown. It is set on the UI thread when a check
     * or logout starts and is dismissed through the handler.
     */
    private LoadingDialog dialog = null;

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the activity
     * and runs messages there. This lets the logout worker and the HTTP request post results back
     * for UI work.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the logout worker once cleanup is done; the null check makes the message
                // harmless when no dialog is open.
                case 1:
                    if (dialog != null) {
                        dialog.ladingDismess();
                        dialog = null;
                    }
                    break;
                // Version-check reply. The bundle carries "state", compared against "success" and
                // "error", and on success the raw response text under "req_result".
                case 100:
                    dialog.ladingDismess();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String msgContent = bundle.getString("state");
                        if (msgContent.equals("success")) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        bundle.getString("req_result"));
                                // The response is read as {"result": bool, "data": string}; data
                                // is itself JSON text, which is parsed a second time to read
                                // downLink and versionName.
                                boolean res = jsonObject.getBoolean("result");
                                if (res) {
                                    String data = jsonObject.getString("data");
                                    JSONObject dataObject = new JSONObject(data);
                                    // downLink is treated as a relative path, so it is appended to
                                    // the API base to form the full download address that
                                    // InstallationApk receives together with the version name.
                                    String downloadPath = "https://app.example/gtapi/" + dataObject.getString("downLink");
                                    String versionName = dataObject.getString("versionName");
                                    InstallationApk.getInstance(SetingsActivity.this).updataVersion(downloadPath, versionName);
                                } else {
                                    // When result is false, the no-new-version toast appears only
                                    // if the serialized response contains 1033 anywhere; other
                                    // false responses show nothing.
                                    if (jsonObject.toString().contains("1033")) {
                                        Shared.showToast(getString(R.string.noNewVersion), SetingsActivity.this);
                                    }
                                }

                            } catch (Exception e) {
                            }

                        } else if (msgContent.equals("error")) {

                        }
                    }

            }
            // Passes every message on to the base Handler after the switch, including codes the
            // switch does not match.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setings_activity);
        // Must come after setContentView, because findViews looks up views in the inflated layout.
        findViews();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back button is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.all_title_back:
                backFinish();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // The hardware back key is consumed and routed through backFinish, so it behaves like the
        // title back button. All other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            res = true;
            backFinish();
        }
        return res;
    }

    /**
     * Sets up the title bar, binds the list to SetupAdapter and installs the position-based click
     * dispatcher.
     */
    private void findViews() {
        getTopTitleOrGoneRight();
        mListView = (PullDownListView) findViewById(R.id.setings_activity_listview);
        setGoodTeacherTitle(getString(R.string.setings));
        mListView.setAdapter(new SetupAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                // The position is the index in set; for example, tapping the fourth row gives
                // position 3 and starts the version check.
                switch (position) {
                    case 0:
                        intent.setClass(SetingsActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(SetingsActivity.this, PasswordUPdateActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        // Clears cached images on the UI thread, then confirms with a toast; no
                        // screen is opened.
                        BitmapTools.clearImageCache();
                        Shared.showToast(getString(R.string.clearCache), SetingsActivity.this);
                        break;
                    case 3:
                        //检查更新
                        if (NetworkUtil.isNetworkConnected(SetingsActivity.this)) {
                            // Runs only when a network connection exists; without one, tapping the
                            // row does nothing at all, not even a toast.
                            try {
                                dialog = new LoadingDialog(SetingsActivity.this, "版本检测中...");
                                dialog.ladingShow(34);
                                // Sends type 1 and the current version name under the key
                                // versionCode. The handler is passed along so the reply can be
                                // posted back and parsed in its case 100.
                                Map<String, String> map = new HashMap<>();
                                map.put("type", "1");
                                map.put("versionCode", ToolUtils.getVersionName(SetingsActivity.this));
                                Log.d("ddd", ToolUtils.getVersionName(SetingsActivity.this));
                                HttpReq.httpGetRequest("https://app.example/gtapi/app/check_version",
                                        map, handler, SetingsActivity.this);
                            } catch (Exception e) {
                            }
                        }

                        break;
                    case 4:
                        intent.setClass(SetingsActivity.this, AboutActivity.class);
                        startActivity(intent);
                        nextPageAnim();
                        break;
                    // Logout asks for confirmation first. The cancel button has a null listener,
                    // so it only closes the alert.
                    case 5:
                        /**
                         * 退出当前界面，跳转到登录状态
                         */
                        AlertDialog.Builder exitDialog = new AlertDialog.Builder(SetingsActivity.this);
                        exitDialog.setTitle(getString(R.string.exitTitle));
                        exitDialog.setMessage(getString(R.string.exitMessage));
                        exitDialog.setNegativeButton(getString(R.string.cancel), null);
                        // The confirm action sits on the neutral button rather than the positive
                        // one.
                        exitDialog.setNeutralButton(
                                getString(R.string.determine),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The outer field is qualified with SetingsActivity.this
                                        // because the callback's dialog parameter shadows it.
                                        SetingsActivity.this.dialog = new LoadingDialog(SetingsActivity.this, "退出中...");
                                        SetingsActivity.this.dialog.ladingShow(34);
                                        /**
                                         * 退出后创建线程
                                         */
                                        new Thread(new Runnable() {

                                            // Runs on a worker thread. It broadcasts a close
                                            // request to other screens, clears the image cache and
                                            // stored login data, and blanks the session fields on
                                            // the application object. It then broadcasts a
                                            // connection refresh before opening the login screen.
                                            @Override
                                            public void run() {
                                                //关闭其他页面，清除登录信息
                                                SetingsActivity.this.sendBroadcast(new Intent(BroadcastActionConfig.FINISH_PAGE));
                                                BitmapTools.clearImageCache();
                                                LoginUser.clearLoginUserInfo(SetingsActivity.this);
                                                ((GoodStudentsApplication) getApplication()).sessionKey = "";
                                                ((GoodStudentsApplication) getApplication()).loginUserPhone = "";
                                                ((GoodStudentsApplication) getApplication()).loginPassword = "";
                                                ((GoodStudentsApplication) getApplication()).userId = "";
                                                ((GoodStudentsApplication) getApplication()).LOGIN_START = 1;
                                                // Sent only after the credentials are blanked, so
                                                // receivers see the logged-out state.
                                                SetingsActivity.this.sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_XMPP_CONNECTION));
                                                Intent intent = new Intent();
                                                // finish only marks this activity to close; the
                                                // activity remains usable as the context for
                                                // starting LoginActivity just after.
                                                finish();
                                                intent.setClass(SetingsActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                //关闭当前对话框
                                                handler.sendEmptyMessage(1);
                                            }
                                        }).start();

                                    }
                                });
                        // show returns immediately; logout runs later, and only if the confirm
                        // button is tapped.
                        exitDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Feeds the labels in set to the list. getItem returns the label string and getItemId returns
     * the position itself.
     */
    class SetupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return set.length;
        }

        @Override
        public Object getItem(int position) {
            return set[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is supplied and inflates only when view is null. The
            // parent is passed as null, so the new row is not attached to anything.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.setting_item, null);
            }
            LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.setting_item_layout);
            TextView contentTextView = (TextView) view.findViewById(R.id.setting_item_content);
            TextView nextTextView = (TextView) view.findViewById(R.id.setting_item_next);
            Log.d("ddd", ">>" + set.length + "当前" + position);
            contentTextView.setText(set[position]);
            // Rows 0 and 1 show the arrow, with a custom text colour and a drawable background.
            // Rows 2 and 3 hide the arrow. Row 5 is white text on red. Row 4 falls to default and
            // keeps whatever the inflated or recycled row already had.
            switch (position) {
                case 0:
                    nextTextView.setVisibility(View.VISIBLE);
                    contentTextView.setTextColor(Color.parseColor("#5F67A6"));
                    mLayout.setBackgroundResource(R.drawable.set_back);
                    break;
                case 1:
                    nextTextView.setVisibility(View.VISIBLE);
                    contentTextView.setTextColor(Color.parseColor("#5F67A6"));
                    mLayout.setBackgroundResource(R.drawable.set_back);
                    break;
                case 2:
                    nextTextView.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    nextTextView.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    contentTextView.setTextColor(Color.WHITE);
                    nextTextView.setVisibility(View.INVISIBLE);
                    mLayout.setBackgroundColor(Color.RED);
                    break;
                default:
                    break;
            }

            return view;
        }
    }
}
