/*
 * Drives MainActivity under Robolectric against a DashCamStandIn camera whose card is a temporary
 * "sdcard" folder, covering preview switching on the live tab, the DSM and ADAS calibration flows,
 * and the DSM tips link. setUp clears PreviewClient's static per-IP clients, starts the camera,
 * launches the app and adds the camera at the local host. tearDown undoes each of those steps, so
 * no camera, saved camera entry or running player carries into the next test. Some checks read
 * private fields by reflection, or query the camera's device info over HTTP, because the views
 * alone do not show which stream plays or what the camera was told.
 */
package com.cn.ralravex.dashcam.mobile.ui.main.ui.camview;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.addCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.follow;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.forgetCameras;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.settle;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.showTab;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startApp;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.startCamera;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.preview.PreviewClient;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** The live view, DSM and ADAS calibration, and the DSM tips, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /**
     * JUnit deletes the folder after each test, so the camera's card contents never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DashCamStandIn cam;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after, because the map is static and a client left by another
        // test class would be reused for the same IP.
        forgetPreviews();
        // The camera serves its files from a folder inside tmp, so the rule removes that folder
        // with the rest.
        cam = startCamera(tmp.newFolder("sdcard"));
        main = startApp();
        addCamera(main, "127.0.0.1");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Stopped first so that the camera no longer answers while the app's camera list is
        // cleared.
        cam.stop();
        forgetCameras();
        forgetPreviews();
    }

    /** Stops and forgets the preview clients that PreviewClient keeps per IP in a static across tests. */
    private static void forgetPreviews() throws ReflectiveOperationException {
        // The field is static, so get(null) reads it without an instance.
        Field clients = PreviewClient.class.getDeclaredField("clients");
        clients.setAccessible(true);
        Map<?, ?> previews = (Map<?, ?>) clients.get(null);
        // Each client is stopped before the map is cleared, so no player keeps running after it is
        // forgotten.
        for (Object preview : previews.values()) {
            ((PreviewClient) preview).stopPreview();
        }
        previews.clear();
    }

    /**
     * Opening the live tab must first tell the camera to stop RTMP, and no surface exists until a
     * camera image is tapped. Tapping interior and then front moves the single SurfaceView from
     * port 13456 to 13455. Leaving the tab removes the surface, and coming back previews the last
     * camera tapped.
     */
    @Test
    public void liveTabStopsRtmpPreviewsTheTappedCameraAndStopsWhenLeft() throws Exception {
        showTab(main, R.id.navigation_cam_view);
        // Polled because the stop request is sent in the background; the URL must be the bare
        // scheme with nothing after it.
        waitFor("the RTMP stop", () -> "rtmp://".equals(previewState().get("rtmpUrl").getAsString()));
        assertFalse(previewState().get("isLving").getAsBoolean());
        ViewGroup container = main.findViewById(R.id.rl_surface_container);
        assertEquals(0, container.getChildCount());

        main.findViewById(R.id.img_interior).performClick();
        assertPreview(container, 13456);
        main.findViewById(R.id.img_front).performClick();
        assertPreview(container, 13455);

        showTab(main, R.id.navigation_home);
        assertEquals(0, container.getChildCount());
        showTab(main, R.id.navigation_cam_view);
        // The container is looked up again rather than reused, and it must again hold the front
        // stream.
        assertPreview(main.findViewById(R.id.rl_surface_container), 13455);
    }

    /**
     * Each pair is an answer code for the camera, with the string the app must show for it. The
     * string must appear in tv_calibration_state, formatted through dsm_states, and also in the
     * tips dialog.
     */
    @Test
    public void dsmCalibrationOfTheInteriorCameraShowsTheCamerasAnswer() {
        showTab(main, R.id.navigation_cam_view);
        main.findViewById(R.id.img_interior).performClick();
        // Runs the interior tap's queued UI work, so layout_dsm has been shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_dsm).getVisibility());
        TextView state = main.findViewById(R.id.tv_calibration_state);
        int[][] answers = {{1, R.string.dsm_calibration_completed}, {2, R.string.dsm_calibration_feature_not_ready}, {7, R.string.dsm_calibration_failed}};
        for (int[] answer : answers) {
            cam.calibrationAnswer = answer[0];
            main.findViewById(R.id.btn_start_calibration).performClick();
            // Held in a local so the waitFor lambda can capture it.
            String message = main.getString(answer[1]);
            waitFor("the answer " + answer[0], () -> main.getString(R.string.dsm_states, message).contentEquals(state.getText()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(message, ((TextView) dialog.findViewById(R.id.text_tips)).getText().toString());
        }

        // The stand-in answers only once this lock is let go: here after the tab has been left.
        synchronized (cam) {
            // The tap and the tab switch run while the camera is blocked, so its answer can only
            // arrive with the home tab showing.
            main.findViewById(R.id.btn_start_calibration).performClick();
            showTab(main, R.id.navigation_home);
            settle(main);
        }
        // Nothing is asserted afterwards. The second of waiting only gives the late answer time to
        // reach the app after the tab has been left.
        long answered = System.currentTimeMillis() + 1000;
        waitFor("the answer after leaving the tab", () -> System.currentTimeMillis() > answered);
    }

    @Test
    public void adasCalibrationOfTheFrontCameraSavesSevenValuesAndShowsThemReadBack() {
        showTab(main, R.id.navigation_cam_view);
        main.findViewById(R.id.img_front).performClick();
        // The camera's stored horizon line of 540 must be shown before the wizard starts, since
        // the saved value is checked against it.
        waitFor("the camera's values", () -> "540".contentEquals(((TextView) main.findViewById(R.id.tv_value_horizon_line)).getText()));
        main.findViewById(R.id.btn_start_adas_calibration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View next = main.findViewById(R.id.iv_right);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adas2).getVisibility());
        // One step down moves the horizon from 540 to 541, and one step left leaves the center
        // line at -1. These are the first two of the seven saved values.
        main.findViewById(R.id.layout_horizon_line_down).performClick();
        main.findViewById(R.id.layout_center_line_left).performClick();
        next.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adas3).getVisibility());
        ((EditText) main.findViewById(R.id.et_vehicle_width)).setText("180");
        ((EditText) main.findViewById(R.id.et_camera_height)).setText("130");
        ((EditText) main.findViewById(R.id.et_camera_to_axle)).setText("90");
        next.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adas4).getVisibility());
        ((EditText) main.findViewById(R.id.et_camera_to_bumper)).setText("150");
        ((EditText) main.findViewById(R.id.et_camera_to_left_wheel)).setText("70");
        next.performClick();
        // adasParams joins the seven values in the same order as the rows array below. The first
        // two come from the taps and the other five from the text fields.
        waitFor("the saved values", () -> "541|-1|180|130|90|150|70".equals(cam.adasParams()));
        String completed = main.getString(R.string.dsm_states, main.getString(R.string.dsm_calibration_completed));
        waitFor("the camera's answer", () -> completed.contentEquals(((TextView) main.findViewById(R.id.tv_adas_calibration_state)).getText()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_adas).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_adas_cover).getVisibility());

        // Leaving and returning makes the tab read the values back from the camera, instead of
        // showing what was just typed.
        showTab(main, R.id.navigation_home);
        showTab(main, R.id.navigation_cam_view);
        int[] rows = {R.id.tv_value_horizon_line, R.id.tv_value_center_line, R.id.tv_value_vehicle_width, R.id.tv_value_camera_height,
                R.id.tv_value_camera_to_axle, R.id.tv_value_camera_to_bumper, R.id.tv_value_camera_to_left_wheel};
        // Waits on vehicle width because 180 can only be there once the read-back has arrived.
        waitFor("the values read back", () -> "180".contentEquals(((TextView) main.findViewById(R.id.tv_value_vehicle_width)).getText()));
        StringBuilder shown = new StringBuilder();
        for (int row : rows) {
            shown.append(shown.length() == 0 ? "" : "|").append(((TextView) main.findViewById(row)).getText());
        }
        assertEquals("541|-1|180|130|90|150|70", shown.toString());
        assertEquals(R.drawable.status_success, shadowOf(((ImageView) main.findViewById(R.id.iv_status_camera_to_left_wheel)).getDrawable()).getCreatedFromResId());

        // A held press must repeat the step: after a second of DOWN, the horizon text has moved
        // past 541. After ACTION_CANCEL, a further second must leave the text unchanged, so the
        // repeating stops on cancel.
        main.findViewById(R.id.btn_start_adas_calibration).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View down = main.findViewById(R.id.layout_horizon_line_down);
        TextView line = main.findViewById(R.id.tv_horizon_line);
        long now = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState; the CANCEL below
        // reuses the same downTime to end this press.
        down.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        down.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        String held = line.getText().toString();
        assertNotEquals("541px.", held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(held, line.getText().toString());
    }

    @Test
    public void dsmTipsLinkOpensTheTipsScreen() {
        showTab(main, R.id.navigation_cam_view);
        main.findViewById(R.id.img_interior).performClick();
        settle(main);
        // The tips text must carry exactly one ClickableSpan, covering the dsm_tips string. The
        // touch is aimed inside that span.
        TextView tips = main.findViewById(R.id.tv_dsm_tips1);
        Spanned text = (Spanned) tips.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        int start = text.getSpanStart(links[0]);
        assertEquals(main.getString(R.string.dsm_tips), text.subSequence(start, text.getSpanEnd(links[0])).toString());
        Layout layout = tips.getLayout();
        // Uses the span's second character, not its first, so the touch lands inside the span
        // rather than on its edge.
        float x = tips.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start + 1);
        // Two pixels above the baseline keeps the point within the line that holds the span.
        float y = tips.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(start + 1)) - 2;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point make one tap.
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tips.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // follow returns the activity that the tap started. Its title must name the interior
        // camera view, and its back button must finish it.
        DsmTipsActivity screen = follow(main, DsmTipsActivity.class);
        assertEquals(main.getString(R.string.interior_cam_view), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Expects exactly one SurfaceView in the container. The local host's PreviewClient must report
     * the given port, and its private player must be playing http on that same port.
     */
    private static void assertPreview(ViewGroup container, int port) throws Exception {
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof SurfaceView);
        PreviewClient client = PreviewClient.getInstance(null, "127.0.0.1");
        assertEquals(port, client.getFullScreenPort());
        Field field = PreviewClient.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(client);
        assertEquals(Uri.parse("http://127.0.0.1:" + port), player.getCurrentMediaItem().playbackProperties.uri);
    }

    /** The stand-in's cameraPreviewState, read without a clientId so that it holds nothing. */
    private static JsonObject previewState() {
        // The reply's "data" is a JSON string, and inside it cameraPreviewState is another JSON
        // string, so parsing happens three times. IOException becomes AssertionError, so the
        // lambdas passed to waitFor need not handle a checked exception.
        try (InputStream in = new URL("http://127.0.0.1:2345/device/get_device_info").openStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject info = JsonParser.parseString(reply.get("data").getAsString()).getAsJsonObject();
            return JsonParser.parseString(info.get("cameraPreviewState").getAsString()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
