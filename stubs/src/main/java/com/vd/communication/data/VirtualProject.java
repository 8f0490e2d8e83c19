// Stand-in for the server protocol's virtual project: a generator's output that maps to one workspace project.
package com.vd.communication.data;

public class VirtualProject {

	private final long id;
	private final String name;

	public VirtualProject(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
