/*
 * Drops repeat clicks: a click arriving within 800 ms of the last accepted one, measured on the
 * uptime clock, is ignored; otherwise its time is recorded and onSingleClick runs.
 */
package com.brirotra.connect.app.interfaces;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 800;
    private long mLastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        if (currentClickTime - mLastClickTime < MIN_CLICK_INTERVAL)
            return;
        mLastClickTime = currentClickTime;

        onSingleClick(v);

    }

    public abstract void onSingleClick(View v);
}
