/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.PropertyResourceBundle;

/**
 * Version information of an application, read from a properties resource beside a class.
 */
public abstract class VersionsImpl {

	/** The version properties */
	protected final PropertyResourceBundle propertyResourceBundle;

	/**
	 * Loads the version properties.
	 *
	 * @param clazz class beside which the resource lies
	 * @param resourceName name of the properties resource, relative to the class
	 * @throws IllegalArgumentException if the resource does not exist
	 * @throws UncheckedIOException if the resource cannot be read
	 */
	protected VersionsImpl(Class<?> clazz, String resourceName) {
		try (InputStream is = clazz.getResourceAsStream(resourceName)) {
			if (is == null) {
				throw new IllegalArgumentException("Resource not found : " + resourceName + " beside " + clazz.getName());
			}
			this.propertyResourceBundle = new PropertyResourceBundle(is);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + resourceName, e);
		}
	}

	/**
	 * @return the name of the application
	 */
	public abstract String getAppName();
}
