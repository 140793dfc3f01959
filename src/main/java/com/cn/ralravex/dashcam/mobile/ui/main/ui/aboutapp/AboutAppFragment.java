/*
 * Shows the settings screen as a swipe-refreshable list built from the current remote device info
 * and from the camera list held by the shared P2PCameraBusiness instance. Two sources rebuild the
 * whole list: the device-info LiveData observer, which also caches the latest value, and the
 * camera refresh listener, which reuses that cached value. Both call obtainAbout and hand the
 * result to the adapter, which replaces its rows. Row taps come back through onItemClick, where a
 * header tap toggles isSpread and rebuilds. The header's add button opens a dialog that checks an
 * IP and makes a new camera the selected one.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.aboutapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.P2PCV100Camera;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceInfo;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.BaseFragment;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camerainfo.CameraInfoActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.DividerItemDecoration;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.web.WebActivity;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutAppFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AboutAppItemAdapter.OnItemClick, Observer<Boolean> {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AboutAppItemAdapter itemAdapter;
    /**
     * Shared business object: generateCameraItem reads its camera list, and the add dialog hands
     * it the newly selected camera.
     */
    private P2PCameraBusiness p2PCameraBusiness = P2PCameraBusiness.getInstance();
    /**
     * Rebuilds from curRemoteDeviceInfo instead of the list it is given, because
     * generateCameraItem reads the cameras from p2PCameraBusiness itself. It uses itemAdapter, so
     * it is registered in onCreateView, after the adapter exists, and removed again in
     * onDestroyView.
     */
    private P2PCameraBusiness.CameraRefreshListener cameraRefreshListener = new P2PCameraBusiness.CameraRefreshListener() {
        public void onListRefreshed(List<P2PCV100Camera> list) {
            List<AboutAppEntity> items = obtainAbout(curRemoteDeviceInfo);
            itemAdapter.addItemAll(items);
        }
    };

    /**
     * Latest device info received from LiveData; it is null until the first value arrives, and
     * obtainAbout then substitutes an empty RemoteDeviceInfo.
     */
    private RemoteDeviceInfo curRemoteDeviceInfo;
    /**
     * Registered with the view lifecycle owner in onCreateView, so it stops receiving values once
     * the view is destroyed. Each value is cached and then turned into fresh rows.
     */
    private final Observer<RemoteDeviceInfo> device_info = new Observer<RemoteDeviceInfo>() {
        @Override
        public void onChanged(RemoteDeviceInfo newDeviceInfo) {
            curRemoteDeviceInfo = newDeviceInfo;
            List<AboutAppEntity> items = obtainAbout(newDeviceInfo);
            itemAdapter.addItemAll(items);
        }
    };
    /**
     * Whether the camera rows under the header are shown. Header taps flip it and every rebuild
     * reads it, so the expanded state survives refreshes from either listener.
     */
    private boolean isSpread = false;
    /**
     * The dialog's views are kept as fields because the dialog is built once and reused, and the
     * click listeners read these fields on every tap.
     */
    private EditText et_cam_ip;
    private EditText et_cam_name;
    private View cancel;
    private View ok;
    /**
     * Created on the first add click and reused afterwards, so text entered earlier stays in the
     * inputs the next time the dialog opens.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_app, container, false);
        // The inflated root is itself the SwipeRefreshLayout, which is why it can be cast
        // directly.
        mSwipeRefreshLayout = (SwipeRefreshLayout) root;
        RecyclerView rv = root.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rv.setItemAnimator(itemAnimator);
        rv.setLayoutManager(layoutManager);
        itemAdapter = new AboutAppItemAdapter();
        itemAdapter.setOnItemClick(this);
        rv.setAdapter(itemAdapter);
        rv.addItemDecoration(new DividerItemDecoration(inflater.getContext(),
                true, true));
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeHomeIcon();
        }
        // A new subscription is made each time a view is created, tied to that view's lifecycle
        // rather than to the fragment's.
        RalravexApp.getCamDeviceInfo().observe(getViewLifecycleOwner(), device_info);
        Log.i("AboutFragment", "observe device_info");
        // This is added on every view creation and removed in onDestroyView, which keeps one
        // registration per live view.
        p2PCameraBusiness.addCameraRefreshListener(cameraRefreshListener);
        itemAdapter.setAddCameraListaner(new AboutAppItemAdapter.AddCameraListaner() {
            @Override
            public void onAddClicked() {
                // The dialog and its listeners are built only on the first click; later clicks
                // just show the same instance again.
                if (alertDialog == null) {
                    View view = getLayoutInflater().inflate(R.layout.dialog_add_camera, null);
                    et_cam_ip = view.findViewById(R.id.et_ip);
                    et_cam_name = view.findViewById(R.id.et_name);
                    cancel = view.findViewById(R.id.cancel);
                    ok = view.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty IP shows a toast and leaves the dialog open.
                            if (TextUtils.isEmpty(et_cam_ip.getText())) {
                                ToastUtils.show(getActivity(), "Camera IP can't be empty");
                            } else {
                                // dotted IPv4 address, first octet non-zero
                                String patten = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
                                Pattern pattern = Pattern.compile(patten);
                                Matcher matcher = pattern.matcher(et_cam_ip.getText());
                                if (matcher.matches()) {
                                    // For a valid IP, builds a camera from the name and IP, marks
                                    // it selected and not on the LAN, and makes it the business
                                    // object's selected camera. It then asks for a device-info
                                    // refresh and closes the dialog. The name field is not checked
                                    // and may be empty; an invalid IP keeps the dialog open with a
                                    // toast.
                                    P2PCV100Camera p2PCV100Camera = new P2PCV100Camera();
                                    p2PCV100Camera.setName(et_cam_name.getText().toString());
                                    p2PCV100Camera.setIp(et_cam_ip.getText().toString());
                                    p2PCV100Camera.setSelected(true);
                                    p2PCV100Camera.setLan(false);
                                    p2PCameraBusiness.setSelectedCamera(p2PCV100Camera);
                                    RalravexApp.refreshSelectedDeviceInfo();
                                    alertDialog.dismiss();
                                } else {
                                    ToastUtils.show(getActivity(), "Camera IP invalid");
                                }

                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // The builder uses the hosting activity as its context.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setView(view);
                    alertDialog = dialog.create();
                }
                alertDialog.show();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so its callback no longer touches this
        // view's adapter after the view is gone.
        P2PCameraBusiness.getInstance().removeCameraRefreshListener(cameraRefreshListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests fresh device info each time the fragment resumes; the rows change when the
        // device_info observer receives a new value.
        RalravexApp.refreshSelectedDeviceInfo();
    }

    /**
     * Always rebuilds the full row list in this order: camera header, camera rows (only while
     * isSpread), language, app version and policy. Example: collapsed gives 4 rows. Expanded with
     * 2 cameras gives 6. Expanded with no cameras gives 5, because one placeholder row is added.
     */
    private List<AboutAppEntity> obtainAbout(RemoteDeviceInfo remoteDeviceInfo) {
        List<AboutAppEntity> appEntities = new ArrayList<>();
        RemoteDeviceInfo remoteDeviceInfo1 = null;
        // The substitute lets the language and version generators call getters without a null
        // check; their subtitles then come from a fresh RemoteDeviceInfo.
        if (remoteDeviceInfo == null) {
            remoteDeviceInfo1 = new RemoteDeviceInfo();
        } else {
            remoteDeviceInfo1 = remoteDeviceInfo;
        }
        AboutAppEntity cameraItemHeader = generateCameraHeaderItem();
        cameraItemHeader.setSpread(isSpread);
        appEntities.add(cameraItemHeader);
        if (isSpread) {
            List<AboutAppEntity> cameraItems = generateCameraItem();
            appEntities.addAll(cameraItems);
        }
        AboutAppEntity appLanguage = generateLanguage(remoteDeviceInfo1);
        appEntities.add(appLanguage);
        AboutAppEntity appVersion = generateAppVersion(remoteDeviceInfo1);
        appEntities.add(appVersion);
        AboutAppEntity policy = generatePolicy();
        appEntities.add(policy);
        return appEntities;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ((MainActivity) getActivity()).setTitle(getString(R.string.settings));
        ((MainActivity) getActivity()).getFilterDrawer().locked_closed();
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once; the list changes only if the refresh request results in a new
        // LiveData value.
        mSwipeRefreshLayout.setRefreshing(false);
        RalravexApp.refreshSelectedDeviceInfo();
    }

    @Override
    public void onItemClick(View item, AboutAppEntity appEntity, int position) {
        // Any exception thrown while handling a tap, such as no app being able to open the guide
        // link, is printed and swallowed.
        try {
            switch (appEntity.getItem_type()) {
                case AboutAppEntity.TYPE_CAMERA_HEADER:
                    // header click expands or collapses the camera list
                    isSpread = !isSpread;
                    // The rebuild reuses curRemoteDeviceInfo, so the language and version rows
                    // keep their current values.
                    List<AboutAppEntity> items = obtainAbout(curRemoteDeviceInfo);
                    itemAdapter.addItemAll(items);
                    itemAdapter.notifyDataSetChanged();
                    break;
                case AboutAppEntity.TYPE_CAMERA_INFO:
                    // Only online cameras open the info screen, with their RemoteDeviceInfo passed
                    // under CameraInfoActivity.KEY_CAMERA_INFO. The empty-list placeholder never
                    // reaches this branch, because it has no right icon and so gets no click
                    // listener.
                    if (appEntity.pcv100Camera.isOnline()) {
                        Intent intent = new Intent(item.getContext(), CameraInfoActivity.class);
                        intent.putExtra(CameraInfoActivity.KEY_CAMERA_INFO, appEntity.pcv100Camera.getRemoteDeviceInfo());
                        item.getContext().startActivity(intent);
                    }
                    break;
                // Language and version rows have right icon -1, so the adapter gives them no
                // listener, and these cases do nothing.
                case AboutAppEntity.TYPE_LANGUAGE:
                    break;
                case AboutAppEntity.TYPE_VERSION:
                    break;
                case AboutAppEntity.TYPE_GUIDE:
                    // Hands the guide link to whichever installed app handles a view intent for
                    // it.
                    Intent use_guide_intent = new Intent(Intent.ACTION_VIEW);
                    Uri use_guide_url = Uri.parse("https://www.ralravex.com/video-telematics/");
                    use_guide_intent.setData(use_guide_url);
                    startActivity(use_guide_intent);
                    break;
                case AboutAppEntity.TYPE_POLICY:

                    // The asset path is passed under the Intent.ACTION_SEND key, so WebActivity
                    // has to read that same key.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra(Intent.ACTION_SEND, "file:android_asset/web/policy.html");
                    startActivity(intent);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChanged(Boolean refreshing) {
        // Mirrors the given value onto the swipe spinner.
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    private AboutAppEntity generatePolicy() {
        AboutAppEntity appEntity = new AboutAppEntity();
        appEntity.setIcon(R.mipmap.policy_statement);
        appEntity.setRight_icon(R.mipmap.icon_right);
        appEntity.setTitle(getString(R.string.policy_statement));
        // A null subtitle makes the adapter clear the row's tip text.
        appEntity.setSub_title(null);
        appEntity.setItem_type(AboutAppEntity.TYPE_POLICY);
        return appEntity;
    }

    private AboutAppEntity generateAppGuide(RemoteDeviceInfo remoteDeviceInfo) {
        AboutAppEntity appGuide = new AboutAppEntity();
        appGuide.setRight_icon(R.mipmap.icon_right);
        appGuide.setIcon(R.mipmap.use_guide);
        appGuide.setTitle(getString(R.string.use_guide));
        appGuide.setSub_title(null);
        appGuide.setItem_type(AboutAppEntity.TYPE_GUIDE);
        return appGuide;
    }

    private AboutAppEntity generateAppVersion(RemoteDeviceInfo remoteDeviceInfo) {
        AboutAppEntity appVersion = new AboutAppEntity();
        appVersion.setIcon(R.mipmap.app_version);
        appVersion.setTitle(getString(R.string.app_version));
        appVersion.setSub_title(remoteDeviceInfo.getApp_version());
        // A right icon of -1 makes the adapter hide the arrow and leave the row without a click
        // listener.
        appVersion.setRight_icon(-1);
        appVersion.setItem_type(AboutAppEntity.TYPE_VERSION);
        return appVersion;
    }

    private AboutAppEntity generateLanguage(RemoteDeviceInfo remoteDeviceInfo) {
        AboutAppEntity appLanguage = new AboutAppEntity();
        appLanguage.setIcon(R.mipmap.app_language);
        appLanguage.setTitle(getString(R.string.app_language));
        appLanguage.setSub_title(remoteDeviceInfo.getApp_language());
        appLanguage.setRight_icon(-1);
        appLanguage.setItem_type(AboutAppEntity.TYPE_LANGUAGE);
        return appLanguage;
    }

    private AboutAppEntity generateCameraHeaderItem() {
        AboutAppEntity appEntity = new AboutAppEntity();
        // The right icon keeps the header clickable for expanding and collapsing; the adapter
        // separately wires the add button for TYPE_CAMERA_HEADER rows.
        appEntity.setRight_icon(R.mipmap.icon_down);
        appEntity.setIcon(R.mipmap.icon_camera_status);
        appEntity.setTitle(getString(R.string.camera_status));
        appEntity.setMiddle_icon(R.mipmap.ic_add);
        appEntity.setItem_type(AboutAppEntity.TYPE_CAMERA_HEADER);
        return appEntity;
    }

    private List<AboutAppEntity> generateCameraItem() {
        List<AboutAppEntity> aboutAppEntities = new ArrayList<>();
        AboutAppEntity appEntity = new AboutAppEntity();
        List<P2PCV100Camera> p2PCV100Cameras = p2PCameraBusiness.getP2PCV100Cameras();
        // With no cameras, a single placeholder is added with no title, no icon and the not-found
        // subtitle. The adapter colors that subtitle alarm red because the row is TYPE_CAMERA_INFO
        // with an empty title.
        if (p2PCV100Cameras.size() == 0) {
            appEntity.setRight_icon(-1);
            appEntity.setSub_title(getString(R.string.camera_not_find));
            appEntity.setItem_type(AboutAppEntity.TYPE_CAMERA_INFO);
            aboutAppEntities.add(appEntity);
        } else {
            for (P2PCV100Camera cameras : p2PCV100Cameras) {
                AboutAppEntity aboutAppEntity = new AboutAppEntity();
                aboutAppEntity.setItem_type(AboutAppEntity.TYPE_CAMERA_INFO);
                // Busy is checked before online: a busy camera is also marked online.
                if (cameras.isBusy()) {
                    aboutAppEntity.setIcon(R.drawable.sp_dot_busy);
                } else if (cameras.isOnline()) {
                    aboutAppEntity.setIcon(R.drawable.sp_dot_online);
                } else {
                    aboutAppEntity.setIcon(R.drawable.sp_dot_offine);
                }
                aboutAppEntity.setTitle(new StringBuilder(cameras.getName()).append(" ").append("IP addr.-").append(cameras.getIp()).toString());
                aboutAppEntity.setSub_title("info");
                aboutAppEntity.setItem_type(AboutAppEntity.TYPE_CAMERA_INFO);
                // Kept on the row so onItemClick can check isOnline and pass the camera's
                // RemoteDeviceInfo.
                aboutAppEntity.pcv100Camera = cameras;
                aboutAppEntity.setRight_icon(R.mipmap.icon_right);
                aboutAppEntities.add(aboutAppEntity);
            }
        }
        return aboutAppEntities;
    }
}
