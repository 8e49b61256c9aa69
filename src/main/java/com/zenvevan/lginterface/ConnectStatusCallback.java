/*
 * A single-method callback that CameraManage implements to follow the image link.
 */
package com.zenvevan.lginterface;

public interface ConnectStatusCallback {
    /**
     * The status code as LogicWiFi receives it: 1 image connected, 2 image lost, and so on.
     */
    void connectStatus(int status);
}
