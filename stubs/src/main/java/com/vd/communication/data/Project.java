// Stand-in for the server protocol's project: id, name and generators.
package com.vd.communication.data;

import java.util.List;

public class Project {

	private final long id;
	private final String name;
	private final List<Generator> generators;

	public Project(long id, String name, List<Generator> generators) {
		this.id = id;
		this.name = name;
		this.generators = generators;
	}

	public long getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List<Generator> getGenerators() {
		return this.generators;
	}
}
