package com.zalneria.xxmxwtt.wxapi;

import com.fenrotec.activity.QGWXEntryActivity;

/**
 * 文件描述：微信授权回调
 * 使用方法：直接继承即可
 */
public class WXEntryActivity extends QGWXEntryActivity {


}
