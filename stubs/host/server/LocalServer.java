/*
 * Stand-in for the game's servers: one local HTTP server on 127.0.0.1 (the JDK's HttpServer).
 * Each handler answers the requests of one server that the code reaches, keeps its state from the
 * requests it gets, and answers in the field names the code reads. The code reads the server
 * addresses from its settings (manifest meta-data), which point here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServer {
    public static final int PORT = 18480;
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                break;
            } catch (BindException e) {
                // another run holds the port: wait for it to end
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
        AtomicInteger count = new AtomicInteger();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "local-server-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }));
        // each server's handler at its path
        server.createContext("/terms", new TermsServer());
        server.createContext("/coppa", new CoppaServer());
        server.createContext("/buylimit", new BuyLimitServer());
        server.createContext("/push", new PushServer());
        server.createContext("/auth", new AuthServer());
        server.createContext("/pay/", new PayServer());
        server.createContext("/coupon", new CouponServer());
        server.createContext("/imsdk/login", new ImsdkLoginServer());
        server.createContext("/cs", new CustomerSupportServer());
        server.createContext("/video/", new VideoServer());
        server.start();
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
