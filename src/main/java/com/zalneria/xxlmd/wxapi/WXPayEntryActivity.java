package com.zalneria.xxlmd.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 微信支付入口activity，需要放置在包名/wxapi下面
 */

public class WXPayEntryActivity extends QGWXEntryActivity{



}
