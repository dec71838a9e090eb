/*
 * Stand-in for the app store's listing page (https://play.google.com/store/apps/details?id=...) that
 * Home2Screen's update check reads. HrBackend.start() starts it on 127.0.0.1:443 (stubs/hosts maps
 * play.google.com there) and serves the HR API from the same server; it answers a plain page whose
 * div[itemprop=softwareVersion] holds the version that stubs/seed.json lists for the asked id under
 * "store_listings". The server's certificate (a subjectAltName for each host in stubs/hosts) is made
 * with the JDK's keytool into target/ when missing; surefire's argLine trusts it through
 * javax.net.ssl.trustStore.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves one HTTPS path on the loopback address, creating its key pair only once. It answers with
 * the version mapped to the id query parameter, or with a plain-text 404 when the id is absent or
 * unmapped.
 */
class StoreListing implements HttpHandler {

    private static final Path KEY_STORE = Paths.get("target", "stand-ins.p12");
    private static final String PASSWORD = "hrkraft";
    private static final String PAGE = "/store/apps/details";

    private final JSONObject versions;

    private StoreListing(JSONObject versions) {
        this.versions = versions;
    }

    static HttpsServer start(JSONObject versions) throws IOException {
        if (!Files.exists(KEY_STORE)) makeCertificate();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(PAGE, new StoreListing(versions));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void makeCertificate() throws IOException {
        Files.createDirectories(KEY_STORE.getParent());
        String hosts = new String(Files.readAllBytes(Paths.get("stubs", "hosts")), StandardCharsets.UTF_8).trim();
        String names = String.join(",dns:", hosts.substring(hosts.indexOf(' ') + 1).split("\\s+"));
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "play.google.com", "-keyalg", "RSA",
                "-dname", "CN=play.google.com", "-ext", "SAN=dns:" + names, "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", KEY_STORE.toString(), "-storepass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD.toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load " + KEY_STORE, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String version = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                // Only the id parameter is read, and a repeated id keeps the last one. Other
                // parameters change nothing here, such as hl, which sets the language of the real
                // store page.
                version = versions.optString(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8), null);
            }
        }
        byte[] page = (version == null ? "Not found"
                : "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(version == null ? 404 : 200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
