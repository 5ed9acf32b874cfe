// Part of the stand-in server: Floodgate and Geyser on the server (when the system property standin.plugins names them), which know the players marked as Bedrock players and show them forms on the console.
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.ModalForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.connection.GeyserConnection;

public class StandInBedrock implements FloodgateApi, GeyserApi {
    /** A Bedrock client's input mode, as Floodgate and Geyser name them. */
    public enum InputMode {
        UNKNOWN, KEYBOARD_MOUSE, TOUCH, CONTROLLER, VR
    }

    private final StandInServer server;
    /** Bedrock players by lower-case name, with their input mode. */
    private final Map<String, InputMode> bedrock = new ConcurrentHashMap<>();
    /** The form each player has open. */
    private final Map<UUID, Form> forms = new ConcurrentHashMap<>();

    StandInBedrock(StandInServer server) {
        this.server = server;
    }

    /**
     * Puts the stand-in plug-ins named in the comma list (floodgate, Geyser-Spigot) on the
     * server, as a server loads them before the plug-ins that soft-depend on them; the server
     * puts on the list's other names.
     */
    void addPlugins(StandInPluginManager manager, String names) {
        if (names == null) return;
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.equalsIgnoreCase("floodgate")) {
                FloodgateApi.InstanceHolder.set(this);
                manager.addPlugin(new OnServer("floodgate"));
            } else if (name.equalsIgnoreCase("Geyser-Spigot")) {
                GeyserApi.InstanceHolder.set(this);
                manager.addPlugin(new OnServer("Geyser-Spigot"));
            }
        }
    }

    private InputMode modeOf(UUID uniqueId) {
        Player player = server.getPlayer(uniqueId);
        // Real Floodgate knows a Bedrock player by the connection; here only names marked with the
        // console's bedrock line count, and only while that player is online.
        return player == null ? null : bedrock.get(player.getName().toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isFloodgatePlayer(UUID uniqueId) {
        return modeOf(uniqueId) != null;
    }

    @Override
    public boolean isBedrockPlayer(UUID uniqueId) {
        return modeOf(uniqueId) != null;
    }

    @Override
    public FloodgatePlayer getPlayer(UUID uniqueId) {
        InputMode mode = modeOf(uniqueId);
        return mode == null ? null : () -> mode;
    }

    @Override
    public GeyserConnection connectionByUuid(UUID uniqueId) {
        InputMode mode = modeOf(uniqueId);
        return mode == null ? null : () -> mode;
    }

    /**
     * Shows the form to a Bedrock player (printed on the console); false for anyone else.
     */
    @Override
    public boolean sendForm(UUID uniqueId, Form form) {
        Player player = server.getPlayer(uniqueId);
        if (player == null || modeOf(uniqueId) == null || form == null) return false;
        forms.put(uniqueId, form);
        // Printed on the console, where Floodgate would send it to the Bedrock client.
        show(player.getName(), form);
        return true;
    }

    private void show(String name, Form form) {
        if (form instanceof SimpleForm) {
            SimpleForm simple = (SimpleForm) form;
            server.print("[form to " + name + "] " + simple.title());
            printText(simple.content());
            for (int i = 0; i < simple.buttons().size(); i++) {
                org.geysermc.cumulus.util.FormImage image = simple.images().get(i);
                String label = simple.buttons().get(i).replace("\n", "\n      ");
                server.print("  [" + i + "] " + label + (image == null ? "" : "  (" + image.type() + " " + image.data() + ")"));
            }
        } else if (form instanceof ModalForm) {
            ModalForm modal = (ModalForm) form;
            server.print("[form to " + name + "] " + modal.title());
            printText(modal.content());
            server.print("  [0] " + modal.button1());
            server.print("  [1] " + modal.button2());
        } else if (form instanceof CustomForm) {
            CustomForm custom = (CustomForm) form;
            server.print("[form to " + name + "] " + custom.title());
            int value = 0;
            for (CustomForm.Component component : custom.components()) {
                if (component.kind.equals("label")) {
                    printText(component.text);
                    continue;
                }
                server.print("  (" + value++ + ") " + component.kind + " \"" + component.text + "\""
                        + (component.options != null && !component.kind.equals("input") ? " " + component.options : "")
                        + " = " + component.defaultValue);
            }
        }
    }

    private void printText(String text) {
        if (text == null || text.isEmpty()) return;
        for (String line : text.split("\n", -1)) server.print("    " + line);
    }

    /**
     * The console lines of Bedrock players: {@code bedrock NAME [MODE]} marks NAME as a Bedrock
     * player (before or after joining); {@code form NAME} shows the open form again,
     * {@code form NAME close} closes it, {@code form NAME BUTTON} presses a button of a simple or
     * modal form (0 is the first), and {@code form NAME v1 | v2 ...} submits a custom form, one
     * value per non-label component (missing ones keep their default). Returns false for other
     * lines.
     */
    boolean handle(String command, String rest) {
        if (command.equals("bedrock")) {
            String[] args = rest.split(" ");
            InputMode mode = args.length > 1 ? InputMode.valueOf(args[1].toUpperCase(Locale.ROOT)) : InputMode.TOUCH;
            bedrock.put(args[0].toLowerCase(Locale.ROOT), mode);
            server.print(args[0] + " plays on Bedrock (" + mode + ")");
            return true;
        }
        if (!command.equals("form")) return false;
        String[] args = rest.split(" ", 2);
        StandInPlayer player = server.getPlayerExact(args[0]);
        if (player == null) throw new IllegalArgumentException("No online player " + args[0]);
        Form form = forms.get(player.getUniqueId());
        if (form == null) {
            server.print(player.getName() + " has no form open");
            return true;
        }
        if (args.length < 2) {
            show(player.getName(), form);
            return true;
        }
        String answer = args[1];
        // The form is answered once: it is gone before its handler runs (which may send another).
        forms.remove(player.getUniqueId(), form);
        if (answer.equalsIgnoreCase("close")) {
            if (form instanceof SimpleForm) ((SimpleForm) form).close();
            else if (form instanceof ModalForm) ((ModalForm) form).close();
            else if (form instanceof CustomForm) ((CustomForm) form).close();
        } else if (form instanceof SimpleForm) {
            ((SimpleForm) form).click(Integer.parseInt(answer.trim()));
        } else if (form instanceof ModalForm) {
            ((ModalForm) form).click(Integer.parseInt(answer.trim()) == 0);
        } else if (form instanceof CustomForm) {
            ((CustomForm) form).submit(values((CustomForm) form, answer));
        }
        return true;
    }

    private static List<Object> values(CustomForm form, String answer) {
        String[] typed = answer.split(" \\| ", -1);
        List<Object> values = new ArrayList<>();
        for (CustomForm.Component component : form.components()) {
            if (component.kind.equals("label")) continue;
            int index = values.size();
            if (index >= typed.length) {
                values.add(component.defaultValue);
                continue;
            }
            String text = typed[index];
            switch (component.kind) {
                case "toggle": values.add(Boolean.parseBoolean(text.trim())); break;
                case "dropdown": values.add(Integer.parseInt(text.trim())); break;
                case "slider": values.add(Float.parseFloat(text.trim())); break;
                default: values.add(text);
            }
        }
        return values;
    }

    /** Floodgate or Geyser as a plug-in on the server: always enabled. */
    private static final class OnServer implements Plugin {
        private final String name;
        private final PluginDescriptionFile description;

        OnServer(String name) {
            this.name = name;
            this.description = new PluginDescriptionFile(new java.io.ByteArrayInputStream(
                    ("name: " + name + "\nversion: 'stand-in'\nmain: " + StandInBedrock.class.getName())
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public File getDataFolder() {
            return new File("plugins", name);
        }

        @Override
        public Logger getLogger() {
            return Logger.getLogger(name);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public PluginDescriptionFile getDescription() {
            return description;
        }
    }
}
