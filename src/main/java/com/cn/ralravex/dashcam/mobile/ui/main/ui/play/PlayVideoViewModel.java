/*
 * Builds the list of video files that sit in the same folder as a chosen file and hands it out
 * through LiveData. loadData stores the chosen item, runs the folder scan on a ThreadUtils worker
 * and posts the result back on the main thread. listMediaCommon reuses the stored item when it
 * meets the same path. It builds a new FileItem for every other video, using the File's attributes
 * and the static duration and permission helpers.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.play;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.FileItem;
import com.cn.ralravex.dashcam.mobile.util.MediaFile;
import com.cn.ralravex.module.host.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayVideoViewModel extends ViewModel {
    private final Context context;
    /**
     * loadData returns this one instance on every call and sets a new list on it each time, so an
     * observer attached once sees each reload.
     */
    private MutableLiveData<List<FileItem>> items = new MutableLiveData<>();
    /**
     * This is the item from the latest loadData call. listMediaCommon compares each scanned path
     * against it, so it is assigned before the task is queued.
     */
    private FileItem current_item;

    public PlayVideoViewModel(Context context) {
        // The application context is kept, so the ViewModel holds no activity. It is used only by
        // Formatter.formatFileSize.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns at once with the LiveData; its value is set later, on the main thread, once the scan
     * ends.
     */
    public MutableLiveData<List<FileItem>> loadData(FileItem current_item){
        this.current_item=current_item;
        // The scan is handed to ThreadUtils.executeByFixed, with 6 as its size argument.
        ThreadUtils.executeByFixed(6, new ThreadUtils.BaseTask<Object>() {
            @Override
            public Object doInBackground() {
                String videoUrl = current_item.getPath();
                File file=new File(videoUrl);
                // The scan covers this parent folder, so the chosen file and its siblings both
                // appear in the result.
                String parent_path = file.getParent();

                // The folder scan runs here, on the worker. Only setValue runs in the main-thread
                // task, because it may only be called on the main thread.
                List<FileItem> video_items=listMediaCommon(parent_path);
                ThreadUtils.runOnUiThread(() -> {
                    items.setValue(video_items);
                });
                return null;
            }
        });
        return items;
    }

    private ArrayList<FileItem> listMediaCommon(CharSequence queryPath) {
        ArrayList<FileItem> videos=new ArrayList<FileItem>();

        // Keeps only video files; directories found in the folder are deleted
        File[] files = new File(queryPath.toString()).listFiles(
                pathname -> {
                    if (pathname.isDirectory()) {
                        pathname.delete();
                        return false;
                    }
                    return MediaFile.isVideoFileType(pathname.getAbsolutePath());
                });

        // The list keeps the order in which listFiles returns the entries; nothing here sorts it.
        for (File file : files) {
            // The chosen item is added as the same object rather than being rebuilt, so the
            // caller's instance is in the list with its fields unchanged.
            if(TextUtils.equals(current_item.getPath(),file.getAbsolutePath())){
                videos.add(current_item);
                continue;
            }

            FileItem video = new FileItem();
            video.setName(file.getName());
            video.setSize(file.length());
            video.setDate(file.lastModified());
            video.setPermission(parseFilePermission(file));
            // Directories were rejected by the filter above, so this is false for each entry added
            // here.
            video.setDirectory(file.isDirectory());
            video.setFormat_size(Formatter.formatFileSize(context, video.getSize()));
            video.setPath(file.getAbsolutePath());
            // getRingDuring gives "0" when no duration can be read, which parses to 0 and formats
            // as "00:00". For example, 125000 ms formats as "02:05".
            video.setDuration(stringForTime(Long.parseLong(getRingDuring(file.getAbsolutePath()))));
            video.setDuration_long(Long.parseLong(getRingDuring(file.getAbsolutePath())));
            videos.add(video);
        }
        return videos;
    }

    /**
     * Returns the duration in milliseconds as text, or "0" if the retriever throws or finds no
     * duration, as for a damaged file. The retriever is released on both paths.
     */
    public static String getRingDuring(String mUri){
        String duration=null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                mmr.setDataSource(mUri);
            }
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            duration = "";
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(duration) ? "0" : duration;
    }

    /**
     * Converts with integer division. 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so the
     * result is "1h:02m:05s". 65000 ms has no hours and falls to the short form "01:05".
     */
    public static String stringForTime(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%dh:%02dm:%02ds", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * The letters are appended in the fixed order r, w, x, and only for the checks that pass. A
     * readable, writable file gives "rw", and a file that passes no check gives "".
     */
    public static String parseFilePermission(File file) {
        String permission = "";

        if (file.canRead()) {
            permission += "r";
        }
        if (file.canWrite()) {
            permission += "w";
        }
        if (file.canExecute()) {
            permission += "x";
        }

        return permission;
    }
}
