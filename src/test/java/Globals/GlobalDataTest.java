/*
 * Writes a settings file into the working folder, loads it with GlobalData.initAll and checks each
 * value. The file includes a size beyond int range and a password holding a colon, and it leaves
 * out one key.
 */
package Globals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** The settings; the tests run in target/, away from the shipped gproxy.properties. */
public class GlobalDataTest {

    @Test
    public void initAllReadsTheSettingsAndKeepsTheDefaultOfAMissingKey() throws Exception {
        // Fails at once if run from the project folder, where writing gproxy.properties would
        // replace the shipped file.
        assertFalse(new File("pom.xml").exists());
        try (FileWriter w = new FileWriter("gproxy.properties")) {
            w.write("proxyIP=localhost\nproxyPort=3129\nlistenPort=18080\nuserName=bob\npassword=a:b\n"
                    + "openPortPublicaly=true\ndebugModePrintHttpRequests=true\nmaxDownloadSize=5000000000\n");
        }
        GlobalData.initAll();
        // The file is deleted right after loading, so it does not remain for later tests.
        new File("gproxy.properties").delete();

        assertEquals("localhost", GlobalData.proxyIP);
        assertEquals(3129, GlobalData.proxyPort);
        assertEquals(18080, GlobalData.listenPort);
        assertEquals("bob", GlobalData.userName);
        assertEquals("a:b", GlobalData.password);
        assertTrue(GlobalData.openPortPublicaly);
        assertTrue(GlobalData.debugModePrintHttpRequests);
        // 5000000000 exceeds the int range, so maxDownloadSize has to be read as a long.
        assertEquals(5000000000L, GlobalData.maxDownloadSize);
        // debugMode has no key in the file and keeps its default, false.
        assertFalse(GlobalData.debugMode);
    }
}
