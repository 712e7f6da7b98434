// Stand-in for the wallpaper server, which cannot be reached here: a small HTTPS server that lists
// and serves the categories and images of a folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * POST category.jsp lists a level of the folder as a JSON array of sorted names: the top folders,
 * the folders in cn1, or the files in cn1/cn2 but the thumbnail 000.jpg. GET images/path serves a
 * file. The form's "ha" must be the app's signature of the other values, else 403.
 */
public class WallpaperServer {
    private static final String KEY = "YOUR_PACKAGE_NAME";

    /**
     * Every list reply waits for this latch, so a test can stall the network as a slow server does.
     */
    public static volatile CountDownLatch hold = new CountDownLatch(0);

    private final File root;
    private HttpsServer server;

    public WallpaperServer(File root) {
        this.root = root;
    }

    /**
     * Listens on port 443 of the loopback address, with the key in the given PKCS12 store.
     */
    public void start(File keyStoreFile, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");

        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/android/wallpaper/category.jsp", this::category);
        server.createContext("/android/wallpaper/images/", this::image);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void category(HttpExchange exchange) throws IOException {
        try {
            hold.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }

        List<String> values = new ArrayList<>();
        Map<String, String> form = new HashMap<>();

        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);

            if (pair.length == 2) {
                String key = URLDecoder.decode(pair[0], StandardCharsets.UTF_8);
                String value = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);

                form.put(key, value);

                if (!key.equals("ha")) {
                    values.add(value);
                }
            }
        }

        if (!sign(String.join("^", values)).equals(form.get("ha"))) {
            send(exchange, 403, new byte[0], "text/plain");

            return;
        }

        String cn1 = form.get("cn1");
        String cn2 = form.get("cn2");
        File dir = cn1 == null ? (cn2 == null ? root : null) : (cn2 == null ? new File(root, cn1) : new File(new File(root, cn1), cn2));

        if (dir == null || !dir.isDirectory()) {
            send(exchange, 404, new byte[0], "text/plain");

            return;
        }

        List<String> names = new ArrayList<>();

        for (File file : dir.listFiles()) {
            if (cn2 == null ? file.isDirectory() : file.isFile() && !file.getName().equals("000.jpg")) {
                names.add("\"" + file.getName().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            }
        }

        Collections.sort(names);

        send(exchange, 200, ("[" + String.join(",", names) + "]").getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/android/wallpaper/images/".length()));

        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "image/jpeg");
        } else {
            send(exchange, 404, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);

        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lowercase hex HMAC-MD5 of data under the app's key.
     */
    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(KEY.getBytes(), "HmacMD5"));

            StringBuilder hex = new StringBuilder();

            for (byte b : mac.doFinal(data.getBytes())) {
                hex.append(String.format("%02x", b));
            }

            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
