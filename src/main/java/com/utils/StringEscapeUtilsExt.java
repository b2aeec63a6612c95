package com.utils;

import java.util.Map;

import org.apache.commons.text.translate.AggregateTranslator;
import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.EntityArrays;
import org.apache.commons.text.translate.JavaUnicodeEscaper;
import org.apache.commons.text.translate.LookupTranslator;

/**
 * Java escaping for UTF-8 files: unlike commons-text's escapeJava, letters outside ASCII stay as
 * they are. Unescaping with commons-text's unescapeJava gives the value back.
 */
public class StringEscapeUtilsExt {

	private static final CharSequenceTranslator ESCAPE_JAVA_UTF8 = new AggregateTranslator(
			new LookupTranslator(Map.of("\"", "\\\"", "\\", "\\\\")),
			new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE),
			JavaUnicodeEscaper.below(32));

	private StringEscapeUtilsExt() {
		// utility class
	}

	/**
	 * A null value gives null. A trailing space is written as a Unicode escape, because Utf8Property trims
	 * each line it reads.
	 */
	public static String escapeJava(String value) {
		if (value == null) {
			return null;
		}
		String escaped = ESCAPE_JAVA_UTF8.translate(value);
		int end = escaped.length();
		while (end > 0 && escaped.charAt(end - 1) == ' ') {
			end--;
		}
		return escaped.substring(0, end) + "\\u0020".repeat(escaped.length() - end);
	}
}
