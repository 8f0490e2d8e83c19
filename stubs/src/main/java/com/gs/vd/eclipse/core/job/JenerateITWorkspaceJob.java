// Stand-in for the outside library's workspace job: a WorkspaceJob with priority, user flag and rule, in the
// JOB_FAMILY.
package com.gs.vd.eclipse.core.job;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public abstract class JenerateITWorkspaceJob extends WorkspaceJob implements JenerateITJobI {

	public JenerateITWorkspaceJob(String name, int priority, boolean user, ISchedulingRule rule) {
		super(name);
		setPriority(priority);
		setUser(user);
		setRule(rule);
	}

	@Override
	public boolean belongsTo(Object family) {
		return JOB_FAMILY == family;
	}
}
