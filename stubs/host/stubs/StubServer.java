/*
 * Stand-in for the app's two servers, which can't be reached here: the data server of
 * R.string.url_json_file (http://localhost:8077) and the news feed https://rss.adnkronos.com,
 * served on 127.0.0.1:443 (the JVM that runs the app resolves that name here through stubs/hosts
 * and trusts the certificate that src/build/resources.sh makes).
 *
 * The data server serves stubs/data: /json/NAME as the app reads it, the hex text of the file's
 * UTF-8 bytes padded with zero bytes and AES/CBC encrypted with the app's my_iv as IV and its
 * reverse as key, brotli-encoded when the request accepts "br", as web servers do; /images/NAME as
 * it is. A path with no file answers 404.
 *
 * Run it alone from the project's root: java stubs/host/stubs/StubServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final int DATA_PORT = 8077;
    private static final char[] PASSWORD = "giornali".toCharArray();
    private static boolean started;
    private static volatile Path data;

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "."));
        System.out.println("Data server on http://localhost:" + DATA_PORT + ", feed on https://127.0.0.1:443");
    }

    /** Starts both servers once; from now on they serve the project's stubs/data. */
    public static synchronized void start(Path project) throws Exception {
        Path root = project.toAbsolutePath().normalize();
        data = root.resolve("stubs/data");
        if (started) {
            return;
        }
        String iv = iv(root.resolve("src/main/res/values/strings.xml"));

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", DATA_PORT), 0);
        server.createContext("/json/", exchange -> {
            byte[] body = read(exchange);
            if (body != null) {
                body = encrypt(body, iv).getBytes(StandardCharsets.US_ASCII);
                String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
                if (accepted != null && accepted.contains("br")) {
                    body = brotli(body);
                    exchange.getResponseHeaders().set("Content-Encoding", "br");
                }
            }
            send(exchange, body, "text/plain");
        });
        server.createContext("/images/", exchange -> send(exchange, read(exchange), "image/png"));
        server.start();

        HttpsServer feed = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        feed.setHttpsConfigurator(new HttpsConfigurator(sslContext(root.resolve("target/stubs/feed.p12"))));
        feed.createContext("/RSS_Ultimora.xml", exchange -> send(exchange, read(exchange), "application/rss+xml"));
        feed.start();
        started = true;
    }

    /** Serves another folder from now on, laid out as stubs/data. */
    public static void serve(Path folder) {
        data = folder;
    }

    /** The file of stubs/data that the request names, or null. */
    private static byte[] read(HttpExchange exchange) throws IOException {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        return file.startsWith(data) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The body as a brotli stream of uncompressed meta-blocks of at most 64 KiB each. */
    private static byte[] brotli(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;  // the stream's first bit, 0: a window of 16 bits
        int used = 1;
        for (int at = 0; at < body.length; at += 65536) {
            int length = Math.min(65536, body.length - at);
            // ISLAST 0, MNIBBLES 0 (four nibbles), MLEN - 1, ISUNCOMPRESSED 1, then up to a byte
            bits |= ((long) (length - 1) << (used + 3)) | (1L << (used + 19));
            for (int i = 0; i < (used + 20 + 7) / 8; i++) {
                out.write((int) (bits >>> (8 * i)));
            }
            out.write(body, at, length);
            bits = 0;
            used = 0;
        }
        bits |= 3L << used;  // ISLAST 1, ISLASTEMPTY 1
        out.write((int) bits);
        return out.toByteArray();
    }

    private static String iv(Path strings) throws IOException {
        Matcher m = Pattern.compile("<string name=\"my_iv\"[^>]*>([^<]*)</string>").matcher(Files.readString(strings));
        if (!m.find()) {
            throw new IOException("no my_iv in " + strings);
        }
        return m.group(1);
    }

    public static String encrypt(byte[] plain, String iv) throws IOException {
        try {
            String key = new StringBuilder(iv).reverse().toString();
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(padded)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static SSLContext sslContext(Path keyStore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
