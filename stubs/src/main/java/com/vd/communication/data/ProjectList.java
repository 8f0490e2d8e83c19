// Stand-in for the server protocol's list of projects.
package com.vd.communication.data;

import java.util.List;

public class ProjectList {

	private final List<Project> projects;

	public ProjectList(List<Project> projects) {
		this.projects = projects;
	}

	public List<Project> getProjects() {
		return this.projects;
	}
}
