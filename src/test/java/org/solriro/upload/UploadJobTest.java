/*
 * Tests the upload feature end to end against a local UploadServer, backed by a new temporary
 * folder for each test, started before the test and closed after it. Each test writes a generated
 * PNG and passes it to page.feature.upload with a token and a size box. It then reads the JSON
 * callbacks that Page collects under the callback id and under the id plus "-progress". The stored
 * file is found on the server by the URL path after the reported domain, so its bytes and size can
 * be checked. The last test calls BitmapCompressor directly to pin down its scaling rules.
 */
package org.solriro.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solriro.Page;
import org.solriro.host.UploadServer;
import org.solriro.student.R;
import org.solriro.util.BitmapCompressor;

@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @Rule
    public final Page page = new Page();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private UploadServer server;

    @Before
    public void startServer() throws Exception {
        server = new UploadServer(RuntimeEnvironment.getApplication().getString(R.string.upload_server), folder.newFolder("server"));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Writes a lossless PNG of the given size into a new file of the temporary folder, with opaque
     * pixels whose colour changes with x and y.
     */
    private File image(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Alpha is fixed at 0xff; red, green and blue are x*7, y*5 and x*y, each taken mod
                // 256 so it fits its byte.
                bitmap.setPixel(x, y, 0xff000000 | (x * 7 % 256) << 16 | (y * 5 % 256) << 8 | (x * y % 256));
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The prefix "ak:sign:" is followed by the URL-safe Base64 of a JSON policy that holds a scope
     * and the given deadline; the tests change only the deadline.
     */
    private static String token(long deadline) throws Exception {
        String policy = new JSONObject().put("scope", "bucket").put("deadline", deadline).toString();
        return "ak:sign:" + Base64.getUrlEncoder().encodeToString(policy.getBytes("UTF-8"));
    }

    private int upload(String callbackId, File file, String token) throws Exception {
        // The feature gets [callbackId, callbackId + "-progress", param]: a file URL to the image,
        // the domain the returned URL must start with, and a 200 by 100 box with maxSize 20, which
        // the first test checks as at most 20 * 1024 bytes.
        JSONObject param = new JSONObject().put("token", token).put("urlPath", "file://" + file.getPath()).put("domain", "img.example")
                .put("picCfg", new JSONObject().put("maxWidth", 200).put("maxHeight", 100).put("maxSize", 20));
        return page.feature.upload(page.webview, new JSONArray().put(callbackId).put(callbackId + "-progress").put(param));
    }

    @Test
    public void uploadSendsTheCompressedImageAndReportsProgressThenItsUrl() throws Exception {
        // A positive return means the upload started; the result arrives later, so await blocks
        // until the one callback comes.
        assertTrue(upload("done", image(400, 300), token(4102444800L)) > 0);
        List<JSONObject> done = page.await("done", 1);
        assertEquals(1, done.size());
        assertEquals(0, done.get(0).getInt("result"));
        String url = done.get(0).getString("url");
        assertTrue(url, url.startsWith("http://img.example/"));
        List<JSONObject> progress = page.callbacks("done-progress");
        assertTrue(progress.size() >= 2);
        assertEquals(1.0, progress.get(progress.size() - 1).getDouble("percent"), 0);

        File stored = server.file(url.substring("http://img.example/".length()));
        byte[] jpeg = java.nio.file.Files.readAllBytes(stored.toPath());
        assertTrue(jpeg.length <= 20 * 1024);
        // Read low byte first, the first two bytes give 0xd8ff only for a file that starts 0xFF
        // 0xD8, the JPEG start-of-image marker.
        assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
        Bitmap sent = decode(jpeg);
        // 400 by 300 into 200 by 100: the scale is min(200/400, 100/300) = 1/3, which gives 133 by
        // 100.
        assertEquals(133, sent.getWidth());
        assertEquals(100, sent.getHeight());
    }

    @Test
    public void missingFileAndServerErrorReportFailure() throws Exception {
        // A missing file fails at once with -1 and its callback is already there, so callbacks is
        // read without waiting.
        assertEquals(-1, upload("missing", new File(folder.getRoot(), "none.png"), token(4102444800L)));
        assertEquals("文件不存在！", page.callbacks("missing").get(0).getString("message"));

        // With a deadline of 1 the server refuses the upload, and the callback must then carry
        // result 1 and an empty url.
        upload("refused", image(40, 30), token(1));
        List<JSONObject> refused = page.await("refused", 1);
        assertEquals(1, refused.get(0).getInt("result"));
        assertEquals("", refused.get(0).getString("url"));
        // Reads UploadService's private pending map by reflection to check that the failed job was
        // not left in it.
        Field pending = UploadService.class.getDeclaredField("pending");
        pending.setAccessible(true);
        assertTrue(((Map<?, ?>) pending.get(UploadService.getInstance())).isEmpty());
    }

    @Test
    public void compressorFitsTheImageIntoTheBoxTurnedToItsOrientation() throws Exception {
        // Landscape 800 by 400 into 200 by 150: the scale is min(0.25, 0.375) = 0.25, which gives
        // 200 by 100.
        Bitmap landscape = decode(BitmapCompressor.compressFile(image(800, 400).getPath(), 200, 150, 1 << 20, Bitmap.CompressFormat.PNG));
        assertEquals(200, landscape.getWidth());
        assertEquals(100, landscape.getHeight());
        // Portrait 300 by 900 uses the box turned to 150 by 200: the scale is min(0.5, 2/9) = 2/9,
        // which gives 66.7, rounded to 67, by 200.
        Bitmap portrait = decode(BitmapCompressor.compressFile(image(300, 900).getPath(), 200, 150, 1 << 20, Bitmap.CompressFormat.PNG));
        assertEquals(67, portrait.getWidth());
        assertEquals(200, portrait.getHeight());
        // An image already inside the box keeps its 60 pixel width, so it is not enlarged.
        Bitmap small = decode(BitmapCompressor.compressFile(image(60, 40).getPath(), 200, 150, 1 << 20, Bitmap.CompressFormat.PNG));
        assertEquals(60, small.getWidth());
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
