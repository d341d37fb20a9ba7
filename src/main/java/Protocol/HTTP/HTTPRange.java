package Protocol.HTTP;

import java.util.StringTokenizer;

public class HTTPRange extends HTTPHeaderTag {
    public void processTag( String headerLine , HTTPHeaderAttribs attrib )
    {

	StringTokenizer tok = new StringTokenizer( headerLine , " " ) ;
	tok.nextToken() ;
	// An empty delimiter set makes nextToken return the whole rest of the line after the name,
	// leading space included.
	String range = tok.nextToken( ""  ).trim() ;		// bytes=start-end , end may be left open
	range = range.substring( range.indexOf( '=' ) + 1 ) ;
	int dash = range.indexOf( '-' ) ;
	// A dash at index 0 is a suffix range and -1 means no dash; both leave rangeRead false.
	if( dash <= 0 || range.indexOf( ',' ) >= 0 )
		return ;		// a suffix range or a list of ranges is not read , its line goes on as it is
	attrib.rangeStart = Long.parseLong( range.substring( 0 , dash ).trim() ) ;
	// An open end, as in bytes=500-, is stored as -1.
	if( range.substring( dash + 1 ).trim().length() == 0 )
		attrib.rangeEnd = -1 ;
	else attrib.rangeEnd = Long.parseLong( range.substring( dash + 1 ).trim() ) ;
	attrib.rangeRead = true ;
    }

        public String makeTagLine( HTTPHeaderAttribs attrib ) {

            return "Range: bytes=" + attrib.rangeStart + "-" + attrib.rangeEnd ;
        }

        public boolean isHTTPAttribChanged( HTTPModifiedTags modif)
        {
            return modif.rangeModified ;
        }

}
