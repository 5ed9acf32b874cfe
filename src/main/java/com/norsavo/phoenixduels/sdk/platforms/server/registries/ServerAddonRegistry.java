package com.norsavo.phoenixduels.sdk.platforms.server.registries;

import com.norsavo.phoenixduels.sdk.api.plugin.addons.Addon;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonDescription;
import com.norsavo.phoenixduels.sdk.api.plugin.addons.AddonRefusedException;
import com.norsavo.phoenixduels.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * The add-ons: jars in the plug-in's "addons" folder, each with an addon.yml. Initializing reads
 * every jar not read yet and builds its main class once the gate accepts it; loading enables the
 * add-ons, disabling switches them off, unloading also closes their jars.
 */
public class ServerAddonRegistry {
    public static final String FOLDER = "addons";

    private final ServerPlugin plugin;
    /**
     * Names are case-insensitive, so "Boxing" and "boxing" are one add-on. Iterate only through
     * snapshot(), which copies under the map's lock.
     */
    private final Map<String, AddonRegistration> addons = Collections.synchronizedMap(new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
    /**
     * Accepts every add-on until setGate is called.
     */
    private BiConsumer<String, Class<?>> gate = (name, mainClass) -> { };

    public ServerAddonRegistry(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The check every add-on passes before it is built, given its name and main class; it refuses
     * an add-on by throwing {@link AddonRefusedException}.
     */
    public void setGate(BiConsumer<String, Class<?>> gate) {
        // Null puts back the gate that accepts everything.
        this.gate = gate == null ? (name, mainClass) -> { } : gate;
    }

    public File getFolder() {
        return new File(plugin.getDataFolder(), FOLDER);
    }

    /**
     * Reads the jars of the add-on folder that are not read yet, in name order. A jar that fails
     * or is refused is skipped; the others still load.
     */
    public void initializeAddons() {
        File folder = getFolder();
        if (!folder.isDirectory())
            folder.mkdirs();
        // listFiles gives null when the folder cannot be listed, for example when mkdirs failed.
        File[] jars = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
        if (jars == null)
            return;
        // Sorting by file name fixes the load order. The first jar that claims an add-on name
        // wins, and later jars with that name are skipped.
        Arrays.sort(jars, Comparator.comparing(File::getName));
        for (File jar : jars)
            initialize(jar);
    }

    private void initialize(File jar) {
        AddonDescription description;
        try {
            description = readDescription(jar);
        } catch (Exception ex) {
            plugin.getLogger().error("Could not read the add-on " + jar.getName(), ex);
            return;
        }
        // An add-on already read is skipped without a message, so calling initializeAddons again
        // only adds new jars.
        if (addons.containsKey(description.getName()))
            return;

        URLClassLoader loader = null;
        try {
            // The plug-in's class loader is the parent, so add-on classes can see the plug-in's
            // classes.
            loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, plugin.getClass().getClassLoader());
            // Loaded with false so the main class's static code does not run before the type check
            // and the gate have passed.
            Class<?> mainClass = Class.forName(description.getMain(), false, loader);
            if (!Addon.class.isAssignableFrom(mainClass))
                throw new IllegalArgumentException(description.getMain() + " is not an add-on class");
            gate.accept(description.getName(), mainClass);

            // Needs a no-argument constructor; a failure here is caught below and the jar's loader
            // is closed.
            Addon addon = (Addon) mainClass.getDeclaredConstructor().newInstance();
            addon.attach(plugin, description, jar, loader);
            addon.init();
            // Registered only after init succeeds; every earlier failure closes the loader and
            // leaves no entry.
            addons.put(description.getName(), new AddonRegistration(addon, jar, loader));
            plugin.getLogger().info("Add-on " + description.getName() + " v" + description.getVersion() + " read.");
        } catch (AddonRefusedException refused) {
            // The gate has told the reason already.
            close(loader);
        } catch (Exception | LinkageError ex) {
            // LinkageError covers classes the add-on needs that cannot be found or linked.
            plugin.getLogger().error("Could not initialize the add-on " + description.getName(), ex);
            close(loader);
        }
    }

    private static AddonDescription readDescription(File jar) throws IOException {
        // The jar is opened only to read addon.yml and is closed again; the class loader opens it
        // separately.
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = file.getEntry(AddonDescription.FILE_NAME);
            if (entry == null)
                throw new IllegalArgumentException("No " + AddonDescription.FILE_NAME + " in " + jar.getName());
            try (Reader reader = new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8)) {
                return AddonDescription.read(reader);
            }
        }
    }

    /**
     * Enables every add-on that is not enabled; one that fails stays disabled.
     */
    public void loadAddons() {
        // A copy, so add-on code runs without the map's lock and may change the registry while the
        // loop runs. One failure does not stop the others.
        for (AddonRegistration registration : snapshot().values()) {
            Addon addon = registration.getAddon();
            try {
                addon.setEnabled(true);
            } catch (Exception | LinkageError ex) {
                plugin.getLogger().error("Could not enable the add-on " + addon.getName(), ex);
            }
        }
    }

    /**
     * Disables every enabled add-on; their jars stay open.
     */
    public void disableAddons() {
        for (AddonRegistration registration : snapshot().values()) {
            Addon addon = registration.getAddon();
            try {
                addon.setEnabled(false);
            } catch (Exception | LinkageError ex) {
                plugin.getLogger().error("Could not disable the add-on " + addon.getName(), ex);
            }
        }
    }

    /**
     * Disables the add-ons, closes their jars and forgets them; initializeAddons reads them again.
     */
    public void unloadAddons() {
        // Disabling comes first, while the loaders are still open and add-ons can still load their
        // classes.
        disableAddons();
        for (AddonRegistration registration : snapshot().values())
            close(registration.getClassLoader());
        // Cleared only after every loader is closed.
        addons.clear();
    }

    private static void close(URLClassLoader loader) {
        if (loader == null)
            return;
        try {
            loader.close();
        } catch (IOException ignored) {
            // Nothing more can be done with a jar that does not close.
        }
    }

    private Map<String, AddonRegistration> snapshot() {
        // A synchronized map must be locked by hand while it is copied, because the copy iterates
        // it.
        synchronized (addons) {
            // The copy keeps the names in case-insensitive order, but lookups on it are
            // case-sensitive: get("boxing") does not find "Boxing".
            return new LinkedHashMap<>(addons);
        }
    }

    public boolean isAddonEnabled(String name) {
        // This lookup is case-insensitive.
        AddonRegistration registration = addons.get(name);
        return registration != null && registration.getAddon().isEnabled();
    }

    /**
     * The read add-ons by name.
     */
    public Map<String, AddonRegistration> getLoadedAddons() {
        return snapshot();
    }

    /**
     * The read add-ons by name.
     */
    public Map<String, Addon> getAddonsLookupMap() {
        // A new map each call; changing it does not touch the registry.
        Map<String, Addon> lookup = new LinkedHashMap<>();
        for (Map.Entry<String, AddonRegistration> entry : snapshot().entrySet())
            lookup.put(entry.getKey(), entry.getValue().getAddon());
        return lookup;
    }

    /**
     * A read add-on with its jar and class loader.
     */
    public static final class AddonRegistration {
        private final Addon addon;
        private final File file;
        private final URLClassLoader classLoader;

        private AddonRegistration(Addon addon, File file, URLClassLoader classLoader) {
            this.addon = addon;
            this.file = file;
            this.classLoader = classLoader;
        }

        public Addon getAddon() {
            return addon;
        }

        public File getFile() {
            return file;
        }

        public URLClassLoader getClassLoader() {
            return classLoader;
        }
    }
}
