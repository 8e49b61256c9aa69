/*
 * Exposes a native link library to Java through one shared instance. The static block loads the
 * libraries, the private constructor initialises the native side, and the many native methods send
 * commands, read stream and SD-card state, and control play, record and push. Private lgCallback
 * methods take events such as SD-card status, file lists, download progress, connection status,
 * received parameters and frames. Each event goes to the listener stored by the matching register
 * method and is dropped when that listener is null. Helpers find the Wi-Fi address, dump byte
 * arrays and write bytes to files.
 */
package com.zenvevan.lgwifilib;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.zenvevan.lginterface.BattryCallback;
import com.zenvevan.lginterface.ConnectStatusCallback;
import com.zenvevan.lginterface.SdCardInfo;
import com.zenvevan.lginterface.SdcardFileNoteCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class LogicWiFi {
    static {
        // Static initialisers run in source order, so this block runs before SingleClass is built
        // and the libraries are loaded before the constructor makes its first native call.
        try {
            // Both loads share one try, so if the first fails the second is not attempted. The
            // error is only logged, and the constructor's native calls then throw
            // UnsatisfiedLinkError, which leaves the class uninitialised.
            System.loadLibrary("lgffmpeg");
            System.loadLibrary("logicWiFiLib");
        } catch (UnsatisfiedLinkError e) {
            Log.e("lgError", "Can not load liblogicWifiLib.so");

        }
    }

    //-----------------------------------------------定义数据------------------------------------------------------
    private static final LogicWiFi SingleClass = new LogicWiFi();
    /**
     * Public, so it can be set directly as well as through registerLgPlay; lgCallbackStreamYUV
     * drops frames while it is null.
     */
    public LgPlayInterface lgPlayInterface;
    int count = 0;

    int falg = 0;

    /**
     * 录像时间和SD状态回调
     */
    SdCardInfo mSdCardInfo = null;

    /**
     * Sd卡文件返回数据
     */
    SdcardFileNoteCallback mSdcardFileNoteCallback;

    /**
     * 电池回调
     */
    BattryCallback mBattryCallback;

    /**
     * 连接状态回调
     */
    ConnectStatusCallback mConnectStatusCallback;

    //码率参数
    private int mFrame = 0;

    /**
     * 打印控制
     */
    public boolean PrintfLibInFo = true;

    /**
     * 文件夹目录
     */
    public String CapturePhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHRC FPV/Photo/";
    /**
     * Like CapturePhotoPath, each path is computed once when the singleton is built during class
     * initialisation and ends with a slash, so a file name can be appended directly.
     */
    public String LocalRecordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHRC FPV/Record/";
    public String SdPhotoDlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHRC FPV/SdSdPIC/";
    public String SdRecordDlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SHRC FPV/SdREC/";

    public long ConnetTimeOut = 500;//毫秒
    public int RecvTimeOutMs = 4000;//接收回复消息超时时间
    public int DecodeType = 1;//解码类型
    public boolean EnableListBuffer = false;//配置是否使能ListBuffer功能
    public int  ListCount = 1;
    public boolean EnableSendData = false;//可否发送数据
    public byte AudioPlay = 50;//声音大小
    public boolean AudioCapture = false;//是否开启麦克风
    public int AudioRecType = 2;//录制类型

    public int AudioPushType = 2;//推流类型

    public boolean AutoGetPriv = false;//是否进入就请求权限
    public boolean EableFlyDbugData = false;//是否使能给飞机发送FlyDebugData数据
    public boolean EnableH264Stream = false;//是否使能H.264数据

    //--------------------------------------------------外处调用LIB接口------------------------------------------------------

    private LogicWiFi() {
        // LibId is a one-element array passed to InitLogicWiFi with broadcast type 0; its content
        // after the call is not read. SetSelfId then gets id 2, narrowed to a byte.
        int[] LibId = {0};
        this.InitLogicWiFi(0, LibId);

        //设置设备ID
        int CtrlId = 2;
        this.SetSelfId((byte) CtrlId);

        // The singleton is built once, so this version line is logged once per process.
        Log.i("lgInFo", "构造函数 logicWiFiLib.Version: " + LibVersion());
    }

    /**
     * This method, SdCallBack and the three register methods below each keep only the latest
     * listener and replace any earlier one; passing null stops delivery of that kind of event.
     */
    public void registerLgPlay(LgPlayInterface lgPlayInterface) {
        this.lgPlayInterface = lgPlayInterface;
    }

    public void SdCallBack(SdCardInfo sdCardInfo) {
        mSdCardInfo = sdCardInfo;
    }

    public void registerSdcardFileNote(SdcardFileNoteCallback c) {
        this.mSdcardFileNoteCallback = c;
    }

    public void registerBattry(BattryCallback mBattryCallback) {
        this.mBattryCallback = mBattryCallback;
    }

    public void registerConnectStatus(ConnectStatusCallback callback) {
        this.mConnectStatusCallback = callback;
    }


    /**
     * Reads the first four bytes as a little-endian int with b[0] lowest, e.g. {0x10, 0x27, 0, 0}
     * gives 0x2710 = 10000. It needs at least four bytes, otherwise ArrayIndexOutOfBoundsException
     * is thrown; any further bytes are ignored.
     */
    private int byte2int(byte[] b) {
        return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | b[0] & 0xFF;
    }

    /**
     * Returns the instance created during class initialisation, so the first call also triggers
     * the library loads and the native init.
     */
    public static LogicWiFi getInstance() {
        return SingleClass;
    }

    /**
     * Static and initially null; lgGetWiFiIpAddr probes nothing and returns 0 while it stays null.
     */
    private static Context lgContext = null;

    /**
     * Collects, in file order, the first space-separated column of each /proc/net/arp row that has
     * at least four columns, including the header row's "IP" token. A read error is printed, and
     * the IPs gathered up to that point are returned.
     */
    private ArrayList<String> getConnectedHotIP() {

        ArrayList<String> connectedIP = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    String ip = splitted[0];
                    connectedIP.add(ip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectedIP;

    }

    public void printHotIp() {
        ArrayList<String> connectedIP = this.getConnectedHotIP();
        StringBuilder resultList = new StringBuilder();
        for (String ip : connectedIP) {
            resultList.append(ip).append("\n");
        }
    }

    /**
     * 获取WiFi的IP地址，热点模式下取已连接设备所在网段的.1地址
     */
    public int lgGetWiFiIpAddr() {
        // Without a context nothing is probed, and control falls through to the final return of 0.
        if (lgContext != null) {
            WifiManager wifiManager = (WifiManager) lgContext.getSystemService(Context.WIFI_SERVICE);
            // In station mode the address comes straight from WifiInfo, whose int keeps the first
            // octet in the lowest byte, the same layout ipToLong builds for the AP path.
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getIpAddress();
            }
            try {
                // isWifiApEnabled is reached by reflection. A missing method, a failed invoke or a
                // null result (unboxed at the if) all land in the catch, and 0 is returned.
                Class<?> ClsName = Class.forName("android.net.wifi.WifiManager");
                Method method = ClsName.getMethod("isWifiApEnabled");
                Boolean APState = (Boolean) method.invoke(wifiManager);
                if (APState) {
                    try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            String[] splitted = line.split(" +");
                            if (splitted != null && splitted.length >= 4) {
                                String ipStr = splitted[0];
                                // The ARP header row's first token has no dots, so ipToLong
                                // returns 0 and the loop moves on; the first row that parses
                                // decides the result.
                                int ipInt = ipToLong(ipStr);
                                if (ipInt != 0) {
                                    Log.e("eee", " Int: 0x" + Integer.toHexString(ipInt));
                                    //最高字节（最后一段）置为1
                                    return 0xffffff & ipInt | 0x1000000;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("lgGetWiFiIpAddr", "Cannot get WiFi AP state" + e);
            }
        }
        printHotIp();
        // 0 means no address could be found.
        return 0;
    }

    /**
     * 点分IP字符串转int，第一段在最低字节
     */
    public int ipToLong(String ipAddress) {
        int result = 0;
        if (ipAddress != null) {
            String[] ipAddressInArray = ipAddress.split("\\.");
            // Null input, or any input without exactly four dot-separated parts, gives 0.
            if (ipAddressInArray.length == 4) {
                for (int i = 3; i >= 0; i--) {
                    int ip = (int) Long.parseLong(ipAddressInArray[i]);
                    result |= ip << i * 8;
                }
                return result;
            }
        }
        return 0;
    }

    //---------------------------------------------------外处回调处理接口------------------------------------------------------
    /**
     * 网络传递参数
     */
    public class lgRecvInFo {
        /**
         * The constructor does not set this field, so it stays 0 unless assigned.
         */
        public byte Type;
        public int KeyId;//数据id
        public byte[] Data;

        /**
         * As a non-static inner class it needs an enclosing instance, e.g.
         * LogicWiFi.getInstance().new lgRecvInFo(id, data). The same Data array is stored, not a
         * copy.
         */
        public lgRecvInFo(int KeyId, byte[] Data) {
            this.KeyId = KeyId;
            this.Data = Data;
        }
    }


    /**
     * 接收传回参数回调
     */
    private void lgCallbackSdCarStatus(lgSdCarStatusInFo SCSInFo)//SD卡状态回调
    {
        //sd卡是否在线
        if (mSdCardInfo != null) {
            // The record time reaches the listener before the online flag. SCSInFo is dereferenced
            // only when a listener is registered.
            mSdCardInfo.sdRecordTime(SCSInFo.RecTimes);
            mSdCardInfo.sdInfo(SCSInFo.IsOnLine);
        }
    }

    private void lgCallbackSdCarBasicInFo(lgSdCarBasicInFo InFo)//SD卡基本信息回调
    {
        //回放条数，照片条数
        if (InFo != null) {
            if (mSdcardFileNoteCallback != null) {
                mSdcardFileNoteCallback.sdBaseInfo(InFo.RecCount, InFo.PicCount);
            }
        }
    }

    private void lgCallbackSdCarDownLoadlStatus(lgSdCarDlStatus ScdlStatus)//SD卡下载状态回调
    {
        if (ScdlStatus != null) {
            if (mSdcardFileNoteCallback != null) {
                // The fields reach downloadInfo in the order event, file type, id, total size,
                // received size, name.
                mSdcardFileNoteCallback.downloadInfo(ScdlStatus.Even, ScdlStatus.FileType, ScdlStatus.FileId,
                        ScdlStatus.FileSize, ScdlStatus.RecvSize, ScdlStatus.FileName
                );
            }
        }


    }

    private void lgCallbackSdCarFileList(lgSdCarFileNode[] FileNodeArray, int AllCount, byte IsNewPro, int Even)//SD卡文件列表回调
    {
        // FileNodeArray must be non-null, because its length is read even when no listener is
        // registered.
        for (int i = 0; i < FileNodeArray.length; i++) {
        }
        if (mSdcardFileNoteCallback != null) {
            // The array and counts are forwarded as received; IsNewPro and Even pass through
            // without being interpreted.
            mSdcardFileNoteCallback.sdFileListInfo(FileNodeArray, AllCount, IsNewPro, Even

            );
        }

    }

    private void lgCallbackBroadcastInFo(int BId, int CId, int IpAddr,String WiFiName) {
    }


    private void lgCallbackH264Stream(lgH264StreamInFo HsInFo, byte[] FrameBuf)//接收到完整的一帧的h.264的头，和其数据，HsInFo 里面的属性有时间戳，帧类型，宽，高
    {
    }

    private void lgCallbackConnectStatus(int Status)//连接状态回调
    {
        String[] ss = new String[]{"0-图像连接中", "1-图像已连接", "2-图像断开", "3-操控连接中", "4-操控已连接", "5-操控断开", "6-操控停止", "7-连接校验失败", "8-连接校验成功",};
        // The listener gets the raw code; the meanings of codes 0 to 8 are those written in ss.
        if (null!=mConnectStatusCallback){
            mConnectStatusCallback.connectStatus(Status);
        }
    }


    /**
     * 接收下发几个参数回调
     *
     * @param RecvInFoArray
     */
    private void lgCallbackParameters(lgRecvInFo[] RecvInFoArray)//接收参数返回
    {
        // A null array or null entries are skipped, and entries with null or empty Data do
        // nothing.
        if (RecvInFoArray == null) return;
        for (int i = 0; i < RecvInFoArray.length; i++) {
            lgRecvInFo RecvInFo = RecvInFoArray[i];
            if (RecvInFo == null) continue;
            String Dstr = "";
            if (RecvInFo.Data != null && RecvInFo.Data.length > 0) {
                // Key 8 is treated as battery level: the third byte is passed sign-extended, so
                // 0x64 gives 100 and 0xFF gives -1. Data needs at least three bytes here.
                if (RecvInFo.KeyId == 8) {
                    int b = RecvInFo.Data[2];//电量
                    if (null != mBattryCallback) {
                        mBattryCallback.battryNum(b);
                    }
                } else {
                    // The bitrate key id is fetched from the native side for each entry and
                    // compared by value. On a match, the first four bytes are decoded
                    // little-endian into mFrame, so Data needs at least four bytes.
                    if (RecvInFo.KeyId == getStBitRateKId()) {
                        mFrame = byte2int(RecvInFo.Data);
                    }
                }

                Dstr += "Data: [" + RecvInFo.Data.length + "] ";
                // At most 100 values are listed: for a 130-byte array, 100 values are followed by
                // "...(30 B)".
                int ShowCount = Math.min(100, RecvInFo.Data.length);
                int i1;
                for (i1 = 0; i1 < ShowCount; i1++) {
                    Dstr += (RecvInFo.Data[i1] & 0xFF) + " ";
                }

                if (i1 < RecvInFo.Data.length) {
                    Dstr += "...(" + (RecvInFo.Data.length - i1) + " B)";
                }
            }
        }
    }

    //接收到数据回调
    private void lgCallbackStreamYUV(lgFrameInFo InFo, byte[] FrameBuf)//接收到一帧数据，播放显示的
    {
        // A frame missing its info or buffer is dropped before the listener is checked; the same
        // buffer array is passed on.
        if (InFo != null && FrameBuf != null) {
            if (lgPlayInterface != null) {
                lgPlayInterface.playYua(InFo, FrameBuf);
            }
        }
    }

    //-------------------------------------------------辅助功能--------------------------------------------------------

    //显示比特流，Str头部默认加个数据长度[]
    public String lgShowByteArray(byte[] byteArray, boolean IsHex, boolean IsPrintf) {
        String Strt = "";
        // For null, an empty string is returned and nothing is logged.
        if (byteArray == null) {
            return Strt;
        }
        // At most 100 bytes are shown: a 150-byte array gives " [100/150] HEX->{ ", then 100
        // values, then the note with 50, then "}". An empty array gives " [0/0] HEX->{ }" or the
        // DEC form.
        int ShowCount = Math.min(100, byteArray.length);
        Strt += " [" + ShowCount + "/" + byteArray.length + "] " + (IsHex ? "HEX" : "DEC") + "->{ ";

        for (int i = 0; i < ShowCount; i++) {
            if (IsHex) {
                // Hex values are not zero-padded, so 0x0A prints as "a".
                Strt += Integer.toHexString(byteArray[i] & 0xFF) + " ";
            } else {
                Strt += (byteArray[i] & 0xFF) + " ";
            }
        }
        if (ShowCount < byteArray.length) {
            Strt += " ...(还有{num}个字节没显示) ".replace("{num}", "" + (byteArray.length - ShowCount));
        }
        Strt += "}";
        // The string is returned whether or not it is logged.
        if (IsPrintf) {
            Log.i("lgShowByteArray", Strt);
        }

        return Strt;
    }


    /**
     * 保存数据文件
     */
    public void lgSaveByteToFileWithPath(byte[] Data, String FilePath) {
        BufferedOutputStream bos = null;
        try {
            // Opening truncates an existing file. A missing parent directory, or null Data, makes
            // the open or the write throw; the error is logged, and the method returns normally
            // either way.
            File file = new File(FilePath);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(Data);
        } catch (Exception e) {
            Log.e("SaveByteToFile", "helper:get file from byte process error!");
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes the remaining bytes and closes the underlying
            // file stream.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    Log.e("SaveByteToFile", "helper:get file from byte process error!");
                    e1.printStackTrace();
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------------


    public class lgSdCarStatusInFo {
        /**
         * Of these fields, lgCallbackSdCarStatus reads only RecTimes and IsOnLine.
         */
        public boolean Recording;//是否在录像
        public boolean IsOnLine;
        public boolean IsCover;
        public boolean IsFull;
        public boolean IsCtrl;
        public boolean IsFree;
        public int RecTimes;
    }

    public class lgSdCarFileNode {
        /**
         * lgCallbackSdCarFileList hands arrays of these nodes to the listener unchanged.
         */
        public byte FileType;
        public String FileName;
        public long FileSize;
    }

    public class lgSdCarDlStatus {
        public byte FileType;
        public int FileId;
        public String FileName;
        public long FileSize;

        public long RecvSize;//==当前接收的大小

        public int Even;
    }

    public class lgSdCarBasicInFo {
        /**
         * lgCallbackSdCarBasicInFo forwards only RecCount and PicCount; the other fields are not
         * passed on.
         */
        public byte IsOnLine;
        public int Capacity;
        public int Reserv;
        public byte UsePerSent;

        public int RecCount;
        public int PicCount;//照片
    }

    public class lgH264StreamInFo {
        /**
         * These fields are package-private, so code outside com.zenvevan.lgwifilib cannot read them.
         */
        int FrameType;//帧类型
        int Width;
        int Height;
        long Pts;//时间戳
    }

    //-----------------------------------------NDK接口定义----------------------------------------------------


    //推流
    public native int StartPushUrl(String Url);

    public native void StopPushUrl();


    //native 回放显示
    public native void StartPlay(int Rotate, int DecodeType);

    public native void StopPlay();

    public native void RestartPlay();

    //数据本地录像
    public native int StartRecord(String FilePath);

    public native int StopRecord();

    public native int StartSdCarRecord();

    public native int StopSdCarRecord();


    //初始化WiFi
    public native int InitLogicWiFi(int BroadcastType, int[] LibId);

    public native void ReleaseLogicWiFi();


    public native int getSerialNFCDataKid();

    public native int getRecvBroadcastStatus();

    public native int setRecvBroadcast(boolean IsRecv);

    /**
     * 获取信息命令
     */

    //板卡ID
    public native int getBoardIDKId();

    //板卡类型
    public native int getBoardTypeKId();

    //板卡版本
    public native int getBoardVersionKId();

    //WiFi信道
    public native int getWiFiChannelKId();

    //图传连接密码
    public native int getWiFiPassWordKId();

    //功率
    public native int getWiFiPowerKId();

    //WiFi名称
    public native int getWiFiNameKId();

    //WiFi全名
    public native int getWiFiAllNameKId();

    public native int getWiFiModeKId();

    //分辨率
    public native int getStResolutionKId();

    //亮度
    public native int getStBrightnessKId();

    //对比度
    public native int getStContrastsKId();

    //饱和度
    public native int getStSaturationKId();

    //锐度
    public native int getStSharpnessKId();

    //镜像翻转
    public native int getStMirrorImgKId();

    //WiFi名称
    public native int getStWiFiNameKId();

    //码率
    public native int getStBitRateKId();

    //WiFi密码
    public native int getStWiFiPassWordKId();

    //SD卡命令
    public native int getSdCmdCleanKId();

    public native int getSdCmdFileCoverKId();

    public native int getSdCmdFileDeleteKId();

    public native int getSdCmdFileFormatKId();

    public native int getSdCmdFormatKId();

    public native int getSdCmdSubsectionKId();

    //快捷调用发送数据
    public native int getSetToAppDbugDataKId();

    public native int getSetToAppRecordKId();

    public native int getSetToAppFlyDbugDataKId();

    public native int getSetToAppPhtotKId();

    /**
     * The constructor calls this with 2 right after InitLogicWiFi.
     */
    public native void SetSelfId(byte CtrlId);

    public native boolean IsFreePrivilege();

    public native int SetParameters(ArrayList<lgRecvInFo> Parameters);

    public native int GetParameters(int[] Kids);

    public native int ResetDefaultsSetting();


    //获取特征信息参数
    public native int LibMainID();

    /**
     * The constructor logs this string when the singleton is built.
     */
    public native String LibVersion();

    //发送数据
    public native int SendCtrlData(byte[] Data, int NeedEncrypt);

    //发送加密消息（简单加密）
    public native int SendEncryptinCtrlData(byte[] Data);

    public native int StreamFps();//码流帧率
    public native int PlayFps();//回放图像的帧率

    public native int StreamBps();//数据码率
    public native long FrameIntervalTime();//当前数据帧间隔
    public native int VideoWidth();
    public native int VideoHeight();
    public native int GopSize();
    public native int PushState();

    public native int RecordState();

    public native long RecordTimes();
    public native long PushTimes();

    public native long ARecvBgCont();
    public native long AMissBgCont();
    public native long VMissBgCont();
    public native int AudioFps();


    //==判断飞机连接
    public native char IsConnect();

    public native int WiFiAudioState();

    public native boolean IsCtrlPrivilege();

    public native boolean IsMjxBoard();

    public native int lgSetPrivilege(boolean IsRequest);

    public native long VRecvBgCont();

    //==飞机信息
    public native int BoardID();
    public native char BoardIcType();
    public native int BoardVersion();
    public native int BoardMainID();//==板卡回复的主ID

    public native boolean BoardIsSupportAudioRec();//==板卡是否支持获取音频数据
    public native boolean BoardIsSupportSdCar();//==板卡是否支持SD卡数据获取

    public native char Protocol();

    public native char BoardMaxResolution();
    public native boolean BoardSdCarIsOnLine();//==true 在线， false 离线

    public native boolean SdRecing();
    public native boolean SdOnLine();
    public native boolean SdIsFull();
    public native boolean SdCover();
    public native int SdRecTimeS();

    public native int SetSdCarFileFormat(int FormatType, String FileName);
    public native int SetSdCarFileIsCover(boolean IsCover);
    public native int SetSdCarPanoramaAngle(int Angle);
    public native int SetSdCarRecorSubsection(int Minute);

    public native int DeleteSdCarFile(String FileName);
    public native int SdCarFormat();
    public native int CleanSdFilePath(int FileType);
    public native int GetSdCarBasicInfo();

    public native int SdCarFileDownloadStart(String FileName);
    public native int SdCarFileDownloadPause();
    public native int SdCarFileDownloadContinue(String FileName, long Offset);

    public native int SdCarGeneralPhoto(int AngleIndex);

    public native int SdCarRecordThumbnail(String FileName);

    public native int GetSdCarPathInfo(int FileType);
    public native char SdCarPathNewPro();

    public native int CapturePhoto(String Path, int W, int H);

    public native int SdCarVODStart(String FileName);
    public native int SdCarVODStop();
    public native int SdCarVODPause();
    public native int SdCarVODContinue();
    public native int SdCarVODSeek(long TimeMs);

    public native int SdCarFileDownloadStop();
    public native int SdCarFileDownloadStartOfs(String FileName, long Offset);

}
