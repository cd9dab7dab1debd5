package com.belritra.anyukit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * A file server on 127.0.0.1 for the download tests. It answers ranges, refuses with the status
 * set for a path, wants the cookie set for a path (401 without it), and with a gate sends the
 * first half of a file and then waits for the gate to open.
 */
public class TestServer implements HttpHandler {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * No permits at start, so a gated response stops after its first half until release() is
     * called.
     */
    public final Semaphore gate = new Semaphore(0);
    public volatile boolean gated;
    public volatile int refuse;
    public volatile String wantCookie;
    private final byte[] data;
    private final HttpServer server;

    public TestServer(int size) throws IOException {
        data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The values vary with the offset, so bytes written at the wrong offset fail the array
            // comparison.
            data[i] = (byte) (i * 31);
        }
        // Port 0 picks a free port; url() reads the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public byte[] data() {
        return data;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // Frees any handler still blocked at the gate so that stop(0) does not leave a thread
        // hanging.
        gate.release(100);
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        requests.add(exchange.getRequestURI().getPath() + " range=" + range + " cookie=" + cookie);
        // A set refuse status takes precedence over the cookie check. Length -1 sends headers with
        // no body.
        if (refuse != 0 || (wantCookie != null && !wantCookie.equals(cookie))) {
            exchange.sendResponseHeaders(refuse != 0 ? refuse : 401, -1);
            exchange.close();
            return;
        }
        // Only the open-ended form is understood: "bytes=102400-" becomes 102400.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
        // A nonzero start answers 206 with only the remaining length; no Range, or "bytes=0-",
        // answers 200 with the whole file.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // With 204800 bytes, half is 102400 from 0, or 153600 from 102400.
            int half = from + (data.length - from) / 2;
            out.write(data, from, half - from);
            out.flush();
            if (gated) {
                gate.acquireUninterruptibly();
            }
            out.write(data, half, data.length - half);
        } catch (IOException e) {
            // the client stopped reading
        }
    }
}
