/*
 * Bridges Java to the nlstools_jni native library: the constructor loads it, Connect starts the
 * native link and registers Java callbacks by method name, and the native side then calls the
 * static methods, which pass frames and socket reports to whatever listeners are stored. The
 * listeners and context are static, so every instance shares them and the last setter wins.
 */
package com.newland.pdalibrary;

import android.content.Context;
import android.util.Log;

public class Native {

    private static IntentDef.OnImageListener mOnImageListener = null;
    private static IntentDef.OnImageListenerEx mOnImageListenerEx = null;
    private static IntentDef.OnCommDataReportListener mOnCommDataReportListener = null;

    private static Context mContext = null;
    public Native(Context ctx){

        mContext = ctx;
        loadLibraries();
    }


    public native boolean JNI_InitNet(String onDistribute, String onResponsion, int mviewType, int version, int daytime);
    public native void JNI_NetGetSensorInfo(SensorInfo si);
    /**
     * The names "net_distribute" and "net_responsion" passed in Connect refer to these two
     * methods; each always returns 0 and does nothing without a report listener.
     */
    private static int net_distribute(int cmd, byte[] data, int len){
        if(mOnCommDataReportListener != null)
        {
            mOnCommDataReportListener.OnDistributeReport(cmd,data,len);
        }
        return 0;
    }
    private static int net_responsion(int cmd, byte[] data, int len){
        if(mOnCommDataReportListener != null)
        {
            mOnCommDataReportListener.OnResponsionReport(cmd,data,len);
        }
        return 0;
    }
    public native boolean JNI_DeInitNet();
    public native void JNI_SetonPreviewFrame(String onPreViewCallBack);

    public static void setOnImageListenerEx(IntentDef.OnImageListenerEx onImageListenerEx) {
        mOnImageListenerEx = onImageListenerEx;
    }

    /**
     * Connect registers the name "PreViewCallBack", which both overloads share; this one reaches
     * only the listener set through SetOnImageListener.
     */
    public static void  PreViewCallBack(byte[] previewData, int previewformat, int previewwidth, int previewheight, CodeCoordinate cc){
        Log.d("Native", "PreViewCallBack");
        if(mOnImageListener!=null){
            mOnImageListener.OnPreViewCallBack(previewData, previewformat, previewwidth, previewheight, cc);
        }
    }

    /**
     * Reaches only the listener set through setOnImageListenerEx.
     */
    public static void  PreViewCallBack(byte[] previewData, int previewformat, int previewwidth, int previewheight, CodeCoordinate cc,int localamplifier,int globalamplifier,int width,byte[] otherdata){
        Log.d("Native", "PreViewCallBack2");
        if(mOnImageListenerEx!=null){
            mOnImageListenerEx.OnPreViewCallBack(previewData, previewformat, previewwidth, previewheight, cc,localamplifier,globalamplifier,width,otherdata);
        }
    }
    public void SetOnImageListener(IntentDef.OnImageListener onImageListener) {
        mOnImageListener = onImageListener;
    }

    public void SetInterface(IntentDef.OnCommDataReportListener onCommDataReportListener) {
        mOnCommDataReportListener = onCommDataReportListener;
    }

    public boolean Connect(int device, int version, int daytime){
        Log.d("Native", "Connect");
        // The preview callback is registered whether or not InitNet succeeded, and only InitNet's
        // result is returned.
        boolean ret = JNI_InitNet("net_distribute","net_responsion",device, version, daytime);
        JNI_SetonPreviewFrame("PreViewCallBack");
        return ret;
    }

    public boolean DisConnect()
    {
        return  JNI_DeInitNet();
    }

    public void GetSensorInfo(SensorInfo si){
        JNI_NetGetSensorInfo(si);
    }

    /**
     * 获得需要加载的lib列表
     *
     */
    protected String[] getLibraries() {
       return new String[]{ "nlstools_jni"};
    }
    /**
     * 加载lib
     *
     */
    public void loadLibraries() {
        // System.loadLibrary throws UnsatisfiedLinkError when a library cannot be found;
        // getLibraries is protected so a subclass can change the list.
        for (String lib : getLibraries()) {
            System.loadLibrary(lib);
        }
    }
}
