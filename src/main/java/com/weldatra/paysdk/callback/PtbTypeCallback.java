package com.weldatra.paysdk.callback;

import android.view.View;

/**
 * The coin type picked for a coin payment: bound coins when isGameType, else platform coins.
 */
public interface PtbTypeCallback {

    void onTypeSelected(View view, boolean isGameType);
}
