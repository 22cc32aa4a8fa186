/*
 * Stores string values as files, one per key, and expires them by age. A single shared instance
 * comes from getInstance, and init must run before get, put or clear, because fileFor and clear
 * read the directories and name generator it sets. put writes to a .tmp file, renames it onto the
 * key's file and records the write time. get uses that recorded time, or the file's modification
 * time when none is recorded, and deletes any file older than the limit before reading it.
 */
package ua.com.quarirex.qsmart.iptv.common.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class CacheManager<V> implements Cache<V> {
    private static volatile CacheManager instance;

    /**
     * Returns singleton class instance
     */
    public static CacheManager<String> getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager<String>();
                }
            }
        }
        return instance;
    }

    protected CacheManager() {
    }

    private FileNameGenerator fileNameGenerator;
    private File cacheDir;
    private File fallbackDir;
    private long maxAgeMillis;

    /**
     * Write times per cache file, kept in memory so a read need not ask the file system again;
     * files this instance did not write are filled in from lastModified on their first read.
     */
    private final Map<File, Long> timestamps = Collections.synchronizedMap(new HashMap<File, Long>());

    @Override
    public V get(String key) {
        File file = fileFor(key);
        long now = System.currentTimeMillis();
        boolean needToUpdateMap = false;

        if (file != null && file.exists()) {
            Long oldTime = timestamps.get(file);
            if (oldTime == null) {
                oldTime = file.lastModified();
                needToUpdateMap = true;
            }
            // With init(..., 3600) the limit is 3,600,000 ms, so a file written 3,600,001 ms ago
            // is deleted here and the read returns null.
            boolean isCurrentCache = now - oldTime <= maxAgeMillis;
            if (!isCurrentCache) {
                file.delete();
                timestamps.remove(file);
            } else if (needToUpdateMap) {
                timestamps.put(file, oldTime);
            }
        }

        if (file.exists()) {
            // The \Z delimiter makes the whole file one token; an empty file yields no token and
            // comes back as an empty string rather than null.
            try (Scanner scanner= new Scanner(file).useDelimiter("\\Z")) {
                return scanner.hasNext() ? (V)scanner.next() : (V) "" ;
            } catch(Exception e) {
                return null;
            }
        }

        return null;
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }

        timestamps.clear();
    }

    public synchronized void init(File cacheDir, File fallbackDir,
                                  FileNameGenerator fileNameGenerator, long maxAge) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.fallbackDir = fallbackDir;
        this.fileNameGenerator = fileNameGenerator;
        // maxAge is given in seconds.
        this.maxAgeMillis = maxAge * 1000L;
    }

    @Override
    public boolean put(String key, V value) throws IOException {
        File file = fileFor(key);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        FileOutputStream os = new FileOutputStream(tmpFile);
        if (!tmpFile.exists()) {
            tmpFile.createNewFile();
        }
        boolean loaded = true;
        try {
            os.write(value.toString().getBytes());
        } catch (Throwable e) {
            loaded = false;
            throw e;
        } finally {
            IoUtils.closeSilently(os);
            if (!loaded) {
                tmpFile.delete();
            }
        }

        if (loaded) {
            // Renaming only after the write has finished means a reader of the key's file does not
            // see a partly written value.
            loaded = tmpFile.renameTo(file);
        }
        if (!loaded) {
            tmpFile.delete();
        }

        touch(key);

        return loaded;
    }

    private void touch(String key) {
        File file = fileFor(key);
        long currentTime = System.currentTimeMillis();
        file.setLastModified(currentTime);
        timestamps.put(file, currentTime);
    }

    protected File fileFor(String key) {
        String fileName = fileNameGenerator.generate(key);
        File dir = cacheDir;
        // If cacheDir is missing and cannot be created, fallbackDir is used when it exists or can
        // be made; otherwise the path still points into cacheDir.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
                dir = fallbackDir;
            }
        }
        return new File(dir, fileName);
    }
}
