package com.tcs.pdfsigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;

import com.tcs.pdfsignerapi.AppPaths;

/** The rules that the jobs rest on, each seen through the dialog. */
class RulesTest extends GuiTest {

	/** Presses Save; what it showed and logged. */
	static List<String> save(SettingsManager sm) {
		messages.clear();
		log.clear();
		sm.saveButton.doClick();
		List<String> said = new ArrayList<String>(messages);
		said.addAll(log);
		return said;
	}

	static SettingsManager openStored() {
		storeProfile("Default", "");
		return new SettingsManager();
	}

	@Test
	void pageListMustBeDistinctPositiveNumbers() throws Exception {
		SettingsManager sm = openStored();
		((JComboBox<?>) get(sm, "pageCombo")).setSelectedItem("Others");
		JTextField range = get(sm, "pageRangeField");
		String[][] cases = { { "1, 3,7", "Successfully Saved Settings" },
				{ "2,2", "Same Page number (2) cannot be specified mulitple times." },
				{ "0", "Invalid Page number (0) is specified." },
				{ "1,,3", "Only comma-separated page numbers are acceptable." },
				{ "1,x", "Only comma-separated page numbers are acceptable." },
				{ "", "Please specify the page number." } };
		for (String[] c : cases) {
			range.setText(c[0]);
			assertEquals(Arrays.asList(c[1]), save(sm), c[0]);
		}
		assertEquals("1, 3,7", stored("Default").getProperty("PageNumbers"));
	}

	@Test
	void positionResetsAndLocksTheOffsets() throws Exception {
		SettingsManager sm = openStored();
		sm.offsetXField.setText("5");
		sm.offsetYField.setText("6");
		sm.signaturePositionCombo.setSelectedItem("Center");
		assertEquals("0", sm.offsetXField.getText());
		assertEquals("0", sm.offsetYField.getText());
		assertFalse(sm.offsetXField.isEditable() || sm.offsetYField.isEditable());
		sm.signaturePositionCombo.setSelectedItem("Top Center");
		assertFalse(sm.offsetXField.isEditable());
		assertTrue(sm.offsetYField.isEditable());
		sm.signaturePositionCombo.setSelectedItem("Bottom Left");
		assertTrue(sm.offsetXField.isEditable() && sm.offsetYField.isEditable());

		sm.offsetYField.setText("");
		assertEquals(Arrays.asList("Signature Offset Y is not specified.", "Signature Offset Y is not specified."),
				save(sm));
	}

	@Test
	void imageMustExistAndBeAnImageFile() throws Exception {
		SettingsManager sm = openStored();
		File text = new File(work, "seal.txt");
		File image = new File(work, "LOGO.Png");
		text.createNewFile();
		image.createNewFile();
		sm.imageField.setText(new File(work, "missing.png").getPath());
		assertEquals(Arrays.asList(new File(work, "missing.png") + " does not exist."), save(sm));
		sm.imageField.setText(text.getPath());
		assertEquals(Arrays.asList("Image file is not a valid. It should be a .BMP/.JPG/.JPEG/.GIF/.PNG file."), save(sm));
		sm.imageField.setText(image.getPath());
		assertEquals(Arrays.asList("Successfully Saved Settings"), save(sm));
	}

	@Test
	void tokenNeedsASlotAndAnExistingLibrary() throws Exception {
		SettingsManager sm = openStored();
		sm.tokenNameCombo.setSelectedItem("Other");
		sm.certificatesButton.doClick();
		assertEquals(Arrays.asList("Token Slot is not a valid number."), messages);
		sm.slotField.setText("1");
		sm.tokenLibraryField.setText(new File(work, "missing.so").getPath());
		messages.clear();
		sm.certificatesButton.doClick();
		assertEquals(Arrays.asList("Token library is not a valid file."), messages);
		assertEquals("", sm.certDetailsArea.getText());

		sm.tokenLibBrowseButton.doClick();
		assertEquals("", sm.tokenLibraryField.getText());
	}

	@Test
	void tokenDefaultsComeFromTheProfileOnlyWhileItLoads() throws Exception {
		File library = new File(work, "token.so");
		library.createNewFile();
		storeProfile("Default", "");
		Properties p = stored("Default");
		p.setProperty("TokenName", "Other");
		p.setProperty("TokenLibrary", library.getPath());
		p.setProperty("TokenSlot", "5");
		p.setProperty("Version", "2.0");
		try (FileOutputStream out = new FileOutputStream(new File(AppPaths.PROFILES_DIR, "Default.properties"))) {
			p.store(out, null);
		}
		SettingsManager sm = new SettingsManager();
		assertEquals(library.getPath(), sm.tokenLibraryField.getText());
		assertEquals("5", sm.slotField.getText());
		assertEquals(2, sm.tabbedPane.getTabCount());

		sm.tokenNameCombo.setSelectedItem("Alladin");
		assertEquals("0", sm.slotField.getText());
		sm.tokenNameCombo.setSelectedItem("Other");
		assertEquals("", sm.tokenLibraryField.getText());
		assertEquals("", sm.slotField.getText());
	}

	@Test
	void emailFieldsAreCheckedInOrder() throws Exception {
		SettingsManager sm = openStored();
		((JCheckBox) get(sm, "sendEmailCheck")).doClick();
		JTextField server = get(sm, "mailServerField");
		File message = new File(work, "message.txt");
		message.createNewFile();
		Object[][] steps = { { null, null, "Email Server is not specified." },
				{ server, "mail.example.com", "Email Server should be a valid IP address." },
				{ server, "127.0.0.1", "Email Server Port is not specified." },
				{ get(sm, "portField"), "25", "Email From Address is not specified" },
				{ get(sm, "fromField"), "signer@", "Email From Address is invalid." },
				{ get(sm, "fromField"), "signer@example.com", "Email Subject is not specified" },
				{ get(sm, "subjectField"), "Signed", "Email Message is not specified" },
				{ get(sm, "messageField"), "missing.txt", "Please check the Email Message file path - 'missing.txt'" },
				{ get(sm, "messageField"), message.getPath(), "Mailing List is not specified" },
				{ get(sm, "mailingListField"), message.getPath(), "Successfully Saved Settings" } };
		for (Object[] step : steps) {
			if (step[0] != null) {
				((JTextField) step[0]).setText((String) step[1]);
			}
			List<String> said = save(sm);
			assertEquals(step[2], said.get(0));
		}
		((JComboBox<?>) get(sm, "delimiterCombo")).setSelectedItem("Excel Workbook");
		((JTextField) get(sm, "sheetNameField")).setText("");
		assertEquals("Excel Worksheet Name is not specified", save(sm).get(0));

		messages.clear();
		server.setText("mail.example.com");
		sm.onServerFocusLost(null);
		assertEquals(Arrays.asList("Email Server should be a valid IP address."), messages);
		((JCheckBox) get(sm, "sendEmailCheck")).doClick();
		assertEquals("", server.getText());
		assertFalse(server.isEnabled());
	}

	@Test
	void numberFieldsTakeOnlyDigitsUpToTheirLength() throws Exception {
		SettingsManager sm = openStored();
		Document slot = sm.slotField.getDocument();
		sm.slotField.setText("123");
		slot.insertString(3, "4a", null);
		assertEquals("123", sm.slotField.getText());
		slot.insertString(3, "45", null);
		assertEquals("12345", sm.slotField.getText());
		slot.insertString(5, "6", null);
		assertEquals("12345", sm.slotField.getText());
		sm.offsetXField.setText("1234");
		assertEquals("0", sm.offsetXField.getText());
	}

	@Test
	void pfxPasswordGetsThreeTries() throws Exception {
		SettingsManager sm = openStored();
		JButton pfxButton = get(sm, "selectPfxButton");
		answer(fill("OK", pfx.getPath(), "wrong"));
		answer(fill("OK", pfx.getPath(), PASSWORD));
		pfxButton.doClick();
		assertEquals(1, messages.size());
		assertTrue(sm.certDetailsArea.getText().startsWith("Subject - CN=PFX Signer"));

		messages.clear();
		for (int i = 0; i < 3; i++) {
			answer(fill("OK", pfx.getPath(), "wrong"));
		}
		answer(fill("OK", pfx.getPath(), PASSWORD));
		pfxButton.doClick();
		assertEquals(3, messages.size());
		assertEquals("", sm.certDetailsArea.getText());
	}

	@Test
	void saveKeepsTheAliasAndNeedsAKeyStorePathForAPfx() throws Exception {
		SettingsManager sm = openStored();
		answer(fill("OK", pfx.getPath(), PASSWORD));
		((JButton) get(sm, "selectPfxButton")).doClick();
		assertEquals(Arrays.asList("Successfully Saved Settings"), save(sm));
		assertEquals("signer", stored("Default").getProperty("CertificateAlias"));

		sm.profile.setKeyStorePath("");
		assertEquals(Arrays.asList("Signer Certificate is not selected.", "Signer Certificate is not selected."),
				save(sm));
	}
}
