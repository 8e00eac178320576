/*
 * Builds one shared OCR engine and feeds camera frames to it. The constructor checks read-storage
 * permission, then picks a model id and xNN config from the device type, gets the model file paths
 * for that id and calls init with them. run returns null until init has succeeded; otherwise it
 * passes the NV21 frame, a reordered ROI and the rotation to the engine. resultImage reads the
 * engine's extra data, so it only has meaning after a successful build.
 */
package com.vellaVo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ant.phone.xmedia.algorithm.OCR;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.FileUtils;
import com.vellaVo.tool.model.NV21Frame;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton wrapper around the OCR engine. If the storage permission is missing or init fails,
 * ocrEngine stays null, run gives no results and the next getInstance tries again.
 */
public class AntVideoOCREngine {

    // 单例
    private static AntVideoOCREngine instance;
    private static final String TAG = "AntOCREngine";
    private OCR ocrEngine;
    // 获取单例
    public static AntVideoOCREngine getInstance(Context context, DeviceType deviceType){
        // A failed build is rebuilt on every later call, so while permission is missing the toast
        // shows again on each call.
        if(instance == null || instance.ocrEngine == null){
            instance = new AntVideoOCREngine(context, deviceType);
        }
        return instance;
    }

    public AntVideoOCREngine(Context context, DeviceType deviceType) {

        if(!checkStoragePermission(context)) {
            Toast toast = Toast.makeText(context, "无外部存储读取权限，无法进行本地图像识别", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            ocrEngine = new OCR();

            // PDA devices keep these defaults: the pda_phone_num model with four CPUs and the
            // xInt8 engine named in the config.
            String modelId = "pda_phone_num";
            String xNNConfig = "common:cpunum=4,common:xnnnextgen=1|xNNSec:enginenames=xInt8$";

            // Every device type except PDA uses the phone_num model, with a config that drops the
            // cpunum and xInt8 engine settings.
            if(deviceType != DeviceType.PDA){
                modelId = "phone_num";
                xNNConfig = "common:xnnnextgen=1|xNNSec:enginenames= ";
            }

            final String[] files = FileUtils.getFilePaths(context, modelId);
            OCR.Options options = new OCR.Options();
            options.xnnConfig = xNNConfig;
            // Clearing ocrEngine after a failed init is what makes getInstance build a new engine
            // on its next call.
            if(!ocrEngine.init(
                    "cainiao",
                    "",
                    files,
                    options)){
                ocrEngine.release();
                ocrEngine = null;
                Log.e(TAG, "AntOCREngine init fail");
            }
        }


    }

    // 获取结果
    public List<OCR.Result> run(byte[] data, int width, int height, int rotation, float[] ROI){
        if(ocrEngine == null){
            return null;
        }
        float[] roiRotated = rotateROI(ROI);
        // The rotation is passed through unchanged, and only the ROI is reordered.
        return ocrEngine.run(new NV21Frame(data, width, height),
                roiRotated, rotation, null);
    }

    public float[] rotateROI(float[] ROI) {
        // Despite the name, no rotation is done: the input is read as {top, left, height, width}
        // and each pair is swapped. For example, {0.1, 0.3, 0.8, 0.4} becomes {0.3, 0.1, 0.4,
        // 0.8}. The array needs at least four elements.
        float left = ROI[1], top = ROI[0], width = ROI[3], height = ROI[2];
        return new float[]{left, top, width, height};
    }

    /**
     * Checks READ_EXTERNAL_STORAGE only.
     */
    private boolean checkStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the engine's extra-data map as a raw HashMap, with no key types known here.
     */
    public HashMap resultImage(){
        return ocrEngine.getExtraData();
    }
}
