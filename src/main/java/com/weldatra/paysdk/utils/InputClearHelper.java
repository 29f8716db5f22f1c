package com.weldatra.paysdk.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Gives an input a clear button: it shows while there is text, and a tap empties the input.
 */
public class InputClearHelper {

    /**
     * The two last views, when given, are shown with the clear button.
     */
    public void bind(Context context, final EditText input, final View clearView, final View extraView1,
            final View extraView2) {
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
                clearView.setVisibility(visibility);
                if (extraView1 != null) {
                    extraView1.setVisibility(visibility);
                }
                if (extraView2 != null) {
                    extraView2.setVisibility(visibility);
                }
            }
        });
    }
}
