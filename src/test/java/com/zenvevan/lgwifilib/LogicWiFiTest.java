/*
 * Checks LogicWiFi and lgAVPlayer from a library caller's side. setUp resets the shadow and
 * registers one Caller for every callback interface, and each test then has the shadow invoke
 * LogicWiFi's or lgAVPlayer's private callbacks. Results are judged by the ordered events list the
 * Caller fills. Null payloads are delivered next to real ones to show they add no event and throw
 * nothing. The address, hex-dump and file helpers are called directly.
 */
package com.zenvevan.lgwifilib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zenvevan.lginterface.BattryCallback;
import com.zenvevan.lginterface.ConnectStatusCallback;
import com.zenvevan.lginterface.SdCardInfo;
import com.zenvevan.lginterface.SdcardFileNoteCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LogicWiFi's callbacks and helpers and lgAVPlayer, for a library caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LogicWiFiTest {
    /**
     * The singleton that the shadow's callbacks are invoked on.
     */
    private final LogicWiFi wifi = LogicWiFi.getInstance();
    /**
     * Each test instance gets its own list, filled in arrival order by the Caller registered in
     * its setUp.
     */
    private final List<String> events = new ArrayList<>();

    /** A library caller that notes every callback. */
    private class Caller implements ConnectStatusCallback, SdCardInfo, SdcardFileNoteCallback, BattryCallback,
            LgPlayInterface {
        public void connectStatus(int status) {
            events.add("status " + status);
        }

        public void sdInfo(boolean sdOnline) {
            events.add("online " + sdOnline);
        }

        public void sdRecordTime(int time) {
            events.add("time " + time);
        }

        public void sdBaseInfo(int recCount, int picCount) {
            events.add("base " + recCount + " " + picCount);
        }

        /**
         * Records every field so the test can see each one was passed through from the status
         * object.
         */
        public void downloadInfo(int even, byte fileType, int fileId, long fileSize, long recvSize, String fileName) {
            events.add("download " + even + " " + fileType + " " + fileId + " " + fileSize + " " + recvSize + " " + fileName);
        }

        /**
         * Only the first node is read, so every delivered list here must hold at least one node.
         */
        public void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] nodes, int allCount, byte isNewPro, int even) {
            events.add("list " + nodes[0].FileName + " " + allCount + " " + isNewPro + " " + even);
        }

        public void battryNum(int num) {
            events.add("battery " + num);
        }

        public void playEnd() {
            events.add("end");
        }

        /**
         * This overload is reached from LogicWiFi's stream and the one below from lgAVPlayer; the
         * "player" prefix tells them apart in events.
         */
        public void playYua(lgFrameInFo frameInFo, byte[] frameBuf) {
            events.add("frame " + frameInFo.Width + " " + frameBuf.length);
        }

        public void playYua(byte[] frameBuf, int width, int height) {
            events.add("player frame " + frameBuf.length + " " + width + "x" + height);
        }
    }

    @Before
    public void setUp() {
        ShadowLogicWiFi.reset();
        Caller caller = new Caller();
        wifi.registerConnectStatus(caller);
        wifi.SdCallBack(caller);
        wifi.registerSdcardFileNote(caller);
        wifi.registerBattry(caller);
        wifi.registerLgPlay(caller);
        // The same Caller is also registered with the player, so player callbacks land in the same
        // list.
        lgAVPlayer.getInstance().registerLgPlay(caller);
    }

    private LogicWiFi.lgRecvInFo param(int keyId, byte... data) {
        // lgRecvInFo is an inner class of LogicWiFi, so it needs an outer instance.
        return wifi.new lgRecvInFo(keyId, data);
    }

    private static lgFrameInFo frameInfo(int width) {
        lgFrameInFo info = new lgFrameInFo();
        // Only Width is set because the Caller reads nothing else from the frame info.
        info.Width = width;
        return info;
    }

    @Test
    public void callbacksReachTheCaller() {
        // Status 7 is neither 1 nor 2, so the shadow's connected flag stays as it is, yet the code
        // must still reach the caller.
        ShadowLogicWiFi.deliverConnectStatus(7);

        LogicWiFi.lgSdCarStatusInFo sd = wifi.new lgSdCarStatusInFo();
        sd.RecTimes = 42;
        sd.IsOnLine = true;
        ShadowLogicWiFi.deliverSdStatus(sd);

        LogicWiFi.lgSdCarBasicInFo basic = wifi.new lgSdCarBasicInFo();
        basic.RecCount = 3;
        basic.PicCount = 5;
        ShadowLogicWiFi.deliverSdBasicInfo(basic);
        // A null basic info must be dropped: the expected list has only one "base" entry.
        ShadowLogicWiFi.deliverSdBasicInfo(null);

        LogicWiFi.lgSdCarDlStatus download = wifi.new lgSdCarDlStatus();
        download.Even = 1;
        download.FileType = 2;
        download.FileId = 9;
        download.FileSize = 1000;
        download.RecvSize = 250;
        download.FileName = "a.mp4";
        ShadowLogicWiFi.deliverDownloadStatus(download);
        ShadowLogicWiFi.deliverDownloadStatus(null);

        LogicWiFi.lgSdCarFileNode node = wifi.new lgSdCarFileNode();
        node.FileName = "b.jpg";
        ShadowLogicWiFi.deliverFileList(new LogicWiFi.lgSdCarFileNode[]{node}, 12, (byte) 1, 4);

        ShadowLogicWiFi.deliverFrame(frameInfo(8), new byte[48]);
        ShadowLogicWiFi.deliverFrame(null, new byte[48]);

        // The SD status yields its record time before its online flag, and each null delivery adds
        // nothing.
        assertEquals(Arrays.asList("status 7", "time 42", "online true", "base 3 5",
                "download 1 2 9 1000 250 a.mp4", "list b.jpg 12 1 4", "frame 8 48"), events);
    }

    @Test
    public void parametersGiveBatteryAndBitRate() {
        // The battery is the third byte, signed; the bit rate is little-endian.
        ShadowLogicWiFi.deliverParameters(new LogicWiFi.lgRecvInFo[]{
                null, param(8), param(8, (byte) 0, (byte) 0, (byte) 77),
                param(ShadowLogicWiFi.BIT_RATE_KID, (byte) 0x10, (byte) 0x27, (byte) 0, (byte) 0),
                param(8, (byte) 0, (byte) 0, (byte) 200)});
        // A null array must add no event and must not throw.
        ShadowLogicWiFi.deliverParameters(null);
        // The null entry and the key-8 entry without data give nothing; byte 77 gives 77, and byte
        // 200 read as signed is 200 - 256 = -56.
        assertEquals(Arrays.asList("battery 77", "battery -56"), events);
        // Bytes 0x10 0x27 0 0 read little-endian make 0x2710, which is 10000.
        assertEquals(10000, (int) ReflectionHelpers.getField(wifi, "mFrame"));
    }

    @Test
    public void wifiAddressFollowsTheWifiState() throws Exception {
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The native library hands LogicWiFi the application's Context when it starts.
        wifi.InitLogicWiFi(0, new int[]{0});
        manager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.4.23"));
        // Robolectric's WifiManager now reports a connection with this address.
        shadowOf(manager).setConnectionInfo(info);
        // lgGetWiFiIpAddr packs the address the same way ipToLong does.
        assertEquals(wifi.ipToLong("192.168.4.23"), wifi.lgGetWiFiIpAddr());
        manager.setWifiEnabled(false);
        // With Wi-Fi off, the result is 0 even though the connection info is still set.
        assertEquals(0, wifi.lgGetWiFiIpAddr());
    }

    @Test
    public void ipToLongPutsTheFirstPartLowest() {
        // 192 (0xC0) lands in the lowest byte, then 168 (0xA8), 1 and 10 (0x0A), which gives
        // 0x0A01A8C0.
        assertEquals(0x0A01A8C0, wifi.ipToLong("192.168.1.10"));
        // An address with fewer than four parts gives 0, and so does null.
        assertEquals(0, wifi.ipToLong("192.168.1"));
        assertEquals(0, wifi.ipToLong(null));
    }

    @Test
    public void showByteArrayShowsAtMostAHundredBytes() {
        byte[] bytes = new byte[150];
        bytes[0] = 0x0A;
        bytes[1] = (byte) 0xFF;
        // Flags true, false select hex, and only the first 100 of 150 bytes are shown; the digits
        // are lowercase, unpadded and unsigned, so 0x0A is "a", 0xFF is "ff" and 0 is "0".
        String hex = wifi.lgShowByteArray(bytes, true, false);
        assertTrue(hex.startsWith(" [100/150] HEX->{ a ff 0 "));
        // The dump ends with a note counting the 50 bytes left out.
        assertTrue(hex.endsWith(" ...(还有50个字节没显示) }"));
        // Flags false, true select decimal, where 0xFF reads as unsigned 255.
        assertEquals(" [2/2] DEC->{ 10 255 }", wifi.lgShowByteArray(new byte[]{0x0A, (byte) 0xFF}, false, true));
        assertEquals("", wifi.lgShowByteArray(null, true, true));
    }

    @Test
    public void saveByteToFileWritesTheBytes() throws Exception {
        File file = File.createTempFile("save", ".bin");
        wifi.lgSaveByteToFileWithPath(new byte[]{1, 2, 3}, file.getPath());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
        File missing = new File(file.getParent(), "no-such-folder/x.bin");
        // A path in a folder that does not exist writes no file, and no exception escapes.
        wifi.lgSaveByteToFileWithPath(new byte[]{1}, missing.getPath());
        assertFalse(missing.exists());
    }

    @Test
    public void playerGivesFramesWithItsSizeAndEndsOnState3() {
        // The size passed here is what the player reports through GetWidth and GetHeight, so the
        // caller gets 12 bytes at 4x2.
        ShadowlgAVPlayer.deliverFrame(new byte[12], 4, 2);
        // State 2 must produce no event; only state 3 ends play.
        ShadowlgAVPlayer.deliverState(2);
        assertEquals(Arrays.asList("player frame 12 4x2"), events);
        ShadowlgAVPlayer.deliverState(3);
        assertEquals(Arrays.asList("player frame 12 4x2", "end"), events);
    }
}
