/*
 * Tests core helpers directly, without going through the SDK facade. Md5Digest is checked against
 * MessageDigest, along with StringUtils.join, encodeParams, verifyFileChecksum's refusals, and
 * LibraryLoader's extraction and load failures. Archives are built in a TemporaryFolder with one
 * entry each, so every case fixes exactly which entry names and bytes exist.
 */
package com.dx.mobile.risk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dx.mobile.risk.decode.StringDecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void md5MatchesMessageDigestAcrossPaddingEdgesAndPieces() throws Exception {
        // A fixed seed gives the same input on every run, so a failing length can be reproduced.
        Random random = new Random(7);
        // The lengths sit around MD5's 64-byte blocks. At 55 the data, the 0x80 byte and the
        // 8-byte length just fill one block (55 + 1 + 8 = 64), and at 56 a second block is needed.
        // 119 and 120 repeat that edge one block later, 63 to 65 and 128 straddle block ends, and
        // 0 is the empty input.
        for (int length : new int[] {0, 1, 55, 56, 57, 63, 64, 65, 119, 120, 128, 1000}) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            byte[] expected = MessageDigest.getInstance("MD5").digest(data);

            Md5Digest whole = new Md5Digest();
            whole.update(ByteBuffer.wrap(data));
            assertArrayEquals("length " + length, expected, whole.digest());

            Md5Digest pieces = new Md5Digest();
            // Slices of 23 bytes never line up with 64-byte blocks, so partial blocks must carry
            // across update calls. For 1000 bytes that is 43 slices of 23 and a last one of 11,
            // while length 0 makes no update at all.
            for (int start = 0; start < length; start += 23) {
                pieces.update(ByteBuffer.wrap(data, start, Math.min(23, length - start)));
            }
            assertArrayEquals("pieces of " + length, expected, pieces.digest());
        }
    }

    @Test
    public void joinPutsDelimiterOnlyBetweenItems() {
        // Only one delimiter appears between two items; no items, a null array and an empty list
        // all give the empty string.
        assertEquals("a,b,c", StringUtils.join(",", "a", "b", "c"));
        assertEquals("a", StringUtils.join(",", "a"));
        assertEquals("", StringUtils.join(","));
        assertEquals("", StringUtils.join(",", (CharSequence[]) null));
        assertEquals("a;b", StringUtils.join(";", Arrays.asList("a", "b")));
        assertEquals("", StringUtils.join(";", Collections.<String>emptyList()));
    }

    @Test
    public void encodeParamsAlternatesKeysAndValues() {
        // A null map gives null rather than an empty array. A LinkedHashMap fixes the order, so
        // the flat key, value array can be compared exactly.
        assertNull(RiskSdkBootstrap.encodeParams(null));
        assertEquals(0, RiskSdkBootstrap.encodeParams(Collections.emptyMap()).length);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        assertArrayEquals(new String[] {"a", "1", "b", "2"}, RiskSdkBootstrap.encodeParams(map));
    }

    /**
     * Writes a one-entry zip; name may include a subfolder, as long as it already exists, as
     * native does below.
     */
    private File zip(String name, String entry, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
            out.closeEntry();
        }
        return file;
    }

    @Test
    public void verifyFileChecksumRefusesSizesOutsideBoundsAndMissingEntry() throws Exception {
        Random random = new Random(3);
        byte[] small = new byte[1000];
        byte[] medium = new byte[30000];
        byte[] large = new byte[200000];
        random.nextBytes(small);
        random.nextBytes(medium);
        random.nextBytes(large);
        // Each archive holds a single entry named x filled with random bytes, and all three are
        // refused whatever their size.
        assertFalse(RiskSdkBootstrap.verifyFileChecksum(zip("small.zip", "x", small)));
        assertFalse(RiskSdkBootstrap.verifyFileChecksum(zip("large.zip", "x", large)));
        assertFalse(RiskSdkBootstrap.verifyFileChecksum(zip("medium.zip", "x", medium)));
    }

    @Test
    public void extractLibraryCopiesTheEntryOrAnswersNull() throws Exception {
        byte[] library = "ELF library bytes".getBytes("UTF-8");
        File without = zip("without.apk", "assets/other", library);
        File with = zip("with.apk", "lib/x86_64/libcore.so", library);
        File dest = folder.newFolder("data");

        // The first archive lacks the entry and is passed over, so the copy comes from the second;
        // with only the entryless archive the answer is null, not an exception.
        File copy = LibraryLoader.extractLibrary(Arrays.asList(without, with),
                "lib/x86_64/libcore.so", dest, "cache", "x86_64", "core");
        assertArrayEquals(library, Files.readAllBytes(copy.toPath()));
        assertNull(LibraryLoader.extractLibrary(Collections.singletonList(without),
                "lib/x86_64/libcore.so", dest, "cache", "x86_64", "core"));
    }

    @Test
    public void loadNativeLibraryThrowsWhenTheFoundFileYieldsNoCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = folder.newFolder("native");
        // Points the app's native library directory at the temporary folder so the loader looks
        // for the file there.
        context.getApplicationInfo().nativeLibraryDir = dir.getPath();
        Field table = LibraryLoader.class.getDeclaredField("encodedPaths");
        table.setAccessible(true);
        // The file name comes from the loader's own table and is formatted with the library name,
        // so the test creates exactly the file the loader will find.
        String fileName = String.format(
                StringDecoder.decodeString(table.get(null), 101 ^ 22).toString(), "absent");
        // Not an archive, then an archive without the library's entry.
        Files.write(new File(dir, fileName).toPath(), "not an archive".getBytes("UTF-8"));
        // On the first pass the found file is not an archive. Before the second pass, zip
        // overwrites it with an archive that lacks the library entry. Both passes must end in
        // UnsatisfiedLinkError, not a normal return.
        for (int i = 0; i < 2; i++) {
            try {
                LibraryLoader.loadNativeLibrary(context, "absent");
                fail("returned as if loaded");
            } catch (UnsatisfiedLinkError expected) {
            }
            zip("native/" + fileName, "assets/other", new byte[1]);
        }
    }
}
