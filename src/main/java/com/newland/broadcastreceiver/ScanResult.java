/*
 * Carries one scan broadcast's result to the callbacks and exposes only the first code, through
 * getResultA.
 */
package com.newland.broadcastreceiver;

/**
 * The codes of one scan broadcast: the first code, the second one and the code type (-1 unknown).
 */
public class ScanResult {
    private final String barcode1;

    /** Only the first code is read by the scan view, so only it is kept. */
    public ScanResult(String barcode1, String barcode2, int type) {
        this.barcode1 = barcode1;
    }

    public String getResultA() {
        return barcode1;
    }
}
