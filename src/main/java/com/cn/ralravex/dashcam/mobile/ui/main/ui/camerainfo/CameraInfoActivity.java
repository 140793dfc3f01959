/*
 * Shows details of the connected dashcam as a tappable list and lets the user configure RTMP live
 * push for it. Device info arrives through the app-wide LiveData observed in onCreate, with the
 * launching intent's parcelable as a fallback in onResume. Each arrival is turned into list rows
 * by obtainAbout and handed to the adapter. Item clicks are matched by row title: local storage
 * opens another screen, while the RTMP row builds a dialog once and keeps its views in fields. The
 * RTMP settings are sent through startRtmp, which acts only while the activity is between onResume
 * and onStop and the camera is online.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camerainfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceInfo;
import com.cn.ralravex.dashcam.mobile.service.data.ReturnData;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp.AboutAppEntity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp.AboutAppItemAdapter;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.DividerItemDecoration;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.localstorage.LocalStorageActivity;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;
import com.cn.ralravex.module.host.common.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.xutils.common.Callback;

public class CameraInfoActivity extends BaseActivity
        implements Observer<RemoteDeviceInfo>, SwipeRefreshLayout.OnRefreshListener, AboutAppItemAdapter.OnItemClick {

    public static final String KEY_CAMERA_INFO = "KEY_CAMERA_INFO";
    private AboutAppItemAdapter itemAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private P2PCameraBusiness p2PCameraBusiness;
    private RemoteDeviceInfo curRemoteDeviceInfo;
    /**
     * This observer is the one registered in onCreate. Unlike the activity's own onChanged, it
     * also stores the info in curRemoteDeviceInfo, which onResume and the RTMP dialog read later.
     */
    private final Observer<RemoteDeviceInfo> device_info = new Observer<RemoteDeviceInfo>() {
        @Override
        public void onChanged(RemoteDeviceInfo info) {
            curRemoteDeviceInfo = info;
            List<AboutAppEntity> about = obtainAbout(info);
            itemAdapter.addItemAll(about);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info);
        // Spinner labels. Positions 0 and 1 become curCameraId, matching the front and interior
        // ids noted in CameraPreviewState.
        cameras = new String[]{getResources().getString(R.string.front_camera), getResources().getString(R.string.interior_camera)};
        AppbarUtils.setToolBar(this, getString(R.string.cancel), getResources().getString(R.string.camera_info), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        RecyclerView list = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(layoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        itemAdapter = new AboutAppItemAdapter();
        itemAdapter.setOnItemClick(this);
        list.setAdapter(itemAdapter);
        list.addItemDecoration(new DividerItemDecoration(
                getApplicationContext(),
                true, true));

        View view = findViewById(R.id.tool_bar);
        // Moves the toolbar content below the status bar by using the status bar height as top
        // padding, keeping the other paddings.
        view.setPadding(view.getPaddingLeft(),
                BarUtils.getStatusBarHeight(),
                view.getPaddingRight(),
                view.getPaddingBottom());

        // Created on the UI thread in onCreate, so delayed runnables such as the RTMP resend run
        // on that thread.
        handler = new Handler();

        p2PCameraBusiness = P2PCameraBusiness.getInstance();

        // Bound to this activity's lifecycle, so updates arrive only while it is started, and the
        // observer is removed when the activity is destroyed.
        RalravexApp.getCamDeviceInfo().observe(this, device_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        Intent intent = getIntent();
        // The observer already became active at start and delivered the app-wide info, which is
        // never older than this intent snapshot; the snapshot is only used when nothing came.
        if (curRemoteDeviceInfo == null) {
            curRemoteDeviceInfo = intent.getParcelableExtra(KEY_CAMERA_INFO);
        }
        List<AboutAppEntity> about = obtainAbout(curRemoteDeviceInfo);
        itemAdapter.addItemAll(about);

    }

    @Override
    protected void onStop() {
        super.onStop();
        isResume = false;
    }

    /**
     * Creates a plain row with no right icon (-1), appends it to the given list, and returns it so
     * the caller can set its title and subtitle in list order.
     */
    private AboutAppEntity getEntity(List<AboutAppEntity> list) {
        AboutAppEntity aboutAppEntity = new AboutAppEntity();
        aboutAppEntity.setItem_type(AboutAppEntity.TYPE_NORMAL);
        aboutAppEntity.setRight_icon(-1);
        list.add(aboutAppEntity);
        return aboutAppEntity;
    }

    private List<AboutAppEntity> obtainAbout(RemoteDeviceInfo info) {
        List<AboutAppEntity> list = new ArrayList<>();

        // Missing info gives an empty list rather than a partly filled one.
        if (info == null) return list;

        AboutAppEntity aboutAppEntity = getEntity(list);
        aboutAppEntity.setTitle(getString(R.string.ip_address));
        // Looking up the selected camera may throw. The IP row is then kept with no subtitle
        // instead of aborting the whole list.
        try {
            aboutAppEntity.setSub_title(p2PCameraBusiness.getSelectedCamera().getIp());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AboutAppEntity aboutAppEntity7 = getEntity(list);
        aboutAppEntity7.setTitle(getString(R.string.application_version));
        aboutAppEntity7.setSub_title(info.getApplication_version());

        AboutAppEntity aboutAppEntity2 = getEntity(list);
        aboutAppEntity2.setTitle(getString(R.string.ssid));
        aboutAppEntity2.setSub_title(info.getSsid());

        AboutAppEntity aboutAppEntity3 = getEntity(list);
        aboutAppEntity3.setTitle(getString(R.string.password));
        aboutAppEntity3.setSub_title(info.getPassword());


        AboutAppEntity aboutAppEntity4 = getEntity(list);
        aboutAppEntity4.setTitle(getString(R.string.imei));
        aboutAppEntity4.setSub_title(info.getImei());


        AboutAppEntity aboutAppEntity5 = getEntity(list);
        aboutAppEntity5.setTitle(getString(R.string.signal));
        aboutAppEntity5.setSub_title(info.getSignal());

        // Seven rows in all. This is the only row that gets the arrow icon, and its title must
        // equal the string that onItemClick compares against to open LocalStorageActivity.
        AboutAppEntity aboutAppEntity6 = getEntity(list);
        aboutAppEntity6.setTitle(getString(R.string.local_storage));
        aboutAppEntity6.setSub_title(info.getLocal_storage());
        aboutAppEntity6.setRight_icon(R.mipmap.icon_right);
        return list;
    }

    @Override
    public void onChanged(RemoteDeviceInfo deviceInfo) {
        List<AboutAppEntity> list = obtainAbout(deviceInfo);
        itemAdapter.addItemAll(list);
    }

    @Override
    public void onRefresh() {
        // Stops the refresh indicator at once; pulling down does not reload the device info.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private AlertDialog alertDialog = null;
    private Handler handler;
    private TextView tv_tips;
    private CheckBox cb_start;
    private ViewGroup ll_container_start;
    private View btn_clear;
    private EditText et_rtmp_push_url;
    private View btn_start_live;
    private AppCompatSpinner spinner_camera;
    String[] cameras;
    /**
     * True from onResume to onStop. startRtmp therefore still sends while the activity is paused
     * but not after it stops, and this includes the delayed resend.
     */
    private boolean isResume;
    /**
     * The spinner position, which startRtmp sends as the camera id in text form.
     */
    private int curCameraId = 0;

    @Override
    public void onItemClick(View view, AboutAppEntity aboutAppEntity, int position) {
        if (Objects.equals(aboutAppEntity.getTitle(), getString(R.string.rtmp_push))) {

            // The dialog and its views are built on the first click and reused. Later opens only
            // refill the URL and camera from the preview state.
            if (alertDialog == null) {
                View view1 = getLayoutInflater().inflate(R.layout.dialog_config_rtmp, null);
                tv_tips = view1.findViewById(R.id.tv_tips);

                cb_start = view1.findViewById(R.id.cb_start);
                ll_container_start = view1.findViewById(R.id.ll_container_start);
                ll_container_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row toggles the checkbox, not just the box itself.
                        cb_start.setChecked(!cb_start.isChecked());
                    }
                });

                btn_clear = view1.findViewById(R.id.clear);
                btn_clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_rtmp_push_url.setText("");
                    }
                });

                btn_start_live = view1.findViewById(R.id.btn_start_live);
                btn_start_live.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the camera is offline, nothing is sent, no message is shown and the
                        // dialog stays open.
                        if (!p2PCameraBusiness.isCameraOnline()) return;
                        String rtmp_url = et_rtmp_push_url.getText().toString();
                        if (!TextUtils.isEmpty(rtmp_url) && rtmp_url.toLowerCase().startsWith("rtmp://")) {
                            startRtmp(rtmp_url);
                            // send the configuration again after a delay
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startRtmp(rtmp_url);
                                }
                            }, 8 * 1000);
                            alertDialog.dismiss();
                        } else {
                            ToastUtils.show(getApplicationContext(), getString(R.string.rtmp_url_invalidate));
                        }
                    }
                });

                et_rtmp_push_url = view1.findViewById(R.id.et_rtmp_push_url);
                et_rtmp_push_url.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // emptyChanged starts true, so only the very first text change is skipped;
                        // on first open that change is the prefill set after show. Every later
                        // change is validated, including clearing, which then shows the invalid
                        // tip.
                        if (emptyChanged) {
                            emptyChanged = false;
                            return;
                        }
                        //判断是否为RTMP地址
                        String text = et_rtmp_push_url.getText().toString();

                        boolean b = Pattern.matches("rtmp://[^\\x{4e00}-\\x{9fa5}\\n\\r\\s]{3,}", text);

                        if (!b) {
                            tv_tips.setText(R.string.rtmp_url_invalidate);
                            ToastUtils.show(getApplicationContext(), R.string.rtmp_url_invalidate);
                        } else {
                            tv_tips.setText("");
                        }
                    }
                });

                spinner_camera = view1.findViewById(R.id.spinner_camera);
                // The labels come from cameras, so the spinner position equals the index in that
                // array.
                spinner_camera.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cameras));
                spinner_camera.setSelection(0);
                spinner_camera.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        curCameraId = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                AlertDialog.Builder builder = new AlertDialog
                        .Builder(this);
                builder.setView(view1);
                alertDialog = builder.create();
            }
            alertDialog.show();
            try {
                // Fills the dialog from the device's preview-state JSON. A null
                // curRemoteDeviceInfo, unparsable JSON or a null result lands in the catch and
                // leaves the fields as they were.
                CameraPreviewState cameraPreviewState = GsonUtils.fromJson(curRemoteDeviceInfo.getCameraPreviewState(), CameraPreviewState.class);
                et_rtmp_push_url.setText(cameraPreviewState.rtmpUrl);
                // A previewCameraId of -1 (the field default) or any other negative falls back to
                // position 0. Changing the selection fires onItemSelected, which updates
                // curCameraId.
                spinner_camera.setSelection(cameraPreviewState.previewCameraId >= 0 ? cameraPreviewState.previewCameraId : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Objects.equals(aboutAppEntity.getTitle(), getString(R.string.local_storage))) {
            startActivity(new Intent(this, LocalStorageActivity.class));
        }
    }

    /**
     * Target type for GsonUtils.fromJson of the device's preview state. In this class only rtmpUrl
     * and previewCameraId are read.
     */
    public static class CameraPreviewState {
        public boolean isLving = false;
        public int previewCameraId = -1; // front: 0, interior: 1
        public String rtmpUrl = "";
        public boolean needUpdateUrl = true; // true：更新地址
    }

    /**
     * Guards a single skipped validation: the watcher sets it to false on the first text change,
     * and nothing in this class sets it back.
     */
    private boolean emptyChanged = true;

    private void startRtmp(final String rtmp_url) {
        if (!isResume) return;
        if (!p2PCameraBusiness.isCameraOnline()) return;
        // Sends the URL, the camera id as decimal text (1 becomes "1") and the checkbox state to
        // the selected camera's RTMP endpoint. cb_start is always set by then, because startRtmp
        // is only called from the dialog's start button.
        HttpUtils.updateRTMPState(
                p2PCameraBusiness.getSelectedCamera().GET_URL_DEVICE_UPDATE_RTMP_STATE(),
                rtmp_url,
                "" + curCameraId,
                cb_start.isChecked(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("GeneRtmp", "updateRTMPState " + result);
                        ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                        // Only a reported failure shows a toast; a successful reply gives the user
                        // no message.
                        if (returnData.isSuccess()) {
                            String data = returnData.getData();
                            boolean b = "success".equals(data);
                        } else {
                            ToastUtils.show(getApplicationContext(), R.string.rtmp_config_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network errors and cancellations are only logged, so the user sees no
                        // feedback for them.
                        Log.i("GeneRtmp", "updateRTMPState onError " + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        Log.i("GeneRtmp", "updateRTMPState onCancelled " + cex.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

}
