/*
 * Stand-in for the outside library's EscapeUnescape (com.ai.ipu.basic), written from its
 * callers: escape works as JavaScript's escape(), so the page's unescape() restores the text.
 */
package com.ai.ipu.basic.string;

public class EscapeUnescape {

	private static final String KEPT = "@*_+-./";

	/** Letters, digits and @*_+-./ stay; other characters below 256 become %XX, the rest %uXXXX. */
	public static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length() * 3);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || KEPT.indexOf(c) >= 0) {
				out.append(c);
			} else if (c < 256) {
				out.append(String.format("%%%02X", (int) c));
			} else {
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}
}
