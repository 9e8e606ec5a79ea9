/*
 * Zips a folder entry, a file inside the top folder, a top-level file and a name that climbs with
 * "..", unzips it into a temporary folder, and checks the resulting names, one file's content and
 * that nothing lands outside.
 */
package com.zalvilor.android.hicamera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CommonUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipDropsTheTopFolderPrefixesNamesAndKeepsEntriesInside() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pack/sub/"));
            put(out, "pack/a.png", "A");
            put(out, "b.txt", "B");
            // The last assertion checks that this climbing name leaves no y beside the output
            // folder, and the expected listing shows none inside it either.
            put(out, "p/x/../../y", "Y");
        }
        File dir = tmp.newFolder("out");
        CommonUtil.unzip(zip.getPath(), dir.getPath());

        String[] names = dir.list();
        Arrays.sort(names);
        // The "pack/" folder is dropped and every remaining top-level name gains the "alice"
        // prefix, even b.txt from outside the folder; the empty sub/ folder survives as alicesub.
        assertArrayEquals(new String[]{"alicea.png", "aliceb.txt", "alicesub"}, names);
        assertEquals("A", new String(Files.readAllBytes(new File(dir, "alicea.png").toPath()), "UTF-8"));
        assertFalse("nothing lands beside the folder", new File(tmp.getRoot(), "y").exists());
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes("UTF-8"));
    }
}
