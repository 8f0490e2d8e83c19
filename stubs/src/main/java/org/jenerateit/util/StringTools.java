// Stand-in for the outside utility library's string constants.
package org.jenerateit.util;

public final class StringTools {

	public static final String NEWLINE = System.lineSeparator();

	private StringTools() {
	}
}
