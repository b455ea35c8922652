/*
 * Format checks for a mobile number and a password; each returns false for null.
 */
package com.lanrator.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
	
	public static boolean validateMobileNo(String no) {
		
		boolean result = false;
		
		if (no == null) {
			result = false;
		} else {
			// Accepts exactly 11 digits that start with 13, 15, 147, or 18 followed by any digit
			// but 4 or 5, e.g. 13812345678.
			Pattern pattern = Pattern.compile("^(1(([35][0-9])|(47)|[8][01236789]))\\d{8}$");
	        Matcher matcher = pattern.matcher(no);
	
	        result = matcher.matches();
		}
		
        return result;
	}
	
	public static boolean validatePassword(String passwd) {
		if (passwd == null) {
			return false;
		}
		else {		
			return (passwd.length() >= 6 && passwd.length()<=18);
		}
	}
}
