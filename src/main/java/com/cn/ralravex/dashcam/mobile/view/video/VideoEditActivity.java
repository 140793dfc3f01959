/*
 * Lets the user pick a time range of a recording and saves it as a new file through the Transcoder
 * library. onCreate reads the recording's duration in milliseconds and sets up the slider and
 * options. The save button turns these into a VideoCompressParams, derives the output path and
 * starts the transcode. Progress and the outcome are shown in one dialog, and finished is the
 * single place where every ending lands, including an exception at start.
 */
package com.cn.ralravex.dashcam.mobile.view.video;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.FileItem;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.HomeViewModel;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.videocompress.VideoCompressParams;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.mobile.view.RangeSliderVideo;
import com.cn.ralravex.module.host.common.utils.BarUtils;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.FilePathDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.strategy.PassThroughTrackStrategy;
import com.otaliastudios.transcoder.strategy.RemoveTrackStrategy;
import com.otaliastudios.transcoder.validator.WriteAlwaysValidator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Trims a local recording (extra "VIDEO", a FileItem) to the range chosen on the slider, with the
 * audio removed and/or the video compressed if asked, into a new recording in the same folder.
 */
public class VideoEditActivity extends BaseActivity {
    private static final String TAG = "VideoEditActivity";
    private FileItem videoFile;
    private RangeSliderVideo rangeSlider;
    private CheckBox cbRemoveAudio;
    private CheckBox cbCompress;
    private RalravexProgressDialog progressDialog;
    /**
     * The params of the last transcode started.
     */
    @VisibleForTesting
    VideoCompressParams lastParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        AppbarUtils.setToolBar(this, getString(R.string.cancel), getString(R.string.video_edit_title), v -> finish());
        View toolbar = findViewById(R.id.tool_bar);
        // Adds the status bar height to the toolbar's top padding so its content sits below the
        // bar.
        toolbar.setPadding(toolbar.getPaddingLeft(), BarUtils.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        videoFile = getIntent().getParcelableExtra("VIDEO");
        // Duration in ms from the file; the list's duration_long (seconds) when it can't be read.
        long duration = 0;
        try {
            // Long.parseLong also throws NumberFormatException for a null string, so a missing
            // value takes the same fallback.
            duration = Long.parseLong(HomeViewModel.getRingDuring(videoFile.getPath()));
        } catch (NumberFormatException e) {
            Log.i(TAG, "no duration for " + videoFile.getPath());
        }
        if (duration <= 0) {
            // Seconds from the list are converted to ms, so from here on the slider always works
            // in milliseconds.
            duration = videoFile.getDuration_long() * 1000;
        }

        ((TextView) findViewById(R.id.tv_video_name)).setText(videoFile.getName());
        ((TextView) findViewById(R.id.tv_video_duration)).setText(getString(R.string.video_edit_duration, duration / 1000));
        rangeSlider = findViewById(R.id.range_slider);
        rangeSlider.setValueFrom(0);
        rangeSlider.setValueTo(duration);
        rangeSlider.setValues(0f, (float) duration);
        // Labels show whole seconds; for example, 61500 ms reads as "61s".
        rangeSlider.setLabelFormatter(value -> ((long) value / 1000) + "s");
        cbRemoveAudio = findViewById(R.id.cb_remove_audio);
        cbCompress = findViewById(R.id.cb_compress);

        progressDialog = new RalravexProgressDialog(this);
        progressDialog.setProgressTips(getString(R.string.video_edit_saving));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        List<Float> values = rangeSlider.getValues();
        VideoCompressParams params = new VideoCompressParams();
        params.sourcePath = videoFile.getPath();
        params.compressVideo = cbCompress.isChecked();
        params.outputPath = obtainOutputPath(params.compressVideo);
        // Slider values are milliseconds; the fractional part is dropped.
        params.start = values.get(0).longValue();
        params.end = values.get(1).longValue();
        params.removeAudio = cbRemoveAudio.isChecked();
        startTranscode(params);
    }

    /**
     * The home tab reads names as yyyyMMdd_HHmmss_EE_C.mp4. The new one is the source's name one
     * second later, so it never replaces the source and is listed next to it; a compressed copy
     * ends with "_compress", which FileItem shows as "CMP".
     */
    private String obtainOutputPath(boolean compressVideo) {
        // Removing ".mp4" first leaves the four name parts with no extension in split[3].
        String[] split = videoFile.getName().replace(".mp4", "").split("_");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        // Working in UTC makes adding one second plain arithmetic with no daylight-saving jump.
        // The result is formatted in the same zone, so 235959 rolls over to 000000 and the date
        // advances.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateTime;
        try {
            dateTime = format.format(new Date(format.parse(split[0] + "_" + split[1]).getTime() + 1000));
        } catch (ParseException e) {
            // A name whose first two parts don't parse throws here, carrying the name, instead of
            // producing a wrong path.
            throw new IllegalArgumentException(videoFile.getName(), e);
        }
        String name = dateTime + "_" + split[2] + "_" + split[3] + (compressVideo ? "_compress" : "") + ".mp4";
        return new File(videoFile.getParentDir(), name).getAbsolutePath();
    }

    /**
     * Hands the params to the transcoder and shows its progress and outcome.
     */
    private void startTranscode(VideoCompressParams params) {
        // Stored before anything can fail, so the params stay readable even after a failed start.
        lastParams = params;
        Log.i(TAG, "startTranscode " + params);
        // Resets the dialog so a second save doesn't start from the last 100.
        progressDialog.setTv_progress(0);
        // ClipDataSource takes microseconds, so the ms values are multiplied by 1000: a start of
        // 2000 ms becomes 2000000 µs. Compression re-encodes the video under
        // DefaultVideoStrategy.atMost(720); otherwise the video is copied unchanged, and the audio
        // is either copied or dropped.
        try {
            // Transcoder.into opens the output and ClipDataSource reads the source's duration
            // here, so a bad file fails at once rather than through the listener.
            Transcoder.into(params.outputPath)
                    .addDataSource(new ClipDataSource(new FilePathDataSource(params.sourcePath), params.start * 1000, params.end * 1000))
                    .setVideoTrackStrategy(params.compressVideo ? DefaultVideoStrategy.atMost(720).build() : new PassThroughTrackStrategy())
                    .setAudioTrackStrategy(params.removeAudio ? new RemoveTrackStrategy() : new PassThroughTrackStrategy())
                    // The default validator skips writing when every track passes through, but
                    // a trimmed copy must still be written.
                    .setValidator(new WriteAlwaysValidator())
                    .setListener(new TranscoderListener() {
                        // Progress arrives as a fraction from 0 to 1, so halfway shows (int) 49.5
                        // = 49.
                        @Override
                        public void onTranscodeProgress(double progress) {
                            // Kept below 100, which would show the finished state.
                            progressDialog.setTv_progress((int) (progress * 99));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            Log.i(TAG, "onTranscodeCompleted " + successCode);
                            // Success keeps the output; the three other endings all delete it in
                            // finished.
                            finished(true, params);
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            Log.i(TAG, "onTranscodeCanceled");
                            finished(false, params);
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            Log.i(TAG, "onTranscodeFailed " + exception);
                            finished(false, params);
                        }
                    })
                    .transcode();
        } catch (RuntimeException e) {
            // A failure thrown while setting up, before any listener call, ends the same way as a
            // failed transcode.
            Log.i(TAG, "transcode failed " + e);
            finished(false, params);
        }
    }

    // A failed output is deleted so that the home tab doesn't list a broken recording.
    private void finished(boolean success, VideoCompressParams params) {
        if (!success) {
            // The return value is ignored, so an output that was never created raises no error.
            new File(params.outputPath).delete();
        }
        progressDialog.getImg_finished().setImageResource(success ? R.mipmap.ic_baseline_check_circle_outline_24 : R.mipmap.ic_cancel);
        progressDialog.setFinishedTips(getString(success ? R.string.video_edit_saved : R.string.video_edit_failed));
        // Set after the icon and tips so the finished view appears already filled in.
        progressDialog.setTv_progress(100);
    }
}
