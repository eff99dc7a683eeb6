/*
 * Stand-in for the Qiniu upload server (a server that can't be had here), on this machine only.
 * It takes the SDK's form upload (a multipart POST with the fields token, file and, when given,
 * key), stores the file's bytes under its own folder, chooses the key from the content (the SHA-1
 * of the bytes) when none is given, and answers as the SDK needs for success: status 200, an
 * X-Reqid header and a JSON body with "key". A token whose policy is unreadable is answered 401,
 * one whose deadline has passed 401, and a request it can't parse 400.
 */
package org.solriro.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class UploadServer implements AutoCloseable {

    private final ServerSocket socket;
    private final File folder;
    private final AtomicInteger requests = new AtomicInteger();

    /** Listens on 127.0.0.1 at the port of address (http://127.0.0.1:PORT) and stores into folder. */
    public UploadServer(String address, File folder) throws IOException {
        this.folder = folder;
        socket = new ServerSocket(java.net.URI.create(address).getPort(), 16, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "upload-server");
        thread.setDaemon(true);
        thread.start();
    }

    public File file(String key) {
        return new File(folder, key);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client.getInputStream(), client.getOutputStream());
            } catch (Exception e) {
                // closed, or the client went away: take the next one
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("end of request");
            }
            line.write(c);
        }
        return line.toString("ISO-8859-1").trim();
    }

    private void answer(InputStream in, OutputStream out) throws Exception {
        Map<String, String> headers = new HashMap<>();
        String request = line(in);
        for (String header; !(header = line(in)).isEmpty(); ) {
            int colon = header.indexOf(':');
            headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0], 16)) > 0; line(in)) {
                body.write(in.readNBytes(size));
            }
        } else {
            body.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
        }
        int status;
        JSONObject reply = new JSONObject();
        try {
            Map<String, byte[]> fields = request.startsWith("POST ") ? parts(headers.get("content-type"), body.toByteArray()) : null;
            if (fields == null || !fields.containsKey("token") || !fields.containsKey("file")) {
                status = 400;
                reply.put("error", "not a form upload");
            } else if (!deadlineAhead(new String(fields.get("token"), StandardCharsets.UTF_8))) {
                status = 401;
                reply.put("error", "bad or expired token");
            } else {
                byte[] data = fields.get("file");
                // The hash is hex SHA-1 here; Qiniu's hash, and so its default key, is its own
                // etag, a URL-safe Base64 form built on SHA-1.
                String hash = sha1(data);
                String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
                // An existing key is overwritten here; Qiniu refuses other content under a taken
                // key unless the policy's scope names that key.
                Files.write(file(key).toPath(), data);
                status = 200;
                reply.put("key", key).put("hash", hash);
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject().put("error", "bad request: " + e.getMessage());
        }
        byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "X-Reqid: stub-" + requests.incrementAndGet() + "\r\n"
                + "Content-Type: application/json\r\nContent-Length: " + json.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(json);
        out.flush();
    }

    /** The fields of a multipart/form-data body, by name; null when it is not one. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    /** True when the token's policy (its third part, URL-safe Base64 JSON) has a deadline ahead. */
    private static boolean deadlineAhead(String token) {
        try {
            // Only the policy's deadline is checked; unlike Qiniu's server, the signature in the
            // token's second part is not verified.
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(token.split(":")[2]), StandardCharsets.UTF_8));
            return policy.getLong("deadline") > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
