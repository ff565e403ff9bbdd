package org.brametro.sens.app;

import org.brametro.settings.Settings;

/**
 * Singleton class used in the application for sharing settings
 */
public class SensitivitiesSettings {

    /**
     * The instance will be initialized only when this class will be loaded.
     * This means that it doesn't need to be synchronized, Lazy holder approach.
     */
    private static class LazyHolder {

        /**
         * Every caller shares this one Settings object.
         */
        private static final Settings INSTANCE = new Settings();
    }

    /**
     * Private singleton constructor
     */
    private SensitivitiesSettings() {

    }

    /**
     * Returns the shared Settings, not a SensitivitiesSettings. That class is never instantiated.
     */
    public static Settings getInstance() {
        return LazyHolder.INSTANCE;
    }
}
