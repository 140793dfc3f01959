package com.cn.ralravex.dashcam.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.ralravex.dashcam.mobile.service.P2PCameraBusiness;
import com.cn.ralravex.dashcam.mobile.ui.LaunchActivity;
import com.cn.ralravex.dashcam.mobile.ui.MainActivity;
import com.cn.ralravex.dashcam.mobile.ui.SpaActivity;
import com.cn.ralravex.dashcam.mobile.ui.main.ui.camerainfo.CameraInfoActivity;
import com.cn.ralravex.dashcam.stub.DashCamStandIn;
import com.cn.ralravex.module.host.common.utils.SPUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Shared steps of the tests: start screens as the app does, wait for the app's threads, run the stand-in camera. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The app's start as a user goes through it: splash, launch screen after 2 s, "dashboard", MainActivity. */
    public static MainActivity startApp() {
        SpaActivity splash = Robolectric.buildActivity(SpaActivity.class).setup().get();
        // idleFor moves the looper's fake clock past the splash's delay in one step, with 100 ms
        // to spare; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        LaunchActivity launch = follow(splash, LaunchActivity.class);
        // The dashboard button records the start of MainActivity, which follow then builds.
        launch.findViewById(R.id.dashboard).performClick();
        return follow(launch, MainActivity.class);
    }

    /** Shows a tab of the bottom navigation, as a tap on it does. */
    public static void showTab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // Runs the work the selection queued on the main looper before the caller looks at the
        // tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings → camera status → add (+), types the IP, OK; returns once the app has polled the camera. */
    public static void addCamera(MainActivity main, String ip) {
        showTab(main, R.id.navigation_about_app);
        RecyclerView rows = main.findViewById(R.id.list);
        // waitFor pumps the looper until a first row exists, since the click below needs row 0.
        waitFor("the settings rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.guid_icon_add).performClick();
        // The add icon opened this dialog; getLatestDialog returns the one shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip)).setText(ip);
        dialog.findViewById(R.id.ok).performClick();
        // The device info arrives through an HTTP round trip off the main thread, so the looper is
        // pumped until it is set on the selected camera.
        waitFor("the camera's first answer", () -> P2PCameraBusiness.getInstance().getSelectedCamera().getRemoteDeviceInfo() != null);
    }

    /** Adds the camera at 127.0.0.1, opens the camera rows of Settings and taps the camera's row. */
    public static CameraInfoActivity openCameraInfo(MainActivity main) {
        addCamera(main, "127.0.0.1");
        RecyclerView settings = main.findViewById(R.id.list);
        // Tapping row 0 opens the camera rows. Once the list holds five children, row 1 is the
        // camera just added.
        settings.getChildAt(0).performClick();
        waitFor("the camera row", () -> settings.getChildCount() == 5);
        settings.getChildAt(1).performClick();
        return follow(main, CameraInfoActivity.class);
    }

    /** Starts the activity that {@code from} started last, as the system would, and checks its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return followController(from, expected).get();
    }

    /** Like follow, but hands back the controller, for a test that moves the screen through its lifecycle. */
    public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> expected) {
        // Robolectric only records a startActivity call. The test builds the activity itself from
        // that intent, so the new screen gets the extras the app put in it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), intent);
        // Class names are compared, so the start of any other screen fails here with both names
        // shown.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, as when the system shows the
        // screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Runs the main looper until the condition holds, for the app's worker threads and xUtils' callbacks. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is in real time because the awaited work runs on real threads that the fake
        // clock does not drive.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due and leaves the clock where it is, so delayed posts
            // stay pending in this loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // 20 ms of real sleep gives the worker threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the flag that sleep cleared. Later sleeps then throw at once, so the
                // loop keeps polling without pause until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Like waitFor, but moves the looper clock on 100 ms per round: ExoPlayer's playback thread, its
     * loads and their retries wait on that clock, which waitFor leaves still.
     */
    public static void waitForPlayer(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is tested before the first round, so one already true returns without
        // moving the clock. fail throws, which ends the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the fake clock 100 ms and runs what falls due. With only the 10 ms
            // sleep per round, 15 s of real time covers up to about 150 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper a second on and draws the screen once, which ends slides such as the drawer's that advance while drawing. */
    public static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View screen = activity.getWindow().getDecorView();
        // The bitmap is at least 1×1, because createBitmap rejects a zero width or height, which a
        // view not yet laid out has.
        screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
        // Runs the work that drawing queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the phone's shared storage, and so the app's ralravex/video folder, under {@code root}.
     * Robolectric's own folder has "_" in its name, and the app reads a local file's event code as
     * the third "_" part of its whole path, which holds none on a phone. Returns the video folder.
     */
    public static File useStorage(File root) {
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        return RuntimeEnvironment.getApplication().getExternalFilesDir("ralravex/video");
    }

    /** Copies the sample recordings of stubs/sdcard (day folders of .mp4 and .jpg) into {@code folder}. */
    public static void copySamples(File folder) throws IOException {
        // A relative path, resolved against the test run's working directory, which must hold
        // stubs/sdcard.
        Path sample = new File("stubs/sdcard").toPath();
        try (Stream<Path> paths = Files.walk(sample)) {
            // Files.walk yields the root first and each folder before its contents, so every
            // folder exists before files are copied into it. The root relativizes to "", so its
            // target is folder itself.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = folder.toPath().resolve(sample.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options throws FileAlreadyExistsException when the target
                    // exists, so one folder can take the samples only once.
                    Files.copy(path, target);
                }
            }
        }
    }

    /** Forgets the camera list that P2PCameraBusiness keeps in a static across tests of one JVM. */
    public static void forgetCameras() throws ReflectiveOperationException {
        // Sets the static to null. The name must match the field in P2PCameraBusiness, or
        // getDeclaredField throws NoSuchFieldException.
        Field instance = P2PCameraBusiness.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Forgets the filter choices (camera, events, dates) that SPUtils keeps in a static across tests of
     * one JVM: call it in @Before and @After of every test that presses the drawer's OK or "All videos".
     */
    public static void forgetPreferences() throws ReflectiveOperationException {
        // Same reflective reset as forgetCameras, on SPUtils' sInstance field.
        Field instance = SPUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Creates (or destroys) the surface of a SurfaceView, as the window does when the screen is shown
     * (or goes away); Robolectric never does. The players build their static ExoPlayer on it and
     * release it when it is destroyed: destroy it before the test ends.
     */
    public static void surface(Activity activity, int surfaceView, boolean created) {
        // Robolectric's SurfaceView shadow keeps a fake holder that holds the callbacks the app
        // registered.
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((android.view.SurfaceView) activity.findViewById(surfaceView)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while it runs does
        // not disturb the loop.
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** What each row of a list shows, as its adapter binds it: the row's texts joined by spaces. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list) {
        // The unchecked cast to a raw holder type lets createViewHolder and bindViewHolder take
        // any item view type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is built for each item instead of reading the RecyclerView's
            // children, so rows off screen or not yet laid out are counted too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // trim drops the space that texts leaves after the last text.
            rows.add(texts(holder.itemView).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Hidden or empty texts add nothing, and each shown text ends with one space. For
            // example, "20261212" and "12:00" give "20261212 12:00 ".
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " " : "";
        }
        StringBuilder texts = new StringBuilder();
        // Children are read depth first in layout order, so the joined text follows the row's view
        // tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** Another phone takes the camera: from now on the stand-in answers the app's requests with busy (301). */
    public static void takeCameraFromAnotherPhone(DashCamStandIn cam) throws IOException {
        cam.holdMillis = 0;
        java.net.HttpURLConnection other = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + cam.apiPort() + "/device/get_device_info").openConnection();
        // A clientId other than the app's marks this request as coming from another phone.
        other.setRequestProperty("clientId", "another-phone");
        other.getInputStream().readAllBytes();
        other.disconnect();
        // 3,600,000 ms is one hour, longer than any test runs.
        cam.holdMillis = 3600_000;
    }

    /** Starts the stand-in camera on a copy of the sample SD card in stubs/sdcard. */
    public static DashCamStandIn startCamera(File folder) throws IOException, InterruptedException {
        copySamples(folder);
        // The camera's ports are fixed; another test run on this machine may hold them a while.
        for (int attempt = 0; ; attempt++) {
            try {
                return DashCamStandIn.start(folder);
            } catch (java.net.BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
