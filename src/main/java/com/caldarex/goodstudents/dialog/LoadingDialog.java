/*
 * Shows one inflated loading view with a message, either in a PopupWindow near the top of the
 * screen or in a Dialog. Both paths share the same view, so ladingShow, on its first call,
 * detaches it from any parent before making it the dialog's content. The dialog is built once and
 * reused, while each showPopupWindow builds a new popup; each dismiss method needs its show method
 * to have run first, since the field stays null until then.
 */
package com.caldarex.goodstudents.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldarex.goodstudents.R;

/**
 * <p>文件名:LoadingDialog.java</p>
 * <p>描述:加载提醒框</p>
 */
public class LoadingDialog  {
	
	private Dialog dialog;
	private Activity activity;
	private String message = "";
	private View view = null;
	private TextView textView = null;
	/**
	 * Replaced on every showPopupWindow call, so dismessPopup closes only the latest popup.
	 */
	private PopupWindow popup = null;
	
	public LoadingDialog(Activity activity, String message) {
		
		this.activity = activity;
		this.message = message;
		
		// 得到布局对象
		view = this.activity.getLayoutInflater().inflate(R.layout.loading, null);
		
		// 获取当前对话框显示的文字控件
		textView = (TextView) view.findViewById(R.id.loading_message);
		// 设置文字
		textView.setText(message);
		view.setFocusable(true);//这个和下面的这个命令必须要设置了，才能监听back事件。
        view.setFocusableInTouchMode(true);
	}

	
	
	/**
	 * <p>方法说明 : 弹出popupwindow的方法</p>
	 *
	 */
	public void showPopupWindow() {
		
		// 创建popupWindow对象
		popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT, true);
		
		popup.setFocusable(true);
		// 设置popupwindow的显示位置
		popup.showAtLocation(view, Gravity.TOP, 0, 150);
		
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {                    
		            dismessPopup();
		            // Consuming the back key here closes only the popup; other keys return false
		            // and pass on.
		            return true;                
		        }
				return false;
			}
		});
	}
	
	
	
	/**
	 * <p>方法说明 : 关闭PopupWindow </p>
	 *
	 */
	public void dismessPopup() {
		popup.dismiss();
	}
	
	
	
	
	/**
	 * <p>方法说明 : 加载弹出框 </p>
	 *
	 */
	public void ladingShow(float yOffset) {
		
		// 创建对话框（只创建一次，再次调用时重新弹出同一个对话框）
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.MyDialogStyle);
			// 视图还在popupwindow里时先取出来
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// 给对话框设置视图
			dialog.setContentView(view);
		}
		// 弹出提示对话框
		dialog.show();
	}

	
	/**
	 * <p>方法说明 : 加载对话框关闭</p>
	 *
	 */
	public void ladingDismess() {
		dialog.dismiss();
	}
	
	
	
}
