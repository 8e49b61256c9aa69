/*
 * Listener that receives SD-card online state and recording time updates.
 */
package com.zenvevan.lginterface;

public interface SdCardInfo {
    void sdInfo(boolean sdOnline);

    void sdRecordTime(int time);
}
