/*
 * Lets the Frontia WeChat share flow handle incoming share intents through its parent class.
 */
package com.caldarex.goodstudents.base;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {

    @Override
    protected boolean handleIntent() {
        return super.handleIntent();
    }
}
