/*
 * Moves the plugin's data folder aside and rebuilds it over two runs, with a manual step in
 * between. The first call to migrate renames the folder to a sibling "<name>Old", recreates an
 * empty folder holding an ".ongoing-migration" marker, an "addons" folder and any patchs.json, and
 * returns false. While that marker exists without ".complete", migrate only prints a notice. Once
 * ".complete" exists, autoMigrate copies the listed folders and files back from the backup, clears
 * product-license in config.yml and deletes both markers. requiresManualMigration reads the stored
 * patch number to decide whether this path applies at all.
 */
package com.norsavo.phoenixduels.limbo;

import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigFile;
import com.norsavo.phoenixduels.patches.DuelsPatches;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

public class PluginMigration
{
    /**
     * True only for stored patch numbers from 1 to 99: 0 gives false, 50 gives true and 100 gives
     * false.
     */
    public static boolean requiresManualMigration()
    {
        DuelsPatches patcher = new DuelsPatches(PhoenixDuels.getInstance());
        long currentPatch = patcher.getCurrentPatchFromFile();

        return currentPatch > 0 && currentPatch < 100;
    }


    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static boolean migrate(PhoenixDuels plugin) throws Exception
    {
        File dataFolder = plugin.getDataFolder();

        // Manual step finished: copy the remaining data automatically
        File completeMarker = new File(dataFolder, ".complete");
        // Checked before the ongoing marker, so a folder holding both markers goes straight to the
        // automatic copy.
        if (completeMarker.exists())
        {
            return autoMigrate(plugin);
        }

        File ongoingMigrationMarker = new File(dataFolder, ".ongoing-migration");
        // The manual step is still pending, so nothing is touched and the caller gets false again.
        if (ongoingMigrationMarker.exists())
        {
            plugin.sendConsoleMessage("§c§nOngoing migration. Please finish the migration at:");
            plugin.sendConsoleMessage("§7- https://wiki.plugin-vendor.example/duels/migration");
            return false;
        }

        // Proceed with the migration
        File backupFolder = new File(dataFolder.getParentFile(), dataFolder.getName() + "Old");

        // The backup is a sibling named after the data folder plus "Old", for example "Duels"
        // becomes "DuelsOld". renameTo reports failure as false rather than throwing.
        if (dataFolder.renameTo(backupFolder))
        {
            plugin.sendConsoleMessage("§aOld Data folder renamed successfully to: " + backupFolder.getName());

            // Create the new dataFolder
            if (!dataFolder.mkdirs())
            {
                plugin.sendConsoleMessage("§cFailed to create data folder. Make sure the server has permission.");
                return false;
            }

            // This marker makes the next call stop at the ongoing-migration branch instead of
            // renaming again.
            new File(dataFolder, ".ongoing-migration").createNewFile();
            new File(dataFolder, "addons").mkdirs();

            File patchFile = new File(backupFolder, "patchs.json");
            if (patchFile.exists())
            {
                try
                {
                    java.nio.file.Files.copy(
                            patchFile.toPath(),
                            new File(dataFolder, "patchs.json").toPath(),
                            StandardCopyOption.REPLACE_EXISTING
                    );
                    plugin.sendConsoleMessage("§apatchs.json copied successfully.");
                } catch (java.io.IOException e)
                {
                    plugin.getLogger().error("§cFailed to copy patchs.json: " + e.getMessage(), e);
                    return false;
                }
            }

            plugin.sendConsoleMessage("§aFirst migration step done. Finish the migration in order to proceed at:");
            plugin.sendConsoleMessage("§7- https://wiki.plugin-vendor.example/duels/migration");

            // Returns false even when this step succeeds, so the caller treats the migration as
            // unfinished until the manual step is done.
            return false;
        }
        else
        {
            plugin.sendConsoleMessage("§cFailed to rename data folder. Make sure the server has permission.");
        }

        return false;
    }


    /**
     * Copies each listed folder and file that exists in the backup, overwriting targets of the
     * same name. The first copy failure returns false before the markers are removed, so a later
     * call runs the whole copy again.
     */
    public static boolean autoMigrate(PhoenixDuels plugin)
    {
        File dataFolder = plugin.getDataFolder();
        File backupFolder = new File(dataFolder.getParentFile(), dataFolder.getName() + "Old");

        // Define folders and files to migrate
        String[] folders = {"blobs", "maps", "modes", "translations"};
        for (String folder : folders)
        {
            File sourceFolder = new File(backupFolder, folder);
            File targetFolder = new File(dataFolder, folder);
            if (sourceFolder.exists())
            {
                try
                {
                    copyFolder(sourceFolder, targetFolder);
                }
                catch (IOException e)
                {
                    plugin.getLogger().error("Failed to copy folder: " + folder, e);
                    return false;
                }
            }
        }

        String[] filesToCopy = {"config.yml", "lobby.yml", "spectator_hotbar.yml", "database.db"};
        for (String fileName : filesToCopy)
        {
            File sourceFile = new File(backupFolder, fileName);
            File targetFile = new File(dataFolder, fileName);
            if (sourceFile.exists())
            {
                try
                {
                    java.nio.file.Files.copy(
                            sourceFile.toPath(),
                            targetFile.toPath(),
                            StandardCopyOption.REPLACE_EXISTING
                    );
                    plugin.getLogger().info("Copied file: " + fileName);
                }
                catch (IOException e)
                {
                    plugin.getLogger().error("Failed to copy file: " + fileName, e);
                    return false;
                }
            }
        }

        // This runs after config.yml has been copied, so the product-license entry is set to null
        // in the copied file.
        ConfigFile file = new ConfigFile(plugin, "config.yml");
        file.set("product-license", null);
        file.saveConfig();

        // Clean up the completion and ongoing-migration markers
        File completionMarker = new File(dataFolder, ".complete");
        if (completionMarker.exists())
        {
            completionMarker.delete();
        }
        // File.delete returns false without throwing when the marker is already gone.
        new File(dataFolder, ".ongoing-migration").delete();

        plugin.getLogger().info("Migration completed successfully.");
        return true;
    }


    /**
     * Recursive copy: directories are created and then walked entry by entry, and regular files
     * are copied with REPLACE_EXISTING, so files already in the target are overwritten.
     */
    private static void copyFolder(File source, File target) throws IOException
    {
        if (source.isDirectory())
        {
            if (!target.exists())
            {
                target.mkdirs();
            }
            for (String file : source.list())
            {
                copyFolder(new File(source, file), new File(target, file));
            }
        }
        else
        {
            java.nio.file.Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
