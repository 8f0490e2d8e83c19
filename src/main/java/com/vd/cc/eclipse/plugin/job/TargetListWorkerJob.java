/*
 * Turns a server's list of load results into workspace files and one transformation job per
 * target. The outer job walks each LoadResult, resolves its virtual project and workspace file,
 * and clears the file's old markers. It then attaches or reuses a SynchronizedTargetResult stored
 * on the file and either marks the file (manual, modified, duplicated) or schedules a
 * TargetGenerationJob. Each of those jobs calls transform, which asks the connector for a result,
 * records it on the generator, and writes new content, an empty file or an error marker. The
 * GeneratorNode is the shared state holding targets, results and errors, and both job kinds queue
 * decorator refreshes on the display thread.
 */
package com.vd.cc.eclipse.plugin.job;

import com.gs.vd.eclipse.core.decorator.JenerateITEclipseDecorator;
import com.gs.vd.eclipse.core.job.JenerateITWorkspaceJob;
import com.gs.vd.eclipse.core.marker.DuplicatedTargetFileMarker;
import com.gs.vd.eclipse.core.marker.ManualCreatedFileMarker;
import com.gs.vd.eclipse.core.marker.ModifiedFileMarker;
import com.gs.vd.eclipse.core.marker.TransformationErrorMarker;
import com.gs.vd.eclipse.core.preferences.JenerateITCorePreferencesConstantsI;
import com.gs.vd.eclipse.core.resources.FileUtils;
import com.gs.vd.eclipse.core.resources.ResourceUtils;
import com.gs.vd.eclipse.core.resources.SynchronizedTargetProperties;
import com.gs.vd.eclipse.core.resources.TargetUtils;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;
import com.vd.cc.eclipse.plugin.config.tp.model.VirtualProjectNode;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.data.LoadResult;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.TargetInfo;
import com.vd.communication.data.TransformationResult;
import com.vd.communication.exception.TargetNotCachedException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.swt.widgets.Display;
import org.jenerateit.util.UriParser;

public class TargetListWorkerJob extends JenerateITWorkspaceJob {
	
	/**
	 * Server response whose results are walked once by runInWorkspace.
	 */
	private final LoadResultList loadResult;
	/**
	 * Owner of targets, results, virtual projects and the error state that both this job and its
	 * generation jobs update.
	 */
	private final GeneratorNode generator;
	
	/**
	 * Generation properties kept on a target file; because it is an inner class, a later run can
	 * reach the job and generator that created it, as the duplicate check below does.
	 */
	public class SynchronizedTargetResult extends SynchronizedTargetProperties {
		public SynchronizedTargetResult(URI target, IFile targetFile, TargetInfo targetInfo) {
			super(target, targetFile, targetInfo);
		}
		
		public final TargetListWorkerJob getWorker() {
			return TargetListWorkerJob.this;
		}
	}
	
	private abstract class TargetGenerationJobBase extends JenerateITWorkspaceJob {
		
		public TargetGenerationJobBase(String name, int priority, boolean user,
				ISchedulingRule rule) {
			super(name, priority, user, rule);
		}
		
		/**
		 * Returns null for skipped marked files; any failure, including the not-a-file case,
		 * leaves as a CoreException wrapped by the outer catch.
		 */
		protected final TransformationResult transform(SynchronizedTargetResult syncTarget) throws CoreException {
			try {
				TransformationResult result = null;
				if (syncTarget.getTargetFile().getType() == IFile.FILE) {
					// A file carrying a manual, modified or duplicated marker is never
					// transformed, so user edits survive.
					if ((syncTarget.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.manual_created_file", true,
						IResource.DEPTH_ZERO).length > 0)
						|| (syncTarget.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.modified_file", true,
							IResource.DEPTH_ZERO).length > 0)
						|| (syncTarget.getTargetFile().findMarkers("com.vd.jenerateit-eclipse-core.duplicated_target_file", true,
							IResource.DEPTH_ZERO).length > 0)) {
					// marked files are left untouched
					}
					else {
						TransformationErrorMarker.deleteMarker(syncTarget.getTargetFile());
						InputStream content = null;
						// Content is sent only for existing, non-one-off targets, and only if
						// modified or past their cache time; otherwise null is sent.
						if (!syncTarget.isOneOff() && !syncTarget.isContentNew()) {
							if (syncTarget.isContentModified() || (syncTarget.getCacheTime() < System.currentTimeMillis()))
								content = FileUtils.getContent(syncTarget.getTargetFile());
						}
						try {
							try {
								result = ConnectionFactory.getConnector().transform(
									generator.getParent().getRemoteProject().getId(),
									generator.getRemoteGenerator().getId(), syncTarget.getTarget(), syncTarget.getRequestParams(),
									content);
							}
							catch (TargetNotCachedException e) {
								// The server has no cached copy, so the call is repeated once,
								// this time always with the file's current content.
								content = FileUtils.getContent(syncTarget.getTargetFile());
								result = ConnectionFactory.getConnector().transform(
									generator.getParent().getRemoteProject().getId(),
									generator.getRemoteGenerator().getId(), syncTarget.getTarget(), syncTarget.getRequestParams(),
									content);
							}
							generator.addResult(result);
							syncTarget.setTargetInfo(result.getResponse().getTargetInfo());
							syncTarget.setResponse(result);
							// A positive error count only adds a marker; nothing is written for
							// that target.
							if (result.getError() > 0) {
								TransformationErrorMarker.createMarker(syncTarget.getTargetFile(),
									Messages.TargetListWorkerJob_2);
							}
							else if (syncTarget.isDoNotWrite() || !syncTarget.isStateTransformed()) {
							// Do not write the file; do not transform file
							}
							else {
								// Identical content needs no write; only the modified flag is
								// cleared.
								if (syncTarget.isContentEquals()) {
									syncTarget.unmarkContentModified();
								}
								else {
									IFile fileToWrite = syncTarget.getTargetFile();
									// For an existing one-off target the new content goes to a
									// separate one-off path in the same project, which gets its
									// own generation properties, so the existing file is not
									// overwritten.
									if (syncTarget.isOneOff() && !syncTarget.isContentNew()) {
										fileToWrite = syncTarget
											.getTargetFile()
											.getProject()
											.getFile(TargetUtils.getTargetOneOffPath(syncTarget.getTargetFile().getProjectRelativePath()));
										ResourceUtils.createGenerationResultResource(fileToWrite);
										ResourceUtils.setGenerationProperties(fileToWrite, syncTarget);
									}
									if (syncTarget.isContentEmpty()) {
										// The resource watch is turned off before each write this
										// job makes to the file.
										syncTarget.deactivateResourceWatch();
										FileUtils.setContent(fileToWrite, new ByteArrayInputStream(new byte[0]), syncTarget.isText());
										syncTarget.unmarkContentModified();
										syncTarget.unmarkContentNew();
									}
									else {
										if (syncTarget.isStateTransformed()) {
											syncTarget.deactivateResourceWatch();
											FileUtils.setContent(fileToWrite,
												ConnectionFactory.getConnector().getTargetContent(
													generator.getParent().getRemoteProject().getId(),
													generator.getRemoteGenerator().getId(), syncTarget.getTarget()));
											syncTarget.unmarkContentModified();
											syncTarget.unmarkContentNew();
										}
										else {
											// Reached when content differs and is not empty but
											// the state is not transformed, which the outer
											// condition already filters, so this branch should not
											// occur.
											throw new RuntimeException(
												"The transformation state is not written and not equals input -> something went wrong while get the new transformation content");
										}
									}
								}
							}
						}
						catch (Throwable t) {
							// Per-target failures become a marker on the file and an error on the
							// generator; the job itself still completes with the result gathered
							// so far.
							TransformationErrorMarker.createMarker(syncTarget.getTargetFile(), t);
							generator.setError(t);
						}
					}
				}
				else {
					throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "The resource '" + syncTarget.getTargetFile()
						+ "' is not of type '" + IFile.class + "' -> can not transform it"));
				}
				return result;
			}
			catch (Throwable e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error while work on transformation", e));
			}
		}
	}
	
	public class TargetGenerationJob extends TargetGenerationJobBase {
		private final SynchronizedTargetResult syncTarget;
		
		public TargetGenerationJob(SynchronizedTargetResult syncTarget) {
			// Each target job locks only its own file for markers and modification, so jobs for
			// different targets can run in parallel while two jobs on the same file are
			// serialized. A one-off target may create its one-off file beside it, so it locks
			// its folder.
			super("Transform target", Job.SHORT, false, MultiRule.combine(factory.markerRule(syncTarget.getTargetFile()),
				factory.modifyRule(syncTarget.isOneOff() ? syncTarget.getTargetFile().getParent() : syncTarget.getTargetFile())));
			this.syncTarget = syncTarget;
		}
		
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
			long time = System.currentTimeMillis();
			try {
				// Three work units: setup, transformation, decorator refresh.
				monitor.beginTask(this.getName(), 3);
				monitor.subTask(syncTarget.getTargetFile().getName());
				monitor.worked(1);
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				transform(syncTarget);
				monitor.worked(1);
				// Decorator refresh touches the UI, so it is queued on the SWT display thread
				// instead of run on this worker thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						JenerateITEclipseDecorator.refresh(new IResource[] { syncTarget.getTargetFile() });
					}
				});
				monitor.worked(1);
				return Status.OK_STATUS;
			}
			finally {
				time = System.currentTimeMillis() - time;
				monitor.done();
			}
		}
	}
	
	/**
	 * Read from the core plugin preferences in the constructor, defaulting to true; when false the
	 * matching marker is skipped and the target is transformed anyway.
	 */
	private boolean showWarningManual = false;
	private boolean showWarningModified = false;
	/**
	 * Initialized before the constructor body, so TargetGenerationJob instances can use it to
	 * build their file rules.
	 */
	private final IResourceRuleFactory factory = ResourcesPlugin.getWorkspace().getRuleFactory();
	
	public TargetListWorkerJob(LoadResultList result, GeneratorNode generator) {
		// Locking the workspace root conflicts with every generation job's file rule, so the jobs
		// scheduled below start only after this job finishes its loop.
		super("Synchronize Targets", Job.SHORT, false, ResourcesPlugin.getWorkspace().getRoot());
		this.generator = generator;
		this.loadResult = result;
		showWarningManual = Platform.getPreferencesService().getBoolean("com.vd.jenerateit-eclipse-core",
			JenerateITCorePreferencesConstantsI.SHOW_WARNING_MANUAL, true, null);
		showWarningModified = Platform.getPreferencesService().getBoolean("com.vd.jenerateit-eclipse-core",
			JenerateITCorePreferencesConstantsI.SHOW_WARNING_MODIFIED, true, null);
	}
	
	public Set<SynchronizedTargetResult> getSynchronizationResults() {
		return generator.getTargets();
	}
	
	public GeneratorNode getGenerator() {
		return generator;
	}
	
	public boolean addSynchronizationResult(
		SynchronizedTargetResult result) {
		// Returns whatever the generator's addTarget reports, for example false for a target it
		// already holds.
		return generator.addTarget(result);
	}
	
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		// Filled as jobs are scheduled and refreshed in the finally block, so decorators update
		// even on cancel or failure.
		final List<IResource> resourcesToDecorate = new ArrayList<IResource>();
		try {
			for (LoadResult targetResult : loadResult.getResults()) {
				URI targetRef = new URI(targetResult.getReference());
				VirtualProjectNode vpn;
				IFile targetFile;
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				vpn = generator.getVirtualProject(targetResult.getVirtualProject());
				// An unknown virtual project aborts the whole list, not just this target.
				if (vpn == null) {
					throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Could not detect a virtual project '"
						+ targetResult.getVirtualProject() + "'"));
				}
				else {
					vpn.addLoadTarget(targetResult);
					// Targets of virtual projects without a workspace project are only registered
					// on the node; no file or job is created.
					if (vpn.getWorkspaceProject() != null) {
						targetFile = vpn.getWorkspaceProject().getFile(new UriParser(targetRef).getTargetPath().getPath());
						if (targetFile != null) {
							TargetInfo ti = targetResult.getTargetInfo();
							boolean isNewFile = false;
							// A missing file is created empty and later marked as new content.
							if (!targetFile.exists()) {
								ResourceUtils.createGenerationResultResource(targetFile);
								isNewFile = true;
							}
							else {
								// Old markers are removed so the file's state is judged afresh for
								// this run.
								ModifiedFileMarker.deleteMarker(targetFile);
								ManualCreatedFileMarker.deleteMarker(targetFile);
								TransformationErrorMarker.deleteMarker(targetFile);
								DuplicatedTargetFileMarker.deleteMarker(targetFile);
							}
							monitor.subTask(Messages.TargetListWorkerJob_11 + targetFile.getName());
							// Assumes the stored properties were created by this class; any other
							// type fails the cast and ends the run through the Throwable catch.
							SynchronizedTargetResult stp = (SynchronizedTargetResult) ResourceUtils.getGenerationProperties(targetFile);
							if (stp == null) {
								stp = new SynchronizedTargetResult(targetRef, targetFile, ti);
								ResourceUtils.setGenerationProperties(targetFile, stp);
							}
							else {
								// The same file already belongs to a different target reference,
								// possibly from another generator, so it is marked duplicated and
								// skipped without scheduling a job.
								if (!stp.getTarget().equals(targetRef)) {
									DuplicatedTargetFileMarker.createMarker(targetFile, stp.getWorker().generator.getName(),
										this.generator.getName());
									continue;
								}
								else {
									// Same reference as last time: the properties are reset and
									// reused rather than replaced.
									stp.clear();
									stp.setTarget(targetRef);
									stp.setTargetInfo(ti);
								}
							}
							addSynchronizationResult(stp);
							if (monitor.isCanceled())
								return Status.CANCEL_STATUS;
							if (isNewFile) {
								stp.markContentNew();
							}
							else {
								// An existing file that was not generated is treated as hand-made,
								// and a user-modified one as edited; in both cases, when warnings
								// are on, it is marked and skipped.
								if (!ResourceUtils.isResourceGenerated(targetFile) && showWarningManual) {
									ManualCreatedFileMarker.createMarker(targetFile);
									continue;
								}
								else if (stp.isContentModified() && showWarningModified) {
									ModifiedFileMarker.createMarker(targetFile);
									continue;
								}
								else {
									// Reached for existing files that are generated and
									// unmodified, or whose warnings are off.
									ResourceUtils.markGenerationResource(targetFile);
								}
							}
							// Brings the workspace view in line with the file system before the
							// generation job reads the file.
							if (!targetFile.isSynchronized(IResource.DEPTH_ZERO)) {
								targetFile.refreshLocal(IResource.DEPTH_ZERO, null);
							}
							// Scheduled, not run; it waits for this job's root rule to be
							// released.
							TargetGenerationJob tgj = new TargetGenerationJob(stp);
							tgj.schedule();
							resourcesToDecorate.add(stp.getTargetFile());
						}
						else {
							throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin",
								"Could not create an IFile for workspace file '" + targetRef + "'"));
						}
					}
				}
			}
		}
		catch (URISyntaxException e) {
			generator.setError(e);
			throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error whilre read target load result from Server",
				e));
		}
		catch (Throwable t) {
			generator.setError(t);
			throw new CoreException(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Error whilre read target load result from Server",
				t));
		}
		finally {
			// Queued on the display thread even when the loop exits early by cancel or exception.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					JenerateITEclipseDecorator.refresh(resourcesToDecorate.toArray(new IResource[resourcesToDecorate.size()]));
				}
			});
		}
		return Status.OK_STATUS;
	}
}
