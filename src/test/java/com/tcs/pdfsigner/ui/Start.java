package com.tcs.pdfsigner.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.mockito.MockedStatic;
import org.mockito.Mockito;

import unnamed.LicenseValidator;

/**
 * Starts the program as its main does, behind the licence check, in a JVM of its own and on its
 * event dispatch thread: each message it shows is printed and closed, then Exit is pressed.
 * Exit code 3: Exit did not end it.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && !(e.getSource() instanceof SettingsManager)) {
				Window window = (Window) e.getSource();
				for (JOptionPane pane : all(window, JOptionPane.class)) {
					System.out.println(pane.getMessage());
				}
				SwingUtilities.invokeLater(() -> close(window));
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
		SwingUtilities.invokeAndWait(() -> {
			try (MockedStatic<LicenseValidator> licence = Mockito.mockStatic(LicenseValidator.class)) {
				SettingsManager.main(args);
			}
			for (Window window : Window.getWindows()) {
				if (window instanceof SettingsManager) {
					((SettingsManager) window).exitButton.doClick();
				}
			}
		});
		System.exit(3);
	}

	static void close(Window w) {
		w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
