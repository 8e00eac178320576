/*
 * Decodes Code 39 and Code 128 barcodes from camera frames for a QRCodeView subclass, using ZBar
 * first and ML Kit as a fallback. localAnalyzer scans the grayscale frame with ZBar; if ZBar finds
 * nothing, the scaled bitmap goes to ML Kit, which accepts a value only when two consecutive
 * frames read the same text. Either path ends in onScanResult, which filters the value by length
 * or bracket form, stops scanning and broadcasts it with an optional saved image as a
 * package-scoped intent. OCR results arrive through ocrAnalyzerResultCallback, which posts boxes
 * to resultHandler so they are drawn and cleared again 200 ms later.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.vellara.scan.util.OcrModel;

import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class BarcodeView extends QRCodeView {
    private static final String TAG = "ZBarcodeView";
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    static {
        try {
            System.loadLibrary("iconv");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Stays null if initGoogleReader failed; onDestroy closes it and sets it to null.
     */
    BarcodeScanner mScanner;
    /**
     * Tried first on every frame in localAnalyzer, before ML Kit.
     */
    ImageScanner mImageScanner;

    public BarcodeView(Context context, AttributeSet attrs, Map<String, Boolean> config) {
        super(context, attrs,0, config);
    }

    @Override
    protected void setupReader() {
        initGoogleReader();
        try {
            mImageScanner = new ImageScanner();
            mImageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
            mImageScanner.setConfig(Symbol.CODE128, Config.X_DENSITY, 1);
            mImageScanner.setConfig(Symbol.CODE128, Config.Y_DENSITY, 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void initGoogleReader() {
        try {
            // formats: Code 39, Code 128
            mScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(2, 1).build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void ocrAnalyzerResultCallback(Map<String, Object> map) {
        if (isBaiduOcr) {
            OcrModel ocrModel  = (OcrModel) map.get("model");
            if (ocrModel.getList() != null) {
                Message m = new Message();
                m.what = 2;
                m.obj = ocrModel.getList();
                resultHandler.sendMessage(m);
            }
        } else {
            Rect rect = (Rect) map.get("rect");
            if (rect != null) {
                Message m = new Message();
                m.what = 4;
                m.obj = rect;
                resultHandler.sendMessage(m);
            }
        }
        Intent it = new Intent();
        it.putExtra("mobile", (String) map.get("mobile"));
        it.putExtra("name", (String) map.get("name"));
        it.putExtra("bytes", (byte[]) map.get("bytes"));
        it.setAction(SCAN_ACTION_BARCODE);
        it.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(it);
        // Ends handling of this frame so the next one can be analysed.
        isHandling = false;
    }

    @Override
    protected void localAnalyzer(byte[] data, Bitmap bitmap, Bitmap scaledBitmap, Rect rect) {
        Image bar_code = new Image(bitmap.getWidth(), bitmap.getHeight(), "Y800");
        bar_code.setData(data);
        int result = mImageScanner.scanImage(bar_code);
        if (result != 0) {
            SymbolSet syms = mImageScanner.getResults();
            // When ZBar returns several symbols, the last one overwrites the others in sheetNo.
            for (Symbol sym : syms) {
                sheetNo = sym.getData();
            }
            onScanResult(scaledBitmap);
            isHandling = false;
            bar_code.destroy();
        } else {
            bar_code.destroy();
            // On this path isHandling is cleared by the ML Kit listeners, so the frame stays busy
            // until ML Kit answers.
            mlKitScan(scaledBitmap);
        }
    }

    private void mlKitScan(Bitmap bitmap) {
        // Rotation 0: the bitmap is assumed to be upright already.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        mScanner.process(image).addOnSuccessListener(barcodes -> {
            if (barcodes.size() > 0) {
                String no = barcodes.get(0).getRawValue();
                // accept only when the same value is read twice in a row
                if (no != null && no.equals(mlkitLastScanNo)) {
                    sheetNo = no;
                    Log.d("scan扫码条码mlkit为:", "" + sheetNo);
                    onScanResult(bitmap);
                } else {
                    // A mismatch (or null) becomes the value to confirm next time; for example,
                    // frame one reads "A" and stores it, frame two reads "A" again and it is
                    // accepted.
                    mlkitLastScanNo = no;
                }
            }
            isHandling = false;
        }).addOnFailureListener((e) -> {
            Log.e(TAG, "DSCAN霸王龙谷歌mlkit识别出错:" + e.getMessage());
            isHandling = false;
        }).addOnCompleteListener((t) -> {
            // Runs after both success and failure.
            System.gc();
        });
    }

    private void onScanResult(Bitmap originBitmap) {
        // Accepts 10 to 25 characters, or any value wrapped in brackets; for example, "123456789"
        // (9 characters) sends nothing and scanning goes on, while "[X]" passes.
        if ((sheetNo.length() >= 10 && sheetNo.length() <= 25) || (sheetNo.startsWith("[") && sheetNo.endsWith("]"))) {
            stopSpot();
            // Cleared so that the next scan again needs two matching ML Kit reads.
            mlkitLastScanNo = "";
            String image = "";
            if (isSaveImageToGallery) {
                image = saveImageToGalleryFromScan(originBitmap);
            }
            Intent it = new Intent();
            it.putExtra("value", sheetNo);
            it.putExtra("img", image);
            it.setAction(SCAN_ACTION_BARCODE);
            it.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(it);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScanner != null) {
            mScanner.close();
            mScanner = null;
        }
        mImageScanner = null;
        System.gc();
        teardownOcr();
    }

    /**
     * Uses the Looper of the thread that builds the view. Message 1 clears OCR boxes, 2 draws
     * them, 3 clears HMS graphics, 4 draws one rect and 5 clears it.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message message) {
            Log.e(TAG, String.valueOf(message.what));
            switch (message.what) {
                case 1:
                    removeMessages(1);
                    mScanBoxView.clear();
                    break;
                case 2:
                    List<OcrResultModel> list = (List<OcrResultModel>) message.obj;
                    // Only the first three entries are drawn, in green, red and white; any later
                    // entries are ignored.
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.GREEN));
                        } else if (i == 1) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.RED));
                        } else if (i == 2) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.WHITE));
                        }
                    }
                    mScanBoxView.invalidate();
                    // Removes the boxes after 200 ms through message 1.
                    sendEmptyMessageDelayed(1, 200);
                    break;
                case 3:
                    removeMessages(3);
                    mScanBoxView.clearHmsScan();
                    break;
                case 4:
                    Rect r = (Rect) message.obj;
                    mScanBoxView.add(new ScanBoxView.HwOcrScanGraphic(mScanBoxView, r, Color.GREEN));
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(5, 200);
                    break;
                case 5:
                    // Continues into case 0 and default, which only break.
                    removeMessages(5);
                    mScanBoxView.clearHwOcr();
                case 0:
                default:
                    break;
            }
        }
    };
}
