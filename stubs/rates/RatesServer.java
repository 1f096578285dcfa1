/*
 * Stand-in for the rates server, which can't be had here: it answers GET /api/public/marketBrief/ with the
 * market brief it is handed (it has no rates of its own), over HTTPS on 127.0.0.1:443 with the self-signed
 * certificate for rates.example in stubs/rates.p12. The JVM reaches it through settings alone: stubs/hosts
 * maps rates.example to 127.0.0.1 and the same file is the trust store (see surefire's argLine in pom.xml).
 */
package rates;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RatesServer {
    private final HttpsServer server;
    private volatile String marketBrief;

    private RatesServer(String marketBrief) throws Exception {
        this.marketBrief = marketBrief;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        // Whichever provider comes first: under Robolectric that is Conscrypt.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && "/api/public/marketBrief/".equals(exchange.getRequestURI().getPath());
            byte[] body = (found ? this.marketBrief : "Not found").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts serving the given market brief (a JSON list of pairs). */
    public static RatesServer start(String marketBrief) throws Exception {
        return new RatesServer(marketBrief);
    }

    /** Serves another market brief from now on. */
    public void serve(String marketBrief) {
        this.marketBrief = marketBrief;
    }

    public void stop() {
        server.stop(0);
    }
}
