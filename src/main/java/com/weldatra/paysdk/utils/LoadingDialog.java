package com.weldatra.paysdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A loading box with a message. The last one created is the one getInstance gives, so a later
 * screen can close the box that an earlier one showed.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    private String message = "";

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context) {
        instance = new LoadingDialog(context);
        return instance;
    }

    public static LoadingDialog getInstance(Context context) {
        if (instance == null) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    /**
     * Type 1 is cancelable by the back key; 0 is not.
     */
    public LoadingDialog setType(int type) {
        setCancelable(type == 1);
        return this;
    }

    public LoadingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void show() {
        View view = View.inflate(getContext(), ResUtil.getLayoutId(getContext(), "dialog_mch_tip"), null);
        ((TextView) view.findViewById(ResUtil.getId(getContext(), "txt_mch_tip_message"))).setText(message);
        setContentView(view);
        super.show();
    }
}
