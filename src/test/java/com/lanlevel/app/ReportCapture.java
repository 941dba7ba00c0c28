/*
 * Runs an in-process HTTP server on a free loopback port and points ServerConfig's three URLs at
 * it when constructed, so a test creates it before starting the manager. The handler records each
 * request as its path, a space, then the body. Tests read those strings through with, await and
 * field. Every access to the list goes through the list's own lock, because requests are handled
 * on the server's thread rather than the test's.
 */
package com.lanlevel.app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A local endpoint for the uploads: ServerConfig's URLs point at it, it keeps each request's path
 * and body and answers "id: N<br>" with the status set in {@link #status}.
 */
class ReportCapture {

    final List<String> requests = new ArrayList<String>();
    /**
     * volatile so a status set by the test is seen by the handler thread; ReportsTest sets 500 to
     * make uploads fail.
     */
    volatile int status = 200;
    private final HttpServer server;
    private int nextId = 1;

    ReportCapture() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // ISO-8859-1 maps each byte to one char, so multipart bodies with binary attachments
            // survive as text; ReportsTest can then find "JFIF" in an uploaded JPEG with contains.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] reply;
            synchronized (requests) {
                requests.add(exchange.getRequestURI().getPath() + " " + body);
                reply = ("id: " + nextId++ + "<br>").getBytes(StandardCharsets.US_ASCII);
            }
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ServerConfig.PLATFORM_API_URL = base + "/api";
        ServerConfig.UPLOAD_VIDEO_URL = base + "/upload/video";
        ServerConfig.UPLOAD_SIGN_URL = base + "/upload/sign";
    }

    /** Requests whose path or form holds the text, e.g. "msg_type=0" or "/upload/video". */
    List<String> with(String text) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.contains(text)).collect(Collectors.toList());
        }
    }

    /** The URL-decoded value of a form field in a captured request, or null. */
    static String field(String form, String name) {
        // Skips the path and the space, then splits the form on &. For example, "/api
        // msg=1%2C2&x=3" with name msg returns "1,2". A string with no space is searched whole,
        // because indexOf gives -1.
        for (String pair : form.substring(form.indexOf(' ') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Waits up to ten seconds for count requests holding the text. */
    List<String> await(String text, int count) throws InterruptedException {
        // Polls 200 times at 50 ms and then returns whatever matched, so callers check the count
        // themselves.
        for (int i = 0; i < 200 && with(text).size() < count; i++) {
            Thread.sleep(50);
        }
        return with(text);
    }

    void stop() {
        server.stop(0);
    }
}
