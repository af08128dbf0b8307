package com.caldarex.goodstudents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksScratchTest {
	static void save(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void shots() throws Exception {
		TestSupport.login("13900000001", "123456");
		TaskPersonalActivity a = Robolectric.buildActivity(TaskPersonalActivity.class).setup().get();
		TestSupport.idleFor(3000);
		save(a.getWindow().getDecorView(), "list");
		Intent i = new Intent().putExtra("curFigure", "friend").putExtra("taskId", "tk1").putExtra("taskTitle", "二次函数最值怎么求？")
				.putExtra("taskContent", "已知y=x²-4x+3").putExtra("photo", "img/user.png");
		TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class, i).setup().get();
		TestSupport.idleFor(3000);
		save(d.getWindow().getDecorView(), "detail");
		d.findViewById(R.id.task_detail_activity_reply).performClick();
		TestSupport.idleFor(500);
		save(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "dialog");
		Intent w = new Intent().putExtra("taskTitle", "t").putExtra("taskContent", "c").putExtra("fileType", "").putExtra("taskFilePath", "");
		IssueTaskActivity is = Robolectric.buildActivity(IssueTaskActivity.class, w).setup().get();
		TestSupport.idleFor(2000);
		save(is.getWindow().getDecorView(), "issue");
		is.findViewById(R.id.issue_task_activity_XuanSang_layout).performClick();
		TestSupport.idleFor(300);
		save(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "reward");
		MyTaskPersonalActivity m = Robolectric.buildActivity(MyTaskPersonalActivity.class, new Intent().putExtra("taskCount", "5")).setup().get();
		TestSupport.idleFor(2000);
		save(m.getWindow().getDecorView(), "mytasks");
		WriteTaskActivity wr = Robolectric.buildActivity(WriteTaskActivity.class).setup().get();
		TestSupport.idleFor(500);
		save(wr.getWindow().getDecorView(), "write");
	}
}
