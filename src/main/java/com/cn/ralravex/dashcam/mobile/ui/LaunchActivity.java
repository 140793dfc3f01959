/*
 * The first screen shown to the user, with two choices. dashboard opens MainActivity with its PAGE
 * extra set to 1 and finishes this screen, so going back does not return here. lik_dash_camera
 * opens GuidActivity but keeps this screen, so closing the guide comes back to it.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;

public class LaunchActivity extends BaseActivity {
    TextView dashboard;
    TextView lik_dash_camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(screenAdapterUtils.adapterViewWH(R.layout.activity_lanch2));
        AppbarUtils.fullScreen(this);
        dashboard = findViewById(R.id.dashboard);
        lik_dash_camera = findViewById(R.id.lik_dash_camera);
        dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboard(v);
            }
        });
        lik_dash_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkDashCamera(v);
            }
        });
    }

    public void dashboard(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The PAGE extra carries the value 1 to MainActivity under MainActivity's own key.
        intent.putExtra(MainActivity.PAGE, 1);
        startActivity(intent);
        finish();
    }

    public void linkDashCamera(View view) {
        Intent intent = new Intent(LaunchActivity.this, GuidActivity.class);
        // No finish is called here, so this screen stays under GuidActivity; GuidActivity's back
        // button returns to it.
        startActivity(intent);
    }
}
