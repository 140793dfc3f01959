package com.cn.ralravex.dashcam.mobile.view.video;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.copySamples;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.follow;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.showTab;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.useStorage;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.player.ExoSurfacePlayerActivity;
import com.cn.ralravex.dashcam.mobile.videocompress.VideoCompressParams;
import com.cn.ralravex.dashcam.mobile.view.RangeSliderVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Editing a local recording from the player's edit button through save. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void editButtonOpensClipAndSaveHandsRangeAndOptionsToTranscoder() throws Exception {
        File videos = useStorage(storage.getRoot());
        copySamples(videos);
        File day = new File(videos, "20261214");
        File source = new File(day, "20261214_190233_D3_2.mp4");
        // The length a phone's media reader gives for the sample (ffprobe: 2.00 s).
        ShadowMediaMetadataRetriever.addMetadata(source.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.list);
        waitFor("the local recordings", () -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        ExoSurfacePlayerActivity player = follow(main, ExoSurfacePlayerActivity.class);
        player.findViewById(R.id.arrow_edit).performClick();
        VideoEditActivity edit = follow(player, VideoEditActivity.class);

        assertEquals(source.getName(), ((TextView) edit.findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals(edit.getString(R.string.video_edit_duration, 2L), ((TextView) edit.findViewById(R.id.tv_video_duration)).getText().toString());
        ((RangeSliderVideo) edit.findViewById(R.id.range_slider)).setValues(500f, 1500f);
        edit.findViewById(R.id.cb_remove_audio).performClick();
        edit.findViewById(R.id.cb_compress).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        TextView outcome = ShadowDialog.getLatestDialog().findViewById(R.id.text_tips);
        waitFor("the transcoder's outcome", () -> edit.getString(R.string.video_edit_failed).equals(outcome.getText().toString()));

        VideoCompressParams params = edit.lastParams;
        assertEquals(source.getAbsolutePath(), params.sourcePath);
        assertEquals(500, params.start);
        assertEquals(1500, params.end);
        assertTrue(params.removeAudio);
        assertTrue(params.compressVideo);
        File output = new File(day, "20261214_190234_D3_2_compress.mp4");
        assertEquals(output.getAbsolutePath(), params.outputPath);
        assertFalse(output.exists());

        // What the transcoder would have written is listed on the home tab, next to its source.
        Files.copy(source.toPath(), output.toPath());
        showTab(main, R.id.navigation_cam_video);
        showTab(main, R.id.navigation_home);
        RecyclerView home = main.findViewById(R.id.list);
        waitFor("the edited recording on the home tab", () -> home.getChildCount() > 2
                && "20261214_19_02_34CMP".equals(((TextView) home.getChildAt(1).findViewById(R.id.file_name)).getText().toString()));
    }
}
