/*
 * Creates the SdkImp for this activity and registers both with the shared LqSdkManager once the
 * base onCreate has run.
 */
package com.mivadex;

import android.os.Bundle;

import com.lib.LqSdkManager;
import com.lib.SDKActivity;

public class MainActivity extends SDKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkImp sdk = new SdkImp(this);
        LqSdkManager.getInstance().InitWithSdkBase(this,sdk);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
