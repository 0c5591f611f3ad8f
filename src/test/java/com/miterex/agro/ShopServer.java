package com.miterex.agro;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miterex.agro.util.Constants;
import com.miterex.agro.util.SharedPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: runs the shop's stand-in (stubs/shop_server.py) on a free port of this
 * machine and points the app at it through agro.baseurl, which Constants reads when it loads.
 * Each test gets the seeded state anew on the same port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServer {

    @Before
    public void freshServer() throws Exception {
        // The property is absent only for the first test in this JVM.
        String pid = System.getProperty("agro.server.pid");
        // Port 0 on the first start lets the script choose a free port; later starts reuse it
        // because Constants read agro.baseurl only once.
        int port = 0;
        if (pid == null) {
            // The hook reads the property at exit, so it stops whichever server was started last.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.of(Long.parseLong(
                    System.getProperty("agro.server.pid"))).ifPresent(ProcessHandle::destroy)));
        } else {
            // The old server must be gone before a new one can take the same port.
            serverDown();
            port = URI.create(System.getProperty("agro.baseurl")).getPort();
        }
        Process process = new ProcessBuilder("python3", "stubs/shop_server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The first line the script prints is taken as the base URL.
        String base = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("agro.baseurl", base);
        System.setProperty("agro.server.pid", String.valueOf(process.pid()));
    }

    /** Stops the stand-in, so that the app's requests fail as they do with no network. */
    static void serverDown() {
        ProcessHandle.of(Long.parseLong(System.getProperty("agro.server.pid"))).ifPresent(server -> {
            server.destroy();
            // Waits for the exit, so the port is free and the app's requests fail from here on.
            server.onExit().join();
        });
    }

    /** Waits for the screen to hide its spinner, then checks that it told of the failed request. */
    static void toldUnreachable(Activity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
        // The screens show the error's text, which begins with the class name of Volley's
        // NoConnectionError.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley.NoConnectionError"));
    }

    /** A GET of path, or a form POST when pairs of names and values are given. */
    static JSONObject call(String path, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("agro.baseurl") + path).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // Only the values are URL-encoded. form must hold pairs; an odd count fails at
                // form[i + 1].
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status makes getInputStream() throw, so callers get JSON only for a successful
        // reply.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs the seeded dealer in and keeps the session as LoginActivity does; returns the token. */
    static String login() throws Exception {
        String token = call("api/v1/login", "username", "dealer", "password", "dealer123")
                .getJSONObject("result").getString("api_token");
        // commit() writes at once, so screens built right after this see the session.
        SharedPrefs.getSharedPref().edit().putString(Constants.api_token, token).putBoolean(Constants.isLogin, true).commit();
        return token;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The ten seconds are real time; each round moves the main looper on 20 ms and sleeps 10
        // ms so network threads can deliver.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Waits for the list to show count rows. */
    static RecyclerView rows(Activity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rec_list);
        // The adapter count alone is not enough: the rows must also be laid out before a row can
        // be found by position.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /** A tap on the list's row at position, as a finger gives it. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it touches, which makes a short tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next activity that activity starts, once it has started one. */
    static Intent started(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity() takes the intent off the queue, so each call returns the next
        // one started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
