package com.tcs.pdfsigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The signer certificate from a PKCS#11 token: SoftHSM2 stands in for the token, reached through
 * p11-kit's proxy module, which numbers its slots from 17; the token initialised here is the first.
 */
class TokenTest extends GuiTest {

	static final String PIN = "1234";

	@Test
	void certificatesReadsTheTokenCertificate() throws Exception {
		File config = new File(System.getenv("SOFTHSM2_CONF"));
		File tokens = new File(work, "tokens");
		run("rm", "-rf", tokens.getPath());
		tokens.mkdirs();
		Files.write(config.toPath(), ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\n").getBytes());
		assertEquals(0, run("softhsm2-util", "--init-token", "--free", "--label", "signer", "--so-pin", "12345678",
				"--pin", PIN));
		File library = new ProcessBuilder("sh", "-c", "ls /usr/lib/*/p11-kit-proxy.so").start().inputReader()
				.lines().map(File::new).findFirst().get();

		File p12 = pkcs12(new File(work, "token.p12"), "token-signer", "CN=Token Signer, O=Test");
		KeyStore source = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(p12)) {
			source.load(in, PASSWORD.toCharArray());
		}
		File p11 = new File(work, "softhsm.cfg");
		Files.write(p11.toPath(), ("name=SoftHSM\nlibrary=" + library + "\nslot=17\n").getBytes());
		AuthProvider provider = (AuthProvider) Security.getProvider("SunPKCS11").configure(p11.getPath());
		KeyStore token = KeyStore.getInstance("PKCS11", provider);
		token.load(null, PIN.toCharArray());
		token.setKeyEntry("token-signer", source.getKey("token-signer", PASSWORD.toCharArray()), PIN.toCharArray(),
				source.getCertificateChain("token-signer"));
		provider.logout();

		storeProfile("Default", "");
		SettingsManager sm = new SettingsManager();
		sm.tokenNameCombo.setSelectedItem("Other");
		answer(choose(library));
		sm.tokenLibBrowseButton.doClick();
		sm.slotField.setText("17");
		answer(fill("OK", PIN));
		sm.certificatesButton.doClick();
		assertTrue(sm.certDetailsArea.getText().matches(
				"Subject - CN=Token Signer, O=Test\n-+\nSerial Number - [0-9A-F]+"), sm.certDetailsArea.getText());
		assertFalse(new File("pkcs11.cfg").exists());

		sm.saveButton.doClick();
		assertEquals(Arrays.asList("Successfully Saved Settings"), messages);
		assertEquals("token-signer", stored("Default").getProperty("CertificateAlias"));
	}
}
