/*
 * Holds one recording file listed by the camera, made Parcelable so it can pass between Android
 * components. Display helpers parse the underscore-separated file name and path. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. eventType, isHeader
 * and the ui* caches are not parcelled, so after unparcelling they are back at their defaults.
 * Equality uses size and path.
 */
package com.cn.ralravex.dashcam.mobile.service.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.module.host.common.utils.ConvertUtils;
import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import java.util.Objects;

public class RemoteDeviceFile implements Parcelable, VideoFileInfo {

    private int id;
    private long date;
    private long size;
    private boolean isDirectory;
    private String permission;
    private String name;
    private String format_size;
    private String duration;
    private long duration_long;
    private String path;
    private boolean isSelect;
    private String icon;
    private boolean sync;
    private String header_title;
    private boolean isHeader;

    /**
     * Third underscore-separated part of the path, set eagerly in setPath or lazily in
     * getEventType, and used as a key into FileEventTypeDisplay.
     */
    private String eventType = "";
    private String uiDispalyName;
    private String uiDiaplayDuration;
    private String uiDisplayCamId;

    public RemoteDeviceFile(){

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a new field has to go at
     * the same position in both.
     */
    protected RemoteDeviceFile(Parcel in) {
        id = in.readInt();
        date = in.readLong();
        size = in.readLong();
        isDirectory = in.readByte() != 0;
        permission = in.readString();
        name = in.readString();
        format_size = in.readString();
        duration = in.readString();
        duration_long = in.readLong();
        path = in.readString();
        isSelect = in.readByte() != 0;
        icon = in.readString();
        sync = in.readByte() != 0;
        header_title = in.readString();
    }

    // Builds the display name from the first two underscore-separated parts of the file name
    public String getUiDispalyName(){
        // For a name such as "abcdefgh_123456_..." the second part becomes "12_34_56", the first
        // part is prefixed, and the underscore at index 8 then sits between them, giving
        // "abcdefgh_12_34_56". The underscore lands there only when the first part is 8
        // characters. A name without an underscore, or whose second part has fewer than 4
        // characters, throws. The result is cached.
        if(TextUtils.isEmpty(uiDispalyName)){
            String[] nameArrays = name.split("_");
            StringBuilder stringBuilder = new StringBuilder(nameArrays[1]);
            stringBuilder.insert(2,"_");
            stringBuilder.insert(5,"_");
            stringBuilder.insert(0,nameArrays[0]);
            stringBuilder.insert(8,"_");
            uiDispalyName = stringBuilder.toString();
        }
        return uiDispalyName;
    }

    // The camera index is the fourth underscore-separated part of the file name
    public String getUiDisplayCamId(Context context) {
        // The extension is stripped and the fourth part is parsed: "a_b_c_2.mp4" gives 2, which
        // maps to the interior label. Names with neither extension keep the default of 1, which
        // maps to the front label. Any other number leaves the cache null, so the method returns
        // null and recomputes on each call; a non-numeric part throws NumberFormatException.
        if(TextUtils.isEmpty(uiDisplayCamId)){
            int camId = 1;
            if(name.contains(".mp4")){
                camId = Integer.parseInt(name.replace(".mp4", "").split("_")[3]);
            }else if(name.contains(".ts")){
                camId = Integer.parseInt(name.replace(".ts", "").split("_")[3]);
            }
            if(camId == 1){
                uiDisplayCamId = context.getString(R.string.camera_facing_front);
            }else if(camId == 2){
                uiDisplayCamId = context.getString(R.string.camera_facing_interior);
            }
        }
        return uiDisplayCamId;
    }

    public String getUiDiaplayDuration(){
        return uiDiaplayDuration;
    }

    public void setUiDiaplayDuration(String uiDiaplayDuration){
        this.uiDiaplayDuration = uiDiaplayDuration;
    }

    /**
     * Mirrors the Parcel constructor's order; each boolean is written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(date);
        dest.writeLong(size);
        dest.writeByte((byte) (isDirectory ? 1 : 0));
        dest.writeString(permission);
        dest.writeString(name);
        dest.writeString(format_size);
        dest.writeString(duration);
        dest.writeLong(duration_long);
        dest.writeString(path);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(icon);
        dest.writeByte((byte) (sync ? 1 : 0));
        dest.writeString(header_title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemoteDeviceFile> CREATOR = new Creator<RemoteDeviceFile>() {
        @Override
        public RemoteDeviceFile createFromParcel(Parcel in) {
            return new RemoteDeviceFile(in);
        }

        @Override
        public RemoteDeviceFile[] newArray(int size) {
            return new RemoteDeviceFile[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat_size() {
        // Recomputed from size on every call, so a value given to setFormat_size is overwritten
        // when this getter runs.
        format_size = ConvertUtils.byte2FitMemorySize(size, 1);
        return format_size;
    }

    public void setFormat_size(String format_size) {
        this.format_size = format_size;
    }

    public String getDuration() {

        // Whole seconds by integer division, with anything under a second shown as "1s": 999 ms
        // gives "1s" and 2500 ms gives "2s". Like getFormat_size, it overwrites what setDuration
        // stored.
        if(duration_long/1000 == 0){
            duration = "1s";
        }else{
            duration = duration_long/1000 +"s";
        }
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDuration_long() {
        return duration_long;
    }

    public void setDuration_long(long duration_long) {
        this.duration_long = duration_long;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        try{
            // A path such as "x_y_04_z" gives "04". A path with fewer than three parts, or a null
            // path, throws inside the try; the exception is caught, and the earlier eventType
            // stays in place.
            eventType = path.split("_")[2];
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getEventType() {
        // Parses the path only while eventType is still empty, so a value from setEventType or
        // setPath takes precedence.
        if(TextUtils.isEmpty(eventType)){
            try{
                eventType = path.split("_")[2];
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getHeader_title() {
        return header_title;
    }

    public void setHeader_title(String header_title) {
        this.header_title = header_title;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteDeviceFile that = (RemoteDeviceFile) o;
        // Two entries match when size and path match, whatever their name, date or selection
        // state; hashCode uses the same two fields.
        return size == that.size &&
                Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, path);
    }
}
