/*
 * Drives the settings program end to end, the way a user would. Most tests build a SettingsManager
 * on the event thread, queue dialog answers and click its controls. They then check its fields,
 * the recorded messages and the stored profile files. Two tests run Start in a JVM of its own with
 * a fresh home folder. Tests that save begin with storeProfile so the Default profile passes the
 * checks, and profile files are wiped before each test, so no test depends on another.
 */
package com.tcs.pdfsigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** One test a job of the program, each started where a user starts it. */
class JobsTest extends GuiTest {

	/** Runs the program in a JVM of its own with the home folder given. */
	static Process start(File home) throws Exception {
		home.mkdirs();
		// Overriding user.home makes AppPaths resolve its folders under the given home. The class
		// path is this JVM's own, and all output goes to out.txt in that home.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-cp",
				System.getProperty("java.class.path"), Start.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File(home, "out.txt")).start();
		// The test fails if the program has not ended by itself within 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p;
	}

	@Test
	void startCreatesTheFoldersOrSaysWhichFileIsInTheWay() throws Exception {
		File home = Files.createTempDirectory(work.toPath(), "home").toFile();
		start(home);
		assertTrue(new File(home, "FSPI/Profiles").isDirectory());

		File blocked = Files.createTempDirectory(work.toPath(), "home").toFile();
		// A plain file named FSPI stands where the folder should be; the program must print the
		// message below and end.
		new File(blocked, "FSPI").createNewFile();
		start(blocked);
		assertTrue(new String(Files.readAllBytes(new File(blocked, "out.txt").toPath()))
				.contains("File named \"FSPI\" exists in user home. Delete the file to proceed."));
	}

	@Test
	void opensOnTheStoredProfile() {
		// No answer is queued, so the test depends on the window opening straight on this single
		// stored profile.
		storeProfile("Default", "Approval");
		SettingsManager sm = new SettingsManager();
		assertTrue(sm.isShowing());
		assertEquals(3, sm.tabbedPane.getTabCount());
		assertEquals("Email Settings", sm.tabbedPane.getTitleAt(2));
		assertEquals(work.getPath(), sm.inputDirField.getText());
		assertEquals("Approval", sm.reasonField.getText());
		assertTrue(sm.certDetailsArea.getText().startsWith("Subject - CN=PFX Signer, O=Test"));
	}

	@Test
	void profileSelectorLoadsTheChosenProfileOrCloses() {
		storeProfile("Alpha", "first");
		storeProfile("Beta", "second");
		// With two profiles stored a selector opens, and the queued answer picks Beta, whose
		// reason then fills the field.
		answer(select("Beta"));
		assertEquals("second", new SettingsManager().reasonField.getText());

		// With no texts, fill only presses Cancel; the settings window then ends up disposed, so
		// it is no longer displayable.
		answer(fill("Cancel"));
		assertFalse(new SettingsManager().isDisplayable());
	}

	@Test
	void browsePicksTheInputAndOutputFolders() {
		SettingsManager sm = new SettingsManager();
		File in = new File(work, "in");
		File out = new File(work, "out");
		answer(choose(in));
		// Each answer is queued just before the click that opens its chooser, because answers are
		// used in order.
		sm.inputBrowseButton.doClick();
		answer(choose(out));
		sm.outputBrowseButton.doClick();
		assertEquals(in.getPath(), sm.inputDirField.getText());
		assertEquals(out.getPath(), sm.outputDirField.getText());
	}

	@Test
	void tokenNameFillsTheDefaultsAndEnablesItsControls() throws Exception {
		SettingsManager sm = new SettingsManager();
		JButton pfxButton = get(sm, "selectPfxButton");
		// Rainbow fills slot 10 and leaves the library empty, which produces one prompt asking for
		// the library; the test checks that this is the only message.
		sm.tokenNameCombo.setSelectedItem("Rainbow");
		assertEquals("10", sm.slotField.getText());
		assertEquals("", sm.tokenLibraryField.getText());
		assertEquals(Arrays.asList("Please browse and specify the location of the PKCS11 Library for selected Crypto Token."),
				messages);
		assertTrue(sm.certificatesButton.isEnabled());
		assertFalse(pfxButton.isEnabled());

		// Back at the first item, the certificates button is disabled again and the PFX button
		// enabled.
		sm.tokenNameCombo.setSelectedItem("Select Token");
		assertFalse(sm.certificatesButton.isEnabled());
		assertTrue(pfxButton.isEnabled());
	}

	@Test
	void browsePicksTheTokenLibrary() throws Exception {
		SettingsManager sm = new SettingsManager();
		sm.tokenNameCombo.setSelectedItem("Other");
		File library = new File(work, "token.so");
		library.createNewFile();
		answer(choose(library));
		sm.tokenLibBrowseButton.doClick();
		assertEquals(library.getPath(), sm.tokenLibraryField.getText());
	}

	@Test
	void selectPfxShowsTheSignerCertificate() throws Exception {
		SettingsManager sm = new SettingsManager();
		// The two texts go to the login dialog's path and password fields, in that order. The
		// serial number comes from the generated key pair, so it is only checked to be upper-case
		// hex.
		answer(fill("OK", pfx.getPath(), PASSWORD));
		((JButton) get(sm, "selectPfxButton")).doClick();
		assertTrue(sm.certDetailsArea.getText().matches(
				"Subject - CN=PFX Signer, O=Test\n-+\nSerial Number - [0-9A-F]+"), sm.certDetailsArea.getText());
	}

	@Test
	void signatureSettingsAreSavedAndShownAgain() throws Exception {
		storeProfile("Default", "");
		SettingsManager sm = new SettingsManager();
		((JComboBox<?>) get(sm, "pageCombo")).setSelectedItem("Others");
		((JTextField) get(sm, "pageRangeField")).setText("1,3");
		sm.signaturePositionCombo.setSelectedItem("Bottom Right");
		sm.offsetXField.setText("20");
		sm.offsetYField.setText("30");
		sm.reasonField.setText("Approved");
		sm.placeField.setText("Pune");
		File image = new File(work, "seal.png");
		image.createNewFile();
		answer(choose(image));
		sm.imageBrowseButton.doClick();
		sm.controlNumberCheck.setSelected(true);
		((JRadioButton) get(sm, "sha1Button")).doClick();
		// The save must give exactly the success message. A new SettingsManager then reads the
		// same Default profile and must show every value again.
		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Successfully Saved Settings"), messages);
		sm.dispose();

		sm = new SettingsManager();
		assertEquals("Others", ((JComboBox<?>) get(sm, "pageCombo")).getSelectedItem());
		assertEquals("1,3", ((JTextField) get(sm, "pageRangeField")).getText());
		assertEquals("Bottom Right", sm.signaturePositionCombo.getSelectedItem());
		assertEquals(Arrays.asList("20", "30", "Approved", "Pune", image.getPath()), Arrays.asList(sm.offsetXField.getText(),
				sm.offsetYField.getText(), sm.reasonField.getText(), sm.placeField.getText(), sm.imageField.getText()));
		assertTrue(sm.controlNumberCheck.isSelected());
		assertTrue(((JRadioButton) get(sm, "sha1Button")).isSelected());
	}

	@Test
	void emailSettingsAreSavedAndShownAgain() throws Exception {
		storeProfile("Default", "");
		SettingsManager sm = new SettingsManager();
		((JCheckBox) get(sm, "sendEmailCheck")).doClick();
		((JTextField) get(sm, "mailServerField")).setText("127.0.0.1");
		((JTextField) get(sm, "portField")).setText("2525");
		((JTextField) get(sm, "fromField")).setText("signer@example.com");
		((JTextField) get(sm, "subjectField")).setText("Signed files");
		File message = new File(work, "message.txt");
		message.createNewFile();
		answer(choose(message));
		((JButton) get(sm, "messageBrowseButton")).doClick();
		((JComboBox<?>) get(sm, "delimiterCombo")).setSelectedItem("Excel Workbook");
		File list = new File(work, "list.xls");
		list.createNewFile();
		answer(choose(list));
		((JButton) get(sm, "mailingListBrowseButton")).doClick();
		((JCheckBox) get(sm, "attachSignedCheck")).setSelected(true);
		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Successfully Saved Settings"), messages);
		sm.dispose();

		sm = new SettingsManager();
		assertTrue(((JCheckBox) get(sm, "sendEmailCheck")).isSelected());
		List<String> shown = Arrays.asList("mailServerField", "portField", "fromField", "subjectField", "messageField",
				"mailingListField", "sheetNameField");
		for (int i = 0; i < shown.size(); i++) {
			shown.set(i, ((JTextField) get(sm, shown.get(i))).getText());
		}
		assertEquals(Arrays.asList("127.0.0.1", "2525", "signer@example.com", "Signed files", message.getPath(),
				list.getPath(), "Sheet1"), shown);
		assertEquals("Excel Workbook", ((JComboBox<?>) get(sm, "delimiterCombo")).getSelectedItem());
		assertTrue(((JCheckBox) get(sm, "attachSignedCheck")).isSelected());
	}

	@Test
	void saveStopsAtTheFirstFaultOrWritesTheProfile() throws Exception {
		storeProfile("Default", "");
		SettingsManager sm = new SettingsManager();
		// Two faults at once: no input folder, and email turned on with no server. Only the input
		// folder message appears, so the checks stop at the first fault and the stored Reason
		// stays empty.
		sm.inputDirField.setText("");
		((JCheckBox) get(sm, "sendEmailCheck")).doClick();
		sm.reasonField.setText("Final");
		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Input Directory is not specified."), messages);
		assertEquals("", stored("Default").getProperty("Reason"));

		messages.clear();
		sm.inputDirField.setText(work.getPath());
		((JCheckBox) get(sm, "sendEmailCheck")).doClick();
		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Successfully Saved Settings"), messages);
		assertEquals("Final", stored("Default").getProperty("Reason"));
	}

	@Test
	void saveAsProfileWritesANewProfileThatTheNextStartOffers() throws Exception {
		storeProfile("Default", "");
		SettingsManager sm = new SettingsManager();
		sm.reasonField.setText("Office use");
		((JCheckBox) get(sm, "saveProfileCheck")).setSelected(true);
		answer(fill("Save", "Office"));
		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Successfully Saved Profile Office"), messages);
		// Default keeps its empty reason, because the new text went only to Office.properties.
		assertEquals("", stored("Default").getProperty("Reason"));
		sm.dispose();

		// Two profiles now exist, so the next window opens the selector, which is answered with
		// Office.
		answer(select("Office"));
		assertEquals("Office use", new SettingsManager().reasonField.getText());
	}

	@Test
	void exitEndsTheProgram() throws Exception {
		// A fresh home, so the program must start cleanly and end by itself with exit code 0.
		assertEquals(0, start(Files.createTempDirectory(work.toPath(), "home").toFile()).exitValue());
	}
}
