/*
 * Relays one direction of a proxied connection, reading from socket c and writing to socket s. The
 * first HTTP header read from c is forwarded with Basic Proxy-Authorization credentials appended
 * when auth is set. While auth stays set, each request is forwarded as header plus body, with a
 * new header read and credentialed after each body. A CONNECT request clears auth, so after its
 * header the rest of the stream is copied as raw bytes. Any failure closes both sockets.
 */
package temp;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.io.IOException;
import java.net.Socket;
import java.util.Base64;

class readFromServer extends Thread {
	Socket s;
	Socket c;
	/**
	 * Set true only for the client-to-upstream direction; when false, everything after the first
	 * header is copied unchanged.
	 */
	boolean auth=false;

	public readFromServer(Socket s,Socket c){
		this.s=s;
		this.c=c;
        
	}

	public void run(){
		byte[] buf=new byte[8186];
		int br=0;
		SocketDataProcessor fromClient=new SocketDataProcessor(c);
		SocketDataProcessor toServer=new SocketDataProcessor(s);
		Base64.Encoder bs=Base64.getEncoder();

		try{
                        HTTPHeaderProcessor req;
                        req=new HTTPHeaderProcessor();
                        req.readHeaderFromSocket(fromClient);


                        // Basic authentication sends Base64 of "user:password"; user a with
                        // password b gives YTpi.
                        String encoded=new String(bs.encode((GlobalData.userName+":"+GlobalData.password).getBytes()));
                        if (auth) req.appendHeaderTagUnprocessed("Proxy-Authorization: Basic " + encoded);
                        // The CONNECT header itself already got credentials on the line above;
                        // after it the traffic is a tunnel, so clearing auth keeps the loop from
                        // parsing it as HTTP headers.
                        if (req.getMethord().startsWith("CONNECT"))
                            auth=false;

                        req.writeHeaderToSocket(toServer);
                        toServer.flushOutputStream();
                        while (s.isConnected() && c.isConnected()) {

                            if (auth) {  // client-to-proxy direction: every request header gets the proxy credentials
                                    // For a multipart body, the reader is given the boundary and
                                    // returns a byte count above zero, or -1 for an error, -3 when
                                    // a part header follows, or -4 at the end of the multipart
                                    // body.
                                    if (req.isMultiPartMIME()){
                                        fromClient.setMimeBoundary(req.getBoundary());
                                        boolean boundaryEnd=false;
                                        HTTPHeaderProcessor partHeader=new HTTPHeaderProcessor();
                                        while (!boundaryEnd){
                                            int status=fromClient.readBytesMimeBounded(buf);
                                            if (status>0){
                                                toServer.writeBytes(buf, 0, status);
                                                toServer.flushOutputStream();
                                            }
                                            else if (status==-1){  // for any error
                                                throw new IOException();
                                            }
                                            else if (status==-3){   // check for embedded mime boundary header
                                                // Each embedded part header also gets the
                                                // credentials before it is forwarded.
                                                partHeader.readHeaderFromSocket(fromClient);
                                                partHeader.appendHeaderTagUnprocessed("Proxy-Authorization: Basic " + encoded);
                                                partHeader.writeHeaderToSocket(toServer);

                                            }else if (status==-4){  // for ending the mime boundary processing
                                                boundaryEnd=true;
                                            }
                                        }

                                    }
                                    if (req.getContentLength()!=0){
                                            // Without this cap the reader could consume the next
                                            // request's header as body; readBytes returns -2 once
                                            // the count is used up.
                                            fromClient.setReadCount(req.getContentLength()); // make the socket fromClient know our content length it must not read after that length
                                            br=0;
                                            while (s.isConnected() && c.isConnected() && br!=-2 && br!=-1){
                                            // when the content length is reached -2 is returned others than that is normal
                                                    br = fromClient.readBytes(buf);
                                                    if (br == -1) {
                                                        fromClient.resetReadCount();
                                                        throw new IOException();
                                                    }
                                                    // -2 carries no data, so nothing is written for it.
                                                    if (br!=-2)
                                                        toServer.writeBytes(buf, 0, br);
                                                    toServer.flushOutputStream();
                                            }
                                            if (br!=-2 || br!=-1)
                                                fromClient.resetReadCount();


                                    }
                                    // The next request header on the same connection is read,
                                    // given the credentials and forwarded; a failed read or write
                                    // ends the relay.
                                    if (!req.readHeaderFromSocket(fromClient))
                                        throw new IOException();
                                        req.appendHeaderTag("Proxy-Authorization: Basic " + encoded);
                                        if (!req.writeHeaderToSocket(toServer))
                                                throw new IOException();
                                        toServer.flushOutputStream();




                            }
                            else {
                                    // Raw copy: each chunk is forwarded unchanged, and -1 from the
                                    // reader ends the relay through the catch block.
                                    br=fromClient.readBytes(buf);
                                if (br == -1) throw new IOException();
                                toServer.writeBytes(buf, 0, br);
                                toServer.flushOutputStream();

                            }

                     }

               }catch(Exception e){
                // Each close has its own try, so a failure closing s still lets c be closed.
                try{
                    s.close();
                }catch(Exception ze){}
                try{
                    c.close();
                }
                catch(Exception ze){}
               }



	}
}
