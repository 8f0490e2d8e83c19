// Stand-in for the server protocol's answer to a transformation: the target, whether it was transformed and
// equals the client's content, the time (nanoseconds) and bytes in and out, and its messages.
package com.vd.communication.data;

import java.util.List;

public class TransformationResult {

	private final LoadResult response;
	private final boolean transformed;
	private final boolean contentEquals;
	private final boolean contentEmpty;
	private final long time;
	private final long memoryIn;
	private final long memoryOut;
	private final List<String> infos;
	private final List<String> warnings;
	private final List<String> errors;

	public TransformationResult(LoadResult response, boolean transformed, boolean contentEquals, boolean contentEmpty,
		long time, long memoryIn, long memoryOut, List<String> infos, List<String> warnings, List<String> errors) {
		this.response = response;
		this.transformed = transformed;
		this.contentEquals = contentEquals;
		this.contentEmpty = contentEmpty;
		this.time = time;
		this.memoryIn = memoryIn;
		this.memoryOut = memoryOut;
		this.infos = infos;
		this.warnings = warnings;
		this.errors = errors;
	}

	public LoadResult getResponse() {
		return this.response;
	}

	public boolean isTransformed() {
		return this.transformed;
	}

	public boolean isContentEquals() {
		return this.contentEquals;
	}

	public boolean isContentEmpty() {
		return this.contentEmpty;
	}

	public long getTime() {
		return this.time;
	}

	public long getMemoryIn() {
		return this.memoryIn;
	}

	public long getMemoryOut() {
		return this.memoryOut;
	}

	public List<String> getInfos() {
		return this.infos;
	}

	public List<String> getWarnings() {
		return this.warnings;
	}

	public List<String> getErrors() {
		return this.errors;
	}

	/** The number of error messages. */
	public int getError() {
		return this.errors.size();
	}
}
