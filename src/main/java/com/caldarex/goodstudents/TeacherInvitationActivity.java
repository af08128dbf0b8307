/*
 * Reads the share title, content and link from the launching intent and turns each button into a
 * hand-off. The three social buttons open the system share chooser with plain text, and the SMS
 * button opens the messaging app with a prefilled body. Every button, cancel included, finishes
 * this screen.
 */
package com.caldarex.goodstudents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * 分享/邀请好友: 把标题、内容和链接交给系统的分享或短信界面,取消则关闭。
 * Extras: sharedTitle, sharedContent, sharedUrl, sharedIcon (unused).
 */
public class TeacherInvitationActivity extends Activity implements View.OnClickListener {
	private String sharedTitle;
	private String sharedContent;
	private String sharedUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_invitation_activity);
		Bundle bundle = getIntent().getExtras();
		// Without extras all three fields stay null, and the buttons still build their intents
		// from them.
		if (bundle != null) {
			sharedTitle = bundle.getString("sharedTitle");
			sharedContent = bundle.getString("sharedContent");
			sharedUrl = bundle.getString("sharedUrl");
		}
		findViewById(R.id.teacher_intitation_weibo).setOnClickListener(this);
		findViewById(R.id.teacher_intitation_weixin).setOnClickListener(this);
		findViewById(R.id.teacher_intitation_qq).setOnClickListener(this);
		findViewById(R.id.teacher_intitation_sms).setOnClickListener(this);
		findViewById(R.id.teacher_intitation_cancel).setOnClickListener(this);
	}

	/** 分享的文字: 内容后接链接 */
	private String sharedText() {
		// For example, content "Join us" and link "u" give "Join us u"; a null field is
		// concatenated as "null".
		return sharedContent + " " + sharedUrl;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The three social buttons share one path, a generic chooser rather than a specific app,
		// so the user picks the target.
		case R.id.teacher_intitation_weibo:
		case R.id.teacher_intitation_weixin:
		case R.id.teacher_intitation_qq: {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, sharedTitle);
			send.putExtra(Intent.EXTRA_TITLE, sharedTitle);
			send.putExtra(Intent.EXTRA_TEXT, sharedText());
			startActivity(Intent.createChooser(send, sharedTitle));
			finish();
			break;
		}
		case R.id.teacher_intitation_sms: {
			// An smsto: address with no number leaves the recipient to the user; the body puts the
			// title on its own line above the shared text.
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", sharedTitle + "\n" + sharedText());
			startActivity(sms);
			finish();
			break;
		}
		case R.id.teacher_intitation_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
