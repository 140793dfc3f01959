/*
 * Finds the recorded videos on device storage, narrows them by time, event and camera filters, and
 * deletes selected files, publishing results through three LiveData values. loadData runs
 * listVideos on a fixed pool of six threads. listVideos picks the video root by Android version
 * and hands it to listMediaCommon, which walks the date folders in reverse name order. The result
 * is a flat list in which each folder's header item comes before its files. Only the scan started
 * most recently may publish, which the UI thread checks against schedule_load_data.
 * deleteSelectItem removes files in the background, posts the final progress and starts an
 * unfiltered reload. The scan also deletes stray top-level files and nested folders.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.home;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.util.FIleUtils;
import com.cn.ralravex.dashcam.mobile.util.MediaFile;
import com.cn.ralravex.module.host.common.utils.ConvertUtils;
import com.cn.ralravex.module.host.common.utils.SDCardUtils;
import com.cn.ralravex.module.host.common.utils.ThreadUtils;
import com.cn.ralravex.module.host.communication.file.CriteriaCamera;
import com.cn.ralravex.module.host.communication.file.CriteriaEvent;
import com.cn.ralravex.module.host.communication.file.TimeMeetEvent;
import com.cn.ralravex.module.host.communication.file.VideoFileInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeViewModel extends ViewModel {
    /**
     * True while a scan runs. The fragment mirrors it on the swipe spinner.
     */
    private final MutableLiveData<Boolean> refresh_state = new MutableLiveData();
    /**
     * Delete progress as a percentage.
     */
    private final MutableLiveData<Integer> dialog_progress_state = new MutableLiveData();
    /**
     * The flat list of header and file items from the latest scan.
     */
    private final MutableLiveData<ArrayList<VideoFileInfo>> refresh_data = new MutableLiveData();
    /**
     * The scan started last. The UI callback compares itself to this field to decide whether its
     * results may be published.
     */
    private ThreadUtils.BaseTask<Void> schedule_load_data;
    /**
     * Written on the pool thread during a delete, then read in the UI runnable that posts it.
     */
    int delete_progress = 0;
    private Context context;

    public HomeViewModel(Context context) {
        this.context = context.getApplicationContext();
    }

    public MutableLiveData<Boolean> getRefreshState() {
        return refresh_state;
    }

    public MutableLiveData<ArrayList<VideoFileInfo>> getRefresh_data() {
        return refresh_data;
    }

    /**
     * Unfiltered variant used after deletions. Empty filter strings skip the time filter.
     */
    public void loadData() {
        if (schedule_load_data != null) {
            // cancel(false) does not interrupt a scan that is already running, which is why the
            // identity check below is still needed.
            schedule_load_data.cancel(false);
        }

        // LiveData.setValue must run on the main thread, so loadData must be called from it. The
        // fragment's callbacks and the runnable in deleteSelectItem both do so.
        refresh_state.setValue(true);

        schedule_load_data = new ThreadUtils.BaseTask<Void>() {

            @Override
            public Void doInBackground() {

                ArrayList<VideoFileInfo> files = listVideos("", "", "");
                ThreadUtils.runOnUiThread(() -> {
                    // A newer request has replaced this scan, which cancel could not stop once
                    // running, so its results are dropped.
                    if (schedule_load_data != this) {
                        return;
                    }
                    refresh_state.setValue(false);
                    refresh_data.setValue(files);
                });
                return null;
            }
        };

        ThreadUtils.executeByFixed(6, schedule_load_data);

    }

    public void loadData(final String time_type, final String event_type, final String camera_type) {
        if (schedule_load_data != null) {
            schedule_load_data.cancel(false);
        }

        refresh_state.setValue(true);

        schedule_load_data = new ThreadUtils.BaseTask<Void>() {

            @Override
            public Void doInBackground() {
                ArrayList<VideoFileInfo> files = listVideos(time_type, event_type, camera_type);
                ThreadUtils.runOnUiThread(() -> {
                    // A newer request has replaced this scan, which cancel could not stop once
                    // running, so its results are dropped.
                    if (schedule_load_data != this) {
                        return;
                    }
                    refresh_state.setValue(false);
                    refresh_data.setValue(files);
                });
                return null;
            }
        };

        ThreadUtils.executeByFixed(6, schedule_load_data);

    }

    /**
     * Before API 24 the primary external storage directory is used. From API 24 on, the mounted
     * volumes are searched instead.
     */
    public synchronized CharSequence getStorageDirectories() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getStorageDirectoriesNew();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Returns the directory of a mounted volume, read-write or read-only, whose path equals the
     * first entry of SDCardUtils.getSDCardInfo(). If several volumes match, the last one wins. If
     * none matches, the result is an empty string.
     */
    public synchronized CharSequence getStorageDirectoriesNew() {
        String path = "";
        StorageManager stormgr = context.getSystemService(StorageManager.class);
        List<StorageVolume> volumes = stormgr.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            String state = volume.getState();
            if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) || state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                final File dir = FIleUtils.getVolumeDirectory(volume);
                if (TextUtils.equals(SDCardUtils.getSDCardInfo().get(0).getPath(), dir.getAbsolutePath())) {
                    path = dir.getAbsolutePath();
                }

            }
        }
        return path;
    }

    private ArrayList<VideoFileInfo> listVideos(String time_type, String event_type, String camera_type) {
        String video_path = null;
        // Above API 29 the app-specific external files directory is used. Otherwise the path is
        // built as the storage directory followed by /ralravex/video.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // above Android 10: app-specific external storage
            video_path = RalravexApp.getApp().getExternalFilesDir("ralravex/video").getAbsolutePath();
        } else {
            video_path = getStorageDirectories() + File.separator + "ralravex/video";
        }
        return listMediaCommon(video_path, time_type, event_type, camera_type);
    }

    private ArrayList<VideoFileInfo> listMediaCommon(CharSequence dirToList, String time_type, String event_type, String camera_type) {


        File root = new File(dirToList.toString());
        ArrayList<VideoFileInfo> fileItemList = new ArrayList<VideoFileInfo>();

        // An unreadable or missing root yields an empty list.
        if (root.canRead() && root.isDirectory()) {
            // date folders only; stray files at the top level are removed
            File[] files = root.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (!pathname.isDirectory()) {
                        pathname.delete();
                        return false;
                    }
                    return true;
                }
            });
            if (files != null) {
                if (!TextUtils.isEmpty(time_type)) {
                    // The time filter has two parts separated by ':'. TimeMeetEvent tests them
                    // against folder names. A filter without the ':' leaves the days unfiltered.
                    String[] times = time_type.split(":", -1);
                    if (times.length > 1) {
                        TimeMeetEvent timeMeetEvent = new TimeMeetEvent(times[0], times[1]);
                        ArrayList<File> fileArrayList = new ArrayList<>();
                        for (int i = 0; i < files.length; i++) {
                            if (timeMeetEvent.meetName(files[i].getName())) {
                                fileArrayList.add(files[i]);
                            }
                        }

                        files = fileArrayList.toArray(new File[0]);


                    }
                }
                // Folders are sorted in reverse name order, so yyyyMMdd-named folders list the
                // latest day first.
                Arrays.sort(files, (o1, o2) -> -o1.getName().compareTo(o2.getName()));
            }


            if (files != null) {
                for (File file : files) {
                    // Inside a date folder, nested directories are deleted and only files that
                    // MediaFile reports as video are kept.
                    File[] child = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                pathname.delete();
                                return false;
                            }
                            return MediaFile.isVideoFileType(pathname.getAbsolutePath()) ? true : false;
                        }
                    });

                    if (child != null && child.length > 0) {
                        List<VideoFileInfo> fileItems = new ArrayList<>();
                        // Files are sorted in reverse name order as well.
                        Arrays.sort(child, (o1, o2) -> -o1.getName().compareTo(o2.getName()));
                        for (File file1 : child) {
                            FileItem fileItem = new FileItem();
                            fileItem.setName(file1.getName());
                            fileItem.setSize(file1.length());
                            fileItem.setDate(file1.lastModified());
                            fileItem.setPermission(parseFilePermission(file1));
                            fileItem.setDirectory(file1.isDirectory());
                            fileItem.setFormat_size(ConvertUtils.byte2FitMemorySize(fileItem.getSize(), 1));
                            fileItem.setPath(file1.getAbsolutePath());
                            try {
                                fileItem.setDuration("60s"); //force set to 60s
                                fileItem.setDuration_long(60L);
                            } catch (Exception e) {
                                file1.delete();
                                continue;
                            }
                            fileItems.add(fileItem);
                        }

                        // The event filter applies first and the camera filter second. Each one
                        // parses its filter string and keeps only the matching items.
                        CriteriaEvent eventCriteria = new CriteriaEvent();
                        fileItems = eventCriteria.meetEvent(fileItems, eventCriteria.parseMeet(event_type));
                        CriteriaCamera cameraCriteria = new CriteriaCamera();
                        fileItems = cameraCriteria.meetEvent(fileItems, cameraCriteria.parseMeet(camera_type));

                        // A header is added only when some files survive both filters, so a folder
                        // filtered down to nothing gets no header in the grid.
                        if (!fileItems.isEmpty()) {
                            FileItem header = new FileItem();
                            header.setHeader(true);
                            // An eight-character name is split like a date, so ABCDEFGH becomes
                            // ABCD-EF-GH. The second dash goes at index 7 because the first insert
                            // shifted the text by one.
                            if (file.getName().length() == 8) {
                                StringBuilder stringBuilder = new StringBuilder(file.getName());
                                stringBuilder.insert(4, '-');
                                stringBuilder.insert(7, '-');
                                header.setHeader_title(stringBuilder.toString());
                            } else {
                                header.setHeader_title(file.getName());
                            }
                            fileItemList.add(header);
                            fileItemList.addAll(fileItems);
                        }
                    } else {
                        // A folder with no video files is deleted. File.delete only removes an
                        // empty directory, so a folder that still holds other files stays.
                        file.delete();
                    }
                }
            }
        }
        return fileItemList;
    }

    /**
     * Returns the METADATA_KEY_DURATION string, in milliseconds, or "0" if any step throws. The
     * retriever is released in the finally block whatever happens.
     */
    public static String getRingDuring(String mUri) {
        String duration = "0";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

            if (mUri != null) {
                mmr.setDataSource(mUri);
            }

            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
            }

        }
        return duration;
    }

    /**
     * Truncates to whole seconds with a floor of one second: 999 ms gives "1s" and 61500 ms gives
     * "61s".
     */
    private static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        if (totalSeconds == 0) {
            return "1s";
        }
        return (totalSeconds) + "s";
    }

    /**
     * Builds a Unix-style flag string from the three access checks. A file that is readable and
     * writable but not executable gives "rw".
     */
    public static String parseFilePermission(File file) {
        String per = "";
        if (file.canRead()) {
            per += "r";
        }
        if (file.canWrite()) {
            per += "w";
        }
        if (file.canExecute()) {
            per += "x";
        }

        return per;
    }

    /**
     * Each entry is cast to FileItem, and the list must not be empty because the step is 100
     * divided by its size. With 3 items the step is 33, so progress goes 33, then 66, then is
     * forced to 100 on the last item. With 150 items the step is 0, and only that final override
     * reaches 100.
     */
    public void deleteSelectItem(List<VideoFileInfo> fileItemList) {
        delete_progress = 0;
        ThreadUtils.executeByFixed(6, new ThreadUtils.BaseTask<Object>() {
            @Override
            public Object doInBackground() {
                int dt = 100 / fileItemList.size();

                for (int i = 0; i < fileItemList.size(); i++) {
                    FileItem item = (FileItem) fileItemList.get(i);
                    new File(item.getPath()).delete();
                    delete_progress += dt;
                    if (i == (fileItemList.size() - 1)) {
                        delete_progress = 100;
                    }
                }

                // Progress is posted once, after the loop, so an observer sees 100 and no
                // intermediate values.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog_progress_state.setValue(delete_progress);
                        // The reload passes no filters, so the list published after a delete
                        // ignores the drawer's current time, event and camera choices.
                        loadData();
                    }
                });
                return null;
            }
        });

    }

    public MutableLiveData<Integer> getDialog_progress_state() {
        return dialog_progress_state;
    }
}
