package org.brametro.sens.app;

/**
 * List of string keys used to store or load application settings values (even
 * in properties file).
 */
public interface SensitivitiesSettingsKeys {

    /**
     * Last EnergyGroup file used
     */
    String LAST_ENERGY_GROUP_FILE = "last_group_file";
    /**
     * Energies root that will be loaded by default.
     */
    String ENERGIES_ROOT = "energies.root";

    /**
     * Prefix of the sensitivities settings keys.
     */
    String SENSITIVITIES_PREFIX = "sensitivities.";

    /**
     * Format of the values copied to the clipboard
     */
    String FORMAT_CLIPBOARD_VALUES = "format_clipboard";
}
