/*
 * Stands for a generator of a ProjectNode, with VirtualProjectNode children, the model files to
 * send and the results of the last run. schedule first empties the old results, then starts a
 * workspace job. That job reads every model file, sends the bytes with the remote project and
 * generator ids to the connector, and passes the answer and this node to a TargetListWorkerJob.
 * The counters, target set and message list are concurrent, because job threads write them while
 * the view reads them.
 */
package com.vd.cc.eclipse.plugin.config.tp.model;

import com.gs.vd.eclipse.core.job.JenerateITWorkspaceJob;
import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.job.TargetListWorkerJob;
import com.vd.cc.eclipse.plugin.job.TargetListWorkerJob.SynchronizedTargetResult;
import com.vd.cc.eclipse.plugin.server.ConnectionFactory;
import com.vd.communication.data.Generator;
import com.vd.communication.data.LoadResultList;
import com.vd.communication.data.TransformationResult;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A project's generator with its model files and virtual projects. It is valid when it has model files. A run
 * sends the model files to the server and writes the targets the server answers with a
 * {@link TargetListWorkerJob}; the node gathers the figures and messages of the transformations.
 */
public class GeneratorNode extends ServerReferenceNode<ProjectNode, VirtualProjectNode> {

    /**
     * Volatile because it is set on one thread and read inside the load job on another.
     */
    private volatile Generator remoteGenerator = null;
    /**
     * Replaced as a whole by setModelLocations, not changed in place. Volatile so the load job
     * reads the latest set. Callers may hand in an immutable set such as Set.of.
     */
    private volatile Set<IFile> modelLocations = new HashSet<IFile>();
    /**
     * A concurrent set, so adding the same result twice keeps one, and addTarget then returns
     * false.
     */
    private final Set<SynchronizedTargetResult> targets = ConcurrentHashMap.newKeySet();
    private final AtomicLong time = new AtomicLong();
    private final AtomicLong memoryIn = new AtomicLong();
    private final AtomicLong memoryOut = new AtomicLong();

    public GeneratorNode(ProjectNode parent, Long id, String name) {
        super(parent, id, name);
        // Creating the node also adds it to the parent's children, so it appears under the project
        // right away. Calling the constructor twice adds two children.
        parent.addChild(this);
    }

    public Generator getRemoteGenerator() {
        return this.remoteGenerator;
    }

    public void setRemoteGenerator(Generator remoteGenerator) {
        this.remoteGenerator = remoteGenerator;
    }

    public Set<IFile> getModelLocations() {
        return this.modelLocations;
    }

    public void setModelLocations(Set<IFile> modelLocations) {
        this.modelLocations = modelLocations;
        // Fires with the owning project rather than this node, and needs a started Activator.
        Activator.getDefault().fireConfigurationChanged(getParent());
    }

    public VirtualProjectNode getVirtualProject(Long id) {
        for (VirtualProjectNode vpn : getChildren()) {
            // Linear search that returns the first match. A null id matches nothing, because
            // equals(null) is false.
            if (vpn.getId() != null && vpn.getId().equals(id)) {
                return vpn;
            }
        }
        return null;
    }

    public Set<SynchronizedTargetResult> getTargets() {
        return this.targets;
    }

    public boolean addTarget(SynchronizedTargetResult target) {
        return this.targets.add(target);
    }

    public int getTargetCount() {
        return this.targets.size();
    }

    /**
     * Adds the figures and messages of one transformation.
     */
    public void addResult(TransformationResult result) {
        // Sums over every transformation since the last schedule: results with times 5 and 7 leave
        // 12.
        this.time.addAndGet(result.getTime());
        this.memoryIn.addAndGet(result.getMemoryIn());
        this.memoryOut.addAndGet(result.getMemoryOut());
        // Per result, infos are appended first, then warnings, then errors, all to the shared
        // message list.
        for (String info : result.getInfos()) {
            getMessages().add(new Status(IStatus.INFO, "com.vd.cc-eclipse-plugin", info));
        }
        for (String warning : result.getWarnings()) {
            getMessages().add(new Status(IStatus.WARNING, "com.vd.cc-eclipse-plugin", warning));
        }
        for (String error : result.getErrors()) {
            getMessages().add(new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", error));
        }
    }

    /** The transformation time in nanoseconds. */
    public long getTime() {
        return this.time.get();
    }

    public long getMemoryIn() {
        return this.memoryIn.get();
    }

    public long getMemoryOut() {
        return this.memoryOut.get();
    }

    /**
     * Counts exact severity matches by walking the whole list on each call; for INFO, ERROR, INFO,
     * asking for INFO gives 2.
     */
    private int countMessages(int severity) {
        int count = 0;
        for (IStatus message : getMessages()) {
            if (message.getSeverity() == severity) {
                count++;
            }
        }
        return count;
    }

    public int getInfoMessages() {
        return countMessages(IStatus.INFO);
    }

    public int getWarningMessages() {
        return countMessages(IStatus.WARNING);
    }

    public int getErrorMessages() {
        return countMessages(IStatus.ERROR);
    }

    @Override
    public boolean isValid() {
        // Virtual projects are not checked here, only the remote generator and at least one model
        // file.
        return this.remoteGenerator != null && !this.modelLocations.isEmpty();
    }

    /**
     * Clears the last run's results, then loads the model files on the server in a job and schedules the
     * {@link TargetListWorkerJob} for the targets it answers with.
     */
    @Override
    public void schedule() {
        // Resetting before the job starts keeps a rerun's figures from adding onto the previous
        // run's, and the view shows empty results while loading.
        setError(null);
        getMessages().clear();
        this.targets.clear();
        this.time.set(0L);
        this.memoryIn.set(0L);
        this.memoryOut.set(0L);
        for (VirtualProjectNode vpn : getChildren()) {
            // clearLoadTargets is package-private, so only this reset empties the virtual
            // projects' lists.
            vpn.clearLoadTargets();
        }
        new JenerateITWorkspaceJob("Load models of " + getName(), Job.LONG, true, null) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) {
                try {
                    Map<String, byte[]> models = new HashMap<String, byte[]>();
                    // Reads with force set to true, so a file out of sync with the file system is
                    // still read. Keys are full workspace paths such as "/ws/r.model", so two
                    // files never share a key.
                    for (IFile file : getModelLocations()) {
                        try (InputStream in = file.getContents(true)) {
                            models.put(file.getFullPath().toString(), in.readAllBytes());
                        }
                    }
                    // A null remote project or remote generator throws here, and the exception is
                    // recorded by the catch below.
                    LoadResultList result = ConnectionFactory.getConnector().load(getParent().getRemoteProject().getId(),
                            getRemoteGenerator().getId(), models);
                    // The target job is scheduled only once the load call returns; this job's OK
                    // status does not mean that targets are written.
                    new TargetListWorkerJob(result, GeneratorNode.this).schedule();
                    return Status.OK_STATUS;
                } catch (Throwable t) {
                    setError(t);
                    return new Status(IStatus.ERROR, "com.vd.cc-eclipse-plugin", "Could not load the models of " + getName(), t);
                }
            }
        }.schedule();
    }
}
