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
		String []str = params.keySet().toArray(new String[]{});
		for(int i=0;i<str.length;i++ ){
			if(i==0){
				sb.append("?");
			}
			sb.append(str[i]);
			sb.append("=");
			sb.append(URLEncoder.encode(params.get(str[i])==null?"":params.get(str[i]),enc));
			sb.append("&&");
		}
		return sb.toString();
	}
}
