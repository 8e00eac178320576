/*
 * Mutable carrier of one NV21 frame's bytes, size and rotation in public fields. The three-value
 * constructor delegates with rotation 0 and a count of 1, so a frame built that way is read
 * unrotated.
 */
package com.vellaVo.tool.model;

/**
 * One NV21 camera frame and the rotation (degrees) it is read at.
 */
public class NV21Frame {
    public byte[] data;
    public int width;
    public int height;
    public int rotation;

    public NV21Frame(byte[] data, int width, int height) {
        this(data, width, height, 0, 1);
    }

    /** The fifth value, the frame count the callers give, is read by no one and not kept. */
    public NV21Frame(byte[] data, int width, int height, int rotation, int count) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
