/*
 * Fetches an image with an HTTP GET sent through the proxy in GlobalData, decodes it and draws it
 * at the panel's top-left corner.
 */
package valleno;

import Connection.SocketDataProcessor;

import Globals.GlobalData;

import Protocol.HTTP.HTTPHeaderProcessor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.Socket;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel {

    private BufferedImage image=null;

    public void loadImageFromURL(String url,String host) {

        // The request goes straight to GlobalData.proxyIP and proxyPort, with no credentials added
        // here.
        HTTPHeaderProcessor req = GlobalData.createGetRequest(url, host);
        HTTPHeaderProcessor resp = new HTTPHeaderProcessor();

        // get the connection to the test site from proxy
        try {
            Socket sock = new Socket(GlobalData.proxyIP, GlobalData.proxyPort);
            SocketDataProcessor sdp = new SocketDataProcessor(sock);
            req.writeHeaderToSocket(sdp);
            // Reading the response header first leaves the stream at the body for ImageIO; if no
            // reader can decode it, image is null.
            resp.readHeaderFromSocket(sdp);
            // read the image come as the response.
            image=ImageIO.read(sdp.getDataInputStream());
            sdp.closeAll();
            paint(this.getGraphics());

        } catch (Exception e) {
        }

    }
    
    @Override
    public void paintComponent(Graphics g){
        // Until an image loads, nothing is drawn.
        if (image!=null)
            g.drawImage (image,0,0,null);
    }
    
}
