/*
 * Starts the real PortListener once, with settings pointing at FakeUpstream, and drives it through
 * client sockets on the loopback port. The cases cover kept-alive GETs gaining the credentials
 * line, POST and multipart bodies, an unreachable upstream and CONNECT tunnels. They also cover a
 * disabled version and downloads over the upstream's 1200-byte limit, which must still reach the
 * browser whole.
 */
package Proxy;

import static Proxy.FakeUpstream.connect;
import static Proxy.FakeUpstream.exchange;
import static Proxy.FakeUpstream.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Globals.GlobalData;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** The local proxy as the window starts it, in front of the fake upstream. */
public class ProxyTest {

    static FakeUpstream upstream;
    static int port;
    static byte[] file = new byte[2501];

    @BeforeClass
    public static void startProxy() throws Exception {
        upstream = new FakeUpstream();
        // 1200 is below the 2501-byte file, so the upstream refuses a whole-file request for /big
        // with ERR_TOO_BIG.
        upstream.limit = 1200;
        // The settings file must exist before initAll reads it, and the listen port is taken from
        // it before the listener starts.
        upstream.writeSettings(FakeUpstream.freePort());
        GlobalData.initAll();
        port = GlobalData.listenPort;
        new PortListener().start();
        // Waiting for proxyStarted keeps the first test from connecting before the port is open.
        FakeUpstream.waitFor(() -> PortListener.proxyStarted);
        // The fixed seed gives the same 2501 bytes on every run.
        new Random(7).nextBytes(file);
        upstream.bodies.put("http://origin/big", file);
        upstream.bodies.put("http://origin/a", "first".getBytes());
        upstream.bodies.put("http://origin/b", "second".getBytes());
    }

    @Test
    public void keptAliveGetsReachTheUpstreamWithCredentialsAndAnswersComeBackUnchanged() throws Exception {
        try (Socket sock = connect(port)) {
            assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nfirst",
                    exchange(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n"));
            assertEquals("HTTP/1.1 200 OK\r\nContent-Length: 6\r\n\r\nsecond",
                    exchange(sock, "GET http://origin/b HTTP/1.1\r\nHost: origin\r\nUser-Agent: curl/7\r\n\r\n"));
        }
        // The upstream must see the browser's lines in order, with the credentials line added
        // last.
        assertTrue(upstream.requests.contains("GET http://origin/b HTTP/1.1\r\nHost: origin\r\nUser-Agent: curl/7\r\n"
                + FakeUpstream.CREDENTIALS + "\r\n"));
    }

    @Test
    public void postAndMultipartBodiesGoWholeAndTheNextGetKeepsTheCredentials() throws Exception {
        String[] types = { "application/x-www-form-urlencoded", "multipart/form-data; boundary=XyZ" };
        String[] bodies = { "a=1&b=hello+world", "--XyZ\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\nline\r\n--XyZ--\r\n" };
        for (int i = 0; i < 2; i++) {
            try (Socket sock = connect(port)) {
                // Each echoed POST body must come back whole, and a following GET on the same
                // socket must still get through.
                assertTrue(exchange(sock, "POST http://origin/post HTTP/1.1\r\nHost: origin\r\nContent-Type: " + types[i]
                        + "\r\nContent-Length: " + bodies[i].length() + "\r\n\r\n" + bodies[i]).endsWith("\r\n\r\n" + bodies[i]));
                assertTrue(exchange(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n").endsWith("first"));
            }
        }
    }

    @Test
    public void anUnreachableUpstreamClosesTheBrowsersConnection() throws Exception {
        int proxyPort = GlobalData.proxyPort;
        // Nothing listens on a freshly freed port, so the proxy's upstream connect fails and the
        // browser sees end of stream, -1. The real port is restored in finally for the other
        // tests.
        GlobalData.proxyPort = FakeUpstream.freePort();
        try (Socket sock = connect(port)) {
            assertEquals(-1, send(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n").read());
        } finally {
            GlobalData.proxyPort = proxyPort;
        }
    }

    @Test
    public void connectTunnelsBytesBothWays() throws Exception {
        try (Socket sock = connect(port)) {
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\n",
                    exchange(sock, "CONNECT origin:443 HTTP/1.1\r\nHost: origin:443\r\n\r\n"));
            sock.getOutputStream().write("hello tunnel".getBytes());
            // The 12 bytes pass through the tunnel to the upstream's echo and back.
            assertEquals("hello tunnel", new String(sock.getInputStream().readNBytes(12)));
        }
    }

    @Test
    public void aDisabledVersionClosesThePort() throws Exception {
        // A second listener on a new port must set proxyError and the message instead of serving.
        // versionDisabled is reset before the asserts so other tests are unaffected.
        GlobalData.versionDisabled = true;
        GlobalData.listenPort = FakeUpstream.freePort();
        PortListener.proxyError = false;
        new PortListener().start();
        FakeUpstream.waitFor(() -> PortListener.proxyError);
        GlobalData.versionDisabled = false;
        assertEquals("Gproxy is disabled. Please download a newer version to continue.", GlobalData.message.getText());
        // The connection has to be refused, showing the port was not left listening.
        try (Socket sock = connect(GlobalData.listenPort)) {
            fail("the port is still open");
        } catch (IOException e) {
        }
    }

    @Test
    public void aTooBigDownloadComesWholeInPieces() throws Exception {
        try (Socket sock = connect(port)) {
            // The answer is a 206 whose Content-Length is the whole 2501 bytes. readAllBytes also
            // needs the proxy to close the connection after the last byte.
            String header = FakeUpstream.readHeader(send(sock, "GET http://origin/big HTTP/1.1\r\nHost: origin\r\n\r\n"));
            assertTrue(header.startsWith("HTTP/1.1 206") && header.contains("Content-Length: " + file.length + "\r\n"));
            assertArrayEquals(file, sock.getInputStream().readAllBytes());
        }
    }

    @Test
    public void aTooBigRangeComesExactly() throws Exception {
        // Each pair is [from, to) with to exclusive. {1300, 2501} is sent open-ended as
        // "bytes=1300-", 1201 bytes; {100, 1501} is sent as "bytes=100-1500", 1401 bytes. Both
        // exceed 1200, yet the Content-Range must show from-(to-1)/2501.
        for (int[] range : new int[][] { { 1300, file.length }, { 100, 1501 } }) {
            try (Socket sock = connect(port)) {
                int from = range[0], to = range[1];
                String header = FakeUpstream.readHeader(send(sock, "GET http://origin/big HTTP/1.1\r\nHost: origin\r\nRange: bytes="
                        + from + "-" + (to == file.length ? "" : to - 1) + "\r\n\r\n"));
                assertTrue(header.contains("Content-Range: bytes " + from + "-" + (to - 1) + "/" + file.length + "\r\n"));
                assertArrayEquals(Arrays.copyOfRange(file, from, to), sock.getInputStream().readAllBytes());
            }
        }
    }
}
