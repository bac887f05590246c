package unnamed;

/**
 * The signer certificate that was chosen: its key store alias, subject and serial number.
 */
public class CertificateData {

	private String alias;
	private String subject;
	private String serialNumber;

	public CertificateData(String alias, String subject, String serialNumber) {
		this.alias = alias;
		this.subject = subject;
		this.serialNumber = serialNumber;
	}

	public String getAlias() {
		return alias;
	}

	public String getSubject() {
		return subject;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
