// Stand-in for the outside library's marker on a file that the targets of two generators claim.
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class DuplicatedTargetFileMarker {

	private static final String TYPE = "duplicated_target_file";

	private DuplicatedTargetFileMarker() {
	}

	public static IMarker createMarker(IResource resource, String owner, String other) throws CoreException {
		return Markers.create(resource, TYPE, IMarker.SEVERITY_ERROR,
			"The file is a target of generator '" + owner + "' and of generator '" + other + "'");
	}

	public static void deleteMarker(IResource resource) throws CoreException {
		Markers.delete(resource, TYPE);
	}
}
