// Stand-in for the EZVIZ Open SDK entry point (com.videogo): keeps the token and the PTZ commands sent; no cloud service.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();
    private volatile String accessToken;
    private final List<String> ptzCommands = Collections.synchronizedList(new ArrayList<String>());

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Each command sent, as "serial cameraNo command action speed". */
    public List<String> getPtzCommands() {
        return Collections.unmodifiableList(ptzCommands);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        checkToken();
        ptzCommands.add(deviceSerial + " " + cameraNo + " " + command + " " + action + " " + speed);
        return true;
    }

    /** Online (status 1) whenever a token is set; the stand-in takes every PTZ command, zoom included. */
    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        checkToken();
        return new EZDeviceInfo(1, true);
    }

    /** There are no cameras behind the stand-in, so no picture can be taken. */
    public String captureCamera(String deviceSerial, int cameraNo) throws BaseException {
        checkToken();
        throw new BaseException("no camera picture for " + deviceSerial);
    }

    boolean hasToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    private void checkToken() throws BaseException {
        if (!hasToken()) throw new BaseException("no access token");
    }
}
