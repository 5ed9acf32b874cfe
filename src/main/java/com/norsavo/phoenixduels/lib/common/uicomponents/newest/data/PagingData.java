/*
 * Describes how a paged list is laid out: its item alignment and two optional buttons for the
 * previous and next page. The convenience constructors build default arrow buttons from slot
 * positions. Each PaginationController stores a template item. Its toItem turns that template into
 * a VirtualItem for a concrete page number by replacing %page% in the name and lore.
 */
package com.norsavo.phoenixduels.lib.common.uicomponents.newest.data;

import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

/**
 * The paging of a list: how a page is aligned and the buttons to the previous and next page.
 */
@Getter
public class PagingData {
    private final PaginationSettings.ItemsAlign align;
    private final PaginationController previous;
    private final PaginationController next;

    public PagingData(PaginationSettings.ItemsAlign align, PaginationController previous, PaginationController next) {
        this.align = align;
        this.previous = previous;
        this.next = next;
    }

    /**
     * Left-aligned, without page buttons: only the first page shows.
     */
    public PagingData() {
        // The casts select the PaginationController constructor, because a bare null would be
        // ambiguous with the SlotCompound overload.
        this(PaginationSettings.ItemsAlign.LEFT, (PaginationController) null, (PaginationController) null);
    }

    /**
     * Arrow buttons at the given slots.
     */
    public PagingData(PaginationSettings.ItemsAlign align, SlotCompound previous, SlotCompound next) {
        // Both arrows share a lore line that shows the page they lead to.
        this(align, PaginationController.arrow(previous, "§aPrevious Page"), PaginationController.arrow(next, "§aNext Page"));
    }

    public PagingData(PaginationSettings.ItemsAlign align, int previous, int next) {
        // Each raw slot is wrapped as a one-slot compound. For example, (LEFT, 45, 53) puts the
        // previous arrow at 45 and the next arrow at 53.
        this(align, new SlotCompound(previous), new SlotCompound(next));
    }

    /**
     * A page button; "%page%" in its name and lore becomes the number of the page it leads to.
     */
    @Getter
    public static class PaginationController {
        private final SlotCompound slot;
        private final ComplexMaterial material;
        private final int customModelData;
        private final String itemModel;
        private final String displayName;
        private final List<String> lore;

        public PaginationController(SlotCompound slot, ComplexMaterial material, int customModelData, String itemModel, String displayName, List<String> lore) {
            this.slot = slot;
            this.material = material;
            this.customModelData = customModelData;
            this.itemModel = itemModel;
            this.displayName = displayName;
            // A null lore becomes an empty list, so toItem can iterate it without a null check.
            this.lore = lore == null ? new ArrayList<>() : lore;
        }

        /**
         * Builds a plain arrow with no custom model data (0), no item model, and a single lore
         * line naming the target page.
         */
        static PaginationController arrow(SlotCompound slot, String displayName) {
            List<String> lore = new ArrayList<>();
            lore.add("§8(Page %page%)");
            return new PaginationController(slot, new ComplexMaterial(Material.ARROW), 0, null, displayName, lore);
        }

        /**
         * The button leading to the given page (counted from 1).
         */
        public VirtualItem toItem(int page) {
            // A fresh list is built on each call, so the stored lore keeps its %page% placeholder
            // for later pages. For example, page 3 turns the arrow's lore line into (Page 3).
            List<String> pageLore = new ArrayList<>();
            for (String line : lore) {
                pageLore.add(line.replace("%page%", String.valueOf(page)));
            }
            // A null display name passes through as null; otherwise its %page% is replaced the
            // same way as in the lore.
            return VirtualItem.from(material)
                    .withSlots(slot)
                    .withCustomModelData(customModelData)
                    .withItemModel(itemModel)
                    .withDisplayName(displayName == null ? null : displayName.replace("%page%", String.valueOf(page)))
                    .withLore(pageLore);
        }
    }
}
