/*
 * Single-choice list editor that picks a mode's loadout from every registered loadout type. The
 * options are built from the registry: the mode's own loadout stands for its key, and the other
 * keys come from a static per-mode cache or a fresh instance. When the premade-kit option is
 * current, onPrepare adds a right-click kit selector. That selector sets the kit id, saves the
 * mode, caches the configured loadout and reopens the layout.
 */
package com.norsavo.phoenixduels.limbo.components;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.PhoenixDuels;
import com.norsavo.phoenixduels.facades.ModeFacade;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.list.EditableListSingleOption;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.managers.kits.Kit;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.LoadoutRegistry;
import com.norsavo.phoenixduels.registry.loadout.Loadout;
import com.norsavo.phoenixduels.registry.loadout.Loadouts;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.menus.selector.SelectOptionMenu;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

public class LoadoutComponent extends EditableListSingleOption<Loadout>
{
    private final Mode mode;

    /**
     * prepareLoadouts is static because it must run inside the super call, before this.mode is
     * assigned. The mode's current loadout is passed as the starting selection.
     */
    public LoadoutComponent(@NonNull Mode mode, SlotCompound slot, ComponentData data)
    {
        super(slot, data, prepareLoadouts(mode), mode.getLoadout());
        this.mode = mode;

        // Cycling through options moves to left click only, which leaves right click free for the
        // kit selector added in onPrepare.
        this.swapClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, ClickAction.ClickType.LEFT);
        this.replaceDisplayAction(ClickAction.SWAP(ClickAction.ClickType.LEFT, Translatable.literal("type")));

        // Premade-kit options read "Premade Kit" followed by the linked kit id, or a no-kit note
        // when the kit cannot be resolved. Other types show their humanized type name.
        this.setItemFormatter(value -> {
            if (value instanceof PremadeKitLoadout premadeKitLoadout)
            {
                Kit resolvedKit = premadeKitLoadout.getResolvedKit();
                StringBuilder builder = new StringBuilder("Premade Kit");

                if (resolvedKit == null)
                {
                    builder.append(" §7(No kit linked)");
                }
                else
                {
                    builder.append(String.format(" §7(%s)", resolvedKit.getIdentifier()));
                }

                return Translatable.literal(builder.toString());
            }

            return Translatable.literal(StringUtil.humanize(value.getTypeName()));
        });
    }

    /**
     * Builds one option per registration, in registry order. The entry whose key matches the
     * mode's loadout is the mode's own instance, so that option carries the mode's current
     * settings.
     */
    private static List<Loadout> prepareLoadouts(Mode mode)
    {
        List<Loadout> options = new ArrayList<>();

        for (LoadoutRegistry.LoadoutRegistration regLoadout : LoadoutRegistry.getRegisteredLoadouts())
        {
            Loadout loadout = null;

            if (mode.getLoadout().getKey().equals(regLoadout.getKey()))
            {
                loadout = mode.getLoadout();
            }
            else
            {
                // A cache miss builds a fresh instance through the registered constructor. This
                // method never stores into the cache.
                loadout = CACHED_LOADOUT_TYPES.get(mode, regLoadout.getKey());

                if (loadout == null)
                {
                    loadout = regLoadout.getConstructor().get();
                }
            }

            options.add(loadout);
        }

        return options;
    }

    /**
     * Static and shared by every LoadoutComponent, keyed by mode and loadout key, and only filled
     * after a kit is picked. It lets a configured premade-kit loadout reappear after switching
     * away and back. HashBasedTable is not synchronized.
     */
    private static final Table<Mode, Key, Loadout> CACHED_LOADOUT_TYPES = HashBasedTable.create();

    @Override
    public void onPrepare(ContainerView view)
    {
        super.onPrepare(view);

        // The right-click selector exists only while the premade-kit option is selected. For any
        // other option, the right and shift-right actions are removed.
        if (getCurrentOption().getKey().equals(Loadouts.PREMADE_KIT))
        {
            this.setClickAction(ClickAction.SELECT(ClickAction.ClickType.RIGHT, Translatable.literal("kit")), context -> {
                PremadeKitLoadout kitType = (PremadeKitLoadout) this.getCurrentOption();
                List<SelectOptionMenu.OptionItem<Kit>> options = new ArrayList<>();

                for (Kit availableKit : Duels.getKitsManager().getKits())
                {
                    // The kit id match ignores case, so "Archer" and "archer" both mark the kit as
                    // the current one.
                    boolean selected = availableKit.getIdentifier().equalsIgnoreCase(kitType.getKitId());
                    List<String> lore = Lists.newArrayList("§7Link this mode loadout to this kit.", "", selected ? "§aCurrently selected" : "§6Left-Click: §eSelect kit.");

                    options.add(new SelectOptionMenu.OptionItem<>(availableKit, availableKit.getDisplayIcon(),
                            String.format("§a%s §7(Id: %s)", Translations.r(availableKit.getDisplayName()), availableKit.getIdentifier()),
                            lore));
                }

                SelectOptionMenu<Kit> selector = new SelectOptionMenu<>(PhoenixDuels.getLegacyInstance(), "Kit Selector", options,
                        (selectedKit) -> {
                            // Order matters here: the kit id is set before the mode is saved, and
                            // the loadout is cached before the layout is reopened, so the reopened
                            // view builds its options from the updated state.
                            kitType.setKitId(selectedKit.getIdentifier());
                            ModeFacade.saveMode(mode, context.getContainerView());
                            CACHED_LOADOUT_TYPES.put(mode, Loadouts.PREMADE_KIT, kitType);
                            this.getContainerLayout().open(context.getViewer());
                        });
                // Going back reopens the layout without changing the kit.
                selector.setBackConsumer(event -> this.getContainerLayout().open(context.getViewer()));
                selector.open(context.getViewer());
            });
        }
        else
        {
            this.removeClickAction(ClickAction.ClickType.RIGHT);
            this.removeClickAction(ClickAction.ClickType.SHIFT_RIGHT);
        }
    }
}
