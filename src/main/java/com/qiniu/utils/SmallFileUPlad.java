/*
 * Uploads a file in a single request through IO.putFile and forwards its callbacks to a Handler.
 * Each call builds its own PutExtra carrying one custom field, "x:a". The first overload reports
 * progress as 9, success as 7 and failure as 6. The second overload takes these three codes from
 * its caller. Progress messages carry an integer percent in obj, and success and failure messages
 * are empty.
 */
package com.qiniu.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.util.HashMap;

import org.json.JSONObject;

public class SmallFileUPlad
{
	/**
	 * 进行的小文件的上传
	 *@param uri
	 *@param key
	 *@param handler
	 *@param parseUptoken
	 *@param cActivity
	 */
	public static void doUpload(Uri uri, final String key, final Handler handler,
			String parseUptoken, Activity cActivity)
	{
		// A fresh PutExtra per call means concurrent uploads do not share params.
		PutExtra mPutExtra = new PutExtra();
		mPutExtra.params = new HashMap<String, String>();
		mPutExtra.params.put("x:a", "测试中文信息");
		Log.d("eee","小文件上传中"+uri.toString()+"文件名:"+key);
		Log.d("eee","/key:"+key);
		
		// No task id is kept from this call, unlike the resumable upload.
		IO.putFile(cActivity, parseUptoken, key, uri, mPutExtra,
				new JSONObjectRet()
				{
					@Override
					public void onSuccess(JSONObject resp)
					{
						resp.optString("hash", "");
						resp.optString("x:a", "");
						handler.sendEmptyMessage(7);
						Log.d("eee","上传完成");
					}

					@Override
					public void onProcess(long current, long total)
					{
						// For 300 of 1200 bytes: 3000000 / 1200 = 2500, and / 100 gives 25. A
						// total of 0 throws ArithmeticException.
						int sum = (int) (10000L * current / total / 100.0F);
						
						Log.d("eee","进度"+sum);
						Message message = new Message();
						message.what = 9;
						// obj holds the percent boxed as an Integer, so the receiver must cast it
						// back.
						message.obj = sum;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(QiniuException ex)
					{
						// On failure only the code is sent; the exception message reaches the log
						// but not the handler.
						handler.sendEmptyMessage(6);
						Log.d("eee","上传出错"+ex.getMessage());
					}
				});
	}
	
	/**
	 * 进行的小文件的上传
	 *@param uri
	 *@param key
	 *@param handler
	 *@param parseUptoken
	 *@param cActivity
	 *@param success	成功消息常量
	 *@param curProgress		进度消息常量
	 *@param fail		失败消息常量
	 */
	public static void doUpload(Uri uri, final String key, final Handler handler,
			String parseUptoken, Activity cActivity,final int success,final int curProgress,final int fail)
	{
		PutExtra mPutExtra = new PutExtra();
		mPutExtra.params = new HashMap<String, String>();
		mPutExtra.params.put("x:a", "测试中文信息");
		Log.d("eee","小文件上传中"+uri.toString()+"文件名:"+key);
		Log.d("eee","/key:"+key);
		
		IO.putFile(cActivity, parseUptoken, key, uri, mPutExtra,
				new JSONObjectRet()
				{
					@Override
					public void onSuccess(JSONObject resp)
					{
						resp.optString("hash", "");
						resp.optString("x:a", "");
						
						// The caller's success code arrives as an empty message, with no data from
						// the response attached.
						handler.sendEmptyMessage(success);
						Log.d("eee","上传完成");
					}
					@Override
					public void onProcess(long current, long total)
					{
						int sum = (int) (10000L * current / total / 100.0F);
						
						Log.d("eee","进度"+sum);
						Message message = new Message();
						message.what = curProgress;
						message.obj = sum;
						handler.sendMessage(message);
					}
					@Override
					public void onFailure(QiniuException ex)
					{
						// The caller's failure code arrives as an empty message, just as in the
						// fixed-code overload.
						handler.sendEmptyMessage(fail);
						Log.d("eee","上传出错"+ex.getMessage());
					}
				});
	}
	
}
