/*
 * Routes camera frames to OCR. onFrame sends both scan modes to scanMobile, which runs the shared
 * engine over the frame. It uses a region of interest chosen once, in the constructor, from the
 * device type. The result list goes to the OcrHandler callback, and it is null when the engine
 * could not be built.
 */
package com.vellaVo;

import android.content.Context;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.ScanMode;
import com.vellaVo.tool.model.NV21Frame;

import java.util.HashMap;
import java.util.List;

public class OCRController {

    private DeviceType deviceType;
    public Context context;
    private float[] mobileROI;
    private OcrHandler ocrHandler;
    private static final int MSG_BIZ_TIMEOUT = 0;
    private static final int MSG_SYNC_IMAGE_PROCESS_AND_QUERY = 2;
    private static final int MSG_START_SCAN_BARCODE = 3;
    private static final int MSG_START_SCAN_MOBILE = 4;
    private static final int MSG_START_SCAN = 5;
    private static final int MSG_STOP_SCAN = 6;

    private static final float[] DEFAULT_BARCODE_ROI = new float[]{-1f, -1f, -1f, -1f};
    /**
     * These ROIs use the {top, left, height, width} order that rotateROI expects, so this one
     * reaches the engine as {0.3, 0.1, 0.4, 0.8}.
     */
    private static final float[] DEFAULT_MOBILE_ROI = new float[]{0.1f, 0.3f, 0.8f, 0.4f};
    private static final float[] DEFAULT_MOBILE_ROI_PHONE = new float[]{0.1f, 0.35f, 0.8f, 0.28214997f};

    private ScanMode scanMode = ScanMode.SCAN_MOBILE;

    public OCRController(Context context, DeviceType deviceType, OcrHandler ocrHandler) {
        this.context = context;
        this.mobileROI = DEFAULT_MOBILE_ROI;
        this.ocrHandler = ocrHandler;
        this.deviceType = deviceType;
        // Only ANDROID gets the phone ROI, which sits a little lower and is shorter (0.35 top,
        // about 0.282 high). All other device types keep the default.
        if(deviceType == DeviceType.ANDROID) {
            this.mobileROI = DEFAULT_MOBILE_ROI_PHONE;
        }
    }
    /**
     * 单帧数据回调
     * 推荐在回调中开启识别
     */
    public boolean onFrame(NV21Frame frame) {
        // scanMode starts as SCAN_MOBILE, and nothing in this class changes it. Both listed modes
        // take the same OCR path.
        switch (scanMode) {
            case SCAN_BARCODE:
            case SCAN_MOBILE: {
                return scanMobile(frame);
            }
        }
        return false;
    }

    /**
     * Returns true whether or not any text was found, because it only reports that the frame was
     * handed to OCR.
     */
    public boolean scanMobile(NV21Frame frame) {
        ocrMobile(frame);
        return true;
    }

    private String ocrMobile(NV21Frame frame) {
        // context and deviceType affect only the getInstance call that builds the engine.
        List<OCR.Result> results = AntVideoOCREngine.getInstance(context, deviceType).run(
                frame.data, frame.width, frame.height, frame.rotation, mobileROI);
        // results is null while the engine is unavailable, so the handler must accept null as well
        // as an empty list.
        ocrHandler.handleOcrResult(results);
        return "";
    }

    public HashMap resultImage(){
        // Goes through getInstance, so this call can itself try to build a new engine if the last
        // build failed.
        return AntVideoOCREngine.getInstance(context, deviceType).resultImage();
    }

    private void onOCRedMobile(String mobile) {

    }

    public void stopScanInner() {
    }

    public interface OcrHandler {
        void handleOcrResult(List<OCR.Result> results);
    }
}
