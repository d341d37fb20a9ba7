/*
 * Holds the values that header handlers parse out of one header. The copy constructor is used by
 * HTTPHeaderProcessor.getCopy, so a copied header can be changed without touching the original's
 * values.
 */
package Protocol.HTTP;

public class HTTPHeaderAttribs {

	public HTTPHeaderAttribs( HTTPHeaderAttribs attrib ) {

		userAgent = attrib.userAgent ;
		xSquidError = attrib.xSquidError ;
		contentLengthRead = attrib.contentLengthRead ;
		contentLength = attrib.contentLength ;
		rangeRead = attrib.rangeRead ;
		rangeStart = attrib.rangeStart ;
		rangeEnd = attrib.rangeEnd ;
		contentRangeStart = attrib.contentRangeStart ;
		contentRangeEnd = attrib.contentRangeEnd ;
		contentRangeMaxSize = attrib.contentRangeMaxSize ;
		contentType = attrib.contentType ;
	}

	public HTTPHeaderAttribs() {
	}

	public String userAgent ;
	public String xSquidError ;
	/**
	 * contentLengthRead tells whether a Content-Length line was parsed, since contentLength is 0
	 * either way.
	 */
	public boolean contentLengthRead ;
	public long contentLength ;
	/**
	 * The range fields belong to the Range handler, and the contentRange fields to the
	 * Content-Range one.
	 */
	public boolean rangeRead ;
	public long rangeStart ;
	public long rangeEnd ;
	public long contentRangeStart ;
	public long contentRangeEnd ;
	public long contentRangeMaxSize ;
	public String contentType ;
}
