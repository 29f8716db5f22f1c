package com.weldatra.paysdk.dialog;

import android.app.DialogFragment;

/**
 * The coin-type picker that the pay chooser keeps a field for; no screen opens it.
 */
public class SelectPTBTypeDialog extends DialogFragment {
}
