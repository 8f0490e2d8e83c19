// Stand-in for the outside library's marker on a target whose transformation failed.
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class TransformationErrorMarker {

	private static final String TYPE = "transformation_error";

	private TransformationErrorMarker() {
	}

	public static IMarker createMarker(IResource resource, String message) throws CoreException {
		return Markers.create(resource, TYPE, IMarker.SEVERITY_ERROR, message);
	}

	public static IMarker createMarker(IResource resource, Throwable error) throws CoreException {
		return createMarker(resource, String.valueOf(error));
	}

	public static void deleteMarker(IResource resource) throws CoreException {
		Markers.delete(resource, TYPE);
	}
}
