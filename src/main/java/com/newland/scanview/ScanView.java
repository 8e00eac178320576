/*
 * Shows a live barcode-scanner preview inside a Flutter platform view and sends each frame, plus
 * the last decoded code, to Dart. ScanTool delivers YV12 frames to OnPreViewCallBack, which
 * converts them to NV21, builds a Bitmap scaled to fit the surface, saves it to external storage
 * and draws it with corner brackets and the located code outline. Decoded results arrive by
 * broadcast through ScanResultReceiver into onScanSucceed, which stores sheetCode in the shared
 * map. That map, with frame size, NV21 bytes and image path, goes to Dart as "callback"; a
 * successful reply clears it and sets sheetCode to "end", which stops frame forwarding until the
 * next scan result. dispose must run to unregister the receiver and disconnect ScanTool.
 */
package com.newland.scanview;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.newland.broadcastreceiver.ScanResult;
import com.newland.broadcastreceiver.ScanResultCallback;
import com.newland.broadcastreceiver.ScanResultReceiver;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ScanView implements PlatformView, IntentDef.OnImageListenerEx, SurfaceHolder.Callback, Handler.Callback, ScanResultCallback {
    private static final String TAG = "ScanView";

    private ScanTool mScanTool;
    private boolean mRegistered = false;
    private ScanResultReceiver scanResultReceiver;
    /**
     * Frame size requested from ScanTool.Connect; drawing and the map use the width and height
     * each callback reports, not these values.
     */
    private static final int DE3_WIDTH = 1280;//待修改
    private static final int DE3_HEIGHT = 800;//待修改
    /**
     * Read from the creation args; it only decides whether the saved file path is added to the
     * map.
     */
    protected boolean isSaveImage;
    private SurfaceView mSurfaceView;
    private Bitmap mBitmap;
    private Paint mPaint;
    /**
     * Fit factor written by yuv2Bitmap for each frame and reused for the centring offsets and the
     * code outline; stays 1.0 until the first frame.
     */
    private float ratio = 1.0f;
    private Handler mHandler;
    private static final int MSG_GET_SENSOR_INFO = 1;
    /**
     * When nonzero it swaps the fit ratios in yuv2Bitmap and rotates the canvas about the surface
     * centre.
     */
    private int mRotateDegrees = 0;
    private Context mContext;
    private Handler mainThreadHandler;
    /**
     * Null until the first broadcast result, so frames are forwarded from the start; "end" marks a
     * result already delivered to Dart.
     */
    private String sheetCode;
    /**
     * Payload shared by the scan callback, the preview callback and the main-thread reply; it is
     * cleared only by a successful reply.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private final MethodChannel methodChannel;

    public ScanView(Context context, int id, Map<String, Object> args, MethodChannel methodChannel) {
        this.mContext = context;
        this.methodChannel = methodChannel;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        mScanTool = new ScanTool(context);
        mScanTool.SetOnImageListener(this);
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT, 1);
        mHandler = new Handler(this);
        mScanTool.setHandler(mHandler);
        // The delayed message goes to this class's handleMessage, which returns false for every
        // message.
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);
        scanResultReceiver = new ScanResultReceiver();
        registerBroadcast();
        mPaint = new Paint();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // The args map must hold a Boolean under "isSaveImage", since the value is unboxed
        // directly.
        isSaveImage = (Boolean) args.get("isSaveImage");
    }

    @Override
    public void dispose() {
        // Guards against unregistering twice, which the platform rejects for a receiver that is
        // not registered.
        if (mRegistered) {
            mContext.unregisterReceiver(scanResultReceiver);
            mRegistered = false;
        }
        mScanTool.Disconnect();
        // With the surface nulled, any later preview callback returns at its first check.
        mSurfaceView = null;
        mScanTool = null;
        mHandler = null;
        scanResultReceiver = null;
        mainThreadHandler = null;
    }

    @Override
    public SurfaceView getView() {
        return mSurfaceView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onScanSucceed(ScanResult scanResult) {
        // A null result leaves sheetCode and the map unchanged; any value other than "end" resumes
        // frame forwarding.
        if (scanResult != null) {
            sheetCode = scanResult.getResultA();
            Log.d(TAG, "pda rec :" + sheetCode);
            map.put("sheetCode", sheetCode);
        }
    }

    @Override
    public void onScanFailed() {

    }

    @Override
    public void OnPreViewCallBack(byte[] data, int width, int height, int iWidth, CodeCoordinate coordinate, int localAmplifier, int globalAmplifier, int pix, byte[] sensorInfo) {
        // Drops frames after dispose, empty buffers and zero sizes, since the conversions divide
        // and allocate by width and height.
        if (mSurfaceView == null) return;
        if (data == null) return;
        if (width == 0 || height == 0) return;

        // > 为打开SDK返回位图
        // 1、yv12Tonv21
        byte[] nv21 = yv12ToNv21(data, width, height);
        // 2、将nv21转为Bitmap
        mBitmap = yuv2Bitmap(nv21, width, height);

        if (mBitmap != null) {
            // 3、计算位图在SurfaceView中居中的偏移量
            int cw = 0;
            int ch = 0;
            // Offsets are half the overhang of the scaled frame; e.g. 1280x800 on a 1080x600
            // surface gives ratio 0.75, cw = (960 - 1080) / 2 = -60 and ch = 0, so the bitmap is
            // drawn at left 60, top 0.
            if (ratio > 0.0f && ratio <= 1.0f) {
                cw = (int) ((width * ratio - mSurfaceView.getWidth()) / 2);
                ch = (int) ((height * ratio - mSurfaceView.getHeight()) / 2);
            } else if (ratio > 0.0f) {
                cw = (width - mSurfaceView.getWidth()) / 2;
                ch = (height - mSurfaceView.getHeight()) / 2;
            }

            //扫描的面单唯一条码
            if ("end".equals(sheetCode)) {
                return;
            }
            // Saved before drawing because drawBitmap recycles the bitmap in its finally block.
            String path = saveImage(mBitmap);
            // 4、绘制位图、框、线
            drawBitmap(mBitmap, -cw, -ch, coordinate, iWidth);
            map.put("width", width);
            map.put("height", height);
            // The unscaled NV21 frame is sent, not the scaled bitmap.
            map.put("data", nv21);
            if (isSaveImage) {
                map.put("img", path);
            }
            // MethodChannel calls must be made on the platform main thread; the 200 ms delay lets
            // several frames overwrite the same map entries before it is sent.
            mainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("callback", map, new MethodChannel.Result() {
                        @Override
                        public void success(Object o) {
                            // Resetting sheetCode to "end" stops further sends until onScanSucceed
                            // stores a new code.
                            mBitmap = null;
                            map.clear();
                            sheetCode = "end";
                            Log.d(TAG, "clean " + sheetCode);
                        }

                        @Override
                        public void error(String s, String s1, Object o) {

                        }

                        @Override
                        public void notImplemented() {

                        }
                    });
                }
            }, 200);

        }
    }

    /**
     * 绘制Bitmap
     */
    private void drawBitmap(Bitmap bitmap, int left, int top, CodeCoordinate coordinate, int iWidth) {
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            // lockCanvas returns null while the surface is not ready, so the frame is skipped.
            Canvas canvas = mSurfaceView.getHolder().lockCanvas();
            if (canvas == null) return;
            try {
                if (bitmap != null) {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    if (mRotateDegrees != 0) {
                        Matrix matrix = new Matrix();
                        // Rotation is about the surface centre, so the centred bitmap stays
                        // centred.
                        matrix.postRotate(mRotateDegrees, mSurfaceView.getWidth() / 2f, mSurfaceView.getHeight() / 2f);
                        canvas.setMatrix(matrix);
                    }

                    //1、先画位图
                    canvas.drawBitmap(bitmap, left, top, mPaint);
                    //2、再画位图框
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(Color.WHITE);
                    mPaint.setStrokeWidth(4f);
                    // A 32-pixel white crosshair is drawn at the surface centre only when this
                    // system property is "true".
                    String propCross = getSystemProp("persist.sys.nls.crossshow", "false");
                    if ("true".equals(propCross)) {
                        canvas.drawLine(mSurfaceView.getWidth() / 2.0f - 16, mSurfaceView.getHeight() / 2.0f, mSurfaceView.getWidth() / 2.0f + 16, mSurfaceView.getHeight() / 2.0f, mPaint);
                        canvas.drawLine(mSurfaceView.getWidth() / 2.0f, mSurfaceView.getHeight() / 2.0f - 16, mSurfaceView.getWidth() / 2.0f, mSurfaceView.getHeight() / 2.0f + 16, mPaint);
                    }
                    Path path = new Path();
                    // Each corner gets an L whose arms run from 1/18 to 2/18 of the bitmap size,
                    // inset by 1/18; for 960x600 the top-left arm runs from x 53.3 to 106.7 at y
                    // 33.3.
                    path.moveTo(left + (1f / 18f * bitmapWidth), top + (2f / 18f * bitmapHeight));
                    path.lineTo(left + (1f / 18f * bitmapWidth), top + (1f / 18f * bitmapHeight));
                    path.lineTo(left + (2f / 18f * bitmapWidth), top + (1f / 18f * bitmapHeight));
                    path.moveTo(left + (bitmapWidth - (2f / 18f * bitmapWidth)), top + (1f / 18f * bitmapHeight));
                    path.lineTo(left + (bitmapWidth - (1f / 18f * bitmapWidth)), top + (1f / 18f * bitmapHeight));
                    path.lineTo(left + (bitmapWidth - (1f / 18f * bitmapWidth)), top + (2f / 18f * bitmapHeight));
                    path.moveTo(left + (bitmapWidth - (1f / 18f * bitmapWidth)), top + (bitmapHeight - (2f / 18f * bitmapHeight)));
                    path.lineTo(left + (bitmapWidth - (1f / 18f * bitmapWidth)), top + (bitmapHeight - (1f / 18f * bitmapHeight)));
                    path.lineTo(left + (bitmapWidth - (2f / 18f * bitmapWidth)), top + (bitmapHeight - (1f / 18f * bitmapHeight)));
                    path.moveTo(left + (2f / 18f * bitmapWidth), top + (bitmapHeight - (1f / 18f * bitmapHeight)));
                    path.lineTo(left + (1f / 18f * bitmapWidth), top + (bitmapHeight - (1f / 18f * bitmapHeight)));
                    path.lineTo(left + (1f / 18f * bitmapWidth), top + (bitmapHeight - (2f / 18f * bitmapHeight)));
                    canvas.drawPath(path, mPaint);
                    //3、如果有坐标点画点
                    mPaint.setColor(Color.GREEN);
                    // The code outline is drawn only when iWidth is 1 and a coordinate is present.
                    if (iWidth == 1) {
                        if (coordinate != null) {
                            Log.d(TAG, coordinate.toString());
                            // Code corners are in frame pixels, so they are scaled by the same
                            // ratio and shifted by the same offset as the bitmap.
                            float p1x = coordinate.getX1() * ratio + left;
                            float p1y = coordinate.getY1() * ratio + top;
                            float p2x = coordinate.getX2() * ratio + left;
                            float p2y = coordinate.getY2() * ratio + top;
                            float p3x = coordinate.getX3() * ratio + left;
                            float p3y = coordinate.getY3() * ratio + top;
                            float p4x = coordinate.getX4() * ratio + left;
                            float p4y = coordinate.getY4() * ratio + top;
                            Path xPath = new Path();
                            // (p1*7 + p4) / 8 lies one eighth of the way from p1 to p4, so each
                            // corner gets two short arms toward its neighbours instead of a full
                            // box.
                            xPath.moveTo((p1x * 7 + p4x) / 8, (p1y * 7 + p4y) / 8);
                            xPath.lineTo(p1x, p1y);
                            xPath.lineTo((p1x * 7 + p2x) / 8, (p1y * 7 + p2y) / 8);

                            xPath.moveTo((p2x * 7 + p1x) / 8, (p2y * 7 + p1y) / 8);
                            xPath.lineTo(p2x, p2y);
                            xPath.lineTo((p2x * 7 + p3x) / 8, (p2y * 7 + p3y) / 8);

                            xPath.moveTo((p3x * 7 + p2x) / 8, (p3y * 7 + p2y) / 8);
                            xPath.lineTo(p3x, p3y);
                            xPath.lineTo((p3x * 7 + p4x) / 8, (p3y * 7 + p4y) / 8);

                            xPath.moveTo((p4x * 7 + p3x) / 8, (p4y * 7 + p3y) / 8);
                            xPath.lineTo(p4x, p4y);
                            xPath.lineTo((p4x * 7 + p1x) / 8, (p4y * 7 + p1y) / 8);
                            canvas.drawPath(xPath, mPaint);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is always posted back, even after an exception, so the surface is not
                // left locked.
                if (canvas != null) {
                    mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
                if (bitmap != null) {
                    // The bitmap is recycled after every draw, which is why saveImage runs first.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * 缩放位图
     */
    private Bitmap scaleBitMap(Bitmap bitmap, float factor) {
        // Returns a copy scaled by factor in both axes and recycles the source unless createBitmap
        // handed back the same object.
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(factor, factor);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (resizedBitmap.equals(bitmap)) return resizedBitmap;
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * 将NV21数据转为Bitmap，并按SurfaceView大小缩放
     */
    private Bitmap yuv2Bitmap(byte[] data, int w, int h) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, w, h), 100, baos);
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Picks the smaller of the two axis ratios so the whole frame fits; e.g. 1280x800 into
        // 1080x600 gives 0.84375 and 0.75, so ratio is 0.75.
        float bitmapWidth = w;
        float bitmapHeight = h;
        float cameraWidth = mSurfaceView.getWidth();
        float cameraHeight = mSurfaceView.getHeight();
        float ratioW = cameraWidth / bitmapWidth;
        float ratioH = cameraHeight / bitmapHeight;
        if (mRotateDegrees == 90 || mRotateDegrees == 270) {
            ratioW = cameraHeight / bitmapWidth;
            ratioH = cameraWidth / bitmapHeight;
        }
        if (ratioH > ratioW) {
            ratio = ratioW;
        } else {
            ratio = ratioH;
        }
        // Only shrinks; a ratio of 0 (surface not laid out) or above 1 returns the full-size
        // JPEG-decoded bitmap.
        if (!(ratio <= 0.0f) && !(ratio > 1.0f)) {
            Bitmap resizedBitmap = scaleBitMap(bitmap, ratio);
            // scaleBitMap may hand back the source bitmap itself, which must stay usable
            if (bitmap != null && bitmap != resizedBitmap) {
                bitmap.recycle();
            }
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Listens for both scanner broadcast actions; the callback is set after registration and
     * mRegistered tells dispose to unregister.
     */
    private void registerBroadcast() {
        IntentFilter intfilter = new IntentFilter();
        intfilter.addAction("nlscan.action.SCANNER_RESULT");
        intfilter.addAction("com.scanner.broadcast");
        mContext.registerReceiver(scanResultReceiver, intfilter);
        scanResultReceiver.setCallback(this);
        mRegistered = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {

    }

    protected String getSystemProp(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is reached by reflection; any failure returns the default, so the
            // crosshair stays off.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, propName, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 转换成十六进制字符串
     */
    private static String byteArrayToHexStr(byte[] byteArray) {
        // Each byte is masked to 0..255 and written as high then low nibble, e.g. -1 becomes "FF";
        // null input gives null.
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * yv12转nv21
     */
    private byte[] yv12ToNv21(byte[] data, int w, int h) {
        // The output is a full Y plane plus a quarter-size chroma plane per colour, e.g. 1280x800
        // gives 1,024,000 Y bytes, 256,000 per chroma plane and 1,536,000 bytes in all; the input
        // must be at least that long.
        int size = w * h;
        int ySize = size;
        int uvSize = size / 4;
        byte[] nv21 = new byte[size * 3 / 2];
        // copy y
        System.arraycopy(data, 0, nv21, 0, ySize);
        // interleave the V plane (stored first in YV12) with the U plane
        int s = 0;
        // s advances two per pass, so a runs from 0 to size / 4 - 1, covering each chroma plane
        // once.
        for (int a = 0; s < size / 2; a++) {
            nv21[ySize + s++] = data[ySize + a];
            nv21[ySize + s++] = data[ySize + uvSize + a];
        }
        return nv21;
    }

    private String saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Returns null when external storage is not mounted or the write fails, so callers get
        // either a path or null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检测sdcard是否可用

            File sdCardDir = Environment.getExternalStorageDirectory();  //获取SDCard目录
            File dir = new File(sdCardDir, "newland-pics");

            if (!dir.exists()) {
                dir.mkdir();
            }
            // Files are named by the current time in milliseconds; two frames saved in the same
            // millisecond write to the same file.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");   //在SDCard目录下创建文件

            try {
                FileOutputStream stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file.getAbsolutePath();
        }
        return null;
    }
}
