/*
 * Runs one HTTP request off the UI thread and hands the response text to a Handler. doInBackground
 * posts the map when reqType equals REQ_POST; otherwise it builds a GET URL from the map.
 * onPostExecute sends a message with what 101 that carries the result under "req_result" and the
 * caller's type tag under "type".
 */
package com.caldarex.goodstudents.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GetAsyncReq extends AsyncTask<String, String, String> {
	
	/**请求类型*/
	public static final String REQ_GET = "GET";
	public static final String REQ_POST = "POST";
	
	private String type ;
	private String reqType ;
	
	
	/**主类句柄**/
	private Handler handler = null;
	
	private Map<String, String> map = null;
	
	private String url = null;
	

	private String result = "";
	

	public GetAsyncReq(Handler handler, Map<String, String> map, String url, String type, String reqType){
		this.handler = handler;
		this.map =map;
		this.url = url;
		this.type = type;
		this.reqType = reqType;
		
		
	}

	@Override
	protected String doInBackground(String... params) {
		// Any reqType other than "POST", REQ_GET included, takes the GET branch. A null reqType
		// throws here.
		if(reqType.equals(REQ_POST)){
			result = HttpReq.post(url, map);
		}else{
			// If encoding fails, result keeps its initial "" and the handler receives that empty
			// text.
			try {
				url =GetParamUtil.parseUrl(url,map,"UTF-8");
				Log.i("ddd",""+url);
				result = HttpReq.doGet(url);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 101;
		bundle.putString("req_result", result);
		bundle.putString("type", type);
		msg.setData(bundle);
		// handler must be non-null here, or onPostExecute throws on the UI thread.
		handler.sendMessage(msg);
		super.onPostExecute(result);
	}

}
