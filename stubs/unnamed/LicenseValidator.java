/*
 * Stand-in for the maker's licence check, which this build can't have. It verifies no licence:
 * validate always refuses, so the program shows "License Validation Failed" and exits.
 */
package unnamed;

public class LicenseValidator {

	public static void loadLicense(byte[] license) {
	}

	public static void validate() throws Exception {
		throw new Exception("No licence could be verified.");
	}
}
