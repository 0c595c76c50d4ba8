package com.mx.welvilor.playback.cache;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implement a LRU file cache by iterating through all files in the directory when initializing.
 * The last modified time of each file are used for sorting.
 */
public class LruFileCache {

    /**
     * Orders files by access time, oldest first. That time comes from the file's last-modified
     * time, so the order survives a restart.
     */
    private static class FileEntry implements Comparable{

        File file;
        long lastAccessTime;

        @Override
        public int compareTo(Object another) {
            return compareByAccessTime((FileEntry)another);
        }

        public FileEntry(File file){
            this.file = file;
            this.lastAccessTime = file.lastModified();
        }

        public void updateLastAccessTime(long now){
            lastAccessTime = now;
            try{
                // The file's last-modified time is updated too, so loadExistingFiles restores this
                // order later.
                this.file.setLastModified(now);
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }

        public int compareByAccessTime(FileEntry another) {
            return Long.compare(this.lastAccessTime, another.lastAccessTime);
        }
    }

    private final File cacheDir;
    private HashMap<File,FileEntry> entries = new HashMap<File,FileEntry>();

    /**
     * Create a file cache.
     * @param cacheDir the directory to store the cache files
     */
    public LruFileCache(File cacheDir){
        this.cacheDir = cacheDir;
    }

    /**
     * Loads existing cache files to the memory map, so that LRU is able to remove them.
     */
    public void loadExistingFiles(){
        // listFiles returns null when the directory is missing or unreadable. The map then starts
        // empty.
        File[] files = cacheDir.listFiles();
        if(files != null){
            for(File f: files){
                entries.put(f,new FileEntry(f));
            }
        }
    }

    /**
     * Record the access of the file so that it will be the latest accessed file.
     * @param file the accessed cache file
     */
    public void touch(File file){
        // Known files only get a fresh time. New files first evict until fewer than 5 remain, so
        // at most 5 are tracked after an insert. Example: 7 loaded files and one new file evict 3,
        // leaving 5.
        FileEntry entry = entries.get(file);
        if(entry != null){
            entry.updateLastAccessTime(System.currentTimeMillis());
        }else{
            while(entries.size() >= 5){
                evictOldest();
            }

            entry = new FileEntry(file);
            entries.put(file,entry);
        }
    }

    private void evictOldest(){
        // Sorts a copy on every eviction. Index 0 is the least recently accessed file, which is
        // dropped from the map and deleted from disk.
        List<FileEntry> list = new LinkedList<FileEntry>(entries.values());
        Collections.sort(list);
        entries.remove(list.get(0).file);
        list.get(0).file.delete();
    }
}
