package com.app.myequipmentchecker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.paperdb.Paper;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A local test server that baseUrl and placesUrl point at, answering each endpoint with the reply a
 * test gives and recording the requests; and the app's state cleared for each test.
 */
public final class TestSupport {
    private static MockWebServer server;
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    /** Starts the server once (the app keeps its base URL), forgets replies and requests, and empties Paper's book. */
    public static void reset() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    String reply = replies.get(endpoint(request));
                    return reply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply);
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
        replies.put(endpoint, json);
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

    /** The screen the activity started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
