package com.zalneria.chdzj.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 文件描述：微信支付回调（可继承）
 * 使用方法：直接继承即可
 */
public class WXPayEntryActivity extends QGWXEntryActivity {


}
