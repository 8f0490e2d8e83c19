// Stand-in for the outside library's resource helpers: creates generated files, keeps a file's generation
// properties for the session and whether generation made it (a persistent property).
package com.gs.vd.eclipse.core.resources;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public final class ResourceUtils {

	private static final QualifiedName GENERATED = new QualifiedName("com.vd.jenerateit-eclipse-core", "generated");
	private static final QualifiedName PROPERTIES = new QualifiedName("com.vd.jenerateit-eclipse-core", "properties");

	private ResourceUtils() {
	}

	/** Creates the file, empty, with its folders unless it exists, and marks it as generated. */
	public static void createGenerationResultResource(IFile file) throws CoreException {
		createFolder(file.getParent());
		if (!file.exists()) {
			file.create(new ByteArrayInputStream(new byte[0]), true, null);
		}
		markGenerationResource(file);
	}

	private static void createFolder(IContainer container) throws CoreException {
		if (IFolder.class.isInstance(container) && !container.exists()) {
			createFolder(container.getParent());
			IFolder.class.cast(container).create(true, true, null);
		}
	}

	public static SynchronizedTargetProperties getGenerationProperties(IFile file) throws CoreException {
		return (SynchronizedTargetProperties) file.getSessionProperty(PROPERTIES);
	}

	public static void setGenerationProperties(IFile file, SynchronizedTargetProperties properties) throws CoreException {
		file.setSessionProperty(PROPERTIES, properties);
	}

	public static boolean isResourceGenerated(IFile file) throws CoreException {
		return Boolean.parseBoolean(file.getPersistentProperty(GENERATED));
	}

	public static void markGenerationResource(IFile file) throws CoreException {
		file.setPersistentProperty(GENERATED, Boolean.TRUE.toString());
	}
}
