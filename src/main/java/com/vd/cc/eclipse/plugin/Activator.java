/*
 * Holds the bundle's shared instance, registers its icons, keeps the session's ProjectNode set and
 * tells listeners about changes. createNewProject and removeProject change the set and then fire
 * with null. GeneratorNode.setModelLocations and VirtualProjectNode.setWorkspaceProject fire with
 * their ProjectNode. Both collections are copy-on-write, so firing walks a snapshot, and a
 * listener may add or remove listeners or projects without a ConcurrentModificationException.
 */
package com.vd.cc.eclipse.plugin;

import com.vd.cc.eclipse.plugin.config.tp.model.ProjectNode;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator. It holds the project nodes of this session and tells its listeners when the set of
 * projects or a project's configuration changes.
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.vd.cc-eclipse-plugin";

    /**
     * Each value is both the image registry key and the icon's path inside the bundle. A new
     * constant is only registered once it is also listed in the array in initializeImageRegistry.
     */
    public static final String IMAGE_REFRESH = "icons/refresh.png";
    public static final String IMAGE_HELP = "icons/help.png";
    public static final String IMAGE_RUN_ALL = "icons/run_all.png";
    public static final String IMAGE_TEST_ERROR = "icons/test_error.png";
    public static final String IMAGE_TEST_INVALID = "icons/test_invalid.png";
    public static final String IMAGE_TEST_OK = "icons/test_ok.png";
    public static final String IMAGE_VD_ICON = "icons/vd_icon.png";
    public static final String IMAGE_VD_ICON_ERROR = "icons/vd_icon_error.png";
    public static final String IMAGE_VD_ICON_INVALID = "icons/vd_icon_invalid.png";
    public static final String IMAGE_VD_ICON_OK = "icons/vd_icon_ok.png";
    public static final String IMAGE_PROJECT_INVALID = "icons/project_invalid.png";
    public static final String IMAGE_MAPPING = "icons/mapping.png";
    public static final String IMAGE_TRASH = "icons/trash.png";

    /**
     * Told when the projects change (node null) or the configuration of one project changes.
     */
    public interface ProjectConfigurationChangedListener {
        void configurationChanged(ProjectNode node);
    }

    /**
     * Set by start after super.start and cleared by stop before super.stop. Until start and after
     * stop, getDefault returns null, and the node setters that fire through it then fail.
     */
    private static Activator plugin;

    private final Set<ProjectNode> projects = new CopyOnWriteArraySet<ProjectNode>();
    /**
     * With addIfAbsent in the adder, a listener registered twice is still called once per change,
     * and one remove drops it.
     */
    private final CopyOnWriteArrayList<ProjectConfigurationChangedListener> listeners =
        new CopyOnWriteArrayList<ProjectConfigurationChangedListener>();

    public static Activator getDefault() {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        for (String key : new String[] {IMAGE_REFRESH, IMAGE_HELP, IMAGE_RUN_ALL, IMAGE_TEST_ERROR, IMAGE_TEST_INVALID,
                IMAGE_TEST_OK, IMAGE_VD_ICON, IMAGE_VD_ICON_ERROR, IMAGE_VD_ICON_INVALID, IMAGE_VD_ICON_OK,
                IMAGE_PROJECT_INVALID, IMAGE_MAPPING, IMAGE_TRASH}) {
            // The registry keeps only the descriptor here; the image itself is created on its
            // first lookup.
            reg.put(key, imageDescriptorFromPlugin(PLUGIN_ID, key));
        }
    }

    public void addProjectConfigurationChangedListener(ProjectConfigurationChangedListener listener) {
        this.listeners.addIfAbsent(listener);
    }

    public void removeProjectConfigurationChangedListener(ProjectConfigurationChangedListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Tells every listener that the configuration of the given project changed, or with null that the set of
     * projects changed.
     */
    public void fireConfigurationChanged(ProjectNode node) {
        // Listeners run synchronously on the caller's thread, which is a job thread when a node
        // setter is called from one. A listener added during this loop is first called on the next
        // change.
        for (ProjectConfigurationChangedListener listener : this.listeners) {
            listener.configurationChanged(node);
        }
    }

    /**
     * This is the live set, so adding or removing through it fires nothing.
     */
    public Set<ProjectNode> getProjects() {
        return this.projects;
    }

    public ProjectNode createNewProject(long id, String name) {
        ProjectNode node = new ProjectNode(id, name);
        // The node is added before firing, so listeners already see it. ProjectNode does not
        // override equals, so two calls with the same id keep two nodes.
        this.projects.add(node);
        fireConfigurationChanged(null);
        return node;
    }

    public void removeProject(ProjectNode node) {
        // Fires only when the node was present, so removing an unknown node, or the same node
        // twice, notifies nobody.
        if (this.projects.remove(node)) {
            fireConfigurationChanged(null);
        }
    }
}
