/*
 * Shows a node's last error and messages together in a JFace ErrorDialog. ErrorDialogAction wraps
 * an action body so that any Exception it throws ends up in that dialog, either recorded on a node
 * or shown alone.
 */
package com.vd.cc.eclipse.plugin.dialog;

import com.vd.cc.eclipse.plugin.config.tp.model.ServerReferenceNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the error and the messages of a node's last run.
 */
public final class CloudConnectorErrorDialog {

    private CloudConnectorErrorDialog() {
    }

    public static int openErrorDialog(Shell shell, ServerReferenceNode<?, ?> node) {
        // Works on a copy, so putting the error first leaves the node's own list unchanged.
        List<IStatus> children = new ArrayList<IStatus>(node.getMessages());
        if (node.getError() != null) {
            // String.valueOf turns a null exception message into the text "null".
            children.add(0, new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", String.valueOf(node.getError().getMessage()),
                    node.getError()));
        }
        // The summary is the first child's message: the error when there is one, otherwise the
        // first message. A node with neither has no child here, so get(0) throws.
        MultiStatus status = new MultiStatus("com.vd.cc-eclipse-plugin", 0, children.toArray(new IStatus[children.size()]),
                children.get(0).getMessage(), null);
        // The dialog is titled with the node's name, the mask lists children of all three
        // severities, and the dialog's return code is passed back.
        return ErrorDialog.openError(shell, node.getName(), null, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
    }

    /**
     * An action that shows what runWithThrows() throws instead of losing it. With a node, the error lands on it.
     */
    public abstract static class ErrorDialogAction extends Action {

        private final Shell shell;
        /**
         * Null means the action belongs to no node, and run shows the exception alone.
         */
        private final ServerReferenceNode<?, ?> node;

        public ErrorDialogAction(Shell shell, String text, ImageDescriptor image, ServerReferenceNode<?, ?> node) {
            super(text, image);
            this.shell = shell;
            this.node = node;
        }

        public abstract void runWithThrows() throws Exception;

        @Override
        public void run() {
            try {
                runWithThrows();
            } catch (Exception e) {
                if (this.node != null) {
                    // The node keeps this error after the dialog closes, until a later setError
                    // replaces it.
                    this.node.setError(e);
                    openErrorDialog(this.shell, this.node);
                } else {
                    // Titled with the action's text. Only Exception is caught here; an Error
                    // leaves run.
                    ErrorDialog.openError(this.shell, getText(), null,
                            new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", String.valueOf(e.getMessage()), e));
                }
            }
        }
    }
}
