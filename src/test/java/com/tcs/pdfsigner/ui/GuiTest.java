/*
 * A shared harness for Swing tests of SettingsManager. The static block loads that class once with
 * LicenseValidator mocked, copies every log message into a list, and installs a listener that
 * answers each newly opened dialog. A test queues its answers before the click that opens the
 * dialog. Each test runs on the event thread, so the modal dialog's nested event loop runs the
 * answer. Before each test the profiles folder and the recorded lists are emptied; after it, every
 * window is disposed.
 */
package com.tcs.pdfsigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import com.tcs.pdfsigner.utils.ProfileSettings;
import com.tcs.pdfsignerapi.AppPaths;

import unnamed.LicenseValidator;

/**
 * Opens SettingsManager behind the licence check, once per JVM, and answers the dialogs that it
 * opens: a plain message is recorded and closed, any other dialog gets the next queued answer, or
 * is closed when none is queued.
 */
abstract class GuiTest {

	static final String PASSWORD = "secret";
	/**
	 * Texts of every plain-message dialog, in the order they opened. Tests compare the whole list,
	 * so one unexpected message fails them.
	 */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Used first in, first out: each dialog that is not a plain message takes the head, so queue
	 * answers in the order their dialogs will open.
	 */
	private static final Queue<Consumer<Window>> answers = new ConcurrentLinkedQueue<Consumer<Window>>();
	static final File work = new File("target/work").getAbsoluteFile();
	static File pfx;

	static {
		// Loading the class while the mock is open runs SettingsManager's static initialisation
		// with LicenseValidator's static methods stubbed. The mock closes at the end of the try,
		// so it affects only that class loading.
		try (MockedStatic<LicenseValidator> licence = Mockito.mockStatic(LicenseValidator.class)) {
			Class.forName(SettingsManager.class.getName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				log.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			// Only window openings count here, and SettingsManager itself is skipped so each test
			// can drive it directly.
			if (e.getID() != WindowEvent.WINDOW_OPENED || e.getSource() instanceof SettingsManager) {
				return;
			}
			Window window = (Window) e.getSource();
			List<JOptionPane> panes = Start.all(window, JOptionPane.class);
			Consumer<Window> answer;
			// A pane whose message is a String counts as a plain message. A pane whose message is
			// an array, such as the PIN prompt, or a window with no pane at all, such as a file
			// chooser, takes a queued answer instead.
			if (!panes.isEmpty() && panes.get(0).getMessage() instanceof String) {
				messages.add((String) panes.get(0).getMessage());
				answer = Start::close;
			} else {
				answer = answers.isEmpty() ? Start::close : answers.poll();
			}
			// Deferred with invokeLater, so the answer runs after the opening event has been
			// handled, inside the modal dialog's own event loop.
			SwingUtilities.invokeLater(() -> answer.accept(window));
		}, AWTEvent.WINDOW_EVENT_MASK);
		work.mkdirs();
		// Built once per JVM; every profile made by storeProfile points at this file and its alias
		// signer.
		pfx = pkcs12(new File(work, "signer.p12"), "signer", "CN=PFX Signer, O=Test");
	}

	/**
	 * Runs each test on the event dispatch thread: a modal dialog then runs its own event loop
	 * there, in which the queued answers run.
	 */
	@RegisterExtension
	static final InvocationInterceptor ON_EVENT_THREAD = new InvocationInterceptor() {
		public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
				ExtensionContext extensionContext) throws Throwable {
			// Keeps a failure thrown on the event thread so it can be rethrown on the JUnit thread
			// and reported as the test's own failure.
			Throwable[] thrown = new Throwable[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					invocation.proceed();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			});
			if (thrown[0] != null) {
				throw thrown[0];
			}
		}
	};

	@BeforeEach
	void cleanProfiles() {
		// Empties the profiles folder, so each SettingsManager sees only the profiles that the
		// test itself stores.
		for (File f : new File(AppPaths.PROFILES_DIR).listFiles()) {
			f.delete();
		}
		messages.clear();
		log.clear();
		answers.clear();
	}

	@AfterEach
	void closeWindows() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** Runs a command with its output in target/work/commands.log; its exit code. */
	static int run(String... command) throws Exception {
		// Input comes from /dev/null, so a command that asks a question reads end of input instead
		// of waiting. The output of every command is appended to commands.log.
		return new ProcessBuilder(command).redirectErrorStream(true).redirectInput(new File("/dev/null"))
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(work, "commands.log"))).start().waitFor();
	}

	/** Makes a PKCS12 file with one key entry under the alias, with PASSWORD. */
	static File pkcs12(File file, String alias, String subject) {
		try {
			file.delete();
			// keytool generates an RSA key pair with a self-signed certificate, protected by
			// PASSWORD. Anything but exit code 0 fails the setup.
			assertEquals(0, run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-alias", alias, "-dname", subject, "-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASSWORD));
			return file;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a profile that a Save accepts as it is: folders and a PFX certificate. */
	static void storeProfile(String name, String reason) {
		ProfileSettings profile = new ProfileSettings();
		profile.setProfileName(name);
		profile.setInputDirectory(work.getPath());
		profile.setOutputDirectory(work.getPath());
		profile.setKeyStoreType("PKCS12");
		profile.setKeyStorePath(pfx.getPath());
		profile.setCertificateAlias("signer");
		profile.setCertificateSubject("CN=PFX Signer, O=Test");
		profile.setCertificateSerialNumber("1");
		profile.setReason(reason);
		profile.saveSettings();
	}

	static Properties stored(String name) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(AppPaths.PROFILES_DIR, name + ".properties"))) {
			p.load(in);
		}
		return p;
	}

	static void answer(Consumer<Window> answer) {
		answers.add(answer);
	}

	static Consumer<Window> choose(File file) {
		return w -> {
			// Selecting and then approving closes the chooser as if the user had picked the file,
			// so the opening call returns the approve option.
			JFileChooser chooser = Start.all(w, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	/** Fills the dialog's text fields in order, then presses the button. */
	static Consumer<Window> fill(String button, String... texts) {
		return w -> {
			List<JTextField> fields = Start.all(w, JTextField.class);
			for (int i = 0; i < texts.length; i++) {
				// Texts go to the fields in the order Start.all finds them, and a JPasswordField
				// counts as a JTextField, so the texts must follow the window's field order.
				fields.get(i).setText(texts[i]);
			}
			press(w, button);
		};
	}

	static Consumer<Window> select(String item) {
		return w -> {
			Start.all(w, JList.class).get(0).setSelectedValue(item, false);
			press(w, "OK");
		};
	}

	static void press(Container c, String text) {
		for (JButton b : Start.all(c, JButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
		fail("no button " + text);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(SettingsManager manager, String name) throws Exception {
		// Reads a private SettingsManager field by name. A wrong name throws NoSuchFieldException;
		// the cast to T is unchecked, so a wrong type fails only where the value is used.
		Field field = SettingsManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(manager);
	}
}
