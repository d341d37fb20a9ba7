/*
 * Sends raw header text into HTTPHeaderProcessor through a loopback socket pair and compares what
 * writeHeaderToSocket writes back. One case writes an answer back unchanged while parsing its
 * length, its Content-Range total and its Squid error. Another changes a copy's range and length
 * while the source stays as read. A third keeps suffix and list ranges verbatim.
 */
package Protocol.HTTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Connection.SocketDataProcessor;

import Proxy.FakeUpstream;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.Test;

/** The header model that the proxy and the relay read, change and write headers with. */
public class HTTPHeaderProcessorTest {

    /**
     * Tests write raw headers into pair[1] and near reads them from pair[0]; writtenBack reverses
     * the direction.
     */
    final Socket[] pair;
    final SocketDataProcessor near;

    public HTTPHeaderProcessorTest() throws Exception {
        pair = FakeUpstream.socketPair();
        near = new SocketDataProcessor(pair[0]);
    }

    /**
     * Writes from pair[1] and reads the text on pair[0] with a fresh stream. The result ends with
     * the last header line's CRLF and lacks the empty line, matching the expected strings.
     */
    String writtenBack(HTTPHeaderProcessor header) throws Exception {
        assertTrue(header.writeHeaderToSocket(new SocketDataProcessor(pair[1])));
        return FakeUpstream.readHeader(new DataInputStream(pair[0].getInputStream()));
    }

    @Test
    public void aHeaderIsReadAndWrittenBackUnchanged() throws Exception {
        String answer = "HTTP/1.1 206 Partial Content\r\ncontent-length: 1001\r\nContent-Range: bytes 0-1000/54321\r\n"
                + "X-Squid-Error: ERR_TOO_BIG 0\r\nX-Other:  two  spaces \r\n";
        pair[1].getOutputStream().write((answer + "\r\nBODY").getBytes());
        HTTPHeaderProcessor header = new HTTPHeaderProcessor();
        assertTrue(header.readHeaderFromSocket(near));
        assertEquals(1001, header.getContentLength());
        // 54321 is the total after the slash in Content-Range, not the 1001-byte range length.
        assertEquals(54321, header.getContentRangeMaxSize());
        assertEquals("ERR_TOO_BIG 0", header.getSquidProxyError().trim());
        byte[] body = new byte[10];
        // Header reading stops at the empty line, leaving exactly the 4 body bytes for near.
        assertEquals(4, near.readBytes(body));
        // The lowercase "content-length" and the value with doubled and trailing spaces must
        // survive byte for byte.
        assertEquals(answer, writtenBack(header));
    }

    @Test
    public void aCopyIsChangedWithSetRangeHeaderAndSetContentLength() throws Exception {
        String request = "POST http://origin/ HTTP/1.1\r\nRange: bytes=500-\r\nContent-Length: 3\r\n"
                + "Content-Type: multipart/form-data; boundary=XyZ\r\n";
        pair[1].getOutputStream().write((request + "\r\n").getBytes());
        HTTPHeaderProcessor header = new HTTPHeaderProcessor();
        header.readHeaderFromSocket(near);
        assertEquals("POST", header.getMethord());
        assertTrue(header.isRangeRead() && header.isMultiPartMIME());
        assertEquals(500, header.getRangeStart());
        // The open-ended "500-" gives a range end of -1.
        assertEquals(-1, header.getRangeEnd());
        assertEquals("XyZ", header.getBoundary());

        // Only the copy is changed: writing the original afterwards must still give "500-" and ":
        // 3". The replace of ": 3" hits only the Content-Length line, as no other ": 3" occurs.
        HTTPHeaderProcessor copy = header.getCopy();
        copy.setRangeHeader(0, 99);
        copy.setContentLength(7);
        assertEquals(request.replace("500-", "0-99").replace(": 3", ": 7"), writtenBack(copy));
        assertEquals(request, writtenBack(header));
    }

    @Test
    public void aSuffixOrListRangeIsKeptAsItIsWithTheLinesAfterIt() throws Exception {
        // "-500" is a suffix range and "0-5,10-20" a list of ranges. Neither is parsed, so
        // isRangeRead stays false and the Range line, with the Host line after it, is written back
        // as sent.
        for (String range : new String[] { "-500", "0-5,10-20" }) {
            String request = "GET http://origin/ HTTP/1.1\r\nRange: bytes=" + range + "\r\nHost: origin\r\n";
            pair[1].getOutputStream().write((request + "\r\n").getBytes());
            HTTPHeaderProcessor header = new HTTPHeaderProcessor();
            assertTrue(header.readHeaderFromSocket(near));
            assertFalse(header.isRangeRead());
            assertEquals(request, writtenBack(header));
        }
    }
}
