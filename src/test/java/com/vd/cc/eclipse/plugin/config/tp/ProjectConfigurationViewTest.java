/*
 * Drives the project configuration view through its tree viewer, actions, context menu and modal
 * dialogs, and checks the node model behind it. Dialogs are answered from UI timers through
 * answer, because opening one blocks the calling code in its event loop. waitFor retries
 * assertions until asynchronous refreshes and jobs have caught up. Tests that change settings,
 * errors or projects put them back before returning, so later tests see the starting tree.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ProjectConfigurationViewTest extends ViewTestBase {

    /**
     * Depth first, indenting two spaces per level. The regex strips a trailing parenthesised
     * suffix, so "Java (1 model)" becomes "Java" and "Extra (known only locally)" becomes "Extra".
     */
    private static List<String> labels(TreeItem[] items, String indent, List<String> out) {
        for (TreeItem item : items) {
            out.add(indent + item.getText(0).replaceAll(" \\(.*\\)$", ""));
            labels(item.getItems(), indent + "  ", out);
        }
        return out;
    }

    @Test
    public void firstLoadShowsTheServersProjectsGeneratorsAndVirtualProjects() throws Exception {
        // TreeViewer creates child items when a parent is expanded, so without this only the root
        // rows would be listed.
        this.viewer.expandAll();
        // Sibling rows come in alphabetical order, such as "Java", "Other Java", "Readme". Two
        // generators may hold virtual projects with the same name.
        assertEquals(List.of("Library", "  Schema", "    sql", "Shop", "  Java", "    docs", "    sources", "  Other Java",
                "    sources", "  Readme", "    readme"), labels(this.viewer.getTree().getItems(), "", new ArrayList<String>()));
        assertEquals("Name", this.viewer.getTree().getColumn(0).getText());
        assertEquals("i/w/e", this.viewer.getTree().getColumn(5).getText());
    }

    /**
     * Answers the next dialog that opens within 10 s: once the answer says it is done, OK is pressed, and asked again
     * while the dialog stays open.
     */
    private static void answer(Predicate<Window> answer) {
        // The deadline is fixed once, when answer is called, not on each tick.
        long end = System.currentTimeMillis() + 10000;
        // timerExec runs on the UI thread, and a modal dialog's event loop still dispatches it, so
        // the runnable can act while the dialog blocks the test.
        Display.getCurrent().timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : Display.getCurrent().getShells()) {
                    // A null parent marks a top-level shell such as the workbench window. JFace
                    // stores its Window as the shell data, and only visible dialogs are answered.
                    if (shell.getParent() != null && shell.getData() instanceof Window && shell.isVisible()
                            && answer.test((Window) shell.getData())) {
                        // A synthetic Selection on the default button presses OK the way a click
                        // does.
                        shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        // Stop once OK closed the dialog; if it stays open, polling goes on and
                        // the predicate is asked again.
                        if (shell.isDisposed()) {
                            return;
                        }
                    }
                }
                // Polls every 100 ms until the 10 s deadline, after which an unanswered dialog
                // stays open.
                if (System.currentTimeMillis() < end) {
                    Display.getCurrent().timerExec(100, this);
                }
            }
        });
    }

    private static void waitFor(Runnable condition) throws InterruptedException {
        waitUntil(() -> {
            try {
                condition.run();
                return true;
            } catch (RuntimeException | AssertionError e) {
                return false;
            }
        });
    }

    @Test
    public void refreshMergesTheServersChangesAndKeepsExpandedRows() throws Exception {
        // Generator 10 of project 1 is the "Java" row under "Shop".
        GeneratorNode java = generator(1, 10);
        this.viewer.collapseAll();
        // Only this generator is expanded, so the later check shows that a refresh keeps the
        // expanded state of a node that still exists.
        this.viewer.expandToLevel(java, 1);
        try {
            // Renames project 1 to "Store", replaces generators 11 and 12 with a new generator 13,
            // moves project 2's entries to id 3 and renames virtual project 101.
            writeSettings(SETTINGS.replace("project.1=Shop", "project.1=Store").replace("generators=10,11,12", "generators=10,13")
                    .replace("project.2=", "project.3=").replace("project.2.", "project.3.")
                    + "\ngenerator.13=New\nvirtualproject.101=manual");
            action(Messages.ProjectConfigurationView_14).run();
            // Project 2 vanishing shows the refresh has applied; the jobs are then allowed to
            // finish.
            waitFor(() -> assertNull(project(2)));
            waitForJobs();
            assertEquals("Store", project(1).getName());
            assertEquals(List.of(10L, 13L), project(1).getChildren().stream().map(GeneratorNode::getId).toList());
            // The same GeneratorNode object is still in use after the refresh and carries the new
            // name, so existing nodes are updated in place.
            assertEquals("manual", java.getVirtualProject(101L).getName());
            assertEquals("Library", project(3).getName());
            assertTrue(this.viewer.getExpandedState(java));
            // Project 3 is a new node, so it starts collapsed even though it has the old project's
            // name.
            assertFalse(this.viewer.getExpandedState(project(3)));
        } finally {
            writeSettings(SETTINGS);
            action(Messages.ProjectConfigurationView_14).run();
            // Waiting for generator 11 to return makes sure the restored settings have been
            // applied before the next test.
            waitFor(() -> assertNotNull(generator(1, 11)));
            waitForJobs();
        }
    }

    @Test
    public void resetDisablesTheActionsWhileItRuns() throws Exception {
        GeneratorNode gn = generator(1, 10);
        IProject ws = workspaceProject("ws");
        // A model file is set first so that action _34 is enabled before the run starts, as the
        // next assertion requires.
        gn.setModelLocations(Set.of(write(ws, "r.model", "A")));
        select(gn);
        assertTrue(action(Messages.ProjectConfigurationView_34).isEnabled());
        action(Messages.ProjectConfigurationView_12).run();
        for (String action : new String[] {Messages.ProjectConfigurationView_12, Messages.ProjectConfigurationView_14,
                Messages.ProjectConfigurationView_34}) {
            // The action's text is the assertion message, so a failure names the action that
            // stayed enabled.
            assertFalse(action, action(action).isEnabled());
        }
        // Once the jobs are done, action _34 is enabled again.
        waitForJobs();
        assertTrue(action(Messages.ProjectConfigurationView_34).isEnabled());
    }

    @Test
    public void modelFilesAreChosenInTheDialog() throws Exception {
        GeneratorNode gn = generator(1, 10);
        // An empty set makes the generator invalid, and the label turns red.
        gn.setModelLocations(Set.of());
        IProject ws = workspaceProject("ws");
        IFile a = write(ws, "a.model", "A");
        IFile b = write(ws, "b.model", "B");
        TreeItem item = (TreeItem) this.viewer.testFindItem(gn);
        // Polled because the label is repainted only after the change notification is handled.
        waitFor(() -> assertEquals(SWT.COLOR_RED, color(item)));
        answer(d -> check(d, a));
        contextMenu(gn, Messages.ProjectConfigurationView_27);
        assertEquals(Set.of(a), gn.getModelLocations());
        assertEquals("Java (1 model)", item.getText(0));
        answer(d -> check(d, b));
        // Only b is ticked this time, yet both files are expected, so the dialog must start with
        // the current files already checked.
        contextMenu(gn, Messages.ProjectConfigurationView_27);
        assertEquals(Set.of(a, b), gn.getModelLocations());
        assertEquals("Java (2 models)", item.getText(0));
        assertFalse(SWT.COLOR_RED == color(item));
    }

    private static int color(TreeItem item) {
        // Mapped to SWT constants so that assertEquals compares ints instead of Color objects.
        return item.getForeground(0).equals(item.getDisplay().getSystemColor(SWT.COLOR_RED)) ? SWT.COLOR_RED : SWT.NONE;
    }

    /** Checks the file in the model file dialog, as a click on its check box does. */
    private static boolean check(Window dialog, IFile file) {
        try {
            // getDeclaredField looks only at the dialog's own class, not its superclasses. A
            // failed lookup becomes an IllegalStateException.
            Field f = dialog.getClass().getDeclaredField("selectionGroup");
            f.setAccessible(true);
            Object group = f.get(dialog);
            // Returning true lets answer press OK right after the check.
            group.getClass().getMethod("initialCheckListItem", Object.class).invoke(group, file);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for (Control c : parent.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Composite) {
                find((Composite) c, type, found);
            }
        }
        return found;
    }

    @Test
    public void virtualProjectIsMappedInTheCellEditorAndUnmapped() throws Exception {
        IProject ws = workspaceProject("ws");
        VirtualProjectNode vp = virtualProject(1, 10, 100);
        vp.setWorkspaceProject(null);
        waitForJobs();
        // The shell is activated and the tree focused before the context menu, so the menu acts on
        // the tree.
        this.view.getSite().getShell().forceActive();
        this.viewer.getTree().setFocus();
        // Action _30 is expected to put a Button in the tree; the click on it below opens the
        // dialog that answer handles.
        contextMenu(vp, Messages.ProjectConfigurationView_30);
        answer(d -> {
            Text pattern = find(d.getShell(), Text.class, new ArrayList<Text>()).get(0);
            // The text is set only when it differs, so later ticks leave the running filter alone.
            if (!ws.getName().equals(pattern.getText())) {
                pattern.setText(ws.getName());
            }
            if (!Job.getJobManager().isIdle()) {
                return false; // the dialog still filters its list
            }
            Table table = find(d.getShell(), Table.class, new ArrayList<Table>()).get(0);
            for (int i = 0; i < table.getItemCount(); i++) {
                // Picks the first row that starts with the project name and fires Selection, so
                // the dialog takes it as chosen.
                if (table.getItem(i).getText().startsWith(ws.getName())) {
                    table.setSelection(i);
                    table.notifyListeners(SWT.Selection, new Event());
                    return true;
                }
            }
            return false;
        });
        // Retried until the button exists. The click then blocks in the modal dialog until the
        // timer presses OK.
        waitFor(() -> find(this.viewer.getTree(), Button.class, new ArrayList<Button>()).get(0)
                .notifyListeners(SWT.Selection, new Event()));
        assertEquals(ws, vp.getWorkspaceProject());
        TreeItem item = (TreeItem) this.viewer.testFindItem(vp);
        // Column 1 shows the mapped project's name.
        assertEquals("ws", item.getText(1));
        assertTrue(vp.isValid());

        contextMenu(vp, Messages.ProjectConfigurationView_26);
        assertNull(vp.getWorkspaceProject());
        // After unmapping, column 1 shows the text of ProjectConfigurationView_6.
        assertEquals(Messages.ProjectConfigurationView_6, item.getText(1));
        assertFalse(vp.isValid());
    }

    @Test
    public void detailsShowTheNodesErrorAndMessages() throws Exception {
        ProjectNode p = project(1);
        p.setError(new IllegalStateException("the server is away"));
        List<String> shown = new ArrayList<String>();
        // False lets ErrorDialog open a real dialog, whose labels the answer can read.
        ErrorDialog.AUTOMATED_MODE = false;
        // Records the dialog's title followed by all its label texts joined together.
        answer(d -> shown.add(d.getShell().getText() + ":" + find(d.getShell(), Label.class, new ArrayList<Label>()).stream()
                .map(Label::getText).reduce("", String::concat)));
        contextMenu(p, Messages.ProjectConfigurationView_33);
        // Cleared so that later tests see project 1 without an error.
        p.setError(null);
        // The title is the node's name and the summary is the error's message, because the error
        // is put first among the dialog's children.
        assertEquals(List.of("Shop:the server is away"), shown);
    }

    @Test
    public void helpShowsTheViewsHelpContext() throws Exception {
        this.view.getSite().getShell().forceActive();
        action(Messages.ProjectConfigurationView_10).run();
        // Passes once the workbench page shows the Eclipse help view.
        waitFor(() -> assertNotNull(this.view.getSite().getPage().findView("org.eclipse.help.ui.HelpView")));
    }

    @Test
    public void viewRepaintsWhenTheActivatorsProjectsChange() throws Exception {
        // Id 99 is not in the settings, so the view labels this project as known only locally.
        ProjectNode extra = Activator.getDefault().createNewProject(99, "Extra");
        try {
            waitFor(() -> assertEquals("Extra (known only locally)", ((TreeItem) this.viewer.testFindItem(extra)).getText(0)));
            extra.setName("Renamed");
            // The view only shows the new name after this fire, which changes the label without
            // changing the set of projects.
            Activator.getDefault().fireConfigurationChanged(extra);
            waitFor(() -> assertEquals("Renamed (known only locally)", ((TreeItem) this.viewer.testFindItem(extra)).getText(0)));
        } finally {
            Activator.getDefault().removeProject(extra);
        }
        // removeProject fires with null, and the view then drops the row.
        waitFor(() -> assertNull(this.viewer.testFindItem(extra)));
    }
}
