// Stand-in for the server protocol's load result: one target (its URI), the id of its virtual project and its info.
package com.vd.communication.data;

public class LoadResult {

	private final String reference;
	private final Long virtualProject;
	private final TargetInfo targetInfo;

	public LoadResult(String reference, Long virtualProject, TargetInfo targetInfo) {
		this.reference = reference;
		this.virtualProject = virtualProject;
		this.targetInfo = targetInfo;
	}

	public String getReference() {
		return this.reference;
	}

	public Long getVirtualProject() {
		return this.virtualProject;
	}

	public TargetInfo getTargetInfo() {
		return this.targetInfo;
	}
}
