/*
 * Talks over HTTP, through xUtils, to the dashcam's server on the phone's local Wi-Fi network.
 * Each request method builds RequestParams for a caller-supplied URL, adds the app uid as a
 * clientId header and sends it asynchronously, reporting to the caller's callback. File downloads
 * go through a single-thread executor into a per-title folder under the app's video directory. The
 * path is checked to stay inside that directory. A set of helpers checks whether the phone's Wi-Fi
 * address is on the camera's subnet and converts IPv4 addresses between dotted text and Wi-Fi
 * manager int order.
 */
package com.cn.ralravex.dashcam.mobile.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.module.host.common.utils.GsonUtils;
import com.cn.ralravex.module.host.common.utils.SDCardUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    public static final String LAN_HOST = "192.168.43.1";
    public static final String LAN_PORT = "2345";

    /**
     * Fixed base address of the camera's server; the URL constants below add each PATH value to
     * it.
     */
    public static final String URL_DEVICE_SERVER = "http://" + LAN_HOST + ":" + LAN_PORT;

    //device URL
    public static final String PATH_DEVICE_GET_INFO = "/device/get_device_info";
    public static final String PATH_DEVICE_GET_VIDEO_FILES_INFO = "/device/get_video_files_info";
    public static final String PATH_DEVICE_GET_VIDEO_THUMBNAIL_INFO = "/device/get_video_thumbnail_info";
    public static final String PATH_DEVICE_GET_CAMERA_STATE = "/device/get_camera_state";
    public static final String PATH_DEVICE_UPDATE_RTMP_STATE = "/device/update_rtmp_state";
    public static final String PATH_DEVICE_FORMAT_SDCARD = "/device/format_sdcard";
    public static final String PATH_DEVICE_DELETE_FILE = "/device/delete_file";

    public static final String URL_DEVICE_GET_INFO = URL_DEVICE_SERVER + "/device" + "/get_device_info";
    public static final String URL_DEVICE_DELETE_FILE = URL_DEVICE_SERVER + "/device" + "/delete_file";
    public static final String URL_DEVICE_GET_VIDEO_FILES_INFO = URL_DEVICE_SERVER + "/device" + "/get_video_files_info";
    public static final String URL_DEVICE_GET_VIDEO_THUMBNAIL_INFO = URL_DEVICE_SERVER + "/device" + "/get_video_thumbnail_info";
    public static final String URL_DEVICE_GET_CAMERA_STATE = URL_DEVICE_SERVER + "/device" + "/get_camera_state";
    public static final String URL_DEVICE_UPDATE_RTMP_STATE= URL_DEVICE_SERVER + "/device" + "/update_rtmp_state";
    /**
     * Downloads use the server root with the remote file's own path appended.
     */
    public static final String URL_DEVICE_DOWNLOAD_FILE= URL_DEVICE_SERVER;
    public static final String URL_DEVICE_FORMAT_SDCARD= URL_DEVICE_SERVER + "/device" + "/format_sdcard";


    //dsm url
    public static final String PATH_DSM_CALIBRATION = "/device/driver_assistance_calibration";
    public static final String URL_DSM_CALIBRATION = URL_DEVICE_SERVER + "/device" + "/driver_assistance_calibration";
    public static final String PATH_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS = "/device/get_driver_assistance_calibration_params";
    public static final String URL_GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS = URL_DEVICE_SERVER + "/device" + "/get_driver_assistance_calibration_params";


    /**
     * One worker thread, taking tasks in the order added, so file downloads run one after another.
     */
    private static PriorityExecutor priorityExecutor =
            new PriorityExecutor(1, true);

    public static void get_cam_device_info(String device_url, Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(device_url);
        params.addHeader("clientId", RalravexApp.getUid());
        x.http().get(params,commonCallback);
    }

    /**
     * The target is under ralravex/video, in a folder named after the header title with its dashes
     * removed. Above API 29 the app-specific external directory is used; otherwise the first
     * mounted SD card path is used.
     */
    public static Callback.Cancelable download_cam_file(P2PCV100Camera camera, RemoteDeviceFile deviceFile, Callback.ProgressCallback<File> callback){
        String baseDirectory = "";
        String directory = "";
        String filePath = "";
        // For API 30 and higher app-specific external storage is used; older versions use the
        // first mounted SD card path.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            baseDirectory = RalravexApp.getApp().getExternalFilesDir("ralravex/video/").getAbsolutePath();
            // Dashes are removed from the header title, so a title of A-B-C gives a folder named
            // ABC.
            directory = baseDirectory + File.separator + deviceFile.getHeader_title().replace("-","");
            filePath = directory + File.separator + deviceFile.getName();
        }else{
            baseDirectory = SDCardUtils.getMountedSDCardPath().get(0) + File.separator + "ralravex/video";
            directory = baseDirectory + File.separator + deviceFile.getHeader_title().replace("-","");
            filePath = directory + File.separator + deviceFile.getName();
        }
        // Rejects a target whose canonical form leaves the base, such as a file name containing
        // ../ segments, before any request is sent.
        if(!isInsideDirectory(baseDirectory, filePath)){
            throw new IllegalArgumentException("Invalid file path: " + filePath);
        }

        // Cancellable file download
        RequestParams params = new RequestParams(camera.get_URL_DEVICE_DOWNLOAD_FILE() + deviceFile.getPath());
        params.addHeader("clientId", RalravexApp.getUid());
        params.setSaveFilePath(filePath);
        // Auto-resume continues a partial file already at filePath. With auto-rename off, the file
        // stays at exactly that path.
        params.setCancelFast(true);
        params.setAutoResume(true);
        params.setExecutor(priorityExecutor);
        params.setAutoRename(false);
        // Without a caller callback the download still runs and only shows a toast on success;
        // errors and cancellation are silently dropped.
        return  x.http().get(params, callback != null ? callback : new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Toast.makeText(RalravexApp.getApp(), "success download " + result.getName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(Callback.CancelledException cex) { }
            @Override
            public void onFinished() {}
            @Override
            public void onWaiting() {}
            @Override
            public void onStarted() {}
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {}
        });
    }

    /**
     * Both paths are made canonical, which resolves . and .. segments. The base gets a trailing
     * separator so that a sibling such as /x/video2 does not match base /x/video. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(String baseDirectory, String path){
        try {
            String base = new File(baseDirectory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void delete_cam_file(String device_url, List<RemoteDeviceFile> files, Callback.CommonCallback<String> commonCallback){
        // The whole list is sent as one JSON string in a single form field.
        String filesBeDelete = GsonUtils.toJson(files);
        RequestParams params = new RequestParams(device_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.addBodyParameter("filesBeDelete",filesBeDelete);
        x.http().post(params, commonCallback);
    }

    public static void get_cam_video_file(String device_url, String dateIndex, String eventKey, String currentCameraNo,Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(device_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.addBodyParameter("time_type",dateIndex);
        params.addBodyParameter("event_type",eventKey);
        params.addBodyParameter("camera_type",currentCameraNo);
        // Listing video files allows 20 seconds to connect and 60 to read; the other requests here
        // without timeouts use the library defaults.
        params.setConnectTimeout(20000);
        params.setReadTimeout(60000);
        x.http().post(params,commonCallback);
    }

    public static void format_selected_sdcard(String device_url, Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(device_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.setConnectTimeout(20000);
        params.setReadTimeout(20000);
        x.http().get(params,commonCallback);
    }

    /**
     * Same request without extrinsic parameters; the null value means that field is left out.
     */
    public static void driverAssistanceCalibration(String dsm_url, String operate, int cameraPosition, Callback.CommonCallback<String> commonCallback){
        driverAssistanceCalibration(dsm_url, operate, cameraPosition, null, commonCallback);
    }

    public static void driverAssistanceCalibration(String dsm_url, String operate, int cameraPosition, String adasExtrinsicParams, Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(dsm_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.addBodyParameter("type",operate);
        // The extrinsic parameters field is only sent when it is non-empty.
        if(!TextUtils.isEmpty(adasExtrinsicParams)){
            params.addBodyParameter("adasExtrinsicParams",adasExtrinsicParams);
        }
        params.addBodyParameter("calibration",String.valueOf(cameraPosition));
        params.setConnectTimeout(20000);
        params.setReadTimeout(60000);
        x.http().post(params,commonCallback);
    }

    public static void getDriverAssistanceCalibrationParams(String dsm_url, String calibrationParams, Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(dsm_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.addBodyParameter("params",calibrationParams);
        params.setConnectTimeout(20000);
        params.setReadTimeout(60000);
        x.http().get(params,commonCallback);
    }

    public static void updateRTMPState(String device_url, String rtmpUrl, String cameraIndex, boolean start,Callback.CommonCallback commonCallback){
        RequestParams params = new RequestParams(device_url);
        params.addHeader("clientId", RalravexApp.getUid());
        params.addBodyParameter("rtmpUrl",rtmpUrl);
        params.addBodyParameter("cameraId",cameraIndex);
        // Sent as the text true or false.
        params.addBodyParameter("start",start + "");
        x.http().post(params,commonCallback);
    }

    public static void get_camera_state(String camera_state_url, Callback.CommonCallback<String> commonCallback){
        RequestParams params = new RequestParams(camera_state_url);
        params.addHeader("clientId", RalravexApp.getUid());
        x.http().get(params, commonCallback);
    }

    /**
     * Returns true only when the phone's current Wi-Fi address is in 192.168.43.x, the same subnet
     * as LAN_HOST.
     */
    public static boolean isConnectLANDevice(){
        Context context = RalravexApp.getApp().getApplicationContext();

        // get the local IP address from WifiManager
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if(wifiInfo != null){
            String ipAddress = int2Ip(wifiInfo.getIpAddress());
            if(!TextUtils.isEmpty(ipAddress)){
                return ipAddress.startsWith("192.168.43");
            }
        }

        return false;
    }

    public static int ip2Int(String ip){
        String[] ipArr = ip.split("\\.");
        int intIp = 0;

        for(int i=0;i<ipArr.length;i++){

            intIp |= Integer.parseInt(ipArr[i]) << (i*8);

        }
        return intIp;
    }

    /**
     * Inverse of ip2Int. The left shift by 24 - 8t moves byte t to the top, the mask keeps it and
     * the unsigned shift brings it down as 0 to 255. For 0x012BA8C0 that gives t=0 to 192 and t=3
     * to 1, so the result is 192.168.43.1.
     */
    public static String int2Ip(int i){
        String[] ips = new String[4];

        StringBuilder ipsb = new StringBuilder("");

        for(int t=0;t<4;t++){
            ips[t] = String.valueOf((i<<(24-(8*t))&0xFF000000)>>>24);
            ipsb.append(ips[t]);
            if(t<3){
                ipsb.append(".");
            }
        }
        return ipsb.toString();
    }

}
