package com.tcs.pdfsigner.signer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the stored profiles: each is a file named &lt;profile&gt;.properties.
 */
public class ProfileFilter {

	private static final String EXTENSION = ".properties";

	/** The names of the profiles in the folder, sorted; none when the folder can't be read. */
	public List<String> listProfiles(File folder) {
		List<String> profiles = new ArrayList<String>();
		String[] names = folder.list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(EXTENSION) && new File(folder, name).isFile()) {
					profiles.add(name.substring(0, name.length() - EXTENSION.length()));
				}
			}
		}
		Collections.sort(profiles);
		return profiles;
	}
}
