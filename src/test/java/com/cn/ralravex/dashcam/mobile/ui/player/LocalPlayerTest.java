package com.cn.ralravex.dashcam.mobile.ui.player;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.copySamples;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.followController;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetPreferences;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.settle;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.surface;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.useStorage;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitForPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** Playing a local recording, full screen and back, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private File video;
    private ActivityController<ExoSurfacePlayerActivity> playerScreen;

    @Before
    public void sampleRecordings() throws Exception {
        forgetPreferences();
        video = useStorage(storage.getRoot());
        copySamples(video);
    }

    @Before
    @After
    public void releasePlayers() throws ReflectiveOperationException {
        for (Class<?> screen : new Class<?>[]{ExoSurfacePlayerActivity.class, ExoFullPlayerActivity.class}) {
            Field player = screen.getDeclaredField("player");
            player.setAccessible(true);
            if (player.get(null) != null) {
                ((SimpleExoPlayer) player.get(null)).release();
                player.set(null, null);
            }
        }
    }

    @Test
    public void tappedRecordingPlaysWithItsTitleAndBadgeThenPausesAndStepsThroughTheList() {
        ExoSurfacePlayerActivity screen = playRecordingAt(2);
        assertEquals("20261214_07_45_10  14.5KB", text(screen, R.id.tv_video_info));
        assertEquals("Forward Collision Warning", text(screen, R.id.tv_event));
        assertEquals(R.drawable.sp_rect_round_orange, shadowOf(screen.findViewById(R.id.tv_event).getBackground()).getCreatedFromResId());
        assertEquals(clip("20261214/20261214_074510_A1_1.mp4"), uri(player(screen)));
        assertTrue(player(screen).getPlayWhenReady());

        screen.findViewById(R.id.arrow_play).performClick();
        waitFor("the pause", () -> !player(screen).getPlayWhenReady() && Boolean.FALSE.equals(screen.findViewById(R.id.arrow_play).getTag()));
        screen.findViewById(R.id.arrow_play).performClick();
        waitFor("playing again", () -> player(screen).getPlayWhenReady());

        screen.findViewById(R.id.img_next).performClick();
        assertEquals("20261212_14_12_30  6.2KB", text(screen, R.id.tv_video_info));
        assertEquals("Eyes Close", text(screen, R.id.tv_event));
        assertEquals(clip("20261212/20261212_141230_D1_2.mp4"), uri(player(screen)));
        screen.findViewById(R.id.img_pre).performClick();
        assertEquals("20261214_07_45_10  14.5KB", text(screen, R.id.tv_video_info));
        assertEquals(clip("20261214/20261214_074510_A1_1.mp4"), uri(player(screen)));

        playerScreen.pause().resume();
        assertNotNull(player(screen));
        player(screen).seekTo(1000);
        playerScreen.pause();
        surface(screen, R.id.videoView, false);
        playerScreen.stop().restart().resume();
        surface(screen, R.id.videoView, true);
        assertEquals(1000, player(screen).getContentPosition());
    }

    @Test
    public void fullScreenStartsAtThePlayersPositionAndHandsItsOwnPositionBackToTheChosenRecording() {
        ExoSurfacePlayerActivity screen = playRecordingAt(2);
        screen.findViewById(R.id.img_next).performClick();
        player(screen).seekTo(1000);
        screen.findViewById(R.id.img_full).performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(1000, request.getLongExtra("position", -1));
        playerScreen.pause();
        ActivityController<ExoFullPlayerActivity> fullScreen = followController(screen, ExoFullPlayerActivity.class);
        ExoFullPlayerActivity full = fullScreen.get();
        surface(screen, R.id.videoView, false);
        playerScreen.stop();
        surface(full, R.id.videoView, true);
        assertEquals("20261212_141230_D1_2  6.2KB", text(full, R.id.title));
        assertEquals(clip("20261212/20261212_141230_D1_2.mp4"), uri(player(full)));
        assertEquals(1000, player(full).getContentPosition());

        waitForPlayer("full-screen playback", () -> player(full).getPlaybackState() == Player.STATE_READY
                && full.findViewById(R.id.arrow_play).getTag() != null);
        full.findViewById(R.id.arrow_play).performClick();
        assertFalse(player(full).getPlayWhenReady());
        player(full).seekTo(1200);
        fullScreen.pause().resume();
        assertNotNull(player(full));
        fullScreen.pause();
        surface(full, R.id.videoView, false);
        fullScreen.stop().restart().resume();
        surface(full, R.id.videoView, true);
        full.findViewById(R.id.back_button).performClick();
        assertTrue(full.isFinishing());
        playerScreen.restart();
        shadowOf(screen).receiveResult(request, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        playerScreen.resume();
        surface(screen, R.id.videoView, true);
        assertEquals("20261212_14_12_30  6.2KB", text(screen, R.id.tv_video_info));
        assertEquals(clip("20261212/20261212_141230_D1_2.mp4"), uri(player(screen)));
        assertEquals(1200, player(screen).getContentPosition());
        screen.findViewById(R.id.img_next).performClick();
        assertEquals(0, player(screen).getContentPosition());
    }

    @Test
    public void shareOffersTheRecordingThroughTheFileProviderToAChooser() throws Exception {
        ExoSurfacePlayerActivity screen = playRecordingAt(2);
        screen.findViewById(R.id.tool_bar).findViewById(R.id.select_item).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.ralravex.dashcam.mobile.fileprovider", stream.getAuthority());
        try (Cursor shared = screen.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("20261214_074510_A1_1.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(video, "20261214/20261214_074510_A1_1.mp4").length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** From the app's start, taps the home list's row at {@code position} and opens the player it starts, with its surface. */
    private ExoSurfacePlayerActivity playRecordingAt(int position) {
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the recordings", () -> list.getAdapter().getItemCount() > 0);
        settle(main);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        playerScreen = followController(main, ExoSurfacePlayerActivity.class);
        ExoSurfacePlayerActivity screen = playerScreen.get();
        surface(screen, R.id.videoView, true);
        return screen;
    }

    private static Player player(Activity screen) {
        return ((PlayerControlView) screen.findViewById(R.id.player_control_view)).getPlayer();
    }

    private static String uri(Player player) {
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private String clip(String path) {
        return new File(video, path).getAbsolutePath();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
