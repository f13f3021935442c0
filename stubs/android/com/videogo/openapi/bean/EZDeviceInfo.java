// Stand-in for the EZVIZ Open SDK's EZDeviceInfo (com.videogo): a device's status and zoom support.
package com.videogo.openapi.bean;

public class EZDeviceInfo {
    private final int status;
    private final boolean supportZoom;

    public EZDeviceInfo(int status, boolean supportZoom) {
        this.status = status;
        this.supportZoom = supportZoom;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }
}
