/*
 * Checks two reading modes of SocketDataProcessor over a loopback socket pair. A read count ends
 * reads with -2 once that many bytes have passed, even while the stream still holds more.
 * Multipart reading gives -4 with no boundary set and -3 at a boundary line. After the part's
 * header it returns pieces cut at line ends or at the buffer's length.
 */
package Connection;

import static org.junit.Assert.assertEquals;

import Protocol.HTTP.HTTPHeaderProcessor;

import Proxy.FakeUpstream;

import java.net.Socket;

import org.junit.Test;

/** The reads that bodies rest on: the read count's -2, the multipart statuses -3 and -4. */
public class SocketDataProcessorTest {

    @Test
    public void aSetReadCountStopsAtItsCount() throws Exception {
        Socket[] pair = FakeUpstream.socketPair();
        pair[1].getOutputStream().write("0123456789".getBytes());
        SocketDataProcessor sdp = new SocketDataProcessor(pair[0]);
        byte[] buf = new byte[10];
        // Four of the ten written bytes are let through, so the loop stops on -2 rather than -1,
        // with six bytes still waiting on the socket.
        sdp.setReadCount(4);
        int n = 0, x;
        while ((x = sdp.readBytes(buf, n, buf.length - n)) > 0) {
            n += x;
        }
        assertEquals(-2, x);
        assertEquals("0123", new String(buf, 0, n));
        // After resetReadCount the remaining six bytes come back in one plain read.
        sdp.resetReadCount();
        assertEquals("456789", new String(buf, 0, sdp.readBytes(buf)));
    }

    @Test
    public void aMultipartBodyComesALineAtATimeWithItsBoundaryStatuses() throws Exception {
        Socket[] pair = FakeUpstream.socketPair();
        pair[1].getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\n"
                + "a long value\r\n--b--\r\n").getBytes());
        pair[1].shutdownOutput();
        SocketDataProcessor sdp = new SocketDataProcessor(pair[0]);
        byte[] buf = new byte[8];
        sdp.setMimeBoundary(null);
        assertEquals(-4, sdp.readBytesMimeBounded(buf));
        sdp.setMimeBoundary("b");
        // The first bounded read returns the boundary line "--b\r\n", 5 bytes, and the next one
        // reports -3 for having reached the boundary.
        assertEquals(5, sdp.readBytesMimeBounded(buf));
        assertEquals(-3, sdp.readBytesMimeBounded(buf));
        // The part's header is read through the same SocketDataProcessor, so the bounded reads
        // after it start at the part's body.
        new HTTPHeaderProcessor().readHeaderFromSocket(sdp);
        StringBuilder part = new StringBuilder();
        for (int x; (x = sdp.readBytesMimeBounded(buf)) > 0; ) {
            part.append(new String(buf, 0, x)).append('|');
        }
        // Pieces end at a line end or when the 8-byte buffer fills: "a long value\r\n" splits as 8
        // + 6 bytes, and the closing boundary line comes back as data.
        assertEquals("a long v|alue\r\n|--b--\r\n|", part.toString());
        assertEquals(-1, sdp.readBytesMimeBounded(buf));
    }
}
