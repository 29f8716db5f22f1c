/*
 * Adds a centred text header and watches touches itself. A press records its y; a release from the
 * list's top that has moved down past the threshold marks the list refreshing, changes the header
 * text and calls onRefresh. Further pulls are ignored until stopRefresh resets the flag and the
 * text. Every touch is still passed on to ListView so scrolling works.
 */
package com.weldatra.paysdk.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a header row above its items: pulling it down from the top by more than the
 * header's height refreshes it, until stopRefresh.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView headerView;
    private XListViewListener listener;
    private boolean pullRefreshing;
    /**
     * -1 means no press has been seen. It is reset after each release, so a release without a
     * matching down is ignored.
     */
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setText("下拉刷新");
        addHeaderView(headerView, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public boolean getPullRefreshing() {
        return pullRefreshing;
    }

    public void stopRefresh() {
        pullRefreshing = false;
        headerView.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = event.getY() - downY;
                // At least 48dp, even before the header is laid out. For example, at density 2.0 a
                // 40px header still needs a pull of max(40, 96) = 96px.
                int threshold = Math.max(headerView.getHeight(),
                        (int) (48 * getResources().getDisplayMetrics().density));
                if (downY >= 0 && getFirstVisiblePosition() == 0 && pulled > threshold && !pullRefreshing) {
                    pullRefreshing = true;
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
