/*
 * Shows the live preview of the selected dashboard camera, lets the user switch between the
 * interior and front camera, and drives two calibration flows on the device. The interior camera
 * gets a one-tap DSM calibration. The front camera gets an ADAS wizard: the user drags or steps a
 * horizon line and a center line over the preview, enters five vehicle distances, and then sends a
 * seven-field pipe-separated string through the same calibration request. Parameters stored on the
 * device are loaded into a LiveData, and an observer writes them to the summary rows. The current
 * wizard page lives in a field, and the two line positions live as Integer tags on their labels,
 * which the step, drag and save handlers all read. onCreateView must bind the views before
 * onResume repositions the overlays and restarts the preview.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.MutableLiveData;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.DriverAssistantCalibration;
import com.cn.ralravex.dashcam.mobile.service.data.DriverAssistantType;
import com.cn.ralravex.dashcam.mobile.service.data.ReturnData;
import com.cn.ralravex.dashcam.mobile.ui.GuidActivity;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.BaseFragment;
import com.cn.ralravex.dashcam.mobile.util.DsmStatusManager;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.dashcam.mobile.util.ScreenAdapterUtils;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.preview.PreviewClient;
import com.cn.ralravex.module.host.common.utils.GsonUtils;
import com.cn.ralravex.module.host.common.utils.KeyboardUtils;

import org.xutils.common.Callback;

/**
 * Hosts the preview and calibration overlays. It overrides live_video_switch from BaseFragment, so
 * the camera choice made here also decides which calibration controls appear.
 */
@SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
public class CamViewFragment extends BaseFragment {
    private static final String TAG = "CamViewFragment";
    // Interior camera selector. A tap starts the interior preview and swaps both selector icons to
    // mark it as checked.
    private ImageView img_interior;
    // Front camera selector, the mirror of img_interior. onResume also clicks it programmatically
    // when the preview client reports the front port as full screen.
    private ImageView img_front;
    // Camera switch controls. They are hidden on the three wizard pages and shown again on NONE
    // and START.
    private View llControl;
    // Label naming the camera that is previewed. Like llControl, it is hidden during the wizard.
    TextView textViewCam;
    // Created in onCreate with a 750 by 1334 design size and used only to inflate the scaled
    // layout in onCreateView.
    private ScreenAdapterUtils screenAdapterUtils;
    // Container that receives the preview surface. It is first bound from the fragment root, then
    // looked up again through the activity in onResume before the preview is restarted.
    private ViewGroup rl_surface_container;
    // Stays null until onResume finds the camera online. onStop therefore checks it before
    // stopping the preview.
    private PreviewClient previewClient;
    private P2PCameraBusiness p2PCameraBusiness;
    /**
     * dsm 校准
     */
    private View dsmCover, adasCover;
    private View layoutDsm;
    private View layoutAdas;
    // DSM result text, filled from the calibration code through getCalibrationString.
    private TextView tvCalibrationState;
    // ADAS result text, set when the wizard's save request returns or fails in transport.
    private TextView tvAdasCalibrationState;
    // Its tag, DSM or ADAS, is set by showStartCalibration and read by startCalibration as the
    // request type. It is bound to the same id as btnStartCalibration.
    private View btnCalibration;
    private View btnAdasCalibration;
    /**
     * adas 校准
     */
    private FrontCamCalibrationPage currFrontCamCalibrationPage;
    // Row of dot images, one per wizard page. setIndicator casts each child to ImageView.
    private ViewGroup layout_indicator;
    // Draggable horizon marker. It is placed by setting its top margin relative to adasCover.
    private ConstraintLayout layoutHorizonLine;
    // Draggable center marker. It is placed by setting its left margin relative to adasCover.
    private ConstraintLayout layoutCenterLine;
    // Bound to the same ids as btnCalibration and btnAdasCalibration.
    private TextView btnStartCalibration, btnStartAdasCalibration;
    // Summary values, written only by the LiveData observer.
    private TextView tvValueHorizonLine, tvValueCenterLine;
    private ImageView ivStatusHorizonLine, ivStatusCenterLine;
    private TextView tvValueVehicleWidth, tvValueCameraHeight, tvValueCameraToAxle,
            tvValueCameraToBumper, tvValueCameraToLeftWheel;
    private ImageView ivStatusVehicleWidth, ivStatusCameraHeight, ivStatusCameraToAxle,
            ivStatusCameraToBumper, ivStatusCameraToLeftWheel;
    // First wizard page, with the line position labels and their step buttons.
    private ScrollView layoutAdas2;
    // Shows the horizon position, for example "540px.". Its tag holds the same value as an
    // Integer.
    private TextView tvHorizonLine;
    private ConstraintLayout layoutHorizonLineUp, layoutHorizonLineDown;
    // Shows the signed center offset. Its tag holds the same value as an Integer.
    private TextView tvCenterLine;
    private ConstraintLayout layoutCenterLineLeft, layoutCenterLineRight;
    // Second and third wizard pages, holding the distance inputs.
    private LinearLayout layoutAdas3, layoutAdas4;
    private EditText etVehicleWidth, etCameraHeight, etCameraToAxle,
            etCameraToBumper, etCameraToLeftWheel;
    // Touch strips. Dragging on them moves the horizon line vertically and the center line
    // horizontally.
    private View viewHorizonLine, viewCenterLine;
    private ImageView ivVehicleWidthCameraWH;
    private ImageView ivBumperLeftWheel;
    // Starts with all fields null and sendSuccess false. When the fragment first starts, the
    // summary therefore shows "0" with failed icons until real values arrive.
    private final MutableLiveData<AdasExtrinsicParams> adasExtrinsicParamsLiveData = new MutableLiveData<>(new AdasExtrinsicParams());
    // One instance shared by all four step buttons, so only one long-press repeat runs at a time.
    private final CenterHorizonLineRunnable centerHorizonLineRunnable = new CenterHorizonLineRunnable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenAdapterUtils = ScreenAdapterUtils.getInstance(getContext(), 750, 1334);
        // The observer is bound to the fragment's lifecycle. It runs once the fragment is started,
        // which is after onCreateView has bound the summary views. Each of the seven rows shows
        // "0" with a failed icon when its field is null. Otherwise it shows the string as is, with
        // an icon chosen by the single sendSuccess flag. For example, values loaded from the
        // device have sendSuccess true, so every non-null row gets a success icon.
        adasExtrinsicParamsLiveData.observe(this, params -> {
            // A null value leaves the rows as they are.
            if (params == null) {
                return;
            }
            if (params.horizonLine == null) {
                tvValueHorizonLine.setText("0");
                ivStatusHorizonLine.setImageResource(R.drawable.status_failed);
            } else {
                tvValueHorizonLine.setText(params.horizonLine);
                ivStatusHorizonLine.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.centerLine == null) {
                tvValueCenterLine.setText("0");
                ivStatusCenterLine.setImageResource(R.drawable.status_failed);
            } else {
                tvValueCenterLine.setText(params.centerLine);
                ivStatusCenterLine.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.vehicleWidth == null) {
                tvValueVehicleWidth.setText("0");
                ivStatusVehicleWidth.setImageResource(R.drawable.status_failed);
            } else {
                tvValueVehicleWidth.setText(params.vehicleWidth);
                ivStatusVehicleWidth.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.cameraHeight == null) {
                tvValueCameraHeight.setText("0");
                ivStatusCameraHeight.setImageResource(R.drawable.status_failed);
            } else {
                tvValueCameraHeight.setText(params.cameraHeight);
                ivStatusCameraHeight.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.cameraToAxle == null) {
                tvValueCameraToAxle.setText("0");
                ivStatusCameraToAxle.setImageResource(R.drawable.status_failed);
            } else {
                tvValueCameraToAxle.setText(params.cameraToAxle);
                ivStatusCameraToAxle.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.cameraToBumper == null) {
                tvValueCameraToBumper.setText("0");
                ivStatusCameraToBumper.setImageResource(R.drawable.status_failed);
            } else {
                tvValueCameraToBumper.setText(params.cameraToBumper);
                ivStatusCameraToBumper.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }

            if (params.cameraToLeftWheel == null) {
                tvValueCameraToLeftWheel.setText("0");
                ivStatusCameraToLeftWheel.setImageResource(R.drawable.status_failed);
            } else {
                tvValueCameraToLeftWheel.setText(params.cameraToLeftWheel);
                ivStatusCameraToLeftWheel.setImageResource(params.sendSuccess ? R.drawable.status_success : R.drawable.status_failed);
            }
        });
    }

    // Inflates the scaled layout, binds the DSM and camera-switch views, and turns the tips text
    // into a link. It asks the host activity to start live video and binds the ADAS widgets
    // through initView. The request happens only when the host is a MainActivity.
    @Nullable
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = screenAdapterUtils.adapterViewWH(R.layout.fragment_cam_view);
        rl_surface_container = root.findViewById(R.id.rl_surface_container);
        dsmCover = root.findViewById(R.id.layout_dsm_cover);
        adasCover = root.findViewById(R.id.layout_adas_cover);
        layoutDsm = root.findViewById(R.id.layout_dsm);
        layoutAdas = root.findViewById(R.id.layout_adas);
        tvCalibrationState = root.findViewById(R.id.tv_calibration_state);
        tvAdasCalibrationState = root.findViewById(R.id.tv_adas_calibration_state);
        btnCalibration = root.findViewById(R.id.btn_start_calibration);
        btnAdasCalibration = root.findViewById(R.id.btn_start_adas_calibration);
        btnCalibration.setOnClickListener(this::onStartCalibration);
        // The ADAS button skips the START page and opens the first wizard page directly.
        btnAdasCalibration.setOnClickListener(v -> showFrontCamCalibrationPage(FrontCamCalibrationPage.HORIZON_CENTER_LINE));
        TextView tvDsmTips = root.findViewById(R.id.tv_dsm_tips1);
        // The link text is appended after a space, and every span covers only the appended part.
        // For example, with tips "Abc" and link "Link", dsText is "Abc Link", so the spans cover
        // indices 4 to 8.
        String originDsm = tvDsmTips.getText().toString();
        String ds = getResources().getString(R.string.dsm_tips);
        String dsText = originDsm + " " + ds;
        int specialTextStartIndex = dsText.length() - ds.length();
        int specialTextEndIndex = dsText.length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(dsText);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#005A9F"));// 设置特殊字体颜色
        spannableString.setSpan(span1, specialTextStartIndex, specialTextEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan underlineSpan = new UnderlineSpan();// 添加下划线
        spannableString.setSpan(underlineSpan, specialTextStartIndex, specialTextEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(getContext(), DsmTipsActivity.class));
            }
        };
        spannableString.setSpan(clickableSpan, specialTextStartIndex, specialTextEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod, the ClickableSpan would not receive taps on the text.
        tvDsmTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvDsmTips.setText(spannableString);

        textViewCam = root.findViewById(R.id.cam_view_info);
        llControl = root.findViewById(R.id.ll_control);

        img_interior = root.findViewById(R.id.img_interior);
        img_interior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the interior camera. live_video_switch returns early when the
                // camera is offline, but the icons below are still swapped.
                live_video_switch(true);
                img_interior.setImageResource(R.mipmap.ic_interior_checked);
                img_front.setImageResource(R.mipmap.ic_front_unchecked);
            }
        });

        img_front = root.findViewById(R.id.img_front);
        img_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                live_video_switch(false);
                img_interior.setImageResource(R.mipmap.ic_interior_unchecked);
                img_front.setImageResource(R.mipmap.ic_front_checked);
            }
        });

        // Plain cast after the type check. Other host activities skip this call.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).liveVideo();
        }
        p2PCameraBusiness = P2PCameraBusiness.getInstance();
        // Must run before onResume, because syncViewHeight posts layout changes for views that
        // initView binds.
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("Gene.PreviewClient", "CamViewFragment.onresume");
        syncViewHeight();
        if (!p2PCameraBusiness.isCameraOnline()) {
            return;
        }
        // The reply is parsed and logged only. Nothing in the fragment changes on success, error
        // or cancel.
        HttpUtils.updateRTMPState(p2PCameraBusiness.getSelectedCamera().GET_URL_DEVICE_UPDATE_RTMP_STATE(), "rtmp://", "-1", false, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("GeneRtmp", "updateRTMPState " + result);
                ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                if (returnData.isSuccess()) {
                    if ("success".equals(returnData.getData())) {
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("GeneRtmp", "updateRTMPState onError " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.i("GeneRtmp", "updateRTMPState onCancelled " + cex.getMessage());
            }

            @Override
            public void onFinished() {
            }
        });
        previewClient = PreviewClient.getInstance(getActivity(), p2PCameraBusiness.getSelectedCamera().getIp());
        rl_surface_container = getActivity().findViewById(R.id.rl_surface_container);

        // callOnClick runs the selector's listener without a touch event. The preview restart and
        // the calibration controls therefore follow the port the client remembers.
        if (previewClient.getFullScreenPort() == PreviewClient.FRONT_PORT) {
            img_front.callOnClick();
        } else if (previewClient.getFullScreenPort() == PreviewClient.INTERIOR_PORT) {
            img_interior.callOnClick();
        }
    }

    /**
     * 同步控制view高度
     */
    private void syncViewHeight() {
        // Posted to the container's queue so the copies run after pending layout. Each one copies
        // the container's LayoutParams height onto one overlay, so both covers and both ADAS
        // illustrations match the preview height.
        rl_surface_container.post(new AdjustLayout(rl_surface_container, dsmCover));
        rl_surface_container.post(new AdjustLayout(rl_surface_container, adasCover));
        rl_surface_container.post(new AdjustLayout(rl_surface_container, ivVehicleWidthCameraWH));
        rl_surface_container.post(new AdjustLayout(rl_surface_container, ivBumperLeftWheel));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!p2PCameraBusiness.isCameraOnline()) {
            startActivity(new Intent(view.getContext(), GuidActivity.class));
        }
        ((MainActivity) getActivity()).getFilterDrawer().locked_closed();
        ((MainActivity) getActivity()).setTitle(getString(R.string.title_live_view));
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("Gene.PreviewClient", "CamViewFragment.onStop");
        if (previewClient != null) {
            previewClient.stopPreview();
        }
    }

    @Override
    public void live_video_switch(boolean selected) {
        if (!p2PCameraBusiness.isCameraOnline()) {
            return;
        }
        if (selected) {
            textViewCam.setText(R.string.interior_cam_view);
        } else {
            textViewCam.setText(R.string.front_cam_view);
        }
        adasCover.post(() -> showStartCalibration(selected));
        if (previewClient != null) {
            previewClient.startPreview(getActivity(), rl_surface_container, !selected, DsmStatusManager.INSTANCE.isBackCamDsm());
        }
    }

    // isBackCam is the interior camera. DSM calibration appears only for it when isBackCamDsm(),
    // and ADAS only for the front camera when isFrontCamAdas(). The button tag set here, DSM or
    // ADAS, is what startCalibration sends as the calibration type.
    private void showStartCalibration(boolean isBackCam) {
        if (isBackCam && DsmStatusManager.INSTANCE.isBackCamDsm()) {
            // Leaving the ADAS flow: NONE hides every ADAS overlay and shows the camera controls
            // again.
            showFrontCamCalibrationPage(FrontCamCalibrationPage.NONE);
            dsmCover.setVisibility(View.VISIBLE);
            layoutDsm.setVisibility(View.VISIBLE);
            btnCalibration.setTag(DriverAssistantType.DSM);
        } else if (!isBackCam && DsmStatusManager.INSTANCE.isFrontCamAdas()) {
            dsmCover.setVisibility(View.GONE);
            layoutDsm.setVisibility(View.GONE);
            btnCalibration.setTag(DriverAssistantType.ADAS);
            // The request completes asynchronously and replaces the LiveData. The START summary
            // therefore first shows the current values and then the device's stored ones.
            getDriverAssistanceCalibrationParams();
            showFrontCamCalibrationPage(FrontCamCalibrationPage.START);
        } else {
            // A camera without the matching feature hides both calibration UIs.
            showFrontCamCalibrationPage(FrontCamCalibrationPage.NONE);
            dsmCover.setVisibility(View.GONE);
            layoutDsm.setVisibility(View.GONE);
        }
    }

    private void onStartCalibration(View view) {
        // DSM calibration sends no payload. A null code, which means a transport error, leaves the
        // state text unchanged. A failed reply does not reach this callback at all.
        startCalibration(null, integer -> {
            if (integer == null) {
                return;
            }
            String calibrationString = getCalibrationString(integer);
            tvCalibrationState.setText(getResources().getString(R.string.dsm_states, calibrationString));
        });
    }

    private String getCalibrationString(int calibration) {
        // 1 maps to completed and 2 to feature not ready. Any other code, including the 0 passed
        // on the ADAS error path, maps to failed.
        return calibration == 1 ? getResources().getString(R.string.dsm_calibration_completed) : calibration == 2 ? getResources().getString(R.string.dsm_calibration_feature_not_ready) : getResources().getString(R.string.dsm_calibration_failed);
    }

    // send is null for DSM and the seven-field pipe string for ADAS. The callback receives the
    // calibration code on a valid reply and null on a transport error. For a failed or mismatched
    // reply only the failure dialog is shown, and the callback is not called. A reply that comes
    // after the fragment was removed is dropped.
    private void startCalibration(String send, Consumer<Integer> callback) {
        // The cast requires the DriverAssistantType constants used as tags to be Strings.
        String tag = (String) btnCalibration.getTag();
        // With no tag yet, for example before showStartCalibration has run, only an "error" toast
        // is shown and no request is sent.
        if (tag == null) {
            ToastUtils.show(getContext(), "error");
            return;
        }

        HttpUtils.driverAssistanceCalibration(p2PCameraBusiness.getSelectedCamera().GET_URL_DSM_CALIBRATION(), tag, 1, send, new Callback.CommonCallback<String>() {
            // The dialog is built when the request starts but is shown only once a result or error
            // arrives. Cancel does not show it.
            private final RalravexProgressDialog dialog = new RalravexProgressDialog(getContext());

            {
                dialog.setCancelable(true);
                dialog.getBtn_cancel().setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                // Once the fragment is detached, getResources would throw, so late replies are
                // dropped before any resource lookup.
                if (!isAdded()) {
                    return;
                }
                ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                if (!returnData.isSuccess() || returnData.getData() == null) {
                    failed();
                    return;
                }
                DriverAssistantCalibration driverAssistantCalibration = GsonUtils.fromJson(returnData.getData(), DriverAssistantCalibration.class);
                // A reply for the other calibration type is treated as a failure, even if its code
                // is valid.
                if (driverAssistantCalibration == null || !tag.equals(driverAssistantCalibration.getType())) {
                    failed();
                    return;
                }
                String message;
                // 0 means no icon change, so a completed calibration keeps the dialog's default
                // finished image.
                int icon = 0;
                if (driverAssistantCalibration.getCalibration() == 1) {
                    message = getResources().getString(R.string.dsm_calibration_completed);
                } else if (driverAssistantCalibration.getCalibration() == 2) {
                    message = getResources().getString(R.string.dsm_calibration_feature_not_ready);
                    icon = R.mipmap.ic_not_ready;
                } else {
                    message = getResources().getString(R.string.dsm_calibration_failed);
                    icon = R.mipmap.ic_cancel;
                }
                if (icon != 0) {
                    dialog.getImg_finished().setImageResource(icon);
                }
                // The caller updates its state text before the dialog appears.
                if (callback != null) {
                    callback.accept(driverAssistantCalibration.getCalibration());
                }
                dialog.setFinishedTips(message);
                dialog.setTv_progress(100);
                dialog.show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: " + isOnCallback);
                if (!isAdded()) {
                    return;
                }
                if (callback != null) {
                    // Passes null so the caller can distinguish a transport error from a device
                    // result.
                    callback.accept(null);
                }
                ex.printStackTrace();
                failed();
            }

            private void failed() {
                // Shows the failed text with the dialog's current image. Unlike the code-based
                // path, no icon is set here.
                dialog.setFinishedTips(getResources().getString(R.string.dsm_calibration_failed));
                dialog.setTv_progress(100);
                dialog.show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d(TAG, "onCancelled: ");
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "onFinished: ");
            }
        });
    }

    /**
     * 初始化前视adas view
     */
    private void initView(View view) {
        // Binds every ADAS wizard view and wires the step buttons and drag strips. All handlers
        // read and write the position tags on tvHorizonLine and tvCenterLine, so they need the
        // HORIZON_CENTER_LINE page to have set those tags first.
        viewHorizonLine = view.findViewById(R.id.view_horizon_line_touch);
        viewCenterLine = view.findViewById(R.id.view_center_line_touch);

        layout_indicator = view.findViewById(R.id.layout_indicator);
        layoutHorizonLine = view.findViewById(R.id.layout_horizon_line);
        layoutCenterLine = view.findViewById(R.id.layout_center_line);

        ivBumperLeftWheel = view.findViewById(R.id.iv_bumper_left_wheel);
        ivVehicleWidthCameraWH = view.findViewById(R.id.iv_vehicle_width_camera_w_h);
        btnStartCalibration = view.findViewById(R.id.btn_start_calibration);
        btnStartAdasCalibration = view.findViewById(R.id.btn_start_adas_calibration);

        tvValueHorizonLine = view.findViewById(R.id.tv_value_horizon_line);
        ivStatusHorizonLine = view.findViewById(R.id.iv_status_horizon_line);
        tvValueCenterLine = view.findViewById(R.id.tv_value_center_line);
        ivStatusCenterLine = view.findViewById(R.id.iv_status_center_line);
        tvValueVehicleWidth = view.findViewById(R.id.tv_value_vehicle_width);
        ivStatusVehicleWidth = view.findViewById(R.id.iv_status_vehicle_width);
        tvValueCameraHeight = view.findViewById(R.id.tv_value_camera_height);
        ivStatusCameraHeight = view.findViewById(R.id.iv_status_camera_height);
        tvValueCameraToAxle = view.findViewById(R.id.tv_value_camera_to_axle);
        ivStatusCameraToAxle = view.findViewById(R.id.iv_status_camera_to_axle);
        tvValueCameraToBumper = view.findViewById(R.id.tv_value_camera_to_bumper);
        ivStatusCameraToBumper = view.findViewById(R.id.iv_status_camera_to_bumper);
        tvValueCameraToLeftWheel = view.findViewById(R.id.tv_value_camera_to_left_wheel);
        ivStatusCameraToLeftWheel = view.findViewById(R.id.iv_status_camera_to_left_wheel);

        layoutAdas2 = view.findViewById(R.id.layout_adas2);
        tvHorizonLine = view.findViewById(R.id.tv_horizon_line);
        layoutHorizonLineUp = view.findViewById(R.id.layout_horizon_line_up);
        layoutHorizonLineDown = view.findViewById(R.id.layout_horizon_line_down);
        tvCenterLine = view.findViewById(R.id.tv_center_line);
        layoutCenterLineLeft = view.findViewById(R.id.layout_center_line_left);
        layoutCenterLineRight = view.findViewById(R.id.layout_center_line_right);

        layoutAdas3 = view.findViewById(R.id.layout_adas3);
        etVehicleWidth = view.findViewById(R.id.et_vehicle_width);
        etCameraHeight = view.findViewById(R.id.et_camera_height);
        etCameraToAxle = view.findViewById(R.id.et_camera_to_axle);

        layoutAdas4 = view.findViewById(R.id.layout_adas4);
        etCameraToBumper = view.findViewById(R.id.et_camera_to_bumper);
        etCameraToLeftWheel = view.findViewById(R.id.et_camera_to_left_wheel);


        // A tap moves a line by one camera pixel. Up and left decrease the value, down and right
        // increase it.
        layoutHorizonLineUp.setOnClickListener(v -> setHorizonLinePosition(-1));

        layoutHorizonLineDown.setOnClickListener(v -> setHorizonLinePosition(1));

        layoutCenterLineLeft.setOnClickListener(v -> setCenterLinePosition(-1));

        layoutCenterLineRight.setOnClickListener(v -> setCenterLinePosition(1));

        // A single runnable is shared by all four buttons. Each long-press replaces its view and
        // action, then repeats the step every 50 ms until ACTION_UP or ACTION_CANCEL releases it.
        View.OnLongClickListener onLongClickListener = touched -> {
            // The long-press installs the step for the touched button with a 50 ms period.
            // setConsumer would turn a negative period into 50.
            centerHorizonLineRunnable.setConsumer(touched, 50, v -> {
                if (layoutHorizonLineUp == touched) {
                    setHorizonLinePosition(-1);
                } else if (layoutHorizonLineDown == touched) {
                    setHorizonLinePosition(1);
                } else if (layoutCenterLineLeft == touched) {
                    setCenterLinePosition(-1);
                } else if (layoutCenterLineRight == touched) {
                    setCenterLinePosition(1);
                }
            });
            // The first repeat comes 50 ms after the long-press is recognised. Each run then posts
            // the next one.
            touched.postDelayed(centerHorizonLineRunnable, 50);
            // Returning true consumes the long-press, so releasing the finger does not also count
            // as a tap step.
            return true;
        };
        View.OnTouchListener onTouchListener = (v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                centerHorizonLineRunnable.release();
            }
            // Returning false leaves click and long-press detection to the view itself. The
            // listener only stops the repeat when the finger lifts or the gesture is cancelled.
            return false;
        };
        layoutHorizonLineUp.setOnLongClickListener(onLongClickListener);
        layoutHorizonLineUp.setOnTouchListener(onTouchListener);
        layoutHorizonLineDown.setOnLongClickListener(onLongClickListener);
        layoutHorizonLineDown.setOnTouchListener(onTouchListener);
        layoutCenterLineLeft.setOnLongClickListener(onLongClickListener);
        layoutCenterLineLeft.setOnTouchListener(onTouchListener);
        layoutCenterLineRight.setOnLongClickListener(onLongClickListener);
        layoutCenterLineRight.setOnTouchListener(onTouchListener);

        // Each move passes the whole-pixel change in touch position, unscaled, as a change in
        // camera pixels: Y for the horizon line, X for the center line.
        viewHorizonLine.setOnTouchListener(new CenterHorizonLineTouch(result -> setHorizonLinePosition(result), ev -> ev.getY()));
        viewCenterLine.setOnTouchListener(new CenterHorizonLineTouch(result -> setCenterLinePosition(result), ev -> ev.getX()));
    }

    /**
     * 地平线位置
     *
     * @param d 偏移值
     */
    private void setHorizonLinePosition(int d) {
        // Reads the current value from the tag. For example, 540 plus a step of 1 gives 541.
        int position = (int) tvHorizonLine.getTag() + d;
        int height = DsmStatusManager.INSTANCE.getFrontCamHeight();
        // Valid positions run from 0 to the front camera height, inclusive. A step past either end
        // is dropped, and the label, tag and line stay where they are.
        if (position < 0 || position > height) {
            return;
        }
        tvHorizonLine.setText(position + "px.");
        tvHorizonLine.setTag(position);

        // adasCover's height is the screen span that stands for the full camera height.
        int topMargin = adasCover.getHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutHorizonLine.getLayoutParams();
        int offset = viewHorizonLine.getHeight() / 2;
        // Multiplying before dividing keeps integer precision. For example, position 540, camera
        // height 1080, cover 540 px and strip height 40 give 540*540/1080 - 20 = 250.
        int lineOffset = position * topMargin / height - offset;
        // The clamp keeps the margin at or above -offset, so the strip's middle never goes above
        // the cover's top.
        layoutParams.topMargin = lineOffset < -offset ? -offset : lineOffset;
        layoutHorizonLine.setLayoutParams(layoutParams);
    }

    private void setCenterLinePosition(int d) {
        // Center positions are signed offsets from the image middle. A width of 1920 allows -960
        // to 960. An odd width such as 1281 allows -640 to 640.
        int position = (int) tvCenterLine.getTag() + d;
        int width = DsmStatusManager.INSTANCE.getFrontCamWidth();
        int wMin = -width / 2;
        int wMax = width / 2;
        if (position < wMin || position > wMax) {
            return;
        }
        tvCenterLine.setText(position + "px.");

        tvCenterLine.setTag(position);
        int leftMargin = adasCover.getWidth();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutCenterLine.getLayoutParams();
        int offset = viewCenterLine.getWidth() / 2;
        // Adding wMax shifts the range to start at 0 before scaling. For example, position 0,
        // width 1920, cover 960 px and strip width 40 give 960*960/1920 - 20 = 460.
        int lineOffset = ((position + wMax) * leftMargin / width) - offset;
        layoutParams.leftMargin = lineOffset < -offset ? -offset : lineOffset;
        layoutCenterLine.setLayoutParams(layoutParams);
    }

    private void onSaveFrontCalibration(View v) {
        // Handler for the toolbar's right button. The keyboard is hidden first, whatever the page.
        KeyboardUtils.hideSoftInput(v);
        if (currFrontCamCalibrationPage == null) {
            return;
        }
        switch (currFrontCamCalibrationPage) {
            // The buttons are hidden on these pages, so nothing is saved or navigated.
            case NONE:
            case START:
                return;
            // The line positions stay in the label tags and are read again on the last page.
            case HORIZON_CENTER_LINE:
                break;
            case VEHICLE_WIDTH:
                // This page only checks that its three fields are filled. The values are read
                // again from the same edit texts on the last page.
                String vehicleWidthStr = etVehicleWidth.getText().toString();
                if (TextUtils.isEmpty(vehicleWidthStr)) {
                    ToastUtils.show(getContext(), "params can't be empty");
                    return;
                }
                String cameraHeightStr = etCameraHeight.getText().toString();
                if (TextUtils.isEmpty(cameraHeightStr)) {
                    ToastUtils.show(getContext(), "params can't be empty");
                    return;
                }
                String cameraToAxleStr = etCameraToAxle.getText().toString();
                if (TextUtils.isEmpty(cameraToAxleStr)) {
                    ToastUtils.show(getContext(), "params can't be empty");
                    return;
                }
                break;
            case CAMERA_TO_BUMPER_LEFT_WHEEL:
                String cameraToBumperStr = etCameraToBumper.getText().toString();
                if (TextUtils.isEmpty(cameraToBumperStr)) {
                    ToastUtils.show(getContext(), "params can't be empty");
                    return;
                }
                String cameraToLeftWheelStr = etCameraToLeftWheel.getText().toString();
                if (TextUtils.isEmpty(cameraToLeftWheelStr)) {
                    ToastUtils.show(getContext(), "params can't be empty");
                    return;
                }
                // The send uses the horizon and center tags as they are now. Going back to the
                // line page reloads those tags from the stored params, so unsaved moves are lost
                // then.
                AdasExtrinsicParams adasExtrinsicParams = new AdasExtrinsicParams();
                int centerLine = (int) tvCenterLine.getTag();
                int horizonLine = (int) tvHorizonLine.getTag();
                adasExtrinsicParams.centerLine = String.valueOf(centerLine);
                adasExtrinsicParams.horizonLine = String.valueOf(horizonLine);
                adasExtrinsicParams.vehicleWidth = etVehicleWidth.getText().toString();
                adasExtrinsicParams.cameraHeight = etCameraHeight.getText().toString();
                adasExtrinsicParams.cameraToAxle = etCameraToAxle.getText().toString();
                adasExtrinsicParams.cameraToBumper = cameraToBumperStr;
                adasExtrinsicParams.cameraToLeftWheel = cameraToLeftWheelStr;

                // getResult sends parseInt of each field, so text that is not a whole number, such
                // as "1.5", goes as 0.
                startCalibration(adasExtrinsicParams.getResult(), integer -> {
                    if (integer != null) {
                        tvAdasCalibrationState.setText(getResources().getString(R.string.dsm_states, getCalibrationString(integer)));
                        // Only code 1 marks the rows as successful. Publishing the new object
                        // shows the values just sent. A failed reply never reaches this callback,
                        // so the summary keeps its old values.
                        adasExtrinsicParams.sendSuccess = integer == 1;
                    } else {
                        tvAdasCalibrationState.setText(getResources().getString(R.string.dsm_states, getCalibrationString(0)));
                        adasExtrinsicParams.sendSuccess = false;
                    }
                    adasExtrinsicParamsLiveData.setValue(adasExtrinsicParams);
                });
                break;
        }
        // 切到下一页
        operatorFrontCalibrationPage(false);
    }

    private void onBackFrontCalibration(View v) {
        // Handler for the toolbar's left button, which is shown only on wizard pages.
        KeyboardUtils.hideSoftInput(v);
        operatorFrontCalibrationPage(true);
    }

    // back=true 返回上一页; back=false 切到下一页
    private void operatorFrontCalibrationPage(boolean back) {
        // Moves one step through the enum's declared order. Stepping before the first value does
        // nothing, and stepping past the last shows START. For example, back from
        // HORIZON_CENTER_LINE, index 2, goes to START, and forward from
        // CAMERA_TO_BUMPER_LEFT_WHEEL, index 4, reaches 5 and wraps to START.
        if (currFrontCamCalibrationPage == null) {
            return;
        }

        FrontCamCalibrationPage[] pages = FrontCamCalibrationPage.values();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] == currFrontCamCalibrationPage) {
                if (back) {
                    i--;
                } else {
                    i++;
                }
                if (i < 0) {
                    return;
                }
                if (i >= pages.length) {
                    showFrontCamCalibrationPage(FrontCamCalibrationPage.START);
                    return;
                }
                showFrontCamCalibrationPage(pages[i]);
                break;
            }
        }
    }

    private void getDriverAssistanceCalibrationParams() {
        // Loads the stored ADAS parameters. Any problem resets the LiveData to empty params, so
        // the summary shows "0" with failed icons: a failed or empty reply, a transport error, or
        // a field count other than seven.
        HttpUtils.getDriverAssistanceCalibrationParams(p2PCameraBusiness.getSelectedCamera().GET_DRIVER_ASSISTANCE_CALIBRATION_PARAMS(), "0", new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                if (!returnData.isSuccess() || returnData.getData() == null) {
                    adasExtrinsicParamsLiveData.setValue(new AdasExtrinsicParams());
                    return;
                }
                String data = returnData.getData().toString();
                if (TextUtils.isEmpty(data)) {
                    adasExtrinsicParamsLiveData.setValue(new AdasExtrinsicParams());
                    return;
                }
                // split drops trailing empty fields. For example, "540|0|||||" gives 2 parts, not
                // 7, and is rejected.
                String[] dataArray = data.split("\\|");
                if (dataArray.length != 7) {
                    adasExtrinsicParamsLiveData.setValue(new AdasExtrinsicParams());
                    return;
                }
                // Mutates the object held by the LiveData and publishes it again. The field order
                // matches getResult's send order.
                AdasExtrinsicParams adasExtrinsicParams = getAdasExtrinsicParams();
                adasExtrinsicParams.horizonLine = dataArray[0];
                adasExtrinsicParams.centerLine = dataArray[1];
                adasExtrinsicParams.vehicleWidth = dataArray[2];
                adasExtrinsicParams.cameraHeight = dataArray[3];
                adasExtrinsicParams.cameraToAxle = dataArray[4];
                adasExtrinsicParams.cameraToBumper = dataArray[5];
                adasExtrinsicParams.cameraToLeftWheel = dataArray[6];
                adasExtrinsicParams.sendSuccess = true;
                adasExtrinsicParamsLiveData.setValue(adasExtrinsicParams);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "onError: ", ex);
                adasExtrinsicParamsLiveData.setValue(new AdasExtrinsicParams());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private AdasExtrinsicParams getAdasExtrinsicParams() {
        // Returns the held object, not a copy. Callers that assign its fields change the stored
        // value. The fresh fallback is not stored.
        AdasExtrinsicParams adasExtrinsicParams = adasExtrinsicParamsLiveData.getValue();
        return adasExtrinsicParams == null ? new AdasExtrinsicParams() : adasExtrinsicParams;
    }

    public static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId) {
        // A BitmapDrawable returns its own bitmap. A vector is rendered into a new ARGB_8888
        // bitmap at its intrinsic size. Any other drawable type throws IllegalArgumentException.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof VectorDrawable || drawable instanceof VectorDrawableCompat) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    private void showFrontCamCalibrationPage(FrontCamCalibrationPage frontCamCalibrationPage) {
        // Records the page, hides every ADAS view, and then shows the views for that page. NONE
        // and START return early, so the toolbar buttons and the dot row stay hidden there. The
        // three wizard pages show the cover, their layout, the current dot, and the toolbar
        // buttons wired to save and back. Without a MainActivity host, nothing changes.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }
        currFrontCamCalibrationPage = frontCamCalibrationPage;
        ImageView toolbarImagebtnRight = mainActivity.getToolbarRightView();
        if (toolbarImagebtnRight != null) {
            toolbarImagebtnRight.setVisibility(View.GONE);
            Bitmap bitmap = getBitmapFromDrawable(getContext(), R.drawable.ic_baseline_arrow_back_ios_24);
            // mirror the back arrow horizontally to get a "next" arrow
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            // createBitmap with the mirror matrix returns a new bitmap, so the source can be
            // recycled right after.
            Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            // The last wizard page shows a save icon instead of the forward arrow.
            if (frontCamCalibrationPage == FrontCamCalibrationPage.CAMERA_TO_BUMPER_LEFT_WHEEL) {
                toolbarImagebtnRight.setImageResource(R.mipmap.ic_save);
            } else {
                toolbarImagebtnRight.setImageBitmap(dst);
            }
            // Clearing the listener keeps a hidden button from triggering save on NONE or START.
            // Wizard pages wire it again below.
            toolbarImagebtnRight.setOnClickListener(null);
        }
        View toolbarLeftImageBtn = mainActivity.getToolbarLeftImageBtn();
        if (toolbarLeftImageBtn != null) {
            toolbarLeftImageBtn.setVisibility(View.GONE);
        }
        llControl.setVisibility(View.INVISIBLE);
        textViewCam.setVisibility(View.INVISIBLE);
        layout_indicator.setVisibility(View.GONE);
        adasCover.setVisibility(View.GONE);
        layoutHorizonLine.setVisibility(View.GONE);
        layoutCenterLine.setVisibility(View.GONE);
        ivVehicleWidthCameraWH.setVisibility(View.GONE);
        ivBumperLeftWheel.setVisibility(View.GONE);
        layoutAdas.setVisibility(View.GONE);
        layoutAdas2.setVisibility(View.GONE);
        layoutAdas3.setVisibility(View.GONE);
        layoutAdas4.setVisibility(View.GONE);
        switch (frontCamCalibrationPage) {
            case NONE:
                llControl.setVisibility(View.VISIBLE);
                textViewCam.setVisibility(View.VISIBLE);
                return;
            case START:
                layoutAdas.setVisibility(View.VISIBLE);
                llControl.setVisibility(View.VISIBLE);
                textViewCam.setVisibility(View.VISIBLE);
                return;
            case HORIZON_CENTER_LINE:
                adasCover.setVisibility(View.VISIBLE);
                layoutAdas2.setVisibility(View.VISIBLE);
                setIndicator(0);
                AdasExtrinsicParams adasExtrinsicParams = getAdasExtrinsicParams();
                // Defaults used when nothing is stored are 540 for the horizon and 0 for the
                // center. A stored value that is not a whole number parses to 0.
                int horizonLine = 540;
                if (adasExtrinsicParams.horizonLine != null) {
                    horizonLine = AdasExtrinsicParams.parseInt(adasExtrinsicParams.horizonLine);
                }
                int centerLine = 0;
                if (adasExtrinsicParams.centerLine != null) {
                    centerLine = AdasExtrinsicParams.parseInt(adasExtrinsicParams.centerLine);
                }
                tvHorizonLine.setText(horizonLine + "px.");
                tvCenterLine.setText(centerLine + "px.");
                // The step and drag handlers cast these tags to int, so they must be Integers.
                tvHorizonLine.setTag(horizonLine);
                tvCenterLine.setTag(centerLine);
                int horizonLinePosition = horizonLine;
                // Posted so the cover and strip sizes are read after the visibility changes above.
                // The line stays hidden until it has been positioned.
                viewHorizonLine.post(() -> {
                    int topMargin = adasCover.getHeight();
                    int height = DsmStatusManager.INSTANCE.getFrontCamHeight();
                    int offset = viewHorizonLine.getHeight() / 2;
                    // Same mapping as setHorizonLinePosition. For example, the default 540 with a
                    // 540 px cover, camera height 1080 and strip height 40 gives a margin of 250.
                    int lineOffset = topMargin * horizonLinePosition / height - offset;
                    topMargin = lineOffset < -offset ? -offset : lineOffset;

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutHorizonLine.getLayoutParams();
                    layoutParams.topMargin = topMargin;
                    layoutHorizonLine.setLayoutParams(layoutParams);
                    layoutHorizonLine.setVisibility(View.VISIBLE);
                });
                int centerLinePosition = centerLine;
                viewCenterLine.post(() -> {
                    int leftMargin = adasCover.getWidth();
                    int width = DsmStatusManager.INSTANCE.getFrontCamWidth();
                    int offset = viewCenterLine.getWidth() / 2;
                    // Gives the same result as setCenterLinePosition, apart from integer rounding.
                    // For example, position 100, width 1920, cover 960 and strip 40 give 50 - 20 +
                    // 480 = 510 here, and (100+960)*960/1920 - 20 = 510 there.
                    int lineOffset = (centerLinePosition * leftMargin / width) - offset + leftMargin / 2;
                    leftMargin = lineOffset < -offset ? -offset : lineOffset;

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutCenterLine.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    layoutCenterLine.setLayoutParams(layoutParams);
                    layoutCenterLine.setVisibility(View.VISIBLE);
                });
                break;
            case VEHICLE_WIDTH:
                adasCover.setVisibility(View.VISIBLE);
                ivVehicleWidthCameraWH.setVisibility(View.VISIBLE);
                layoutAdas3.setVisibility(View.VISIBLE);
                setIndicator(1);
                adasExtrinsicParams = getAdasExtrinsicParams();
                // Entering this page overwrites the fields with the stored values, which discards
                // earlier unsaved input. A null value shows empty text.
                etVehicleWidth.setText(adasExtrinsicParams.vehicleWidth);
                etCameraHeight.setText(adasExtrinsicParams.cameraHeight);
                etCameraToAxle.setText(adasExtrinsicParams.cameraToAxle);
                break;
            case CAMERA_TO_BUMPER_LEFT_WHEEL:
                adasCover.setVisibility(View.VISIBLE);
                ivBumperLeftWheel.setVisibility(View.VISIBLE);
                layoutAdas4.setVisibility(View.VISIBLE);
                setIndicator(2);
                adasExtrinsicParams = getAdasExtrinsicParams();
                etCameraToBumper.setText(adasExtrinsicParams.cameraToBumper);
                etCameraToLeftWheel.setText(adasExtrinsicParams.cameraToLeftWheel);
                break;
        }
        // Reached only by the three wizard pages. The back button is shown only when the toolbar's
        // right view exists as well.
        if (toolbarImagebtnRight != null) {
            toolbarImagebtnRight.setVisibility(View.VISIBLE);
            toolbarImagebtnRight.setOnClickListener(this::onSaveFrontCalibration);
            if (toolbarLeftImageBtn != null) {
                toolbarLeftImageBtn.setVisibility(View.VISIBLE);
                toolbarLeftImageBtn.setOnClickListener(this::onBackFrontCalibration);
            }
        }
        layout_indicator.setVisibility(View.VISIBLE);
    }

    private void setIndicator(int position) {
        // Index 0 to 2 marks the current wizard page. All other dots are set to unselected.
        for (int i = 0; i < layout_indicator.getChildCount(); i++) {
            if (i == position) {
                ((ImageView) layout_indicator.getChildAt(i)).setImageResource(R.drawable.sp_dot_guide_selected);
            } else {
                ((ImageView) layout_indicator.getChildAt(i)).setImageResource(R.drawable.sp_dot_guide_unselected);
            }
        }
    }

    // Navigation uses this declared order. NONE and START come before the three wizard steps, so
    // inserting or reordering values changes where save and back lead.
    private enum FrontCamCalibrationPage {
        NONE, START, HORIZON_CENTER_LINE, VEHICLE_WIDTH, CAMERA_TO_BUMPER_LEFT_WHEEL
    }

    // Holds the seven values as strings, whether loaded or typed, plus one sendSuccess flag shared
    // by all summary rows.
    private static class AdasExtrinsicParams {
        private String horizonLine = null;
        private String centerLine = null;
        private String vehicleWidth = null;
        private String cameraHeight = null;
        private String cameraToAxle = null;
        private String cameraToBumper = null;
        private String cameraToLeftWheel = null;

        private boolean sendSuccess = false;

        /**
         * Integer.parseInt throws NumberFormatException for null, "" or "12.5". Each of these
         * becomes 0.
         */
        private static int parseInt(String str) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * With every field null, the result is "0|0|0|0|0|0|0".
         */
        private String getResult() {
            // Horizon line|Center line|Vehicle width|Camera height|Camera to axle|Camera to bumper|Camera to left wheel
            return parseInt(horizonLine) + "|" +
                    parseInt(centerLine) + "|" +
                    parseInt(vehicleWidth) + "|" +
                    parseInt(cameraHeight) + "|" +
                    parseInt(cameraToAxle) + "|" +
                    parseInt(cameraToBumper) + "|" +
                    parseInt(cameraToLeftWheel);
        }
    }

    // Reports drag movement along one axis, chosen by the function, as whole-pixel deltas between
    // successive touch events.
    private static class CenterHorizonLineTouch implements View.OnTouchListener {
        private final Consumer<Integer> consumer;
        private final Function<MotionEvent, Float> function;
        /**
         * Coordinate of the previous event on the chosen axis.
         */
        private float last;

        public CenterHorizonLineTouch(Consumer<Integer> consumer, Function<MotionEvent, Float> function) {
            this.consumer = consumer;
            this.function = function;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN and ACTION_MOVE are handled. Other actions are consumed without
            // effect.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    last = function.apply(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is truncated toward zero, and last moves to the exact position
                    // anyway. For example, going from 100.0 to 100.6 reports 0 and keeps 100.6, so
                    // slow drags can produce no steps.
                    consumer.accept((int) (function.apply(event) - last));
                    last = function.apply(event);
                    break;
            }
            // Consuming every event keeps the rest of the gesture on this strip.
            return true;
        }
    }

    // Repeats one step action on a view's message queue until release is called.
    private static class CenterHorizonLineRunnable implements Runnable {
        private View view;
        private int delayMillis;
        private Consumer<Void> consumer;

        public void setConsumer(View view, int delayMillis, Consumer<Void> consumer) {
            this.view = view;
            // A negative period becomes 50 ms.
            this.delayMillis = delayMillis < 0 ? 50 : delayMillis;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            // After release the fields are null, so a run that was already dequeued does nothing
            // and posts nothing.
            if (consumer == null || view == null) {
                return;
            }
            consumer.accept(null);
            // Reposting itself on each run is what makes the step repeat.
            view.postDelayed(this, delayMillis);
        }

        public void release() {
            // Removes pending runs only from the view stored at this moment, then clears the
            // fields.
            if (view != null) {
                view.removeCallbacks(this);
            }
            view = null;
            consumer = null;
        }
    }

    // Copies the source's LayoutParams height to the target. This is the requested height, such as
    // a fixed size or MATCH_PARENT, not the measured one. Both views must already have layout
    // params.
    private static class AdjustLayout implements Runnable {
        private final View viewSrc;
        private final View viewTarget;

        public AdjustLayout(View viewSrc, View viewTarget) {
            this.viewSrc = viewSrc;
            this.viewTarget = viewTarget;
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = viewTarget.getLayoutParams();
            layoutParams.height = viewSrc.getLayoutParams().height;
            viewTarget.setLayoutParams(layoutParams);
        }
    }
}
