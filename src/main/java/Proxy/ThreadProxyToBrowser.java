/*
 * Copies every byte the upstream proxy sends to the browser without parsing it, in reads of up to
 * 8100 bytes, until either side disconnects or a read reports end of stream. Both sides are then
 * closed so the sibling thread stops as well, and done is set for ProxyEntryThread to poll.
 */
package Proxy;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.io.IOException;

public class ThreadProxyToBrowser extends Thread {

	public ThreadProxyToBrowser(SocketDataProcessor fromBrowser , SocketDataProcessor toProxy ,
			HTTPHeaderProcessor req , HTTPHeaderProcessor resp, ProxyEntryThread pet ) {

		this.fromBrowser = fromBrowser ;
		this.toProxy = toProxy ;
		// Holds its own header copies, used only for debug printing.
		this.req = req.getCopy() ;
		this.resp = resp.getCopy() ;
		this.pet = pet ;

	}

        @Override
	public void run()
	{
		super.run();

				byte []buf = new byte[ 8186 ] ;
                                long cumulativeLength = 0 , length = 0 ;

		try {

		while( toProxy.isConnected() && fromBrowser.isConnected() ) {

			//relay whatever the proxy sends straight to the browser
			length = toProxy.readBytes( buf , 0 , 8100 ) ;

			// End of stream from the proxy ends the relay through the exception path.
			if( length == -1 )
				throw new IOException() ;

			fromBrowser.writeBytes( buf , 0 , (int)length ) ;
			fromBrowser.flushOutputStream() ;

		}

		}
		catch( Exception e ) {

			// Closing both ends also ends ThreadBrowserToProxy's loop.
			fromBrowser.closeAll() ;
			toProxy.closeAll() ;
			if (GlobalData.debugMode)
			{
			e.printStackTrace() ;
			if( GlobalData.debugModePrintHttpRequests ) {

			System.out.println("proxy to browser out! after downloading : "+cumulativeLength);
			System.out.println( "&&&&&&&&&&&&&&&&&&&&&&&&req" ) ;
			req.printHeader() ;
			System.out.println( "------------------------resp" ) ;
			resp.printHeader() ;
			System.out.println( "&&&&&&&&&&&&&&&&&&&&&&&&reqend" ) ;
			}
			}
		}

		done = true ;
	}

	SocketDataProcessor fromBrowser ;
	SocketDataProcessor toProxy ;
	HTTPHeaderProcessor req ;
	HTTPHeaderProcessor resp ;
	ProxyEntryThread pet ;

	public boolean done = false ;
}
