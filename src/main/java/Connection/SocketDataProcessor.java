/*
 * Wraps one socket in a buffered data input and its raw output, and reads from it in three ways.
 * It reads plain byte blocks that can be capped to a set count, CRLF-ended text lines, and lines
 * of a multipart body that report when a boundary line has gone by. The read cap and the MIME
 * state live in fields. So setReadCount or setMimeBoundary must run before the reads they govern,
 * and resetReadCount lifts the cap. Writes go straight to the socket output and reach it only
 * after flushOutputStream.
 */
package Connection;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SocketDataProcessor {

	/**
	 * If getting either stream fails, the socket is closed at once and the stream that could not
	 * be got stays null.
	 */
	public SocketDataProcessor( Socket sock )
	{
		this.sock = sock ;
		try
		{
			in = new DataInputStream( new BufferedInputStream( sock.getInputStream() ) ) ;
			out = sock.getOutputStream() ;
		}
		catch( IOException e )
		{
			closeAll() ;
		}
	}

	public int readBytes( byte[] buf )
	{
		return readBytes( buf , 0 , buf.length ) ;
	}

	/**
	 * Returns the count read, -1 at end of stream or on any exception, and -2 once a set read
	 * count is used up. With a count of 100 and a len of 4096, only 100 bytes are asked for, and
	 * each read lowers the count by what arrived.
	 */
	public int readBytes( byte[] buf , int off , int len )
	{
		if( readCount >= 0 )
		{
			if( readCount == 0 )
				return -2 ;		// the set count is read
			// The cast only runs when readCount is below an int len, so it always fits.
			if( len > readCount )
				len = (int)readCount ;
		}

		try
		{
			int x = in.read( buf , off , len ) ;
			if( x > 0 && readCount >= 0 )
				readCount -= x ;
			return x < 0 ? -1 : x ;
		}
		catch( Exception e )
		{
			return -1 ;
		}
	}

	public void setReadCount( long count ) { readCount = count ; }

	/**
	 * A negative count turns the cap off again.
	 */
	public void resetReadCount() { readCount = -1 ; }

	// one line without its CRLF , null at the end of the stream
	public String readLine() throws IOException
	{
		StringBuilder line = new StringBuilder() ;
		int c ;
		// Each byte becomes the char of the same value. A last line with no LF is still returned,
		// and an empty one at end of stream gives null.
		while( ( c = in.read() ) != '\n' )
		{
			if( c == -1 )
				return line.length() == 0 ? null : line.toString() ;
			line.append( (char)c ) ;
		}
		// Only a CR right before the LF is dropped, so lines ended by a bare LF work too.
		if( line.length() > 0 && line.charAt( line.length() - 1 ) == '\r' )
			line.setLength( line.length() - 1 ) ;
		return line.toString() ;
	}

	public void setMimeBoundary( String boundary )
	{
		mimeBoundary = boundary ;
		// Clearing the status drops a -3 or -4 still pending from an earlier body, and atLineStart
		// lets the very first line be a boundary.
		mimeStatus = 0 ;
		atLineStart = true ;
	}

	// a line of a multipart body at a time , -3 after a part's boundary line , -4 after the closing one
	public int readBytesMimeBounded( byte[] buf )
	{
		if( mimeBoundary == null )
			return -4 ;
		// A status found by the previous call is handed out alone, before more data is read. So
		// the boundary line's bytes come first and its -3 or -4 comes on the next call.
		if( mimeStatus != 0 )
		{
			int status = mimeStatus ;
			mimeStatus = 0 ;
			return status ;
		}

		int n = 0 , c = 0 ;
		try
		{
			// Stops after storing the LF, at end of stream, or when buf is full. A line longer
			// than buf is split over calls, and its later pieces are never taken for a boundary
			// because atLineStart is false for them.
			while( n < buf.length && c != '\n' && ( c = in.read() ) != -1 )
				buf[ n++ ] = (byte)c ;
		}
		catch( IOException e )
		{
			return -1 ;
		}
		// Nothing read means the stream ended at once.
		if( n == 0 )
			return -1 ;

		// Only a whole line is compared, with trim removing the CRLF. With boundary "abc",
		// "--abc\r\n" sets -3 and "--abc--\r\n" sets -4.
		if( atLineStart && c == '\n' )
		{
			String line = new String( buf , 0 , n , StandardCharsets.ISO_8859_1 ).trim() ;
			if( line.equals( "--" + mimeBoundary ) )
				mimeStatus = -3 ;
			else if( line.equals( "--" + mimeBoundary + "--" ) )
				mimeStatus = -4 ;
		}
		atLineStart = c == '\n' ;
		return n ;
	}

	public void writeBytes( byte[] buf , int off , int len ) throws IOException
	{
		out.write( buf , off , len ) ;
	}

	public void flushOutputStream() throws IOException
	{
		out.flush() ;
	}

	/**
	 * Reads made straight through this stream skip the read count and the MIME state.
	 */
	public DataInputStream getDataInputStream() { return in ; }

	public boolean isConnected() { return sock.isConnected() && ! sock.isClosed() ; }

	/**
	 * Each close is tried on its own, so a null stream or a failing close does not stop the
	 * others.
	 */
	public void closeAll()
	{
		try { in.close() ; } catch( Exception e ) {}
		try { out.close() ; } catch( Exception e ) {}
		try { sock.close() ; } catch( Exception e ) {}
	}

	Socket sock ;
	DataInputStream in ;
	OutputStream out ;
	/**
	 * -1 means no cap; otherwise it holds the bytes still allowed.
	 */
	long readCount = -1 ;
	String mimeBoundary ;
	/**
	 * 0 when nothing is pending, else the -3 or -4 to return next.
	 */
	int mimeStatus ;
	boolean atLineStart = true ;
}
