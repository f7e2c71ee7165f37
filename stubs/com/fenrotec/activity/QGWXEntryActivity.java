package com.fenrotec.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the sign-in/billing SDK's WeChat callback activity: with no WeChat app to answer,
 * it finishes as soon as it opens.
 */
public class QGWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
