/*
 * Renders a menu of actions the viewer can take on one member of their own party, the one
 * identified by playerUniqueId: promote to leader and kick. Each render looks up the viewer's
 * party and, if one is found, places both buttons. Permission checks run at render time; a failing
 * check adds its message to the button's lore, and a click then only sends that message. A
 * permitted click looks the member up again, calls PartiesFacade and opens the "party" menu.
 */
package com.norsavo.phoenixduels.registry.menus.generic.party;

import com.norsavo.phoenixduels.api.participable.Participant;
import com.norsavo.phoenixduels.configurations.menus.party.PartyManageMemberMenuConfiguration;
import com.norsavo.phoenixduels.facades.PartiesFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.Placeholders;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.configuration.ContainerItemsConfiguration;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.limbo.menus.GenericConfigurableLayout;
import com.norsavo.phoenixduels.managers.party.PartyImpl;
import com.norsavo.phoenixduels.registry.MenuRegistry;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class ManagePartyMemberLayoutMenu extends GenericConfigurableLayout<PartyManageMemberMenuConfiguration> {

    /**
     * The member the buttons act on, not the viewer.
     */
    private final UUID playerUniqueId;

    public ManagePartyMemberLayoutMenu(PartyManageMemberMenuConfiguration configuration, UUID playerUniqueId) {
        super(configuration);
        this.playerUniqueId = playerUniqueId;
    }

    @Override
    public void onOpen(OpenViewContext context) {
        super.onOpen(context);
        context.setContainerTitle(Placeholders.setPlaceholders(getConfiguration().getSettings().getTitle(), context.getViewer()));
    }

    @Override
    public void onPrepare(ContainerView containerView) {

    }

    @Override
    public void onRender(RenderViewContext context) {
        super.onRender(context);

        Player viewer = context.getViewer();
        PartyImpl party = PartyImpl.PARTIES_PLAYERS_LOOKUP_TABLE.get(viewer.getUniqueId());

        // With no party for the viewer, only the base layout is drawn, with neither button.
        if (party == null) {
            return;
        }

        preparePromoteToLeader(context, party);
        prepareKickMember(context, party);
    }

    public void preparePromoteToLeader(RenderViewContext context, PartyImpl party) {
        String errorMessage = null;

        // Only the leader may promote. The check is made at render time, so a change of leader
        // after rendering shows only on the next render.
        if (!party.isLeader(context.getViewer())) {
            errorMessage = t("party.manage-member.no-permission")[0];
        }

        ContainerItemsConfiguration.SingleSlotItemConfiguration item = getConfiguration().getPromoteToLeaderItem().clone();

        if (errorMessage != null) {
            item.getLore().add(errorMessage);
        }

        // Copied into a final local so the click lambda can capture it.
        String error = errorMessage;
        setItem(context, item, ctx -> {
            if (error != null) {
                ctx.getViewer().sendMessage(error);
                return;
            }

            Participant participant = party.getParticipant(playerUniqueId);

            // The member may have left the party since rendering; then the click does nothing.
            if (participant == null) {
                return;
            }

            PartiesFacade.promotePlayer(party, participant.getUniqueId());
            MenuRegistry.getInstance().getMenu("party").open(ctx.getViewer());
        });
    }

    public void prepareKickMember(RenderViewContext context, PartyImpl party) {
        String errorMessage = null;

        // Blocked for non-leaders and, when the viewer is the leader, also when the target is the
        // leader, which means the leader trying to kick themselves.
        if (!party.isLeader(context.getViewer())) {
            errorMessage = t("party.manage-member.no-permission")[0];
        } else if (party.isLeader(playerUniqueId)) {
            errorMessage = t("party.manage-member.cannot-kick-leader")[0];
        }

        ContainerItemsConfiguration.SingleSlotItemConfiguration item = getConfiguration().getKickMemberItem().clone();

        if (errorMessage != null) {
            item.getLore().add(errorMessage);
        }

        String error = errorMessage;
        setItem(context, item, ctx -> {
            if (error != null) {
                ctx.getViewer().sendMessage(error);
                return;
            }

            Participant participant = party.getParticipant(playerUniqueId);

            if (participant == null) {
                return;
            }

            PartiesFacade.kickPlayer(party, participant.getUniqueId());
            MenuRegistry.getInstance().getMenu("party").open(ctx.getViewer());
        });
    }

    private void setItem(RenderViewContext context, ContainerItemsConfiguration.SingleSlotItemConfiguration item, Consumer<ClickViewContext> consumer) {
        // An empty configured name is replaced by "§r". The item is placed at its own configured
        // slot with the given click handler.
        String displayName = item.getDisplayName().length() == 0 ? "§r" : item.getDisplayName();

        VirtualItem virtualItem = VirtualItem.from(item.getMaterial())
                .withCustomModelData(item.getCustomModelData())
                .withDisplayName(displayName)
                .withLore(item.getLore())
                .withTooltipStyle(item.getTooltipStyle())
                .withFlag(Constants.ITEM_FLAGS);

        context.setSlot(item.getSlot(), virtualItem.getItemBuilder(), consumer);
    }
}
