/*
 * Three callbacks for SD card data: two counts, per-file transfer figures with a name, and arrays
 * of LogicWiFi file nodes with a total.
 */
package com.zenvevan.lginterface;

import com.zenvevan.lgwifilib.LogicWiFi;

public interface SdcardFileNoteCallback {
    void sdBaseInfo(int recCount, int picCount);

    void downloadInfo(int even, byte fileType, int fileId, long fileSize, long recvSize, String fileName);

    void sdFileListInfo(LogicWiFi.lgSdCarFileNode[] fileNodeArray, int allCount, byte isNewPro, int even);
}
