/*
 * Reads and rebuilds Content-Range lines of the form "bytes start-end/total". The rebuilt line is
 * used only after setContentRangeHeader raises the flag.
 */
package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPContentRange extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	tok.nextToken() ;		// bytes
	// For "Content-Range: bytes 0-499/1234" this gives start 0, end 499 and total 1234. Any token
	// that is not a plain number, such as "*", throws NumberFormatException out of processTag.
	tok = new StringTokenizer( tok.nextToken( ""  ).trim() , "-/" ) ;		// start-end/total
	attrib.contentRangeStart = Long.parseLong( tok.nextToken() ) ;
	attrib.contentRangeEnd = Long.parseLong( tok.nextToken() ) ;
	attrib.contentRangeMaxSize = Long.parseLong( tok.nextToken() ) ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "Content-Range: bytes " + attrib.contentRangeStart + "-" + attrib.contentRangeEnd + "/" + attrib.contentRangeMaxSize ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
            return modif.contentRangeModified ;
        }

}
