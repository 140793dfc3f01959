/*
 * A guide entry screen with two buttons. button_guide opens GuidListActivity and finishes this
 * screen, so going back from the list skips it; btn_back simply finishes this screen.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.guidlist.GuidListActivity;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;

public class GuidActivity extends BaseActivity {
    TextView button_guide;
    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource goes through the screen adapter from BaseActivity before it becomes
        // the content view.
        setContentView(screenAdapterUtils.adapterViewWH(R.layout.activity_guid));
        button_guide = findViewById(R.id.button_guide);
        button_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGuidList(v);
            }
        });

        btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeButton(v);
            }
        });
        AppbarUtils.fullScreen(this);
    }

    public void openGuidList(View view) {
        Intent intent = new Intent(this, GuidListActivity.class);
        startActivity(intent);
        // Finishing here takes this screen off the back stack, so going back from the list returns
        // to whatever opened the guide.
        finish();
    }

    public void closeButton(View view){
        finish();
    }
}
