/*
 * Gathers app-wide constants: short flag strings, request codes, menu-type and tab indexes, an
 * intent extra key and a services key, plus two enums whose constants override toString to give
 * lowercase display text. Nothing here holds state; callers compare against or pass along these
 * values.
 */
package com.telrenor.hiprecision;

public class Constants {

	public static final String APP_NAME = "HiPrecision";

	public static final int MILLIS_IN_A_SECOND = 1000;

	public static final String FLAG_SINGLE_LOW = "l";
	public static final String FLAG_SINGLE_HIGH = "h";
	public static final String FLAG_DOUBLE_LOW = "ll";
	public static final String FLAG_DOUBLE_HIGH = "hh";

	public static final int REQUEST_CAMERA = 111;
	public static final int REQUEST_PICKIMAGE = 222;

	public static final String PDF_VIEW_URL = "http://docs.google.com/gview?embedded=true&url=";
	public static final String SERVICES = "services";

	public static final int MENUTYPE_ONLINE_RESULTS = 1;
	public static final int MENUTYPE_INFO_LAB_TEST = 2;
	public static final int MENUTYPE_BRANCHES = 3;
	public static final int MENUTYPE_HEALTH_WATCH = 4;

	public static final int ONLINE_RESULTS_TAB = 0;
	public static final int LAB_TEST_INFO_TAB = 1;
	public static final int HEALTH_WATCH_TAB = 3;

	public static final int MANILA_BRANCHES_TAB = 0;
	public static final int PROVINCE_BRANCHES_TAB = 1;
	public static final int BRANCHES_TAB = 2;

	public static final String EXTRA_CHANGE = "extraChange";

	/**
	 * Each constant overrides toString, so string concatenation or String.valueOf yields the
	 * lowercase word, while name() and valueOf still work with the upper-case identifier.
	 */
	public enum MenuType {
		HISTORY {
			public String toString() {
				return "history";
			}
		},
		SERVICE {
			public String toString() {
				return "service";
			}
		},
		BRANCHES {
			public String toString() {
				return "branches";
			}
		},
		HEALTHWATCH {
			public String toString() {
				return "healthwatch";
			}
		}
	}

	/**
	 * The text is lowercase and sometimes worded differently from the constant, such as
	 * EMAIL_ADDRESS giving "email address" and TEL_NUMBER giving "contact number", so valueOf of a
	 * toString result throws IllegalArgumentException for every constant.
	 */
	public enum ChangeType {
		USERNAME {
			public String toString() {
				return "username";
			}
		},
		PASSWORD {
			public String toString() {
				return "password";
			}
		},
		ADDRESS {
			public String toString() {
				return "address";
			}
		},
		EMAIL_ADDRESS {
			public String toString() {
				return "email address";
			}
		},
		MOBILE_NUMBER {
			public String toString() {
				return "phone number";
			}
		},
		TEL_NUMBER {
			public String toString() {
				return "contact number";
			}
		};
	}
}
