package temp;

import Globals.GlobalData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a class which implements a multiThreaded web proxy, It basically starts a ServerSocket which
 * waits for the client connections, uses two Sockets per connection, 1 connected to client and the other is connected to the upstream proxy
 * then creates two Threads per connection and finishes its job.
 * the created Threads handle the data transfer between client and upstream proxy.
 */
public class Test extends Thread {

    public boolean proxyError = false;
    public boolean proxyStarted = false;

    public void run() {

        GlobalData.initAll(); // load all the configuration data

        timer t = new timer();
        t.start();

        ServerSocket sock = null;

        try {
            // Binds only to the loopback address with a backlog of 500, so only local clients can
            // connect.
            sock = new ServerSocket(GlobalData.listenPort,500,InetAddress.getLoopbackAddress());
        } catch (IOException ex) {
            // proxyStarted stays false, so a caller polling the two flags can tell a failed start
            // from a running one.
            proxyError = true;
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
            return;

        }

        proxyStarted=true;
        Socket clientsock=null;
        while (true) {
            try {
                
                // the two sockets are needed to plug to the clientside and authproxy servers
                clientsock = sock.accept();  // wait for the client connection at the usual port
                // Each accepted client gets its own new connection to the configured upstream
                // proxy.
                Socket s1 = new Socket(GlobalData.proxyIP, GlobalData.proxyPort);


                // r1 reads the client and writes upstream, so it is the one that adds credentials.
                // r2 copies the replies back without them.
                readFromServer r1 = new readFromServer(s1, clientsock);
                readFromServer r2 = new readFromServer(clientsock, s1);
                r1.auth=true;

                r1.start();
                r2.start();

            } catch (Exception ex) {
                ex.printStackTrace();
                try{
                    // If the upstream connect fails, the accepted client is closed and the loop
                    // keeps accepting.
                    clientsock.close();
                }catch(Exception exs){}

            }
        }


    }
}
