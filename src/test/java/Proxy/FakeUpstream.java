/*
 * Provides loopback socket helpers for the tests and a threaded upstream proxy on a system-chosen
 * port. The constructor starts the accept loop, which gives each connection its own thread. serve
 * then reads requests one after another on that connection, records each header, and answers from
 * bodies keyed by the request URL, with the status chosen by credentials, method, size limit and
 * Range. Tests fill bodies and limit, point the settings file at the server with writeSettings,
 * and inspect requests afterwards.
 */
package Proxy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tests' upstream proxy on 127.0.0.1, asking for Basic authentication like Squid: 407 without
 * the credentials, the bodies a test gives it (ERR_TOO_BIG over its limit, 206 for a Range),
 * a POST's body echoed, CONNECT answered with "200 Connection established" and then echoed.
 * It keeps the request headers it received.
 */
public class FakeUpstream extends Thread {

    public static final String USER = "alice", PASSWORD = "s3cret";
    /**
     * The exact line the proxy must add: the Basic scheme with the Base64 of USER, a colon and
     * PASSWORD.
     */
    public static final String CREDENTIALS = "Proxy-Authorization: Basic "
            + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes());

    public final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * The largest span served for a request that is neither POST nor CONNECT; a larger span gets
     * 403 with the ERR_TOO_BIG line.
     */
    public int limit = Integer.MAX_VALUE;

    public FakeUpstream() throws IOException {
        setDaemon(true);
        start();
    }

    /**
     * The loop runs until accept throws, such as when server is closed.
     */
    public void run() {
        try {
            while (true) {
                Socket sock = server.accept();
                new Thread(() -> serve(sock)).start();
            }
        } catch (IOException e) {
        }
    }

    void serve(Socket sock) {
        // One connection stays alive across many requests until readHeader returns null at end of
        // stream.
        try (sock) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            OutputStream out = sock.getOutputStream();
            for (String header; (header = readHeader(in)) != null; ) {
                requests.add(header);
                // An unknown URL gets an empty body, so a plain GET for it answers 200 with
                // Content-Length: 0.
                byte[] body = bodies.getOrDefault(header.split(" ")[1], new byte[0]);
                Matcher range = Pattern.compile("\nRange: bytes=(\\d+)-(\\d*)").matcher(header);
                boolean ranged = range.find();
                // Without Range the span is the whole body, and an open end keeps end at the last
                // index. Example: a 2501-byte body with "bytes=100-1500" gives start 100, end
                // 1500, 1401 bytes.
                int start = ranged ? Integer.parseInt(range.group(1)) : 0, end = body.length - 1;
                if (ranged && !range.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(range.group(2)));
                }
                // The credentials must appear as a whole line, with CRLF on both sides, after the
                // request line.
                if (!header.contains("\r\n" + CREDENTIALS + "\r\n")) {
                    answer(out, "407 Proxy Authentication Required", "", new byte[0]);
                } else if (header.startsWith("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    // transferTo echoes every later byte until the client ends its output, after
                    // which readHeader sees the end and the loop stops.
                    in.transferTo(out);
                } else if (header.startsWith("POST")) {
                    answer(out, "200 OK", "", in.readNBytes(contentLength(header)));
                } else if (end - start + 1 > limit) {
                    answer(out, "403 Forbidden", "X-Squid-Error: ERR_TOO_BIG 0\r\n", "too big".getBytes());
                } else if (ranged) {
                    answer(out, "206 Partial Content", "Content-Range: bytes " + start + "-" + end + "/" + body.length + "\r\n",
                            Arrays.copyOfRange(body, start, end + 1));
                } else {
                    answer(out, "200 OK", "", body);
                }
            }
        } catch (IOException e) {
        }
    }

    static void answer(OutputStream out, String status, String lines, byte[] body) throws IOException {
        // Every answer carries Content-Length, so readResponse can read exactly its body.
        out.write(("HTTP/1.1 " + status + "\r\n" + lines + "Content-Length: " + body.length + "\r\n\r\n").getBytes());
        out.write(body);
        out.flush();
    }

    /** The header lines up to the empty one, each ending in CRLF; null at the end of the stream. */
    public static String readHeader(DataInputStream in) throws IOException {
        StringBuilder header = new StringBuilder();
        String line;
        // readLine drops the line terminator; CRLF is put back after each line.
        while ((line = in.readLine()) != null && line.length() > 0) {
            header.append(line).append("\r\n");
        }
        return line == null ? null : header.toString();
    }

    public static int contentLength(String header) {
        Matcher m = Pattern.compile("\nContent-Length: (\\d+)").matcher(header);
        // The match is case-sensitive; a header without "Content-Length: " counts as 0.
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** A client's answer: its header, the empty line, then the body of its Content-Length. */
    public static String readResponse(DataInputStream in) throws IOException {
        String header = readHeader(in);
        return header + "\r\n" + new String(in.readNBytes(contentLength(header)));
    }

    /** Writes a request on a client's socket and reads its answer. */
    public static String exchange(Socket sock, String request) throws IOException {
        return readResponse(send(sock, request));
    }

    public static DataInputStream send(Socket sock, String request) throws IOException {
        sock.getOutputStream().write(request.getBytes());
        return new DataInputStream(sock.getInputStream());
    }

    public static Socket connect(int port) throws IOException {
        Socket sock = new Socket(InetAddress.getLoopbackAddress(), port);
        // The 5-second read timeout turns a stalled read into a failure instead of a hang.
        sock.setSoTimeout(5000);
        return sock;
    }

    public static Socket[] socketPair() throws IOException {
        // The listening socket closes after the single accept, while both connected ends stay open
        // for the caller.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return new Socket[] { connect(s.getLocalPort()), s.accept() };
        }
    }

    public static int freePort() throws IOException {
        // The socket is closed again before returning, so the caller can bind the port it reports.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** gproxy.properties in the working folder (target/ under the tests), pointing at this upstream. */
    public void writeSettings(int listenPort) throws IOException {
        try (FileWriter w = new FileWriter("gproxy.properties")) {
            w.write("proxyIP=127.0.0.1\nproxyPort=" + server.getLocalPort() + "\nlistenPort=" + listenPort
                    + "\nuserName=" + USER + "\npassword=" + PASSWORD + "\nmaxDownloadSize=1000\n");
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 seconds, and returns either way; callers
        // assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }
}
