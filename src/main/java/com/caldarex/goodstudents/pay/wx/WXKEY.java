/*
 * Holds the WX payment settings as mutable static strings, which stay null until something assigns
 * them.
 */
package com.caldarex.goodstudents.pay.wx;

public class WXKEY {  
   
    public static String APP_ID;   
      
    public static String APP_SECRET;   
    public static String PARTNER_ID;
    public static String PARTNER_KEY;  //商户号密钥    
    public static String APP_KEY;     
    
    public static String WX_notify_url;
    
}
