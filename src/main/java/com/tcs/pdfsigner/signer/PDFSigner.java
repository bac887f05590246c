package com.tcs.pdfsigner.signer;

/**
 * The signer. SettingsManager uses only its class, whose class loader reads the licence.
 */
public class PDFSigner {
}
