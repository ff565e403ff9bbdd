package org.brametro.sens.app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.brametro.sens.Samples;
import org.brametro.sens.UnicodeFontMapper;
import org.brametro.sens.app.Sensitivities;
import org.brametro.sens.domain.PlotProducer.Representation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start of the desktop program, its window and what its exit keeps for the next start. The
 * exit ends the JVM, so the program runs in a JVM of its own, with its own user.home.
 */
public class SensitivityPlotsFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOpensTheFrameAndTheNextStartRestoresWhatExitKept() throws Exception {
		Map<String, String> first = start(Representation.TOTAL_WITHIN_BIN.name());
		assertEquals("Sensitivities Plots", first.get("title"));
		assertEquals("File: Save As..., Exit", first.get("menu"));
		assertEquals("[Sensitivities] holding a SensitivityPlotsPanel", first.get("tabs"));
		// File > Save As runs the tab's save action, which opens its file chooser.
		assertEquals("cancelled", first.get("save_as"));
		int width = Integer.parseInt(first.get("bounds").split(",")[2]);
		int screen = Toolkit.getDefaultToolkit().getScreenSize().width;
		assertTrue(first.get("bounds"), width > 0.8 * screen && width <= 0.9 * screen);
		assertEquals("PER_UNIT_LETHARGY", first.get("representation"));

		// What the exit stored: panel settings, settings file, frame place.
		assertEquals("TOTAL_WITHIN_BIN", load("sensitivitiesplots_1.0_settings.txt").getProperty("sensitivities.representation"));
		Properties frames = load(".brametro_frames.properties");
		String prefix = SensitivityPlotsFrame.class.getName() + ".";
		assertEquals("10,20,700,500", String.join(",", frames.getProperty(prefix + "x"), frames.getProperty(prefix + "y"),
				frames.getProperty(prefix + "width"), frames.getProperty(prefix + "height")));

		Map<String, String> next = start();
		assertEquals("10,20,700,500", next.get("bounds"));
		assertEquals("TOTAL_WITHIN_BIN", next.get("representation"));
	}

	@Test
	public void unicodeFontMapperListsTheSystemFontsAndTheirPath() {
		String text = Samples.console(() -> UnicodeFontMapper.main(new String[0]));
		assertTrue(text, text.contains("UnicodeFontMapper registered fonts:"));
		assertTrue(text, Pattern.compile("\n[1-9][0-9]* fonts\n").matcher(text).find());
		assertTrue(text, text.contains("UnicodeFontMapper.getFontPath returns [/"));
	}

	/**
	 * Runs {@link Run} in a JVM of its own, on this display, and returns the name=value lines it
	 * printed, once it exited with 0.
	 */
	private Map<String, String> start(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"), Run.class.getName()));
		command.addAll(List.of(args));
		File output = tmp.newFile();
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		try {
			boolean exited = process.waitFor(60, TimeUnit.SECONDS);
			String printed = Files.readString(output.toPath());
			assertTrue("did not exit:\n" + printed, exited);
			assertEquals(printed, 0, process.exitValue());
			Map<String, String> values = new HashMap<>();
			for (Matcher m = Pattern.compile("(?m)^(\\w+)=(.*)$").matcher(printed); m.find();) {
				values.put(m.group(1), m.group(2));
			}
			return values;
		} finally {
			process.destroyForcibly();
		}
	}

	private Properties load(String name) throws Exception {
		Properties values = new Properties();
		try (InputStream is = Files.newInputStream(new File(tmp.getRoot(), name).toPath())) {
			values.load(is);
		}
		return values;
	}

	/**
	 * Starts the program through its main, prints what its window shows and cancels the chooser of
	 * File > Save As; given a representation, chooses it and moves the window. Then closes the
	 * window, as the user does, which exits the program.
	 */
	public static final class Run {

		public static void main(String[] args) throws Exception {
			Sensitivities.main(new String[0]);
			SensitivityPlotsFrame window = (SensitivityPlotsFrame) Arrays.stream(Frame.getFrames())
					.filter(f -> f instanceof SensitivityPlotsFrame && f.isShowing()).findFirst().get();
			JMenu file = window.getJMenuBar().getMenu(0);
			ExecutorService dialogs = Executors.newSingleThreadExecutor();
			Future<String> chooser = Screens.answerNextDialog(dialogs, null);
			SwingUtilities.invokeLater(file.getItem(0)::doClick);
			System.out.println("save_as=" + chooser.get(10, TimeUnit.SECONDS));
			dialogs.shutdown();

			SwingUtilities.invokeAndWait(() -> {
				JTabbedPane tabs = Screens.find(window.getContentPane(), JTabbedPane.class, null);
				JComboBox<?> representation = Screens.find(window.getContentPane(), JComboBox.class,
						String.valueOf(Representation.PER_UNIT_LETHARGY));
				System.out.println("title=" + window.getTitle());
				System.out.println("menu=" + file.getText() + ": " + file.getItem(0).getText() + ", " + file.getItem(1).getText());
				System.out.println("tabs=[" + tabs.getTitleAt(0) + (tabs.getTabCount() > 1 ? ", ...]" : "]")
						+ (Screens.find(tabs, SensitivityPlotsPanel.class, null) != null ? " holding a SensitivityPlotsPanel" : ""));
				System.out.println("bounds=" + window.getX() + "," + window.getY() + "," + window.getWidth() + "," + window.getHeight());
				System.out.println("representation=" + ((Representation) representation.getSelectedItem()).name());
				if (args.length > 0) {
					representation.setSelectedItem(Representation.valueOf(args[0]));
					window.setBounds(10, 20, 700, 500);
				}
			});
			SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		}
	}
}
