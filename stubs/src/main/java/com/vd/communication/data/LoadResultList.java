// Stand-in for the server protocol's answer to a load: the targets of the loaded models.
package com.vd.communication.data;

import java.util.List;

public class LoadResultList {

	private final List<LoadResult> results;

	public LoadResultList(List<LoadResult> results) {
		this.results = results;
	}

	public List<LoadResult> getResults() {
		return this.results;
	}
}
