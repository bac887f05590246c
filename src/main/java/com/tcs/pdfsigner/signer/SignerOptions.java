package com.tcs.pdfsigner.signer;

/**
 * The choices that the settings offer for the token and the signature position.
 */
public class SignerOptions {

	public static final String[] TOKEN_NAMES = { "Select Token", "Alladin", "Rainbow", "Other" };

	public static final String[] SIGNATURE_POSITIONS = { "Top Left", "Top Center", "Top Right",
			"Center", "Bottom Left", "Bottom Center", "Bottom Right" };

	public static final String[] VALID_SIGNATURE_POSITIONS = SIGNATURE_POSITIONS;
}
