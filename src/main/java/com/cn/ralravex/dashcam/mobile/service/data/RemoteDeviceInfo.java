/*
 * A Parcelable holder for the state of one remote dash-camera device, made of plain getters and
 * setters over string fields, language flags, camera sizes and camera feature flags. writeToParcel
 * flattens the fields in a fixed order, and the protected Parcel constructor reads them back in
 * that same order; CREATOR calls that constructor to rebuild an instance. frontCamWidth,
 * frontCamHeight, isBackCamDsm and isFrontCamAdas are not written to the Parcel. An instance
 * rebuilt from a Parcel therefore always has 1920, 1080, false and false for them, whatever the
 * sender held.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDeviceInfo implements Parcelable {
    /**
     * The width starts at 1920 and the height at 1080 until a setter changes them; neither value
     * travels through the Parcel.
     */
    private int frontCamWidth = 1920;
    private int frontCamHeight = 1080;
    /**
     * Both camera flags default to false and are left out of the Parcel, so an unparcelled copy
     * always reports false for them.
     */
    private boolean isBackCamDsm;
    private boolean isFrontCamAdas;

    public RemoteDeviceInfo() {
    }

    public int getFrontCamWidth() {
        return frontCamWidth;
    }

    /**
     * A width of 0 means "not given" and falls back to 1920; any other value, including a negative
     * one, is stored unchanged. For example, 0 gives 1920 and 1280 gives 1280.
     */
    public void setFrontCamWidth(int frontCamWidth) {
        if (0 == frontCamWidth) {
            frontCamWidth = 1920;
        }
        this.frontCamWidth = frontCamWidth;
    }

    public int getFrontCamHeight() {
        return frontCamHeight;
    }

    /**
     * Like the width setter, 0 falls back to the default, here 1080, and any other value is stored
     * as given. For example, 0 gives 1080 and 720 gives 720.
     */
    public void setFrontCamHeight(int frontCamHeight) {
        if (0 == frontCamHeight) {
            frontCamHeight = 1080;
        }
        this.frontCamHeight = frontCamHeight;
    }

    public boolean isBackCamDsm() {
        return isBackCamDsm;
    }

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
     * device_name is the last value written to and read from the Parcel, after cameraPreviewState.
     */
    private String device_name;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /**
     * A Parcel carries no field names, so these reads must follow writeToParcel exactly: same
     * order and same types. Inserting, removing or reordering a field on one side only shifts
     * every later value into the wrong field. Booleans come back from single bytes, where any
     * non-zero byte means true. Strings written as null with writeString are read back as null.
     */
    protected RemoteDeviceInfo(Parcel in) {
        id = in.readInt();
        camera_info = in.readString();
        camera_status = in.readString();
        app_language = in.readString();
        app_version = in.readString();
        use_guide = in.readString();
        policy_statement = in.readString();
        application_version = in.readString();
        ssid = in.readString();
        password = in.readString();
        imei = in.readString();
        signal = in.readString();
        s_n = in.readString();
        local_storage = in.readString();
        sd_card_model_no = in.readString();
        sd_card_type = in.readString();
        sd_card_format = in.readString();
        sd_card_used_space = in.readString();
        sd_card_size = in.readString();
        sync = in.readByte() != 0;
        english = in.readByte() != 0;
        italian = in.readByte() != 0;
        protuguese = in.readByte() != 0;
        spaish = in.readByte() != 0;
        simplifiled_chinese = in.readByte() != 0;
        tradtional_chinese = in.readByte() != 0;
        address = in.readString();
        cameraPreviewState = in.readString();
        device_name = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel, and to size typed arrays
     * through newArray.
     */
    public static final Creator<RemoteDeviceInfo> CREATOR = new Creator<RemoteDeviceInfo>() {
        @Override
        public RemoteDeviceInfo createFromParcel(Parcel in) {
            return new RemoteDeviceInfo(in);
        }

        @Override
        public RemoteDeviceInfo[] newArray(int size) {
            return new RemoteDeviceInfo[size];
        }
    };

    /**
     * Returning 0 declares that the flattened content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. The sequence is one int (id), eighteen strings, seven boolean bytes and
     * then three more strings, and it must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(camera_info);
        dest.writeString(camera_status);
        dest.writeString(app_language);
        dest.writeString(app_version);
        dest.writeString(use_guide);
        dest.writeString(policy_statement);
        dest.writeString(application_version);
        dest.writeString(ssid);
        dest.writeString(password);
        dest.writeString(imei);
        dest.writeString(signal);
        dest.writeString(s_n);
        dest.writeString(local_storage);
        dest.writeString(sd_card_model_no);
        dest.writeString(sd_card_type);
        dest.writeString(sd_card_format);
        dest.writeString(sd_card_used_space);
        dest.writeString(sd_card_size);
        // Each boolean is written as one byte, 1 for true and 0 for false, in the same order as
        // the declaration of the seven flags.
        dest.writeByte((byte) (sync ? 1 : 0));
        dest.writeByte((byte) (english ? 1 : 0));
        dest.writeByte((byte) (italian ? 1 : 0));
        dest.writeByte((byte) (protuguese ? 1 : 0));
        dest.writeByte((byte) (spaish ? 1 : 0));
        dest.writeByte((byte) (simplifiled_chinese ? 1 : 0));
        dest.writeByte((byte) (tradtional_chinese ? 1 : 0));
        dest.writeString(address);
        dest.writeString(cameraPreviewState);
        dest.writeString(device_name);
    }

    /**
     * id is the first value in the Parcel and the only one written as an int.
     */
    private int id;
    private String camera_info;
    private String camera_status;
    private String app_language;
    private String app_version;
    private String use_guide;
    private String policy_statement;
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
     * These seven flags are parcelled in exactly this order, one byte each.
     */
    private boolean sync, english, italian, protuguese, spaish, simplifiled_chinese, tradtional_chinese;
    private String cameraPreviewState;

    public String getCameraPreviewState() {
        return cameraPreviewState;
    }

    public void setCameraPreviewState(String cameraPreviewState) {
        this.cameraPreviewState = cameraPreviewState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCamera_info() {
        return camera_info;
    }

    public void setCamera_info(String camera_info) {
        this.camera_info = camera_info;
    }

    public String getCamera_status() {
        return camera_status;
    }

    public void setCamera_status(String camera_status) {
        this.camera_status = camera_status;
    }

    public String getApp_language() {
        return app_language;
    }

    public void setApp_language(String app_language) {
        this.app_language = app_language;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getUse_guide() {
        return use_guide;
    }

    public void setUse_guide(String use_guide) {
        this.use_guide = use_guide;
    }

    public String getPolicy_statement() {
        return policy_statement;
    }

    public void setPolicy_statement(String policy_statement) {
        this.policy_statement = policy_statement;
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

    public boolean isEnglish() {
        return english;
    }

    public void setEnglish(boolean english) {
        this.english = english;
    }

    public boolean isItalian() {
        return italian;
    }

    public void setItalian(boolean italian) {
        this.italian = italian;
    }

    public boolean isProtuguese() {
        return protuguese;
    }

    public void setProtuguese(boolean protuguese) {
        this.protuguese = protuguese;
    }

    public boolean isSpaish() {
        return spaish;
    }

    public void setSpaish(boolean spaish) {
        this.spaish = spaish;
    }

    public boolean isSimplifiled_chinese() {
        return simplifiled_chinese;
    }

    public void setSimplifiled_chinese(boolean simplifiled_chinese) {
        this.simplifiled_chinese = simplifiled_chinese;
    }

    public boolean isTradtional_chinese() {
        return tradtional_chinese;
    }

    public void setTradtional_chinese(boolean tradtional_chinese) {
        this.tradtional_chinese = tradtional_chinese;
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

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * address is parcelled between the seven boolean bytes and cameraPreviewState.
     */
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
