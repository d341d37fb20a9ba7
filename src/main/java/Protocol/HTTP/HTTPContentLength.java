/*
 * Parses a Content-Length line into the shared attributes and rebuilds it from them once
 * setContentLength has flagged the length as changed.
 */
package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPContentLength extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	// The first token is the header name and the trimmed rest is the number, so "Content-Length:
	// 1234" gives 1234. A value that is not a number throws NumberFormatException.
	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	attrib.contentLength = Long.parseLong( tok.nextToken( ""  ).trim() ) ;
	attrib.contentLengthRead = true ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "Content-Length: " + attrib.contentLength ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
            return modif.contentLengthModified ;
        }

}
