package org.brametro.sens;

import org.brametro.handbook.VersionsImpl;

/**
 * Final singleton: the only instance is the one getInstance returns.
 */
public final class SensitivitiesVersions extends VersionsImpl {

	/** Path to the icon resource */
	private static final String ICON = "/images/dice32x32.gif";

	/** Resource name of the version properties */
	private static String RESOURCE_NAME = "versions.properties";

	/**
	 * Constant holder of the SensitivitiesVersions. The instance will be
	 * initialized only when this class will be loaded. This means that it
	 * doesn't need to be synchronized, Lazy holder approach.
	 */
	private static class LazyHolder {
		private static final SensitivitiesVersions INSTANCE = new SensitivitiesVersions();
	}

	/**
	 * Private singleton constructor
	 */
	private SensitivitiesVersions() {
		super(SensitivitiesVersions.class, RESOURCE_NAME);
	}

	public static SensitivitiesVersions getInstance() {
		return LazyHolder.INSTANCE;
	}

	@Override
	public String getAppName() {
		return propertyResourceBundle.getString("sens.version.app_name");
	}

	public String getAppDescription() {
		return propertyResourceBundle.getString("sens.version.app_descr");
	}

	public String getEditionName() {
		return propertyResourceBundle.getString("sens.version.edition_name");
	}

	public String getCopyright() {
		return propertyResourceBundle.getString("sens.version.copyright");
	}

	public String getVersionSource() {
		return propertyResourceBundle.getString("sens.version.source");
	}

	public String getVersionSettings() {
		// This value is part of the settings file name built in Sensitivities, so changing it
		// makes the application read and write a different settings file.
		return propertyResourceBundle.getString("sens.version.settings");
	}

	public String getVersionServlet() {
		// This always throws, so callers in this application must never ask for a servlet version.
		throw new IllegalStateException("Servlet is not supported");
	}

	public String getIconResourcePath() {
		return ICON;
	}
}
