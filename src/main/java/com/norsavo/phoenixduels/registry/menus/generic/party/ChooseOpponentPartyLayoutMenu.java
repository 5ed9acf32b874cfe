/*
 * Builds a paginated menu of online players who belong to some party other than the viewer's, so
 * one can be picked as the opposing party. onPrepare registers the list under the "pagination"
 * key. Each render fetches candidates through fetchItems, hides the list when it is empty and
 * draws a filter button. The filter text is stored in the view's metadata and set through a
 * dialog, a Bedrock form or chat input; fetchItems and the name highlighting both read it.
 * Clicking a player first reopens the parent or closes the menu, then passes the clicked player's
 * party to the callback if it differs from the viewer's.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.ChooseOpponentPartyMenuConfiguration;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.BedrockClicks;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.PaginatedContainerConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.dialog.DialogUtil;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.SimplePaginatedList;
import com.norsavo.phoenixduels.lib.common.utils.actions.ActionsFacade;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixduels.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixduels.lib.common.utils.version.VersionUtils;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Menu listing online players who are in a party other than the viewer's, so one can be picked as
 * the opposing party; the menu returns to the parent or closes, then the choice goes to the
 * callback.
 */
public class ChooseOpponentPartyLayoutMenu extends GenericConfigurableLayout<ChooseOpponentPartyMenuConfiguration> {

    /**
     * Metadata key for the filter text, stored per view, so separate views keep separate filters.
     */
    private static final String FILTER_KEY = "duels.invite.menu.filter";

    /**
     * The viewer's own party: its participants are left out of the list, and a chosen party equal
     * to it is ignored.
     */
    private final PartyImpl party;
    /**
     * Receives the opponent party, and only when it differs from party.
     */
    private final Consumer<PartyImpl> whenChoose;
    private final ContainerLayout parent;

    public ChooseOpponentPartyLayoutMenu(ChooseOpponentPartyMenuConfiguration configuration, PartyImpl party, Consumer<PartyImpl> whenChoose, ContainerLayout parent) {
        super(configuration);
        this.party = party;
        this.whenChoose = whenChoose;
        this.parent = parent;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, "pagination", createPaginationComponent(view));
    }

    @Override
    @Deprecated
    public void onRender(RenderViewContext context) {
        // The cast relies on onPrepare having stored a SimplePaginatedList<Player> under this same
        // key.
        SimplePaginatedList<Player> pagination = (SimplePaginatedList<Player>) getComponentOrNull(context.getContainerView(), "pagination");
        // Pre-render runs before the emptiness check because that check reads the items it cached.
        pagination.onPreRender(context);

        pagination.setVisible(!pagination.getCachedItems().isEmpty());

        super.onRender(context);

        String currentFilter = getFilter(context.getContainerView());

        // With no filter set, the button shows the first line of the "none" label in place of
        // %filter%.
        if (currentFilter == null) {
            currentFilter = t("labels.none")[0];
        }

        setItem(context, r(getConfiguration().getPlayerFilter(), "%filter%", currentFilter), click -> {
            Player player = context.getViewer();

            if (click.isLeftClick()) {
                // Three input paths are tried in order: a native dialog on Paper at or above this
                // version, then a Bedrock form if BedrockClicks.ask accepts the player, otherwise
                // chat input. Each path is given the current filter and ends in applyFilter.
                if (VersionUtils.isPaperServer() && ServerVersion.isGreaterEqualThan(ServerVersion.v1_21_R7)) {
                    player.closeInventory();
                    DialogUtil.askForInput(
                            player,
                            t("party.filter-dialog.title")[0],
                            t("party.filter-dialog.field")[0],
                            t("party.filter-dialog.prompt")[0],
                            getFilter(context.getContainerView()),
                            input -> this.applyFilter(context.getContainerView(), player, input)
                    );
                } else if (!BedrockClicks.ask(
                        player,
                        t("party.filter-dialog.title")[0],
                        t("party.filter-dialog.field")[0],
                        t("party.filter-dialog.prompt")[0],
                        getFilter(context.getContainerView()),
                        input -> this.applyFilter(context.getContainerView(), player, input)
                )) {
                    // BedrockClicks.ask returned false, so the player is told to type in chat and
                    // the answer is read through TextReader.
                    Translations.send(player, t("editor.messages.write-in-chat")[0]);
                    player.closeInventory();

                    TextReader.askForInput(
                            Translations.getProvider(),
                            player,
                            input -> this.applyFilter(context.getContainerView(), player, input)
                    );
                }
            } else if (click.isRightClick()) {
                // Right click clears the filter and refreshes without asking for any input.
                setFilter(context.getContainerView(), null);
                context.getContainerView().updateView();
            }

            // Runs after every click type, including ones that neither branch above handles.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getPlayerFilter().getActions(), player);
        });
    }

    /**
     * Null input skips the update but still reopens the view. Blank input clears the filter, but
     * other input is stored untrimmed: "  " becomes null, while " ab " is kept as " ab ". If
     * storing fails, the error goes to the player and the view is not reopened.
     */
    private void applyFilter(ContainerView view, Player player, String input) {
        if (input != null) {
            try {
                setFilter(view, input.trim().isEmpty() ? null : input);
                Translations.send(player, t("editor.messages.value-updated")[0]);
            } catch (Exception e) {
                Translations.error(player, e);
                return;
            }
        }
        open(view);
    }

    private SimplePaginatedList<Player> createPaginationComponent(ContainerView view) {
        return new SimplePaginatedList<Player>(
                getConfiguration().getPagination().getSlots(), getPagingData(), this::fetchItems
        ).setOnItemRender((context, index, item, player) -> {
            // Each entry is built from the player item config, and %player% becomes the green name
            // with filter matches highlighted.
            String filter = getFilter(context.getContainerView());
            ContainerItemsConfiguration.NonSlotItemConfiguration slot = getConfiguration().getPlayerItem();

            // Only a player-head material gets this player's head; any other material is used as
            // configured.
            if (slot.getMaterial().getMaterial() == Material.PLAYER_HEAD) {
                item.withItem(ItemBuilder.of(Material.PLAYER_HEAD).setHeadOwner(player));
            } else {
                item.withItem(slot.getMaterial());
            }

            // An empty configured display name is replaced by "§r".
            String displayName = slot.getDisplayName().isEmpty() ? "§r" : slot.getDisplayName();
            List<String> partyMembers = new ArrayList<>();

            PartyImpl playerParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());

            if (playerParty != null) {
                // At most three accepted members are listed: max goes 2, 1, 0, -1, and the loop
                // breaks after the third name. Participants who have not accepted are skipped and
                // not counted.
                int max = 2;

                for (Participant participant : playerParty.getParticipants().values()) {
                    if (!participant.isAccepted()) continue;
                    partyMembers.add(participant.getName());

                    max--;

                    if (max < 0) {
                        break;
                    }
                }

                // max is below zero only when three names were listed. With 5 members, three names
                // are shown, left = 2, and a "(…)" line built from labels.more with 2 is added.
                // With exactly 3 members, left is 0 and nothing is added.
                if (max < 0) {
                    int left = playerParty.getMembers().size() - partyMembers.size();

                    if (left > 0) {
                        partyMembers.add("(" + t("labels.more", "%value%", left)[0] + ")");
                    }
                }
            }

            // %empty% becomes the "empty" label only when no names were listed, otherwise a blank
            // string; %party_members% expands to the name list.
            List<String> lore = r(slot.getLore(),
                    "%empty%", partyMembers.isEmpty() ? t("labels.empty")[0] : "",
                    "%party_members%", partyMembers);

            // A party whose leader is offline stays listed but gets a warning line, and clicking
            // it only refreshes the view.
            if (
                    playerParty != null
                    && Bukkit.getPlayer(playerParty.getLeaderUniqueId()) == null
            ) {
                lore.add(t("party.errors.leader-not-online")[0]);
            }

            item.withDisplayName(r(displayName, "%player%", "§a" + highlightFilter(player.getName(), filter, ChatColor.GREEN)))
                    .withCustomModelData(slot.getCustomModelData())
                    .withLore(lore)
                    .withTooltipStyle(slot.getTooltipStyle())
                    .withFlag(Constants.ITEM_FLAGS);
        }).setOnItemClick((context, index, player) -> {
            // The listed player may have gone offline since rendering, so the view is refreshed
            // instead of acting.
            if (!player.isOnline()) {
                updateView(view);
                return;
            }

            // Checked again at click time, since the leader may have gone offline after the list
            // was drawn.
            PartyImpl playerParty = Duels.getPartyManager().getPartyOrNull(player.getUniqueId());

            if (
                    playerParty != null
                    && Bukkit.getPlayer(playerParty.getLeaderUniqueId()) == null
            ) {
                context.getContainerView().updateView();
                return;
            }

            // With no parent the menu just closes; otherwise control returns to the parent layout.
            // Done before the choice, so it does not close the menu the choice opens.
            if (parent == null) {
                context.getViewer().closeInventory();
            } else {
                parent.open(context.getViewer());
            }

            try {
                // Looked up with getOrCreateParty rather than getPartyOrNull. If the result equals
                // the viewer's party, neither the callback nor the item actions run, although the
                // menu has already been left above.
                PartyImpl opponentParty = Duels.getPartyManager().getOrCreateParty(player.getUniqueId());
                if (!opponentParty.equals(party)) {
                    whenChoose.accept(opponentParty);
                    ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(), getConfiguration().getPlayerItem().getActions(), context.getViewer());
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the lookup or the callback is shown to the
                // viewer in red instead of propagating.
                context.getViewer().sendMessage("§c" + e.getMessage());
            }
        });
    }

    /**
     * Candidates are online players outside the viewer's party who are keys in the party lookup
     * table and visible to the viewer. Players with no cached data are kept, and cached ones that
     * reject duel requests are dropped. The filter is a case-insensitive substring match, e.g.
     * "ste" keeps "Steve".
     */
    private List<Player> fetchItems(ContainerView view) {
        String filter = getFilter(view);

        Player viewer = view.getViewer();
        List<Player> list = new ArrayList<>();

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            if (
                    !party.getParticipants().containsKey(onlinePlayer.getUniqueId())
                    && PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.containsKey(onlinePlayer.getUniqueId())
                    && viewer.canSee(onlinePlayer)
            ) {
                list.add(onlinePlayer);
            }
        }

        list.removeIf((player -> {
            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(player, false);
            return data != null && data.isRejectingDuelsRequest();
        }));

        if (filter != null) {
            list.removeIf(player -> !player.getName().toLowerCase().contains(filter.toLowerCase()));
        }

        return list;
    }

    // Marks every case-insensitive match of the filter in yellow, then switches back to the given colour.
    public static String highlightFilter(String text, String filter, ChatColor reset) {
        if (filter == null) return text;

        final String PREFIX = "§e";

        int filterLen = filter.length();

        StringBuilder sb = new StringBuilder(text.length() + filterLen * 2);

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // Example with filter "ev" and reset GREEN: "Steve" becomes "St§eev§ae". Matched text
            // keeps its original case, and i jumps past each match, so matches never overlap.
            if (
                    i <= text.length() - filterLen
                    && text.substring(i, i + filterLen).equalsIgnoreCase(filter)
            ) {
                sb.append(PREFIX);
                sb.append(text, i, i + filterLen);
                sb.append(reset);
                i += filterLen - 1;
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Builds the previous and next page buttons from the pagination config, copying slot,
     * material, model data, item model, name and lore for each.
     */
    private PagingData getPagingData() {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();

        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        return new PagingData(
                config.getAlignItems(),
                new PagingData.PaginationController(
                        previousItem.getSlot(),
                        previousItem.getMaterial(),
                        previousItem.getCustomModelData(),
                        previousItem.getItemModel(),
                        previousItem.getDisplayName(),
                        previousItem.getLore()
                ),
                new PagingData.PaginationController(
                        nextItem.getSlot(),
                        nextItem.getMaterial(),
                        nextItem.getCustomModelData(),
                        nextItem.getItemModel(),
                        nextItem.getDisplayName(),
                        nextItem.getLore()
                )
        );
    }

    /**
     * Returns null when no filter is set, which fetchItems and highlightFilter treat as no
     * filtering.
     */
    public String getFilter(ContainerView view) {
        return view.getMetadataOrNull(FILTER_KEY, String.class);
    }

    public void setFilter(ContainerView view, String filter) {
        view.setMetadata(FILTER_KEY, filter, true);
    }
}
