/*
 * Handles the User-Agent header line by parsing its value into the shared attribute object and
 * rebuilding the line from that object.
 */
package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPUserAgent extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	// An empty delimiter set makes nextToken return the rest of the line, including the space that
	// followed the tag name.
	attrib.userAgent = tok.nextToken( ""  ) ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "User-Agent: " + attrib.userAgent ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
            return modif.userAgentModified ;
        }

}
