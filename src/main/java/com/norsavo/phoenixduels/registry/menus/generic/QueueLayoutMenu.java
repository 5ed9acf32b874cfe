/*
 * Builds the queue selection menu for a viewer, offering unranked, any-mode, FFA and ranked
 * entries as items in a chest view and as buttons in a Bedrock form. Which entries appear depends
 * on the allowed profile types in the plugin configuration and on whether the FFA queue is
 * available. Most entries run the same gate before acting: a party member who is not the leader is
 * refused, then a player already in the local or network queue is refused. Unranked and ranked
 * entries run the item's configured actions and open a player-mode menu. Any-mode starts
 * matchmaking directly, and FFA opens an arena-mode menu. The nested configuration class holds the
 * four items and their defaults.
 */
package com.norsavo.phoenixduels.registry.menus.generic;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.api.profiles.ProfileType;
import com.norsavo.phoenixduels.bedrock.BedrockForms;
import com.norsavo.phoenixduels.commands.subcommands.queue.QueueFfaSubCommand;
import com.norsavo.phoenixduels.facades.MatchFacade;
import com.norsavo.phoenixduels.facades.QueueRouting;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Menu whose layout comes from a QueueMenuConfiguration; both chest rendering and form building
 * read the four configured items from it.
 */
public class QueueLayoutMenu extends GenericConfigurableLayout<QueueLayoutMenu.QueueMenuConfiguration> {
    public QueueLayoutMenu(QueueLayoutMenu.QueueMenuConfiguration configuration) {
        super(configuration);
    }

    @Override
    public void onPrepare(ContainerView containerView) {
        // Nothing
    }

    @Override
    public void onRender(RenderViewContext context) {
        // The base render runs before any of the queue items are set.
        super.onRender(context);
        Player viewer = context.getViewer();
        // The party is looked up once per render and captured by the click handlers below. A
        // leadership check at click time therefore uses the party found at render time, while
        // isQueued is evaluated again on each click.
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED)) {
            // The warning lore goes onto the object returned by clone(). The click handler still
            // reads its actions from the configured item.
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getUnrankedGameItem().clone();
            // At most one warning line is added, because the party-leader check takes precedence
            // over the queue check, in the same order the click handler uses.
            if (party != null && !party.isLeader(viewer)) {
                item.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (isQueued(viewer)) {
                item.getLore().add(t("queue.already-in")[0]);
            }
            // The lore warning is only informative, so the handler repeats both checks and refuses
            // the click with a chat message if either condition holds when clicked.
            this.setItem(context, item, ctx -> {
                if (party != null && !party.isLeader(viewer)) {
                    viewer.sendMessage(t("party.errors.only-party-owner")[0]);
                    return;
                }
                if (isQueued(viewer)) {
                    viewer.sendMessage(t("queue.already-in")[0]);
                    return;
                }
                // Actions come from the configured item rather than the clone. After they run, the
                // unranked player-mode menu is opened by its registry key.
                ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), this.getConfiguration().getUnrankedGameItem().getActions(), ctx.getViewer());
                MenuRegistry.getInstance().getMenu("unranked_select_player_mode").open(ctx.getViewer());
            });
            // Any-mode is placed inside the unranked block, so it is offered only when UNRANKED is
            // an allowed profile type.
            ContainerItemsConfiguration.ItemConfiguration anyModeItem = this.getConfiguration().getAnyModeGameItem().clone();
            if (party != null && !party.isLeader(viewer)) {
                anyModeItem.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (isQueued(viewer)) {
                anyModeItem.getLore().add(t("queue.already-in")[0]);
            }
            // This handler does no checks itself; playAnyMode performs them and looks the party up
            // again at click time.
            this.setItem(context, anyModeItem, ctx -> playAnyMode(ctx.getViewer()));
        }
        // FFA availability is decided by QueueFfaSubCommand, independent of the allowed profile
        // types.
        if (QueueFfaSubCommand.isAvailable()) {
            ContainerItemsConfiguration.ItemConfiguration ffaItem = this.getConfiguration().getFfaGameItem().clone();
            if (party != null && !party.isLeader(viewer)) {
                ffaItem.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (isQueued(viewer)) {
                ffaItem.getLore().add(t("queue.already-in")[0]);
            }
            // The lore can show the party-leader warning, but playFfa does not check party
            // leadership; it checks only the network queue and checkCanQueue.
            this.setItem(context, ffaItem, ctx -> playFfa(ctx.getViewer()));
        }
        if (Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED)) {
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getRankedGameItem().clone();
            if (party != null && !party.isLeader(viewer)) {
                item.getLore().add(t("party.errors.only-party-owner")[0]);
            } else if (isQueued(viewer)) {
                item.getLore().add(t("queue.already-in")[0]);
            }
            // Same gate as the unranked handler, except that it ends by opening the ranked
            // player-mode menu.
            this.setItem(context, item, ctx -> {
                if (party != null && !party.isLeader(viewer)) {
                    viewer.sendMessage(t("party.errors.only-party-owner")[0]);
                    return;
                }
                if (isQueued(viewer)) {
                    viewer.sendMessage(t("queue.already-in")[0]);
                    return;
                }
                ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), this.getConfiguration().getRankedGameItem().getActions(), ctx.getViewer());
                MenuRegistry.getInstance().getMenu("ranked_select_player_mode").open(ctx.getViewer());
            });
        }
    }

    /**
     * Builds the Bedrock form version of the menu. Each button is added under the same
     * availability test as its chest item, plus isShown, and uses the configured item directly, so
     * no warning lore appears. The result of send is returned as this method's result.
     */
    @Override
    protected boolean openForm(ContainerView view) {
        Player viewer = view.getViewer();
        BedrockForms.Buttons buttons = BedrockForms.buttons();

        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED) && isShown(getConfiguration().getUnrankedGameItem())) {
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getUnrankedGameItem();
            // Unranked and ranked buttons share play(), which applies the party-leader and queue
            // checks before running the item's actions and opening the given menu.
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()),
                iconOf(item),
                () -> play(viewer, item, "unranked_select_player_mode"));
        }
        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.UNRANKED) && isShown(getConfiguration().getAnyModeGameItem())) {
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getAnyModeGameItem();
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()),
                iconOf(item),
                () -> playAnyMode(viewer));
        }
        if(QueueFfaSubCommand.isAvailable() && isShown(getConfiguration().getFfaGameItem())) {
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getFfaGameItem();
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()),
                iconOf(item),
                () -> playFfa(viewer));
        }
        if(Duels.getConfiguration().getAllowedTypes().contains(ProfileType.RANKED) && isShown(getConfiguration().getRankedGameItem())) {
            ContainerItemsConfiguration.ItemConfiguration item = this.getConfiguration().getRankedGameItem();
            buttons.add(BedrockForms.text(viewer, item.getDisplayName()),
                iconOf(item),
                () -> play(viewer, item, "ranked_select_player_mode"));
        }

        // Extra form items are appended after the queue buttons, followed by a button that reopens
        // the chest version through open(viewer).
        addFormItems(buttons, viewer);
        buttons.addSwitchToChest(viewer, () -> open(viewer));
        return buttons.send(viewer, formTitle(viewer), BedrockForms.line("bedrock.queue.content"), null);
    }

    /**
     * Same gate as the chest handlers, but the party is looked up at the moment the button is
     * pressed. Messages use only the first translated line, whereas playAnyMode passes the whole
     * translation result to Translations.send.
     */
    private void play(Player viewer, ContainerItemsConfiguration.ItemConfiguration item, String menu) {
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        if (party != null && !party.isLeader(viewer)) {
            viewer.sendMessage(t("party.errors.only-party-owner")[0]);
            return;
        }
        if (isQueued(viewer)) {
            viewer.sendMessage(t("queue.already-in")[0]);
            return;
        }
        runActions(viewer, item.getActions());
        MenuRegistry.getInstance().getMenu(menu).open(viewer);
    }

    /**
     * Checks run in a fixed order: party leadership, then queue membership, then the
     * party-queueing setting, then team size. The first failing check sends its message and stops.
     */
    private void playAnyMode(Player viewer) {
        PartyImpl party = Duels.getPartyManager().getPartyOrNull(viewer.getUniqueId());
        if (party != null && !party.isLeader(viewer)) {
            Translations.send(viewer, t("party.errors.only-party-owner"));
            return;
        }
        if (isQueued(viewer)) {
            Translations.send(viewer, t("queue.already-in"));
            return;
        }
        // Parties are refused when the configuration prevents party queueing; a solo player, whose
        // party is null, passes this check.
        if (party != null && Duels.getConfiguration().isMatchPreventPartyQueueing()) {
            Translations.send(viewer, t("party.errors.queueing-disabled"));
            return;
        }
        // A player without a party counts as size 1. For example, a party with three participants
        // maps to UNRANKED_TRIO, and one with five maps to null and is refused.
        PlayerMode playerMode = playerModeForSize(party == null ? 1 : party.countParticipants());
        if (playerMode == null) {
            Translations.send(viewer, t("party.errors.many-members"));
            return;
        }
        // Configured actions run first, then the viewer's inventory is closed, and only then is
        // matchmaking started for the mapped player mode.
        runActions(viewer, getConfiguration().getAnyModeGameItem().getActions());
        viewer.closeInventory();
        MatchFacade.startAnyModeMatchmaking(viewer, playerMode);
    }

    /**
     * Only the network queue is checked here, not the local in-queue map that isQueued also reads.
     * When checkCanQueue returns false, this method returns without sending a message of its own.
     */
    private void playFfa(Player viewer) {
        if (QueueRouting.isNetworkQueued(viewer.getUniqueId())) {
            Translations.send(viewer, t("queue.already-in"));
            return;
        }
        if (!QueueFfaSubCommand.checkCanQueue(viewer)) {
            return;
        }
        runActions(viewer, getConfiguration().getFfaGameItem().getActions());
        // The arena-mode menu receives the FFA player mode under the key playerMode before it
        // opens.
        MenuRegistry.getInstance().getMenu("unranked_select_arena_mode")
            .withData("playerMode", PlayerMode.FFA_QUEUE)
            .open(viewer);
    }

    /**
     * A player counts as queued if their UUID is a key in the matches manager's in-queue map, or
     * if network routing reports them as queued.
     */
    private static boolean isQueued(Player viewer) {
        return Duels.getMatchsManager().getInQueue().containsKey(viewer.getUniqueId())
            || QueueRouting.isNetworkQueued(viewer.getUniqueId());
    }

    /**
     * Maps a team size to an unranked mode. Sizes 1 to 4 are covered; any other value, including 0
     * or a negative, yields null, which callers must handle.
     */
    private static PlayerMode playerModeForSize(int size) {
        switch (size) {
            case 1: return PlayerMode.UNRANKED_SOLO;
            case 2: return PlayerMode.UNRANKED_DUO;
            case 3: return PlayerMode.UNRANKED_TRIO;
            case 4: return PlayerMode.UNRANKED_QUAD;
            default: return null;
        }
    }

    /**
     * Holds the menu settings and the four item definitions. Each field is marked as a config
     * field with a generated getter and is given a default by the constructor.
     */
    public static class QueueMenuConfiguration extends ContainerConfiguration {
        @ConfigField
        @Getter
        protected ContainerItemsConfiguration.ItemConfiguration unrankedGameItem;
        @ConfigField
        @Getter
        protected ContainerItemsConfiguration.ItemConfiguration rankedGameItem;
        @ConfigField
        @Getter
        protected ContainerItemsConfiguration.ItemConfiguration anyModeGameItem;
        @ConfigField
        @Getter
        protected ContainerItemsConfiguration.ItemConfiguration ffaGameItem;

        /**
         * Settings start as a three-row menu of type QUEUE with refreshing disabled; a refresh
         * rate is still set even though refresh is off.
         */
        public QueueMenuConfiguration() {
            this.settings.setType("QUEUE");
            this.settings.setTitle("Queue Options");
            this.settings.setRows(3);
            this.settings.setRefreshEnabled(false);
            this.settings.setRefreshRate(20);

            // Each default item carries the same single sound action; only the slot, material,
            // display name and lore differ between them.
            unrankedGameItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(3, 2),
                new ComplexMaterial(Material.SLIME_BALL),
                1,
                0,
                false,
                "&aPlay Unranked Game",
                Lists.newArrayList(
                    "&7By clicking here you will",
                    "&7be able to play unranked game where",
                    "&7you can invite your friends.",
                    "",
                    "&fWhat is an unranked game?",
                    "&7Unranked matchs allow you and your",
                    "&7friends to fight against unknown",
                    "&7players but you don't have ELO.",
                    "",
                    "&6Left-Click: &ePlay Unranked Game."
                ),
                Lists.newArrayList(
                    "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
            );

            rankedGameItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(6, 2),
                new ComplexMaterial(Material.MAGMA_CREAM),
                1,
                0,
                false,
                "&aPlay Ranked Game",
                Lists.newArrayList(
                    "&7By clicking here you will",
                    "&7be able to play ranked game where",
                    "&7you can invite your friends.",
                    "",
                    "&fWhat is a ranked game?",
                    "&7Unranked matchs allow you and your",
                    "&7friends to fight against unknown",
                    "&7players and rise in ELO.",
                    "",
                    "&6Left-Click: &ePlay Ranked Game."
                ),
                Lists.newArrayList(
                    "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
            );

            anyModeGameItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(4, 2),
                new ComplexMaterial(Material.NETHER_STAR),
                1,
                0,
                false,
                "&aPlay Any Mode",
                Lists.newArrayList(
                    "&7By clicking here you will join",
                    "&7an unranked queue for every mode",
                    "&7you can play, so you get a match",
                    "&7faster when few players are online.",
                    "",
                    "&fHow does it work?",
                    "&7You are matched with players of",
                    "&7the same team size and a random",
                    "&7mode and map are picked for you.",
                    "",
                    "&6Left-Click: &ePlay Any Mode."
                ),
                Lists.newArrayList(
                    "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
            );

            ffaGameItem = new ContainerItemsConfiguration.ItemConfiguration(
                SlotCompound.from(7, 2),
                new ComplexMaterial(Material.IRON_AXE),
                1,
                0,
                false,
                "&aPlay FFA Queue",
                Lists.newArrayList(
                    "&7By clicking here you will join",
                    "&7a free-for-all queue where every",
                    "&7player fights for themselves.",
                    "",
                    "&fHow does it work?",
                    "&7When enough players are queued a",
                    "&7short countdown starts and the",
                    "&7last player standing wins.",
                    "",
                    "&6Left-Click: &ePlay FFA Queue."
                ),
                Lists.newArrayList(
                    "[SOUND] UI_BUTTON_CLICK;0.1;1"
                )
            );
        }

        /**
         * Returns a new instance built by the constructor, so the result holds the default items
         * rather than the field values of this instance.
         */
        @Override
        public QueueMenuConfiguration clone() {
            return new QueueMenuConfiguration();
        }
    }
}
