/*
 * Filters a file chooser's list by file extension. Folders are always kept, so the user can still
 * browse into them.
 */
package com.tcs.pdfsigner.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets a file chooser show folders and the files with the given extensions, in any case.
 */
public class FileExtensionFilter extends FileFilter {

	private String[] extensions;
	private String description;

	public FileExtensionFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public FileExtensionFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		// The name and each extension are lower-cased, and a dot is put before the extension, so
		// "pfx" matches a.PFX but not files named pfx or apfx.
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
