/*
 * Parses the X-Squid-Error header value into the shared attribute object and rebuilds the header
 * line from it.
 */
package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPXSquidError extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	attrib.xSquidError = tok.nextToken( ""  ) ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "X-Squid-Error: " + attrib.xSquidError ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
	    // Returns false whatever the modification flags hold.
	    return false;
        }

}
