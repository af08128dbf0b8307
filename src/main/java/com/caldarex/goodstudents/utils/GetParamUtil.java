/*
 * Builds a GET URL by appending a map's entries to a base URL as a query string.
 */
package com.caldarex.goodstudents.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class GetParamUtil {


	/**
	 * 将url、参数转换成get 请求body StringBuilder
	 * @param url
	 * @param params 参数
	 * @param enc  编码
	 * @return  body
	 */
	public static String parseUrl(String url,Map<String,String>params,String enc) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// Keys follow the map's iteration order and are appended unencoded; only values are
		// encoded with enc, and null values become empty. An empty map returns url unchanged, with
		// no "?".
		String []keys = params.keySet().toArray(new String[]{});
		for(int i=0;i<keys.length;i++ ){
			if(i==0){
				sb.append("?");
			}
			sb.append(keys[i]);
			sb.append("=");
			sb.append(URLEncoder.encode(params.get(keys[i])==null?"":params.get(keys[i]),enc));
			// Every pair, the last included, is followed by "&&". For example, {a=1, b="x y"} in
			// that order gives url?a=1&&b=x+y&&.
			sb.append("&&");
		}
		return sb.toString();
	}
}
