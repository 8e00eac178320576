// Stand-in for the Ant xMedia OCR engine, a closed native SDK that no registry serves. It reads the
// text in an NV21 frame with Tesseract (org.bytedeco:tesseract). Its model file is a properties file
// naming the Tesseract data to read with: tessdata (folder) and language.
package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;

import com.vellaVo.tool.model.NV21Frame;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.tesseract.TessBaseAPI;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class OCR {
    private static final int PSM_SPARSE_TEXT = 11;

    private TessBaseAPI api;
    private Bitmap resultImage;

    public static class Options {
        /** The native engine's settings; Tesseract has no use for them. */
        public String xnnConfig;
    }

    public static class Result {
        /** One line of text read. */
        public String label;
    }

    /** Loads the model named by the first model file; false when it is missing or does not load. */
    public boolean init(String bizId, String sceneId, String[] modelFiles, Options options) {
        if (modelFiles == null || modelFiles.length == 0) {
            return false;
        }
        Properties model = new Properties();
        try (InputStream in = new FileInputStream(modelFiles[0])) {
            model.load(in);
        } catch (IOException e) {
            return false;
        }
        api = new TessBaseAPI();
        if (api.Init(model.getProperty("tessdata"), model.getProperty("language")) != 0) {
            return false;
        }
        api.SetPageSegMode(PSM_SPARSE_TEXT);
        api.SetVariable("user_defined_dpi", "300");
        return true;
    }

    /**
     * Reads the frame's Y plane inside roi ({left, top, width, height} as fractions of the frame; all
     * -1 for the whole frame), turned clockwise by rotation degrees: one Result per line read, with
     * the spaces inside runs of digits removed.
     */
    public List<Result> run(NV21Frame frame, float[] roi, int rotation, Object extra) {
        int left = 0, top = 0, width = frame.width, height = frame.height;
        if (roi[0] != -1 || roi[1] != -1 || roi[2] != -1 || roi[3] != -1) {
            left = clamp(Math.round(roi[0] * frame.width), 0, frame.width - 1);
            top = clamp(Math.round(roi[1] * frame.height), 0, frame.height - 1);
            width = clamp(Math.round(roi[2] * frame.width), 1, frame.width - left);
            height = clamp(Math.round(roi[3] * frame.height), 1, frame.height - top);
        }
        boolean turned = rotation % 180 != 0;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        byte[] luma = new byte[outWidth * outHeight];
        int[] pixels = new int[luma.length];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int sx, sy;
                switch ((rotation % 360 + 360) % 360) {
                    case 90: sx = y; sy = height - 1 - x; break;
                    case 180: sx = width - 1 - x; sy = height - 1 - y; break;
                    case 270: sx = width - 1 - y; sy = x; break;
                    default: sx = x; sy = y;
                }
                byte value = frame.data[(top + sy) * frame.width + left + sx];
                int gray = value & 0xFF;
                luma[y * outWidth + x] = value;
                pixels[y * outWidth + x] = 0xFF000000 | gray << 16 | gray << 8 | gray;
            }
        }
        resultImage = Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);

        api.SetImage(luma, outWidth, outHeight, 1, outWidth);
        BytePointer text = api.GetUTF8Text();
        List<Result> results = new ArrayList<>();
        if (text != null) {
            for (String line : text.getString().split("\n")) {
                String label = line.replaceAll("(?<=\\d)\\s+(?=\\d)", "").trim();
                if (!label.isEmpty()) {
                    Result result = new Result();
                    result.label = label;
                    results.add(result);
                }
            }
            text.deallocate();
        }
        return results;
    }

    /** {"resultImage": the part of the last frame read, as it was read}. */
    public HashMap<String, Object> getExtraData() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("resultImage", resultImage);
        return data;
    }

    public void release() {
        if (api != null) {
            api.End();
            api.close();
            api = null;
        }
        resultImage = null;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
