/*
 * Holds camera and storage details as plain mutable fields, each with one getter and one setter
 * and no checks or logic. Most values are strings, such as ssid, password, imei, signal and the SD
 * card figures. Front-camera width and height are ints, and two booleans flag front and back
 * camera features.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp;

public class DeviceInfo {
    /**
     * String fields stay null until set, and nothing checks their format, so sizes and space
     * values carry whatever units the caller stores.
     */
    private String cameraPreviewState;
    private String device_name;
    private String application_version;
    private String ssid;
    private String password;
    private String imei;
    private String signal;
    private String s_n;
    private String local_storage;
    private String sd_card_model_no;
    private String sd_card_type;
    private String sd_card_format;
    private String sd_card_used_space;
    private String sd_card_size;
    /**
     * The flags default to false and the front camera dimensions to 0 until a setter runs.
     */
    private boolean isFrontCamAdas;
    private int frontCamWidth;
    private int frontCamHeight;
    private boolean isBackCamDsm;

    public int getFrontCamHeight() {
        return frontCamHeight;
    }

    public void setFrontCamHeight(int frontCamHeight) {
        this.frontCamHeight = frontCamHeight;
    }

    public int getFrontCamWidth() {
        return frontCamWidth;
    }

    public void setFrontCamWidth(int frontCamWidth) {
        this.frontCamWidth = frontCamWidth;
    }

    public boolean isBackCamDsm() {
        return isBackCamDsm;
    }

    /**
     * Boolean setters drop the "is" prefix that their fields keep, so isBackCamDsm and
     * setBackCamDsm address the same field.
     */
    public void setBackCamDsm(boolean backCamDsm) {
        isBackCamDsm = backCamDsm;
    }

    public boolean isFrontCamAdas() {
        return isFrontCamAdas;
    }

    public void setFrontCamAdas(boolean frontCamAdas) {
        isFrontCamAdas = frontCamAdas;
    }

    /**
     * Accessor names copy the field names, underscores included, so renaming a field means
     * renaming both of its accessors.
     */
    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getCameraPreviewState() {
        return cameraPreviewState;
    }

    public void setCameraPreviewState(String cameraPreviewState) {
        this.cameraPreviewState = cameraPreviewState;
    }

    public String getApplication_version() {
        return application_version;
    }

    public void setApplication_version(String application_version) {
        this.application_version = application_version;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getS_n() {
        return s_n;
    }

    public void setS_n(String s_n) {
        this.s_n = s_n;
    }

    public String getLocal_storage() {
        return local_storage;
    }

    public void setLocal_storage(String local_storage) {
        this.local_storage = local_storage;
    }

    public String getSd_card_model_no() {
        return sd_card_model_no;
    }

    public void setSd_card_model_no(String sd_card_model_no) {
        this.sd_card_model_no = sd_card_model_no;
    }

    public String getSd_card_type() {
        return sd_card_type;
    }

    public void setSd_card_type(String sd_card_type) {
        this.sd_card_type = sd_card_type;
    }

    public String getSd_card_format() {
        return sd_card_format;
    }

    public void setSd_card_format(String sd_card_format) {
        this.sd_card_format = sd_card_format;
    }

    public String getSd_card_used_space() {
        return sd_card_used_space;
    }

    public void setSd_card_used_space(String sd_card_used_space) {
        this.sd_card_used_space = sd_card_used_space;
    }

    public String getSd_card_size() {
        return sd_card_size;
    }

    public void setSd_card_size(String sd_card_size) {
        this.sd_card_size = sd_card_size;
    }

    @Override
    public String toString() {
        // Only six fields appear here: preview state, device name, storage, SD card values,
        // dimensions and flags are left out, and unset strings print as null.
        return "DeviceInfo{" +
                "application_version='" + application_version + '\'' +
                ", ssid='" + ssid + '\'' +
                ", password='" + password + '\'' +
                ", imei='" + imei + '\'' +
                ", signal='" + signal + '\'' +
                ", s_n='" + s_n + '\'' +
                '}';
    }
}
