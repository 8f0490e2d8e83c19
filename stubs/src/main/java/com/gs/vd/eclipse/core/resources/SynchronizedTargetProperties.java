// Stand-in for the outside library's generation properties of one target file: the target, the server's
// target info and last transformation response, and whether the file is new or was edited by the user. A
// workspace listener sees edits: changes that leave the file with another modification stamp than the one
// recorded by unmarkContentModified(), which the job calls after its own write. The workspace may report
// several writes in one late event, so no event is taken as the job's own.
package com.gs.vd.eclipse.core.resources;

import com.vd.communication.data.TargetInfo;
import com.vd.communication.data.TransformationResult;

import java.net.URI;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

public class SynchronizedTargetProperties implements IResourceChangeListener {

	private final IFile targetFile;
	private volatile URI target;
	private volatile TargetInfo targetInfo;
	private volatile TransformationResult response;
	private volatile boolean contentNew = false;
	private volatile boolean contentModified = false;
	private long ownStamp;

	public SynchronizedTargetProperties(URI target, IFile targetFile, TargetInfo targetInfo) {
		this.target = target;
		this.targetFile = targetFile;
		this.targetInfo = targetInfo;
		this.ownStamp = targetFile.getModificationStamp();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public synchronized void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta() == null ? null : event.getDelta().findMember(this.targetFile.getFullPath());
		if (delta != null && delta.getKind() != IResourceDelta.REMOVED && this.targetFile.getModificationStamp() != this.ownStamp) {
			this.contentModified = true;
		}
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
		return this.contentModified;
	}

	/** The file's content is the generated one: its current modification stamp is the job's own. */
	public synchronized void unmarkContentModified() {
		this.ownStamp = this.targetFile.getModificationStamp();
		this.contentModified = false;
	}

	/** Called before the job's own write; unmarkContentModified() after it tells that write apart. */
	public void deactivateResourceWatch() {
	}
}
