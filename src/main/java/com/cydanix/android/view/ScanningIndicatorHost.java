package com.cydanix.android.view;

/**
 * Told by a {@link ScanningIndicatorView} each time one of its scans ends.
 */
public interface ScanningIndicatorHost {
    /**
     * Called from the ScanHandler's looper, once per ended scan.
     */
    void onScanningIndicatorNotify();
}
