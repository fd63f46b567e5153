// Stand-in for the push SDK, which no registry here serves: the activity that a tapped system
// notification opens; the stand-in sends none, so the hook is only declared.
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
