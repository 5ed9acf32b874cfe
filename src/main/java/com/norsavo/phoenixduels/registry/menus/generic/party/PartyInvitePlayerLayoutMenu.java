/*
 * Lets a party leader pick an online player to invite from a paginated list, whose entries come
 * from fetchItems. A name filter is stored as metadata on each container view under one key. That
 * filter is read both when listing players and when highlighting the matched part of each name.
 * onPrepare registers the pagination component; onRender then shows a no-records item when the
 * list is empty, draws the base layout and adds the filter button. Left-clicking that button
 * collects text through a native dialog, a Bedrock form or chat, and right-clicking clears it.
 * Clicking a listed player sends the invite, then reopens the parent menu or closes the inventory.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.actions.Actions;
import com.norsavo.phoenixduels.configurations.menus.party.PartyInvitePlayerMenuConfiguration;
import com.norsavo.phoenixduels.facades.PartiesFacade;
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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PartyInvitePlayerLayoutMenu extends GenericConfigurableLayout<PartyInvitePlayerMenuConfiguration> {

    /**
     * This key holds the current name filter on a ContainerView. A missing value means no filter
     * is applied.
     */
    private static final String FILTER_KEY = "party.invite.menu.filter";

    private final PartyImpl party;
    /**
     * This menu is reopened after a leader's invite click. When it is null, the inventory is
     * closed instead.
     */
    private final ContainerLayout parent;

    public PartyInvitePlayerLayoutMenu(PartyInvitePlayerMenuConfiguration configuration,
                                 PartyImpl party,
                                 ContainerLayout parent) {
        super(configuration);
        this.party = party;
        this.parent = parent;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        String title = Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer());
        context.setContainerTitle(title);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // The component is stored under the name "pagination", which is the name onRender uses to
        // look it up.
        this.addComponent(view, "pagination", createPaginationComponent(view));
    }

    @Override
    @Deprecated
    public void onRender(RenderViewContext context) {
        // onPreRender runs first, then the cached items decide what is shown. An empty list hides
        // the component and renders the no-records item, whose click runs its configured actions.
        SimplePaginatedList<Player> pagination = (SimplePaginatedList<Player>) getComponentOrNull(context.getContainerView(), "pagination");
        pagination.onPreRender(context);
        if(pagination.getCachedItems().isEmpty()) {
            pagination.setVisible(false);
            this.setItem(context, getConfiguration().getNoRecords(), (click) -> {
                ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getNoRecords().getActions(), click.getViewer());
            });
        } else {
            pagination.setVisible(true);
        }

        super.onRender(context);

        String currentFilter = getFilter(context.getContainerView());
        // With no filter, the first line of the labels.none translation replaces %filter% on the
        // button.
        if(currentFilter == null) currentFilter = t("labels.none")[0];
        this.setItem(context, r(getConfiguration().getPlayerFilter(), "%filter%", currentFilter), (click) -> {
            Player player = context.getViewer();

            if (click.isLeftClick()) {
                // Native input dialogs are used only on Paper servers at v1_21_R7 or newer.
                // Otherwise a Bedrock form is tried, and if ask returns false the viewer types the
                // value in chat.
                if(VersionUtils.isPaperServer() && ServerVersion.isGreaterEqualThan(ServerVersion.v1_21_R7)) {
                    player.closeInventory();
                    DialogUtil.askForInput(player,
                            t("party.filter-dialog.invite-title")[0], t("party.filter-dialog.field")[0],
                            t("party.filter-dialog.prompt")[0], getFilter(context.getContainerView()),
                            (input) -> applyFilter(context.getContainerView(), player, input));
                } else {
                    if (!BedrockClicks.ask(player,
                            t("party.filter-dialog.invite-title")[0], t("party.filter-dialog.field")[0],
                            t("party.filter-dialog.prompt")[0], getFilter(context.getContainerView()),
                            (input) -> applyFilter(context.getContainerView(), player, input))) {
                        Translations.send(player, t("editor.messages.write-in-chat")[0]);
                        player.closeInventory();
                        TextReader.askForInput(Translations.getProvider(), context.getViewer(),
                                (input) -> applyFilter(context.getContainerView(), player, input));
                    }
                }
            } else if (click.isRightClick()) {
                // A right click clears the filter and refreshes the current view without reopening
                // it.
                this.setFilter(context.getContainerView(), null);
                context.getContainerView().updateView();
            }

            // The filter item's configured actions run after every click, whichever branch above
            // was taken.
            ActionsFacade.executeSerializedActions(Actions.getFactory(), getPlugin(), getConfiguration().getPlayerFilter().getActions(), player);
        });
    }

    /**
     * Blank or whitespace-only input clears the filter, and other input is stored untrimmed. Null
     * input skips the update, but the menu is still reopened. If setFilter throws, the error is
     * sent to the player and the menu is not reopened.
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
        return new SimplePaginatedList<Player>(getConfiguration().getPagination().getSlots(),
                this.getPagingData(),
                this::fetchItems)
                .setOnItemRender((context, index, item, player) -> {
                    String filter = getFilter(context.getContainerView());
                    ContainerItemsConfiguration.NonSlotItemConfiguration slot = getConfiguration().getPlayerItem();
                    // When the configured material is a player head, the head is owned by the
                    // listed player. Any other material is used exactly as configured.
                    if(slot.getMaterial().getMaterial() == Material.PLAYER_HEAD) {
                        item.withItem(ItemBuilder.of(Material.PLAYER_HEAD).setHeadOwner(player));
                    } else {
                        item.withItem(slot.getMaterial());
                    }
                    // An empty configured name falls back to §r. %player% becomes the green player
                    // name with any filter matches highlighted.
                    String displayName = slot.getDisplayName().isEmpty() ? "§r" : slot.getDisplayName();
                    item.withDisplayName(r(displayName, "%player%", "§a" + highlightFilter(player.getName(), filter, ChatColor.GREEN)))
                            .withCustomModelData(slot.getCustomModelData())
                            .withLore(slot.getLore())
                            .withTooltipStyle(slot.getTooltipStyle())
                            .withFlag(Constants.ITEM_FLAGS);
                })
                .setOnItemClick((context, index, player) -> {
                    // A player who went offline after the list was built is not invited, and the
                    // view is refreshed instead.
                    if(!player.isOnline()) {
                        updateView(view);
                        return;
                    }

                    // Clicking a player who is already in the party does nothing.
                    if(party.isParticipant(player.getUniqueId())) {
                        return;
                    }

                    // Only the leader can invite. Clicks from other viewers do nothing.
                    if(party.isLeader(context.getViewer())) {
                        try {
                            PartiesFacade.invitePlayer(party, player);

                            ActionsFacade.executeSerializedActions(getActionsFactory(), getPlugin(),
                                    getConfiguration().getPlayerItem().getActions(), context.getViewer());
                        } catch (IllegalArgumentException ex) {
                            // An IllegalArgumentException from invitePlayer is shown to the leader
                            // in red, and the menu is still left below.
                            context.getViewer().sendMessage("§c" + ex.getMessage());
                        }

                        // This runs after every invite attempt by the leader, whether it succeeded
                        // or failed.
                        if (parent == null) {
                            context.getViewer().closeInventory();
                        } else {
                            this.parent.open(context.getViewer());
                        }
                    }
                });
    }

    /**
     * Starts from online players and drops party participants and anyone the viewer cannot see. It
     * then drops players whose cached data rejects party requests, and finally names that don't
     * contain the filter, ignoring case. Players with no cached data are kept. For example, filter
     * "ab" keeps "Xabc" and "ABle".
     */
    private List<Player> fetchItems(ContainerView view) {
        String filter = this.getFilter(view);
        Player viewer = view.getViewer();
        List<Player> playerList = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (party.getParticipants().containsKey(player.getUniqueId())
                    || !viewer.canSee(player)) {
                continue;
            }
            playerList.add(player);
        }
        playerList.removeIf(p -> {
            PlayerData data = Duels.getPlayersManager().getPlayerIfCached(p, false);
            return data != null && data.isRejectingPartyRequest();
        });
        if (filter != null) {
            playerList.removeIf(player -> !player.getName().toLowerCase().contains(filter.toLowerCase()));
        }
        return playerList;
    }

    /**
     * Wraps occurrences of the active filter (case-insensitive) inside {@code name}
     * with a {@code §e} highlight, restoring the surrounding {@code reset} color
     * afterwards. If {@code filter} is null, returns {@code name} unchanged.
     */
    public static String highlightFilter(String name, String filter, ChatColor reset) {
        // For example, highlightFilter("Abcab", "ab", GREEN) returns §eAb§ac§eab§a, which keeps
        // the name's original letter case in each match.
        if (filter == null) return name;
        int flen = filter.length();
        StringBuilder out = new StringBuilder(name.length() + flen * 2);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // The bound check keeps substring inside name when fewer than flen characters remain.
            if (i <= name.length() - flen && name.substring(i, i + flen).equalsIgnoreCase(filter)) {
                out.append("§e").append(name, i, i + flen).append(reset);
                // This skips the rest of the match so that the loop's i++ lands just past it. As a
                // result, matches never overlap.
                i += flen - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private PagingData getPagingData() {
        PaginatedContainerConfiguration.PaginationConfiguration config = getConfiguration().getPagination();
        ContainerItemsConfiguration.ItemConfiguration previousItem = config.getPreviousItem();
        ContainerItemsConfiguration.ItemConfiguration nextItem = config.getNextItem();

        // The previous and next controllers are built field by field from the configured
        // pagination items.
        return new PagingData(config.getAlignItems(),
                new PagingData.PaginationController(previousItem.getSlot(), previousItem.getMaterial(),
                        previousItem.getCustomModelData(), previousItem.getItemModel(),
                        previousItem.getDisplayName(), previousItem.getLore()),
                new PagingData.PaginationController(nextItem.getSlot(), nextItem.getMaterial(),
                        nextItem.getCustomModelData(), nextItem.getItemModel(),
                        nextItem.getDisplayName(), nextItem.getLore()));
    }

    public String getFilter(ContainerView view) {
        // Returns null when no filter has been set on this view.
        return view.getMetadataOrNull(FILTER_KEY, String.class);
    }

    public void setFilter(ContainerView view, String filter) {
        view.setMetadata(FILTER_KEY, filter, true);
    }
}
