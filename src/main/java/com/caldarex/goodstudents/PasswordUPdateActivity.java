/*
 * Lets the user change their password: a tap on the title bar's other button checks the network,
 * then reads and checks the old, new and repeated passwords. It posts the session key with the old
 * and new passwords through HttpReq and hands over the handler to receive the reply. The handler
 * gets the reply as message 100 and, on success, stores the new password in the application, sends
 * UPDATA_XMPP_CONNECTION and queues message 1 to toast, save and finish. On failure it picks a
 * toast text from the server's error code and queues message 2. The fields pass3 and toastMsg
 * carry values from the click and reply step to those later messages.
 */
package com.caldarex.goodstudents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.base.BaseActivity;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordUPdateActivity extends BaseActivity {


    private EditText password1;
    private EditText password2;
    private EditText password3;

    private String pass1,pass2,pass3;
    /**
     * Set only by the handler's failure branch and read in message 2; an error code other than the
     * four it checks leaves whatever value the field already held.
     */
    private String toastMsg="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	noLabel();
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.password_update_activity);
        // Must follow setContentView, since findViewById can only find the fields once the layout
        // is inflated.
        findViews();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.all_title_back:
                backFinish();
                break;
            case R.id.all_title_other:
                //判断网络，并且执行网络下判断
                if(!(NetworkUtil.isNetworkConnected(this))){
                    Shared.showToast(getString(R.string.networdError), this);
                    break;
                }
                // Each value is trimmed before its check, so surrounding spaces are never sent to
                // the server.
                pass1 = password1.getText().toString().trim();
                if(isTextEmpty(pass1)){
                    showError(password1, getResources().getString(R.string.laoPasswordEmpty));
                    break;
                }
                pass2 = password2.getText().toString().trim();
                if (isTextEmpty(pass2)) {
                    showError(password2, getResources().getString(R.string.passwordEmpty));
                    break;
                }

                pass3 = password3.getText().toString().trim();
                if (isTextEmpty(pass3)) {
                    showError(password3, getResources().getString(R.string.passwordEmpty));
                    break;
                }
                // Compared after trimming, so "abc" and "abc " count as equal; a mismatch stops
                // before any request is built.
                if ( ! pass2.equals(pass3)) {
                    Shared.showToast(getString(R.string.passwordBUtong), this);
                    break;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("sessionKey", ((GoodStudentsApplication) (getApplication())).sessionKey);
                map.put("oldPassword", pass1);
                // pass3 equals pass2 here; it stays in the field because the handler later stores
                // and saves it, and a second tap before the reply replaces it.
                map.put("newPassword", pass3);
                //发送请求
                HttpReq.httpPostRequest("https://api.example/gtapi/app/update_password", map,
                        handler, this);

                break;
        }
    }

    /**
     * 拦截点击系统物理键
     */
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // The hardware back key goes through backFinish, the same as the title back button; other
        // keys return false without calling the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backFinish();
            return true;
        }
        return false;
    }

    public void findViews(){
    	
        getTopTitle();
        setGoodTeacherTitle(getString(R.string.personalSetings));
        otherButton.setText(getString(R.string.save));
        backButton.setVisibility(View.VISIBLE);
        
    	password1 = (EditText)findViewById(R.id.register_activity_password1);
        password2 = (EditText)findViewById(R.id.register_activity_password2);
        password3 = (EditText)findViewById(R.id.register_activity_password3);

    }
    
	 
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread: 100 is the
	 * HTTP reply, 1 is success and 2 is failure.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// The reply Bundle carries "state" and "req_result"; only a "success" state is parsed,
			// and any other state produces no message.
			case 100:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					System.out.println("");
					String state = bundle.getString("state");
					if (state.equals("success")) {
						try {
							JSONObject jsonObject = new JSONObject(bundle.getString("req_result"));
							Log.d("ddd", ">>"+jsonObject.toString());
							// The boolean "result" picks the branch; success is then finished
							// through message 1.
							boolean  isSuccess =jsonObject.getBoolean("result");
							//保存判断
							if(isSuccess){
							   ((GoodStudentsApplication) getApplication()).loginPassword=pass3;
							   sendBroadcast(new Intent(BroadcastActionConfig.UPDATA_XMPP_CONNECTION));
							   handler.sendEmptyMessage(1);
							}else{
								 // "data" holds a JSON string that is parsed again; its error_code
								 // is compared with four codes, each of which picks a string
								 // resource.
								 JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
								 String error_code = dataObject.getString("error_code");
								 if(error_code.equals("1016")){
									 toastMsg=getString(R.string.passwordErrorCode1016);
								 }
								 if(error_code.equals("1003")){
									 toastMsg=getString(R.string.passwordErrorCode1003);
								 }
								 if(error_code.equals("1006")){
									 toastMsg=getString(R.string.passwordErrorCode1006);
								 }
								 
								 if(error_code.equals("1000")){
									 toastMsg=getString(R.string.passwordErrorCode1000);
								 }
								 // Sent whether or not any code matched.
								 handler.sendEmptyMessage(2);
								 
							}
							
						} catch (Exception e) {
						}

					}
				}
				break;
				//修改成功
			case 1:
				Shared.showToast(getString(R.string.passwordSuccess), PasswordUPdateActivity.this);
				// Saves the new password through LoginUser before the activity finishes.
				LoginUser.saveUPdatePassword(pass3,PasswordUPdateActivity.this);
				finish();
				break;
				//修改失败
			case 2:
				Shared.showToast(toastMsg, PasswordUPdateActivity.this);
				
				
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};
}
