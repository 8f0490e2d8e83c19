package com.vd.cc.eclipse.plugin;

import org.eclipse.ui.part.ViewPart;

/**
 * The base of this plug-in's views.
 */
public abstract class JenerateITViewPartBase extends ViewPart {
}
