// Stand-in for the outside library's target helpers.
package com.gs.vd.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public final class TargetUtils {

	private TargetUtils() {
	}

	/** The path beside an existing one-off target that takes its newer content, for example a/B.java.oneoff. */
	public static IPath getTargetOneOffPath(IPath path) {
		return path.addFileExtension("oneoff");
	}
}
