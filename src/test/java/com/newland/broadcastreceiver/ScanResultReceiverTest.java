/*
 * Checks how ScanResultReceiver maps broadcasts to its callback. Each receive call makes a new
 * receiver, attaches a callback that appends "ok <code>" or "failed" to the shared reports list,
 * and delivers one intent. The first test covers the scanner-result action by its SCAN_STATE. The
 * second covers the custom action's data extra, the update action and an unrelated action.
 */
package com.newland.broadcastreceiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanResultReceiverTest {
    private final List<String> reports = new ArrayList<>();

    private void receive(Intent intent) {
        ScanResultReceiver receiver = new ScanResultReceiver();
        receiver.setCallback(new ScanResultCallback() {
            @Override
            public void onScanSucceed(ScanResult scanResult) {
                reports.add("ok " + scanResult.getResultA());
            }

            @Override
            public void onScanFailed() {
                reports.add("failed");
            }
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void reportsScannerResultsByTheirState() {
        receive(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "A1").putExtra("SCAN_STATE", "ok"));
        receive(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "A2").putExtra("SCAN_STATE", "fail"));
        // Without any SCAN_STATE the broadcast still counts as a failure, so only an explicit "ok"
        // succeeds even when a barcode is present.
        receive(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "A3"));

        assertEquals(List.of("ok A1", "failed", "failed"), reports);
    }

    @Test
    public void reportsTheCustomBroadcastAsSuccessAndTheUpdateAsFailure() {
        receive(new Intent("com.scanner.broadcast").putExtra("data", "B1"));
        receive(new Intent("nlscan.action.UPDATEYTO"));
        // The unrelated action adds nothing, so the list ends with only two entries.
        receive(new Intent("some.other.action").putExtra("data", "B2"));

        assertEquals(List.of("ok B1", "failed"), reports);
    }
}
