/*
 * Turns resource names into ids through ResUtil against this activity, so a subclass such as the
 * voucher picker can name its layouts, views and drawables by string.
 */
package com.weldatra.paysdk.activity;

import android.app.Activity;

import com.weldatra.paysdk.utils.ResUtil;

/**
 * The SDK's screens, which find their resources by name.
 */
public class MCBaseActivity extends Activity {

    protected int getLayoutId(String name) {
        return ResUtil.getLayoutId(this, name);
    }

    protected int getViewId(String name) {
        return ResUtil.getId(this, name);
    }

    protected int getDrawableId(String name) {
        return ResUtil.getDrawableId(this, name);
    }
}
