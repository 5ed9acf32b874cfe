/*
 * Holds the plugin's menu layouts and their YAML-backed configurations, keyed by string, in a
 * single instance created when the class loads. load registers each configuration through a
 * ConfigurationWorker that validates it against its file. Entries made with registerMenu also
 * build a layout from the resolved configuration and load it, while registerConfiguration keeps
 * only the worker for other code to read. Reloading keeps a fixed order: configurable layouts
 * unload, workers reload, then layouts load again. A listener on the event bus refreshes the
 * ranked or unranked arena-mode menu when a profile starts or stops queueing.
 */
package com.norsavo.phoenixduels.registry;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStartEvent;
import com.norsavo.phoenixduels.api.events.queue.ProfileQueueStopEvent;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.configurations.menus.ItemsBettingMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.LeaderboardMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.PlayerKitLayoutMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.StatsMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.configurations.menus.play.custom.CustomSelectArenaModeMenuConfiguration;
import com.norsavo.phoenixduels.configurations.others.SpectatorHotbarConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable.ConfigurableLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.workers.ConfigurationWorker;
import com.norsavo.phoenixduels.limbo.Edition;
import com.norsavo.phoenixduels.limbo.ReflectiveClasses;
import com.norsavo.phoenixduels.registry.menus.ConfirmationMenu;
import com.norsavo.phoenixduels.registry.menus.duels.LostItemsMenu;
import com.norsavo.phoenixduels.registry.menus.generic.LeaderboardLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.OngoingMatchesMenu;
import com.norsavo.phoenixduels.registry.menus.generic.QueueLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.SettingsLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.SpectatorPlayersMenu;
import com.norsavo.phoenixduels.registry.menus.generic.StatsLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.CreateMatchLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.DuelPlayerLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectMapMenu;
import com.norsavo.phoenixduels.registry.menus.generic.duel.SelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyFfaLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyInfoLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyMultiTeamLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartySpectatorsListMenu;
import com.norsavo.phoenixduels.registry.menus.generic.party.PartyTeamFightLayoutMenu;
import com.norsavo.phoenixduels.registry.menus.generic.ranked.RankedSelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.ranked.RankedSelectPlayerModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.unranked.UnrankedSelectModeMenu;
import com.norsavo.phoenixduels.registry.menus.generic.unranked.UnrankedSelectPlayerModeMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitItemsEditorMenu;
import com.norsavo.phoenixduels.registry.menus.kit.KitPreviewMenu;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class MenuRegistry {

    /**
     * Looked up by name and invoked only when the edition is premium; see load.
     */
    private static final String PREMIUM_MENU_BOOTSTRAP_CLASS =
            "com.norsavo.phoenixduels.internal.PremiumMenuBootstrap";
    /**
     * Keys in this set are left out of getEditableMenuKeys even when their configuration is a
     * container configuration.
     */
    private static final Set<String> ADMIN_MENUS = Collections.singleton("kit_items_editor");

    /**
     * Lets registerMenu take constructor references such as QueueLayoutMenu::new, which build a
     * layout from its typed configuration.
     */
    @FunctionalInterface
    public interface MenuSupplier<T extends Configuration, M extends ContainerLayout> {
        M create(T configuration);
    }


    /**
     * Created eagerly when the class loads, so the constructor runs then and needs
     * PhoenixDuels.getInstance() to be available. The field is not final because dispose sets it
     * to null.
     */
    private static MenuRegistry INSTANCE = new MenuRegistry();

    public static MenuRegistry getInstance(){
        // After dispose this throws with the message instead of returning null.
        Objects.requireNonNull(INSTANCE, "MenuRegistry was not initialized.");
        return (INSTANCE);
    }

    public static void dispose() {
        if (INSTANCE == null) {
            return;
        }
        // Unloading before the reference is dropped releases the configurable layouts and
        // unregisters the queue listener.
        INSTANCE.unload();
        INSTANCE = null;
    }

    /**
     * Works on the current instance directly. The order matters: layouts unload before the workers
     * reread their files, and load again only afterwards, so they rebuild from the new values.
     * Every worker reloads, including those registered without a layout.
     */
    public static void reload() throws Exception {
        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).unload();
            }
        }
        for (ConfigurationWorker worker : INSTANCE.configurationWorkers.values()) {
            worker.load();
        }
        for (ContainerLayout menu : INSTANCE.menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).load();
            }
        }
    }

    private final Map<String, ContainerLayout> menus = new HashMap<>();
    private final Map<String, ConfigurationWorker> configurationWorkers = new HashMap<>();

    /**
     * Both handlers pass the profile's type to refreshQueueSelectionMenu, so open views of the
     * matching arena-mode menu update when someone joins or leaves a queue. The listener is
     * registered on the plugin event bus in load and removed in unload.
     */
    private final Listener queueMenuRefreshListener = new Listener() {

        @EventHandler
        public void onProfileQueueStart(ProfileQueueStartEvent event) {
            refreshQueueSelectionMenu(event.getProfile().getType());
        }

        @EventHandler
        public void onProfileQueueStop(ProfileQueueStopEvent event) {
            refreshQueueSelectionMenu(event.getProfile().getType());
        }
    };

    private MenuRegistry() {
        // Creates the menus folder, with any missing parents, under the plugin data folder;
        // registration of menus happens later in load.
        File menusFolder = new File(PhoenixDuels.getInstance().getDataFolder(), "menus");
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }
    }

    public void load() throws Exception {

        // The listener is attached before any menu exists, and refreshQueueSelectionMenu copes
        // with that through getMenuOrNull.
        PhoenixDuels.getInstance().getEventBus().registerListener(queueMenuRefreshListener);

        // Keys registered through registerConfiguration get a worker but no layout here, so
        // getConfiguration works for them while getMenu throws.
        registerConfiguration("select_map", new SelectMapMenu.SelectMapMenuConfiguration(),
                "menus/select_map.yml");
        registerConfiguration("select_mode", new SelectModeMenu.SelectModeMenuConfiguration(),
                "menus/select_mode.yml");
        registerConfiguration("items_betting", new ItemsBettingMenuConfiguration(),
                "menus/items_betting.yml");
        registerConfiguration("custom_select_arena_mode", new CustomSelectArenaModeMenuConfiguration(),
                "menus/custom/select_arena_mode.yml");
        registerConfiguration("create_match", new CreateMatchLayoutMenu.CreateMatchConfiguration(),
                "menus/custom/create_match.yml");
        registerConfiguration("duel_player", new DuelPlayerLayoutMenu.DuelPlayerConfiguration(),
                "menus/custom/duel_player.yml");
        registerConfiguration("custom_challenge_opponent", new ChooseOpponentPartyMenuConfiguration(),
                "menus/custom/challenge_opponent.yml");

        // unranked
        registerMenu("unranked_select_player_mode", new UnrankedSelectPlayerModeMenu.UnrankedSelectPlayerModeMenuConfiguration(),
                "menus/unranked/select_player_mode.yml", UnrankedSelectPlayerModeMenu::new);
        registerMenu("unranked_select_arena_mode", new UnrankedSelectModeMenu.UnrankedSelectModeMenuConfiguration(),
                "menus/unranked/select_arena_mode.yml", UnrankedSelectModeMenu::new);
        // ranked
        registerMenu("ranked_select_player_mode", new RankedSelectPlayerModeMenu.RankedSelectPlayerModeMenuConfiguration(),
                "menus/ranked/select_player_mode.yml", RankedSelectPlayerModeMenu::new);
        registerMenu("ranked_select_arena_mode", new RankedSelectModeMenu.RankedSelectModeMenuConfiguration(),
                "menus/ranked/select_arena_mode.yml", RankedSelectModeMenu::new);

        registerMenu("queue", new QueueLayoutMenu.QueueMenuConfiguration(),
                "menus/queue.yml", QueueLayoutMenu::new);
        registerMenu("stats", new StatsMenuConfiguration(),
                "menus/stats.yml", StatsLayoutMenu::new);
        registerMenu("leaderboard", new LeaderboardMenuConfiguration(),
                "menus/leaderboard.yml", LeaderboardLayoutMenu::new);
        registerMenu("settings", new SettingsLayoutMenu.SettingsMenuConfiguration(),
                "menus/settings.yml", SettingsLayoutMenu::new);
        registerMenu("ongoing_matches", new OngoingMatchesMenu.OngoingMatchesMenuConfiguration(),
                "menus/ongoing_matches.yml", OngoingMatchesMenu::new);
        registerMenu("spectator_players", new SpectatorPlayersMenu.SpectatorPlayersMenuConfiguration(),
                "menus/spectator_players.yml", SpectatorPlayersMenu::new);

        // party
        registerMenu("party", new PartyLayoutMenu.PartyMenuConfiguration(),
                "menus/party/party.yml", PartyLayoutMenu::new);
        registerMenu("party_info", new PartyInfoLayoutMenu.PartyInfoMenuConfiguration(),
                "menus/party/info.yml", PartyInfoLayoutMenu::new);

        registerConfiguration("party_multiteam", new PartyMultiTeamLayoutMenu.PartyMultiTeamMenuConfiguration(),
                "menus/party/multiteam.yml");
        registerConfiguration("party_teamfight", new PartyTeamFightLayoutMenu.PartyTeamFightMenuConfiguration(),
                "menus/party/teamfight.yml");
        registerConfiguration("party_ffa", new PartyFfaLayoutMenu.PartyFfaMenuConfiguration(),
                "menus/party/ffa.yml");

        registerConfiguration("party_multiteam_spectators", new PartySpectatorsListMenu.PartySpectatorsListMenuConfiguration(),
                "menus/party/multiteam_spectators.yml");

        registerConfiguration("party_invite_player", new PartyInvitePlayerMenuConfiguration(),
                "menus/party/invite_player.yml");
        registerConfiguration("party_manage_member", new PartyManageMemberMenuConfiguration(),
                "menus/party/manage_member.yml");

        registerConfiguration("spectator_hotbar", new SpectatorHotbarConfiguration(), "spectator_hotbar.yml");
        registerConfiguration("player_kit_layout", new PlayerKitLayoutMenuConfiguration(), "menus/player_kit_layout.yml");
        registerConfiguration("kit_items_editor", new KitItemsEditorMenu.KitItemsEditorMenuConfiguration(),
                "menus/kit/items_editor.yml");
        // On the premium edition, a static registerMenus method found by class name receives this
        // registry and can add further entries with the same register methods. Other editions skip
        // this step.
        if (Duels.getEdition() == Edition.PREMIUM) {
            ReflectiveClasses.invokeStaticWithArg(PREMIUM_MENU_BOOTSTRAP_CLASS, "registerMenus", MenuRegistry.class, this);
        }
        registerConfiguration("confirmation_menu", new ConfirmationMenu.ConfirmationMenuConfiguration(),
                "menus/confirmation.yml");
        registerMenu("lost_items", new LostItemsMenu.LostItemsMenuConfiguration(),
                "menus/lost_items.yml", LostItemsMenu::new);

        registerConfiguration("select_option_menu", new SelectOptionMenu.SelectOptionMenuConfiguration(),
                "menus/select_option.yml");

        registerConfiguration("kit_preview", new KitPreviewMenu.KitPreviewMenuConfiguration(),
                "menus/kit/preview.yml");
    }

    public void unload() {

        // Layouts are unloaded and dropped, while the configuration workers stay in their map.
        PhoenixDuels.getInstance().getEventBus().unregisterListener(queueMenuRefreshListener);

        for (ContainerLayout menu : menus.values()) {
            if (menu instanceof ConfigurableLayout) {
                ((ConfigurableLayout) menu).unload();
            }
        }
        // Once the map is cleared, getMenu throws and getMenuOrNull returns null for every key
        // until load runs again.
        menus.clear();
    }

    private void refreshQueueSelectionMenu(ProfileType profileType) {
        String menuKey;
        // Only ranked and unranked profiles have an arena-mode menu here, and any other type
        // returns with no effect. For example, a RANKED profile selects
        // "ranked_select_arena_mode".
        switch (profileType) {
            case RANKED -> menuKey = "ranked_select_arena_mode";
            case UNRANKED -> menuKey = "unranked_select_arena_mode";
            default -> {
                return;
            }
        }

        ContainerLayout menu = getMenuOrNull(menuKey);
        // The menu can be absent, for instance after unload has cleared the map.
        if (menu != null) {
            menu.updateViews();
        }
    }

    public ConfigurationWorker registerConfiguration(String key, Configuration configuration, String fileName) throws Exception {
        // The worker is validated at once, so a problem with its file raises here and aborts the
        // rest of load. Registering the same key again replaces the earlier worker.
        ConfigurationWorker configurationWorker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, fileName);
        configurationWorker.validate();
        configurationWorkers.put(key, configurationWorker);
        return configurationWorker;
    }

    public <T extends Configuration, M extends ConfigurableLayout> void registerMenu(String key, T configuration, String fileName,
                                                                                     MenuSupplier<T, M> supplier) throws Exception {
        ConfigurationWorker configurationWorker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, fileName);
        configurationWorker.validate();
        // The layout receives the configuration the worker holds after validation, and that is the
        // object later reloads go through.
        T resolvedConfiguration = (T) configurationWorker.getConfiguration();
        M menu = supplier.create(resolvedConfiguration);
        // The layout loads before anything is stored, so if menu.load throws, neither the layout
        // nor its worker is registered.
        menu.load();
        menus.put(key, menu);
        configurationWorkers.put(key, configurationWorker);
    }

    private <T extends Configuration> ConfigurationWorker createConfigurationWorker(String key, T configuration, String path) throws Exception {
        ConfigurationWorker configurationWorker = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration, null, path);
        configurationWorker.validate();
        configurationWorkers.put(key, configurationWorker);
        return configurationWorker;
    }

    /**
     * A key that has only a worker still reloads its configuration, while the unload and load
     * steps run only for configurable layouts, in the same order as reload.
     */
    public void reloadMenu(String key) throws Exception {
        ContainerLayout menu = menus.get(key);
        if (menu instanceof ConfigurableLayout) {
            ((ConfigurableLayout) menu).unload();
        }
        getConfigurationWorker(key).load();
        if (menu instanceof ConfigurableLayout) {
            ((ConfigurableLayout) menu).load();
        }
    }

    /**
     * Sorting gives a stable alphabetical order despite the hash map's unspecified iteration; for
     * example, "stats" and "queue" come back as "queue", "stats". Only container configurations
     * count as editable.
     */
    public List<String> getEditableMenuKeys() {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, ConfigurationWorker> entry : configurationWorkers.entrySet()) {
            if (entry.getValue().getConfiguration() instanceof ContainerConfiguration
                    && !ADMIN_MENUS.contains(entry.getKey())) {
                keys.add(entry.getKey());
            }
        }
        Collections.sort(keys);
        return keys;
    }

    public ContainerConfiguration copyMenu(String key) throws Exception {
        ConfigurationWorker live = getConfigurationWorker(key);
        // The clone is loaded from the live worker's file by a separate, silent worker, so the
        // copy holds the file's current contents and is a separate object from the live
        // configuration.
        ContainerConfiguration copy = (ContainerConfiguration) live.getConfiguration().clone();
        ConfigurationWorker tmp = new ConfigurationWorker(PhoenixDuels.getInstance(), copy,
                null, live.getTargetFileName());
        tmp.setSilent(true);
        tmp.load();
        return copy;
    }

    public void replaceMenu(String key, ContainerConfiguration configuration) throws Exception {
        // A separate worker writes the given configuration to the live worker's file. reloadMenu
        // then rereads that file into the live configuration and reloads the layout.
        ConfigurationWorker persister = new ConfigurationWorker(PhoenixDuels.getInstance(), configuration,
                null, getConfigurationWorker(key).getTargetFileName());
        persister.save();
        reloadMenu(key);
    }

    public boolean isMenuRegistered(String key) {
        return menus.containsKey(key);
    }

    public ContainerLayout getMenuOrNull(String key) {
        return menus.get(key);
    }

    public Set<String> getMenuKeys() {
        return Collections.unmodifiableSet(menus.keySet());
    }

    public ContainerLayout getMenu(String key) {
        // Unlike getMenuOrNull, a missing key throws NullPointerException with the key in the
        // message.
        return Objects.requireNonNull(getMenuOrNull(key), "Menu with key \"" + key + "\" not found");
    }

    @SuppressWarnings("unchecked")
    public <T extends Configuration> T getConfiguration(String key) {
        // The cast is unchecked, so a wrong expected type surfaces as a ClassCastException where
        // the caller uses the result, not here.
        return (T) Objects.requireNonNull(configurationWorkers.get(key),
                "Configuration with key \"" + key  + "\" not found").getConfiguration();
    }

    public ConfigurationWorker getConfigurationWorker(String key) {
        return Objects.requireNonNull(configurationWorkers.get(key),
                "Configuration with key \"" + key + "\" not found");
    }
}
