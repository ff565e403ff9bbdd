package org.brametro.sens.app;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.HandbookApp;
import org.brametro.handbook.app.HandbookErrorHandler;
import org.brametro.jfreechart.editor.JFreeChartExtended;
import org.brametro.sens.SensitivitiesVersions;
import org.brametro.sens.app.gui.SensitivityPlotsFrame;

/**
 * Start up implementation of GUI application
 */
public class Sensitivities extends HandbookApp {

    private static final Logger logger = Logger.getLogger(Sensitivities.class);
    /**
     * Location of the factory settings resource, within same package
     */
    public static final String FACTORY_SETTINGS = "org.brametro.sens.app.default_settings";

    /**
     * Main method
     * 
     * @param args
     */
    public static void main(String[] args) {

        // The constructor installs settings, proxy, look and feel, wait cursor and error handler
        // before any frame is built.
        final Sensitivities sens = new Sensitivities();

        sens.goSensitivities();
    }
    
    public Sensitivities(){
    	super();
    	

		// installing settings
		installSettings(logger, SensitivitiesSettings.getInstance(), FACTORY_SETTINGS,
                "sensitivitiesplots_" + SensitivitiesVersions.getInstance().getVersionSettings()
                + "_settings.txt");
		
		// installing proxy
		installProxy(logger, SensitivitiesSettings.getInstance());

		// look and feel
		installLookAndFeel(logger);

		// wait cursor
		installWaitCursor();

		// error handler
		installErrorHandlerDialog(logger, Sensitivities.class, SensitivitiesVersions
				.getInstance(), SensitivitiesSettings.getInstance());
		
		// JFreeChartExtended
		JFreeChartExtended.install();

    }

    public void goSensitivities() {
        try {

            // Instantiate the main frame
            final SensitivityPlotsFrame mainFrame = new SensitivityPlotsFrame();

            // Display the main frame
            mainFrame.setVisible(true);

        } catch (final Throwable t) {
            // Failures while building or showing the main frame go to the shared error handler
            // instead of ending main.
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }
}
