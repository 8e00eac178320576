/*
 * Turns scanner broadcasts into callback calls: onReceive picks a branch by intent action, reads
 * that action's extras, and reports either a ScanResult or a failure to the callback set through
 * setCallback. With no callback set, each broadcast is read and dropped.
 */
package com.newland.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanResultReceiver extends BroadcastReceiver {
    ScanResultCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Switching on a null String throws NullPointerException, so an intent with no action
        // fails here.
        switch (action){
            case "nlscan.action.SCANNER_RESULT":
            {
                String barcode1 = intent.getStringExtra("SCAN_BARCODE1");
                String barcode2 = intent.getStringExtra("SCAN_BARCODE2");
                int barcodetype = intent.getIntExtra("SCAN_BARCODE_TYPE",-1);

                //上报结果是否OK
                String state = intent.getStringExtra("SCAN_STATE");
                // A missing SCAN_STATE counts as failure, since only the exact string "ok" takes
                // the success branch.
                if ("ok".equals(state))
                {
                    if(callback != null)
                    {
                        ScanResult scanResult = new ScanResult(barcode1,barcode2,barcodetype);
                        callback.onScanSucceed(scanResult);
                    }
                }
                else
                {
                    if(callback != null)
                    {
                        callback.onScanFailed();
                    }
                }
            }
            break;

            //自定义广播
            case "com.scanner.broadcast":
            {
                String barcode = intent.getStringExtra("data");

                if(callback != null)
                {
                    // This action carries one barcode under "data", so the second code is empty
                    // and the type is -1, the same default the first branch uses when
                    // SCAN_BARCODE_TYPE is missing.
                    ScanResult scanResult = new ScanResult(barcode,"",-1);
                    callback.onScanSucceed(scanResult);
                }
            }
            break;

            // This action always reports failure, whatever extras it carries.
            case "nlscan.action.UPDATEYTO":
            {
                if(callback != null)
                {
                    callback.onScanFailed();
                }
            }
            break;

            default:
                break;
        }

    }

    public void setCallback(ScanResultCallback callback) {
        this.callback = callback;
    }
}
