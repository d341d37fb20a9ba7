package valleno;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class ValleNoApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The Swing Application Framework calls startup once, after launch, to build and show the
        // main window.
        show(new ValleNoView(this));
    }

    /**
     * No additional configuration is applied to the window.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ValleNoApp
     */
    public static ValleNoApp getApplication() {
        // Returns the single instance that launch created.
        return Application.getInstance(ValleNoApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates the application instance and then calls startup.
        launch(ValleNoApp.class, args);
    }
}
