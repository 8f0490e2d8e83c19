/*
 * Drives generation end to end through the view: each test builds a fresh workspace project
 * holding one model file, assigns it to a generator from the settings in ViewTestBase, maps one of
 * that generator's virtual projects to the workspace project, and presses Run. The assertions then
 * read the written target files, the generator's problem markers and the generator's row in the
 * tree. Only the mapped virtual project gets files; generator 10's docs target is loaded but never
 * written.
 */
package com.vd.cc.eclipse.plugin.config.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vd.cc.eclipse.plugin.Activator;
import com.vd.cc.eclipse.plugin.config.tp.model.GeneratorNode;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

/**
 * Runs generators as a user does: model file chosen, virtual project mapped, Run.
 */
public class TargetListWorkerJobTest extends ViewTestBase {

    /**
     * The workspace project that setUp recreates for each test; every path the tests check is
     * relative to it.
     */
    private IProject ws;

    /** A fresh workspace project with the model file, chosen for the generator, and the virtual project mapped. */
    private GeneratorNode setUp(long generator, long virtualProject, String model, String content) throws Exception {
        // workspaceProject deletes any earlier "ws", so no files, markers or properties carry over
        // from another test.
        this.ws = workspaceProject("ws");
        GeneratorNode gn = generator(1, generator);
        gn.setModelLocations(Set.of(write(this.ws, model, content)));
        // Only this one virtual project is mapped. For generator 10 that means sources
        // (src/%s.java) is written and docs (doc/%s.txt) is not.
        gn.getVirtualProject(virtualProject).setWorkspaceProject(this.ws);
        return gn;
    }

    private static int markers(IFile file, String type) throws Exception {
        // The marker type is the shared prefix plus the short type name. With includeSubtypes
        // false and DEPTH_ZERO, only markers of exactly that type on this one file are counted.
        return file.findMarkers("com.vd.jenerateit-eclipse-core." + type, false, IResource.DEPTH_ZERO).length;
    }

    private String columns(GeneratorNode gn) {
        // Columns 2 to 5 of the generator's row are joined with '|', so a test can match or cut
        // the whole group in one string.
        TreeItem item = (TreeItem) this.viewer.testFindItem(gn);
        return item.getText(2) + "|" + item.getText(3) + "|" + item.getText(4) + "|" + item.getText(5);
    }

    @Test
    public void runWritesTheTargetsComputedFromTheModel() throws Exception {
        GeneratorNode gn = setUp(10, 100, "a.model", "Customer\nOrder\n");
        run(gn);
        IFile java = this.ws.getFile("src/a.java");
        // Each non-blank model line becomes one "class %s {}" line. That gives 18 + 15 = 33 bytes,
        // which is the 33 expected in the columns below.
        assertEquals("class Customer {}\nclass Order {}\n", read(java));
        assertFalse(this.ws.getFile("doc/a.txt").exists());
        assertEquals(1, gn.getVirtualProject(101L).getLoadTargetCount());
        // The columns are passed as the assertion message, so a failure shows the actual text.
        assertTrue(columns(gn), columns(gn).matches("1\\|\\d+\\.\\d\\d ms\\|\\d+/33 bytes\\|1/0/0"));

        long stamp = java.getModificationStamp();
        run(gn);
        // The second run uses the same model, so the server reports equal content. The file must
        // then not be rewritten, and its modification stamp stays the same.
        assertEquals("an unchanged result leaves the file alone", stamp, java.getModificationStamp());

        // "item" starts with a lower case letter, so the server adds one warning. The last column
        // goes from 1/0/0 to 1/1/0.
        write(this.ws, "a.model", "Customer\nitem\n");
        run(gn);
        assertEquals("class Customer {}\nclass item {}\n", read(java));
        assertEquals("1/1/0", columns(gn).substring(columns(gn).lastIndexOf('|') + 1));
    }

    @Test
    public void fileThatGenerationDidNotMakeIsLeftAlone() throws Exception {
        GeneratorNode gn = setUp(10, 100, "b.model", "Customer\n");
        // IFile.create fails when the parent folder is missing, so src has to exist before the
        // hand-made file is written.
        this.ws.getFolder("src").create(true, true, null);
        // write does not mark the file as generated, so the run treats it as made by the user.
        IFile java = write(this.ws, "src/b.java", "mine");
        run(gn);
        assertEquals("mine", read(java));
        assertEquals(1, markers(java, "manual_created_file"));
    }

    @Test
    public void generatedFileEditedByTheUserIsLeftAlone() throws Exception {
        GeneratorNode gn = setUp(10, 100, "c.model", "Customer\n");
        run(gn);
        IFile java = this.ws.getFile("src/c.java");
        assertEquals(0, markers(java, "modified_file"));
        // The edit gives the file a modification stamp other than the one the job recorded after
        // its own write.
        write(this.ws, "src/c.java", "edited");
        write(this.ws, "c.model", "Order\n");
        run(gn);
        assertEquals("edited", read(java));
        assertEquals(1, markers(java, "modified_file"));
    }

    @Test
    public void fileClaimedByTwoGeneratorsGetsTheDuplicateMarker() throws Exception {
        GeneratorNode java = setUp(10, 100, "d.model", "Customer\n");
        GeneratorNode other = generator(1, 12);
        // Both generators share the same model file, and virtual projects 100 and 120 both map to
        // src/%s.java, so both claim src/d.java.
        other.setModelLocations(java.getModelLocations());
        other.getVirtualProject(120L).setWorkspaceProject(this.ws);
        run(java);
        run(other);
        IFile file = this.ws.getFile("src/d.java");
        // The first run's content stays; the second generator's "interface Customer {}" is not
        // written.
        assertEquals("class Customer {}\n", read(file));
        assertEquals(1, markers(file, "duplicated_target_file"));
    }

    @Test
    public void serverErrorGivesTheTransformationErrorMarker() throws Exception {
        // A blank model makes the server return an error for each of the generator's targets.
        GeneratorNode gn = setUp(10, 100, "e.model", "");
        run(gn);
        assertEquals(1, markers(this.ws.getFile("src/e.java"), "transformation_error"));
        assertEquals(1, gn.getErrorMessages());
        assertEquals(Activator.getDefault().getImageRegistry().get(Activator.IMAGE_VD_ICON_ERROR),
                ((TreeItem) this.viewer.testFindItem(gn)).getImage());
    }

    @Test
    public void afterResetTheRunGoesThroughTheNotCachedFallback() throws Exception {
        GeneratorNode gn = setUp(10, 100, "f.model", "Customer\n");
        run(gn);
        // The action's jobs are awaited before the model is changed. The server throws
        // TargetNotCachedException when a target comes without content and nothing is cached, and
        // the assertions below require the run to still end with the new content and no error.
        action(Messages.ProjectConfigurationView_12).run();
        waitForJobs();
        write(this.ws, "f.model", "Order\n");
        run(gn);
        assertEquals("class Order {}\n", read(this.ws.getFile("src/f.java")));
        assertEquals(null, gn.getError());
    }

    @Test
    public void existingOneOffTargetGetsTheNewContentBesideIt() throws Exception {
        // Generator 11 is one-off, and its target README-%s.txt sits at the project root.
        GeneratorNode gn = setUp(11, 110, "g.model", "Customer\n");
        run(gn);
        IFile readme = this.ws.getFile("README-g.txt");
        assertEquals("Customer\n", read(readme));
        write(this.ws, "g.model", "Order\n");
        run(gn);
        // An existing one-off target keeps its content; the newer content goes to the same path
        // with ".oneoff" added.
        assertEquals("Customer\n", read(readme));
        assertEquals("Order\n", read(this.ws.getFile("README-g.txt.oneoff")));
    }
}
