/*
 * A single-method callback that LogicWiFi calls with a battery reading.
 */
package com.zenvevan.lginterface;

public interface BattryCallback {
    /**
     * LogicWiFi passes the battery byte of a KeyId 8 parameter.
     */
    void battryNum(int num);
}
