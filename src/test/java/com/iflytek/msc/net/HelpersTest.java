/*
 * Robolectric tests for the msc.net helpers. They check how ApnManager maps the SIM operator code
 * and the preferred APN row to an ApnType, using a stub provider registered under the "telephony"
 * authority. They also check DisplayUtils hex parsing, URL suffixes and unit conversion. The rest
 * cover the network type, the MSC cache directory, writing queued buffers to a file, and recording
 * and saving LogBuffer lines. Static state, the stub's fields and the global flags, is set by each
 * case and reset where the test changes a shared switch.
 */
package com.iflytek.msc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.iflytek.MscConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The system's preferred APN, as the telephony provider gives it. */
    public static final class PreferredApn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; `apnType` sets them before each
         * lookup, and each query returns them as one row.
         */
        static String apn;
        static String user;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns _id, name, apn and user, read from the static fields at query time.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "name", "apn", "user"});
            cursor.addRow(new Object[] {1, "preferred", apn, user});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The other overrides do nothing beyond satisfying ContentProvider.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sets the shadowed SIM operator and the row the stub returns, then asks a new ApnManager, so
     * each case sees only its own inputs.
     */
    private ApnManager.ApnType apnType(String simOperator, String apn, String user) throws Exception {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        PreferredApn.apn = apn;
        PreferredApn.user = user;
        return new ApnManager(context).getApnType();
    }

    @Test
    public void apnTypeFollowsTheOperatorCodeAndTheApn() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "telephony";
        // Registers the stub under authority "telephony" for the rest of this test.
        Robolectric.buildContentProvider(PreferredApn.class).create(info);
        // Codes 46000 and 46002 give the cm types, and 46001 with 3gwap or 3gnet gives the uni
        // types.
        assertEquals(ApnManager.ApnType.cmwap, apnType("46000", "cmwap", null));
        assertEquals(ApnManager.ApnType.cmnet, apnType("46002", "cmnet", null));
        assertEquals(ApnManager.ApnType.uniwap, apnType("46001", "3gwap", null));
        assertEquals(ApnManager.ApnType.uninet, apnType("46001", "3gnet", null));
        // For 46003 the APN name is ctnet, yet the result is ctwap, so the user field is read as
        // well.
        assertEquals(ApnManager.ApnType.ctwap, apnType("46003", "ctnet", "ctwap@mycdma.cn"));
        assertEquals(ApnManager.ApnType.ctnet, apnType("46005", "ctnet", null));
        // Code 46099 is outside the mapped codes and gives wifi even with apn cmwap.
        assertEquals(ApnManager.ApnType.wifi, apnType("46099", "cmwap", null));
        // TelephonyHelper returns the shadowed operator code unchanged.
        assertEquals("46099", new TelephonyHelper(context).getSimOperator());
        // An empty operator code also falls back to wifi.
        assertEquals(ApnManager.ApnType.wifi, apnType("", "cmwap", null));
    }

    @Test
    public void displayRulesParseHexAndEncodeTheUrlSuffix() {
        // An optional 0x prefix is accepted, and "ffffffff" gives -1, so eight hex digits wrap
        // into the signed int range instead of failing.
        assertEquals(31, DisplayUtils.parseHexInt("0x1F"));
        assertEquals(-1, DisplayUtils.parseHexInt("ffffffff"));
        // With true, the encoded suffix follows '?' on a plain URL.
        assertEquals("http://a/b?aGk_Pz8", DisplayUtils.appendEncodedSuffix("http://a/b", "hi???", true));
        // With false, the suffix goes into the href of an anchor tag, and a bare URL is left as
        // is.
        assertEquals("<a href=\"x?aGk\">go</a>", DisplayUtils.appendEncodedSuffix("<a href=\"x\">go</a>", "hi", false));
        assertEquals("http://a/b", DisplayUtils.appendEncodedSuffix("http://a/b", "hi", false));
        // An empty suffix leaves the URL unchanged.
        assertEquals("http://a/b", DisplayUtils.appendEncodedSuffix("http://a/b", "", true));
        float density = context.getResources().getDisplayMetrics().density;
        // Expected value is 10 dp times the display density, cast to int.
        assertEquals((int) (10 * density), DisplayUtils.dpToPx(context, 10));
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.density = 2;
        metrics.scaledDensity = 3;
        // A static metrics override. With density 2 and scaledDensity 3, 30 px gives 10 sp, so
        // pxToSp divides by scaledDensity.
        DisplayUtils.displayMetrics = metrics;
        assertEquals(10, DisplayUtils.pxToSp(context, 30));
        DisplayUtils.displayMetrics = null;
    }

    @Test
    public void networkTypeAndFilesAndLogs() throws Exception {
        // Checks only that the code is not negative, since the real value depends on the emulated
        // network.
        assertTrue(new NetworkTypeDetector(context).getConnectedNetworkType() >= 0);

        String dir = FileUtils.getCacheDir(context);
        // The returned path ends in /msclib/, and that directory exists after the call.
        assertTrue(dir.endsWith("/msclib/") && new File(dir).isDirectory());
        ConcurrentLinkedQueue<byte[]> buffers = new ConcurrentLinkedQueue<>();
        buffers.add(new byte[] {1, 2});
        buffers.add(new byte[] {3});
        String pcm = dir + "a/b/c.pcm";
        // Missing parents a/b are created, and the 2-byte and 1-byte buffers are written back to
        // back, 3 bytes in all.
        FileUtils.writeBuffersToFile(buffers, pcm);
        assertEquals(3, Files.readAllBytes(new File(pcm).toPath()).length);

        // Logging to the buffer is on only inside this block; the finally turns it off again for
        // the other tests.
        MscConfig.enableLogBuffer = true;
        try {
            LogBuffer.startLogRecording();
            LogBuffer.appendLog("NET:", "hello");
            // Each line gets a prefix ending in ']', then tag and text joined with no space.
            assertTrue(LogBuffer.logLines.get(0).endsWith("] NET:hello"));
            LogBuffer.saveLogToFile("asr a|b");
            // The saved name replaces the space and the '|' with '_', then adds three two-digit
            // number fields and .log, under /sdcard/msc/test/.
            File[] saved = new File("/sdcard/msc/test/").listFiles((d, name) -> name.matches("asr_a_b\\d\\d_\\d\\d_\\d\\d\\.log"));
            assertEquals(1, saved.length);
            assertTrue(new String(Files.readAllBytes(saved[0].toPath())).endsWith("] NET:hello"));
            // Deleted so a later run still finds exactly one match.
            saved[0].delete();
        } finally {
            MscConfig.enableLogBuffer = false;
        }
    }
}
