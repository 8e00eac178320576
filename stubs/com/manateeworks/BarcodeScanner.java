// Stand-in for the Manatee Works barcode SDK (closed, not served): only its licence query, and no
// licence is registered here.
package com.manateeworks;

public class BarcodeScanner {
    /** The registered licence: null, as none is registered. */
    public static String MWBgetLicenseString() {
        return null;
    }
}
