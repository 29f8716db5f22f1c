/*
 * Shows a message in a waiting box the user cannot dismiss. The builder stores the message in the
 * argument Bundle, and show adds a new non-cancelable fragment through a transaction, so the
 * caller must keep the returned dialog and dismiss it.
 */
package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.paysdk.utils.ResUtil;

/**
 * A waiting box with a message; build it through MCTipDialogBuilder.
 */
public class MCTipDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The message text comes from the arguments, with "" when the builder set none.
        View root = inflater.inflate(ResUtil.getLayoutId(context, "dialog_mch_tip"), container, false);
        ((TextView) root.findViewById(ResUtil.getId(context, "txt_mch_tip_message")))
                .setText(getArguments().getString("message", ""));
        return root;
    }

    public static class MCTipDialogBuilder {

        private final Bundle arguments = new Bundle();

        public MCTipDialogBuilder setMessage(String message) {
            arguments.putString("message", message);
            return this;
        }

        public MCTipDialog show(Context context, FragmentManager fm) {
            MCTipDialog dialog = new MCTipDialog();
            dialog.setArguments(arguments);
            dialog.setCancelable(false);
            // commitAllowingStateLoss lets this run even after the activity saved its state, where
            // commit would throw; the add runs later, not before show returns.
            fm.beginTransaction().add(dialog, "MCTipDialog").commitAllowingStateLoss();
            return dialog;
        }
    }
}
