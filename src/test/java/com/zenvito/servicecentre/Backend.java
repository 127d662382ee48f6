package com.zenvito.servicecentre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvito.backend.BackendServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in the tests share, started once per run on a free port and named in the
 * app's "servicecentre.server" setting before the first Application of a test class starts (test
 * classes extend this one); and helpers that let the main looper run while requests travel.
 * Robolectric gives each graphics mode a sandbox of its own, where this class would start a second
 * server and repoint the setting, so only tests in the default mode use it.
 */
public abstract class Backend {
    public static final BackendServer SERVER;

    static {
        try {
            // Port 0 takes a free port. Any failure aborts every test class that extends this one.
            SERVER = new BackendServer(0, new File("target/resources.ap_")).start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        // The property must be set before the first Application reads it.
        System.setProperty("servicecentre.server", SERVER.baseUrl());
    }

    @BeforeClass
    public static void startBackend() {
        // The call makes sure the static start above has run before the test class's first
        // Application is created.
        SERVER.baseUrl();
    }

    /**
     * Static, and shared by every test in the class. It is emptied after each test.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Starts and shows a screen, which is closed again after the test. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /**
     * Lets the answers still on their way reach the screens of the test that asked for them, then
     * closes the screens the test opened, so none of them hears the next test's events.
     */
    @After
    public void drainRequestsAndClose() throws InterruptedException {
        // The loop ends only after five checks in a row with no request in flight, at least 100 ms
        // of quiet. Any request in flight resets the count.
        for (int quiet = 0; quiet < 5; quiet = SERVER.requestsInProgress() == 0 ? quiet + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more turn delivers whatever the last request posted.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : OPENED) {
            try {
                // Pause, stop, then destroy, the order Android closes a screen in.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed by the test
            }
        }
        OPENED.clear();
    }

    public static final String PHONE = "13800138000";

    /** Logs PHONE in as the customer at the stand-in and keeps the session as the login screens do. */
    public static void loggedIn(String customerNo) {
        // Asks for a code first, so the server has one for PHONE when the binding checks it.
        post("login/loginSendIdenCode", "username=" + PHONE);
        JsonObject data = post("login/bindPhonePosByUsername", "username=" + PHONE + "&customerNo=" + customerNo
                + "&idenCode=" + SERVER.verificationCode(PHONE)).getAsJsonObject("data");
        Context c = RuntimeEnvironment.getApplication();
        AppContext.setUerName(c, PHONE);
        AppContext.setIdentifyKey(c, data.get("key_identify").getAsString());
        AppContext.setCustomerNo(c, data.get("customerNo").getAsString());
        AppContext.setCustomerName(c, data.get("customerName").getAsString());
        AppContext.setCustType(c, data.get("custType").getAsString());
        AppContext.setLoginStatus(c, true);
    }

    private static JsonObject post(String path, String form) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
            // Writing a body makes this a POST.
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, fails the
            // test.
            throw new AssertionError(e);
        }
    }

    /** Taps a view as a user would: ButterKnife's listeners take one tap per main looper turn. */
    public static void tap(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the activity's window out on a 480 x 800 screen, so lists and pagers make their rows. */
    public static void layOut(android.app.Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Waits for the activity to start the given screen; other intents it starts are passed over. */
    public static android.content.Intent awaitStarted(android.app.Activity activity, Class<?> screen) {
        android.content.Intent[] found = new android.content.Intent[1];
        await(() -> {
            android.content.Intent next;
            // Intents for other screens are taken off the queue and dropped, so a later
            // awaitStarted cannot find them.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Runs the main looper until the condition holds, letting the app's clock move on as fast as
     * the real one; fails after ten seconds.
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Each turn moves the looper clock 10 ms alongside the 10 ms real sleep.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                if (condition.call()) {
                    return;
                }
                // The condition is checked before the deadline, so a condition that becomes true
                // on the last turn still passes.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Assertions, whether from the timeout or from inside the condition, pass through
            // unwrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
