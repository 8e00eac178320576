/*
 * Groups integer constants for platforms, scan heads, result codes, subsystem and native command
 * codes, and message IDs, plus the listener interfaces through which the native layer hands
 * preview frames and socket reports back to Java.
 */
package com.newland.pdalibrary;

/**
 * 常量定义
 */
public class IntentDef {

    /**
     * Chipset family codes, with 0 for an unknown platform.
     */
    public class PLATFROM_TYPE {
        public static final int PLATFROM_UNKNOW = 0;    // 未知方案
        public static final int PLATFROM_MSM8X12_MT65 = 1;    // 展讯方案
        public static final int PLATFROM_MSM8909_MT01 = 2;    // 高通方案
        public static final int PLATFORM_MT6735_MT65W = 3;    // MT6735方案
    }

    public class SCAN_TYPE {
        public static final int SCAN_TYPE_NONE = 0;     //没有扫描头
        public static final int SCAN_TYPE_1D = 1;       //1D扫描头
        public static final int SCAN_TYPE_2D = 2;       //2D扫码头
    }

    public class ECHO_VALUE {
        public static final int ECHO_OK = 0;            //操作成功
        public static final int ECHO_ERROR = 1;         //操作失败
        public static final int ECHO_BUSY = 2;          //系统忙
    }

    //iPCI命令报文信息
    public class SUB_SYS_CODE{
        public static final int SSC_PUBLIC = 0x00;          //0
        public static final int SSC_SETTING = 0x01;         //1
        public static final int SSC_JNI = 0x02;
        public static final int SSC_UPGRADE = 0x03;
        /**
         * SSC_MAX sits one past SSC_UPGRADE.
         */
        public static final int SSC_MAX = 0x04;
    }

    //UI软件不用处理，只需要响应 枚举值
    public class MSG_ID {
    	public static final int MSG_GETINFO = 1; //一键扫描时扫描结果
    	public static final int MSG_UPGRADE_CHOOSE = 2; //一键升级时初始化UI 或 一键升级时扫描结果
    	public static final int MSG_UPGRADE_LOCAL = 3; //一键升级时弹出本地升级
    	public static final int MSG_UPGRADE_FINISH = 4; //一键升级时完成后 关闭本地升级
    	public static final int MSG_UPGRADE_REBOOT = 5; //一键升级时弹出指示框 重启
    	public static final int MSG_FLASH_UI = 6; //刷新用户操作界面
    	public static final int MSG_UPGRADE_PROC = 7; //重启后用户重新搜索设备弹出进度条
    	public static final int MSG_SENSOR_CHOOSE = 8; //OTG扫描时扫描结果
    	public static final int MSG_SENSOR_ADJUST = 9; //OTG扫描时扫描结果 提示用户调校
    }

    /**
     * native 层定义的扫描命令 的掩码,暂定是2个字节
     */
    public class JNI_CMD {
        /**
         * Every code here has high byte 0x02, the value of SUB_SYS_CODE.SSC_JNI, with the command
         * number in the low byte; for example 0x020F is command 0x0F. ScanTool handles GetInfo and
         * SensorAdjust as responses and ImageStart and ImageStop as unsolicited reports.
         */
        public static final int CMD_JNI_GetInfo             = 0x0201;

        public static final int CMD_JNI_Debug               = 0x0202;
        public static final int CMD_JNI_SaveBmp             = 0x0203;
        public static final int CMD_JNI_SendBmp             = 0x0204;
        public static final int CMD_JNI_DecodeBmp           = 0x0205;
        public static final int CMD_JNI_I2CRead             = 0x0206;
        public static final int CMD_JNI_I2CWrite            = 0x0207;
        public static final int CMD_JNI_DebugLevel            = 0x0208;
        public static final int CMD_JNI_Upgrade            = 0x0209;
        public static final int CMD_JNI_Switch            = 0x020A;

        public static final int CMD_JNI_SyncSetting          = 0x020B; //自动设置图像传感器, 根据当前环境
        public static final int CMD_JNI_UpgradeDataRom       = 0x020C; //配置ROM升级,目前是用于ExFlash
        public static final int CMD_JNI_UpgradeProgram       = 0x020D; //配置FLASH升级

        public static final int CMD_JNI_ChangeSensor         = 0x020E;
        public static final int CMD_JNI_SensorAdjust         = 0x020F; //实时调校

        public static final int CMD_JNI_GetDisplay           = 0x0210; //console输出(暂不用)

        public static final int CMD_JNI_COMRead              = 0x0211; //串口相关
        public static final int CMD_JNI_COMWrite             = 0x0212;
        public static final int CMD_JNI_COMSpeed             = 0x0213;
        public static final int CMD_JNI_COMClear             = 0x0214;

        /**
         * AdjustResult, 0x0223, is listed ahead of ImageStart and ImageStop, which take 0x0221 and
         * 0x0222.
         */
        public static final int CMD_JNI_AdjustResult         = 0x0223;//调校结果

        public static final int CMD_JNI_ImageStart           = 0x0221;
        public static final int CMD_JNI_ImageStop            = 0x0222;
    }

    /**
     * Callbacks for a drawing surface's lifecycle and resize; Resize gives the new size, a format
     * code and a rate.
     */
    public interface SDLSurfaceListener{
        public void SurfaceDestroyed();
        public void SurfaceChanged();
        public void Resize(int  x, int y, int formart, float rate);
        public void Resume();
        public void Pause();
    }

    /**
     * Native.PreViewCallBack fills type, ver and cmd with the preview format, width and height, in
     * that order.
     */
    public interface OnImageListener{
        public void OnPreViewCallBack(byte[] data, int type, int ver, int cmd, CodeCoordinate codeCoordinate);
    }

    /**
     * Extended frame callback: the same first five arguments, then two amplifier values, a width
     * and a raw byte array that Native passes through as received.
     */
    public interface OnImageListenerEx{
        public void OnPreViewCallBack(byte[] data, int type, int ver, int cmd, CodeCoordinate codeCoordinate,int localamplifier,int globalamplifier,int width,byte[] sensorinfo );
    }

    /**
     * Native's net_distribute feeds OnDistributeReport and net_responsion feeds
     * OnResponsionReport, each with the command code, the payload and its length; ScanTool
     * implements both.
     */
    public interface OnCommDataReportListener{
        void OnDistributeReport(int cmd, byte[] data, int len);
        void OnResponsionReport(int cmd, byte[] data, int len);
    }
}
