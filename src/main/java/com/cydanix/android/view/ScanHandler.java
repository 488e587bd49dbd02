package com.cydanix.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Drives the scan cycle of a {@link ScanningIndicatorView}: 90 starts a scan, 91 ends it and
 * notifies the host, and 82, sent repeatDelay after the end, starts the next one.
 */
class ScanHandler extends Handler {

    private final ScanningIndicatorView view;

    ScanHandler(ScanningIndicatorView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 90:
            // 82 repeats a scan just as 90 starts the first.
            case 82:
                startScan();
                break;
            case 91:
                // onDraw may report the end more than once before this runs.
                if (view.scanStartTime != -1) {
                    // Cleared first, so later reports of the same end find -1 and do nothing.
                    view.scanStartTime = -1;
                    view.notifyHost();
                    // The next scan is scheduled only here, once per ended scan.
                    sendEmptyMessageDelayed(82, view.repeatDelay);
                    view.invalidate();
                }
                break;
        }
    }

    private void startScan() {
        if (view.viewSize == null) {
            // Not laid out yet: try again once the view may have its size.
            sendEmptyMessageDelayed(90, view.repeatDelay);
            return;
        }
        int w = view.viewSize.x;
        int h = view.viewSize.y;
        // The bitmap is reused while the size holds; on a new size the old one is recycled before
        // replacing it.
        if (view.scanBitmap == null || view.scanBitmap.getWidth() != w || view.scanBitmap.getHeight() != h) {
            if (view.scanBitmap != null) {
                view.scanBitmap.recycle();
            }
            view.scanBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.scanCanvas = new Canvas(view.scanBitmap);
        }
        view.scanStartTime = SystemClock.uptimeMillis();
        view.invalidate();
    }
}
