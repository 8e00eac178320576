// Stand-in for the DataMan reader SDK (closed, not served): a reader's connection state.
package com.solvilio.dataman.sdk;

public enum h_2 {
    Connected, Disconnected
}
