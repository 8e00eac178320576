/*
 * Wraps one Native instance for callers: it connects and disconnects the link, reads sensor
 * information, and, as the native report listener, turns selected command codes into Handler
 * messages. Callers register a Handler through setHandler and get messages whose what is the
 * JNI_CMD code.
 */
package com.newland.pdalibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 提供扫描库接口
 */
public class ScanTool implements IntentDef.OnCommDataReportListener{

	private boolean mIsConnect = false;
	public SensorInfo mSensorInfo = null;
	private Native mnetcore = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private int mAdjust = 1;

	
	public void SetOnImageListener(IntentDef.OnImageListener tListener){
		mnetcore.SetOnImageListener(tListener);
	}
	
	public ScanTool(Context ctx){
		mContext = ctx;
		mnetcore = new Native(mContext);
		mnetcore.SetInterface(this);
	}

	/**
	 * Unlike the other overload, this stores the listener statically in Native, so it applies to
	 * every ScanTool.
	 */
	public void SetOnImageListener(IntentDef.OnImageListenerEx tListener){
		Native.setOnImageListenerEx(tListener);
	}
	
	/**
	 * 使用NET连接，连接成功后，会回调SensorInfo
	 */
	public void Connect(int device, int version, int daytime){
		mnetcore.Connect(device, version, daytime);
		// The flag is set whatever Native.Connect returns, so IsConnect tells only that Connect
		// was called since the last Disconnect.
		mIsConnect = true;
		try{
			Thread.sleep(100);
		}catch (InterruptedException e){
			e.printStackTrace();
		}
	}

	public void Disconnect() {
		mIsConnect = false;
		mnetcore.DisConnect();
	}
	
	/**
	 * 设定handle以处理扫描信号，置空即为取消处理
	 * @param handler
	 */
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public boolean IsConnect(){
		return mIsConnect;
	}


	/**
	 * 扫描头服务端主动上报的socket数据
	 */
	@Override
	public void OnDistributeReport(int cmd, byte[] data, int len) {
		// Only the command code is forwarded; data and len are not put into the message.
		switch (cmd){
			case IntentDef.JNI_CMD.CMD_JNI_ImageStart: //扫描到码
			{
				if(mHandler!=null){
					mHandler.sendEmptyMessage(IntentDef.JNI_CMD.CMD_JNI_ImageStart);
				}
			}
			break;
			case IntentDef.JNI_CMD.CMD_JNI_ImageStop: //扫描引擎定时被停止
			{
				if(mHandler!=null){
					mHandler.sendEmptyMessage(IntentDef.JNI_CMD.CMD_JNI_ImageStop);
				}
			}
			break;
			default:
			break;
		}
	}

	/**
	 * 扫描头响应的socket数据
	 */
	@Override
	public void OnResponsionReport(int cmd, byte[] data, int len) {
		NLSLog.Info("OnResponsionReport cmd :" + cmd);
		switch(cmd){
			case IntentDef.JNI_CMD.CMD_JNI_GetInfo:
			{
				if(mHandler!=null){
					mHandler.sendEmptyMessage(IntentDef.JNI_CMD.CMD_JNI_GetInfo);
				}
			}
			break;

			case IntentDef.JNI_CMD.CMD_JNI_SensorAdjust://实时调校
			{
				if (mHandler == null)
					return;

				// Message.obtain(mHandler) sets the target so sendToTarget delivers to that
				// Handler; the receiver reads the payload length from arg1 and the bytes from obj.
				Message msg = Message.obtain(mHandler);
				msg.what = IntentDef.JNI_CMD.CMD_JNI_SensorAdjust;
				msg.arg1 = len;
				msg.obj =  data;

				msg.sendToTarget();
			}

			break;
		}
	}

	//返回sensorinfo信息
	public SensorInfo GetSensorInfoFromNet(){
		// One SensorInfo is created on the first call and passed to GetSensorInfo on every call,
		// so every caller gets the same object back.
		if (mSensorInfo == null){
			mSensorInfo = new SensorInfo();
		}
		mnetcore.GetSensorInfo(mSensorInfo);
		
		return mSensorInfo;
	}
	


	
}
