/*
 * Stores the Content-Type value. Since isHTTPAttribChanged is always false, the line is always
 * written back as it was read.
 */
package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPContentType extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	// The whole rest of the line is kept, parameters included, so the boundary can later be found
	// in it.
	attrib.contentType = tok.nextToken( ""  ).trim() ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "Content-Type: " + attrib.contentType ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
	    return false;
        }

}
