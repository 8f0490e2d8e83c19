/*
 * The root node of a server project, with no parent and GeneratorNode children. isValid needs the
 * remote project and at least one generator, and every generator must be valid. schedule clears
 * this node's error and starts each generator, and each one then loads in its own job.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.vd.communication.data.Project;

/**
 * A server project with its generators. It is valid when all of its generators are, and runs them all.
 */
public class ProjectNode extends ServerReferenceNode<Object, GeneratorNode> {

    /**
     * Volatile because it is read from the generators' load jobs.
     */
    private volatile Project remoteProject = null;

    public ProjectNode(long id, String name) {
        super(null, id, name);
    }

    public Project getRemoteProject() {
        return this.remoteProject;
    }

    public void setRemoteProject(Project remoteProject) {
        this.remoteProject = remoteProject;
    }

    @Override
    public boolean isValid() {
        // Checked first because the loop below would pass a project with no generators.
        if (this.remoteProject == null || getChildren().isEmpty()) {
            return false;
        }
        for (GeneratorNode generator : getChildren()) {
            if (!generator.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void schedule() {
        setError(null);
        // Walks a snapshot of the children, so a generator added during this loop is not started.
        // This node's messages are left as they are.
        for (GeneratorNode generator : getChildren()) {
            generator.schedule();
        }
    }
}
