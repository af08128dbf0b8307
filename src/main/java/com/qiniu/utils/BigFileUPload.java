/*
 * Wraps resumable file uploads and turns the upload callbacks into Handler messages. Progress
 * messages carry an integer percent in obj. The first overload uses fixed codes: 9 for progress, 7
 * followed by 12 for success, and 6 for failure. The second overload takes the three codes from
 * its caller. Both overloads replace the caller's PutExtra params with a map holding the single
 * custom field "x:a", and both store the id returned by ResumableIO.putFile in the static taskId.
 */
package com.qiniu.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.resumableio.PutExtra;
import com.qiniu.resumableio.ResumableIO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BigFileUPload
{
	
	/**
	 * Shared by all calls, so a second upload overwrites the id of the first one.
	 */
	static int taskId =-1;
	private static Map<String, String> map;

	/**
	 * 进行的大文件的上传
	 *@param uri
	 *@param handler
	 *@param curActivity
	 *@param parseUptoken
	 *@param key
	 *@param mPutExtra
	 */
	public static void doResumableUpload(Uri uri, final Handler handler,
			Activity curActivity, String parseUptoken, String key ,PutExtra mPutExtra)
	{
		Log.d("eee", "大文件上传中"+uri.toString()+"文件名:"+key);
		// Any params the caller put on mPutExtra are discarded here.
		mPutExtra.params = new HashMap<String, String>();
		mPutExtra.params.put("x:a", "bb");
		
		taskId = ResumableIO.putFile(curActivity, parseUptoken, key, uri, mPutExtra,
				new JSONObjectRet()
				{
					@Override
					public void onProcess(long current, long total)
					{
						// Long division comes first: for 512 of 2048 bytes, 5120000 / 2048 = 2500,
						// then / 100 gives 25. A total of 0 throws ArithmeticException in the long
						// division.
						int sum = (int) (10000L * current / total / 100.0F);
						Message message = new Message();
						message.what = 9;
						message.obj = sum;
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess(JSONObject resp)
					{
						// On success two messages are sent, in order: 7 and then 12.
						handler.sendEmptyMessage(7);//小文件成功上传过程7;
						handler.sendEmptyMessage(12);//大文件上传成功;
						Log.d("eee", "大文件上传完成");
					}

					@Override
					public void onFailure(QiniuException ex)
					{
						handler.sendEmptyMessage(6);
						Log.d("eee", "上传出错"+ex.getMessage());
					}

					// Pause events are ignored, so the handler receives no message for them.
					@Override
					public void onPause(Object arg0)
					{
						
					}
				});
	}

	/**
	 * 进行的大文件的上传
	 *@param uri
	 *@param handler
	 *@param curActivity
	 *@param parseUptoken
	 *@param key
	 *@param mPutExtra
	 *@param success 操作成功的message
	 *@param curProgress	上传 过程中的message
	 *@param fail	失败message
	 */
	public static void doResumableUpload(Uri uri, final Handler handler,
			Activity curActivity, String parseUptoken, String key ,PutExtra mPutExtra,final int success,final int curProgress,final int fail)
	{
		
		Log.d("eee", "大文件上传中"+uri.toString()+"文件名:"+key);
		mPutExtra.params = new HashMap<String, String>();
		mPutExtra.params.put("x:a", "bb");
		
		 taskId = ResumableIO.putFile(curActivity, parseUptoken, key, uri, mPutExtra,
				new JSONObjectRet()
				{
					@Override
					public void onProcess(long current, long total)
					{
						// Same percent calculation as in the fixed-code overload, so obj is 0 to
						// 100 when current never exceeds total.
						int sum = (int) (10000L * current / total / 100.0F);
						Message message = new Message();
						message.what = curProgress;
						message.obj = sum;
						handler.sendMessage(message);
					}

					@Override
					public void onSuccess(JSONObject resp)
					{
						// Only the single caller-supplied success code is sent here, unlike the
						// pair 7 and 12 in the fixed-code overload.
						handler.sendEmptyMessage(success);
						Log.d("eee", "大文件上传完成");
					}

					@Override
					public void onFailure(QiniuException ex)
					{
						handler.sendEmptyMessage(fail);
						Log.d("eee", "上传出错了啦"+ex.getMessage());
					}

					@Override
					public void onPause(Object arg0)
					{
						
					}
				});
	}
	
}
