package com.norsavo.phoenixduels.lib.common.utils.utility;

/**
 * File name helpers. The extension is what follows the last dot; a name without a dot has none.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** "arena.yml" gives "arena"; a name without a dot is returned whole. */
    public static String getNameWithoutExtension(String fileName) {
        // The last dot is used, so earlier dots stay in the name: "a.b.yml" gives "a.b", and
        // ".yml" gives "".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** "arena.yml" gives "yml"; a name without a dot gives "". */
    public static String getExtensionWithoutName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // A trailing dot also gives "": "arena." has no extension.
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
