/*
 * Holds the fixed texts shown when the email server or its port is missing, or when the server is
 * not a valid IP address.
 */
package com.tcs.pdfsigner.utils;

/**
 * Messages shown for faults in the settings.
 */
public class ErrorMessages {

	public static final String INVALID_MAIL_SERVER = "Email Server should be a valid IP address.";

	public static final String MAIL_SERVER_NOT_SPECIFIED = "Email Server is not specified.";

	public static final String MAIL_PORT_NOT_SPECIFIED = "Email Server Port is not specified.";
}
