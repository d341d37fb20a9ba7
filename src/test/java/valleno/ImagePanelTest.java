/*
 * Encodes a 4 by 3 PNG with one red pixel and serves it from FakeUpstream. It checks that
 * ImagePanel.loadImageFromURL fetches it with the settings GlobalData.initAll loaded, and paints
 * red at (1, 1).
 */
package valleno;

import static org.junit.Assert.assertEquals;

import Globals.GlobalData;

import Proxy.FakeUpstream;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The window's Test image, fetched through the upstream with the credentials. */
public class ImagePanelTest {

    @Test(timeout = 10000)
    public void loadImageFromURLPaintsTheImageFetchedThroughTheUpstream() throws Exception {
        BufferedImage red = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        // Only (1, 1) is red and the rest stays black, so the check pins the position as well as
        // the colour.
        red.setRGB(1, 1, Color.RED.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        FakeUpstream upstream = new FakeUpstream();
        upstream.bodies.put("http://origin/red.png", png.toByteArray());
        upstream.writeSettings(FakeUpstream.freePort());
        // initAll must run after writeSettings, so the fetch goes to this upstream with its
        // credentials.
        GlobalData.initAll();

        ImagePanel panel = new ImagePanel();
        // The panel is given the image's size, and paint draws into a buffer of the same 4 by 3
        // size.
        panel.setSize(4, 3);
        panel.loadImageFromURL("http://origin/red.png", "origin");
        BufferedImage painted = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        panel.paint(painted.getGraphics());
        assertEquals(Color.RED.getRGB(), painted.getRGB(1, 1));
    }
}
