package com.vd.cc.eclipse.plugin.config.tp.model;

import java.util.List;

/**
 * A node of the project configuration tree.
 */
public interface BaseConfigurationNodeI<C> {

    /**
     * In BaseConfigurationNode, this is the live list in the order the children were added.
     */
    List<C> getChildren();
}
