/*
 * Plays a camera's live HTTP stream with ExoPlayer inside a SurfaceView that it creates.
 * getInstance returns the shared client for an IP from a static map that lives as long as the
 * process. startPreview always stops what this client is playing before building a new view and
 * player, and stopPreview undoes both, so each client shows at most one stream at a time.
 */
package com.cn.ralravex.dashcam.preview;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * Live view of one camera: plays the stream of the front (port 13455) or interior (port 13456)
 * camera in a SurfaceView added to the given container. One client per camera IP.
 */
public class PreviewClient {
    private static final String TAG = TAGUtils.getTag("PreviewClient");
    public static final int FRONT_PORT = 13455;
    public static final int INTERIOR_PORT = 13456;
    /**
     * Read and written only inside the synchronized getInstance.
     */
    private static final Map<String, PreviewClient> clients = new HashMap<>();

    private final String ip;
    private SimpleExoPlayer player;
    private SurfaceView surfaceView;
    private ViewGroup container;
    // Port of the camera last chosen. It is kept after stopPreview, so CamViewFragment.onResume
    // can restart the same camera; 0 until a camera has been chosen.
    private int port;

    private PreviewClient(String ip) {
        this.ip = ip;
    }

    public static synchronized PreviewClient getInstance(Activity activity, String ip) {
        PreviewClient client = clients.get(ip);
        if (client == null) {
            client = new PreviewClient(ip);
            clients.put(ip, client);
        }
        return client;
    }

    /**
     * Stops any running preview, then plays the front (front true) or interior camera's stream.
     */
    public void startPreview(Activity activity, ViewGroup container, boolean front, boolean backCamDsm) {
        stopPreview();
        port = front ? FRONT_PORT : INTERIOR_PORT;
        Log.i(TAG, "startPreview " + ip + ":" + port + " backCamDsm=" + backCamDsm);
        this.container = container;
        surfaceView = new SurfaceView(activity);
        // Fills the container; the container is kept so stopPreview can remove the view later.
        container.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory())
                .createMediaSource(MediaItem.fromUri(Uri.parse("http://" + ip + ":" + port)));
        // Built on the application context so the player itself holds no Activity.
        player = new SimpleExoPlayer.Builder(activity.getApplicationContext()).build();
        player.setVideoSurfaceView(surfaceView);
        player.setMediaSource(mediaSource);
        // prepare starts loading, and play starts output once enough is buffered.
        player.prepare();
        player.play();
    }

    /**
     * Releases the player and removes the preview view.
     */
    public void stopPreview() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Both checks make a repeated call, or a call before any start, do nothing; port is left
        // unchanged.
        if (container != null && surfaceView != null) {
            container.removeView(surfaceView);
        }
        surfaceView = null;
        container = null;
    }

    public int getFullScreenPort() {
        return port;
    }
}
