/*
 * Copies bytes one way from socket c to socket s over plain streams with no header handling,
 * stopping when c reaches end of stream or any I/O call fails.
 */
package temp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class readFromServer1 extends Thread {
	Socket s;
	Socket c;

	public readFromServer1(Socket s,Socket c){
		this.s=s;
		this.c=c;
	}

	public void run(){
		byte[] buf=new byte[8186];
		int br=0;
		InputStream i;
		OutputStream bout;

		try{
                     i=c.getInputStream();
                    bout=s.getOutputStream();
                    while (s.isConnected() && c.isConnected()) { // this thread can die without death of brother B or proxy
                       
                        br = i.read(buf);
                        
                        // End of stream from c closes only s; c is left open here.
                        if (br == -1) {
                            s.close();
                            return;
                            
                        }
                        // Writes exactly the br bytes just read, since read may fill only part of
                        // buf.
                        bout.write(buf, 0, br);
                    }

               }catch(Exception e){
                   e.printStackTrace();

                   // Each socket is closed only if still open, each in its own try so one failing
                   // close doesn't skip the other.
                   try{
                       if (!s.isClosed())
                            s.close();
                } catch (Exception ze) {
                }

                try{
                    if (!c.isClosed())
                    c.close();
                }
                catch(Exception ze){}

               }
	}
}
