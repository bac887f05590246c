/*
 * Keeps one signing profile as string properties in memory and ties it to a file in the profiles
 * folder named after the current profile name. The typed getters and setters go through get and
 * set. get turns a missing key into an empty string, and set removes the key when given null.
 * Numbers and booleans are stored as text and parsed on every read. Call setProfileName before
 * loadSettings or saveSettings, because both resolve the file from the name at the moment they
 * run.
 */
package com.tcs.pdfsigner.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

import com.tcs.pdfsignerapi.AppPaths;

/**
 * One signing profile, stored as the properties file PROFILES_DIR/&lt;name&gt;.properties.
 * A new object names its profile "Default" and holds the defaults until loadSettings reads
 * the file over them.
 */
public class ProfileSettings {

	private static Logger logger = Logger.getLogger(ProfileSettings.class);

	/** Key of the PFX password's encryption. */
	private static final byte[] PASSWORD_KEY = "FSPI.Profile.Key".getBytes(StandardCharsets.UTF_8);

	/**
	 * Changing this makes loadSettings and saveSettings work on another file, while the settings
	 * already held stay as they are.
	 */
	private String profileName = "Default";
	/**
	 * Holds every setting, including Version and HashAlgorithm, as text; saveSettings writes out
	 * the whole map.
	 */
	private Properties settings = new Properties();

	public ProfileSettings() {
		// Set before any load. A profile saved without loading still records version 3.0 and
		// SHA-256, and a loaded file that has these keys replaces them.
		settings.setProperty("Version", "3.0");
		settings.setProperty("HashAlgorithm", "SHA-256");
	}

	private File getFile() {
		// The name is used as given, with .properties appended: profile Office maps to
		// PROFILES_DIR/Office.properties.
		return new File(AppPaths.PROFILES_DIR, profileName + ".properties");
	}

	/** Reads the profile's file; with no file yet the defaults stay. False when it can't be read. */
	public boolean loadSettings() {
		File file = getFile();
		// A name with no file yet is not an error. The object keeps what it already holds and
		// reports success.
		if (!file.exists()) {
			return true;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// load puts the file's keys over the current map without clearing it, so keys set
				// before the call and missing from the file survive.
				settings.load(in);
			} finally {
				// Closing in finally frees the file even when load throws; the IOException then
				// goes on to the catch below.
				in.close();
			}
			return true;
		} catch (IOException e) {
			logger.error("Could not read the profile " + file, e);
			return false;
		}
	}

	/** Writes every setting to the profile's file. False, with a log entry, when it can't. */
	public boolean saveSettings() {
		File file = getFile();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// store rewrites the whole file, with the profile name as the header comment
				// followed by the timestamp line that Properties adds.
				settings.store(out, "Profile " + profileName);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			logger.error("Could not save the profile " + file, e);
			return false;
		}
	}

	/** Encrypts the PFX password for storing in the profile, as Base64 text. */
	public String encryptPassword(String password) throws GeneralSecurityException {
		// Each call builds a new Cipher from the fixed key. It encrypts the UTF-8 bytes of the
		// password and Base64-encodes the result, so the value fits in a properties file. A null
		// password throws NullPointerException at getBytes.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
	}

	private String get(String key) {
		// A missing key reads as an empty string, so the string getters never return null.
		return settings.getProperty(key, "");
	}

	private void set(String key, String value) {
		// Null removes the key, so it is left out of the next saved file and reads back as an
		// empty string.
		if (value == null) {
			settings.remove(key);
		} else {
			settings.setProperty(key, value);
		}
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public float getVersion() {
		// Parsed on every call, so a non-numeric Version read from the file throws
		// NumberFormatException here.
		return Float.parseFloat(get("Version"));
	}

	public String getInputDirectory() {
		return get("InputDirectory");
	}

	public void setInputDirectory(String inputDirectory) {
		set("InputDirectory", inputDirectory);
	}

	public String getOutputDirectory() {
		return get("OutputDirectory");
	}

	public void setOutputDirectory(String outputDirectory) {
		set("OutputDirectory", outputDirectory);
	}

	public String getTokenName() {
		return get("TokenName");
	}

	public void setTokenName(String tokenName) {
		set("TokenName", tokenName);
	}

	public String getTokenLibrary() {
		return get("TokenLibrary");
	}

	public void setTokenLibrary(String tokenLibrary) {
		set("TokenLibrary", tokenLibrary);
	}

	public String getTokenSlot() {
		return get("TokenSlot");
	}

	public void setTokenSlot(String tokenSlot) {
		set("TokenSlot", tokenSlot);
	}

	public String getKeyStoreType() {
		return get("KeyStoreType");
	}

	public void setKeyStoreType(String keyStoreType) {
		set("KeyStoreType", keyStoreType);
	}

	public String getKeyStorePath() {
		return get("KeyStorePath");
	}

	public void setKeyStorePath(String keyStorePath) {
		set("KeyStorePath", keyStorePath);
	}

	public void setKeyStorePassword(String keyStorePassword) {
		set("KeyStorePassword", keyStorePassword);
	}

	public void setCertificateAlias(String certificateAlias) {
		set("CertificateAlias", certificateAlias);
	}

	public String getCertificateSubject() {
		return get("CertificateSubject");
	}

	public void setCertificateSubject(String certificateSubject) {
		set("CertificateSubject", certificateSubject);
	}

	public String getCertificateSerialNumber() {
		return get("CertificateSerialNumber");
	}

	public void setCertificateSerialNumber(String certificateSerialNumber) {
		set("CertificateSerialNumber", certificateSerialNumber);
	}

	public String getSignaturePosition() {
		return get("SignaturePosition");
	}

	public void setSignaturePosition(String signaturePosition) {
		set("SignaturePosition", signaturePosition);
	}

	public int getSignatureOffsetX() {
		// Unlike get, a missing offset defaults to "0" so parseInt always has a number to read. A
		// value stored as non-numeric text, including an empty one, throws NumberFormatException.
		return Integer.parseInt(settings.getProperty("SignatureOffsetX", "0"));
	}

	public void setSignatureOffsetX(int signatureOffsetX) {
		set("SignatureOffsetX", String.valueOf(signatureOffsetX));
	}

	public int getSignatureOffsetY() {
		return Integer.parseInt(settings.getProperty("SignatureOffsetY", "0"));
	}

	public void setSignatureOffsetY(int signatureOffsetY) {
		set("SignatureOffsetY", String.valueOf(signatureOffsetY));
	}

	public String getReason() {
		return get("Reason");
	}

	public void setReason(String reason) {
		set("Reason", reason);
	}

	public String getPlace() {
		return get("Place");
	}

	public void setPlace(String place) {
		set("Place", place);
	}

	public String getImagePath() {
		return get("ImagePath");
	}

	public void setImagePath(String imagePath) {
		set("ImagePath", imagePath);
	}

	public String getControlNumberOption() {
		return get("ControlNumberOption");
	}

	public void setControlNumberOption(String controlNumberOption) {
		set("ControlNumberOption", controlNumberOption);
	}

	public String getWatermarkOption() {
		return get("WatermarkOption");
	}

	public String getPageOption() {
		return get("PageOption");
	}

	public void setPageOption(String pageOption) {
		set("PageOption", pageOption);
	}

	public String getPageNumbers() {
		return get("PageNumbers");
	}

	public void setPageNumbers(String pageNumbers) {
		set("PageNumbers", pageNumbers);
	}

	public String getHashAlgorithm() {
		return get("HashAlgorithm");
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		set("HashAlgorithm", hashAlgorithm);
	}

	public boolean isSendEmail() {
		// Boolean.valueOf is true only for "true", in any case, so a missing key, which reads as
		// "", gives false.
		return Boolean.valueOf(get("SendEmail"));
	}

	public void setSendEmail(boolean sendEmail) {
		set("SendEmail", String.valueOf(sendEmail));
	}

	public String getMailServer() {
		return get("MailServer");
	}

	public void setMailServer(String mailServer) {
		set("MailServer", mailServer);
	}

	public String getMailPort() {
		return get("MailPort");
	}

	public void setMailPort(String mailPort) {
		set("MailPort", mailPort);
	}

	public String getMailFrom() {
		return get("MailFrom");
	}

	public void setMailFrom(String mailFrom) {
		set("MailFrom", mailFrom);
	}

	public String getMailSubject() {
		return get("MailSubject");
	}

	public void setMailSubject(String mailSubject) {
		set("MailSubject", mailSubject);
	}

	public String getMailMessageFile() {
		return get("MailMessageFile");
	}

	public void setMailMessageFile(String mailMessageFile) {
		set("MailMessageFile", mailMessageFile);
	}

	public String getMailingListFile() {
		return get("MailingListFile");
	}

	public void setMailingListFile(String mailingListFile) {
		set("MailingListFile", mailingListFile);
	}

	public String getMailingListType() {
		return get("MailingListType");
	}

	public void setMailingListType(String mailingListType) {
		set("MailingListType", mailingListType);
	}

	public String getExcelSheetName() {
		return get("ExcelSheetName");
	}

	public void setExcelSheetName(String excelSheetName) {
		set("ExcelSheetName", excelSheetName);
	}

	public boolean isAttachSignedFile() {
		return Boolean.valueOf(get("AttachSignedFile"));
	}

	public void setAttachSignedFile(boolean attachSignedFile) {
		set("AttachSignedFile", String.valueOf(attachSignedFile));
	}
}
