/*
 * Shows the selected camera's SD card details as five rows and lets the user format the card. The
 * rows are rebuilt in onChanged whenever the observed device-info LiveData changes, and both
 * onResume and a successful format request a refresh of it. Formatting runs after a confirmation
 * dialog: a background thread advances a progress dialog toward 98 while an HTTP request runs, and
 * the request callbacks set it to 100 with a result text. The formattingDialog field is shared by
 * the ticker thread, its UI-thread updates and the callbacks. onDestroy sets it to null so they
 * stop touching it.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.localstorage;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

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
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.dashcam.mobile.view.BaseDialog;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.preview.TAGUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;
import com.cn.ralravex.module.host.common.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class LocalStorageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, Observer<RemoteDeviceInfo> {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AboutAppItemAdapter itemAdapter;
    private RalravexProgressDialog formattingDialog;
    private P2PCameraBusiness p2PCameraBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_storage);
        // The toolbar's left button uses the cancel text and closes the screen.
        AppbarUtils.setToolBar(this, getString(R.string.cancel), getResources().getString(R.string.local_storage), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(layoutManager);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The adapter is kept in a field so onChanged can replace its rows.
        recyclerView.setAdapter(itemAdapter = new AboutAppItemAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), true, true));

        // Built once per screen and reused for each format; the confirm handler resets its
        // progress and text tip before showing it.
        formattingDialog = new RalravexProgressDialog(this);
        formattingDialog.setTextTips(getString(R.string.format_completed));
        formattingDialog.setProgressTips(getString(R.string.sd_card_formatting));
        formattingDialog.setFinishedTips(getString(R.string.format_completed));

        View rootView = findViewById(R.id.tool_bar);
        // Pads the toolbar's top by the status bar height so its content sits below the status
        // bar.
        rootView.setPadding(rootView.getPaddingLeft(), BarUtils.getStatusBarHeight(),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
        p2PCameraBusiness = P2PCameraBusiness.getInstance();
        // With this activity as lifecycle owner, LiveData delivers updates only while it is
        // started and drops the observer when it is destroyed.
        RalravexApp.getCamDeviceInfo().observe(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests fresh device info each time the screen comes to the front; the rows change when
        // the observed data does.
        RalravexApp.refreshSelectedDeviceInfo();
    }

    /**
     * Builds five rows in a fixed order: model number, card type, format, used space and total
     * size. Each row's right icon is set to -1 and its subtitle is the matching string from
     * deviceInfo. deviceInfo must not be null, since each getter is called on it.
     */
    private List<AboutAppEntity> obtainAbout(RemoteDeviceInfo deviceInfo) {
        List<AboutAppEntity> aboutAppEntities = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            AboutAppEntity app = new AboutAppEntity();
            app.setItem_type(AboutAppEntity.TYPE_NORMAL);
            app.setRight_icon(-1);
            if (i == 0) {
                app.setTitle(getString(R.string.sd_card_model_no));
                app.setSub_title(deviceInfo.getSd_card_model_no());
            }
            if (i == 1) {
                app.setTitle(getString(R.string.sd_card_type));
                app.setSub_title(deviceInfo.getSd_card_type());
            }
            if (i == 2) {
                app.setTitle(getString(R.string.sd_card_format));
                app.setSub_title(deviceInfo.getSd_card_format());
            }
            if (i == 3) {
                app.setTitle(getString(R.string.sd_card_used_space));
                app.setSub_title(deviceInfo.getSd_card_used_space());
            }
            if (i == 4) {
                app.setTitle(getString(R.string.sd_card_size));
                app.setSub_title(deviceInfo.getSd_card_size());
            }
            aboutAppEntities.add(app);
        }
        return aboutAppEntities;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; it does not reload anything.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later network callbacks and the progress ticker check for null, so after destruction
        // they leave the dialog alone.
        formattingDialog = null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /*
    format sd card
     */
    public void formatSDCard(View view) {
        // The format starts only from this dialog's OK button.
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.format_the_local_storage);
        dialog.setLeftButton(R.string.cancel);
        dialog.setRightButton(R.string.ok);
        dialog.setOkOnClickListener((v) -> {
            dialog.dismiss();
            // With the camera offline, the flow ends once the confirmation closes, with no message
            // and no request.
            if (!p2PCameraBusiness.isCameraOnline()) {
                return;
            }
            if (formattingDialog != null) {
                // Resetting to 0 lets the ticker's loop condition pass again on a reused dialog
                // that ended at 100 last time.
                formattingDialog.setTv_progress(0);
                // The user may dismiss the progress dialog. After that, isShowing is false, so the
                // ticker ends and the callbacks stop updating it.
                formattingDialog.setCancelable(true);
                formattingDialog.show();
                formattingDialog.setTextTips(getResources().getString(R.string.sd_card_formatting));
                /*
                advance the progress bar step by step up to 98 while the request runs
                 */
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Simulated progress at 1 per 200 ms. From 0 it reaches 98 after about
                        // 19.6 s and holds there, so only the request callbacks move it to 100.
                        // It ends early once the dialog is dismissed or the screen destroyed.
                        RalravexProgressDialog dialog = formattingDialog;
                        while (dialog != null && dialog.isShowing() && dialog.getCurProgress() < 98) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rechecked on the UI thread, since the dialog may have been
                                    // dismissed or the screen destroyed during the sleep.
                                    if (formattingDialog != null && formattingDialog.isShowing()) {
                                        formattingDialog.setTv_progress(formattingDialog.getCurProgress() + 1);
                                    }
                                }
                            });
                            // Re-reading the field is what ends the loop after onDestroy sets it
                            // to null.
                            dialog = formattingDialog;
                        }
                    }
                }).start();
            }
            Log.i(TAGUtils.getTag("LocalStorageActivity"), " begin Format ");
            // The request goes to the selected camera's format URL. It is sent even when the
            // progress dialog is null; the callbacks then skip every dialog update.
            HttpUtils.format_selected_sdcard(p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_FORMAT_SDCARD(), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i(TAGUtils.getTag("LocalStorageActivity"), " onSuccess " + result);
                    // Runs whether or not the dialog is still showing, so the rows pick up the
                    // card's new state.
                    RalravexApp.refreshSelectedDeviceInfo();
                    if (formattingDialog != null && formattingDialog.isShowing()) {
                        // The response is parsed as ReturnData, and its data string becomes the
                        // finished text. Setting 100 also makes the ticker's check against 98
                        // fail, so the ticker stops.
                        ReturnData returnData = GsonUtils.fromJson(result, ReturnData.class);
                        formattingDialog.setFinishedTips(returnData.getData());
                        formattingDialog.setTv_progress(100);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAGUtils.getTag("LocalStorageActivity"), " onError " + ex.getMessage());
                    if (formattingDialog != null && formattingDialog.isShowing()) {
                        // Errors and cancellation both show the abort text and end at 100.
                        formattingDialog.setFinishedTips(getString(R.string.format_abort));
                        formattingDialog.setTv_progress(100);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    if (formattingDialog != null && formattingDialog.isShowing()) {
                        formattingDialog.setFinishedTips(getString(R.string.format_abort));
                        formattingDialog.setTv_progress(100);
                    }
                }

                @Override
                public void onFinished() {
                    if (formattingDialog != null && formattingDialog.isShowing()) {
                        // Runs after every outcome; after onSuccess, onError or onCancelled it
                        // sets the same 100 again and keeps the finished text they chose.
                        formattingDialog.setTv_progress(100);
                    }
                }
            });
        });
        dialog.setCancelOnClickListener((v) -> {
            // Cancel only closes the confirmation; no request is sent.
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onChanged(RemoteDeviceInfo deviceInfo) {
        // Each update from the observed LiveData replaces all rows with ones built from the new
        // info.
        List<AboutAppEntity> entities = obtainAbout(deviceInfo);
        itemAdapter.addItemAll(entities);
    }
}
