/*
 * Receives each scan outcome: a parsed result, or a bare failure notice.
 */
package com.newland.broadcastreceiver;

public interface ScanResultCallback {
    void onScanSucceed(ScanResult scanResult);
    void onScanFailed();
}
