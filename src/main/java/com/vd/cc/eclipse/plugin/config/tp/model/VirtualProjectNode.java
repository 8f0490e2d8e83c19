/*
 * A leaf under a GeneratorNode that ties a remote virtual project to a workspace project. It
 * gathers the LoadResults of the last run, which GeneratorNode.schedule empties before each load.
 * Setting the workspace project notifies the grandparent ProjectNode, and scheduling runs the
 * whole parent generator.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.cc.eclipse.plugin.Activator;
import com.vd.communication.data.LoadResult;
import com.vd.communication.data.VirtualProject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

/**
 * A generator's virtual project, mapped to the workspace project its targets are written into. It is valid when
 * that project is open; running it runs its generator.
 */
public class VirtualProjectNode extends ServerReferenceNode<GeneratorNode, Object> {

    private volatile VirtualProject remoteVirtualProject = null;
    private volatile IProject workspaceProject = null;
    /**
     * Copy-on-write because a job adds results while the view reads the count; duplicates are
     * kept.
     */
    private final List<LoadResult> loadTargets = new CopyOnWriteArrayList<LoadResult>();

    public VirtualProjectNode(GeneratorNode parent, Long id, String name) {
        super(parent, id, name);
        // Constructing the node also registers it with the generator, so getVirtualProject finds
        // it at once.
        parent.addChild(this);
    }

    public VirtualProject getRemoteVirtualProject() {
        return this.remoteVirtualProject;
    }

    public void setRemoteVirtualProject(VirtualProject remoteVirtualProject) {
        this.remoteVirtualProject = remoteVirtualProject;
    }

    public IProject getWorkspaceProject() {
        return this.workspaceProject;
    }

    public void setWorkspaceProject(IProject workspaceProject) {
        this.workspaceProject = workspaceProject;
        // The parent's parent is the ProjectNode, so listeners refresh the whole project. Passing
        // null unmaps the node and still fires.
        Activator.getDefault().fireConfigurationChanged(getParent().getParent());
    }

    public void addLoadTarget(LoadResult target) {
        this.loadTargets.add(target);
    }

    public int getLoadTargetCount() {
        return this.loadTargets.size();
    }

    void clearLoadTargets() {
        this.loadTargets.clear();
    }

    @Override
    public boolean isValid() {
        // isAccessible is false for a closed or deleted project, so closing the mapped project
        // makes the node invalid without any setter call.
        return this.remoteVirtualProject != null && this.workspaceProject != null && this.workspaceProject.isAccessible();
    }

    @Override
    public void schedule() {
        // This reloads every sibling virtual project of the same generator, not just this one.
        getParent().schedule();
    }
}
