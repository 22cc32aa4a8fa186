/*
 * Tests entry expiry, empty entries and file-handle use of CacheManager. Each test builds managers
 * over the same temporary directory with an MD5 file-name generator and a maximum age of 60. A
 * second manager on that directory reads what the first wrote from disk.
 */
package ua.com.quarirex.qsmart.iptv.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CacheManager<String> cache() {
        // CacheManager is used through an empty anonymous subclass.
        CacheManager<String> cache = new CacheManager<String>() {
        };
        // The expiry test treats the last argument as seconds: a file 61 s old is stale.
        cache.init(new File(temp.getRoot(), "cache"), null, new Md5FileNameGenerator(), 60);
        return cache;
    }

    @Test
    public void entriesOlderThanTheMaxAgeExpireAndEmptyOnesCount() throws Exception {
        CacheManager<String> writer = cache();
        writer.put("old", "value");
        CacheUtils.putEmpty("fresh", writer);
        File old = writer.fileFor("old");
        // Backdates the file to 61 s old, past the 60 limit.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 61000));

        CacheManager<String> reader = cache();
        assertNull(reader.get("old"));
        // Reading an expired entry returns null and also deletes its file.
        assertFalse(old.exists());
        // An empty entry reads as "" and still counts as present, unlike a key never stored.
        assertEquals("", reader.get("fresh"));
        assertTrue(CacheUtils.hasEntry("fresh", reader));
        assertFalse(CacheUtils.hasEntry("missing", reader));
    }

    @Test
    public void readingAnEntryLeavesNoFileOpen() throws Exception {
        CacheManager<String> cache = cache();
        cache.put("key", "value");
        // Counts open descriptors through /proc/self/fd, which exists on Linux.
        File descriptors = new File("/proc/self/fd");
        int open = descriptors.list().length;
        for (int i = 0; i < 100; i++) {
            assertEquals("value", cache.get("key"));
        }
        // A slack of 50 allows for unrelated descriptors; a handle leaked on each of the 100 reads
        // would exceed it.
        assertTrue(descriptors.list().length < open + 50);
    }
}
