// Stand-in for the outside library's marker on an existing file that generation did not make.
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class ManualCreatedFileMarker {

	private static final String TYPE = "manual_created_file";

	private ManualCreatedFileMarker() {
	}

	public static IMarker createMarker(IResource resource) throws CoreException {
		return Markers.create(resource, TYPE, IMarker.SEVERITY_WARNING,
			"The file was not created by the generator and is not overwritten");
	}

	public static void deleteMarker(IResource resource) throws CoreException {
		Markers.delete(resource, TYPE);
	}
}
