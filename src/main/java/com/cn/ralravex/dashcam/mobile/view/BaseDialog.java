/*
 * Shows a confirmation dialog that neither back nor an outside touch can close, with a tips text,
 * a cancel button and an ok button. The constructor's init inflates the layout with 20 dp side
 * padding, and findView wires cancel to dismiss and ok to whatever listener setOKOnClickListener
 * holds at click time. Both setTitle overloads write into the tips text rather than the dialog's
 * own title.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.util.SizeUtils;

public class BaseDialog extends AlertDialog {

    private TextView text_tips;
    private View root_view;

    public BaseDialog(@NonNull Context context) {
        this(context, R.style.base_dialog);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void init(Context context) {
        root_view = LayoutInflater.from(context).inflate(R.layout.dialog_base_tips, null);
        setView(root_view, SizeUtils.dp2px(20),0, SizeUtils.dp2px(20),0);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findView();
    }

    /**
     * Set by field initializers, which run after super() and before init, so findView sees both
     * listeners already assigned.
     */
    private View.OnClickListener cancel_listener = view -> dismiss();

    private void findView() {
        text_tips = root_view.findViewById(R.id.text_tips);
        root_view.findViewById(R.id.cancel_button).setOnClickListener(cancel_listener);
        root_view.findViewById(R.id.ok_button).setOnClickListener(ok_listener);
        Window window = getWindow();
        if (window != null){
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    private View.OnClickListener okOnClickListener;

    private final View.OnClickListener ok_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at click time, so a listener set after construction still applies; with none
            // set, ok does nothing and the dialog stays open.
            if (okOnClickListener != null){
                okOnClickListener.onClick(v);
            }
        }
    };

    public void setOKOnClickListener(View.OnClickListener listener){
        okOnClickListener = listener;
    }

    @Override
    public void setTitle(int titleId) {
        text_tips.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        text_tips.setText(title);
    }

    /**
     * Unlike setOKOnClickListener, this replaces the ok button's listener itself, so the stored
     * listener no longer runs.
     */
    public void setOkOnClickListener(View.OnClickListener listener){
        root_view.findViewById(R.id.ok_button).setOnClickListener(listener);
    }

    /**
     * Replaces the default dismiss, so a new listener must dismiss the dialog itself if the dialog
     * should close.
     */
    public void setCancelOnClickListener(View.OnClickListener listener){
        root_view.findViewById(R.id.cancel_button).setOnClickListener(listener);
    }

    public void setLeftButton(int resId){
        ((Button)root_view.findViewById(R.id.cancel_button)).setText(resId);
    }

    public void setRightButton(int resId){
        ((Button)root_view.findViewById(R.id.ok_button)).setText(resId);
    }
}
