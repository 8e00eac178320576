/*
 * Two-value choice between a PDA scanner device and an ordinary Android phone.
 */
package com.vellaVo.tool;

/**
 * The kind of device the OCR runs on: a PDA scanner or an ordinary Android phone.
 */
public enum DeviceType {
    PDA, ANDROID
}
