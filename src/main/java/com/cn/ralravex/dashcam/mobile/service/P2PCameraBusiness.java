/*
 * Keeps one shared list of cameras and the camera marked as selected, restores the last selection
 * from shared preferences, and tells registered listeners whenever the list changes. getInstance
 * builds the instance on first use. Its constructor rebuilds a camera from the saved name, IP and
 * LAN flag and passes it through setSelectedCamera, which writes the preferences back and fires
 * the listeners. removeTempCamera and removeLanCamera prune the list and fire the same callback.
 * isCameraOnline checks the selected camera before an action and shows a toast when it refuses.
 */
package com.cn.ralravex.dashcam.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide holder of the camera list and the selected camera. The selection is saved in
 * "sp_ralravex_app" so it survives restarts.
 */
public class P2PCameraBusiness {
    /**
     * Receivers get the live list itself rather than a copy, so later edits to the list show
     * through.
     */
    public interface CameraRefreshListener{
        void onListRefreshed(List<P2PCV100Camera> newCameras);
    }

    private static P2PCameraBusiness mInstance;

    private List<P2PCV100Camera> p2PCV100Cameras = new ArrayList<>();

    private P2PCV100Camera selectedCamera;

    /**
     * Kept in registration order; registering the same listener twice makes it fire twice, and
     * remove takes out one occurrence.
     */
    private List<CameraRefreshListener> cameraRefreshListeners = new ArrayList<>();

    private P2PCameraBusiness(){
        // These keys must match the ones written in saveSelectedCamera; an empty saved IP leaves
        // selectedCamera null.
        SharedPreferences preferences = RalravexApp.getApp().getSharedPreferences("sp_ralravex_app", Context.MODE_PRIVATE);
        String name = preferences.getString("lastDeviceName", "");
        String ip = preferences.getString("lastDeviceIP", "");
        boolean isLan = preferences.getBoolean("lastDeviceLan", false);
        if(!TextUtils.isEmpty(ip)){
            P2PCV100Camera selectedCamera = new P2PCV100Camera();
            selectedCamera.setName(name);
            selectedCamera.setIp(ip);
            selectedCamera.setSelected(true);
            selectedCamera.setLan(isLan);
            // No listener can be registered yet because the instance is still being built, so this
            // call only fills the list and rewrites the same preferences.
            setSelectedCamera(selectedCamera);
        }
    }

    private void saveSelectedCamera(P2PCV100Camera camera){

        SharedPreferences sharedPreferences = RalravexApp.getApp().getSharedPreferences("sp_ralravex_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("lastDeviceName", camera.getName());
        editor.putString("lastDeviceIP", camera.getIp());
        editor.putBoolean("lastDeviceLan", camera.isLan());
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    public void addCameraRefreshListener(CameraRefreshListener listener){
        cameraRefreshListeners.add(listener);
    }

    public void removeCameraRefreshListener(CameraRefreshListener listener){
        cameraRefreshListeners.remove(listener);
    }


    public List<P2PCV100Camera> getP2PCV100Cameras() {
        return p2PCV100Cameras;
    }

    public static P2PCameraBusiness getInstance(){
        if (mInstance==null){
            synchronized (P2PCameraBusiness.class){
                if (mInstance == null){
                    mInstance = new P2PCameraBusiness();
                }
            }
        }
        return mInstance;
    }


    /**
     * Replaces the whole list: after the clear it holds only the given camera at index 0, flagged
     * as selected. A null argument fails at setSelected.
     */
    public void setSelectedCamera(P2PCV100Camera selectedCamera) {

        p2PCV100Cameras.clear();

        this.selectedCamera = selectedCamera;

        p2PCV100Cameras.add(0, selectedCamera);

        for(P2PCV100Camera temp : p2PCV100Cameras){
            temp.setSelected(false);
        }

        this.selectedCamera.setSelected(true);

        p2PCV100Cameras.remove(this.selectedCamera);

        p2PCV100Cameras.add(0, this.selectedCamera);

        // Preferences are saved before listeners run, so a listener that reads them sees the new
        // selection.
        saveSelectedCamera(this.selectedCamera);

        for (CameraRefreshListener cameraRefreshListener : cameraRefreshListeners){
            cameraRefreshListener.onListRefreshed(p2PCV100Cameras);
        }
    }

    /**
     * Entries with an empty camID, which is the default for a new camera, are removed through the
     * iterator so the list can shrink while it is being walked.
     */
    public void removeTempCamera(){
        Iterator<P2PCV100Camera> iterator = p2PCV100Cameras.iterator();
        while(iterator.hasNext()){
            if(TextUtils.isEmpty(iterator.next().getCamID())){
                iterator.remove();
            }
        }

        for (CameraRefreshListener cameraRefreshListener : cameraRefreshListeners){
            cameraRefreshListener.onListRefreshed(p2PCV100Cameras);
        }
    }

    /**
     * Removes only the first LAN camera it finds. It then drops the selection if that selection is
     * a LAN camera, and listeners fire even when nothing was removed.
     */
    public void removeLanCamera(){
        for(int i = 0; i < p2PCV100Cameras.size(); i++){
            if(p2PCV100Cameras.get(i).isLan()){
                p2PCV100Cameras.remove(i);
                if(selectedCamera != null && selectedCamera.isLan()){
                    selectedCamera = null;
                }
                break;
            }
        }

        for (CameraRefreshListener cameraRefreshListener : cameraRefreshListeners){
            cameraRefreshListener.onListRefreshed(p2PCV100Cameras);
        }
    }

    public P2PCV100Camera getSelectedCamera(){
        return selectedCamera;
    }

    /**
     * Returns true only for a selected camera that is online and not busy. A busy camera shows the
     * occupied message, and a missing or offline one shows the connect prompt.
     */
    public boolean isCameraOnline(){
        if(selectedCamera != null && selectedCamera.isOnline()){
            if(selectedCamera.isBusy()){
                ToastUtils.show(RalravexApp.getApp(), RalravexApp.getApp().getString(R.string.camera_occupied));
                return false;
            }
            return true;
        }else{
            ToastUtils.show(RalravexApp.getApp(), RalravexApp.getApp().getResources().getString(R.string.connect_the_mobile_device_to_the_dash_cam));
            return false;
        }
    }

}
