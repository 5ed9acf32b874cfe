/*
 * Defines the default layout of a six-row custom team game menu as data, with no behaviour beyond
 * construction. The constructor first replaces the inherited item map with fixed entries: gray and
 * black glass panes, and header items whose action strings open other menus and play a click
 * sound. It then builds eight more items into final fields that stay outside that map. Several of
 * these share a coordinate pair, (3, 4) or (7, 4), so they read as alternatives for one position
 * rather than items shown together. The clone method rebuilds everything from these constructor
 * defaults.
 */
package com.norsavo.phoenixduels.configurations.menus.party;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.InventoryUtil;

import lombok.Getter;

import org.bukkit.Material;

/**
 * Configuration class for the custom game party menu.
 */
public class CustomGamePartyMenuConfiguration extends ContainerConfiguration {
    /**
     * Unlike the entries put into items, this field and the seven below are held outside the map
     * and exposed through Lombok-generated getters. Placing them is left to whatever reads this
     * configuration.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration disbandItem;
    /**
     * Uses the same pair (3, 4) as disbandItem, so showing both at once would put two items on one
     * position.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration leaveItem;
    /**
     * Its action list holds only the click sound, with no [MENU] entry of the kind the stats,
     * leaderboard, kit_layouts and settings items use.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration partyItem;
    /**
     * The lore carries placeholder tokens such as %ffa_state%, %mode_name% and %mode_kit_preview%
     * rather than values, so the text is only complete once something substitutes them.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration informationItem;
    /**
     * One of four fields placed at (7, 4), together with pendingOpponentItem, startMatchmakingItem
     * and stopMatchmakingItem.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration chooseOpponentItem;
    /**
     * Its lore splits the opponent across two lines: a fixed "Opponent:" label, then a dash line
     * holding the %opponent% token.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration pendingOpponentItem;
    /**
     * The only field typed as ItemStateConfiguration. It takes two separate material groups but a
     * single name, lore and action list.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemStateConfiguration startMatchmakingItem;
    /**
     * A plain ItemConfiguration with one head material, in contrast to the two-material start item
     * that shares its position.
     */
    @ConfigField
    @Getter
    private final ContainerItemsConfiguration.ItemConfiguration stopMatchmakingItem;
    /**
     * Constructor that initializes the configuration with specific settings.
     */
    public CustomGamePartyMenuConfiguration() {
        settings.setType("CUSTOM_TEAM_GAME"); // Sets the inventory type.
        settings.setTitle("Duels - Custom Game"); // Sets the inventory title.
        settings.setRows(6); // Sets the number of inventory rows.
        // ChooseOpponentPartyMenuConfiguration turns refresh off while this menu turns it on. Both
        // set a rate of 20.
        settings.setRefreshEnabled(true); // Enables auto-refresh for this menu.
        settings.setRefreshRate(20); // Sets the refresh rate.
        // Removes whatever the base configuration put into items, so that only the entries added
        // below remain. Calling this after the puts would wipe them instead.
        items.clear();
        // In a nine-column chest, raw slots 9 and 17 are the first and last positions of the
        // second row. The `&a` name renders as a blank green label, which keeps the pane from
        // showing a visible name.
        items.put("top-filler", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(9, 17),
                new ComplexMaterial(Material.GRAY_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        )); // Adds a filler item at the top of the menu.

        // getPositionRaw(1, 2) means column 1, row 2, in the column-then-row order that the
        // challenge menu's filler loops use. The black pane contrasts with the gray top-filler.
        items.put("selected-section", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(InventoryUtil.getPositionRaw(1, 2)),
                new ComplexMaterial(Material.BLACK_STAINED_GLASS_PANE),
                1,
                0,
                false,
                "&a",
                Lists.newArrayList(),
                Lists.newArrayList()
        )); // Adds a filler item for a selected section.

        // Navigation to the queue section.
        items.put("queue", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(0),
                new ComplexMaterial(Material.IRON_SWORD),
                1,
                0,
                true,
                "&aPlay Game",
                Lists.newArrayList(
                        "&7Click here to be able to play a game.",
                        "",
                        "&7You can play a custom, unranked",
                        "&7and ranked games here.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList()
        ));

        // Navigation to personal statistics.
        items.put("stats", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(3),
                new ComplexMaterial(Material.PAPER),
                1,
                0,
                false,
                "&aYour Stats",
                Lists.newArrayList(
                        "&7Click here to navigate to your stats section.",
                        "",
                        "&7Here you will be able to see all your",
                        "&7statistics such as matchs played, wins,",
                        "&7losses, ranking score and much more.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] stats", // Redirects to the stats menu.
                        "[SOUND] UI_BUTTON_CLICK;0.1;1" // Sound effect on click.
                )
        ));

        // Navigation to the leaderboard.
        items.put("leaderboard", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(4),
                new ComplexMaterial(Material.NETHER_STAR),
                1,
                0,
                false,
                "&aLeaderboard",
                Lists.newArrayList(
                        "&7Click here to navigate to your leaderboard section.",
                        "",
                        "&7See the top players in each game mode.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] leaderboard",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));

        // Navigation to kit customization.
        items.put("kit_layouts", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(5),
                new ComplexMaterial(Material.WRITABLE_BOOK),
                1,
                0,
                false,
                "&aYour Kit Layouts",
                Lists.newArrayList(
                        "&7Click here to navigate to your kit_layouts section.",
                        "",
                        "&7This is where you can customize",
                        "&7the position of items in your kit_layouts.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] kit_layouts",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));

        // Navigation to personal settings.
        items.put("settings", new ContainerItemsConfiguration.ItemConfiguration(
                new SlotCompound(8),
                new ComplexMaterial(Material.COMPARATOR),
                1,
                0,
                false,
                "&aYour Settings",
                Lists.newArrayList(
                        "&7Click here to navigate to your settings section.",
                        "",
                        "&7Settings allow you to adjust",
                        "&7personal preferences.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[MENU] settings",
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        ));
        // Uses the eight-argument constructor: slot pair, material, 1, 0, the false flag, display
        // name, lore and actions. The display name is passed directly, with no extra string
        // argument.
        disbandItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(3, 4),
                new ComplexMaterial(Material.OAK_DOOR),
                1,
                0,
                false,
                "&aDisband match",
                Lists.newArrayList(
                        "&7By clicking here you will",
                        "&7destroy this match.",
                        "",
                        "&6Left-Click: &eDisband match."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Apart from the slot and the material, only the name and lore differ from disbandItem.
        leaveItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(3, 4),
                new ComplexMaterial(Material.OAK_DOOR),
                1,
                0,
                false,
                "&aLeave match",
                Lists.newArrayList(
                        "&7By clicking here you leave this match.",
                        "",
                        "&6Left-Click: &eLeave match."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Built like disbandItem with the eight-argument form, at (4, 4) between the door items
        // and informationItem.
        partyItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(4, 4),
                new ComplexMaterial(Material.MAGMA_CREAM),
                1,
                0,
                false,
                "&aYour party",
                Lists.newArrayList(
                        "&7By clicking here you will be redirected",
                        "&7to your party menu.",
                        "",
                        "&6Left-Click: &eNavigate."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // At (6, 4). The blank first lore line separates the name from the status block, as in the
        // challenge menu's player item.
        informationItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(6, 4),
                new ComplexMaterial(Material.BOOK),
                1,
                0,
                false,
                "&aMatch Information",
                Lists.newArrayList(
                        "",
                        "&fFree for all enabled: &a%ffa_state%",
                        "&fExternal spectator enabled: &a%spectator_state%",
                        "",
                        "&fSelected Mode: &a%mode_name%",
                        "&7%mode_description%",
                        "",
                        "&fInventory Type: &a%mode_inventory_type%",
                        "%mode_kit_preview%",
                        "",
                        "&6Left-Click: &eChange settings."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Uses the nine-argument constructor, which takes an extra empty string before the false
        // flag, the same form as pendingOpponentItem and stopMatchmakingItem.
        chooseOpponentItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(Material.IRON_SWORD),
                1,
                0,
                "",
                false,
                "&aChoose Opponent",
                Lists.newArrayList(
                        "&7Click here to choose your opponent.",
                        "",
                        "&7You will be able to fight a player or a party.",
                        "",
                        "&6Left-Click: &eChoose opponent."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Same slot, amounts and constructor form as chooseOpponentItem. Only the material, name
        // and lore change, so either can take that position without moving anything else.
        pendingOpponentItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(Material.GOLDEN_SWORD),
                1,
                0,
                "",
                false,
                "&aOpponent Invitation",
                Lists.newArrayList(
                        "&e(Pending Invitation)",
                        "&7Click here to cancel this invitation.",
                        "",
                        "&fOpponent: ",
                        "&8- &7%opponent%",
                        "",
                        "&6Left-Click: &eCancel invitation."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // The arguments come in two groups of material, 0, "" and false, followed by one shared
        // name, lore and action list. The two states therefore differ only in their PLAYER_HEAD
        // material and its string. Its lore says every player must be ready, but nothing in this
        // class enforces that.
        startMatchmakingItem = new ContainerItemsConfiguration.ItemStateConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTc5YTVjOTVlZTE3YWJmZWY0NWM4ZGMyMjQxODk5NjQ5NDRkNTYwZjE5YTQ0ZjE5ZjhhNDZhZWYzZmVlNDc1NiJ9fX0="),
                0,
                "",
                false,
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTdmOWM2ZmVmMmFkOTZiM2E1NDY1NjQyYmE5NTQ2NzFiZTFjNDU0M2UyZTI1ZTU2YWVmMGE0N2Q1ZjFmIn19fQ=="),
                0,
                "",
                false,
                "&aStart Matchmaking",
                Lists.newArrayList(
                        "&7Click here to start the matchmaking.",
                        "",
                        "&7You will be put in a queue for",
                        "&7a match according to your settings.",
                        "&7All players need to be",
                        "&7ready to start the match.",
                        "",
                        "&6Left-Click: &eStart matchmaking."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );

        // Unlike the start item's groups, which pass 0, this passes 1 as the first number after
        // the material. Its last lore line comes after the click hint, as a status line rather
        // than an instruction.
        stopMatchmakingItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 4),
                new ComplexMaterial(Material.PLAYER_HEAD, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmMxODNmMzYwMWY2NzI5M2E1MWUyNTc3ZGJlYTA1YTQ2MDJlZmE0MzNjYzM1NGU2M2ZjZjdmYmUwMjY0ODZiYyJ9fX0="),
                1,
                0,
                "",
                false,
                "&aStop Matchmaking",
                Lists.newArrayList(
                        "&7Click here to stop the matchmaking.",
                        "",
                        "&6Left-Click: &eStop matchmaking.",
                        "&bLooking for available arenas..."
                ),
                Lists.newArrayList(
                        "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
        );
    }

    /**
     * Creates a new instance of the CustomGamePartyMenuConfiguration class.
     *
     * @return A new CustomGamePartyMenuConfiguration instance.
     */
    @Override
    public CustomGamePartyMenuConfiguration clone() {
        // Builds a brand-new instance through the constructor instead of copying fields. Any
        // change made to this object after construction is therefore not carried over, and the
        // result always holds the defaults set above.
        return new CustomGamePartyMenuConfiguration();
    }
}
