/*
 * Serves one browser connection from start to finish. It reads the browser's request header, adds
 * Basic proxy credentials, opens a socket to the upstream proxy and sends the header. It then
 * forwards any request body and reads the response header. If the upstream proxy reports
 * ERR_TOO_BIG, a ProxyPartialDownloader takes over. Otherwise two tunnel threads relay traffic in
 * each direction, and this thread waits until one of them finishes. The CONNECT flag, the
 * deferred-write flag and the forwarded-body count are fields because the browser-to-proxy thread
 * reads and changes them.
 */
package Proxy;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.net.Socket;

public class ProxyEntryThread extends Thread {

	public ProxyEntryThread( Socket fromBrowser )
	{
		sockFromBrowser = fromBrowser ;
	}

	public void run()
	{
		super.run();

		// The shared connection count is shown in a text field and lowered again when this method
		// ends, on both the normal and the exception path.
		++GlobalData.numConnections ;
		GlobalData.connections.setText(GlobalData.numConnections + " Connections") ;

		// Chunks are capped at 8100 bytes, so this buffer always has room for each read.
		byte buf[] = new byte[ 8186 ] ;	//space to store incoming request from browser

		//create data processor for socket
		SocketDataProcessor fromBrowser = new SocketDataProcessor( sockFromBrowser ) ;
		try
		{
		HTTPHeaderProcessor originalRequestHeader = new HTTPHeaderProcessor() ;
		originalRequestHeader.readHeaderFromSocket( fromBrowser ) ;		//read head of request from browser

                // CONNECT requests are later tunnelled as raw bytes instead of being parsed as
                // HTTP.
                if(originalRequestHeader.getMethord().startsWith("CONNECT"))
                ConnectMethord = true ;
                else
                ConnectMethord = false ;

                // append credentials to header and forward to proxy
                originalRequestHeader.appendHeaderTagUnprocessed( "Proxy-Authorization: Basic " + GlobalData.base64EncodedCredentials ) ;


			sockToProxy = new Socket( GlobalData.proxyIP , GlobalData.proxyPort ) ;
			SocketDataProcessor toProxy = new SocketDataProcessor( sockToProxy ) ;

			HTTPHeaderProcessor requestHeader = originalRequestHeader.getCopy() ;
			// The response header starts as a copy of the request; readHeaderFromSocket later
			// fills it from the proxy's reply.
			HTTPHeaderProcessor responseHeader = originalRequestHeader.getCopy() ;
			requestHeader.writeHeaderToSocket( toProxy ) ;

			// The body is sent before the response is read because the proxy may not answer until
			// it has the whole body.
			if( requestHeader.isContentLengthRead() && requestHeader.getContentLength() != 0 )
			{
				long totalLength = requestHeader.getContentLength() , lengthToRead = 0 , lengthRead = 0 ;
				// Kept as a field so the browser-to-proxy thread can resume from this count
				// instead of sending the body twice.
				lengthReadTillNow = 0 ;

                                // forward the request body before reading the response header
                                DifferedWriteMode = true ;

                            	while( lengthReadTillNow < totalLength )
								{
									lengthToRead = totalLength - lengthReadTillNow ;

									// For example, a 20000-byte body goes out as 8100, 8100 and
									// 3800 bytes.
									if( lengthToRead > 8100 )
										lengthToRead = 8100 ;

									lengthRead = fromBrowser.readBytes( buf , 0 , (int)lengthToRead ) ;

									lengthReadTillNow += lengthRead ;

									toProxy.writeBytes( buf , 0 , (int)lengthRead ) ;
									toProxy.flushOutputStream() ;
								}
			}

			responseHeader.readHeaderFromSocket( toProxy ) ;

			// Squid signals an oversized object this way, and the download is then fetched in
			// range pieces.
			if( responseHeader.getSquidProxyError() != null &&
				responseHeader.getSquidProxyError().trim().startsWith( "ERR_TOO_BIG" ) )
			{
                ProxyPartialDownloader px = new ProxyPartialDownloader( fromBrowser , toProxy ,
					originalRequestHeader, requestHeader , responseHeader ,	sockFromBrowser , sockToProxy , buf ) ;
				px.startDownload() ;
			}
			else
			{
                responseHeader.writeHeaderToSocket( fromBrowser ) ;

				//now tunnel data and later close socket
				ThreadBrowserToProxy tbp = new ThreadBrowserToProxy( fromBrowser , toProxy , requestHeader , responseHeader, this) ;
				ThreadProxyToBrowser tpb = new ThreadProxyToBrowser( fromBrowser , toProxy , requestHeader , responseHeader , this) ;

				tbp.start() ;
				tpb.start() ;

				// Polls every 100 ms and stops as soon as either direction sets done.
				while( ! tbp.done && !tpb.done )
					sleep( 100 ) ;
			}

			fromBrowser.closeAll() ;
			toProxy.closeAll() ;

		}
		catch( Exception e )
		{
                    if (GlobalData.debugMode)
                    e.printStackTrace();
			// Both sockets are closed here, and any error during closing is ignored.
			try { sockFromBrowser.close() ; sockToProxy.close() ; } catch( Exception ex ) {}
		}

		--GlobalData.numConnections ;
		GlobalData.connections.setText(GlobalData.numConnections + " Connections") ;

	}

        /**
         * Read by ThreadBrowserToProxy to choose raw relaying over request parsing.
         */
        public boolean isConnectMethord(){ return ConnectMethord ; }

		Socket sockFromBrowser , sockToProxy ;
                boolean ConnectMethord ;
                boolean DifferedWriteMode ;
                   long lengthReadTillNow ;

}
