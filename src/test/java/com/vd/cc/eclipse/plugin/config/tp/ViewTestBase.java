/*
 * Sets up the workbench for the view tests. Before each test it writes the server settings to the
 * file named by the ConnectionFactory.SERVER_PROPERTY system property, opens the view, and reads
 * its private tree viewer by reflection. It then waits until project 1 is known and the tree has
 * input. The static helpers find model nodes in the Activator's project list, recreate workspace
 * projects and write or read files as UTF-8. Actions are driven the way a user would: select a
 * node, then fire a view menu action or a context menu entry. waitUntil and waitForJobs pump the
 * SWT event loop through Display.getCurrent(), which is null off the UI thread, so the tests must
 * run on that thread.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gs.vd.eclipse.core.job.JenerateITJobI;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Before;

/**
 * Opens the view inside the workbench against the server stand-in's settings file that the tests write.
 */
public abstract class ViewTestBase {

    /**
     * One key=value per line, in Java properties format. Example: model a.model for generator 10
     * gives src/a.java with one "class %s {}" line per model line. Generators 10 and 12 share the
     * path src/%s.java. Virtual project 200 has no target or line keys, so the server falls back
     * to "%s" for both.
     */
    static final String SETTINGS = String.join("\n",
            "project.1=Shop", "project.1.generators=10,11,12",
            "generator.10=Java", "generator.10.virtualprojects=100,101",
            "virtualproject.100=sources", "virtualproject.100.target=src/%s.java", "virtualproject.100.line=class %s {}",
            "virtualproject.101=docs", "virtualproject.101.target=doc/%s.txt", "virtualproject.101.line=- %s",
            "generator.11=Readme", "generator.11.oneoff=true", "generator.11.virtualprojects=110",
            "virtualproject.110=readme", "virtualproject.110.target=README-%s.txt", "virtualproject.110.line=%s",
            "generator.12=Other Java", "generator.12.virtualprojects=120",
            "virtualproject.120=sources", "virtualproject.120.target=src/%s.java", "virtualproject.120.line=interface %s {}",
            "project.2=Library", "project.2.generators=20",
            "generator.20=Schema", "generator.20.virtualprojects=200", "virtualproject.200=sql");

    protected ProjectConfigurationView view;
    protected TreeViewer viewer;

    static void writeSettings(String settings) throws Exception {
        // Files.writeString replaces the whole file as UTF-8. The server reads the settings again
        // on each call, so a rewrite shows on the next one.
        Files.writeString(Paths.get(System.getProperty(ConnectionFactory.SERVER_PROPERTY)), settings);
    }

    @Before
    public void openView() throws Exception {
        writeSettings(SETTINGS);
        this.view = (ProjectConfigurationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView("com.vd.cc.eclipse.plugin.config.tp.ProjectConfigurationView");
        // The view gives no accessor for its viewer, so its field "treeViewer" is read directly.
        // Renaming that field breaks every test at this point.
        Field f = ProjectConfigurationView.class.getDeclaredField("treeViewer");
        f.setAccessible(true);
        this.viewer = (TreeViewer) f.get(this.view);
        // Both conditions are needed: the projects come from the server, and the tree input is set
        // separately.
        waitUntil(() -> project(1) != null && this.viewer.getInput() != null);
        waitForJobs();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 seconds. fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass dispatches at most one event and sleeps 10 ms only when none was waiting.
            // Without the dispatching, UI work the condition depends on would never happen.
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
    }

    /** Waits until every job of the family has ended and the view has taken in what they did. */
    static void waitForJobs() throws InterruptedException {
        // find returns the family's jobs that are waiting, sleeping or running, so the wait ends
        // only once none is left.
        waitUntil(() -> Job.getJobManager().find(JenerateITJobI.JOB_FAMILY).length == 0);
        // Jobs post their view updates with asyncExec. These run only when the queue is drained,
        // after the jobs are gone.
        while (Display.getCurrent().readAndDispatch()) {
            // the view's asyncExec updates
        }
    }

    static ProjectNode project(long id) {
        // Linear search by id; null when absent. generator then fails with a NullPointerException
        // on a missing project.
        for (ProjectNode p : Activator.getDefault().getProjects()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    static GeneratorNode generator(long project, long id) {
        for (GeneratorNode g : project(project).getChildren()) {
            if (g.getId() == id) {
                return g;
            }
        }
        return null;
    }

    static VirtualProjectNode virtualProject(long project, long generator, long id) {
        return generator(project, generator).getVirtualProject(id);
    }

    static IProject workspaceProject(String name) throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (p.exists()) {
            // Deleting with force true and content true removes the files on disk too, so the new
            // project starts empty.
            p.delete(true, true, null);
        }
        p.create(null);
        p.open(null);
        return p;
    }

    static IFile write(IProject project, String path, String content) throws Exception {
        IFile file = project.getFile(path);
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // The force flag is true and local history is not kept. Either branch changes the
            // modification stamp that the modified-file check compares.
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
        return file;
    }

    static String read(IFile file) throws Exception {
        return new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Only top-level items of the view menu are searched, matched on their exact text. null comes
     * back when none matches.
     */
    IAction action(String text) {
        for (IContributionItem item : this.view.getViewSite().getActionBars().getMenuManager().getItems()) {
            if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
                return ((ActionContributionItem) item).getAction();
            }
        }
        return null;
    }

    void select(Object node) {
        this.viewer.setSelection(new StructuredSelection(node), true);
    }

    /** Selects the node and chooses the entry of the tree's context menu that reads text, or fails. */
    void contextMenu(Object node, String text) {
        select(node);
        Menu menu = this.viewer.getTree().getMenu();
        // Sending SWT.Show lets menu listeners fill the items. Without it, a menu that is built on
        // show would have no entries yet.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            // "&" marks mnemonics and is removed before the prefix match. The first matching entry
            // wins.
            if (item.getText().replace("&", "").startsWith(text)) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        fail("no entry '" + text + "'");
    }

    /** Selects the node and chooses Run as a user does. */
    void run(Object node) throws InterruptedException {
        select(node);
        IAction run = action(Messages.ProjectConfigurationView_34);
        // The Run action's enabled state is checked before running, so a test fails here rather
        // than running nothing.
        assertTrue(run.isEnabled());
        run.run();
        // Waiting for the jobs and the view's updates lets callers read files, markers and tree
        // columns right away.
        waitForJobs();
    }
}
