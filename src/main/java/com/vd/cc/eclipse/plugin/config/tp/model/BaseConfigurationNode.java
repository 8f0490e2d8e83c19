package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tree node with its parent and children. The children may change on a job thread while the view reads them.
 */
public abstract class BaseConfigurationNode<P, C> implements BaseConfigurationNodeI<C> {

    private final P parent;
    /**
     * Copy-on-write, so the view can iterate the children while a job adds or removes them.
     */
    private final List<C> children = new CopyOnWriteArrayList<C>();

    protected BaseConfigurationNode(P parent) {
        this.parent = parent;
    }

    public P getParent() {
        return this.parent;
    }

    @Override
    public List<C> getChildren() {
        // This is the live list; adding through it skips addChild.
        return this.children;
    }

    /**
     * Child constructors call this on their parent, so every new node registers itself.
     */
    protected void addChild(C child) {
        this.children.add(child);
    }

    public boolean removeChild(C child) {
        return this.children.remove(child);
    }
}
