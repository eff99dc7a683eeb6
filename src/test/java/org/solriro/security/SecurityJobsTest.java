/*
 * Checks the plug-in's encrypt and generateMd5 calls through the Page rule; both return
 * JSON-quoted strings that the tests unwrap or compare in quotes.
 */
package org.solriro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.solriro.Page;

@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    @Rule
    public final Page page = new Page();

    @Test
    public void encryptGivesBase64OfOneRsaBlockWithFreshPadding() throws Exception {
        // The result is a JSON string literal, so it is parsed inside brackets to unquote it. 128
        // decoded bytes make one 1024-bit RSA block, and two encryptions of the same text differ
        // because the padding is random.
        String first = new JSONArray("[" + page.feature.encrypt(page.webview, new JSONArray("[\"hello\"]")) + "]").getString(0);
        String second = new JSONArray("[" + page.feature.encrypt(page.webview, new JSONArray("[\"hello\"]")) + "]").getString(0);
        assertEquals(128, java.util.Base64.getDecoder().decode(first).length);
        assertNotEquals(first, second);
    }

    @Test
    public void generateMd5GivesTheHexDigest() throws Exception {
        // Digests are lowercase hex in quotes; an empty argument array still returns a digest
        // instead of failing.
        assertEquals("\"900150983cd24fb0d6963f7d28e17f72\"", page.feature.generateMd5(page.webview, new JSONArray("[\"abc\"]")));
        assertEquals("\"d41d8cd98f00b204e9800998ecf8427e\"", page.feature.generateMd5(page.webview, new JSONArray()));
    }
}
