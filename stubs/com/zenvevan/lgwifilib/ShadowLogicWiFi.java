// Stand-in for the camera's native libraries (lgffmpeg, logicWiFiLib) and the drone behind them,
// which can't be had here. A Robolectric shadow of the LogicWiFi natives that the app calls,
// keeping plain state; its deliver... calls play the drone's part through LogicWiFi's private
// lgCallback... methods, by name, as the native library calls them.
package com.zenvevan.lgwifilib;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(value = LogicWiFi.class, isInAndroidSdk = false)
public class ShadowLogicWiFi {
    /** The key id under which the board answers with its bit rate. */
    public static final int BIT_RATE_KID = 21;

    private static boolean connected;
    private static boolean playing;
    private static String recordPath;
    private static long recordStart;
    private static boolean sdRecording;
    private static int sdPhotos;
    private static byte[] lastFrame;
    private static int[] requestedKids;

    @Implementation
    protected int InitLogicWiFi(int BroadcastType, int[] LibId) {
        // The native library keeps the application's Context for its Wi-Fi look-ups.
        ReflectionHelpers.setStaticField(LogicWiFi.class, "lgContext", RuntimeEnvironment.getApplication());
        return 0;
    }

    @Implementation
    protected void StartPlay(int Rotate, int DecodeType) {
        playing = true;
    }

    @Implementation
    protected void StopPlay() {
        playing = false;
    }

    @Implementation
    protected int StartRecord(String FilePath) {
        try {
            new FileOutputStream(FilePath).close();
        } catch (IOException e) {
            return -1;
        }
        recordPath = FilePath;
        recordStart = System.currentTimeMillis();
        return 0;
    }

    @Implementation
    protected int StopRecord() {
        recordPath = null;
        return 0;
    }

    @Implementation
    protected int RecordState() {
        return recordPath != null ? 1 : 0;
    }

    @Implementation
    protected long RecordTimes() {
        return recordPath != null ? System.currentTimeMillis() - recordStart : 0;
    }

    @Implementation
    protected int StartSdCarRecord() {
        sdRecording = true;
        return 0;
    }

    @Implementation
    protected int StopSdCarRecord() {
        sdRecording = false;
        return 0;
    }

    @Implementation
    protected int SdCarGeneralPhoto(int AngleIndex) {
        sdPhotos++;
        return 0;
    }

    /** Saves the last delivered frame's bytes at Path. */
    @Implementation
    protected int CapturePhoto(String Path, int W, int H) {
        if (lastFrame == null) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(Path)) {
            out.write(lastFrame);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected char IsConnect() {
        return (char) (connected ? 1 : 0);
    }

    @Implementation
    protected int getStBitRateKId() {
        return BIT_RATE_KID;
    }

    @Implementation
    protected int GetParameters(int[] Kids) {
        requestedKids = Kids;
        return 0;
    }

    @Implementation
    protected void ReleaseLogicWiFi() {
        release();
    }

    /** Forgets the state of the last run: tests call it first. */
    public static void reset() {
        release();
        sdPhotos = 0;
        lastFrame = null;
        requestedKids = null;
    }

    private static void release() {
        connected = false;
        playing = false;
        recordPath = null;
        sdRecording = false;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static boolean isSdRecording() {
        return sdRecording;
    }

    public static int sdPhotoCount() {
        return sdPhotos;
    }

    public static int[] requestedKids() {
        return requestedKids;
    }

    // ---- the drone's part ----

    /** 1: image connected, 2: image lost; other codes leave IsConnect as it is. */
    public static void deliverConnectStatus(int status) {
        if (status == 1 || status == 2) {
            connected = status == 1;
        }
        callback("lgCallbackConnectStatus", ClassParameter.from(int.class, status));
    }

    /** A frame as the board sends it; a running recording gets its bytes too. */
    public static void deliverFrame(lgFrameInFo info, byte[] frame) {
        lastFrame = frame;
        if (recordPath != null) {
            try (FileOutputStream out = new FileOutputStream(recordPath, true)) {
                out.write(frame);
            } catch (IOException e) {
                recordPath = null;
            }
        }
        callback("lgCallbackStreamYUV", ClassParameter.from(lgFrameInFo.class, info),
                ClassParameter.from(byte[].class, frame));
    }

    public static void deliverSdStatus(LogicWiFi.lgSdCarStatusInFo info) {
        callback("lgCallbackSdCarStatus", ClassParameter.from(LogicWiFi.lgSdCarStatusInFo.class, info));
    }

    public static void deliverParameters(LogicWiFi.lgRecvInFo[] infos) {
        callback("lgCallbackParameters", ClassParameter.from(LogicWiFi.lgRecvInFo[].class, infos));
    }

    public static void deliverSdBasicInfo(LogicWiFi.lgSdCarBasicInFo info) {
        callback("lgCallbackSdCarBasicInFo", ClassParameter.from(LogicWiFi.lgSdCarBasicInFo.class, info));
    }

    public static void deliverDownloadStatus(LogicWiFi.lgSdCarDlStatus status) {
        callback("lgCallbackSdCarDownLoadlStatus", ClassParameter.from(LogicWiFi.lgSdCarDlStatus.class, status));
    }

    public static void deliverFileList(LogicWiFi.lgSdCarFileNode[] nodes, int allCount, byte isNewPro, int even) {
        callback("lgCallbackSdCarFileList", ClassParameter.from(LogicWiFi.lgSdCarFileNode[].class, nodes),
                ClassParameter.from(int.class, allCount), ClassParameter.from(byte.class, isNewPro),
                ClassParameter.from(int.class, even));
    }

    private static void callback(String name, ClassParameter<?>... params) {
        ReflectionHelpers.callInstanceMethod(LogicWiFi.getInstance(), name, params);
    }
}
