// Stand-in for the outside library's marker on a generated file that was edited afterwards.
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class ModifiedFileMarker {

	private static final String TYPE = "modified_file";

	private ModifiedFileMarker() {
	}

	public static IMarker createMarker(IResource resource) throws CoreException {
		return Markers.create(resource, TYPE, IMarker.SEVERITY_WARNING,
			"The generated file was modified and is not overwritten");
	}

	public static void deleteMarker(IResource resource) throws CoreException {
		Markers.delete(resource, TYPE);
	}
}
