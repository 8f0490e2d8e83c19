/*
 * Presents a tree of projects, their generators and the generators' virtual projects, built from
 * the server's project list merged into the local nodes that the Activator holds. Columns show the
 * workspace mapping, target count, execution time, memory and message counts. A ProjectLoadJob
 * fetches the remote list off the UI thread, reconciles it into the local nodes by id, and then
 * posts a refresh that sets the viewer input to the Activator's project set. Toolbar and
 * context-menu actions run, refresh, reset or remap nodes. updateActions enables them based on the
 * single selected node, held in an AtomicReference, and on whether JenerateIT jobs are running.
 * Job-change and configuration-change callbacks move their work onto the display thread with
 * asyncExec.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import com.gs.vd.eclipse.core.dialog.ModelResourcesSelectionDialog;
import com.gs.vd.eclipse.core.error.ErrorInformationAction;
import com.gs.vd.eclipse.core.job.JenerateITJob;
import com.gs.vd.eclipse.core.job.JenerateITJobI;
import com.gs.vd.eclipse.core.job.JenerateITWorkspaceJob;
import com.gs.vd.eclipse.core.job.MutexRule;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.JenerateITViewPartBase;
import com.vd.cc.eclipse.plugin.config.tp.model.BaseConfigurationNode;
import com.vd.cc.eclipse.plugin.config.tp.model.BaseConfigurationNodeI;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.IdNameNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ServerReferenceNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;
import com.vd.cc.eclipse.plugin.dialog.CloudConnectorErrorDialog;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.data.Generator;
import com.vd.communication.data.Project;
import com.vd.communication.data.ProjectList;
import com.vd.communication.data.VirtualProject;
import com.vd.communication.exception.CloudConnectorException;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.eclipse.ui.dialogs.ResourceSelectionDialog;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.jenerateit.util.StringTools;

/**
 * View part that is also notified by the Activator when a project's configuration changes; it
 * registers in init and unregisters in dispose.
 */
public class ProjectConfigurationView extends JenerateITViewPartBase implements Activator.ProjectConfigurationChangedListener {

    /**
     * Created in createPartControl and read by updateActions, so updateActions must not run before
     * the part control exists.
     */
    private IAction refresh = null;
    private IAction reset = null;
    private IAction run = null;

    private TreeViewer treeViewer = null;
    private IJobChangeListener jobListener = null;
    private ISelectionProvider selectionProvider = null;
    private ISelectionChangedListener selectionChangedListener = null;
    /**
     * The single selected ServerReferenceNode, or null when the selection is empty, has several
     * elements or holds another node type. The selection listener writes it and RunAction and
     * updateActions read it at action time.
     */
    private final AtomicReference<ServerReferenceNode<?, ?>> currentTreeSelection =
        new AtomicReference<ServerReferenceNode<?, ?>>();

    /**
     * Two fixed decimals with grouping, used by the execution-time column; for example 1234.5
     * formats as 1,234.50 in locales that use these symbols.
     */
    private final DecimalFormat df = new DecimalFormat("#,##0.00");

    @Override
    public void setFocus() {
        // Gives keyboard focus to the tree so that its keyboard cell editing works as soon as the
        // view is activated.
        this.treeViewer.getTree().setFocus();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void createPartControl(Composite parent) {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();

        // RunAction reads the current selection only when it runs, so it can be created before the
        // tree exists; updateActions toggles whether it is enabled.
        this.run = new RunAction(this.getSite().getShell());
        this.run.setToolTipText(Messages.ProjectConfigurationView_7);
        
        this.getViewSite().getActionBars().getToolBarManager().add(run);
        this.getViewSite().getActionBars().getMenuManager().add(run);
        helpSystem.setHelp(this.run, "com.vd.cc-eclipse-plugin.run"); //$NON-NLS-1$

        this.refresh = new ErrorInformationAction(Messages.ProjectConfigurationView_14,
                Activator.getDefault().getImageRegistry().getDescriptor(Activator.IMAGE_REFRESH), this.getSite().getShell(),
                Messages.ProjectConfigurationView_14) {
            @Override
            public void runWithThrows() throws Exception {
                // Disables refresh, reset and run before scheduling so that a second click cannot
                // queue another load while this one runs; the job listener or a selection change
                // re-enables them.
                updateActions(false);
                ProjectLoadJob job = new ProjectLoadJob();
                job.schedule();
            }

        };
        // Uses the action's own id as its command id, which lets a key binding be attached to the
        // refresh action.
        this.refresh.setActionDefinitionId(this.refresh.getId());
        this.refresh.setToolTipText(Messages.ProjectConfigurationView_16);

        this.getViewSite().getActionBars().getToolBarManager().add(refresh);
        this.getViewSite().getActionBars().getMenuManager().add(refresh);
        helpSystem.setHelp(this.refresh, "com.vd.cc-eclipse-plugin.refresh"); //$NON-NLS-1$

        // Appears only in the view menu, not on the toolbar, so a server reset is not a one-click
        // toolbar action.
        this.reset = new ErrorInformationAction(Messages.ProjectConfigurationView_12, null, this.getSite().getShell(),
                Messages.ProjectConfigurationView_13) {
            @Override
            public void runWithThrows() throws Exception {
                ProjectConfigurationView.this.reset();
            }

        };
        this.reset.setToolTipText(Messages.ProjectConfigurationView_19);

        this.getViewSite().getActionBars().getMenuManager().add(reset);
        helpSystem.setHelp(this.reset, "com.vd.cc-eclipse-plugin.reset"); //$NON-NLS-1$

        Action help = new Action(Messages.ProjectConfigurationView_10, Activator.getDefault().getImageRegistry()
                .getDescriptor(Activator.IMAGE_HELP)) {
            @Override
            public void run() {
                helpSystem.displayHelp("com.vd.cc-eclipse-plugin.project_overview");
            }
        };
        help.setToolTipText(Messages.ProjectConfigurationView_18);

        getViewSite().getActionBars().getToolBarManager().add(help);
        getViewSite().getActionBars().getMenuManager().add(help);

        // Two-column grid; the tree below spans both columns and grabs all free space.
        Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        this.treeViewer = new TreeViewer(composite, SWT.FULL_SELECTION);
        this.treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        this.treeViewer.getTree().setHeaderVisible(true);
        this.treeViewer.getTree().setLinesVisible(true);
        // The default ViewerComparator sorts siblings by their label text, so projects, generators
        // and virtual projects appear alphabetically and not in server order.
        this.treeViewer.setComparator(new ViewerComparator());


        this.treeViewer.setContentProvider(new ITreeContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean hasChildren(Object element) {
                // Any node type that implements BaseConfigurationNodeI can be expanded as long as
                // its child collection is not empty; all other elements are leaves.
                if (BaseConfigurationNodeI.class.isInstance(element)) {
                    return !BaseConfigurationNodeI.class.cast(element).getChildren().isEmpty();
                }
                return false;
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                if (BaseConfigurationNodeI.class.isInstance(parentElement)) {
                    return BaseConfigurationNodeI.class.cast(parentElement).getChildren()
                            .toArray();
                }
                return null;
            }

            @Override
            public Object getParent(Object element) {
                // VirtualProjectNode is checked first, so it uses its own getParent even if it is
                // also a BaseConfigurationNode; the viewer needs this parent chain to expand and
                // reveal elements.
                if (VirtualProjectNode.class.isInstance(element)) {
                    return VirtualProjectNode.class.cast(element).getParent();
                }
                if (BaseConfigurationNode.class.isInstance(element)) {
                    return BaseConfigurationNode.class.cast(element).getParent();
                }
                return null;
            }

            @Override
            public Object[] getElements(Object inputElement) {
                // The input is always the ProjectNode array that refresh() sets; a null input or
                // one that is not an array gives no root elements.
                if (inputElement != null && inputElement.getClass().isArray()) {
                    return (Object[])inputElement;
                }
                return null;
            }

        });

        ColumnViewerToolTipSupport.enableFor(this.treeViewer);
        TreeViewerFocusCellManager focusCellManager =
            new TreeViewerFocusCellManager(this.treeViewer, new FocusCellOwnerDrawHighlighter(this.treeViewer));
        ColumnViewerEditorActivationStrategy actStrategy = new ColumnViewerEditorActivationStrategy(this.treeViewer) {
            @Override
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                // Editing starts only when it is requested from code (such as editElement from the
                // context menu), on a key press, or on a selection click whose keyCode is Enter.
                // Ordinary mouse clicks select the row without opening the project dialog.
                if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
                    || event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
                    || (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION && event.keyCode == SWT.CR)) {
                    return true;
                }
                return false;
            }
        };

        // KEYBOARD_ACTIVATION lets the focus cell manager start an editor from the keyboard, in
        // addition to the activation events accepted above.
        TreeViewerEditor.create(this.treeViewer, focusCellManager, actStrategy, ColumnViewerEditor.KEYBOARD_ACTIVATION);

        // Name
        TreeViewerColumn tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText(Messages.ProjectConfigurationView_20);
        tvc.getColumn().setWidth(160);
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Builds the label as the node name plus a suffix. For a generator with a remote
                // counterpart, the suffix depends on how many model files are attached: one file
                // gives message 17 in parentheses, three files give "(3" followed by message 28
                // and ")", and none gives message 9.
                StringBuffer sb = new StringBuffer();
                if (ProjectNode.class.isInstance(element)) {
                    ProjectNode pn = ProjectNode.class.cast(element);
                    sb.append(pn.getName());
                    // A null remote reference marks a node that reload() found only locally, and
                    // message 0 is appended to its name.
                    if (pn.getRemoteProject() == null) {
                        sb.append(Messages.ProjectConfigurationView_0);
                    }
                } else if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode gn = GeneratorNode.class.cast(element);
                    sb.append(gn.getName());
                    if (gn.getRemoteGenerator() == null) {
                        sb.append(Messages.ProjectConfigurationView_0);
                    } else if (gn.getModelLocations() != null && !gn.getModelLocations().isEmpty()) {
                        if (gn.getModelLocations().size() == 1) {
                            sb.append(" (").append(Messages.ProjectConfigurationView_17).append(")");
                        } else {
                            sb.append(" (").append(gn.getModelLocations().size()).append(Messages.ProjectConfigurationView_28).append(")");
                        }
                    } else {
                        sb.append(" (").append(Messages.ProjectConfigurationView_9).append(")");
                    }
                } else if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode p = VirtualProjectNode.class.cast(element);
                    sb.append(p.getName());
                    if (p.getRemoteVirtualProject() == null) {
                        sb.append(Messages.ProjectConfigurationView_0);
                    }
                } else {
                    // Unexpected element types are shown with their class name rather than a blank
                    // cell, so a wrong node in the tree is visible.
                    sb.append("<unknown element '").append(element.getClass()).append("'>");
                }
                return sb.length() > 0 ? sb.toString() : null;
            }

            @Override
            public Color getForeground(Object element) {
                // Red marks what blocks a run: a generator with no model files, or a virtual
                // project whose workspace project is missing or closed (isAccessible is false).
                if (GeneratorNode.class.isInstance(element) && (GeneratorNode.class.cast(element).getModelLocations() == null || GeneratorNode.class.cast(element).getModelLocations().isEmpty())) {
                    return getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
                } else if (VirtualProjectNode.class.isInstance(element) && (VirtualProjectNode.class.cast(element).getWorkspaceProject() == null || !VirtualProjectNode.class.cast(element).getWorkspaceProject().isAccessible())) {
                    return getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
                } else {
                    return super.getForeground(element);
                }
            }

            @Override
            public Image getImage(Object element) {
                if (ProjectNode.class.isInstance(element)) {
                    ProjectNode node = ProjectNode.class.cast(element);
                    // Order of precedence: a recorded error wins over invalidity, and invalidity
                    // wins over OK. A project with an error that is also invalid shows only the
                    // error icon.
                    if (node.getError() != null) {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_TEST_ERROR);
                    } else if (!node.isValid()) {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_TEST_INVALID);
                    } else {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_TEST_OK);
                    }
                } else if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode node = GeneratorNode.class.cast(element);
                    // A generator counts as failed either from a stored error or from at least one
                    // error-level log message, the same count that the i/w/e column shows last.
                    if (node.getError() != null || node.getErrorMessages() > 0) {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_VD_ICON_ERROR);
                    } else if (!node.isValid()) {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_VD_ICON_INVALID);
                    } else {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_VD_ICON_OK);
                    }
                } else if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode node = VirtualProjectNode.class.cast(element);
                    if (!node.isValid()) {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_PROJECT_INVALID);
                    } else {
                        return Activator.getDefault().getImageRegistry()
                                .get(Activator.IMAGE_VD_ICON_OK);
                    }
                }

                return super.getImage(element);
            }

            @Override
            public Image getToolTipImage(Object object) {
                if (GeneratorNode.class.isInstance(object)) {
                    return Activator.getDefault().getImageRegistry()
                            .get(Activator.IMAGE_VD_ICON);
                } else {
                    return super.getToolTipImage(object);
                }
            }

            @Override
            public String getToolTipText(Object element) {
                if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode node = GeneratorNode.class.cast(element);
                    StringBuffer sb = new StringBuffer();
                    // Tooltip lists the generator name followed by the full workspace path of each
                    // model file, one per line, or message 11 when none is attached.
                    sb.append(node.getName()).append(StringTools.NEWLINE);
                    if (!node.getModelLocations().isEmpty()) {
                        for (IFile file : node.getModelLocations()) {
                            sb.append(" - ").append(file.getFullPath()).append(StringTools.NEWLINE);
                        }
                    } else {
                        sb.append(Messages.ProjectConfigurationView_11).append(StringTools.NEWLINE);
                    }
                    return sb.toString();
                } else {
                    return super.getToolTipText(element);
                }
            }

            @Override
            public Color getToolTipForegroundColor(
                    Object object) {
                // Matches the red label colour of the name column, so the tooltip of a generator
                // without model files is red as well.
                if (GeneratorNode.class.isInstance(object)
                        && GeneratorNode.class.cast(object).getModelLocations().isEmpty()) {
                    return getSite().getShell().getDisplay()
                            .getSystemColor(SWT.COLOR_RED);
                } else {
                    return super.getToolTipForegroundColor(object);
                }
            }

        });

        // Workspace project
        tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText(Messages.ProjectConfigurationView_21);
        tvc.getColumn().setWidth(160);
        // Column index 1; the context-menu mapping action edits this column with editElement(vp,
        // 1), so moving it changes which column that action opens.
        tvc.setEditingSupport(new EditingSupport(this.treeViewer) {

            @Override
            protected void setValue(Object element, Object value) {

                if (VirtualProjectNode.class.isInstance(element)) {
                    // The value is the IProject returned by ProjectDialogCellEditor.openDialogBox,
                    // or null when the dialog returned nothing. update with null properties
                    // refreshes every label of the row, so the red colour and target count follow
                    // at once.
                    VirtualProjectNode.class.cast(element).setWorkspaceProject((IProject) value);
                    ProjectConfigurationView.this.treeViewer.update(element, null);
                }
            }

            @Override
            protected Object getValue(Object element) {
                if (VirtualProjectNode.class.isInstance(element)) {
                    return VirtualProjectNode.class.cast(element).getWorkspaceProject();
                }
                return null;
            }

            @Override
            protected CellEditor getCellEditor(Object element) {
                if (VirtualProjectNode.class.isInstance(element)) {
                    // A new editor is created for each edit and seeded with the current mapping,
                    // so a cancelled dialog puts back the existing project.
                    return new ProjectDialogCellEditor(ProjectConfigurationView.this.treeViewer.getTree(),
                            VirtualProjectNode.class.cast(element).getWorkspaceProject());
                }
                return null;
            }

            @Override
            protected boolean canEdit(Object element) {
                // Only virtual projects can be mapped to a workspace project; the rows for
                // projects and generators stay read-only in this column.
                return VirtualProjectNode.class.isInstance(element);
            }
        });
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode p = VirtualProjectNode.class.cast(element);
                    // Unmapped virtual projects show message 6 in place of a project name.
                    return p.getWorkspaceProject() != null ? p.getWorkspaceProject().getName()
                            : Messages.ProjectConfigurationView_6;
                }
                return null;
            }

            @Override
            public Image getImage(Object element) {
                if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode p = VirtualProjectNode.class.cast(element);
                    if (p.getWorkspaceProject() != null) {
                        // Uses the decorating workbench provider so that the project icon shows
                        // the same decorations as in the workspace navigators.
                        return WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider()
                                .getImage(p.getWorkspaceProject());
                    }
                }
                return super.getImage(element);
            }
        });

        // Target count
        tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText(Messages.ProjectConfigurationView_22);
        tvc.getColumn().setWidth(60);
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode gn = GeneratorNode.class.cast(element);
                    // Generators show their target count, and virtual projects show their load
                    // target count; project rows stay empty.
                    return Integer.toString(gn.getTargetCount());
                } else if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode vpn = VirtualProjectNode.class.cast(element);
                    return Integer.toString(vpn.getLoadTargetCount());
                }
                return null;
            }

            @Override
            public Color getForeground(Object element) {
                if (VirtualProjectNode.class.isInstance(element)) {
                    VirtualProjectNode vpn = VirtualProjectNode.class.cast(element);
                    // Red when a virtual project has targets to load but no workspace project to
                    // receive them; with zero targets the missing mapping is not flagged here.
                    if (vpn.getWorkspaceProject() == null && vpn.getLoadTargetCount() > 0) {
                        return getSite().getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
                    }
                }
                return super.getForeground(element);
            }
        });

        // Execution time
        tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText(Messages.ProjectConfigurationView_23);
        tvc.getColumn().setWidth(60);
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode gn = GeneratorNode.class.cast(element);
                    // The stored time is divided by one million to give milliseconds and by one
                    // billion to give seconds. For example 2,500,000,000 gives 2500 ms, which is
                    // above 1000, so the cell shows 2.50 s; 350,000,000 gives 350.00 ms.
                    if (gn.getTime() / 1000000.0 > 1000) {
                        return df.format(gn.getTime() / 1000000000.0) + " s";
                    } else {
                        return df.format(gn.getTime() / 1000000.0) + " ms";
                    }
                }
                return null;
            }
        });

        // Memory
        tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText(Messages.ProjectConfigurationView_24);
        tvc.getColumn().setWidth(60);
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode gn = GeneratorNode.class.cast(element);
                    // Both values must pass a threshold before that unit is used, otherwise the
                    // next smaller unit applies. For in = 3,145,728 and out = 2,048, the MB test
                    // fails because of out, the KB test passes, and the cell shows 3072/2 KB.
                    // Integer division truncates.
                    if (gn.getMemoryIn() > 1024 * 1024 && gn.getMemoryOut() > 1024 * 1024) {
                        return Long.toString(gn.getMemoryIn() / (1024 * 1024)) + "/" + Long.toString(gn.getMemoryOut() / (1024 * 1024)) + " MB";
                    } else if (gn.getMemoryIn() > 1024 && gn.getMemoryOut() > 1024) {
                        return Long.toString(gn.getMemoryIn() / 1024) + "/" + Long.toString(gn.getMemoryOut() / 1024) + " KB";
                    } else {
                        return Long.toString(gn.getMemoryIn()) + "/" + Long.toString(gn.getMemoryOut()) + " bytes";
                    }
                }
                return null;
            }
        });

        // log messages count
        tvc = new TreeViewerColumn(this.treeViewer, SWT.LEFT);
        tvc.getColumn().setAlignment(SWT.LEFT);
        tvc.getColumn().setText("i/w/e");
        tvc.getColumn().setWidth(160);
        tvc.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                if (GeneratorNode.class.isInstance(element)) {
                    GeneratorNode gn = GeneratorNode.class.cast(element);
                    // Info, warning and error message counts separated by slashes, for example
                    // 4/1/0.
                    return Integer.toString(gn.getInfoMessages()) + "/" + Integer.toString(gn.getWarningMessages()) + "/" + Integer.toString(gn.getErrorMessages());
                }
                return null;
            }

        });

        this.selectionChangedListener = new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (event.getSelection() != null && IStructuredSelection.class.isInstance(event.getSelection())) {
                    // Cleared first so that an empty or multiple selection, or one holding another
                    // node type, leaves no stale node for the run action.
                    ProjectConfigurationView.this.currentTreeSelection.set(null);
                    IStructuredSelection ss = IStructuredSelection.class.cast(event.getSelection());

                    if (ss.size() == 1 && ServerReferenceNode.class.isInstance(ss.getFirstElement())) {
                        ProjectConfigurationView.this.currentTreeSelection.set(ServerReferenceNode.class.cast(ss.getFirstElement()));
                    }

                    // Passing true lets the enabled state follow the running JenerateIT jobs and
                    // the new selection.
                    updateActions(true);
                }
            }
        };
        this.treeViewer.addSelectionChangedListener(this.selectionChangedListener);

        
        MenuManager menuManager = new MenuManager();
        // The menu is emptied before each display and rebuilt from the current selection by the
        // listener below, so the action objects created inside it live only for that one menu.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                ISelection sel = ProjectConfigurationView.this.treeViewer.getSelection();
                if (IStructuredSelection.class.isInstance(sel)) {
                    IStructuredSelection ssel = IStructuredSelection.class.cast(sel);
                    if (ssel.size() == 1) {
                        Object o = ssel.getFirstElement();
                        // Run is offered only for nodes that still have a server counterpart; for
                        // local-only nodes it is left out of the menu.
                        if (ProjectNode.class.isInstance(o)) {
                            ProjectNode pn = ProjectNode.class.cast(o);
                            if (pn.getRemoteProject() != null) {
                                manager.add(ProjectConfigurationView.this.run);
                            }
                        } else if (GeneratorNode.class.isInstance(o)) {
                            GeneratorNode gn = GeneratorNode.class.cast(o);
                            if (gn.getRemoteGenerator() != null) {
                                manager.add(ProjectConfigurationView.this.run);

                                IAction addModel = new Action(Messages.ProjectConfigurationView_27) {
                                    public void run() {
                                        // The dialog is seeded with a copy of the current model
                                        // files, so changes made while it is open do not touch the
                                        // node before OK.
                                        ResourceSelectionDialog rsd = ModelResourcesSelectionDialog.getDialog(getSite().getShell(), new ArrayList<IFile>(gn.getModelLocations()));
                                        rsd.open();
                                        if (rsd.getReturnCode() == Dialog.OK) {
                                            Object[] result = rsd.getResult();
                                            // Only IFile results are kept and duplicates collapse
                                            // in the set. Confirming with nothing selected stores
                                            // an empty set, which turns the generator red;
                                            // cancelling leaves the node unchanged.
                                            Set<IFile> resultSet = new HashSet<IFile>();
                                            if (result != null) {
                                                for (Object o : result) {
                                                    if (IFile.class.isInstance(o)) {
                                                        resultSet.add(IFile.class.cast(o));
                                                    }
                                                }
                                            }
                                            gn.setModelLocations(resultSet);
                                            // The parent project row is updated as well as the
                                            // generator, so that any parent label or icon that
                                            // depends on the generator's state is redrawn.
                                            treeViewer.update(new Object[]{gn.getParent(), gn}, null);
                                        }
                                    }
                                };
                                manager.add(addModel);
                            }
                        } else if (VirtualProjectNode.class.isInstance(o)) {
                            final VirtualProjectNode vp = VirtualProjectNode.class.cast(o);
                            if (vp.getRemoteVirtualProject() != null) {
                                // Label changes between messages 29 and 30 depending on whether a
                                // workspace project is already mapped.
                                IAction select = new ErrorInformationAction(vp.getWorkspaceProject() != null ? Messages.ProjectConfigurationView_29 : Messages.ProjectConfigurationView_30,
                                        Activator.getDefault().getImageRegistry().getDescriptor(Activator.IMAGE_MAPPING),
                                                getSite().getShell(), Messages.ProjectConfigurationView_31) {

                                    @Override
                                    public void runWithThrows() throws Exception {
                                        // Opens the project dialog editor of column 1 as a
                                        // programmatic activation, which the activation strategy
                                        // always accepts.
                                        treeViewer.editElement(vp, 1);
                                    }
                                };
                                manager.add(select);

                                if (vp.getWorkspaceProject() != null) {
                                    IAction unmapAction = new ErrorInformationAction(
                                            Messages.ProjectConfigurationView_26,
                                            Activator.getDefault().getImageRegistry().getDescriptor(Activator.IMAGE_TRASH),
                                                                    getSite().getShell(),
                                                                    Messages.ProjectConfigurationView_32) {

                                        @Override
                                        public void runWithThrows() throws Exception {
                                            // Removes only the mapping; the virtual project node
                                            // stays in the tree and is shown red afterwards.
                                            vp.setWorkspaceProject(null);
                                            treeViewer.refresh(vp, true);
                                        }
                                    };
                                    manager.add(unmapAction);
                                }
                            }
                        }

                        // Checked separately from the type branches above, so a details entry can
                        // be added to any server-backed node that has an error or messages, in
                        // addition to the menu items already added.
                        if (ServerReferenceNode.class.isInstance(o)) {
                            final ServerReferenceNode<?, ?> serverNode = ServerReferenceNode.class.cast(o);
                            if (serverNode.getError() != null || serverNode.hasMessages()) {
                                Action detailsAction = new Action(Messages.ProjectConfigurationView_33,
                                        Activator.getDefault().getImageRegistry().getDescriptor(Activator.IMAGE_VD_ICON))  {
                                    @Override
                                    public void run() {
                                        CloudConnectorErrorDialog.openErrorDialog(getSite().getShell(), serverNode);
                                    }
                                };
                                manager.add(detailsAction);
                            }
                        }
                    }

                }
            }
        });
        Menu m = menuManager.createContextMenu(this.treeViewer.getTree());
        this.treeViewer.getTree().setMenu(m);

        // Attaches the project overview help context to the tree, so context help opened from the
        // tree goes to the same page as the help action.
        helpSystem.setHelp(this.treeViewer.getControl(), "com.vd.cc-eclipse-plugin.project_overview"); //$NON-NLS-1$

        this.jobListener = new JobChangeAdapter(){
            @Override
            public void done(IJobChangeEvent event) {
                // Only jobs of the JenerateITWorkspaceJob family trigger a refresh. done runs on
                // the thread that finished the job, so the viewer update is posted to the display
                // thread.
                if (event.getJob().belongsTo(JenerateITWorkspaceJob.JOB_FAMILY)) {
                    ProjectConfigurationView.this.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            updateActions(true);
                            // The refresh also updates labels, so execution time, memory and
                            // message counts written by the finished job appear.
                            ProjectConfigurationView.this.treeViewer.refresh(true);
                        }
                    });
                }
            }
        };
        Job.getJobManager().addJobChangeListener(this.jobListener);

        // the first project load job is scheduled with a delay of 1500 ms
        ProjectLoadJob job = new ProjectLoadJob();
        // The first load is delayed by 1500 ms; refresh and reset start their jobs without a
        // delay.
        job.schedule(1500L);
    }


    /**
     * With override false all three actions are disabled. With true, refresh and reset are enabled
     * only when the job manager finds no job of the JenerateITJobI family. Run also needs a
     * selected node that reports itself valid.
     */
    private void updateActions(boolean override) {
        Job[] currentRunningJenerateitJobs = Job.getJobManager().find(JenerateITJobI.JOB_FAMILY);
        this.refresh.setEnabled(override && currentRunningJenerateitJobs != null && currentRunningJenerateitJobs.length == 0);
        this.reset.setEnabled(this.refresh.isEnabled());
        ServerReferenceNode<?, ?> node = this.currentTreeSelection.get();
        this.run.setEnabled(this.refresh.isEnabled() && node != null && node.isValid());
    }

    @Override
    public void configurationChanged(final ProjectNode node) {
        // Can be called from any thread, so the work is posted to the display; BusyIndicator shows
        // a busy cursor while the tree is rebuilt.
        getSite().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                BusyIndicator.showWhile(getSite().getShell().getDisplay(), new Runnable() {
                    public void run() {
                        // The view may have been closed before the posted runnable runs, so a
                        // missing or disposed tree is skipped.
                        if (ProjectConfigurationView.this.treeViewer != null && !ProjectConfigurationView.this.treeViewer.getTree().isDisposed()) {
                            // A null node means the project set itself changed and the whole input
                            // is rebuilt; otherwise only that project's subtree and labels are
                            // refreshed.
                            if (node == null) {
                                refresh();
                            } else {
                                ProjectConfigurationView.this.treeViewer.refresh(node, true);
                            }
                        }
                    }

                });
            }
        });
    }

    private void refresh() {
        // Reads the Activator's current project set each time. The content provider only accepts
        // arrays, so the set is copied into a ProjectNode array.
        Object oldInput = this.treeViewer.getInput();

        Set<ProjectNode> newInput = Activator.getDefault().getProjects();
        if (oldInput == null) {
            this.treeViewer.setInput(newInput.toArray(new ProjectNode[newInput.size()]));
            // On the first load, three levels are expanded, which are projects, generators and
            // virtual projects, so the whole tree is visible.
            this.treeViewer.expandToLevel(3);
        } else {
            // On later loads the expanded paths are saved before the input is replaced and
            // restored after it, so reloading keeps what the user had opened.
            TreePath[] expandedTreePath = this.treeViewer.getExpandedTreePaths(); 
            this.treeViewer.setInput(newInput.toArray(new ProjectNode[newInput.size()]));
            this.treeViewer.setExpandedTreePaths(expandedTreePath);
        }
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        // Registers for configuration changes before createPartControl builds the tree, which is
        // why configurationChanged checks that the tree exists.
        super.init(site);
        Activator.getDefault().addProjectConfigurationChangedListener(this);
    }

    @Override
    public void dispose() {
        // Each listener is removed only if it was created, so disposing a view whose control was
        // never built does not fail on null.
        if (this.jobListener != null) {
            Job.getJobManager().removeJobChangeListener(this.jobListener);
        }

        if (this.selectionProvider != null) {
            getSite().setSelectionProvider(null);
        }

        if (this.selectionChangedListener != null) {
            this.treeViewer.removeSelectionChangedListener(this.selectionChangedListener);
        }

        // Unregisters from the Activator last, before the superclass disposes the part.
        Activator.getDefault().removeProjectConfigurationChangedListener(this);
        super.dispose();
    }

    /**
     * Linear search by id that skips nodes without an id and returns the first match, or null when
     * nothing matches or the collection is empty.
     */
    private static <T extends IdNameNode<?, ?>> T find(Collection<T> list, long id) {
        for (T element : list) {
            if (element.getId() != null && element.getId().compareTo(id) == 0) {
                return element;
            }
        }
        return null;
    }

    /**
     * Job that loads the project list from the server and merges it into the local nodes. It runs
     * under the view's instance rule, so two loads of the same view never overlap.
     */
    private class ProjectLoadJob extends JenerateITJob {

        public ProjectLoadJob() {
            // The no-argument form marks the job as a user job, the same as every call in this
            // view.
            this(true);
        }

        public ProjectLoadJob(boolean userJob) {
            super(Messages.ProjectConfigurationView_1, Job.SHORT, userJob, ProjectConfigurationView.this.rule);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                // Three subtasks are announced. Cancellation is checked between them, so a
                // cancelled job returns before the UI refresh is posted and the tree keeps its old
                // input.
                monitor.beginTask(this.getName(), 3);

                monitor.subTask(Messages.ProjectConfigurationView_2);
                if (monitor.isCanceled()) {return Status.CANCEL_STATUS;}
                reload();
                if (monitor.isCanceled()) {return Status.CANCEL_STATUS;}
                monitor.subTask(Messages.ProjectConfigurationView_3);
                if (monitor.isCanceled()) {return Status.CANCEL_STATUS;}
                monitor.subTask(Messages.ProjectConfigurationView_4);

                // Tree changes must happen on the display thread, so the refresh is posted there
                // and the job returns without waiting for it.
                getSite().getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        BusyIndicator.showWhile(getSite().getShell().getDisplay(), new Runnable() {
                            public void run() {
                                ProjectConfigurationView.this.refresh();
                            }
                        });
                    }
                });

            } catch (Throwable t) {
                // Any failure, including a connector or runtime error, becomes an ERROR status
                // with the cause attached, so the job manager reports it and nothing escapes the
                // job thread.
                return new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", Messages.ProjectConfigurationView_5, t);
            }

            return Status.OK_STATUS;
        }

        /**
         * Reconciles by id. Each remote project, generator and virtual project is matched to an
         * existing local node or a new one is created, and the name and remote reference are
         * overwritten from the server. Local projects and generators that no match claimed lose
         * their remote references and are removed.
         */
        private void reload() throws CoreException, CloudConnectorException, SecurityException, IOException {
            ProjectList remoteProjects = ConnectionFactory.getConnector().getProjects();
            Set<ProjectNode> localProjects = Activator.getDefault().getProjects();
            // A copy is used so that removing matches does not change the Activator's set during
            // the loop; whatever remains afterwards is the set of local projects that the server
            // no longer lists.
            Set<ProjectNode> unusedLocalProjects = new HashSet<ProjectNode>(localProjects);

            for (Project remoteProject : remoteProjects.getProjects()) {

                ProjectNode localProject = find(localProjects, remoteProject.getId());
                if (localProject == null) {
                    localProject = Activator.getDefault().createNewProject(remoteProject.getId(), remoteProject.getName());
                } else {
                    unusedLocalProjects.remove(localProject);
                }

                // The name is updated even for existing nodes, so a rename on the server replaces
                // the local name.
                localProject.setName(remoteProject.getName());
                localProject.setRemoteProject(remoteProject);

                // Snapshot taken before the generator loop, so generators created in that loop are
                // never in it and are never removed.
                Set<GeneratorNode> unusedLocalGenerators = new HashSet<GeneratorNode>(localProject.getChildren());
                for (Generator remoteGenerator : remoteProject.getGenerators()) {
                    GeneratorNode localGenerator = find(localProject.getChildren(), remoteGenerator.getId());
                    if (localGenerator == null) {
                        localGenerator = new GeneratorNode(localProject, remoteGenerator.getId(), remoteGenerator.getName());
                    } else {
                        unusedLocalGenerators.remove(localGenerator);
                    }

                    localGenerator.setName(remoteGenerator.getName());
                    localGenerator.setRemoteGenerator(remoteGenerator);

                    for (VirtualProject remoteVirtualProject : remoteGenerator.getVirtualprojects()) {
                        VirtualProjectNode localVirtualProject = find(localGenerator.getChildren(), remoteVirtualProject.getId());
                        if (localVirtualProject == null) {
                            localVirtualProject = new VirtualProjectNode(localGenerator, remoteVirtualProject.getId(),
                                    remoteVirtualProject.getName());
                        }

                        localVirtualProject.setName(remoteVirtualProject.getName());
                        localVirtualProject.setRemoteVirtualProject(remoteVirtualProject);
                    }
                }

                // Remote references are cleared on the generator and on all its virtual projects
                // before the generator is removed from the project.
                for (GeneratorNode unusedLocalGenerator : unusedLocalGenerators) {
                    unusedLocalGenerator.setRemoteGenerator(null);
                    for (VirtualProjectNode vpn : unusedLocalGenerator.getChildren()) {
                        vpn.setRemoteVirtualProject(null);
                    }
                    localProject.removeChild(unusedLocalGenerator);
                }
            }

            // Runs after all remote projects have been processed, so only projects that no remote
            // id matched are cleared and removed from the Activator.
            for (ProjectNode unusedLocalProject : unusedLocalProjects) {
                unusedLocalProject.setRemoteProject(null);
                Activator.getDefault().removeProject(unusedLocalProject);
            }
        }
    }

    private void reset() throws CoreException {
        ResetJob job = new ResetJob();
        // Actions are disabled before the job is scheduled, so refresh, reset and run cannot be
        // triggered again while the reset is pending.
        this.updateActions(false);
        job.schedule();
    }

    /**
     * Asks the server connector to reset. The rule is static, so reset jobs from all views wait
     * for one another, but they do not share the rule of the load job.
     */
    private static final class ResetJob extends JenerateITJob {

        private static final MutexRule rule = new MutexRule();

        public ResetJob() {
            super(Messages.ProjectConfigurationView_12, Job.SHORT, true, rule);
        }

        @Override
        public IStatus run(IProgressMonitor monitor) {

            monitor.beginTask(this.getName(), 1);

            try {
                // Any failure of the reset call ends the job with an ERROR status that carries
                // message 13 and the cause; the monitor is then not marked done.
                ConnectionFactory.getConnector().reset();
            } catch (Throwable t) {
                return new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", Messages.ProjectConfigurationView_13, t);
            }
            monitor.worked(1);

            monitor.done();
            return Status.OK_STATUS;
        }
    }

    /**
     * Schedules the node that is selected when the action runs, not the one present at
     * construction.
     */
    private class RunAction extends CloudConnectorErrorDialog.ErrorDialogAction {

        public RunAction(Shell shell) {
            super(shell, Messages.ProjectConfigurationView_34,
                    Activator.getDefault().getImageRegistry().getDescriptor(Activator.IMAGE_RUN_ALL), ProjectConfigurationView.this.currentTreeSelection.get());
        }

        @Override
        public void runWithThrows() throws Exception {
            ServerReferenceNode<?, ?> node = ProjectConfigurationView.this.currentTreeSelection.get();
            if (node != null) {
                // Disables the actions before scheduling the node; the job listener turns them
                // back on when a workspace job of the matching family finishes.
                ProjectConfigurationView.this.updateActions(false);
                node.schedule();
            } else {
                // Reaching this without a selection is not expected, because updateActions keeps
                // run disabled while no node is selected; the case is logged instead of thrown.
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Got an run event but no node is selected, check business logic"));
            }
        }
    }

    /**
     * Cell editor for the workspace-project column that opens a workspace project picker and
     * returns the chosen IProject, or the project it was created with.
     */
    private final class ProjectDialogCellEditor extends DialogCellEditor {
        private final IProject selection;

        public ProjectDialogCellEditor(Composite parent, IProject selection) {
            super(parent);
            this.selection = selection;
        }

        @Override
        protected Object openDialogBox(Control cellEditorWindow) {
            // Single selection limited to projects in the workspace root.
            FilteredResourcesSelectionDialog frsd = new FilteredResourcesSelectionDialog(ProjectConfigurationView.this.getSite().getShell(), false, ResourcesPlugin.getWorkspace().getRoot(), IResource.PROJECT);
            frsd.setTitle(Messages.ProjectConfigurationView_8);
            // The list opens already filtered with the pattern "?", so it shows projects without
            // the user typing first.
            frsd.setInitialPattern("?", FilteredResourcesSelectionDialog.NONE);
            frsd.setBlockOnOpen(true);
            frsd.setListLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
            frsd.setDetailsLabelProvider(new ILabelProvider() {
                private final ILabelProvider labelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();

                @Override
                public void removeListener(ILabelProviderListener listener) {
                }

                @Override
                public boolean isLabelProperty(Object element, String property) {
                    return false;
                }

                @Override
                public void dispose() {
                }

                @Override
                public void addListener(ILabelProviderListener listener) {
                }

                @Override
                public String getText(Object element) {
                    // The details line shows the project's description comment. If that lookup
                    // throws, for example when the adapter gives null or the description cannot be
                    // read, the catch falls through to the default workbench label.
                    if (IAdaptable.class.isInstance(element)) {
                        IProject p = IAdaptable.class.cast(element).getAdapter(IProject.class);
                        try {
                            return p.getDescription().getComment();
                        } catch (Exception e) {
                            // falls back to the default label below
                        }
                    }

                    return this.labelProvider.getText(element);
                }

                @Override
                public Image getImage(Object element) {
                    return this.labelProvider.getImage(element);
                }

            });
            // Highlights the currently mapped project when one exists.
            if (this.selection != null) {
                frsd.setInitialSelections(new IProject[]{this.selection});
            }
            int res = frsd.open();
            if (res == Window.OK) {
                Object[] result = frsd.getResult();
                // On OK the first result is returned; an empty result returns null, which setValue
                // stores as no mapping.
                return result != null && result.length > 0 ? result[0] : null;
            } else if (res == Window.CANCEL) {
                // On cancel the editor is deactivated and the original project is returned, so the
                // existing mapping stays.
                deactivate();
            }
            return this.selection;
        }
    }

    /**
     * Instance-wide rule shared by the load jobs of this view only. It is assigned when the view
     * is constructed, which is before createPartControl schedules the first load.
     */
    private final ISchedulingRule rule = new MutexRule();

}
