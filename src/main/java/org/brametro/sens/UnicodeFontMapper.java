package org.brametro.sens;

import com.lowagie.text.pdf.DefaultFontMapper;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Font mapper that registers every font found in the system font path when it is constructed, each
 * with the Identity-H encoding.
 */
public class UnicodeFontMapper extends DefaultFontMapper {

	private static final Logger logger = Logger
			.getLogger(UnicodeFontMapper.class);

	/**
	 * Diagnostic entry point that logs every level to the console and lists the registered fonts
	 * and the detected font path. Failures are printed, not rethrown.
	 */
	public static void main(String[] args) {
		try {
			ConsoleAppender console = new ConsoleAppender(); // create appender
			// configure the appender
			String PATTERN = "%d [%c] %-5p - %m%n";
			console.setLayout(new PatternLayout(PATTERN));
			console.setThreshold(Level.DEBUG);
			console.activateOptions();
			Logger.getRootLogger().addAppender(console);
			logger.setLevel(Level.ALL);

			UnicodeFontMapper ufm = new UnicodeFontMapper();
			System.out.println("UnicodeFontMapper registered fonts:");
			ufm.debugDumpFonts(System.out);

			String fontPath = getFontPath();
			System.out.println("UnicodeFontMapper.getFontPath returns ["
					+ fontPath + "]");
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void debugDumpFonts(PrintStream ps) {
		// sort font names
		SortedSet<String> sortedFontNames = new TreeSet<String>();
		// Keys are copied into a TreeSet so that the dump is in alphabetical order.
		for (final Iterator<?> itFontName = getMapper().keySet().iterator(); itFontName
				.hasNext();) {
			final String fontName = (String) itFontName.next();
			sortedFontNames.add(fontName);
		}
		// dump
		for (String fontName : sortedFontNames)
			ps.println(fontName);
		ps.println(sortedFontNames.size() + " fonts");
	}

	public UnicodeFontMapper() {
		super();
		// Registration runs in the constructor, so every new instance scans the font directories
		// again.
		registerFonts();
	}

	public static boolean canEmbedSystemFonts() {
		try {
			final String fontPath = getFontPath();
			// Any failure, or a null or blank path, means system fonts cannot be embedded.
			return (fontPath != null) && (fontPath.trim().length() > 0);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Install system fonts into this font mapper in order to allow those
	 * fonts to appear in PDF created by iText. Every registered font gets the
	 * "Identity-H" encoding.
	 */
	private void registerFonts() {

		String fontPath = getFontPath();
		if (fontPath == null) {
			logger.error("System fonts path not found, fonts not registered!");
		} else {
			logger.debug("System fonts path = [" + fontPath + "]");
			// The path may hold several directories joined by the platform separator. For example,
			// "a:b" on Unix gives two directories.
			String[] fontPaths = fontPath.split(File.pathSeparator);
			for (int i = 0; i < fontPaths.length; i++) {
				logger.debug("Insert fonts of [" + fontPaths[i] + "]");
				int nbFilesProcessed = insertDirectory(fontPaths[i]);
				logger.debug(" -> " + nbFilesProcessed + " files processed");
			}
			// This runs after all directories are inserted, so fonts from every directory get the
			// encoding.
			for (final Iterator<?> itFontName = getMapper().keySet()
					.iterator(); itFontName.hasNext();) {
				final String fontName = (String) itFontName.next();

				// Setting up Unicode fonts. Set the default encoding to
				// "Identity-H"
				final BaseFontParameters bfps = getBaseFontParameters((String) getAliases()
						.get(fontName));
				// Identity-H addresses glyphs directly, so any Unicode text can be written with
				// these fonts.
				bfps.encoding = "Identity-H";
			}
		}

	}

	/**
	 * This method tries to get the system's font path.
	 * 
	 * @return The font path. On error it is <code>null</code>.
	 */
	private static String getFontPath() {
		String osName = System.getProperty("os.name");
		// On Mac OS X a fixed directory is used and no reflection is needed.
		if ("Mac OS X".equals(osName)) {
			return "/Library/Fonts";
		} else {
			String javaVersion = System.getProperty("java.version");
			// Version strings starting with "1.7" or "1.8", and those of Java 9 and later (no "1."
			// prefix, such as "17.0.15"), take the Java 7 lookup. "1.6" and older take the older one.
			if (javaVersion.startsWith("1.7") || javaVersion.startsWith("1.8") || !javaVersion.startsWith("1.")) {
				return getFontPath_Java7();
			} else {
				return getFontPath_preJava7();
			}
		}
	}

	/**
	 * This method tries to get the system's font path via the proprietary
	 * "sun.font.FontManager" class.<br>
	 * The proprietary API is used through reflection for compiling on all
	 * platforms.
	 * 
	 * @return The font path. On error it is <code>null</code>.
	 */
	private static String getFontPath_preJava7() {
		try {
			final Class<?> c = Class.forName("sun.font.FontManager");
			final Object o = c.newInstance();
			final Method m = c.getMethod("getFontPath",
					new Class[] { Boolean.TYPE });
			return (String) m.invoke(o, new Object[] { Boolean.TRUE });
		} catch (final Throwable t) {
			logger.error("Retrieving system fonts path (Java <7) -> " + t);
			return null;
		}
	}

	/**
	 * Looks up the path through the SunFontManager singleton by reflection. Returns null on any
	 * failure.
	 */
	private static String getFontPath_Java7() {
		try {
			final Class<?> sunFontManager_class = Class
					.forName("sun.font.SunFontManager");
			final Method sunFontManager_getInstance_method = sunFontManager_class
					.getMethod("getInstance");
			final Method sunFontManager_getPlatformFontPath_method = sunFontManager_class
					.getMethod("getPlatformFontPath", boolean.class);
			// getInstance is static, so it is invoked with no target object.
			final Object sunFontManager_instance = sunFontManager_getInstance_method
					.invoke(null);
			logger.debug("sun.font.SunFontManager is a "
					+ sunFontManager_instance.getClass().getName());
			final Object r = sunFontManager_getPlatformFontPath_method.invoke(
					sunFontManager_instance, Boolean.TRUE);
			logger.debug("sun.font.SunFontManager.getPlatformFontPath returned "
					+ r);
			return (String) r;
		} catch (final Throwable t) {
			logger.error("Retrieving system fonts path (Java 7+) -> " + t);
			return null;
		}
	}
}
