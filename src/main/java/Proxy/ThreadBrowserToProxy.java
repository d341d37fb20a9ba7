/*
 * Relays browser traffic to the upstream proxy for one connection, running alongside
 * ThreadProxyToBrowser. For CONNECT it copies raw bytes. Otherwise it handles each request in
 * turn: multipart bodies are streamed part by part, length-delimited bodies are copied by byte
 * count, and the next request header is read, given credentials and sent on. It shares the entry
 * thread's request header object and its CONNECT, deferred-write and byte-count fields. On any
 * error it closes both sides so the other thread also stops, and then sets done.
 */
package Proxy;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.io.IOException;

public class ThreadBrowserToProxy extends Thread {

	public ThreadBrowserToProxy(SocketDataProcessor fromBrowser , SocketDataProcessor toProxy ,
			HTTPHeaderProcessor req , HTTPHeaderProcessor resp, ProxyEntryThread pet ) {

		this.fromBrowser = fromBrowser ;
		this.toProxy = toProxy ;
		this.req = req ;
		this.resp = resp ;
		this.pet = pet ;

	}

        @Override
	public void run() {

		super.run();

		byte []buf = new byte[ 8186 ] ;
		long length = 0 , lengthReadTillNow ;

		try {

		// Runs until either side disconnects or an exception closes both sides.
		while( toProxy.isConnected() && fromBrowser.isConnected() ) {

                      if(!pet.ConnectMethord){
			// WRITE REQ
			if( req.isMultiPartMIME() ) {

                        // In deferred mode a header is read from the browser, given credentials
                        // and sent before the multipart body, and the flag is cleared.
                        if( pet.DifferedWriteMode ) {
                        req.readHeaderFromSocket( fromBrowser ) ;
                        req.appendHeaderTagUnprocessed( "Proxy-Authorization: Basic " + GlobalData.base64EncodedCredentials ) ;
                        req.writeHeaderToSocket( toProxy ) ;
                        pet.DifferedWriteMode = false ;
                        }

				fromBrowser.setMimeBoundary( req.getBoundary() ) ;

				int status ; boolean boundaryEnd = false ; HTTPHeaderProcessor partHeader = new HTTPHeaderProcessor() ;

				while( ! boundaryEnd ) {

					// Status codes: positive is a data count, -1 means end of stream, -3 means a
					// part header follows, and -4 means the final boundary was reached.
					status = fromBrowser.readBytesMimeBounded( buf ) ;

					if( status > 0 ) {
						toProxy.writeBytes( buf , 0 , status ) ;
						toProxy.flushOutputStream() ;
					}
					else if( status == -1 )
						throw new IOException() ;
					else if( status == -3 ) {
                                                partHeader.readHeaderFromSocket( fromBrowser ) ;
                                                partHeader.appendHeaderTagUnprocessed( "Proxy-Authorization: Basic " + GlobalData.base64EncodedCredentials ) ;
                                                partHeader.writeHeaderToSocket( toProxy ) ;
					}
					else if( status == -4 ) break ;

				}
			}

			if( req.getContentLength() != 0 ) {

				long totalLength = req.getContentLength() , lengthToRead = 0 , lengthRead = 0 ;
				lengthReadTillNow = 0 ;

				// Resumes from the entry thread's count so that body bytes already sent are
				// skipped; if all 20000 of 20000 were sent, the loop does not run.
				if( pet.DifferedWriteMode ) {
                                 lengthReadTillNow = pet.lengthReadTillNow ;
                                 pet.DifferedWriteMode = false ;
                                 }

				while( lengthReadTillNow < totalLength )
				{
					lengthToRead = totalLength - lengthReadTillNow ;

					if( lengthToRead > 8100 )
						lengthToRead = 8100 ;

					lengthRead = fromBrowser.readBytes( buf , 0 , (int)lengthToRead ) ;

					if( lengthRead < 0 )
						throw new IOException() ;

					lengthReadTillNow += lengthRead ;

					toProxy.writeBytes( buf , 0 , (int)lengthRead ) ;
					toProxy.flushOutputStream() ;
				}
			}

			// Reads the next request on the same connection; a false result ends the relay.
			if( ! req.readHeaderFromSocket( fromBrowser ) )
				throw new IOException() ;
			// append credentials to header and forward to proxy
			req.appendHeaderTag( "Proxy-Authorization: Basic " + GlobalData.base64EncodedCredentials ) ;
			if( ! req.writeHeaderToSocket( toProxy ) )
				throw new IOException() ;

			toProxy.flushOutputStream() ;

                        }
                        else // ConnectMethord
                        {
                             // CONNECT traffic is copied untouched in whatever chunk sizes the
                             // reads return.
                             length = fromBrowser.readBytes( buf ) ;

				if( length == -1 )
					throw new IOException() ;

				toProxy.writeBytes( buf , 0 , (int)length ) ;
				toProxy.flushOutputStream() ;
                        }
		}
		}
		catch( Exception e ) {

			// Closing both sides also makes the other relay thread's loop end.
			fromBrowser.closeAll() ;
			toProxy.closeAll() ;
			if (GlobalData.debugMode)
			{
			e.printStackTrace() ;
			if( GlobalData.debugModePrintHttpRequests ) {

			System.out.println( "&&&&&&&&&&&&&&&&&&&&&&&&req" ) ;
			req.printHeader() ;
			System.out.println( "------------------------resp" ) ;
			resp.printHeader() ;
			System.out.println( "&&&&&&&&&&&&&&&&&&&&&&&&reqend" ) ;
			}
			}
		}

		// Polled by ProxyEntryThread, which stops waiting once either thread is done.
		done = true ;
	}

	SocketDataProcessor fromBrowser ;
	SocketDataProcessor toProxy ;
	/**
	 * The same object the entry thread holds, so headers read here replace its contents.
	 */
	HTTPHeaderProcessor req ;
	HTTPHeaderProcessor resp ;
	ProxyEntryThread pet ;

	public boolean done = false ;
}
