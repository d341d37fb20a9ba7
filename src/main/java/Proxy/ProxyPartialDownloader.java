/*
 * Serves an object that the upstream proxy rejected as too large by fetching it in byte ranges
 * over fresh connections and streaming the pieces to the browser as one response. A probe request
 * for bytes 0 to 1000 reads the total size from the Content-Range reply. The range the browser
 * wants is then worked out, a single header is sent for the whole range, and requests of up to
 * maxDownloadSize + 1 bytes are made in order. The request and response header objects are
 * rewritten for each piece.
 */
package Proxy;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.net.Socket;

public class ProxyPartialDownloader
{
	SocketDataProcessor fromBrowser ;
	SocketDataProcessor toProxy ;
	HTTPHeaderProcessor originalRequestHeader ;
	HTTPHeaderProcessor requestHeader ;
	HTTPHeaderProcessor responseHeader ;
	Socket sockFromBrowser ;
	Socket sockToProxy ;
	/**
	 * The entry thread's buffer, which is reused for every read here.
	 */
	byte buf[] ;

	public ProxyPartialDownloader( SocketDataProcessor fromBrowser , SocketDataProcessor toProxy ,
									HTTPHeaderProcessor originalRequestHeader ,
									HTTPHeaderProcessor requestHeader , HTTPHeaderProcessor responseHeader ,
									Socket sockFromBrowser , Socket sockToProxy , byte[] buf )
	{
		this.fromBrowser = fromBrowser ; this.toProxy = toProxy ;
		this.originalRequestHeader = originalRequestHeader ;
		this.requestHeader = requestHeader ; this.responseHeader = responseHeader ;
		this.sockFromBrowser = sockFromBrowser ; this.sockToProxy = sockToProxy ;
		this.buf = buf ;
	}

	public void startDownload() throws Exception
	{
		if( GlobalData.debugModePrintHttpRequests )
		{
			System.out.println( "@@@@@ Big file encountered" ) ;			
			System.out.println( "+++++++++++++++++++++++++++++++++++" ) ;
			originalRequestHeader.printHeader() ;
			System.out.println( "..................................." ) ;
			responseHeader.printHeader() ;
			System.out.println( "***********************************" ) ;
		}

		// The probe needs only the total size from Content-Range, so it asks for a small fixed
		// slice.
		if( requestHeader.isRangeRead())
        	requestHeader.setRangeHeader( 0 , 1000 ) ;
		else requestHeader.appendHeaderTag( "Range: bytes=0-1000" ) ;

		// Each request gets a new upstream connection, and the previous one is closed first.
		toProxy.closeAll() ;
		sockToProxy = new Socket( GlobalData.proxyIP , GlobalData.proxyPort ) ;
		toProxy = new SocketDataProcessor( sockToProxy ) ;
		requestHeader.writeHeaderToSocket( toProxy ) ;
		responseHeader.readHeaderFromSocket( toProxy ) ;
		if( GlobalData.debugModePrintHttpRequests )
		{
			requestHeader.printHeader() ;
			System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" ) ;
			responseHeader.printHeader() ;
			System.out.println( "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" ) ;
			System.out.println( "@@@@@" ) ;
		}

		long  fileLength = responseHeader.getContentRangeMaxSize() ;
		long rangeStart , rangeEnd , requestContentLength ;


		if( originalRequestHeader.isRangeRead() )
		{
			rangeStart = originalRequestHeader.getRangeStart() ;
			rangeEnd = originalRequestHeader.getRangeEnd() ;
			// An end below the start is treated as reaching the last byte, and an end past the
			// file is clamped to it. For example, with fileLength 5000, start 100 and end 9000,
			// the end becomes 4999 and the length 4900.
			if( rangeEnd < rangeStart )
				rangeEnd = fileLength - 1 ;
			if( rangeEnd >= fileLength )
				rangeEnd = fileLength - 1 ;
			requestContentLength = rangeEnd - rangeStart + 1 ;
		}
		else
		{
			rangeStart = 0 ;
			rangeEnd = fileLength - 1 ;
			requestContentLength = rangeEnd - rangeStart + 1 ;
		}

		// The ranges are inclusive, so each piece spans maxDownloadSize + 1 bytes.
		long currentRangeStart = rangeStart , currentRangeEnd = currentRangeStart + GlobalData.maxDownloadSize ;

		// The browser gets one header covering the whole range, so the pieces after it must arrive
		// in order with no gaps.
		responseHeader.setContentRangeHeader( rangeStart , rangeEnd , fileLength ) ;
		responseHeader.setContentLength( requestContentLength ) ;

		responseHeader.writeHeaderToSocket( fromBrowser ) ;
		if( GlobalData.debugModePrintHttpRequests ) responseHeader.printHeader() ;

		int x  ;

		long currentDownloadSize ;
		// Trace with rangeEnd 2499 and maxDownloadSize 1000: the pieces are 0-1000, 1001-2000 and
		// 2001-2499, then the start 2500 ends the loop.
		while( currentRangeStart <= rangeEnd )
		{
			if( currentRangeEnd > rangeEnd )
				currentRangeEnd = rangeEnd ;
			requestHeader.setRangeHeader( currentRangeStart , currentRangeEnd ) ;
			currentDownloadSize = currentRangeEnd - currentRangeStart + 1 ;

			toProxy.closeAll() ;
			if( GlobalData.debugModePrintHttpRequests ) System.out.println( "$$$$$$connecting to proxy partial req" ) ;
			sockToProxy = new Socket( GlobalData.proxyIP , GlobalData.proxyPort ) ;
			toProxy = new SocketDataProcessor( sockToProxy ) ;
			if( GlobalData.debugModePrintHttpRequests ) System.out.println( "$$$$$$writing partial request to proxy" ) ;
			requestHeader.writeHeaderToSocket( toProxy ) ;
			if( GlobalData.debugModePrintHttpRequests ) System.out.println( "$$$$$$reading partial requerst from proxy" ) ;
			responseHeader.readHeaderFromSocket( toProxy ) ;
			if( GlobalData.debugModePrintHttpRequests )
			{
				System.out.println( "$$$$$$$$$$$$$$$$$$$" ) ;
				responseHeader.printHeader() ;
			}

			// Relays reads until this piece's byte count is reached; x is the size of each read.
			for( int count = 0 ; count < currentDownloadSize ; count += x )
			{
				x = toProxy.readBytes( buf ) ;
				if( x < 0 ) {
					if(GlobalData.debugMode)
					System.out.println("$array index out: "+x);
				}
				fromBrowser.writeBytes( buf , 0 , x ) ;
				fromBrowser.flushOutputStream() ;
			}

			currentRangeStart = currentRangeEnd + 1 ;
			currentRangeEnd += GlobalData.maxDownloadSize ;
		}
	}
}
