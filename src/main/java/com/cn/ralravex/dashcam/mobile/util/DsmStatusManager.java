/*
 * Answers questions about the connected camera's driver-assistance features and front camera size
 * from the device info held by the app. Each query reads the current LiveData value at call time,
 * and when no info is present yet it falls back to false or to a 1920 by 1080 front frame.
 */
package com.cn.ralravex.dashcam.mobile.util;

import androidx.lifecycle.MutableLiveData;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceInfo;

public class DsmStatusManager {

    /**
     * Single shared instance; it holds no state of its own, so every answer reflects the live
     * device info at call time.
     */
    public static final DsmStatusManager INSTANCE = new DsmStatusManager();

    private DsmStatusManager() {
    }

    public boolean isBackCamDsm(){
        RemoteDeviceInfo remoteDeviceInfo = getRemoteDeviceInfo();
        if(remoteDeviceInfo != null){
            return remoteDeviceInfo.isBackCamDsm();
        }
        return false;
    }

    public boolean isFrontCamAdas(){
        RemoteDeviceInfo remoteDeviceInfo = getRemoteDeviceInfo();
        if(remoteDeviceInfo != null){
            return remoteDeviceInfo.isFrontCamAdas();
        }
        return false;
    }

    public int getFrontCamHeight(){
        RemoteDeviceInfo remoteDeviceInfo = getRemoteDeviceInfo();
        if(remoteDeviceInfo != null){
            return remoteDeviceInfo.getFrontCamHeight();
        }
        // Defaults of 1080 high and 1920 wide apply together whenever no device info has arrived
        // yet.
        return 1080;
    }

    public int getFrontCamWidth(){
        RemoteDeviceInfo remoteDeviceInfo = getRemoteDeviceInfo();
        if(remoteDeviceInfo != null){
            return remoteDeviceInfo.getFrontCamWidth();
        }
        return 1920;
    }

    /**
     * Returns null if the LiveData holder itself is null or has no value set yet.
     */
    private RemoteDeviceInfo getRemoteDeviceInfo(){
        MutableLiveData<RemoteDeviceInfo> camDeviceInfo = RalravexApp.getCamDeviceInfo();
        if(camDeviceInfo != null){
            RemoteDeviceInfo remoteDeviceInfo = camDeviceInfo.getValue();
            if(remoteDeviceInfo != null){
                return remoteDeviceInfo;
            }
        }

        return null;
    }

}
