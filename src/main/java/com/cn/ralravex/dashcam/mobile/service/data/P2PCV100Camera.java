/*
 * Describes one dash camera: its identity, address, display name and status flags, and the HTTP
 * endpoint URLs the app calls on it. In LAN mode every URL getter returns a fixed literal.
 * Otherwise a getter joins ip and port into a base URL, appends a path and caches the result in
 * its own field on first use. Equality and hashing use camID alone, so two instances with the same
 * camID count as one in lists and sets.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import android.text.TextUtils;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;

import java.util.Objects;

public class P2PCV100Camera {
    /**
     * Empty by default; P2PCameraBusiness.removeTempCamera treats an empty camID as a temporary
     * entry.
     */
    private String camID = "";
    private String ip;
    /**
     * Used only when building the non-LAN base URL.
     */
    private String port = "2345";
    /**
     * Read from app resources at construction, so RalravexApp.getApp() must already be available.
     */
    private String name = RalravexApp.getApp().getResources().getString(R.string.app_name);
    private RemoteDeviceInfo remoteDeviceInfo;

    private boolean isOnline;//是否在线
    private boolean isBusy;//是否占用
    /**
     * When true, every URL getter returns its fixed LAN literal and skips the cached fields.
     */
    private boolean isLan = false;
    private boolean isSelected = false;

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean busy) {
        isBusy = busy;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getCamID() {
        return camID;
    }

    public void setCamID(String camID) {
        this.camID = camID;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RemoteDeviceInfo getRemoteDeviceInfo() {
        return remoteDeviceInfo;
    }

    public void setRemoteDeviceInfo(RemoteDeviceInfo remoteDeviceInfo) {
        this.remoteDeviceInfo = remoteDeviceInfo;
        // A null info keeps the current name; a non-null one replaces it with the device's
        // reported name.
        if(remoteDeviceInfo != null){
            name = remoteDeviceInfo.getDevice_name();
        }
    }

    public boolean isLan() {
        return isLan;
    }

    public void setLan(boolean lan) {
        isLan = lan;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Non-LAN URL caches, built on the first call and then reused, so a later setIp or setPort
     * does not change an already cached URL.
     */
    private String URL_DEVICE_SERVER;
    private String URL_DEVICE_GET_VIDEO_FILES_INFO;
    private String URL_DEVICE_DELETE_FILE;
    private String URL_DEVICE_DOWNLOAD_FILE;
    private String URL_DEVICE_FORMAT_SDCARD;
    private String URL_DEVICE_GET_INFO;
    private String URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO;
    private String URL_DEVICE_GET_CAMERA_STATE;
    private String URL_DEVICE_UPDATE_RTMP_STATE;
    private String URL_DSM_CALIBRATION;
    private String URL_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS;


    /*************************以下是api接口******************************/
    public String get_URL_DEVICE_SERVER() {
        if(isLan){
            return "http://192.168.43.1:2345";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_SERVER)){
                URL_DEVICE_SERVER = "http://" + ip + ":" + port;
            }
            return URL_DEVICE_SERVER;
        }
    }

    /**
     * Built on top of get_URL_DEVICE_SERVER, so it inherits whatever base that getter cached
     * first; the other path getters below follow the same pattern.
     */
    public String get_URL_DEVICE_GET_VIDEO_FILES_INFO() {
        if(isLan){
            return "http://192.168.43.1:2345/device/get_video_files_info";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_GET_VIDEO_FILES_INFO)){
                URL_DEVICE_GET_VIDEO_FILES_INFO = get_URL_DEVICE_SERVER() + "/device/get_video_files_info";
            }
            return URL_DEVICE_GET_VIDEO_FILES_INFO;
        }

    }

    public String get_URL_DEVICE_DELETE_FILE() {
        if(isLan){
            return "http://192.168.43.1:2345/device/delete_file";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_DELETE_FILE)){
                URL_DEVICE_DELETE_FILE = get_URL_DEVICE_SERVER() + "/device/delete_file";
            }
            return URL_DEVICE_DELETE_FILE;
        }

    }

    /**
     * Returns the bare base with no path, so in both modes it equals get_URL_DEVICE_SERVER.
     */
    public String get_URL_DEVICE_DOWNLOAD_FILE() {
        if(isLan){
            return "http://192.168.43.1:2345";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_DOWNLOAD_FILE)){
                URL_DEVICE_DOWNLOAD_FILE = get_URL_DEVICE_SERVER();
            }
            return URL_DEVICE_DOWNLOAD_FILE;
        }

    }

    public String get_URL_DEVICE_FORMAT_SDCARD() {
        if(isLan){
            return "http://192.168.43.1:2345/device/format_sdcard";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_FORMAT_SDCARD)){
                URL_DEVICE_FORMAT_SDCARD = get_URL_DEVICE_SERVER() + "/device/format_sdcard";
            }
            return URL_DEVICE_FORMAT_SDCARD;
        }

    }

    public String get_URL_DEVICE_GET_INFO() {
        if(isLan){
            return "http://192.168.43.1:2345/device/get_device_info";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_GET_INFO)){
                URL_DEVICE_GET_INFO = get_URL_DEVICE_SERVER() + "/device/get_device_info";
            }
            return URL_DEVICE_GET_INFO;
        }

    }

    public String get_URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO() {
        if(isLan){
            return "http://192.168.43.1:2345/device/get_video_thumbnail_info";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO)){
                URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO = get_URL_DEVICE_SERVER() + "/device/get_video_thumbnail_info";
            }
            return URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO;
        }

    }

    public String GET_URL_DEVICE_GET_CAMERA_STATE() {
        if(isLan){
            return "http://192.168.43.1:2345/device/get_camera_state";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_GET_CAMERA_STATE)){
                URL_DEVICE_GET_CAMERA_STATE = get_URL_DEVICE_SERVER() + "/device/get_camera_state";
            }
            return URL_DEVICE_GET_CAMERA_STATE;
        }

    }

    public String GET_URL_DEVICE_UPDATE_RTMP_STATE() {
        if(isLan){
            return "http://192.168.43.1:2345/device/update_rtmp_state";
        }else{
            if(TextUtils.isEmpty(URL_DEVICE_UPDATE_RTMP_STATE)){
                URL_DEVICE_UPDATE_RTMP_STATE = get_URL_DEVICE_SERVER() + "/device/update_rtmp_state";
            }
            return URL_DEVICE_UPDATE_RTMP_STATE;
        }

    }

    public String GET_URL_DSM_CALIBRATION() {
        if(isLan){
            return "http://192.168.43.1:2345/device/driver_assistance_calibration";
        }else{
            if(TextUtils.isEmpty(URL_DSM_CALIBRATION)){
                URL_DSM_CALIBRATION = get_URL_DEVICE_SERVER() + "/device/driver_assistance_calibration";
            }
            return URL_DSM_CALIBRATION;
        }

    }

    public String GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS() {
        if(isLan){
            return "http://192.168.43.1:2345/device/get_driver_assistance_calibration_params";
        }else{
            if(TextUtils.isEmpty(URL_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS)){
                URL_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS = get_URL_DEVICE_SERVER() + "/device/get_driver_assistance_calibration_params";
            }
            return URL_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS;
        }

    }

    /**
     * Compares camID alone and ignores ip, name and flags, so two cameras that both have the
     * default empty camID are equal and List.remove may take either one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        P2PCV100Camera that = (P2PCV100Camera) o;
        return camID.equals(that.camID);
    }

    /**
     * Hashes the same single field as equals, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(camID);
    }
}
