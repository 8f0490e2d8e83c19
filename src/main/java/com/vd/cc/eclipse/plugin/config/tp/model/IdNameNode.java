package com.vd.cc.eclipse.plugin.config.tp.model;

/**
 * A node that stands for a server object with an id and a name.
 */
public abstract class IdNameNode<P, C> extends BaseConfigurationNode<P, C> {

    /**
     * May be null; getVirtualProject never matches a null id.
     */
    private final Long id;
    /**
     * volatile, because a refresh may rename the node while the view reads it.
     */
    private volatile String name;

    protected IdNameNode(P parent, Long id, String name) {
        super(parent);
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, which the view's default comparator sorts siblings by.
     */
    @Override
    public String toString() {
        // Null when the name is null.
        return this.name;
    }
}
