/*
 * Plays one video clip inline on a SurfaceView with ExoPlayer. The clip is a remote file streamed
 * from the selected camera's device server, a local file by path, or a bare URL extra. onResume
 * reads the intent extras into videoUrl and the title views, surfaceCreated builds the player from
 * videoUrl, and surfaceDestroyed saves the position and releases it, so the player's life follows
 * the surface rather than the activity. The prev/next arrows rebuild the player on a neighbouring
 * file and write that file back into the intent, so later resumes keep it. Toolbar buttons added
 * at resume download a remote clip with a progress dialog, or share or edit a local one, and a
 * full-screen screen returns a position that is applied here.
 */
package com.cn.ralravex.dashcam.mobile.ui.player;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.cn.ralravex.dashcam.mobile.RalravexApp;
import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.FileEventTypeDisplay;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.dashcam.mobile.ui.BaseActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camvideo.CamVideoItemAdapter;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.FileItem;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.ItemAdapter;
import com.cn.ralravex.dashcam.mobile.util.AppbarUtils;
import com.cn.ralravex.dashcam.mobile.util.DemoUtil;
import com.cn.ralravex.dashcam.mobile.util.FontUtils;
import com.cn.ralravex.dashcam.mobile.util.HttpUtils;
import com.cn.ralravex.dashcam.mobile.util.SizeUtils;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.cn.ralravex.dashcam.mobile.view.RalravexProgressDialog;
import com.cn.ralravex.dashcam.mobile.view.video.VideoEditActivity;
import com.cn.ralravex.module.host.common.utils.AppUtils;
import com.cn.ralravex.module.host.common.utils.BarUtils;
import com.cn.ralravex.module.host.common.utils.SDCardUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import org.xutils.common.Callback;

public final class ExoSurfacePlayerActivity extends BaseActivity
        implements SurfaceHolder.Callback, View.OnClickListener {

    // Intent extra keys.
    private static final String OWNER_EXTRA = "owner";
    /**
     * Its tag holds a Boolean, true while the pause icon shows; onClick reads it to choose between
     * pause and play.
     */
    private ImageButton arrow_play;
    private View arrow_left;
    private View arrow_right;
    private RemoteDeviceFile remoteDeviceFile;
    private FileItem localVideoFile;
    /**
     * Static, so one player is shared by every instance of this activity; releasePlayer is the
     * only code that sets it back to null.
     */
    private static SimpleExoPlayer player;

    private static final String DEFAULT_MEDIA_URI = "http://192.168.43.1:8080" +
            "/storage/sdcard1/ralravex/video/20210422/10/20210422_104355_00_1.mp4";
    private Handler handler;
    /**
     * Set and cleared by the window attach callbacks; updatePlayPauseButton does nothing while it
     * is false.
     */
    private boolean isAttachedToWindow;
    private View videoLayout;
    private View video_layout;
    public static final String TITLE = "TITLE";
    /**
     * VIDEO_URL is read only when neither VIDEO_REMOTE nor VIDEO_LOCAL is present; onResume checks
     * remote first, then local.
     */
    public static final String VIDEO_URL = "VIDEO_PATH";
    public static final String VIDEO_REMOTE = "VIDEO_REMOTE";
    public static final String VIDEO_LOCAL = "VIDEO_LOCAL";
    /**
     * Source for the next player built by initializePlayer: the camera server URL plus the remote
     * path, a local file path, or the VIDEO_URL extra.
     */
    String videoUrl = null;

    /**
     * Saved by surfaceCreated; the arrow handlers pass it to initializePlayer, so they rely on the
     * surface having been created first.
     */
    private SurfaceHolder holder;
    private PlayerControlView playerControlView;
    /**
     * Read from the owner extra, default true; only an owner builds the player in surfaceCreated
     * and releases it in onDestroy.
     */
    private boolean isOwner;
    private TextView tv_video_info;
    private TextView tvTitle;
    private Toolbar toolbar;
    private P2PCameraBusiness p2PCameraBusiness;
    /**
     * Chooses which of remoteDeviceFile and localVideoFile the arrows, the edit button and the
     * full-screen button use.
     */
    boolean isVideoLocal = false;
    private ViewGroup ll_play_controll;
    /**
     * Playback position in milliseconds passed to seekTo when the next player is built.
     * surfaceDestroyed and onActivityResult set it; resetUrl puts it back to 0.
     */
    private long position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_remote_play);
        videoLayout = findViewById(R.id.video_layout);
        // The video area takes the full screen width and a 16:9 height in integer arithmetic, e.g.
        // width 1080 gives 1080 * 1080 / 1920 = 607.
        int width = screenAdapterUtils.getScreenWidth();
        int videoHeight = width * 1080 / 1920;

        Log.i("Gene.playerHeight", "width = " + width + " ;videoHeight = " + videoHeight);
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = videoHeight ;
        videoLayout.setLayoutParams(layoutParams);
        ll_play_controll = findViewById(R.id.ll_play_controll);

        handler = new Handler();
        AppbarUtils.setToolBar(ExoSurfacePlayerActivity.this, getString(R.string.cancel),
                "Video Info", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        p2PCameraBusiness = P2PCameraBusiness.getInstance();
        toolbar = findViewById(R.id.tool_bar);

        // One dialog instance is reused by every download this screen starts.
        downloadProgress = new RalravexProgressDialog(this);
        downloadProgress.setTextTips(getString(R.string.downloading_the_selected_files));
        downloadProgress.setCancelable(true);
        downloadProgress.setProgressTips(getString(R.string.downloading_the_selected_files));
        downloadProgress.setFinishedTips(getString(R.string.download_finish));
        downloadProgress.setCancelable(true);
        downloadProgress.getBtn_cancel().setVisibility(View.VISIBLE);
        downloadProgress.getBtn_cancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // curDownloadTask is set only by the toolbar download button in addRemoteMenu;
                // with no stored task the button just closes the dialog.
                if (curDownloadTask != null) {
                    curDownloadTask.cancel();
                }
                downloadProgress.dismiss();
            }
        });

        arrow_left = findViewById(R.id.arrow_left);
        arrow_right = findViewById(R.id.arrow_right);
        arrow_left.setOnClickListener(this);
        arrow_right.setOnClickListener(this);
        playerControlView = findViewById(R.id.player_control_view);
        playerControlView.setBackgroundColor(Color.TRANSPARENT);
        FontUtils.applyFont(this, playerControlView, Typeface.NORMAL);
        ((View) playerControlView.findViewById(R.id.exo_prev).getParent()).setVisibility(View.GONE);
        playerControlView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        TextView tv_position = playerControlView.findViewById(R.id.exo_position);
        tv_position.setTextColor(Color.WHITE);
        LinearLayout parent = (LinearLayout)tv_position.getParent();
        // The position text is detached, given a -20 px right margin and re-added at index 1 of
        // its row; addView keeps the params just set.
        parent.removeView(tv_position);
        LinearLayout.LayoutParams po_layoutParams = (LinearLayout.LayoutParams) tv_position.getLayoutParams();
        po_layoutParams.rightMargin = -20;
        tv_position.setLayoutParams(po_layoutParams);
        parent.addView(tv_position, 1);

        TextView tv_duration = playerControlView.findViewById(R.id.exo_duration);
        tv_duration.setTextColor(Color.WHITE);
        po_layoutParams = (LinearLayout.LayoutParams) tv_duration.getLayoutParams();
        po_layoutParams.leftMargin = 0;
        tv_duration.setLayoutParams(po_layoutParams);
        playerControlView.requestLayout();
        // Prefixes the duration with a slash so the pair reads as position/duration, e.g. 03:00
        // becomes /03:00. The setText call fires this watcher again, and the contains check stops
        // that second pass from adding another slash.
        tv_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = tv_duration.getText().toString();
                if(!TextUtils.isEmpty(str) && !str.contains("/")) {
                    tv_duration.setText("/" + str);
                }
            }
        });

        Intent intent = getIntent();
        // Without the extra, this screen owns the player.
        isOwner = intent.getBooleanExtra(OWNER_EXTRA, true);

        // Pushes the toolbar content below the status bar by the bar's height.
        toolbar.setPadding(toolbar.getPaddingLeft(), BarUtils.getStatusBarHeight(),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());

        tv_video_info = findViewById(R.id.tv_video_info);
        tvTitle = findViewById(R.id.title);
        tv_event = findViewById(R.id.tv_event);
        tvTitle.setText("Video Info");
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        arrow_play = findViewById(R.id.arrow_play);
        // Starts as true, the pause state, so a tap before any player event dispatches pause.
        arrow_play.setTag(true);
        arrow_play.setOnClickListener(this);
        findViewById(R.id.img_full).setOnClickListener(this);
        // For a local clip the edit button opens the editor with the file; for a remote clip it
        // downloads the file from the selected camera instead, showing the shared progress dialog.
        findViewById(R.id.arrow_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVideoLocal) {
                    Intent intent = new Intent(ExoSurfacePlayerActivity.this, VideoEditActivity.class);
                    intent.putExtra("VIDEO", localVideoFile);
                    startActivity(intent);
                } else {
                    if (p2PCameraBusiness.getSelectedCamera() == null) {
                        ToastUtils.show(RalravexApp.getApp(),
                                RalravexApp.getApp().getResources()
                                        .getString(R.string.connect_the_mobile_device_to_the_dash_cam));
                        return;
                    }
                    // Every terminal callback of this download closes the dialog, and onStarted
                    // opens it.
                    HttpUtils.download_cam_file(p2PCameraBusiness.getSelectedCamera(), remoteDeviceFile, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            downloadProgress.dismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            downloadProgress.dismiss();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            downloadProgress.dismiss();
                        }

                        @Override
                        public void onFinished() {
                            downloadProgress.dismiss();
                        }

                        @Override
                        public void onWaiting() {

                        }

                        @Override
                        public void onStarted() {
                            downloadProgress.show();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {
                            // Percent done from byte counts, e.g. 512 of 2048 gives 25; total has
                            // to be above zero for the division.
                            downloadProgress.setTv_progress((int) ((current * 100) / total));
                        }
                    });
                }
            }
        });

        video_layout = findViewById(R.id.video_layout);
        video_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles the control bar together with the custom play,
                // full-screen, prev and next buttons; ll_play_controll becomes INVISIBLE rather
                // than GONE, so it keeps its space in the layout.
                if (playerControlView.getVisibility() == View.VISIBLE) {
                    playerControlView.hide();
                    findViewById(R.id.arrow_play).setVisibility(View.GONE);
                    findViewById(R.id.img_full).setVisibility(View.GONE);
                    ll_play_controll.setVisibility(View.INVISIBLE);
                    findViewById(R.id.img_pre).setVisibility(View.GONE);
                    findViewById(R.id.img_next).setVisibility(View.GONE);
                } else {
                    playerControlView.show();
                    findViewById(R.id.arrow_play).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_full).setVisibility(View.VISIBLE);
                    ll_play_controll.setVisibility(View.VISIBLE);
                    findViewById(R.id.img_pre).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_next).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.img_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the arrow handler in onClick by firing the arrow's click.
                arrow_left.callOnClick();
            }
        });
        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrow_right.callOnClick();
            }
        });
    }

    // SurfaceHolder.Callback implementation.

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Saved even when no player is built here, so the arrow handlers can later build one on
        // this surface.
        this.holder = holder;
        // A non-owner only binds the controls to whatever player the static field already holds,
        // which may be null.
        if (isOwner && (player == null)) {
            initializePlayer(holder);
        }
        // playerControlView is assigned in onCreate, so this check passes once onCreate has run.
        PlayerControlView playerControlView = Assertions.checkNotNull(this.playerControlView);
        playerControlView.setPlayer(player);
        playerControlView.show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface always drops the player. The next surfaceCreated builds a new one
        // from the current videoUrl, at the position this one reached.
        if (player != null) {
            position = player.getContentPosition();
        }
        releasePlayer();
    }

    // Activity lifecycle.

    @Override
    public void onResume() {
        super.onResume();
        // The extras are read again on every resume. resetUrl writes the stepped-to file back into
        // the intent, so coming back to this screen keeps the file the arrows reached.
        remoteDeviceFile = getIntent().getParcelableExtra(VIDEO_REMOTE);
        localVideoFile = getIntent().getParcelableExtra(VIDEO_LOCAL);
        if (remoteDeviceFile != null) {
            isVideoLocal = false;
            // A remote clip needs a selected camera for its base URL; without one the screen
            // closes.
            if (p2PCameraBusiness.getSelectedCamera() == null) {
                ToastUtils.show(getApplicationContext(), getString(R.string.connect_the_mobile_device_to_the_dash_cam));
                finish();
                return;
            }
            videoUrl = p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_SERVER() + remoteDeviceFile.getPath();
            refreshTitle(remoteDeviceFile);
            // The select_item id marks the toolbar button added below, so later resumes do not add
            // a second one.
            if (findViewById(R.id.select_item) == null) {
                addRemoteMenu();
            }
        } else if (localVideoFile != null) {
            isVideoLocal = true;
            videoUrl = localVideoFile.getPath();
            refreshTitle(localVideoFile);
            if (findViewById(R.id.select_item) == null) {
                addLocalMenu();
            }
        } else {
            // A plain URL has no neighbouring files, so the arrows are hidden.
            videoUrl = getIntent().getStringExtra(VIDEO_URL);
            arrow_left.setVisibility(View.INVISIBLE);
            arrow_right.setVisibility(View.INVISIBLE);
        }
        SurfaceView surfaceView = findViewById(R.id.videoView);
        // Registers this activity for surface callbacks; surfaceCreated then builds the player.
        surfaceView.getHolder().addCallback(this);
        // Attaches the controls again after onPause, as surfaceCreated does not run while the
        // surface lives on.
        playerControlView.setPlayer(player);
        playerControlView.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the controls are detached on pause, and onResume attaches them again. The player
        // keeps running until its surface is destroyed.
        Assertions.checkNotNull(playerControlView).setPlayer(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when an owner is really finishing; releasePlayer does nothing if
        // surfaceDestroyed already released the player.
        if (isOwner && isFinishing()) {
            releasePlayer();
        }
    }

    // Internal methods.

    /** Releases the player. */
    private void releasePlayer() {
        if (player != null) {
            // Clearing the field after release lets surfaceCreated and shouldShowPauseButton tell
            // that no player exists.
            player.release();
            player = null;
        }
    }

    /** Creates a player and plays the current video URL. */
    private void initializePlayer(SurfaceHolder holder) {
        // videoUrl has to be non-null here; onResume or resetUrl sets it before any player is
        // built.
        Uri uri = Uri.parse(videoUrl);
        // No DRM is used; the clip is a plain progressive file read through the data source
        // factory from DemoUtil.
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        // Sets how many bytes the MPEG-TS extractor may read while searching for timestamps; it
        // affects only TS streams.
        DefaultExtractorsFactory extractorsFactory =
                new DefaultExtractorsFactory()
                    .setTsExtractorTimestampSearchBytes(1128000);
        DataSource.Factory dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ this);
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri));

        // Built on the application context, so the player holds no reference to this activity
        // through its context.
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        player.setMediaSource(mediaSource);
        // The sequence is prepare, play, then seek. position is 0 until the full-screen screen
        // returns a value or the surface is lost, and is 0 again once the arrows step to another
        // file, so a fresh player normally starts at the beginning. REPEAT_MODE_ALL loops the
        // single item.
        player.prepare();
        player.play();
        player.seekTo(position);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // The video renders on the surface from surfaceCreated; holder has to be non-null.
        player.setVideoSurface(holder.getSurface());
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException e) {
                e.printStackTrace();
                // Only an HTTP 404 from the source is acted on, detected by text in the cause's
                // message; any other error is only printed.
                if (e.type == ExoPlaybackException.TYPE_SOURCE
                        && e.getCause() != null
                        && e.getCause().getMessage() != null
                        && e.getCause().getMessage().contains("Response code: 404")) {
                    // runOnUiThread runs the block at once when already on the UI thread, and
                    // posts it otherwise.
                    runOnUiThread(() -> {
                        Toast.makeText(ExoSurfacePlayerActivity.this, R.string.file_not_exists, Toast.LENGTH_LONG)
                                .show();
                        // For a remote clip the caller gets RESULT_OK with the missing path under
                        // FILE_PATH before the screen closes.
                        if (remoteDeviceFile != null) {
                            Intent intent = new Intent();
                            intent.putExtra(ExoSurfacePlayerActivity.FILE_PATH, remoteDeviceFile.getPath());
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                    });
                }
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                // Only a playback state or play-when-ready change refreshes the play/pause icon.
                if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                    updatePlayPauseButton();
                }
            }
        });
        this.player = player;
    }
    // User controls

    private void updatePlayPauseButton() {
        // No icon change happens while the activity is detached from its window.
        if (!isAttachedToWindow) {
            return;
        }
        boolean shouldShowPauseButton = shouldShowPauseButton();

        if(arrow_play != null) {
            arrow_play.setTag(shouldShowPauseButton);
            arrow_play.setImageResource(shouldShowPauseButton ? R.mipmap.ic_baseline_pause_24 :
                    R.mipmap.ic_baseline_play_arrow_24);
        }
    }

    private boolean shouldShowPauseButton() {
        // Pause shows only while a player exists, is neither ENDED nor IDLE, and wants to play;
        // buffering with playWhenReady set still counts as playing.
        return player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedToWindow = false;
    }

    @Override
    public void onClick(View view) {
        if (arrow_play == view) {
            // The tag holds the last value written by onCreate or updatePlayPauseButton. It can
            // lag behind the player if no playback state or play-when-ready change arrives.
            if ((boolean) arrow_play.getTag()) {
                dispatchPause(player);
            } else {
                dispatchPlay(player);
            }
        } else if(arrow_left == view) {
            // Steps back: the old player is dropped, resetUrl moves videoUrl to the previous file,
            // and a new player is built on the saved holder and bound to the controls. With no
            // previous file, or no camera for a remote clip, videoUrl and position are unchanged
            // and the same clip is rebuilt at the saved position.
            releasePlayer();
            if (isVideoLocal) {
                resetUrl(localVideoFile, false);
            } else {
                resetUrl(remoteDeviceFile, false);
            }
            initializePlayer(holder);
            PlayerControlView playerControlView = Assertions.checkNotNull(this.playerControlView);
            playerControlView.setPlayer(player);
            playerControlView.show();
        } else if(arrow_right == view) {
            // Same sequence as the left arrow, toward the next file.
            releasePlayer();
            if (isVideoLocal) {
                resetUrl(localVideoFile, true);
            } else {
                resetUrl(remoteDeviceFile, true);
            }
            initializePlayer(holder);
            PlayerControlView playerControlView = Assertions.checkNotNull(this.playerControlView);
            playerControlView.setPlayer(player);
            playerControlView.show();
        } else if(R.id.img_full==view.getId()) {
            // The full-screen screen gets the same file extra and the current position; request
            // code 200 identifies its result in onActivityResult.
            Intent intent = new Intent(this, ExoFullPlayerActivity.class);
            if (isVideoLocal) {
                intent.putExtra(VIDEO_LOCAL, localVideoFile);
            } else {
                intent.putExtra(VIDEO_REMOTE, remoteDeviceFile);
            }
            intent.putExtra("position",player.getCurrentPosition());
            startActivityForResult(intent,200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without data leaves position as it was. If the player is gone, the stored
        // position is used by the next initializePlayer; otherwise it seeks now, e.g. 45000 seeks
        // to 45 s.
        if(requestCode==200){
            if(data==null) return;
            position = data.getLongExtra("position",0);
            Log.i("Gene.Player","position = "+position);
            if(player!=null) {
                player.seekTo(position);
            }
        }
    }

    /**
     * Shared download dialog; onStop closes it.
     */
    private RalravexProgressDialog downloadProgress;
    /**
     * Task of the toolbar download, kept so the dialog's cancel button can stop it.
     */
    private Callback.Cancelable curDownloadTask;
    private TextView tv_event;

    private void resetUrl(RemoteDeviceFile curTemp, boolean isRight) {
        if (p2PCameraBusiness.getSelectedCamera() == null) {
            ToastUtils.show(
                    getApplicationContext(), getString(R.string.connect_the_mobile_device_to_the_dash_cam));
            return;
        }
        // Asks the adapter for the clip to switch to, toward the next one when isRight; a null
        // result leaves all state as it was.
        RemoteDeviceFile temp = CamVideoItemAdapter.getPlayerDeviceFile(curTemp, isRight);
        if (temp != null) {
            remoteDeviceFile = temp;
            // Writing the new file into the intent makes the next onResume read it instead of the
            // clip first opened.
            getIntent().putExtra(VIDEO_REMOTE, remoteDeviceFile);
            // A newly chosen clip starts from the beginning.
            position = 0;
            videoUrl = p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_SERVER() + remoteDeviceFile.getPath();
            refreshTitle(remoteDeviceFile);
        }
    }

    private void resetUrl(FileItem curTemp, boolean isRight) {
        FileItem temp = ItemAdapter.getPlayerDeviceFile(curTemp, isRight);
        if(temp!=null){
            localVideoFile = temp;
            getIntent().putExtra(VIDEO_LOCAL, localVideoFile);
            position = 0;
            videoUrl = temp.getPath();
            refreshTitle(localVideoFile);
        }
    }

    private void refreshTitle(RemoteDeviceFile temp) {
        // Shows the display name and formatted size, then the event label and badge for the clip's
        // event type.
        String filename = temp.getUiDispalyName();
        tv_video_info.setText(filename +"  " + temp.getFormat_size());
        tv_event.setText(FileEventTypeDisplay.eventTypeMap.get(temp.getEventType()));
        tv_event.setBackgroundResource(FileEventTypeDisplay.getEventResource(temp.getEventType()));
    }

    private void refreshTitle(FileItem temp) {
        String filename = temp.getPath();
        filename = filename.substring(filename.lastIndexOf("/")+1);
        filename = filename.substring(0, filename.lastIndexOf("."));
        // Same layout as the remote version, using the FileItem's display name.
        tv_video_info.setText(temp.getDisplayName() +"  " + temp.getFormat_size());
        tv_event.setText(FileEventTypeDisplay.eventTypeMap.get(temp.getEventType()));
        tv_event.setBackgroundResource(FileEventTypeDisplay.getEventResource(temp.getEventType()));
    }

    private void dispatchPause(Player player) {
        // PlayerControlView's dispatchPause is not public, so it is looked up by reflection and
        // made accessible. getDeclaredMethod searches only the runtime class itself, not its
        // superclasses; any failure is printed and the tap has no effect.
        Class aClass = playerControlView.getClass();
        try {
            Method dispatchPause = aClass.getDeclaredMethod("dispatchPause", Player.class);
            dispatchPause.setAccessible(true);
            dispatchPause.invoke(playerControlView, player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchPlay(Player player) {
        // Mirror of dispatchPause, calling the control view's dispatchPlay.
        Class aClass = playerControlView.getClass();
        try {
            Method dispatchPlay = aClass.getDeclaredMethod("dispatchPlay", Player.class);
            dispatchPlay.setAccessible(true);
            dispatchPlay.invoke(playerControlView, player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the local clip through the system chooser, picking the Uri form by platform release
     * and target SDK.
     */
    private void doShare() {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SEND);
            Uri uri = null;
            ApplicationInfo appInfo = getApplicationInfo();
            int targetSdkVersion = appInfo.targetSdkVersion;
            // Above Q, a FileProvider content Uri is used; getFileUri returns null if the file is
            // missing.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // The platform creates this app-specific directory if absent; the returned File is
                // not kept.
                RalravexApp.getApp().getExternalFilesDir("ralravex/video/");
                uri = getFileUri(getApplicationContext(), new File(localVideoFile.getPath()));
            } else {
                // From N up to Q with a target of N or above: look for the clip in the MediaStore
                // by file name first, then fall back to FileProvider.
                if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = getMediaUriFromPath(getApplicationContext(), localVideoFile.getPath());
                    if (uri == null)
                        uri = getFileUri(getApplicationContext(), new File(localVideoFile.getPath()));
                } else {
                    uri = Uri.fromFile(new File(localVideoFile.getPath()));
                }
            }
            // With no Uri found, a new MediaStore video entry is inserted and its Uri shared.
            if (uri == null) {
                uri = getSaveToGalleryVideoUri(getApplicationContext(), localVideoFile.getPath());
                // setFlags, unlike addFlags, replaces the grant flags set at the top, leaving only
                // FLAG_ACTIVITY_NEW_TASK on this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("video/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Matches on DISPLAY_NAME only; e.g. path /x/y/clip.mp4 queries clip.mp4, and when several
        // videos share that name the first row returned wins.
        Cursor cursor = context.getContentResolver().query(
                mediaUri,
                null,
                MediaStore.Video.Media.DISPLAY_NAME + "= ?",
                new String[]{path.substring(path.lastIndexOf("/") + 1)}, //移除文件夹和分隔符，并只保留文件名
                null
        );
        Uri uri = null;
        // No matching row leaves uri null, and doShare then falls back to FileProvider.
        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(
                    mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
            );
        }
        cursor.close();
        return uri;
    }

    /**
     * Inserts a new video row with no content yet, whose display name is the given string (doShare
     * passes the full path), and returns its content Uri.
     */
    public static Uri getSaveToGalleryVideoUri(Context context, String name) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // Above Q the row also gets a RELATIVE_PATH under the first SD card's path; the SD card
        // list has to be non-empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            List<SDCardUtils.SDCardInfo> mListSDCard = SDCardUtils.getSDCardInfo();
            String sdCard = mListSDCard.get(0).getPath();
            values.put(MediaStore.Video.Media.RELATIVE_PATH, sdCard + "/ralravex");
        }
        uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return uri;
    }

    /**
     * Adds a share button with id select_item to the toolbar and sets the arrow_edit background.
     */
    private void addShareMenu() {
        //动态添加一个menu
        ImageButton img_menu = new ImageButton(this);
        Toolbar.LayoutParams layoutParams1 =
                new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.rightMargin = SizeUtils.dp2px(14);
        img_menu.setImageResource(R.mipmap.ic_baseline_share_24);
        img_menu.setBackgroundResource(R.drawable.red_button_ripple_main);
        img_menu.setId(R.id.select_item);
        img_menu.setClickable(true);
        img_menu.setFocusable(true);
        // A View holds one click listener, so this one is replaced by the doShare listener set
        // below.
        img_menu.setOnClickListener(this);
        toolbar.addView(img_menu, layoutParams1);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        findViewById(R.id.arrow_edit).setBackgroundResource(R.mipmap.icon_edit);

    }

    /**
     * Adds the download button for a remote clip, with id select_item so onResume adds it only
     * once.
     */
    private void addRemoteMenu() {
        //动态添加一个menu
        ImageButton img_menu = new ImageButton(this);
        Toolbar.LayoutParams layoutParams1 =
                new Toolbar.LayoutParams(SizeUtils.dp2px(30), SizeUtils.dp2px(40));
        layoutParams1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams1.rightMargin = SizeUtils.dp2px(14);
        img_menu.setImageResource(R.mipmap.ic_download);
        img_menu.setBackgroundResource(R.drawable.red_button_ripple_main);
        img_menu.setId(R.id.select_item);
        img_menu.setClickable(true);
        img_menu.setFocusable(true);
        img_menu.setOnClickListener(this);
        toolbar.addView(img_menu, layoutParams1);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (p2PCameraBusiness.getSelectedCamera() == null) {
                    ToastUtils.show(RalravexApp.getApp(),
                            RalravexApp.getApp().getResources().getString(R.string.connect_the_mobile_device_to_the_dash_cam));
                    return;
                }
                // The task is stored so the dialog's cancel button can cancel it. Here only error
                // and cancel close the dialog; success and finish leave it open.
                curDownloadTask = HttpUtils.download_cam_file(p2PCameraBusiness.getSelectedCamera(), remoteDeviceFile, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        downloadProgress.dismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        downloadProgress.dismiss();
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {
                        downloadProgress.show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Each progress tick also shows the cancel button again and resets the
                        // downloading text.
                        downloadProgress.setTv_progress((int) ((current * 100) / total));
                        downloadProgress.getBtn_cancel().setVisibility(View.VISIBLE);
                        downloadProgress.setProgressTips(getString(R.string.downloading_the_selected_files));
                    }
                });
            }
        });
    }

    /**
     * Adds share and edit buttons for a local clip; the share button carries select_item, which
     * onResume checks.
     */
    private void addLocalMenu() {
        //动态添加一个menu
        ImageButton img_menu = new ImageButton(this);
        Toolbar.LayoutParams layoutParams1 =
                new Toolbar.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(40));
        layoutParams1.gravity = Gravity.RIGHT;
        layoutParams1.rightMargin = SizeUtils.dp2px(10);
        img_menu.setScaleType(ImageView.ScaleType.MATRIX);
        img_menu.setImageResource(R.mipmap.ic_baseline_share_24);
        img_menu.setBackgroundResource(R.drawable.red_button_ripple_main);
        img_menu.setId(R.id.select_item);
        img_menu.setClickable(true);
        img_menu.setFocusable(true);
        img_menu.setOnClickListener(this);
        ImageButton img_edit = new ImageButton(this);
        Toolbar.LayoutParams layoutParams2 =
                new Toolbar.LayoutParams(SizeUtils.dp2px(20), SizeUtils.dp2px(40));
        layoutParams2.rightMargin = SizeUtils.dp2px(10);
        layoutParams2.gravity = Gravity.RIGHT;
        img_edit.setImageResource(R.mipmap.icon_edit);
        img_edit.setClickable(true);
        img_edit.setFocusable(true);
        img_edit.setScaleType(ImageView.ScaleType.MATRIX);
        img_edit.setBackgroundResource(R.drawable.red_button_ripple_main);
        img_edit.setId(R.id.filter);
        img_edit.setOnClickListener(this);

        // Share is added before edit, and both are right-aligned.
        toolbar.addView(img_menu, layoutParams1);
        toolbar.addView(img_edit, layoutParams2);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same editor launch as the arrow_edit button uses for a local clip.
                Intent intent = new Intent(ExoSurfacePlayerActivity.this, VideoEditActivity.class);
                intent.putExtra("VIDEO", localVideoFile);
                startActivity(intent);
            }
        });
    }


    /**
     * Returns a content Uri from the FileProvider whose authority is the app package name plus
     * .fileprovider, which has to match the provider the app declares. A null or missing file
     * gives null. Read access on the Uri is also granted to one fixed other package.
     */
    public  Uri getFileUri(Context context, File file) {
        Uri fileUri = null;
        if (file != null && file.exists()) {
            fileUri = FileProvider.getUriForFile(context, AppUtils.getAppPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return fileUri;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the dialog when the screen stops; a running download is not cancelled here.
        downloadProgress.dismiss();
    }

    /**
     * Result extra key carrying the path of a remote clip whose request returned 404.
     */
    public static final String FILE_PATH = "filePath";

}
