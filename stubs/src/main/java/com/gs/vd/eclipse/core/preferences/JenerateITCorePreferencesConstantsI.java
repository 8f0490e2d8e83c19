// Stand-in for the outside library's preference keys (node com.vd.jenerateit-eclipse-core).
package com.gs.vd.eclipse.core.preferences;

public interface JenerateITCorePreferencesConstantsI {

	String SHOW_WARNING_MANUAL = "show_warning_manual";
	String SHOW_WARNING_MODIFIED = "show_warning_modified";
}
