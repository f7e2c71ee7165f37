package com.zalneria.xchd.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 微信入口activity，需要放置在包名/wxapi下面
 */

public class WXEntryActivity extends QGWXEntryActivity{





}
