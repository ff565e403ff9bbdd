/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Remembers the size and place of frames from one run to the next. The values are kept in the
 * properties file {@value #FILE_NAME} in the folder named by the system property
 * <code>user.home</code>, under keys prefixed by the frame's class name.
 */
public final class Frames {

	private static final Logger logger = Logger.getLogger(Frames.class);

	/** Name of the file holding the frames values, in the user's home folder */
	public static final String FILE_NAME = ".brametro_frames.properties";

	private Frames() {
	}

	/**
	 * Sets the icon of the frame and restores the size and place saved by
	 * {@link #saveValues(JFrame)} for a frame of the given class.
	 *
	 * @param frameClass class of the frame, which names its saved values
	 * @param frame the frame
	 * @param iconResourcePath path of the icon resource, relative to frameClass
	 * @return true if the size and/or the place were restored
	 */
	public static boolean initializeJFrame(Class<?> frameClass, JFrame frame, String iconResourcePath) {
		final URL iconUrl = frameClass.getResource(iconResourcePath);
		if (iconUrl != null) {
			frame.setIconImage(new ImageIcon(iconUrl).getImage());
		} else {
			logger.warn("Icon resource not found : " + iconResourcePath);
		}

		final Properties values = load();
		final String prefix = frameClass.getName() + ".";
		boolean restored = false;
		final Integer width = getInt(values, prefix + "width");
		final Integer height = getInt(values, prefix + "height");
		if (width != null && height != null) {
			frame.setSize(width, height);
			restored = true;
		}
		final Integer x = getInt(values, prefix + "x");
		final Integer y = getInt(values, prefix + "y");
		if (x != null && y != null) {
			frame.setLocation(x, y);
			restored = true;
		}
		return restored;
	}

	/**
	 * Saves the size and place of the frame, for {@link #initializeJFrame(Class, JFrame, String)}
	 * called with the frame's class.
	 */
	public static void saveValues(JFrame frame) throws IOException {
		final Properties values = load();
		final String prefix = frame.getClass().getName() + ".";
		values.setProperty(prefix + "x", Integer.toString(frame.getX()));
		values.setProperty(prefix + "y", Integer.toString(frame.getY()));
		values.setProperty(prefix + "width", Integer.toString(frame.getWidth()));
		values.setProperty(prefix + "height", Integer.toString(frame.getHeight()));
		try (OutputStream os = Files.newOutputStream(getFile().toPath())) {
			values.store(os, "Frames size and place");
		}
	}

	private static File getFile() {
		return new File(System.getProperty("user.home"), FILE_NAME);
	}

	private static Properties load() {
		final Properties values = new Properties();
		final File file = getFile();
		if (file.isFile()) {
			try (InputStream is = Files.newInputStream(file.toPath())) {
				values.load(is);
			} catch (IOException e) {
				logger.warn("Cannot read " + file, e);
			}
		}
		return values;
	}

	private static Integer getInt(Properties values, String key) {
		final String value = values.getProperty(key);
		if (value == null) {
			return null;
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			logger.warn("Bad value for " + key + " : " + value);
			return null;
		}
	}
}
