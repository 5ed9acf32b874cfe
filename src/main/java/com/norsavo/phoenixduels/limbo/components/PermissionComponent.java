/*
 * Deprecated slot component that pairs a required/not-required toggle with an editable permission
 * string on one item. Left click is forwarded to the toggle and right click to the string editor.
 * Rendering merges the display lines of both children into this item's lore.
 */
package com.norsavo.phoenixduels.limbo.components;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DummyComponent;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Component that edits a permission requirement toggle together with the permission string.
 */
@Getter
@Deprecated
public class PermissionComponent extends DummyComponent
{
    private final EditableBoolean requirement;
    private final EditableString permission;

    /**
     * Both child editors share this component's slot and data and are each linked to the view
     * under their own id.
     */
    public PermissionComponent(ContainerView view, SlotCompound slot, ComponentData data, Boolean permissionRequired, String permission)
    {
        super(slot, data);

        requirement = new EditableBoolean(slot, data, Translatable.label("required"), permissionRequired);
        requirement.linkView(view, requirement.getId());

        this.permission = new EditableString(slot, data, permission);
        this.permission.linkView(view, this.permission.getId());
        // The permission editor's action is moved to right click, matching the right-click
        // forwarding set up below.
        this.permission.swapClickAction(ClickAction.ClickType.LEFT, ClickAction.ClickType.RIGHT);
        // A null or empty permission is shown as "Empty".
        this.permission.setFormatter(p -> Translatable.literal("§e" + (p == null || p.isEmpty() ? "Empty" : p)));
        // Input that is empty after removing spaces, such as "  ", fails with the invalid-input
        // message. Input with an inner space, such as "a b", fails with the no-spaces message.
        // "duels.play" is returned unchanged. Only the first translated line is used as the error
        // text.
        this.permission.addModifier(t ->
        {
            if (t.replace(" ", "").isEmpty())
                throw new IllegalArgumentException(Translations.t("editor.errors.invalid-input")[0]);

            if (t.contains(" "))
                throw new IllegalArgumentException(Translations.t("editor.errors.no-spaces")[0]);

            return t;
        });

        // The parent's clicks pass their context straight to the matching child, so each child's
        // own handler does the editing.
        setClickAction(ClickAction.legacy(ClickAction.ClickType.LEFT, "Switch state"), context -> requirement.onClick(context));
        setClickAction(ClickAction.legacy(ClickAction.ClickType.RIGHT, "Change permission"), context -> this.permission.onClick(context));
    }

    /**
     * Prepares the children with the same view after preparing this component.
     */
    @Override
    public void onPrepare(ContainerView context)
    {
        super.onPrepare(context);
        requirement.onPrepare(context);
        permission.onPrepare(context);
    }

    @Override
    public void onRender(RenderViewContext context)
    {
        // The item's name and description come from this component's data through the translation
        // lookup. The description lines are prefixed with a color code.
        VirtualItem item = new VirtualItem();
        item.withItem(getData().getItem());
        item.withDisplayName("§a" + Translations.t(getData().getTitle())[0]);
        List<String> lore = new ArrayList<>();

        for (String line : Translations.t(getData().getDescription()))
        {
            lore.add("§7" + line);
        }

        List<String> display = new ArrayList<>();
        display.addAll(requirement.getRenderDisplay(context));
        display.addAll(permission.getRenderDisplay(context));

        // A blank separator line is added only when at least one child contributes display lines.
        if (display.size() > 0)
        {
            lore.add("");
            lore.addAll(display);
        }

        // This component's display actions are appended to the lore before the item is rendered
        // into its slot.
        item.withLore(ClickActionsFacade.applyActions(this.getContainerLayout(), lore, this.getDisplayActions()));
        item.withSlots(this.getSlot()).render(context);
    }
}
