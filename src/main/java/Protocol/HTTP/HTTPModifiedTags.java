/*
 * Keeps one flag per header value that can be rewritten. HTTPHeaderProcessor's setters raise the
 * flags, and the handlers' isHTTPAttribChanged reads them. The copy constructor lets a copied
 * header carry its own flags.
 */
package Protocol.HTTP;

public class HTTPModifiedTags {

	public HTTPModifiedTags( HTTPModifiedTags modif ) {

		userAgentModified = modif.userAgentModified ;
		contentLengthModified = modif.contentLengthModified ;
		rangeModified = modif.rangeModified ;
		contentRangeModified = modif.contentRangeModified ;
	}

	public HTTPModifiedTags() {
	}

	public boolean userAgentModified ;
	public boolean contentLengthModified ;
	public boolean rangeModified ;
	public boolean contentRangeModified ;
}
