/*
 * Fetches the selected camera's recorded-file list over HTTP, groups it under section headers, and
 * exposes it as LiveData for a screen to observe, along with refresh and progress state. loadData
 * stores the three filters it was given, so deleteSelectItem can reload the same view after a
 * successful delete. downloadItems starts one download per file and reports progress as a packed
 * string through dialog_progress_state. Every started download is kept so cancelDownTask can stop
 * them together. All three network operations first check that the camera is online and send no
 * request otherwise.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.dashcam.mobile.service.data.ReturnData;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.module.host.common.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class CamVideoViewModel extends ViewModel {
    private static final String TAG = "CamVideoViewModel";
    private Context context;
    private P2PCameraBusiness p2PCameraBusiness;

    /**
     * Carries download progress text in the layout described inside downloadItems; -1 as the first
     * part marks a failed file.
     */
    private final MutableLiveData<String> dialog_progress_state;
    /**
     * True while a list request is in flight; each callback of that request sets it back to false.
     */
    private final MutableLiveData<Boolean> refresh_state;
    private final MutableLiveData<List<RemoteDeviceFile>> load_data;
    /**
     * Filters from the last loadData call, replayed after a delete so the list keeps the same
     * view.
     */
    private String time_type;
    private String event_type;
    private String camera_type;
    /**
     * Every download handle started by downloadItems, held until cancelDownTask cancels and clears
     * them; nothing else removes entries.
     */
    List<Callback.Cancelable> downloadingTasks;

    public CamVideoViewModel(Context context) {
        this.context = context;
        dialog_progress_state = new MutableLiveData<>();
        time_type = "";
        event_type = "";
        camera_type = "";
        refresh_state = new MutableLiveData<>();
        load_data = new MutableLiveData<>();
        downloadingTasks = new ArrayList<>();
        p2PCameraBusiness = P2PCameraBusiness.getInstance();
    }


    public MutableLiveData<Boolean> getRefreshState() {
        return refresh_state;
    }

    public LiveData<List<RemoteDeviceFile>> getRefresh_data() {
        return load_data;
    }

    /**
     * When the camera is offline nothing is set, so refresh_state keeps whatever value it had
     * before.
     */
    public void loadData(String time_type, String event_type, String camera_type) {
        if (!p2PCameraBusiness.isCameraOnline()) {
            return;
        }
        refresh_state.setValue(true);
        // Stored before the request so a later reload from deleteSelectItem uses these same
        // filters.
        this.time_type = time_type;
        this.event_type = event_type;
        this.camera_type = camera_type;
        Log.e(TAG, "loadData camera_type=" + camera_type + " event_type=" + event_type + " time_type="
                + time_type);
        HttpUtils.get_cam_video_file(p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_GET_VIDEO_FILES_INFO(), time_type, event_type, camera_type, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, " onSuccess = " + result);
                ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                if (returnData.isSuccess()) {
                    // A reply that is not a success leaves load_data unchanged and only ends the
                    // refresh.
                    List<RemoteDeviceFile> data = GsonUtils.listFromJson(returnData.getData(), RemoteDeviceFile.class);
                    List<RemoteDeviceFile> ret = new ArrayList<>();
                    // A header row is inserted whenever the prefix changes from the previous item,
                    // so the list must arrive ordered by prefix; the same prefix in two separate
                    // runs gets two headers.
                    String lastTitle = "";
                    for (RemoteDeviceFile remoteDeviceFile : data) {
                        // The prefix is the part of the name before the first underscore; it must
                        // have at least 6 characters for both inserts below to fit.
                        String currentTitle = remoteDeviceFile.getName().split("_")[0];
                        if (!lastTitle.equals(currentTitle)) {
                            RemoteDeviceFile temp = new RemoteDeviceFile();
                            temp.setHeader(true);
                            StringBuilder stringBuilder = new StringBuilder(currentTitle);
                            // Separators go after the fourth and sixth original characters, e.g.
                            // prefix 12345678 becomes 1234_56_78.
                            stringBuilder.insert(4, "_");
                            stringBuilder.insert(7, "_");
                            temp.setHeader_title(stringBuilder.toString());
                            ret.add(temp);
                            lastTitle = currentTitle;
                        }
                        ret.add(remoteDeviceFile);
                    }
                    load_data.setValue(ret);
                }
                refresh_state.setValue(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A message of exactly "timeout" is replaced by the localized busy text; any other
                // error message is shown as it is.
                ToastUtils.show(RalravexApp.getApp(), "timeout".equals(ex.getMessage()) ? context.getResources().getString(R.string.system_busy) : ex.getMessage());
                refresh_state.setValue(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                refresh_state.setValue(false);
            }

            @Override
            public void onFinished() {
                // Sets the refresh flag to false once more, as the other three callbacks do.
                refresh_state.setValue(false);
            }
        });
    }

    /**
     * Only a successful reply changes the list. An offline camera, a failed reply or an error
     * closes the dialog, and an error is shown as loadData shows it.
     */
    public void deleteSelectItem(List<RemoteDeviceFile> fileItems, RalravexProgressDialog deleteProgressDialog) {
        if (!p2PCameraBusiness.isCameraOnline()) {
            deleteProgressDialog.setTv_progress(-1);
            return;
        }
        HttpUtils.delete_cam_file(p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_DELETE_FILE(), fileItems, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                if (returnData.isSuccess()) {
                    // removeAll relies on RemoteDeviceFile equality to match the selected items;
                    // setting the same list back is what makes observers see the change, since
                    // mutating it alone notifies no one.
                    load_data.getValue().removeAll(fileItems);
                    load_data.setValue(load_data.getValue());
                    // 100 tells the dialog the delete succeeded, -1 that it failed.
                    deleteProgressDialog.setTv_progress(100);
                    // Reloads from the camera with the filters from the last loadData, so the
                    // shown list matches the device.
                    loadData(time_type, event_type, camera_type);
                } else {
                    deleteProgressDialog.setTv_progress(-1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.show(RalravexApp.getApp(), "timeout".equals(ex.getMessage()) ? context.getResources().getString(R.string.system_busy) : ex.getMessage());
                deleteProgressDialog.setTv_progress(-1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public MutableLiveData<String> getDialog_progress_state() {
        return dialog_progress_state;
    }

    /**
     * Cancels every download started since the last call, then empties the list so a later batch
     * starts fresh.
     */
    public void cancelDownTask() {
        for (Callback.Cancelable downloadTask : downloadingTasks) {
            downloadTask.cancel();
        }
        downloadingTasks.clear();
    }

    /**
     * Requests are started in a loop without waiting for earlier ones to finish, so progress from
     * several files can reach dialog_progress_state in turn.
     */
    public void downloadItems(List<RemoteDeviceFile> downItems) {
        int totalItem = downItems.size();
        Map<RemoteDeviceFile, Integer> down_index = new HashMap<>();
        if (!p2PCameraBusiness.isCameraOnline()) {
            return;
        }
        // Each file gets a 1-based position in the batch, kept in down_index so its callbacks can
        // report which file of how many they belong to.
        int index = 1;
        for (final RemoteDeviceFile remoteDeviceFile : downItems) {
            down_index.put(remoteDeviceFile, index);
            Callback.Cancelable downloadTask = HttpUtils.download_cam_file(
                    p2PCameraBusiness.getSelectedCamera(),
                    remoteDeviceFile,
                    new Callback.ProgressCallback<File>() {
                        @Override
                        public void onWaiting() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {

                            // Progress text: "<percent>_(<index>/<total>)_<isLastItem>"
                            int percent = (int) (current * 100 / total);
                            // For example, 512 of 1024 bytes for the second of three files gives
                            // 50_(2/3)_false; the last part is true only for the final file of the
                            // batch.
                            StringBuilder stringBuilder = new StringBuilder(percent + "_")
                                    .append("(")
                                    .append(down_index.get(remoteDeviceFile))
                                    .append("/")
                                    .append(totalItem)
                                    .append(")")
                                    .append("_")
                                    .append((down_index.get(remoteDeviceFile) == totalItem) + "");
                            dialog_progress_state.setValue(stringBuilder.toString());
                        }

                        @Override
                        public void onSuccess(File result) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ToastUtils.show(RalravexApp.getApp(), "timeout".equals(ex.getMessage()) ? context.getResources().getString(R.string.system_busy) : ex.getMessage());
                            // Same layout as the progress text, but with -1 in place of the
                            // percent, e.g. -1_(3/3)_true when the last file fails.
                            dialog_progress_state.setValue("-1_(" + down_index.get(remoteDeviceFile) + "/" + totalItem + ")_" + (down_index.get(remoteDeviceFile) == totalItem));
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    }
            );
            // Kept so cancelDownTask can stop this transfer.
            downloadingTasks.add(downloadTask);
            index++;
        }
    }

}
