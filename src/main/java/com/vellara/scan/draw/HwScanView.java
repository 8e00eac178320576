/*
 * Decodes Code 128 barcodes in camera frames with HMS Scan Kit for a QRCodeView subclass. When the
 * first result has text, localAnalyzer can run OCR on the same frame, normalizes the value, may
 * save the scan image, and broadcasts the value, the image and any OCR extras in a single
 * package-scoped intent. Decoded codes and OCR boxes are posted to resultHandler, which draws them
 * on mScanBoxView and schedules their removal 200 ms later. onDestroy sets resultHandler to null,
 * so every send first checks it for null, and isHandling is reset at the end of each frame whether
 * or not a code was found.
 */
package com.vellara.scan.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.vellara.scan.util.OcrModel;
import com.vellara.scan.util.OcrUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HwScanView extends QRCodeView {
    private static final String TAG = "QRCodeView";
    /**
     * Upper-cased copy of the last value; set only when that value does not start with "xbgp".
     */
    private String mysheetNo = "";
    private static final String SCAN_ACTION_BARCODE = "com.zlxx356.barcode";
    /**
     * Built in setupReader, passed to every decode and set to null in onDestroy.
     */
    private HmsScanAnalyzerOptions hmsScanAnalyzerOptions;

    @Override
    protected void ocrAnalyzerResultCallback(Map<String, Object> map) {
        if (isBaiduOcr) {
            OcrModel ocrModel = (OcrModel) map.get("model");
            if (ocrModel.getList() != null) {
                Message m = new Message();
                m.what = 2;
                m.obj = ocrModel.getList();
                if (resultHandler != null) {
                    resultHandler.sendMessage(m);
                }
            }
        } else {
            Rect rect = (Rect) map.get("rect");
            if (rect != null) {
                Message m = new Message();
                m.what = 4;
                m.obj = rect;
                if (resultHandler != null) {
                    resultHandler.sendMessage(m);
                }
            }
        }
        Intent it = new Intent();
        it.putExtra("mobile", (String) map.get("mobile"));
        it.putExtra("name", (String) map.get("name"));
        it.putExtra("bytes", (byte[]) map.get("bytes"));
        it.setAction(SCAN_ACTION_BARCODE);
        it.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(it);
        isHandling = false;
    }

    @Override
    protected void localAnalyzer(byte[] data,Bitmap originBitmap, Bitmap scanBitmap, Rect rect) {
        HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(context, originBitmap, hmsScanAnalyzerOptions);
        // Only the first result counts, and only if its display text is non-empty; otherwise
        // nothing is sent and only isHandling is reset.
        if (hmsScans != null && hmsScans.length > 0 && !TextUtils.isEmpty(hmsScans[0].getShowResult())) {
            Intent it = new Intent();
            // OCR runs synchronously before the broadcast, so its mobile, name and bytes extras
            // travel in the same intent as the barcode value.
            if (isOcr) {
                if (isBaiduOcr) {
                    OcrModel ocrModel = OcrUtils.getInstance(context).getOcrPhone(originBitmap);
                    byte[] bytes = OcrUtils.bitmap2Bytes(originBitmap, rect);
                    String mobile = ocrModel.getPhone();
                    String name = ocrModel.getName();
                    it.putExtra("mobile", mobile);
                    it.putExtra("name", name);
                    it.putExtra("bytes", bytes);
                    if (ocrModel.getList() != null) {
                        Message m = new Message();
                        m.what = 2;
                        m.obj = ocrModel.getList();
                        if (resultHandler != null) {
                            resultHandler.sendMessage(m);
                        }
                    }
                } else {
                    // The returned map is read through the same keys the OCR callback uses: rect,
                    // mobile, name and bytes.
                    Map<String, Object> ocrMap = localOcrAnalyzer(originBitmap, null);
                    Rect map_rect = (Rect) ocrMap.get("rect");
                    if (map_rect != null) {
                        Message m = new Message();
                        m.what = 4;
                        m.obj = map_rect;
                        if (resultHandler != null) {
                            resultHandler.sendMessage(m);
                        }
                    }
                    it.putExtra("mobile", (String) ocrMap.get("mobile"));
                    it.putExtra("name", (String) ocrMap.get("name"));
                    it.putExtra("bytes", (byte[]) ocrMap.get("bytes"));
                }
            }
            // Stops scanning as soon as a code is accepted.
            stopSpot();
            sheetNo = hmsScans[0].getShowResult();
            // The prefix check is case-sensitive, so only a lowercase "xbgp" value keeps its case;
            // for example, "ab123" becomes "AB123".
            if(!sheetNo.startsWith("xbgp")){
                sheetNo =sheetNo.toUpperCase();
                mysheetNo =sheetNo.toUpperCase();
            }
            System.out.println("--isSaveImageToGallery---------------: " + isSaveImageToGallery);
            Log.e("javaimgss", "hw0"+sheetNo);
            // Because values are upper-cased first, the lowercase alternatives in the pattern
            // matter only for "xbgp" values, and none of the alternatives can match those.
            // Example: "YT1234567890123" (YT plus 13 characters) matches the first alternative,
            // and "M12345678901234" (M plus 14 digits) matches the last.
            Boolean isdsmatches = Pattern.matches("^[Yy][Tt][0-9a-zA-Z]{13}$|^[DdGg][0-9a-zA-Z]{11}$|^[Dd]{2}[0-9a-zA-Z]{16}$|^R02T[0-9]{15}$|^([Yy])[0-9]{12}$|^([Gg])8[0-9]{16}$|^([Mm])[0-9]{14}$",  sheetNo);
            String image = "";
            // The image is saved when gallery saving is on, or when isDs is set and the value
            // matches a pattern; otherwise img is sent as an empty string.
            if (isSaveImageToGallery) {
                Log.e("javaimgss", "hw");
                image = saveImageToGalleryFromScan(scanBitmap);
            }else{
                if(isDs && isdsmatches){
                    Log.e("javaimgss", "hw1");
                    image = saveImageToGalleryFromScan(scanBitmap);
                }
            }
            Log.e("javaimgss", "hw2");
            it.putExtra("value", sheetNo);
            it.putExtra("img", image);
            it.setAction(SCAN_ACTION_BARCODE);
            it.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(it);
            Log.e("javaimgss", "hw3");
            // Message 0 carries the decode results so the handler can draw the first code's box.
            Message m = new Message();
            m.what = 0;
            m.obj = hmsScans;
            if (resultHandler != null) {
                resultHandler.sendMessage(m);
            }
        }
        // Reached both when a code was found and when none was.
        isHandling = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hmsScanAnalyzerOptions = null;
        // Once this is null, later OCR or decode results skip drawing because of the null checks.
        resultHandler = null;
        teardownOcr();
    }

    public HwScanView(Context context, AttributeSet attrs, Map<String, Boolean> config) {
        super(context, attrs,0,config);
    }

    @Override
    protected void setupReader() {
        // Restricts decoding to CODE128 and turns photo mode off.
        hmsScanAnalyzerOptions = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.CODE128_SCAN_TYPE).setPhotoMode(false).create();
    }

    /**
     * Message 0 draws the first decoded code and clears it after 200 ms through message 3; 1 and 2
     * clear and draw OCR boxes, and 4 and 5 draw and clear a single OCR rect.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Log.e(TAG, String.valueOf(message.what));
            switch (message.what) {
                case 1:
                    removeMessages(1);
                    mScanBoxView.clear();
                    break;
                case 2:
                    List<OcrResultModel> list = (List<OcrResultModel>) message.obj;
                    for (int i = 0; i < list.size(); i++) {
                        if (i == 0) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.GREEN));
                        } else if (i == 1) {
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.RED));
                        } else if (i == 2) {
                            // Unlike the ZBar-based view, the third OCR box is green, not white.
                            mScanBoxView.add(new ScanBoxView.OcrScanGraphic(mScanBoxView, list.get(i), Color.GREEN));
                        }
                    }
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(1, 200);
                    break;
                case 4:
                    Rect r = (Rect) message.obj;
                    mScanBoxView.add(new ScanBoxView.HwOcrScanGraphic(mScanBoxView, r, Color.GREEN));
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(5, 200);
                    break;
                case 5:
                    removeMessages(5);
                    mScanBoxView.clearHwOcr();
                    break;
                case 3:
                    removeMessages(3);
                    mScanBoxView.clearHmsScan();
                    break;
                case 0:
                    HmsScan[] results = (HmsScan[]) message.obj;
                    Log.e(TAG, String.valueOf(results.length));
                    // Only index 0 draws anything, so at most one code box is shown even when
                    // several codes were decoded.
                    for (int i = 0; i < results.length; i++) {
                        if (i == 0) {
                            mScanBoxView.add(new ScanBoxView.HmsScanGraphic(mScanBoxView, results[i], Color.GREEN));
                        }
                    }
                    mScanBoxView.invalidate();
                    sendEmptyMessageDelayed(3, 200);
                    break;
                default:
                    break;
            }
        }
    };

}
