// Stand-in for the outside library's model file dialog: the workspace's resources with the given files checked.
package com.gs.vd.eclipse.core.dialog;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;

public final class ModelResourcesSelectionDialog {

	private ModelResourcesSelectionDialog() {
	}

	public static ResourceSelectionDialog getDialog(Shell shell, List<IFile> selection) {
		ResourceSelectionDialog dialog = new ResourceSelectionDialog(shell, ResourcesPlugin.getWorkspace().getRoot(),
			"Select the model files");
		dialog.setInitialSelections(selection.toArray());
		return dialog;
	}
}
