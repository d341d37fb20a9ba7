/*
 * Sets the contract each header handler meets. processTag parses a line into the attributes,
 * makeTagLine rebuilds it from them, and isHTTPAttribChanged decides from the flags whether the
 * rebuilt line replaces the original.
 */
package Protocol.HTTP;

public abstract class HTTPHeaderTag {

	public abstract void processTag( String headerLine , HTTPHeaderAttribs attrib ) ;

	public abstract String makeTagLine( HTTPHeaderAttribs attrib ) ;

	public abstract boolean isHTTPAttribChanged( HTTPModifiedTags modif ) ;
}
