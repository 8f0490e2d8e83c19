// Part of the stand-in for the outside library's markers: creates and deletes problem markers of one type on a file.
package com.gs.vd.eclipse.core.marker;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

final class Markers {

	static final String PREFIX = "com.vd.jenerateit-eclipse-core.";

	private Markers() {
	}

	static IMarker create(IResource resource, String type, int severity, String message) throws CoreException {
		IMarker marker = resource.createMarker(PREFIX + type);
		marker.setAttribute(IMarker.SEVERITY, severity);
		marker.setAttribute(IMarker.MESSAGE, message);
		return marker;
	}

	static void delete(IResource resource, String type) throws CoreException {
		resource.deleteMarkers(PREFIX + type, true, IResource.DEPTH_ZERO);
	}
}
