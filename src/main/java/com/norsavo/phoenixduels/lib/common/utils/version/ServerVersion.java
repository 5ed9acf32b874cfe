/*
 * Lists the supported server revisions, each with a major number and the implementation package
 * name that ClassNMSLoader puts into class names. The running revision is detected once, during
 * class initialization, by matching the detected NMS version name against the constant names. If
 * nothing matches it stays null: getCurrent then throws and isValid returns false. The range
 * checks compare declaration order, so the constants must stay listed from oldest to newest.
 */
package com.norsavo.phoenixduels.lib.common.utils.version;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ServerVersion {
    v1_20_R4(20, "v1_20_R3"),
    v1_20_R6(20, "v1_20_R4"),

    v1_21_R1(21, "v1_21_R1"),
    v1_21_R2(21, "v1_21_R2"),
    v1_21_R3(21, "v1_21_R3"),

    // Several server revisions share the same package.
    v1_21_R4(21, "v1_21_R3"),
    v1_21_R5(21, "v1_21_R4"),
    v1_21_R6(21, "v1_21_R5"),
    v1_21_R7(21, "v1_21_R5"),
    v1_21_R9(21, "v1_21_R6"),
    v1_21_R10(21, "v1_21_R6"),
    v1_21_R11(21, "v1_21_R7"),

    v26_R1(26, "v26_R1"),
    v26_R2(26, "v26_R2"),
    v26_R3(26, "v26_R3");

    private final int numeric;
    private final String packageName;
    /**
     * Static fields initialize in textual order, so this field must stay above MINECRAFT_VERSION,
     * whose initializer reads it.
     */
    private static final ServerVersion CURRENT_VERSION = extractCurrentVersion();

    public static final int MINECRAFT_VERSION = CURRENT_VERSION != null ? CURRENT_VERSION.getNumeric() : -1;

    public ClientVersion toClientVersion() {
        // Chooses by major number only, so every revision with numeric 21 maps to v1_21.
        switch (numeric) {
            case 20:
                return ClientVersion.v1_20;
            case 21:
                return ClientVersion.v1_21;
            case 26:
                return ClientVersion.v26_1;
            default:
                return null;
        }
    }

    public String displayName() {
        // Drops the leading v, turns underscores into dots, then cuts before the revision part:
        // v1_21_R3 becomes 1.21.R3, R sits at index 5, and the result is 1.21.
        String name = name().substring(1).replace("_", ".");
        int index = name.indexOf("R");

        if (index != -1)
            return name.substring(0, index - 1);
        return name;
    }

    private static ServerVersion extractCurrentVersion() {
        String nmsVersionName = VersionUtils.extractNMSVersion();
        try {
            return valueOf(nmsVersionName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isValid() {
        return CURRENT_VERSION != null;
    }

    public static ServerVersion getCurrent() {
        if (CURRENT_VERSION == null) {
            throw new IllegalStateException("This plugin does not support \"" + VersionUtils.extractNMSVersion() + "\" version. Notify plugin author [ExampleDev] about this error.");
        }

        return CURRENT_VERSION;
    }

    public static boolean isGreaterEqualThan(ServerVersion other) {
        return getCurrent().ordinal() >= other.ordinal();
    }

    public static boolean isBetween(ServerVersion from, ServerVersion to) {
        // Both bounds are inclusive.
        return from.ordinal() <= getCurrent().ordinal() && getCurrent().ordinal() <= to.ordinal();
    }
}
