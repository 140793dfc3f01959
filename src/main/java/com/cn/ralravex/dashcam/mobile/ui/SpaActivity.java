/*
 * Splash screen that waits two seconds and then opens LaunchActivity. The handler and toLaunchTask
 * are shared by onResume, onStop and the permission callback: each scheduling path first removes
 * any pending run, and onStop cancels it, so leaving and coming back restarts the full delay. On
 * API levels above Q the launch is always scheduled. On lower levels it is scheduled only once the
 * PERMISSION list checks as granted, either in onResume or after a permission result.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.PermissionUtil;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.module.host.common.utils.Utils;

public class SpaActivity extends BaseActivity {

    /**
     * Static, yet assigned in the instance initializer, so every new SpaActivity reassigns the
     * shared array. Both version branches put in the same six permissions.
     */
    private static String[] PERMISSION;

    private Handler handler;
    private Runnable toLaunchTask;
    private final static int PERMISSION_CODE = 6311;


    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            PERMISSION = new String[]{
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INSTALL_SHORTCUT,
                    Manifest.permission.INTERNET
            };
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PERMISSION = new String[]{
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INSTALL_SHORTCUT,
                    Manifest.permission.INTERNET
            };
        }
        // Runs on the main looper through handler. finish() removes the splash from the back
        // stack, so pressing back in LaunchActivity does not return here.
        toLaunchTask = new Runnable() {
            public void run() {
                Intent intent = new Intent(SpaActivity.this, LaunchActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spa);
        // Created on the main thread, so the delayed task runs on the UI thread. It must exist
        // before onResume, which uses it.
        handler = new Handler();
        AppbarUtils.fullScreen(this);

        // HIGH lets Glide's memory cache and bitmap pool grow past their default share of memory
        // for the whole process, not just this screen.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        // Receives the Application rather than the activity, so the context it keeps outlives this
        // screen.
        Utils.init(getApplication());
    }

    protected void onResume(){
        super.onResume();
        // The test is strictly greater, so API 29 still goes through the permission check while
        // API 30 and later skip it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            postDelayed();
            return;
        }

        boolean hasPermission = PermissionUtil.checkPermission(this, PERMISSION);

        Log.i("Gene.Permission","hasPermission is granted " + hasPermission);
        // When not granted, nothing is posted and the splash stays up until
        // onRequestPermissionsResult schedules the launch.
        if (hasPermission){
            postDelayed();
        }
    }

    private void postDelayed(){
        // Drops a launch already queued, as when onResume runs again after a pause or after the
        // permission result, so LaunchActivity is started once.
        handler.removeCallbacks(toLaunchTask);
        // The 2000 ms delay is the whole splash duration. It restarts from zero each time this is
        // called.
        handler.postDelayed(toLaunchTask, 2000);
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Keeps LaunchActivity from opening while the splash is hidden. The next onResume posts a
        // fresh delay.
        handler.removeCallbacks(toLaunchTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // denied permissions are -1, so any denial makes the sum negative
        int result = 0;
        // Sums the current grant state of each requested permission rather than reading
        // grantResults. For three permissions with one denied: 0 + (-1) + 0 = -1, which takes the
        // denial path. An empty array sums to 0 and schedules the launch.
        for (String permission : permissions){
            result += ActivityCompat.checkSelfPermission(this, permission);
            // Logs the running sum, not the state of this single permission.
            Log.i("Gene.Permission", permission + " is granted " + result);
        }
        if (result < 0){
            // Only the denial path hands the result to PermissionUtil and shows the toast. No
            // launch is posted, so the splash stays.
            PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            ToastUtils.show(getApplicationContext(), R.string.permission_denied);
        }else {
            postDelayed();
        }
    }
}
