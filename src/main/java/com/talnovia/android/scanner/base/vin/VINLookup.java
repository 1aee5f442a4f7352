/*
 * Checks 17-character vehicle identification numbers against their check digit, and decodes a make
 * and a model year from them. checkVIN is static and needs no setup. lookup needs init to have run
 * once; init builds the single instance and fills the shared static make table from a
 * property-list asset. lookup takes the make from the longest matching prefix of up to four
 * characters. It takes the year from the character at index 9, shifted by 30 years when the
 * character at index 6 is a letter.
 */
package com.talnovia.android.scanner.base.vin;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VINLookup {
	
	// Index of the model year character
	private final static int VIN_YEAR_BASE_DIGIT = 9;
	
	// Index of the character that tells the two 30-year cycles apart:
	// a letter here means the later cycle
	private final static int VIN_YEAR_RANGE_DIGIT = 6;
	
	// The order here matches the mapping of each character to
	// a value in the arrays below
	private final static char[] VIN_ALPHABET = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	/**
	 * Each entry is the value of the character at the same index of VIN_ALPHABET; for example, 'A'
	 * at index 10 gives 1 and 'Z' at index 32 gives 9.
	 */
	private final static int[] VIN_CHARACTER_VALUES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9 };
	/**
	 * One weight per VIN position. Index 8, the check digit's own position, weighs 0, so the check
	 * digit never changes the sum it is compared with.
	 */
	private final static int[] VIN_CHECK_WEIGHTS = { 8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2 };
	
	
	public static boolean checkVIN(String vin) {
		boolean valid = false;

		// Any other length is invalid, and a null vin throws NullPointerException here.
		if (17 == vin.length()) {
			int sum = 0;
			for (int index = 0; index < 17; index++) {
				// look up the ordinality of the current character
				int value = 0;
				// The search leaves value at the character's index in VIN_ALPHABET, or at the
				// array's length when the character is absent. Lowercase letters and I, O and Q
				// are absent, so they fail the check.
				for (value = 0; value < VIN_ALPHABET.length; value++) {
					if (VIN_ALPHABET[value] == vin.charAt(index)) {
						break;
					}
				}
				
				// if we got to the end of the array then the character was invalid  
				if (VIN_ALPHABET.length == value) {
					return false;
				}
				
				// the last two characters have to be digits
				if (index > 14 && value > 9) {
					return false;
				}
				
				sum = sum + (VIN_CHARACTER_VALUES[value] * VIN_CHECK_WEIGHTS[index]);
			}
			// Example: a weighted sum of 351 leaves 351 % 11 = 10, so only 'X' at index 8 passes.
			sum = sum % 11;
			
			// A remainder of 10 needs its own test, since getNumericValue('X') is 33, never 10,
			// while getNumericValue('A') is 10, so only digits are compared with the remainder.
			if (sum == 10 && vin.charAt(8) == 'X') {
				valid = true;
			} else {
				if (Character.isDigit(vin.charAt(8)) && Character.getNumericValue(vin.charAt(8)) == sum) {
					valid = true;
				}
			}
		}
		
		return valid;
	}

	
	public class VINDetail {
		
		public final String vin;
		public final String make;
		public final String year;
		
		public VINDetail(String vin, String make, String year) {
			this.vin = vin;
			this.make = make;
			this.year = year;
		}
		
	}
	
	

	
	private final static int TAG_STRING = 2; 
	private final static int TAG_KEY = 1;
	
	private final static String WMI_MAP_FILE = "wmi.plist";
	/**
	 * Shared by all calls and replaced each time the constructor runs. Keys are VIN prefixes of
	 * two to four characters, and values are make names.
	 */
	private static HashMap wmiMap = null;

	private static VINLookup instance = null;
	private final Context context;
	
	private VINLookup(Context context) {
		
		this.context = context;
		
		// If parsing throws, the exception is only printed. The map keeps whatever pairs were
		// stored before the failure, and lookup falls back to "Unknown Make" for the rest.
		wmiMap = new HashMap();
		try {
			prepareWMIMap(wmiMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Returns null until init has been called.
	 */
	public static VINLookup instance() {
		return instance;
	}
	
	
	/**
	 * Only the first call's context is used; later calls change nothing.
	 */
	public static void init(Context context) {
		if (null == instance) {
			instance = new VINLookup(context);
		}
	}
	
	
	/**
	 * vin must have at least 10 characters, or charAt or substring throws
	 * StringIndexOutOfBoundsException. An unmapped year character yields "0", or "30" when index 6
	 * is a letter.
	 */
	public VINDetail lookup(String vin) {
		String year = Integer.toString(getVINYear(vin));
		// The 4-character prefix is tried before 3 and then 2, so a more specific entry wins over
		// a shorter one.
		String make = (String) wmiMap.get(vin.substring(0, 4));
		if (null == make) {
			make = (String) wmiMap.get(vin.substring(0, 3));
			if (null == make) {
				make = (String) wmiMap.get(vin.substring(0, 2));
				if (null == make) {
					make = "Unknown Make";
				}
			}
		}
		
		return new VINDetail(vin, make, year);
	}
	
	
	private void prepareWMIMap(HashMap map) throws XmlPullParserException, IOException {
		InputStream is = context.getAssets().open(WMI_MAP_FILE);
		InputStreamReader reader = new InputStreamReader(is);

		// String current keys
		String key = "";
		String string = "";
		
		// Track current tag
        int currentTag = 0;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(reader);
		 
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String tagname = xpp.getName(); 
				if (tagname.equals("key")) {
					currentTag = TAG_KEY;
				} else if (tagname.equals("string")) {
					currentTag = TAG_STRING;
				}
				break;
			case XmlPullParser.END_TAG:
				// A pair is stored at the end tag of a string element, pairing it with the text of
				// the key seen most recently. An empty string element produces no TEXT event, so
				// its key maps to "".
				if (currentTag == TAG_STRING) {
					map.put(key, string);
					key = "";
					string = "";
				}
				// Resetting after every end tag keeps whitespace text between elements from
				// overwriting key or string.
				currentTag = 0;
				break;
			case XmlPullParser.TEXT:
				if (currentTag == TAG_KEY) {
					key = xpp.getText();
				} else if (currentTag == TAG_STRING) {
					string = xpp.getText();
				}
				break;
			default:
				break;
		}
		eventType = xpp.next();
		}
		reader.close();
	}

	
	private static int getVINYear(String vin) {
		int year = 0;
		// Characters with no case, such as 'U', 'Z' or '0', leave year at 0.
		switch (vin.charAt(VIN_YEAR_BASE_DIGIT)) {
		case 'A':
			year = 1980;
			break;
		case 'B':
			year = 1981;
			break;
		case 'C':
			year = 1982;
			break;
		case 'D':
			year = 1983;
			break;
		case 'E':
			year = 1984;
			break;
		case 'F':
			year = 1985;
			break;
		case 'G':
			year = 1986;
			break;
		case 'H':
			year = 1987;
			break;
		case 'J':
			year = 1988;
			break;
		case 'K':
			year = 1989;
			break;
		case 'L':
			year = 1990;
			break;
		case 'M':
			year = 1991;
			break;
		case 'N':
			year = 1992;
			break;
		case 'P':
			year = 1993;
			break;
		case 'R':
			year = 1994;
			break;
		case 'S':
			year = 1995;
			break;
		case 'T':
			year = 1996;
			break;
		case 'V':
			year = 1997;
			break;
		case 'W':
			year = 1998;
			break;
		case 'X':
			year = 1999;
			break;
		case 'Y':
			year = 2000;
			break;
		case '1':
			year = 2001;
			break;
		case '2':
			year = 2002;
			break;
		case '3':
			year = 2003;
			break;
		case '4':
			year = 2004;
			break;
		case '5':
			year = 2005;
			break;
		case '6':
			year = 2006;
			break;
		case '7':
			year = 2007;
			break;
		case '8':
			year = 2008;
			break;
		case '9':
			year = 2009;
			break;
		default:
			break;
		}
		// Account for range overlap
		if (!Character.isDigit(vin.charAt(VIN_YEAR_RANGE_DIGIT))) {
			year = year + 30;
		}
		return year;
	}
	
	
}
