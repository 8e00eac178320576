/*
 * Two scan modes, SCAN_BARCODE and SCAN_MOBILE, with no data of their own.
 */
package com.vellaVo.tool;

/**
 * What OCRController scans for.
 */
public enum ScanMode {
    SCAN_BARCODE, SCAN_MOBILE
}
