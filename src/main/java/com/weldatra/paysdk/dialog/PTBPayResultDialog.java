/*
 * Shows a coin payment's receipt that ordinary cancelling cannot close. The builder puts the four
 * texts into the argument Bundle and hands both listeners to a new fragment, which onCreateDialog
 * and onCreateView attach; closing is left to the listeners the caller supplies.
 */
package com.weldatra.paysdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldatra.paysdk.utils.ResUtil;

/**
 * The receipt of a coin payment: amount, product, pay type and trade no. Its button runs the
 * click listener; a key runs the key listener.
 */
public class PTBPayResultDialog extends DialogFragment {

    /**
     * Held only in fields, not in the arguments, so the framework restores the texts but not these
     * listeners when it rebuilds the fragment.
     */
    private View.OnClickListener clickListener;
    private DialogInterface.OnKeyListener keyListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog is not cancelable, so the back key does not close it; this listener is where
        // a key press such as back can be handled.
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View root = inflater.inflate(ResUtil.getLayoutId(context, "dialog_mch_ptb_result"), container, false);
        Bundle args = getArguments();
        // Each line is a label plus its argument; e.g. amount "30.00" shows "支付金额：30.00元", and an
        // unset value shows as "null".
        setText(root, "txt_mch_ptb_amount", "支付金额：" + args.getString("amount") + "元");
        setText(root, "txt_mch_ptb_goodsname", "商品名称：" + args.getString("productName"));
        setText(root, "txt_mch_ptb_paytype", "支付方式：" + args.getString("payType"));
        setText(root, "txt_mch_ptb_tradeno", "订单号：" + args.getString("tradeNo"));
        // With no click listener set, the button does nothing.
        root.findViewById(ResUtil.getId(context, "btn_mch_ptb_ok")).setOnClickListener(clickListener);
        return root;
    }

    /**
     * Looks the id up by name through ResUtil on each call.
     */
    private void setText(View root, String id, String text) {
        ((TextView) root.findViewById(ResUtil.getId(getActivity(), id))).setText(text);
    }

    public static class PTBPayResultDialogBuilder {

        private final Bundle arguments = new Bundle();
        private View.OnClickListener clickListener;
        private DialogInterface.OnKeyListener keyListener;

        /**
         * Each setter stores one text in the Bundle and returns the builder for chaining.
         */
        public PTBPayResultDialogBuilder setAmount(String amount) {
            arguments.putString("amount", amount);
            return this;
        }

        public PTBPayResultDialogBuilder setProductName(String productName) {
            arguments.putString("productName", productName);
            return this;
        }

        public PTBPayResultDialogBuilder setPayType(String payType) {
            arguments.putString("payType", payType);
            return this;
        }

        public PTBPayResultDialogBuilder setTradeNo(String tradeNo) {
            arguments.putString("tradeNo", tradeNo);
            return this;
        }

        public PTBPayResultDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public PTBPayResultDialogBuilder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * commitAllowingStateLoss lets this run after the activity saved its state without
         * throwing.
         */
        public PTBPayResultDialog show(Context context, FragmentManager fm) {
            PTBPayResultDialog dialog = new PTBPayResultDialog();
            dialog.setArguments(arguments);
            dialog.clickListener = clickListener;
            dialog.keyListener = keyListener;
            dialog.setCancelable(false);
            fm.beginTransaction().add(dialog, "PTBPayResultDialog").commitAllowingStateLoss();
            return dialog;
        }
    }
}
