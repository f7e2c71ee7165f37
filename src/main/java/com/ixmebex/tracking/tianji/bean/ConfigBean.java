/*
 * Maps is_report_log from JSON; getIsReport is true only when the value equals 1.
 */
package com.ixmebex.tracking.tianji.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ConfigBean {

    @JSONField(name = "is_report_log")
    public int isReport;

    public boolean getIsReport() {
        return isReport == 1;
    }
}
