/*
 * Keeps the program's settings and shared state in static fields. initAll overwrites the settings
 * from gproxy.properties in the working directory, using each current value as the default for a
 * missing key. createGetRequest builds a GET request header that carries userName and password as
 * Basic proxy credentials. The two labels are shared Swing components that other code writes
 * status text into.
 */
package Globals;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

import javax.swing.JLabel;

public class GlobalData {

	// settings , read from gproxy.properties by initAll
	public static String proxyIP = "127.0.0.1" ;
	public static int proxyPort = 3128 ;
	public static int listenPort = 8080 ;
	public static String userName = "" ;
	public static String password = "" ;
	public static boolean openPortPublicaly = false ;
	public static boolean debugMode = false ;
	public static boolean debugModePrintHttpRequests = false ;
	public static long maxDownloadSize = 1048576 ;

	// state
	public static String base64EncodedCredentials = null ;
	public static boolean versionDisabled = false ;
	public static int numConnections = 0 ;
	public static JLabel message = new JLabel() ;
	public static JLabel connections = new JLabel() ;

	public static void initAll()
	{
		Properties prop = new Properties() ;
		// A missing or unreadable file leaves prop empty, so every lookup below falls back to its
		// default.
		try( FileInputStream in = new FileInputStream( "gproxy.properties" ) )
		{
			prop.load( in ) ;
		}
		catch( IOException e )
		{
			// no file : the defaults stay
		}

		proxyIP = prop.getProperty( "proxyIP" , proxyIP ).trim() ;
		// A key that is present but not numeric throws NumberFormatException out of initAll.
		// parseBoolean gives false for anything but "true" in any case.
		proxyPort = Integer.parseInt( prop.getProperty( "proxyPort" , "" + proxyPort ).trim() ) ;
		listenPort = Integer.parseInt( prop.getProperty( "listenPort" , "" + listenPort ).trim() ) ;
		// Name and password are not trimmed, so spaces around them stay part of the credentials.
		userName = prop.getProperty( "userName" , userName ) ;
		password = prop.getProperty( "password" , password ) ;
		openPortPublicaly = Boolean.parseBoolean( prop.getProperty( "openPortPublicaly" , "" + openPortPublicaly ).trim() ) ;
		debugMode = Boolean.parseBoolean( prop.getProperty( "debugMode" , "" + debugMode ).trim() ) ;
		debugModePrintHttpRequests = Boolean.parseBoolean( prop.getProperty( "debugModePrintHttpRequests" , "" + debugModePrintHttpRequests ).trim() ) ;
		maxDownloadSize = Long.parseLong( prop.getProperty( "maxDownloadSize" , "" + maxDownloadSize ).trim() ) ;
	}

	public static HTTPHeaderProcessor createGetRequest( String url , String host )
	{
		HTTPHeaderProcessor req = new HTTPHeaderProcessor() ;
		req.setFirstLine( "GET " + url + " HTTP/1.1" ) ;
		// The Host line goes through its handler lookup, while the credentials line is appended
		// unprocessed so no handler ever parses or rewrites it. getBytes uses the platform default
		// charset.
		req.appendHeaderTag( "Host: " + host ) ;
		req.appendHeaderTagUnprocessed( "Proxy-Authorization: Basic "
				+ Base64.getEncoder().encodeToString( ( userName + ":" + password ).getBytes() ) ) ;
		return req ;
	}
}
