/*
 * Plays a single video full screen with ExoPlayer. The source is either a local file path or a
 * remote file, whose URL is the selected camera's device server URL with the file path appended.
 * onResume reads the start position and source from the intent and registers for surface
 * callbacks. surfaceCreated builds a player if none exists, and surfaceDestroyed writes the
 * reached position back into the intent and releases the player. The player is a static field,
 * shared by every instance of this activity. The back button, the partial-screen button and the
 * system back key each finish with result code 200 and a "position" extra.
 */
package com.cn.ralravex.dashcam.mobile.ui.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.service.data.RemoteDeviceFile;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.home.FileItem;
import com.cn.ralravex.dashcam.mobile.util.DemoUtil;
import com.cn.ralravex.dashcam.mobile.util.ToastUtils;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;

import java.lang.reflect.Method;

public class ExoFullPlayerActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
    private String videoUrl = null;
    private SurfaceHolder holder;
    /**
     * Because the field is static it is shared across instances. releasePlayer sets it to null,
     * and surfaceCreated builds a new player only while it is null.
     */
    private static SimpleExoPlayer player;
    private PlayerControlView playerControlView;
    /**
     * Gates player creation in surfaceCreated and player release in onDestroy.
     */
    private boolean isOwner = true;
    private P2PCameraBusiness p2PCameraBusiness;
    private View img_partial_screen;
    private ViewGroup ll_title_bar, ll_play_controll;
    private TextView tvTitle;
    private boolean isVideoLocal;
    /**
     * Kept up to date by the window attach and detach callbacks, so that updatePlayPauseButton
     * leaves the icon alone while the activity is detached.
     */
    private boolean isAttachedToWindow;
    private RemoteDeviceFile remoteDeviceFile;
    private FileItem localVideoFile;
    private ImageButton arrow_play;
    /**
     * The start offset in milliseconds, which initializePlayer passes to seekTo.
     */
    long position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_full_player);
        playerControlView = findViewById(R.id.player_control_view);

        p2PCameraBusiness = P2PCameraBusiness.getInstance();

        ll_title_bar = findViewById(R.id.ll_title_bar);
        ll_play_controll = findViewById(R.id.ll_play_controll);

        arrow_play = findViewById(R.id.arrow_play);
        // onClick casts the tag to boolean, so it is set before the first click, as in the
        // surface player.
        arrow_play.setTag(true);
        arrow_play.setOnClickListener(this);

        playerControlView = findViewById(R.id.player_control_view);
        playerControlView.setBackgroundColor(Color.TRANSPARENT);
        ((View) playerControlView.findViewById(R.id.exo_prev).getParent()).setVisibility(View.GONE);

        // The first child also gets a transparent background, so the video stays visible behind
        // the controls.
        playerControlView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);

        TextView tv_current_position = playerControlView.findViewById(R.id.exo_position);
        tv_current_position.setTextColor(Color.WHITE);

        // Move the current position label in front of the duration label
        LinearLayout parent = (LinearLayout) tv_current_position.getParent();
        // The view is removed first because a view that still has a parent cannot be added to
        // another position.
        parent.removeView(tv_current_position);
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) tv_current_position.getLayoutParams();
        // A negative right margin of 20 pixels pulls the following view left, closing the gap
        // between the position text and the duration text.
        lps.rightMargin = -20;
        tv_current_position.setLayoutParams(lps);
        // Index 1 places the position label second in the row, just before the duration label.
        parent.addView(tv_current_position, 1);

        TextView tv_duration = playerControlView.findViewById(R.id.exo_duration);
        tv_duration.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_duration.getLayoutParams();
        lp.leftMargin = 0;
        tv_duration.setLayoutParams(lp);

        playerControlView.requestLayout();

        tv_duration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = tv_duration.getText().toString();
                // The control view rewrites the duration text as playback goes on, and this adds
                // one leading slash, so "05:00" becomes "/05:00". The contains check matters:
                // setText fires this watcher again, and without the check it would keep prefixing
                // without end.
                if (!TextUtils.isEmpty(text) && !text.contains("/")) {
                    tv_duration.setText("/" + text);
                }
            }
        });

        tvTitle = findViewById(R.id.title);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller receives the player's content position in milliseconds, so it can
                // continue from the same point.
                intent.putExtra("position", player.getContentPosition());
                setResult(200, intent);
                finish();
            }
        });
        img_partial_screen = findViewById(R.id.img_partial_screen);
        img_partial_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("position", player.getContentPosition());
                setResult(200, intent);
                finish();
            }
        });

        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control view's visibility serves as the toggle state. The custom play
                // button, the partial-screen button, the control row and the title bar are shown
                // or hidden together with it.
                if (playerControlView.getVisibility() == View.VISIBLE) {
                    playerControlView.hide();
                    arrow_play.setVisibility(View.INVISIBLE);
                    img_partial_screen.setVisibility(View.INVISIBLE);
                    ll_play_controll.setVisibility(View.INVISIBLE);
                    ll_title_bar.setVisibility(View.INVISIBLE);
                } else {
                    playerControlView.show();
                    arrow_play.setVisibility(View.VISIBLE);
                    img_partial_screen.setVisibility(View.VISIBLE);
                    ll_play_controll.setVisibility(View.VISIBLE);
                    ll_title_bar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the same result as the on-screen back button, so every exit reports the
        // position.
        intent.putExtra("position", player.getContentPosition());
        setResult(200, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start position comes from the intent and defaults to 0. It is used whenever a new
        // player is built, and surfaceDestroyed moves it on to where the last player stopped.
        position = getIntent().getLongExtra("position", 0);
        // Both keys are constants of ExoSurfacePlayerActivity. When both extras are present, the
        // remote file takes precedence.
        this.remoteDeviceFile = getIntent().getParcelableExtra(ExoSurfacePlayerActivity.VIDEO_REMOTE);
        this.localVideoFile = getIntent().getParcelableExtra(ExoSurfacePlayerActivity.VIDEO_LOCAL);
        if (remoteDeviceFile != null) {
            isVideoLocal = false;
            // Remote playback needs a selected camera. Without one, the activity shows a toast and
            // finishes before any surface callback is registered.
            if (p2PCameraBusiness.getSelectedCamera() == null) {
                ToastUtils.show(getApplicationContext(), getString(R.string.connect_the_mobile_device_to_the_dash_cam));
                finish();
                return;
            }
            // The server URL and the remote path are joined by plain concatenation, with no
            // separator added.
            videoUrl = p2PCameraBusiness.getSelectedCamera().get_URL_DEVICE_SERVER() + remoteDeviceFile.getPath();
            refreshTitle(remoteDeviceFile);
        } else if (localVideoFile != null) {
            isVideoLocal = true;
            videoUrl = localVideoFile.getPath();
            refreshTitle(localVideoFile);
        }

        SurfaceView videoView = findViewById(R.id.videoView);
        videoView.getHolder().addCallback(this);
        // Attaches the controls again after onPause, as surfaceCreated does not run while the
        // surface lives on.
        playerControlView.setPlayer(player);
        playerControlView.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // A player is built only when none exists; an existing player is attached to the controls
        // as it is.
        if (isOwner) {
            if (player == null) {
                initializePlayer(holder);
            }
        }
        Assertions.checkNotNull(playerControlView).setPlayer(player);
        playerControlView.show();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this release, the next surfaceCreated builds a new player that starts from the
        // intent's position, which is set here to the position this player reached.
        if (player != null) {
            getIntent().putExtra("position", player.getContentPosition());
        }
        releasePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onClick(View v) {
        if (arrow_play == v) {
            // A true tag means the pause icon is showing, which means playback is running, so a
            // click pauses. A false tag means a click plays. updatePlayPauseButton keeps the tag
            // in step.
            if ((Boolean) arrow_play.getTag()) {
                dispatchPause(player);
            } else {
                dispatchPlay(player);
            }
        }
    }

    // Calls the control view's private dispatchPause via reflection
    private void dispatchPause(Player player) {
        Class clazz = playerControlView.getClass();
        try {
            // getDeclaredMethod looks only at the exact runtime class. Any failure, such as the
            // method not being found or not being accessible, is printed, and the click then has
            // no effect.
            Method method = clazz.getDeclaredMethod("dispatchPause", Player.class);
            method.setAccessible(true);
            method.invoke(playerControlView, player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calls the control view's private dispatchPlay via reflection
    private void dispatchPlay(Player player) {
        Class clazz = playerControlView.getClass();
        try {
            Method method = clazz.getDeclaredMethod("dispatchPlay", Player.class);
            method.setAccessible(true);
            method.invoke(playerControlView, player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshTitle(RemoteDeviceFile file) {
        // Every ".mp4" in the name is removed, and the formatted size follows after two spaces.
        // For example, "clip.mp4" with size "12 MB" shows as "clip  12 MB".
        tvTitle.setText(file.getName().replace(".mp4", "") + "  " + file.getFormat_size());

    }

    private void refreshTitle(FileItem file) {
        String path = file.getPath();
        // Takes the text after the last slash and cuts it at the last dot, so "/dir/clip.ts"
        // becomes "clip".
        String name = path.substring(path.lastIndexOf("/") + 1);
        name = name.substring(0, name.lastIndexOf("."));
        tvTitle.setText(name + "  " + file.getFormat_size());
    }

    private void initializePlayer(SurfaceHolder holder) {
        //视频解码来源
        Uri uri = Uri.parse(videoUrl);
        //drm，数字版权管理
        DrmSessionManager drmSessionManager = DrmSessionManager.DRM_UNSUPPORTED;
        DefaultExtractorsFactory extractorsFactory =
                new DefaultExtractorsFactory().setTsExtractorTimestampSearchBytes(TsExtractor.TS_PACKET_SIZE * 6000);
        DataSource.Factory dataSourceFactory = DemoUtil.getDataSourceFactory(this);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                extractorsFactory
        ).setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri));
        //创建player实例
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getApplicationContext());
        player = builder.build();
        player.setMediaSource(mediaSource);
        // prepare starts loading in the background. seekTo then sets where playback begins, using
        // the position in milliseconds taken from the intent.
        player.prepare();
        player.play();
        player.seekTo(position);
        // With one item and REPEAT_MODE_ALL, the video loops when it reaches its end.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Frames are drawn onto the surface of the holder passed in by surfaceCreated.
        player.setVideoSurface(holder.getSurface());
        player.addListener(new Player.EventListener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                // The icon is refreshed only when the playback state or play-when-ready changed.
                if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
                    updatePlayPauseButton();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only when the activity is finishing, not when it is destroyed for
        // recreation. surfaceDestroyed has usually released it already, and releasePlayer ignores
        // a null player.
        if (isOwner) {
            if (isFinishing()) {
                releasePlayer();
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Setting the field to null after release lets the next surfaceCreated build a fresh
            // player and makes repeated calls do nothing.
            player.release();
            player = null;
        }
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
    protected void onPause() {
        super.onPause();
        // The control view is detached here, and onResume or surfaceCreated attaches it again.
        Assertions.checkNotNull(playerControlView).setPlayer(null);
    }


    // Updating views. 更新视图

    private void updatePlayPauseButton() {
        if (!isAttachedToWindow) {
            return;
        }
        boolean shouldShowPauseButton = shouldShowPauseButton();
        if (arrow_play != null) {
            // The tag mirrors the icon, so onClick knows whether the next tap pauses or plays.
            arrow_play.setTag(shouldShowPauseButton);
            arrow_play.setImageResource(shouldShowPauseButton ? R.mipmap.ic_baseline_pause_24 : R.mipmap.ic_baseline_play_arrow_24);
        }
    }

    private boolean shouldShowPauseButton() {
        // The pause icon shows only while play-when-ready is set and the state is neither ended
        // nor idle. For example, buffering with play-when-ready set shows pause, and an idle
        // player shows play.
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

}
