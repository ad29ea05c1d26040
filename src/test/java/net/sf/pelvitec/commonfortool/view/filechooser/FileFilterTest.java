/*
 * Checks the file filters of the choosers: each accepts a directory and an existing file with its
 * own extension in any letter case, and rejects a file of the other kind; the XML filter also
 * rejects a path with no file behind it.
 */
package net.sf.pelvitec.commonfortool.view.filechooser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The choosers of the start offer folders and files of their kind only, whatever the case of the
 * extension.
 */
class FileFilterTest {

    @Test
    void filtersKeepFoldersAndFilesOfTheirKind(@TempDir Path dir) throws IOException {
        // Upper and mixed case extensions check that matching ignores case.
        final File xml = Files.createFile(dir.resolve("Grammar.XML")).toFile();
        final File html = Files.createFile(dir.resolve("tables.Htm")).toFile();
        // Never created, so only the missing file can make the XML filter reject it.
        final File missing = dir.resolve("gone.xml").toFile();

        final XmlFileFilter xmlFileFilter = new XmlFileFilter();
        assertTrue(xmlFileFilter.accept(dir.toFile()));
        assertTrue(xmlFileFilter.accept(xml));
        assertFalse(xmlFileFilter.accept(html));
        assertFalse(xmlFileFilter.accept(missing));

        final HtmlFileFilter htmlFileFilter = new HtmlFileFilter();
        assertTrue(htmlFileFilter.accept(dir.toFile()));
        assertTrue(htmlFileFilter.accept(html));
        assertFalse(htmlFileFilter.accept(xml));
    }
}
