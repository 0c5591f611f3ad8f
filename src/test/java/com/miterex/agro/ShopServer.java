package com.miterex.agro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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

/**
 * Test helper: runs the shop's stand-in (stubs/shop_server.py) on a free port of this machine and
 * points the app at it through agro.baseurl, which Constants reads when it loads. fresh() gives
 * each test the seeded state anew on the same port.
 */
public final class ShopServer {

    public static void fresh() throws Exception {
        String pid = System.getProperty("agro.server.pid");
        int port = 0;
        if (pid == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.of(Long.parseLong(
                    System.getProperty("agro.server.pid"))).ifPresent(ProcessHandle::destroy)));
        } else {
            ProcessHandle old = ProcessHandle.of(Long.parseLong(pid)).orElseThrow();
            old.destroy();
            old.onExit().get();
            port = URI.create(System.getProperty("agro.baseurl")).getPort();
        }
        Process process = new ProcessBuilder("python3", "stubs/shop_server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        String base = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.setProperty("agro.baseurl", base);
        System.setProperty("agro.server.pid", String.valueOf(process.pid()));
    }

    /** A GET of path, or a form POST when pairs of names and values are given. */
    public static JSONObject call(String path, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("agro.baseurl") + path).openConnection();
        if (form.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Logs the seeded dealer in as LoginActivity does, and returns the token. */
    public static String login() throws Exception {
        String token = call("api/v1/login", "username", "dealer", "password", "dealer123")
                .getJSONObject("result").getString("api_token");
        SharedPrefs.getSharedPref().edit().putString(Constants.api_token, token).putBoolean(Constants.isLogin, true).commit();
        return token;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** A tap on the list's row at position, as a finger gives it. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
