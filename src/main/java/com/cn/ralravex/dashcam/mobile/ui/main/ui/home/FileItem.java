/*
 * Holds one video file's metadata, or a section header row when isHeader is set, and can be passed
 * between Android components as a Parcelable. Display strings are derived from the
 * underscore-separated name and path. getDisplayName, getUiDisplayCamId and getEventType compute
 * their value on first use and cache it in a field. setPath also fills the event type and the
 * compression flag, which getDisplayName then reads. Equality and hashing use only name and path.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.module.host.common.utils.ConvertUtils;
import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import java.io.File;
import java.util.Objects;

public class FileItem implements Parcelable, VideoFileInfo {
    public static Bitmap obtainIcon(String videoPath) {
        // The result is null when no frame can be read.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    private long date;
    private long size;
    private boolean isDirectory;
    private String permission;
    private String name;
    private String format_size;
    private String duration;
    private long duration_long;
    private String path;
    private String uiDisplayCamId;
    /**
     * Starts empty so getEventType knows to derive it from path.
     */
    private String eventType = "";
    /**
     * Cache for getDisplayName; once set, later changes to name or to the compression flag do not
     * update it.
     */
    private String disPlayName;
    private boolean isHeader;
    private CharSequence header_title;
    private boolean select_mode;
    private boolean isCompressed;

    public FileItem() {
    }

    /**
     * Reads in the same order writeToParcel writes. eventType, disPlayName, uiDisplayCamId,
     * header_title and isCompressed are not carried, so a copy starts with them at their defaults.
     * isCompressed stays false because path is assigned directly rather than through setPath.
     */
    protected FileItem(Parcel in) {
        date = in.readLong();
        size = in.readLong();
        isDirectory = in.readByte() != 0;
        permission = in.readString();
        name = in.readString();
        format_size = in.readString();
        duration = in.readString();
        duration_long = in.readLong();
        path = in.readString();
        isHeader = in.readByte() != 0;
        select_mode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, or values are read into the
        // wrong fields.
        dest.writeLong(this.date);
        dest.writeLong(this.size);
        dest.writeByte(this.isDirectory ? (byte) 1 : (byte) 0);
        dest.writeString(this.permission);
        dest.writeString(this.name);
        dest.writeString(this.format_size);
        dest.writeString(this.duration);
        dest.writeLong(this.duration_long);
        dest.writeString(this.path);
        dest.writeByte(this.isHeader ? (byte) 1 : (byte) 0);
        dest.writeByte(this.select_mode ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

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

    public String getDisplayName() {
        // Reads as intended when the first two underscore parts have 8 and 6 characters. For
        // example, name 11112233_445566_E_1.mp4 gives 11112233_44_55_66, with CMP appended when
        // the file is compressed.
        if (TextUtils.isEmpty(disPlayName)) {
            String[] split = name.split("_");
            StringBuilder stringBuilder = new StringBuilder(split[1]);
            stringBuilder.insert(2, "_");
            stringBuilder.insert(5, "_");

            stringBuilder.insert(0, split[0]);
            stringBuilder.insert(8, "_");
            disPlayName = stringBuilder.toString() + (isCompressed ? "CMP" : "");
        }
        return disPlayName;
    }

    /**
     * Takes the fourth underscore field after the extension is dropped, e.g. a_b_c_2.mp4 gives _2;
     * a name with neither extension yields _1, and a non-numeric field makes parseInt throw.
     */
    public String getCamId() {
        int camId = 1;
        if (name.contains(".mp4")) {
            camId = Integer.parseInt(name.replace(".mp4", "").split("_")[3]);
        } else if (name.contains(".ts")) {
            camId = Integer.parseInt(name.replace(".ts", "").split("_")[3]);
        }
        return "_" + camId;
    }

    public String getUiDisplayCamId(Context context) {
        // Ids other than 1 and 2 leave the cache unset, so the result is null and the parse runs
        // again on each call.
        if (TextUtils.isEmpty(uiDisplayCamId)) {
            int camId = 1;
            if (name.contains(".mp4")) {
                camId = Integer.parseInt(name.replace(".mp4", "").split("_")[3]);
            } else if (name.contains(".ts")) {
                camId = Integer.parseInt(name.replace(".ts", "").split("_")[3]);
            }
            if (camId == 1) {
                uiDisplayCamId = context.getString(R.string.camera_facing_front);
            } else if (camId == 2) {
                uiDisplayCamId = context.getString(R.string.camera_facing_interior);
            }

        }
        return uiDisplayCamId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat_size() {
        // Rebuilt from size on every read, so a value passed to setFormat_size is replaced the
        // next time this runs.
        format_size = ConvertUtils.byte2FitMemorySize(size, 1);
        return format_size;
    }

    public void setFormat_size(String format_size) {
        this.format_size = format_size;
    }

    public String getDuration() {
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

    public String getParentDir() {
        // Empty string when path is unset; File.getParent gives null for a path with no separator.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.getParent();
        }
        return "";
    }

    public void setPath(String path) {
        this.path = path;
        try {
            // The third underscore field is the event type. A null path or one with fewer than
            // three fields is caught here, and isCompressed then keeps its earlier value because
            // its assignment comes after the split.
            String[] split = path.split("_");
            eventType = split[2];
            isCompressed = path.contains("compress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEventType() {
        if (TextUtils.isEmpty(eventType)) {
            // Falls back to the path when setPath did not fill the field, as for a parcelled copy;
            // path must then have at least three fields.
            eventType = path.split("_")[2];
        }
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public CharSequence getHeader_title() {
        return header_title;
    }

    public void setHeader_title(CharSequence header_title) {
        this.header_title = header_title;
    }

    public boolean isSelect_mode() {
        return select_mode;
    }

    public void setSelect_mode(boolean select_mode) {
        this.select_mode = select_mode;
    }

    @Override
    public String toString() {
        return "FileItem{" +
                "date=" + date +
                ", size=" + size +
                ", isDirectory=" + isDirectory +
                ", permission='" + permission + '\'' +
                ", name='" + name + '\'' +
                ", format_size='" + format_size + '\'' +
                ", duration='" + duration + '\'' +
                ", duration_long=" + duration_long +
                ", path='" + path + '\'' +
                ", isHeader=" + isHeader +
                ", header_title=" + header_title +
                ", select_mode=" + select_mode +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileItem fileItem = (FileItem) o;
        // Calls equals on this object's name and path directly, so both must be non-null here;
        // hashCode uses the same two fields, so equal items hash alike, which list removal and
        // hash maps depend on.
        return name.equals(fileItem.name) && path.equals(fileItem.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path);
    }
}
