/*
 * Holds one HTTP header as its first line plus every later line in read order, each paired with
 * the handler registered for its name. Appending a line runs its handler, which fills the
 * attributes. Setters change an attribute and raise its flag. makeHeader writes a flagged
 * handler's line from the attributes and every other line as it was. Use readHeaderFromSocket, or
 * setFirstLine plus appends, before writing, and getCopy to change a header without touching this
 * one.
 */
package Protocol.HTTP;

import Connection.SocketDataProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class HTTPHeaderProcessor {

	public boolean readHeaderFromSocket( SocketDataProcessor sdp )
	{
		// Resetting lets one processor be reused for each new header.
		firstLine = null ;
		lines.clear() ;
		attribs = new HTTPHeaderAttribs() ;
		modif = new HTTPModifiedTags() ;

		try
		{
			firstLine = sdp.readLine() ;
			if( firstLine == null )
				return false ;

			String line ;
			// Lines are read up to the empty line that ends a header. A stream ending before it
			// returns false, though the lines read so far are kept.
			while( ( line = sdp.readLine() ) != null && line.length() > 0 )
				appendHeaderTag( line ) ;
			return line != null ;
		}
		catch( Exception e )
		{
			return false ;
		}
	}

	public boolean writeHeaderToSocket( SocketDataProcessor sdp )
	{
		if( firstLine == null )
			return false ;

		try
		{
			// ISO-8859-1 turns each char back into one byte, the reverse of readLine.
			byte buf[] = makeHeader().getBytes( "ISO-8859-1" ) ;
			sdp.writeBytes( buf , 0 , buf.length ) ;
			sdp.flushOutputStream() ;
		}
		catch( Exception e )
		{
			return false ;
		}
		return true ;
	}

	// the first line , each line as read or as changed , the empty line
	String makeHeader()
	{
		StringBuilder header = new StringBuilder( firstLine + "\r\n" ) ;
		for( HeaderLinePack pack : lines )
		{
			// Order is kept. After setContentLength(500), a "content-length:  1234" line goes out
			// as "Content-Length: 500".
			if( pack.tag != null && pack.tag.isHTTPAttribChanged( modif ) )
				header.append( pack.tag.makeTagLine( attribs ) ) ;
			else header.append( pack.headerLine ) ;
			header.append( "\r\n" ) ;
		}
		return header.append( "\r\n" ).toString() ;
	}

	public HTTPHeaderProcessor getCopy()
	{
		HTTPHeaderProcessor copy = new HTTPHeaderProcessor() ;
		copy.firstLine = firstLine ;
		for( HeaderLinePack pack : lines )
			copy.lines.add( new HeaderLinePack( pack ) ) ;
		// The attributes and flags are new objects, so setters on the copy do not reach this
		// header. The handlers themselves are shared static objects.
		copy.attribs = new HTTPHeaderAttribs( attribs ) ;
		copy.modif = new HTTPModifiedTags( modif ) ;
		return copy ;
	}

	public void appendHeaderTag( String headerLine )
	{
		// The name is the text before the first colon, trimmed and lower-cased to match the map
		// keys, so a line with no colon gets "" and no handler. Repeated lines are each kept, and
		// the later one's values win.
		String name = headerLine.substring( 0 , Math.max( headerLine.indexOf( ':' ) , 0 ) ).trim().toLowerCase() ;
		HTTPHeaderTag tag = tags.get( name ) ;
		lines.add( new HeaderLinePack( headerLine , tag ) ) ;
		if( tag != null )
			tag.processTag( headerLine , attribs ) ;
	}

	public void appendHeaderTagUnprocessed( String headerLine )
	{
		// With no handler, the line is never parsed or rebuilt.
		lines.add( new HeaderLinePack( headerLine , null ) ) ;
	}

	public void setFirstLine( String firstLine ) { this.firstLine = firstLine ; }

	public String getMethord()
	{
		// Returns the first space-separated token, such as "GET".
		return new StringTokenizer( firstLine , " " ).nextToken() ;
	}

	public void printHeader()
	{
		System.out.print( makeHeader() ) ;
	}

	public boolean isContentLengthRead() { return attribs.contentLengthRead ; }

	public long getContentLength() { return attribs.contentLength ; }

	/**
	 * This only rewrites an existing Content-Length line; a header without one gets no line added.
	 */
	public void setContentLength( long length )
	{
		attribs.contentLength = length ;
		modif.contentLengthModified = true ;
	}

	public String getSquidProxyError() { return attribs.xSquidError ; }

	public boolean isRangeRead() { return attribs.rangeRead ; }

	public long getRangeStart() { return attribs.rangeStart ; }

	public long getRangeEnd() { return attribs.rangeEnd ; }

	public void setRangeHeader( long start , long end )
	{
		attribs.rangeStart = start ;
		attribs.rangeEnd = end ;
		// The flag only marks the value; the handler registered for "range" decides whether its
		// line is rebuilt.
		modif.rangeModified = true ;
	}

	public long getContentRangeMaxSize() { return attribs.contentRangeMaxSize ; }

	public void setContentRangeHeader( long start , long end , long total )
	{
		attribs.contentRangeStart = start ;
		attribs.contentRangeEnd = end ;
		attribs.contentRangeMaxSize = total ;
		modif.contentRangeModified = true ;
	}

	public boolean isMultiPartMIME()
	{
		// The multipart prefix is matched without regard to case.
		return attribs.contentType != null && attribs.contentType.toLowerCase().startsWith( "multipart/" ) ;
	}

	public String getBoundary()
	{
		if( attribs.contentType == null || attribs.contentType.indexOf( "boundary=" ) < 0 )
			return null ;
		// For "multipart/byteranges; boundary=abc; x=y", the 9 chars of "boundary=" are skipped
		// and the text up to the next ';' gives "abc". The search for "boundary=" itself is
		// case-sensitive.
		return new StringTokenizer( attribs.contentType.substring( attribs.contentType.indexOf( "boundary=" ) + 9 ) , ";" ).nextToken().trim() ;
	}

	String firstLine ;
	ArrayList<HeaderLinePack> lines = new ArrayList<HeaderLinePack>() ;
	HTTPHeaderAttribs attribs = new HTTPHeaderAttribs() ;
	HTTPModifiedTags modif = new HTTPModifiedTags() ;

	/**
	 * Shared by every instance and keyed by lower-case header name.
	 */
	static HashMap<String , HTTPHeaderTag> tags = new HashMap<String , HTTPHeaderTag>() ;
	static
	{
		tags.put( "user-agent" , new HTTPUserAgent() ) ;
		tags.put( "x-squid-error" , new HTTPXSquidError() ) ;
		tags.put( "content-length" , new HTTPContentLength() ) ;
		tags.put( "range" , new HTTPRange() ) ;
		tags.put( "content-range" , new HTTPContentRange() ) ;
		tags.put( "content-type" , new HTTPContentType() ) ;
	}
}
