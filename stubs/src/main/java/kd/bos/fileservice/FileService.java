// Stand-in of the host platform's file service: files kept in memory by path.
package kd.bos.fileservice;

import kd.bos.standin.Schema;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class FileService {

    private final Map<String, byte[]> files = new HashMap<>();

    FileService() {
    }

    /**
     * Stores the item's bytes and returns the path they are kept under: the item's path, or, when a file is already
     * there and the item asks for a new file, that path with "(n)" before the extension.
     */
    public synchronized String upload(FileItem item) {
        byte[] bytes;
        try (InputStream in = item.getInputStream()) {
            bytes = Schema.readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String path = item.getPath();
        if (item.isCreateNewFileWhenExists()) {
            int n = 1;
            String candidate = path;
            while (files.containsKey(candidate)) {
                candidate = numbered(path, n++);
            }
            path = candidate;
        }
        files.put(path, bytes);
        return path;
    }

    /** The bytes stored under the path. */
    public synchronized InputStream getInputStream(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new IllegalArgumentException("no file at " + path);
        }
        return new ByteArrayInputStream(bytes);
    }

    private static String numbered(String path, int n) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash) {
            return path.substring(0, dot) + "(" + n + ")" + path.substring(dot);
        }
        return path + "(" + n + ")";
    }
}
