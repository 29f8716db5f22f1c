/*
 * Adds nothing to SimpleAdapter: each row map's values under the keys in from fill the views whose
 * ids are in to, pair by pair.
 */
package com.weldatra.paysdk.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The message centre's rows.
 */
public class MessageAdapter extends SimpleAdapter {

    public MessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
