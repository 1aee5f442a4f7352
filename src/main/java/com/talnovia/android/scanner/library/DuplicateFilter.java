/*
 * Confirms decodes by repetition: isDuplicate returns true only for a string's second sighting
 * since the last clear, then empties the list. For example, "A", "B", "A" gives false, false,
 * true.
 */
package com.talnovia.android.scanner.library;

import java.util.ArrayList;
import java.util.List;

class DuplicateFilter {

	private List<String> seen;
	private static DuplicateFilter instance = null;
	
	
	private DuplicateFilter() {
		seen = new ArrayList<String>();
	}
	

	public static DuplicateFilter getInstance() {
		if (instance == null) {
			instance = new DuplicateFilter();
		}
		return instance;
	}
	
	
	public boolean isDuplicate(String decode) {
		boolean duplicate = false;

		if (seen.contains(decode)) {
			duplicate = true;
			seen.clear();
		} else {
			seen.add(decode);
		}
		
		return duplicate;
	}

	
}
