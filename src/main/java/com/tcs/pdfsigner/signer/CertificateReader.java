package com.tcs.pdfsigner.signer;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.apache.log4j.Logger;

import unnamed.CertificateData;

/**
 * Loads the signer's key store, a PKCS12 file or a PKCS#11 token, and reads the certificate of
 * the entry that holds its private key. Its prompts are always on top, so that they show above
 * the settings dialog.
 */
public class CertificateReader {

	private static Logger logger = Logger.getLogger(CertificateReader.class);

	private String keyStorePath;
	private String alias;
	private X509Certificate certificate;

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	/**
	 * Loads the PKCS12 file with the password, or, for a token, the SunPKCS11 provider set up by
	 * pkcs11.cfg in the working directory; a null password asks the PIN. Returns false when the
	 * user cancels or the key store can't be loaded, after telling the user why.
	 */
	public boolean loadKeyStore(boolean token, String password) {
		try {
			KeyStore keyStore;
			if (token) {
				if (password == null) {
					JPasswordField pinField = new JPasswordField();
					if (show(new JOptionPane(new Object[] { "Token PIN", pinField }, JOptionPane.QUESTION_MESSAGE,
							JOptionPane.OK_CANCEL_OPTION), "Token Login") != JOptionPane.OK_OPTION) {
						return false;
					}
					password = new String(pinField.getPassword());
				}
				Provider provider = Security.getProvider("SunPKCS11").configure("pkcs11.cfg");
				keyStore = KeyStore.getInstance("PKCS11", provider);
				keyStore.load(null, password.toCharArray());
			} else {
				keyStore = KeyStore.getInstance("PKCS12");
				FileInputStream in = new FileInputStream(keyStorePath);
				try {
					keyStore.load(in, password.toCharArray());
				} finally {
					in.close();
				}
			}
			List<String> aliases = new ArrayList<String>();
			for (Enumeration<String> e = keyStore.aliases(); e.hasMoreElements();) {
				String entry = e.nextElement();
				if (keyStore.isKeyEntry(entry)) {
					aliases.add(entry);
				}
			}
			if (aliases.isEmpty()) {
				throw new KeyStoreException("No private key was found.");
			}
			alias = aliases.get(0);
			if (aliases.size() > 1) {
				JOptionPane pane = new JOptionPane("Select the signer certificate", JOptionPane.QUESTION_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION);
				pane.setWantsInput(true);
				pane.setSelectionValues(aliases.toArray());
				pane.setInitialSelectionValue(alias);
				if (show(pane, "Signer Certificate") != JOptionPane.OK_OPTION) {
					return false;
				}
				alias = (String) pane.getInputValue();
			}
			certificate = (X509Certificate) keyStore.getCertificate(alias);
			return true;
		} catch (Exception e) {
			String message = "Could not load the key store: " + e.getMessage();
			if (e.getCause() != null) {
				message += " (" + e.getCause().getMessage() + ")";
			}
			logger.error(message, e);
			show(new JOptionPane(message, JOptionPane.ERROR_MESSAGE), "Error");
			return false;
		}
	}

	public CertificateData getCertificateData() {
		return new CertificateData(alias, certificate.getSubjectDN().toString(),
				certificate.getSerialNumber().toString(16).toUpperCase());
	}

	private int show(JOptionPane pane, String title) {
		JDialog dialog = pane.createDialog(null, title);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		return value instanceof Integer ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
	}
}
