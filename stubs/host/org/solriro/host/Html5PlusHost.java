/*
 * Stand-in for the host programs (the HTML5+ web runtime and Android's system side), run under
 * Robolectric: Android installs the app (its manifest's permissions granted, an ANDROID_ID set,
 * this machine's memory as the device's), creates it from the manifest and starts its launcher
 * activity; then
 * each line of standard input is one call from the page, "<method> <JSON array>", made on the
 * plug-in IstudyFeatureImpl by name as plus.bridge does, and its return value is printed
 * ("return <method> <value>"); callbacks print as the stand-in JSUtil does. The host also plays
 * the other senders: "push <custom content JSON>" delivers a push text message through the push
 * stand-in's broadcast, "download <JSON extras>" starts DownloadService with those extras, and
 * "download-complete" sends the download manager's completion broadcast. After each line the main
 * looper and background work run for a bounded time; activities and services that the app asks
 * for are started as Android would, and what it hands the download manager is printed. The
 * stand-in upload server runs on this machine meanwhile.
 */
package org.solriro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.tencent.android.tpush.XGPushBaseReceiver;

import io.dcloud.common.DHInterface.IWebview;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.solriro.jsplugin.IstudyFeatureImpl;
import org.solriro.student.R;

@RunWith(RobolectricTestRunner.class)
public class Html5PlusHost {

    private static final long SETTLE_MS = 3000;
    private static final long QUIET_MS = 400;

    public static void main(String[] args) {
        run(Html5PlusHost.class);
    }

    /** Runs a host class's test under Robolectric, then ends the program (Robolectric's main thread is no daemon). */
    static void run(Class<?> host) {
        Result result = new JUnitCore().run(host);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private int enqueued = 0;
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId = 0;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // A new ANDROID_ID on every run; on Android it stays the same from one run of the app to
        // the next.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Activity page = launch(app, pm.getLaunchIntentForPackage(app.getPackageName()));
        final WebView view = new WebView(page);
        IWebview webview = () -> view;
        File uploads = Files.createTempDirectory("uploads").toFile();
        UploadServer server = new UploadServer(app.getString(R.string.upload_server), uploads);
        System.out.println("upload server: " + app.getString(R.string.upload_server) + " storing into " + uploads);
        IstudyFeatureImpl feature = new IstudyFeatureImpl();
        feature.onStart(page, null, new String[] {"IstudyFeatureImpl"});
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            try {
                call(feature, webview, parts[0], arg);
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("error " + parts[0] + ": " + cause);
            }
            settle();
        }
        server.close();
    }

    private void call(IstudyFeatureImpl feature, IWebview webview, String name, String arg) throws Exception {
        if (name.equals("push")) {
            app.sendBroadcast(XGPushBaseReceiver.broadcast(app, XGPushBaseReceiver.TYPE_TEXT)
                    .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, arg));
        } else if (name.equals("download")) {
            Intent intent = new Intent().setClassName(app, "org.solriro.update.DownloadService");
            JSONObject extras = new JSONObject(arg);
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, extras.getString(key));
            }
            app.startService(intent);
        } else if (name.equals("download-complete")) {
            // Sent without EXTRA_DOWNLOAD_ID, unlike Android's download manager, which puts the
            // finished download's id in.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            Method method = IstudyFeatureImpl.class.getMethod(name, IWebview.class, JSONArray.class);
            Object value = method.invoke(feature, webview, new JSONArray(arg.isEmpty() ? "[]" : arg));
            if (method.getReturnType() != void.class) {
                System.out.println("return " + name + " " + value);
            }
        }
    }

    /** Runs the main looper and what it starts until it has been quiet a while, at most SETTLE_MS. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + SETTLE_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                launch(app, intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                // A service that runs already gets the start, as on Android; else it is created.
                ServiceController<? extends Service> controller = null;
                for (ServiceController<? extends Service> running : services) {
                    if (running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                        controller = running;
                    }
                }
                if (controller == null) {
                    controller = Robolectric.buildService(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                    services.add(controller);
                }
                // startId counts across all services here; Android numbers the starts of each
                // service on its own, from 1.
                controller.withIntent(intent).startCommand(0, ++startId);
                System.out.println("service started: " + intent.getComponent().getShortClassName());
            }
            for (Iterator<ServiceController<? extends Service>> it = services.iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> controller = it.next();
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    it.remove();
                    System.out.println("service stopped: " + controller.get().getClass().getSimpleName());
                    busy = true;
                }
            }
            ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
            for (; enqueued < downloads.getRequestCount(); enqueued++, busy = true) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(enqueued));
                System.out.println("download enqueued: " + request.getUri() + " titled \"" + request.getTitle()
                        + "\" described \"" + request.getDescription() + "\" into " + request.getDestination());
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /** Starts an activity of the app as Android would; an intent for another app is printed. */
    static Activity launch(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that nothing resolves is printed too, where Android's startActivity would
        // throw ActivityNotFoundException.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("intent for another app: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return null;
        }
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("activity started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
