package com.norsavo.phoenixduels.limbo;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Folder operations of the plug-in's data folder.
 */
public final class Files {

    private Files() {
    }

    /** Copies the folder with everything in it to the target, replacing files that exist there. */
    public static void cloneDirectory(Path source, Path target) throws IOException {
        // Fully qualified, because this class is also named Files.
        java.nio.file.Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path directory, BasicFileAttributes attributes) throws IOException {
                // Directories are visited before their files, so every copy target has its parent.
                // createDirectories accepts a folder that already exists.
                java.nio.file.Files.createDirectories(target.resolve(source.relativize(directory)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                // Files already at the target are overwritten, while files that exist only at the
                // target stay. COPY_ATTRIBUTES keeps times and permissions.
                java.nio.file.Files.copy(file, target.resolve(source.relativize(file)),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Deletes the folders under the given one that hold no files, deepest first (a folder left
     * empty by that goes too). The given folder itself stays.
     */
    public static void pruneEmptyDirectories(File directory) {
        File[] children = directory.listFiles();
        // listFiles gives null when the path is not a folder or cannot be read; then nothing is
        // done.
        if (children == null) return;
        for (File child : children) {
            if (!child.isDirectory()) continue;
            // Children are handled first, so a folder whose subfolders were all pruned is empty
            // when it is checked.
            pruneEmptyDirectories(child);
            String[] left = child.list();
            // The result of delete is ignored; a folder that cannot be deleted stays in place.
            if (left != null && left.length == 0) child.delete();
        }
    }
}
