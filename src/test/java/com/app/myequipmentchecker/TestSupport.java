package com.app.myequipmentchecker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.app.myequipmentchecker.model.CheckListModel;
import com.app.myequipmentchecker.model.DataModel;
import com.app.myequipmentchecker.model.ModelImage;

import io.paperdb.Paper;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A local test server that baseUrl and placesUrl point at, answering each endpoint with the reply a
 * test gives and recording the requests; and the app's state cleared for each test.
 */
public final class TestSupport {
    private static MockWebServer server;
    private static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once (the app keeps its base URL), forgets replies and requests, and empties Paper's book. */
    public static void reset() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    MockResponse reply = replies.get(endpoint(request));
                    return reply == null ? new MockResponse().setResponseCode(500) : reply;
                }
            });
            server.start();
            System.setProperty("baseUrl", server.url("/api/").toString());
            System.setProperty("placesUrl", server.url("/places").toString());
        }
        replies.clear();
        requests.clear();
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    public static void reply(String endpoint, String json) {
        replies.put(endpoint, new MockResponse().setBody(json));
    }

    /** The endpoint's replies with status "1" (done) or "0" (refused), error_msg and data rows. */
    public static void reply(String endpoint, String status, String errorMsg, String data) {
        reply(endpoint, "{\"status\":\"" + status + "\",\"error_msg\":\"" + errorMsg + "\",\"data\":[" + data + "]}");
    }

    /** The endpoint's connection drops, as with no network; unreplied endpoints answer 500. */
    public static void fail(String endpoint) {
        replies.put(endpoint, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    public static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyEquipmentChecker", Context.MODE_PRIVATE);
    }

    /** The requests made to the endpoint so far. */
    public static List<RecordedRequest> requests(String endpoint) {
        List<RecordedRequest> found = new CopyOnWriteArrayList<>();
        for (RecordedRequest request : requests) if (endpoint.equals(endpoint(request))) found.add(request);
        return found;
    }

    public static String body(RecordedRequest request) {
        return request.getBody().clone().readUtf8();
    }

    private static String endpoint(RecordedRequest request) {
        String path = request.getPath().split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A report as the app queues it: the photo placeholder, the given causes ticked. */
    public static DataModel report(String id, String type, Uri sign, boolean editMode, String... causes) {
        List<CheckListModel> ticked = new ArrayList<>();
        for (String cause : causes) ticked.add(new CheckListModel(cause, true));
        return new DataModel(id, "7", "2026-12-01", "Leeds", type, "risk", "10:00", "event", "witness", "[]", "action", "other",
                new ArrayList<>(Arrays.asList(new ModelImage("", "", true, 0))), ticked, sign, editMode);
    }

    /** Runs the main looper until the condition holds, as network replies come in. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(RuntimeEnvironment.getApplication(), screen) : intent)
                .setup().get();
    }

    /** The text of the snackbar shown last in the activity's window, or null. */
    public static String snackbar(Activity activity) {
        TextView text = (TextView) snackbarView(activity, android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The action button of the snackbar shown last in the activity's window, or null. */
    public static View snackbarAction(Activity activity) {
        return snackbarView(activity, android.support.design.R.id.snackbar_action);
    }

    private static View snackbarView(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** Draws a stroke on the signature pad. */
    public static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 150, 90, 0));
    }

    /** Writes image files to the device's storage, where the picker finds them. */
    public static File image(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /** Picks the files in the picker the host has just started and hands the picker's result back. */
    public static void pick(Activity host, File... files) {
        Intent request = started(host);
        Activity picker = start(MultiImageSelectorActivity.class, request);
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        shadowOf(list).populateItems();
        for (File file : files) {
            for (int row = 0; row < list.getCount(); row++) {
                if (file.getAbsolutePath().equals(list.getItemAtPosition(row))) list.performItemClick(list.getChildAt(row), row, row);
            }
        }
        if (layout.getChildAt(0).getVisibility() == View.VISIBLE) layout.getChildAt(0).performClick();
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
