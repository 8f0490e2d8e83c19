// Stand-in for the outside library's job interface: the family that all of its jobs belong to.
package com.gs.vd.eclipse.core.job;

public interface JenerateITJobI {

	Object JOB_FAMILY = JenerateITJobI.class;
}
