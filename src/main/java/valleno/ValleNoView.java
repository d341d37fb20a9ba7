/*
 * Builds the main window and starts the proxy. A URL field and Test button sit over an image
 * panel, with a status bar made of the two shared labels. After that it loads the settings, starts
 * the port listener and waits until the listener reports that it started or failed. The Test
 * button passes the typed URL and its host to the image panel, and a malformed URL only puts a
 * message in the status bar.
 */
package valleno;

import Globals.GlobalData;

import Proxy.PortListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame: the proxy's status, its connections and a test image.
 */
public class ValleNoView extends FrameView {

    public ValleNoView(SingleFrameApplication app) {
        super(app);

        // New labels replace the shared ones before they are placed, so text set anywhere
        // afterwards shows in this window's status bar.
        GlobalData.message = new JLabel();
        GlobalData.connections = new JLabel("0 Connections");

        final JTextField urlField = new JTextField(30);
        final ImagePanel imagePanel = new ImagePanel();
        imagePanel.setPreferredSize(new Dimension(400, 300));
        JButton testButton = new JButton("Test");
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    imagePanel.loadImageFromURL(urlField.getText(), new URL(urlField.getText()).getHost());
                } catch (MalformedURLException ex) {
                    GlobalData.message.setText("Not an image URL: " + urlField.getText());
                }
            }
        });

        JPanel top = new JPanel(new BorderLayout());
        top.add(urlField, BorderLayout.CENTER);
        top.add(testButton, BorderLayout.EAST);
        JPanel main = new JPanel(new BorderLayout());
        main.add(top, BorderLayout.NORTH);
        main.add(imagePanel, BorderLayout.CENTER);
        JPanel status = new JPanel(new BorderLayout());
        status.add(GlobalData.message, BorderLayout.CENTER);
        status.add(GlobalData.connections, BorderLayout.EAST);
        setComponent(main);
        setStatusBar(status);

        // load the settings and start the proxy
        GlobalData.initAll();
        new PortListener().start();
        // Polls every 10 ms until the listener sets one of its two flags, ignoring interrupts. If
        // neither flag is ever set, the constructor never returns.
        while (!PortListener.proxyStarted && !PortListener.proxyError) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
        // If both flags are set, the started message wins.
        if (PortListener.proxyStarted) {
            GlobalData.message.setText("Proxy listening on port " + GlobalData.listenPort);
        } else {
            GlobalData.message.setText("Could not open port " + GlobalData.listenPort);
        }
    }
}
