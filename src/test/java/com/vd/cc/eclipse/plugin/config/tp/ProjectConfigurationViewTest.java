package com.vd.cc.eclipse.plugin.config.tp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ProjectConfigurationViewTest extends ViewTestBase {

    private static List<String> labels(TreeItem[] items, String indent, List<String> out) {
        for (TreeItem item : items) {
            out.add(indent + item.getText(0));
            labels(item.getItems(), indent + "  ", out);
        }
        return out;
    }

    @Test
    public void firstLoadShowsTheServersProjectsGeneratorsAndVirtualProjects() throws Exception {
        this.viewer.expandAll();
        assertEquals(List.of("Library", "  Schema (no model)", "    sql",
                "Shop", "  Java (no model)", "    docs", "    sources", "  Other Java (no model)", "    sources",
                "  Readme (no model)", "    readme"), labels(this.viewer.getTree().getItems(), "", new ArrayList<String>()));
        assertEquals("Name", this.viewer.getTree().getColumn(0).getText());
        assertEquals("i/w/e", this.viewer.getTree().getColumn(5).getText());
    }
}
