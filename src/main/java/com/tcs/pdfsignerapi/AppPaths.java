package com.tcs.pdfsignerapi;

import java.io.File;

/**
 * Folders of the application in the user's home: the application folder and its profiles.
 */
public class AppPaths {

	public static final String APPLICATION_DIR = System.getProperty("user.home") + File.separator + "FSPI";

	public static final String PROFILES_DIR = APPLICATION_DIR + File.separator + "Profiles";
}
