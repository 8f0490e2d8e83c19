// Stand-in for the outside library's decorator: marks generated files in the workspace's views, and refreshes
// that mark for given resources.
package com.gs.vd.eclipse.core.decorator;

import com.gs.vd.eclipse.core.resources.ResourceUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.ui.PlatformUI;

public class JenerateITEclipseDecorator extends LabelProvider implements ILightweightLabelDecorator {

	public static final String ID = "com.vd.jenerateit-eclipse-core.decorator";

	@Override
	public void decorate(Object element, IDecoration decoration) {
		try {
			if (IFile.class.isInstance(element) && ResourceUtils.isResourceGenerated(IFile.class.cast(element))) {
				decoration.addSuffix(" [generated]");
			}
		}
		catch (CoreException e) {
			// an inaccessible file keeps its plain label
		}
	}

	public static void refresh(IResource[] resources) {
		IBaseLabelProvider decorator = PlatformUI.getWorkbench().getDecoratorManager().getBaseLabelProvider(ID);
		if (JenerateITEclipseDecorator.class.isInstance(decorator)) {
			JenerateITEclipseDecorator d = JenerateITEclipseDecorator.class.cast(decorator);
			d.fireLabelProviderChanged(new LabelProviderChangedEvent(d, resources));
		}
	}
}
