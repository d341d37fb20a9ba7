/*
 * Runs ValleNoApp.main with settings pointing at FakeUpstream. It then checks the window title,
 * the listening message, and the connection counter as clients connect, fetch and disconnect.
 */
package valleno;

import static org.junit.Assert.assertEquals;

import Globals.GlobalData;

import Proxy.FakeUpstream;

import java.net.Socket;

import org.junit.Test;

/** The window as main starts it; it needs a display, Xvfb on a machine without one. */
public class ValleNoAppTest {

    @Test
    public void theWindowStartsTheProxyAndFollowsItsConnections() throws Exception {
        FakeUpstream upstream = new FakeUpstream();
        upstream.bodies.put("http://origin/a", "first".getBytes());
        int port = FakeUpstream.freePort();
        upstream.writeSettings(port);
        ValleNoApp.main(new String[0]);
        // Waiting until the message label has text and is on screen ensures the window and proxy
        // are up before checking.
        FakeUpstream.waitFor(() -> GlobalData.message.getText() != null && GlobalData.message.isShowing());
        assertEquals("Gproxy", ValleNoApp.getApplication().getMainFrame().getTitle());
        assertEquals("Proxy listening on port " + port, GlobalData.message.getText());
        assertEquals("0 Connections", GlobalData.connections.getText());

        // A connection closed without a request must not leave the count raised, which the "1
        // Connections" check below confirms.
        FakeUpstream.connect(port).close(); // a browser's connection that sends nothing
        try (Socket sock = FakeUpstream.connect(port)) {
            FakeUpstream.exchange(sock, "GET http://origin/a HTTP/1.1\r\nHost: origin\r\n\r\n");
            assertEquals("1 Connections", GlobalData.connections.getText());
        }
        // The count falls back to 0 only some time after the socket closes, so it is polled before
        // the assertion.
        FakeUpstream.waitFor(() -> GlobalData.connections.getText().equals("0 Connections"));
        assertEquals("0 Connections", GlobalData.connections.getText());
    }
}
