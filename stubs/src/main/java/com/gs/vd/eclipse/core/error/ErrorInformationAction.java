// Stand-in for the outside library's action base: runs runWithThrows() and shows what it throws in an error
// dialog with the given message.
package com.gs.vd.eclipse.core.error;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public abstract class ErrorInformationAction extends Action {

	private final Shell shell;
	private final String errorMessage;

	public ErrorInformationAction(String text, ImageDescriptor image, Shell shell, String errorMessage) {
		super(text, image);
		this.shell = shell;
		this.errorMessage = errorMessage;
	}

	public abstract void runWithThrows() throws Exception;

	@Override
	public void run() {
		try {
			runWithThrows();
		}
		catch (Exception e) {
			ErrorDialog.openError(this.shell, getText(), this.errorMessage,
				new Status(IStatus.ERROR, "com.vd.jenerateit-eclipse-core", String.valueOf(e.getMessage()), e));
		}
	}
}
