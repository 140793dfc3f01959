/*
 * Keeps the process-wide state of the app: the single Application instance, a persistent install
 * id, shared typefaces and one LiveData holding information about the selected camera. onCreate
 * seeds that LiveData with an offline placeholder, asks the selected camera for fresh details over
 * HTTP, and registers a receiver that repeats the request shortly after each network state change.
 * Each HTTP result replaces the selected camera in P2PCameraBusiness with a new P2PCV100Camera
 * that copies address, LAN flag, port and selection from the previous one. A 301 error code yields
 * a busy placeholder, and a request error marks the camera offline.
 */
package com.cn.ralravex.dashcam.mobile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceInfo;
import com.cn.ralravex.dashcam.mobile.service.data.ReturnData;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp.DeviceInfo;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.module.host.common.utils.GsonUtils;

import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * @Description: 存放 application 的全局变量
 */
public class RalravexApp extends Application {

    /**
     * Set at the start of onCreate; generateEmpty and the HTTP callbacks read it through getApp,
     * so they must not run before then.
     */
    private static RalravexApp mInstance;
    private static P2PCameraBusiness p2PCameraBusiness;
    /**
     * Static and created at class load, so observers can subscribe before onCreate, but they first
     * receive a value once the offline placeholder is posted in onCreate.
     */
    private static final MutableLiveData<RemoteDeviceInfo> camDeviceInfoMutableLiveData = new MutableLiveData<>();
    /**
     * Created with the Application, so its Handler is bound to the thread that builds the
     * Application.
     */
    private final WifiReceiver wifiReceiver = new WifiReceiver();
    private static final String DEVICE_INFO_TAG = "device_info_tag";
    private static String uid;
    public static Typeface ali_regular;
    public static Typeface ali_medium;
    public static Typeface ali_bold;

    /**
     * Most recent placeholder; replaced by a busy version when the camera answers with error code
     * 301.
     */
    private static RemoteDeviceInfo emptyDeviceInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before generateEmpty and refreshSelectedDeviceInfo, which both resolve strings
        // and the package name through getApp.
        mInstance = this;
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG); // 输出debug日志

        emptyDeviceInfo = generateEmpty(false);
        // Observers start from an offline placeholder until a request for the selected camera
        // succeeds.
        camDeviceInfoMutableLiveData.setValue(emptyDeviceInfo);

        // The business object has to be assigned before refreshSelectedDeviceInfo, which
        // dereferences it without a null check.
        p2PCameraBusiness = P2PCameraBusiness.getInstance();

        // Returns at once if no camera is selected yet; the receiver registered below triggers
        // later refreshes.
        refreshSelectedDeviceInfo();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);

        // 生成uid
        SharedPreferences sharedPreferences = getSharedPreferences("sp_ralravex_app", Context.MODE_PRIVATE);
        // An id is created only when none is stored, so it stays the same across launches until
        // the app data is cleared.
        uid = sharedPreferences.getString("uid", "");
        if (TextUtils.isEmpty(uid)) {
            // A random UUID with its dashes removed gives 32 hex characters.
            uid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uid", uid);
            // commit writes synchronously, so the id is on disk before onCreate returns.
            editor.commit();
        }

        // Loads three font files from assets; if one fails, the exception is only printed and that
        // typeface and any later ones stay null, so users of these fields must allow for null.
        try {
            ali_regular = Typeface.createFromAsset(getAssets(), "font/alibabasans_regular.otf");
            ali_medium = Typeface.createFromAsset(getAssets(), "font/alibabasans_medium.otf");
            ali_bold = Typeface.createFromAsset(getAssets(), "font/alibabasans_bold.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before onCreate has run, afterwards the stored or freshly created id.
     */
    public static String getUid() {
        return uid;
    }

    /**
     * 获取当前全局变量（application）
     */
    public static RalravexApp getApp() {
        return mInstance;
    }

    public static MutableLiveData<RemoteDeviceInfo> getCamDeviceInfo() {
        return camDeviceInfoMutableLiveData;
    }

    /**
     * Builds the placeholder shown when no live data is available; the status string is "camera
     * busy" when isCameraBusy is true and "Offline" otherwise, most text fields are empty strings,
     * and the address is null.
     */
    private static RemoteDeviceInfo generateEmpty(boolean isCameraBusy) {
        RemoteDeviceInfo remoteDeviceInfo = new RemoteDeviceInfo();
        remoteDeviceInfo.setDevice_name(getApp().getResources().getString(R.string.app_name));
        remoteDeviceInfo.setCamera_info("Detail");
        remoteDeviceInfo.setCamera_status(isCameraBusy ? "camera busy" : "Offline");
        remoteDeviceInfo.setApp_language("English");
        remoteDeviceInfo.setEnglish(true);
        // Default preview state as a JSON string: not live, no stream URL, preview camera id of
        // -1.
        remoteDeviceInfo.setCameraPreviewState("{\"isLving\": false,\"needUpdateUrl\": true,\"previewCameraId\": -1,\"rtmpUrl\": \"\"}");
        remoteDeviceInfo.setApp_version(getAppVersion(getApp()));
        remoteDeviceInfo.setUse_guide("");
        remoteDeviceInfo.setPolicy_statement("");
        remoteDeviceInfo.setApplication_version("");
        remoteDeviceInfo.setSsid("");
        remoteDeviceInfo.setPassword("");
        remoteDeviceInfo.setImei("");
        remoteDeviceInfo.setAddress(null);
        remoteDeviceInfo.setSignal("");
        remoteDeviceInfo.setS_n("");
        remoteDeviceInfo.setLocal_storage("");
        remoteDeviceInfo.setSd_card_format("");
        remoteDeviceInfo.setSd_card_model_no("");
        remoteDeviceInfo.setSd_card_size("");
        remoteDeviceInfo.setSd_card_type("");
        remoteDeviceInfo.setSd_card_used_space("");
        return remoteDeviceInfo;
    }

    /**
     * Sends one asynchronous request to the selected camera's info URL and records the outcome in
     * the selected camera and, on success or error code 301, in the LiveData.
     */
    public static void refreshSelectedDeviceInfo() {
        if (p2PCameraBusiness.getSelectedCamera() == null) {
            return;
        }
        // 获取设备信息
        HttpUtils.get_cam_device_info(
                p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_GET_INFO(),
                new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i(DEVICE_INFO_TAG, "onSuccess " + result);
                        try {
                            ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                            // A successful reply carries a second JSON document in its data field,
                            // parsed here into DeviceInfo.
                            if (returnData.isSuccess()) {

                                RemoteDeviceInfo remoteDeviceInfo = new RemoteDeviceInfo();
                                DeviceInfo deviceInfo = GsonUtils.fromJson(returnData.getData(), DeviceInfo.class);
                                remoteDeviceInfo.setApplication_version(deviceInfo.getApplication_version());
                                remoteDeviceInfo.setSsid(deviceInfo.getSsid());
                                remoteDeviceInfo.setPassword(deviceInfo.getPassword());
                                remoteDeviceInfo.setImei(deviceInfo.getImei());
                                remoteDeviceInfo.setSignal(deviceInfo.getSignal());
                                remoteDeviceInfo.setS_n(deviceInfo.getS_n());
                                remoteDeviceInfo.setLocal_storage(deviceInfo.getLocal_storage());
                                remoteDeviceInfo.setSd_card_format(deviceInfo.getSd_card_format());
                                remoteDeviceInfo.setSd_card_model_no(deviceInfo.getSd_card_model_no());
                                remoteDeviceInfo.setSd_card_size(deviceInfo.getSd_card_size());
                                remoteDeviceInfo.setSd_card_type(deviceInfo.getSd_card_type());
                                remoteDeviceInfo.setSd_card_used_space(deviceInfo.getSd_card_used_space());
                                remoteDeviceInfo.setBackCamDsm(deviceInfo.isBackCamDsm());
                                remoteDeviceInfo.setFrontCamAdas(deviceInfo.isFrontCamAdas());
                                remoteDeviceInfo.setFrontCamWidth(deviceInfo.getFrontCamWidth());
                                remoteDeviceInfo.setFrontCamHeight(deviceInfo.getFrontCamHeight());
                                // Display strings come from resources, unlike the fixed English
                                // strings in the placeholder.
                                remoteDeviceInfo.setCamera_info(getApp().getString(R.string.detail));
                                remoteDeviceInfo.setCamera_status(getApp().getString(R.string.online));
                                remoteDeviceInfo.setApp_language(getApp().getString(R.string.english));
                                remoteDeviceInfo.setApp_version(getAppVersion(getApp()));
                                remoteDeviceInfo.setEnglish(true);
                                remoteDeviceInfo.setCameraPreviewState(deviceInfo.getCameraPreviewState());
                                remoteDeviceInfo.setDevice_name(deviceInfo.getDevice_name());

                                // setValue is the main-thread LiveData update, so this callback
                                // has to be delivered on the main thread.
                                camDeviceInfoMutableLiveData.setValue(remoteDeviceInfo);

                                // A new camera object replaces the selection rather than updating
                                // it; the device IMEI becomes the camera id, and connection
                                // details are read from the camera that was selected when this
                                // reply arrived.
                                P2PCV100Camera p2PCV100Camera = new P2PCV100Camera();
                                p2PCV100Camera.setRemoteDeviceInfo(remoteDeviceInfo);
                                p2PCV100Camera.setName(remoteDeviceInfo.getDevice_name());
                                p2PCV100Camera.setIp(p2PCameraBusiness.getSelectedCamera().getIp());
                                p2PCV100Camera.setCamID(remoteDeviceInfo.getImei());
                                p2PCV100Camera.setLan(p2PCameraBusiness.getSelectedCamera().isLan());
                                p2PCV100Camera.setOnline(true);
                                p2PCV100Camera.setSelected(p2PCameraBusiness.getSelectedCamera().isSelected());
                                p2PCV100Camera.setPort(p2PCameraBusiness.getSelectedCamera().getPort());
                                p2PCameraBusiness.setSelectedCamera(p2PCV100Camera);
                            } else {
                                // Any other failure code leaves both the LiveData and the
                                // selection unchanged.
                                if (301 == returnData.getErrorCode()) {
                                    // The camera replied, so it is marked online and busy, with
                                    // the busy placeholder and no camera id set.
                                    emptyDeviceInfo = generateEmpty(true);
                                    camDeviceInfoMutableLiveData.setValue(emptyDeviceInfo);
                                    P2PCV100Camera p2PCV100Camera = new P2PCV100Camera();
                                    p2PCV100Camera.setRemoteDeviceInfo(emptyDeviceInfo);
                                    p2PCV100Camera.setIp(p2PCameraBusiness.getSelectedCamera().getIp());
                                    p2PCV100Camera.setLan(p2PCameraBusiness.getSelectedCamera().isLan());
                                    p2PCV100Camera.setOnline(true);
                                    p2PCV100Camera.setBusy(true);
                                    p2PCV100Camera.setSelected(p2PCameraBusiness.getSelectedCamera().isSelected());
                                    p2PCV100Camera.setPort(p2PCameraBusiness.getSelectedCamera().getPort());
                                    p2PCameraBusiness.setSelectedCamera(p2PCV100Camera);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing or null errors, for example a missing data field or a
                            // selection cleared meanwhile, are only printed and leave the state as
                            // it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The LiveData is left untouched here; only the selected camera is
                        // updated.
                        Log.i(DEVICE_INFO_TAG, "onError " + ex.getMessage());

                        try {
                            // Copies the previous camera, keeping its device info and camera id,
                            // with online set to false.
                            P2PCV100Camera p2PCV100Camera = new P2PCV100Camera();
                            p2PCV100Camera.setRemoteDeviceInfo(p2PCameraBusiness.getSelectedCamera().getRemoteDeviceInfo());
                            p2PCV100Camera.setIp(p2PCameraBusiness.getSelectedCamera().getIp());
                            p2PCV100Camera.setCamID(p2PCameraBusiness.getSelectedCamera().getCamID());
                            p2PCV100Camera.setLan(p2PCameraBusiness.getSelectedCamera().isLan());
                            p2PCV100Camera.setOnline(false);
                            p2PCV100Camera.setSelected(p2PCameraBusiness.getSelectedCamera().isSelected());
                            p2PCV100Camera.setPort(p2PCameraBusiness.getSelectedCamera().getPort());
                            p2PCameraBusiness.setSelectedCamera(p2PCV100Camera);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Log.i(DEVICE_INFO_TAG, "onCancelled " + cex.getMessage());
                    }

                    @Override
                    public void onFinished() {
                        Log.i(DEVICE_INFO_TAG, "onFinished ");
                    }
                });
    }

    /**
     * Reacts to network state broadcasts by pointing the selection at the LAN camera when one is
     * reachable and then scheduling a refresh.
     */
    public static class WifiReceiver extends BroadcastReceiver {
        private static final String TAG = "wifiReceiver";
        /**
         * Runs the refresh on the thread the receiver was created on, which keeps LiveData updates
         * off other threads.
         */
        private final Handler handler = new Handler();
        private final Runnable refreshDeviceTask = new Runnable() {
            @Override
            public void run() {
                refreshSelectedDeviceInfo();
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(DEVICE_INFO_TAG, "onReceive " + intent.getAction());

            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // When connected to the LAN device, the selection is reset to a default camera at
                // the fixed LAN host and port, with no device info and an empty id, until the
                // refresh fills them in.
                if (HttpUtils.isConnectLANDevice()) {
                    P2PCV100Camera defaultP2PCamera = new P2PCV100Camera();
                    defaultP2PCamera.setRemoteDeviceInfo(null);
                    defaultP2PCamera.setIp(HttpUtils.LAN_HOST);
                    defaultP2PCamera.setCamID("");
                    defaultP2PCamera.setLan(true);
                    defaultP2PCamera.setOnline(true);
                    defaultP2PCamera.setSelected(true);
                    defaultP2PCamera.setPort(HttpUtils.LAN_PORT);
                    p2PCameraBusiness.setSelectedCamera(defaultP2PCamera);
                }

                // Cancelling any pending refresh before posting a new one means a burst of
                // broadcasts within 200 ms sends a single request, 200 ms after the last one.
                handler.removeCallbacks(refreshDeviceTask);
                handler.postDelayed(refreshDeviceTask, 200);
            }
        }
    }

    /**
     * Returns the installed version name, or an empty string if the package cannot be found; a
     * null version name in the package info is returned as null.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
