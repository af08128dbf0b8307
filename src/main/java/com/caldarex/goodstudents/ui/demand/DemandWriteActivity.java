/*
 * Screen with a text field, course and address entries, and four media buttons. onCreate sets the
 * layout. findViews then sets up the title bar, looks up the views, registers the activity as
 * their click listener, and schedules the soft keyboard to open over the text field. Back
 * navigation is the only action handled: the all_title_back click in onClick and the hardware back
 * key in onKeyDown both just finish the activity.
 */
package com.caldarex.goodstudents.ui.demand;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.goodstudents.R;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.dialog.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DemandWriteActivity extends BaseActivity {

    private LoadingDialog mDialog = null;
    private EditText editText;
    private TextView addressTextView;
    private TextView courseNameTextView;
    private ImageView photoImageView, cameraImageView, videoImageView, audioImageView;
    private LinearLayout addressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViews runs, because findViewById returns null for
        // every id until a content view exists.
        super.setContentView(R.layout.demand_write_activity);
        findViews();

    }

    private void findViews() {
        getTopTitle();
        setGoodTeacherTitle("找老师");
        otherButton.setText("发布");

        courseNameTextView = (TextView) findViewById(R.id.demand_write_activity_course);
        addressLayout = (LinearLayout) findViewById(R.id.demand_write_activity_address_layout);
        addressTextView = (TextView) findViewById(R.id.demand_write_activity_address);
        editText = (EditText) findViewById(R.id.demand_write_activity_content);
        photoImageView = (ImageView) findViewById(R.id.write_task_activity_photo);
        cameraImageView = (ImageView) findViewById(R.id.write_task_activity_camera);
        videoImageView = (ImageView) findViewById(R.id.write_task_activity_video);
        audioImageView = (ImageView) findViewById(R.id.write_task_activity_audio);

        // The activity listens to all six views, but onClick has a case only for all_title_back,
        // so taps on these views match nothing and do nothing.
        photoImageView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        videoImageView.setOnClickListener(this);
        audioImageView.setOnClickListener(this);
        courseNameTextView.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        // 延迟弹出软键盘
        Timer timer = new Timer();
        // One-shot task that fires 400 ms later on the Timer's own thread. The Timer is held only
        // in this local variable, so nothing in this class cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flags 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED. editText
                // supplies both the context used to get the service and the target view.
                inputManager.showSoftInput(editText, 0);
            }
        }, 400);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_title_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed: it returns true after finish(). Every other key returns
        // false without calling super.onKeyDown, so base-class key handling is skipped for all
        // keys.
        boolean retValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            retValue = true;
            finish();
        }
        return retValue;
    }


}
