/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.settings;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * String settings of an application. Factory values come from a resource bundle; the user's values
 * are read from a user file, overlay the factory values and are written back to that file by
 * {@link #save()}.
 */
public class Settings {

	/** Factory values */
	private final Properties factoryValues = new Properties();

	/** User values, falling back to the factory values */
	private final Properties userValues = new Properties(factoryValues);

	/** File holding the user values, null until {@link #load(ResourceBundle, File)} */
	private File userFile;

	/**
	 * Loads the factory values of the bundle, then the user values of the user file when it
	 * exists. {@link #save()} writes to that file.
	 *
	 * @param factoryBundle factory values
	 * @param userFile file of the user values
	 */
	public void load(ResourceBundle factoryBundle, File userFile) throws IOException {
		this.userFile = userFile;
		for (Enumeration<String> keys = factoryBundle.getKeys(); keys.hasMoreElements();) {
			final String key = keys.nextElement();
			factoryValues.setProperty(key, factoryBundle.getString(key));
		}
		if (userFile.isFile()) {
			try (Reader reader = Files.newBufferedReader(userFile.toPath(), StandardCharsets.UTF_8)) {
				userValues.load(reader);
			}
		}
	}

	/**
	 * Writes the user values to the user file given to {@link #load(ResourceBundle, File)}.
	 */
	public void save() throws IOException {
		try (Writer writer = Files.newBufferedWriter(userFile.toPath(), StandardCharsets.UTF_8)) {
			userValues.store(writer, "User settings");
		}
	}

	/**
	 * @return true if the key has a user or factory value
	 */
	public boolean hasValue(String key) {
		return userValues.getProperty(key) != null;
	}

	/**
	 * @return the user value of the key, else its factory value, else null
	 */
	public String getString(String key) {
		return userValues.getProperty(key);
	}

	/**
	 * Sets the user value of the key.
	 */
	public void setString(String key, String value) {
		userValues.setProperty(key, value);
	}

	/**
	 * Opens the chooser in the folder stored under the key by
	 * {@link #storeJFileChooserState(String, JFileChooser)}, if any.
	 */
	public void restoreJFileChooserState(String key, JFileChooser chooser) {
		final String directory = getString(key);
		if (directory != null) {
			chooser.setCurrentDirectory(new File(directory));
		}
	}

	/**
	 * Stores the current folder of the chooser under the key.
	 */
	public void storeJFileChooserState(String key, JFileChooser chooser) {
		setString(key, chooser.getCurrentDirectory().getAbsolutePath());
	}
}
