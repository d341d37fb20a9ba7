/*
 * Accepts browser connections on the configured local port and starts one ProxyEntryThread for
 * each. Before accepting, it encodes the user name and password once into the shared Basic
 * credentials string that the forwarding threads attach to requests. The two static flags tell
 * other code whether the listening socket opened or failed. Each pass checks the disabled setting
 * and, unless public access is enabled, turns away clients that are not on the loopback address.
 */
package Proxy;

import Globals.GlobalData;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

public class PortListener extends Thread {
    public void run()
    {
    	super.run();

    	ServerSocket sock = null ;
    	try
    	{
    		// The backlog of 500 lets that many pending connections queue while the loop is busy.
    		sock = new ServerSocket( GlobalData.listenPort , 500 ) ;		//listen to port of proxy
    	}
    	catch(IOException ex)
    	{ 
    		proxyError = true ;
    		if (GlobalData.debugMode)
    		{
    			System.out.println("could not open listen port");
    			ex.printStackTrace() ;
    		}
    		return;
    	}
    	proxyStarted = true ;

    	Socket clientsock = null ;

                Base64.Encoder bs = Base64.getEncoder();
            	// Credentials already set elsewhere are kept; otherwise "user:password" is
            	// Base64-encoded here.
            	if( GlobalData.base64EncodedCredentials == null)
            	GlobalData.base64EncodedCredentials = new String( bs.encode(
                		( GlobalData.userName + ":"+ GlobalData.password ).getBytes() )) ;


    	// The try/catch is the whole loop body, so an exception ends only that iteration and the
    	// loop returns to accept.
    	while( true ) 
    	try    		//connection loop start
    	{
    		// This check runs before each accept, so a blocked accept only sees the setting after
    		// the next connection arrives.
    		if(GlobalData.versionDisabled) {
    			sock.close() ;
    			proxyStarted = false ;
    			proxyError = true ;
    			GlobalData.message.setText("Gproxy is disabled. Please download a newer version to continue.") ;
    			return ;
    		}

    		clientsock = sock.accept() ;		//accept incoming connections

    			if(!GlobalData.openPortPublicaly) {		//if requests from outside of machine are not allowed, refuse them
    				// Non-loopback clients get a plain-text refusal and are closed without a
    				// handler thread.
    				if(!clientsock.getInetAddress().isLoopbackAddress()) {
    					clientsock.getOutputStream().write( "Proxy access denied- you do not have permission to access this proxy".getBytes()  );
    					clientsock.getOutputStream().flush() ;
    					clientsock.close() ;
    					continue ;
    				}
    			}


    		ProxyEntryThread pet = new ProxyEntryThread( clientsock ) ;		//make new thread for a new connection
    		pet.start() ;	//loops back to accept a connection
    	}
    	catch( Exception ex )
    	{
    		if (GlobalData.debugMode)
    		ex.printStackTrace() ;
    		try {
    		clientsock.close() ;
    		} catch(Exception exs){}
    	}

    }

    /**
     * Static so any part of the program can poll listener state; proxyError is also set when the
     * version is disabled.
     */
    public static boolean proxyStarted = false ;
    public static boolean proxyError = false ;
}
