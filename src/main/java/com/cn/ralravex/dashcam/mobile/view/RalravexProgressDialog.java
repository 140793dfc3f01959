/*
 * Shows a progress dialog that back and outside touches cannot close, driven by setTv_progress,
 * where each value picks a state. Below 100 it cancels any pending dismiss, shows the progress
 * tips and percentage and opens the dialog, with the cancel button visible only if a listener was
 * attached through getBtn_cancel. At 100 or more it shows the finished image and tips and
 * dismisses after 1500 ms; -1 dismisses after 500 ms.
 */
package com.cn.ralravex.dashcam.mobile.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cn.ralravex.dashcam.mobile.R;

public class RalravexProgressDialog extends AlertDialog {

    private TextView text_tips;
    private ImageView img_finished;
    private View root_view;
    private Handler handler;
    private ImageView btn_cancel;
    private int curProgress;
    /**
     * Both tips overwrite the tips text on the matching setTv_progress call, so set them before
     * the first one.
     */
    private String finishedTips = "";
    private String progressTips = "";
    private TextView tv_progress;

    public RalravexProgressDialog(@NonNull Context context) {
        this(context, R.style.progress_dialog);
    }

    public RalravexProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public void init(Context context) {
        root_view = LayoutInflater.from(context).inflate(R.layout.delete_progress_dialog, null);
        setView(root_view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        findView();
        // Handler() binds to the constructing thread's looper, so the delayed dismissals run
        // there; construct on the main thread.
        handler = new Handler();
    }

    public void setFinishedTips(String finishedTips) {
        this.finishedTips = finishedTips;
    }

    private void findView() {
        text_tips = root_view.findViewById(R.id.text_tips);
        tv_progress = root_view.findViewById(R.id.progress);
        img_finished = root_view.findViewById(R.id.download_complete);
        btn_cancel = root_view.findViewById(R.id.btn_cancel);
    }

    public ImageView getBtn_cancel() {
        return btn_cancel;
    }

    public ImageView getImg_finished() {
        return img_finished;
    }

    public int getCurProgress() {
        return curProgress;
    }

    public void setTv_progress(int curProgress) {
        this.curProgress = curProgress;
        // The text is set for every value, so -1 shows as -1%.
        tv_progress.setText(curProgress + "%");
        // -1 dismisses after 500 ms, through the same dismissTask that a new run cancels.
        if (curProgress == -1) {
            img_finished.setVisibility(View.INVISIBLE);
            tv_progress.setVisibility(View.VISIBLE);
            handler.postDelayed(dismissTask, 500);
        } else if (curProgress >= 100) {
            img_finished.setVisibility(View.VISIBLE);
            text_tips.setText(finishedTips);
            tv_progress.setVisibility(View.INVISIBLE);
            btn_cancel.setVisibility(View.INVISIBLE);
            // A value below 100 within these 1500 ms cancels the dismiss and returns to the
            // progress state.
            handler.postDelayed(dismissTask, 1500);
        } else {
            handler.removeCallbacks(dismissTask);
            text_tips.setText(progressTips);
            img_finished.setVisibility(View.INVISIBLE);
            // The cancel button hidden at 100 comes back for a run that has a cancel action.
            btn_cancel.setVisibility(btn_cancel.hasOnClickListeners() ? View.VISIBLE : View.INVISIBLE);
            if (!img_finished.isShown()) {
                // The dialog appears here, so callers only need to report progress rather than
                // call show().
                show();
            }
            tv_progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One task serves both delays, so a single removeCallbacks clears either pending dismiss.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public void setTextTips(CharSequence tips) {
        text_tips.setText(tips);
    }

    public void setProgressTips(String tips) {
        progressTips = tips;
    }
}
