package org.brametro.sens.app.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds the components of a window and answers its dialogs, as a user does.
 */
final class Screens {

	private Screens() {
	}

	/**
	 * @return the first component of the type whose text, or first combo item, is the given one (any
	 *         when null).
	 */
	@SuppressWarnings("unchecked")
	static <T> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
					|| (c instanceof JComboBox && text.equals(String.valueOf(((JComboBox<?>) c).getItemAt(0)))))) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for the next modal dialog: a file chooser is answered by chooserAnswer then approved
	 * ("chooser"), or cancelled when chooserAnswer is null ("cancelled"); a message is closed and
	 * returned.
	 */
	static Future<String> answerNextDialog(ExecutorService executor, Consumer<JFileChooser> chooserAnswer) {
		return executor.submit(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JFileChooser fc = find(w, JFileChooser.class, null);
						if (fc != null) {
							SwingUtilities.invokeAndWait(() -> {
								if (chooserAnswer == null) {
									fc.cancelSelection();
								} else {
									chooserAnswer.accept(fc);
									fc.approveSelection();
								}
							});
							return chooserAnswer == null ? "cancelled" : "chooser";
						}
						JOptionPane pane = find(w, JOptionPane.class, null);
						SwingUtilities.invokeLater(w::dispose);
						return String.valueOf(pane.getMessage());
					}
				}
				Thread.sleep(50);
			}
			return "no dialog";
		});
	}
}
