/*
 * Writes a package list file into the app's files directory and reads it back through
 * AppListParser.parseAppSet, by directory and file name. setUp sets the static
 * BackupServiceContext context to the Robolectric application before each test, since the parser's
 * lookup goes through that context.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.context.BackupServiceContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The package list configuration: names come from package elements (attribute or text); a missing
 * list gives an empty set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppListParserTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackupServiceContext.context = context;
    }

    @Test
    public void readsPackagesFromAttributesAndText() throws IOException {
        File dir = new File(context.getFilesDir(), "configParam");
        // mkdirs returns false when the directory already exists, so isDirectory is checked first.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<applist>\n"
                + "  <package name=\"com.example.one\"/>\n"
                + "  <package> com.example.two </package>\n"
                + "  <other name=\"com.example.ignored\"/>\n"
                + "</applist>\n";
        try (FileOutputStream out = new FileOutputStream(new File(dir, "clone_app_list.xml"))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }

        // The set holds each name once, whichever form it came from.
        Set<String> packages = AppListParser.parseAppSet("configParam", "clone_app_list.xml", true);

        Set<String> expected = new HashSet<>();
        expected.add("com.example.one");
        expected.add("com.example.two");
        assertEquals(expected, packages);
    }

    @Test
    public void missingListGivesEmptySet() {
        // Both values of the last flag give an empty set, not an exception, when the file is
        // absent.
        assertTrue(AppListParser.parseAppSet("configParam", "no_such_list.xml", false).isEmpty());
        assertTrue(AppListParser.parseAppSet("configParam", "no_such_list.xml", true).isEmpty());
    }
}
