package com.newland.pdalibrary;

/**
 * The scan engine's sensor information, filled by Native.JNI_NetGetSensorInfo.
 */
public class SensorInfo {
}
