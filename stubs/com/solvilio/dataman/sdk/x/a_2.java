// Stand-in for the DataMan reader SDK (closed, not served): the error a reader reports when it may
// not use the camera.
package com.solvilio.dataman.sdk.x;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
