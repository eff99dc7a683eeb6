package org.solriro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IWebview;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.solriro.jsplugin.IstudyFeatureImpl;

/**
 * The page's side in tests: the plug-in as the runtime holds it, a webview, and the callbacks that
 * the stand-in JSUtil prints, read back from standard output.
 */
public final class Page extends ExternalResource {

    public final IstudyFeatureImpl feature = new IstudyFeatureImpl();
    public WebView view;
    /**
     * The lambda reads view on each call, so this IWebview sees the WebView that before() builds
     * for the current test.
     */
    public final IWebview webview = () -> view;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        view = new WebView(RuntimeEnvironment.getApplication());
        original = System.out;
        // The buffer is never reset, so messages() reads every line printed since before();
        // autoflush makes each line readable as soon as it is printed.
        System.setOut(new PrintStream(printed, true));
    }

    @Override
    protected void after() {
        // Standard output is restored here, or later tests would keep printing into this buffer.
        System.setOut(original);
    }

    /** The messages of the callbacks printed so far for callbackId, in order. */
    public List<String> messages(String callbackId) {
        List<String> messages = new ArrayList<>();
        // The trailing space keeps id "share3" from also matching lines for "share30".
        String prefix = "callback " + callbackId + " ";
        for (String line : printed.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                // The message is everything after the first space that follows "keep=": "callback
                // im keep=true {"a":1}" gives {"a":1}. A message with a newline in it would be cut
                // at the newline.
                messages.add(line.substring(line.indexOf(' ', line.indexOf("keep=")) + 1));
            }
        }
        return messages;
    }

    public List<JSONObject> callbacks(String callbackId) throws JSONException {
        List<JSONObject> callbacks = new ArrayList<>();
        for (String message : messages(callbackId)) {
            callbacks.add(new JSONObject(message));
        }
        return callbacks;
    }

    /** Runs the main looper until callbackId has had count callbacks, for at most ten seconds. */
    public List<JSONObject> await(String callbackId, int count) throws Exception {
        // The deadline is ten seconds. On timeout this returns whatever has arrived, and the
        // caller's asserts report the shortfall.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Runs the tasks posted to the main thread, so callbacks queued there get printed
            // before the count is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (messages(callbackId).size() >= count) {
                break;
            }
            // Gives background threads time to post their results before the next idle.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return callbacks(callbackId);
    }
}
