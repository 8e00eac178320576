/*
 * Read-only holder for a code's four corner points as x/y pairs, with a getter for each value and
 * a toString that prints the corners in order 1 to 4. No Java code in the class assigns the
 * fields, so a new instance reports every corner at (0,0).
 */
package com.newland.pdalibrary;

/**
 * The four corners of a code in a preview frame, filled by the scan engine.
 */
public class CodeCoordinate {
    private int x1, y1, x2, y2, x3, y3, x4, y4;

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getX3() {
        return x3;
    }

    public int getY3() {
        return y3;
    }

    public int getX4() {
        return x4;
    }

    public int getY4() {
        return y4;
    }

    @Override
    public String toString() {
        return "CodeCoordinate{(" + x1 + "," + y1 + ") (" + x2 + "," + y2 + ") (" + x3 + "," + y3 + ") (" + x4 + "," + y4 + ")}";
    }
}
