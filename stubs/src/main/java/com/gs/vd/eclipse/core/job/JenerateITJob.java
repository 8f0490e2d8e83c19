// Stand-in for the outside library's job: a Job with priority, user flag and rule, in the JOB_FAMILY.
package com.gs.vd.eclipse.core.job;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public abstract class JenerateITJob extends Job implements JenerateITJobI {

	public JenerateITJob(String name, int priority, boolean user, ISchedulingRule rule) {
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
