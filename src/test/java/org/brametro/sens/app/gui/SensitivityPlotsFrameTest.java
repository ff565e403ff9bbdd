package org.brametro.sens.app.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.brametro.sens.UnicodeFontMapper;
import org.brametro.sens.app.Sensitivities;
import org.brametro.sens.app.SensitivitiesSettings;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start of the desktop program, its window and what its exit keeps for the next start.
 */
public class SensitivityPlotsFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startOpensTheFrameAndTheNextStartRestoresWhatExitKept() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		new Sensitivities();
		SensitivityPlotsFrame frame = new SensitivityPlotsFrame();
		assertEquals("Sensitivities Plots", frame.getTitle());
		JMenu file = frame.getJMenuBar().getMenu(0);
		assertEquals("File", file.getText());
		assertEquals("Save As...", file.getItem(0).getText());
		assertEquals("Exit", file.getItem(1).getText());
		JTabbedPane tabs = Screens.find(frame.getContentPane(), JTabbedPane.class, null);
		assertEquals(1, tabs.getTabCount());
		assertEquals("Sensitivities", tabs.getTitleAt(0));
		assertTrue(Screens.find((SensitivitiesdummyHandbookPanel) tabs.getComponentAt(0), SensitivityPlotsPanel.class, null) != null);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertTrue(frame.getWidth() > 0.8 * screen.width && frame.getWidth() <= 0.9 * screen.width);

		// File > Save As runs the tab's save action, which opens its file chooser.
		ExecutorService dialogs = Executors.newSingleThreadExecutor();
		Future<String> chooser = Screens.answerNextDialog(dialogs, null);
		file.getItem(0).getAction().actionPerformed(null);
		assertEquals("cancelled", chooser.get(10, TimeUnit.SECONDS));
		dialogs.shutdownNow();

		// What the exit stores: panel settings, frame place, settings file.
		frame.setBounds(10, 20, 700, 500);
		((SensitivitiesdummyHandbookPanel) tabs.getComponentAt(0)).storeSettings();
		Frames.saveValues(frame);
		SensitivitiesSettings.getInstance().save();
		frame.dispose();

		assertEquals(new Rectangle(10, 20, 700, 500), new SensitivityPlotsFrame().getBounds());
		Settings reread = new Settings();
		reread.load(ResourceBundle.getBundle(Sensitivities.FACTORY_SETTINGS),
				new File(tmp.getRoot(), "sensitivitiesplots_1.0_settings.txt"));
		assertEquals("PER_UNIT_LETHARGY", reread.getString("sensitivities.representation"));
	}

	@Test
	public void unicodeFontMapperListsTheSystemFontsAndTheirPath() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UnicodeFontMapper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("UnicodeFontMapper registered fonts:"));
		assertTrue(text, Pattern.compile("\n[1-9][0-9]* fonts\n").matcher(text).find());
		assertTrue(text, text.contains("UnicodeFontMapper.getFontPath returns [/"));
	}
}
