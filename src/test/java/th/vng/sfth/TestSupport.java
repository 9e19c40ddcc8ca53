package th.vng.sfth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.belberio.fbhx2.MainActivity;
import com.belberio.plugin.YeahPermission;

/**
 * Drives the app as the system and a player would: launch, next screens, local servers.
 */
public final class TestSupport {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the launcher activity through the launcher intent, with storage granted. */
    public static MainActivity launchGame() {
        clearStatics(vng.com.gtsdk.core.MainActivity.class, "currentActivity");
        shadowOf(app()).grantPermissions(STORAGE);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return game;
    }

    /** Brings up the next activity the app started, which must be of the given class. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = nextStarted();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app started, past the system's permission prompts. */
    public static Intent nextStarted() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The player answers the system's permission prompt that the activity raised last. */
    public static String[] answerPrompt(Activity activity, boolean grant) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(permissions);
        } else {
            shadowOf(app()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(app().getPackageManager().buildRequestPermissionsIntent(permissions), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
        return permissions;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    public static void clearStatics(Class<?> cls, String... names) {
        try {
            for (String name : names) {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads an object's private field. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Forgets every YeahPermission flow an earlier test left active or parked. */
    public static void resetYeahPermission() {
        clearStatics(YeahPermission.class, "dialog", "permissionRequest", "initPermissionsCallBack",
                "requestPermissionsCallBack", "onResumePermissionsCallBack", "initDeniedPermissions",
                "requestDeniedPermissions", "onResumeDeniedPermissions", "isOnResume");
    }

    /**
     * A server on this machine that answers each request with reply(form) and keeps the forms. The
     * reply's chars are sent as bytes (ISO-8859-1), so it may carry an image.
     */
    public static class Server {
        public final List<HashMap<String, String>> forms = new CopyOnWriteArrayList<>();
        final HttpServer http;

        public Server(Function<HashMap<String, String>, String> reply) throws Exception {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                HashMap<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                forms.add(form);
                byte[] out = reply.apply(form).getBytes(StandardCharsets.ISO_8859_1);
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            http.start();
        }

        public String url() {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
        }

        /** Points the app's SDK root URL (manifest meta-data) at this server. */
        public Server asRootUrl() throws Exception {
            Bundle metaData = shadowOf(app().getPackageManager())
                    .getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
            metaData.putString("gtsdk_root_url", url());
            return this;
        }

        public void stop() {
            http.stop(0);
        }
    }
}
