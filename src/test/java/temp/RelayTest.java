/*
 * Starts the relay thread Test against FakeUpstream and sends a POST, two GETs on one connection,
 * and a CONNECT tunnel through it. FakeUpstream answers 407 to any request without the credentials
 * line, so each successful answer shows the line was added. A second case checks that a port
 * already taken ends the thread with proxyError set.
 */
package temp;

import static Proxy.FakeUpstream.exchange;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Globals.GlobalData;

import Proxy.FakeUpstream;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The second relay as a caller starts it. */
public class RelayTest {

    @org.junit.Test
    public void theRelayAddsTheCredentialsToEveryRequestHeader() throws Exception {
        FakeUpstream upstream = new FakeUpstream();
        upstream.bodies.put("http://origin/a", "first".getBytes());
        int port = FakeUpstream.freePort();
        upstream.writeSettings(port);
        new Test().start();
        // The wait needs both the listen port from this settings file and the running-time text in
        // GlobalData.message.
        FakeUpstream.waitFor(() -> GlobalData.listenPort == port && GlobalData.message.getText().startsWith("Running for"));
        // "0:00:0" holds only while the elapsed time is under ten seconds.
        assertTrue(GlobalData.message.getText().startsWith("Running for 0:00:0"));

        try (Socket sock = FakeUpstream.connect(port)) {
            assertTrue(exchange(sock, "POST http://origin/post HTTP/1.1\r\nHost: origin\r\nContent-Length: 9\r\n\r\nname=body")
                    .endsWith("\r\n\r\nname=body"));
            assertTrue(exchange(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n").endsWith("first"));
            assertTrue(exchange(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n").endsWith("first"));
        }
        try (Socket sock = FakeUpstream.connect(port)) {
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\n",
                    exchange(sock, "CONNECT origin:443 HTTP/1.1\r\nHost: origin:443\r\n\r\n"));
            sock.getOutputStream().write("hello tunnel".getBytes());
            assertEquals("hello tunnel", new String(sock.getInputStream().readNBytes(12)));
        }
    }

    @org.junit.Test
    public void aTakenPortStopsTheRelay() throws Exception {
        // Keeping this socket open keeps the port busy while the relay tries to listen on it.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new FakeUpstream().writeSettings(taken.getLocalPort());
            Test relay = new Test();
            relay.start();
            // join waits at most 5 seconds; by then the thread must have ended with proxyError
            // true.
            relay.join(5000);
            assertTrue(relay.proxyError && !relay.isAlive());
        }
    }
}
