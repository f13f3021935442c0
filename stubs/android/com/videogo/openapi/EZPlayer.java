// Stand-in for the EZVIZ Open SDK's EZPlayer (com.videogo): keeps the play state and reports it to the handler; no video.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private SurfaceHolder surfaceHolder;
    private Handler handler;
    private String verifyCode;
    private boolean soundOpen;
    private boolean playing;
    private boolean released;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return true;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean openSound() {
        soundOpen = true;
        return true;
    }

    /** Plays while the SDK has a token, the device a serial and the player is not released. */
    public boolean startRealPlay() {
        playing = !released && sdk.hasToken() && deviceSerial != null;
        if (handler != null) handler.sendEmptyMessage(playing ? MSG_REALPLAY_PLAY_SUCCESS : MSG_REALPLAY_PLAY_FAIL);
        return playing;
    }

    public boolean stopRealPlay() {
        playing = false;
        return true;
    }

    public void release() {
        stopRealPlay();
        released = true;
        surfaceHolder = null;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public String getPlayVerifyCode() {
        return verifyCode;
    }

    public boolean isSoundOpen() {
        return soundOpen;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReleased() {
        return released;
    }
}
