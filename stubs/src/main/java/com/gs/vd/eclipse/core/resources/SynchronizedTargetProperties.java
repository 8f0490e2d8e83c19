// Stand-in for the outside library's generation properties of one target file: the target, the server's
// target info and last transformation response, and whether the file is new or was edited by the user: an
// edit leaves the file with another modification stamp than the one recorded by unmarkContentModified(),
// which the job calls after its own write.
package com.gs.vd.eclipse.core.resources;

import com.vd.communication.data.TargetInfo;
import com.vd.communication.data.TransformationResult;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public class SynchronizedTargetProperties {

	private final IFile targetFile;
	private volatile URI target;
	private volatile TargetInfo targetInfo;
	private volatile TransformationResult response;
	private volatile boolean contentNew = false;
	private volatile long ownStamp;

	public SynchronizedTargetProperties(URI target, IFile targetFile, TargetInfo targetInfo) {
		this.target = target;
		this.targetFile = targetFile;
		this.targetInfo = targetInfo;
		this.ownStamp = targetFile.getModificationStamp();
	}

	public IFile getTargetFile() {
		return this.targetFile;
	}

	public URI getTarget() {
		return this.target;
	}

	public void setTarget(URI target) {
		this.target = target;
	}

	public void setTargetInfo(TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	public void setResponse(TransformationResult response) {
		this.response = response;
	}

	/** Forgets the last response and the new-file state; an edit by the user is kept. */
	public void clear() {
		this.response = null;
		this.contentNew = false;
	}

	public boolean isOneOff() {
		return this.targetInfo != null && this.targetInfo.isOneOff();
	}

	public boolean isText() {
		return this.targetInfo == null || this.targetInfo.isText();
	}

	public boolean isDoNotWrite() {
		return this.targetInfo != null && this.targetInfo.isDoNotWrite();
	}

	public long getCacheTime() {
		return this.targetInfo == null ? 0L : this.targetInfo.getCacheTime();
	}

	public Map<String, String> getRequestParams() {
		return this.targetInfo == null ? null : this.targetInfo.getRequestParams();
	}

	public boolean isStateTransformed() {
		return this.response != null && this.response.isTransformed();
	}

	public boolean isContentEquals() {
		return this.response != null && this.response.isContentEquals();
	}

	public boolean isContentEmpty() {
		return this.response != null && this.response.isContentEmpty();
	}

	public boolean isContentNew() {
		return this.contentNew;
	}

	public void markContentNew() {
		this.contentNew = true;
	}

	public void unmarkContentNew() {
		this.contentNew = false;
	}

	public boolean isContentModified() {
		return this.targetFile.getModificationStamp() != this.ownStamp;
	}

	/** The file's content is the generated one: its current modification stamp is the job's own. */
	public void unmarkContentModified() {
		this.ownStamp = this.targetFile.getModificationStamp();
	}

	/** Called before the job's own write; unmarkContentModified() after it tells that write apart. */
	public void deactivateResourceWatch() {
	}
}
