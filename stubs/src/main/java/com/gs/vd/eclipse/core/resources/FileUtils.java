// Stand-in for the outside library's file helpers: reads and writes a workspace file's content.
package com.gs.vd.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public final class FileUtils {

	private FileUtils() {
	}

	public static InputStream getContent(IFile file) throws CoreException {
		return file.getContents(true);
	}

	public static void setContent(IFile file, InputStream content) throws CoreException {
		setContent(file, content, true);
	}

	/** Text files keep their earlier content in the local history, binary ones do not. */
	public static void setContent(IFile file, InputStream content, boolean text) throws CoreException {
		int flags = IResource.FORCE | (text ? IResource.KEEP_HISTORY : IResource.NONE);
		if (file.exists()) {
			file.setContents(content, flags, null);
		}
		else {
			file.create(content, flags, null);
		}
	}
}
