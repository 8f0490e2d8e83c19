package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;

/**
 * A node that can run on the server. It keeps the error and the messages of its last run.
 */
public abstract class ServerReferenceNode<P, C> extends IdNameNode<P, C> {

    /**
     * volatile, because jobs write these and the UI reads them.
     */
    private volatile Throwable error = null;
    /**
     * Copy-on-write, so the dialog can copy the list while a job adds to it.
     */
    private final List<IStatus> messages = new CopyOnWriteArrayList<IStatus>();

    protected ServerReferenceNode(P parent, Long id, String name) {
        super(parent, id, name);
    }

    public Throwable getError() {
        return this.error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public List<IStatus> getMessages() {
        // This is the live list; GeneratorNode adds to it and clears it directly.
        return this.messages;
    }

    public boolean hasMessages() {
        return !this.messages.isEmpty();
    }

    /**
     * Whether the node is set up well enough to run.
     */
    public abstract boolean isValid();

    /**
     * Runs the node on the server and writes its targets into the workspace.
     */
    public abstract void schedule();
}
