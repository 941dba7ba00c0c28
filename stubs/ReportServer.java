/*
 * ReportServer: a stand-in for the library's outside report server, written for this project so
 * the upload tasks in com.lanlevel.app.report can be exercised against a local endpoint.
 *
 * Run with the JDK alone (excluded from the Maven build):
 *     java stubs/ReportServer.java PORT DIR
 * It binds to 127.0.0.1:PORT, creates DIR if needed and runs until killed.
 *
 * Every path is served; requests are dispatched on Content-Type, so ServerConfig.PLATFORM_API_URL,
 * UPLOAD_VIDEO_URL and UPLOAD_SIGN_URL may all point at http://127.0.0.1:PORT/<anything>
 * (for example /api, /upload/video and /upload/sign).
 *
 * POST application/x-www-form-urlencoded (the platform API):
 *     Needs device_id, platform_id and msg_type (values may be blank), else 400.
 *     msg_type 0 GPS, 1 follow, 20 device info: 200 "OK".
 *     msg_type 15 traffic sign, 22 video: 200 "id: N<br>", N counts up from 1 (one counter).
 *     Pairs without '=' are taken as a name with an empty value.
 * POST multipart/form-data (attachment upload, e.g. platformPartner + videoAttachment or
 * imageAttachment): every part with a filename is stored raw as DIR/<that filename>
 * (path components stripped), 200 "OK"; no file part or no boundary gives 400.
 * Other methods get 405, other content types 415.
 *
 * The fields of each POST go to DIR/request-NNNN-TAG.txt (TAG is msgN, upload or rejected), one
 * name=value line per field, values decoded (backslash, CR and LF escaped as \\, \r and \n);
 * stored attachments are listed there as name=filename. One line per request goes to stdout.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {

    private static Path dir;
    private static int requestCount = 0;
    private static int idCount = 0;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/ReportServer.java PORT DIR");
            System.exit(2);
        }
        dir = Files.createDirectories(Paths.get(args[1]));
        int port = Integer.parseInt(args[0]);
        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        HttpServer server = HttpServer.create(addr, 0);
        server.createContext("/", ReportServer::handle);
        server.setExecutor(null); // requests are handled one at a time, so the counters need no lock
        server.start();
        log("ReportServer listening on http://127.0.0.1:" + port + "/ storing in " + dir.toAbsolutePath());
    }

    private static void handle(HttpExchange ex) {
        String what = "";
        int status = 500;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
            String reply;
            if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
                reply = "only POST is served";
            } else if (lower.startsWith("application/x-www-form-urlencoded")) {
                Charset cs = charsetOf(type);
                List<String[]> fields = parseForm(new String(body, cs), cs);
                String msgType = find(fields, "msg_type");
                what = "msg_type=" + msgType;
                if (msgType == null || find(fields, "device_id") == null || find(fields, "platform_id") == null) {
                    status = 400;
                    reply = "missing device_id, platform_id or msg_type";
                    store(fields, "rejected");
                } else {
                    status = 200;
                    String t = msgType.trim();
                    reply = t.equals("15") || t.equals("22") ? "id: " + (++idCount) + "<br>" : "OK";
                    what += reply.startsWith("id") ? " " + reply : "";
                    store(fields, "msg" + t.replaceAll("[^A-Za-z0-9_-]", "_"));
                }
            } else if (lower.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
                List<String[]> fields = new ArrayList<>();
                what = m.find() ? parseMultipart(body, m.group(1).trim(), fields) : "";
                status = what.isEmpty() ? 400 : 200;
                reply = status == 200 ? "OK" : "no file part in multipart body";
                store(fields, status == 200 ? "upload" : "rejected");
                what = status == 200 ? what : "multipart without file part";
            } else {
                status = 415;
                reply = "expected a urlencoded form or multipart/form-data";
            }
            respond(ex, status, reply);
        } catch (Exception e) {
            what += " error " + e;
            try {
                respond(ex, 500, "server error");
            } catch (IOException ignored) {
                // the client went away; nothing more to do
            }
        } finally {
            ex.close();
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + what.trim() + " -> " + status);
    }

    private static void respond(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            ex.getResponseBody().write(bytes);
        }
    }

    private static Charset charsetOf(String contentType) {
        Matcher m = Pattern.compile("charset=\"?([^\";\\s]+)").matcher(contentType);
        try {
            return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        } catch (IllegalArgumentException e) {
            return StandardCharsets.UTF_8;
        }
    }

    /** Splits a urlencoded body; a pair without '=' is a name with an empty value. */
    private static List<String[]> parseForm(String body, Charset cs) {
        List<String[]> fields = new ArrayList<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.add(new String[] {decode(name, cs), decode(value, cs)});
        }
        return fields;
    }

    private static String decode(String s, Charset cs) {
        try {
            return URLDecoder.decode(s, cs);
        } catch (IllegalArgumentException e) {
            return s; // malformed escape: keep the raw text
        }
    }

    private static String find(List<String[]> fields, String name) {
        return fields.stream().filter(f -> f[0].equals(name)).map(f -> f[1]).findFirst().orElse(null);
    }

    /** Stores file parts under DIR, adds all parts to fields; returns a summary, empty if no file. */
    private static String parseMultipart(byte[] body, String boundary, List<String[]> fields) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern dispPat = Pattern.compile("(?im)^content-disposition:(.*)$");
        Pattern namePat = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        Pattern filePat = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        StringBuilder summary = new StringBuilder();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                break; // closing delimiter
            }
            int headStart = pos + 2; // skip the CRLF after the delimiter
            int hEnd = indexOf(body, headEnd, pos); // equals pos when the part has no headers
            int end = hEnd < 0 ? -1 : indexOf(body, next, hEnd + 4);
            if (end < 0) {
                break; // truncated body
            }
            int headLen = Math.max(hEnd - headStart, 0);
            Matcher dm = dispPat.matcher(new String(body, headStart, headLen, StandardCharsets.ISO_8859_1));
            String disposition = dm.find() ? dm.group(1) : "";
            Matcher nm = namePat.matcher(disposition);
            Matcher fm = filePat.matcher(disposition);
            String name = nm.find() ? nm.group(1) : "";
            int start = hEnd + 4;
            if (fm.find()) {
                String file = fm.group(1).replaceAll(".*[/\\\\]", "");
                if (file.isEmpty() || file.equals(".") || file.equals("..")) {
                    file = String.format("request-%04d-attachment.bin", requestCount + 1);
                }
                Files.write(dir.resolve(file), Arrays.copyOfRange(body, start, end));
                fields.add(new String[] {name, file});
                summary.append(name + "=" + file + " (" + (end - start) + " bytes) ");
            } else {
                fields.add(new String[] {name, new String(body, start, end - start, StandardCharsets.UTF_8)});
            }
            pos = end + 2; // points at the next "--boundary"
        }
        return summary.toString().trim();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void store(List<String[]> fields, String tag) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] f : fields) {
            sb.append(escape(f[0])).append('=').append(escape(f[1])).append('\n');
        }
        Path file = dir.resolve(String.format("request-%04d-%s.txt", ++requestCount, tag));
        Files.write(file, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    private static void log(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
