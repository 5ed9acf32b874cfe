/*
 * Builds a four-row editor menu listing recent released builds from the platform's update notifier
 * as paginated skull items, each showing its tag, date, build number and a wrapped changelog. The
 * list component fetches versions asynchronously through loadVersions, both to count items and to
 * slice each page. loadVersions also stores an error flag in view metadata. When there are no
 * items, onRenderItems reads that flag to choose between an error placeholder and an empty
 * placeholder. Left-clicking a build sends the viewer the update link, and a top-level menu also
 * gets a bottom row with a close button.
 */
package com.norsavo.phoenixduels.editor.layouts;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.BukkitPlatform;
import com.norsavo.phoenixduels.bedrock.Bedrock;
import com.norsavo.phoenixduels.editor.EditorFacade;
import com.norsavo.phoenixduels.internal.Constants;
import com.norsavo.phoenixduels.internal.UpdateNotices;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.data.PagingData;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.basic.list.AsyncPaginatedList;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.pagination.PaginationSettings;
import com.norsavo.phoenixduels.lib.common.utils.Utilities;
import com.norsavo.phoenixduels.lib.common.utils.api.ProductVersion;
import com.norsavo.phoenixduels.lib.common.utils.api.ReleasedVersion;
import com.norsavo.phoenixduels.lib.common.utils.api.UpdateNotifier;
import com.norsavo.phoenixduels.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixduels.lib.common.utils.utility.PlayerUtil;
import com.norsavo.phoenixduels.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixduels.sdk.api.locales.translatable.Translatable;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class EditorChangelogLayout extends EditorFacade.EditorLayout {

    /**
     * View metadata key that is set to true when the notifier is missing or the fetch fails, and
     * to false after a successful fetch; onRenderItems reads it.
     */
    private static final String ERROR_KEY = "changelog-error";
    /**
     * Matches entries like "fix(ui)!: align slots": group 1 is the type word, group 2 an optional
     * parenthesised scope, then an optional "!" and a colon, and group 3 is the remaining text, so
     * this example gives type "fix" and text "align slots".
     */
    private static final Pattern ENTRY_TYPE = Pattern.compile("^\\s*([a-zA-Z]+)(\\([^)]*\\))?!?:\\s*(.*)$");
    /**
     * Caps the number of changelog entries shown per build, not wrapped lines; any further entries
     * are summarised by one "more" line.
     */
    private static final int MAX_LINES = 8;
    private static final int WRAP = 35;
    /**
     * Only the first seven versions in the notifier's list order are kept.
     */
    private static final int MAX_BUILDS = 7;

    /**
     * Shared skull templates that head() clones, so each rendered item gets its own copy.
     */
    private static final ItemStack NEWER_HEAD = Utilities.getNMSFactory()
            .createTexturedSkullFromUrl("http://textures.minecraft.net/texture/ab2cdf481747f11993647937e9c489d8bebcaf5f2d886fd98c2032844d1");
    private static final ItemStack RUNNING_HEAD = Utilities.getNMSFactory()
            .createTexturedSkullFromUrl("http://textures.minecraft.net/texture/ebc37c9b37f4df36e4e50435fd41ecd6a7a711d11b91a6e507d285e8e85bd");
    private static final ItemStack OLDER_HEAD = Utilities.getNMSFactory()
            .createTexturedSkullFromUrl("http://textures.minecraft.net/texture/3cc470ae2631efdfaf967b369413bc2451cd7a39465da7836a6c7a14e877");

    public EditorChangelogLayout(EditorFacade.EditorLayout parent) {
        super(Translatable.key("editor.titles.changelog"), parent);
    }

    @Override
    protected int getNeededRows(ContainerView view) {
        // Rows 1 to 3 hold the list and its paging arrows, and row 4 holds the footer.
        return 4;
    }

    @Override
    public void onPrepare(ContainerView view) {
        addComponent(view, new ChangelogListComponent());
        // A layout opened from a parent returns here, so the footer row is only built for a
        // top-level menu.
        if (getParent() != null) return;

        // Fills all nine slots of row 4 with blank panes; the barrier added next also targets
        // column 5 of row 4.
        for (int x = 1; x <= 9; x++) {
            addComponent(view, createComponent(SlotCompound.from(x, 4), createData(
                    Material.BLACK_STAINED_GLASS_PANE,
                    Translatable.literal(""),
                    Translatable.literal(new ArrayList<>())
            )).setFixedPosition(true));
        }

        // A left click closes the viewer's inventory.
        addComponent(view, createComponent(SlotCompound.from(5, 4), createData(
                Material.BARRIER,
                label("leave"),
                Translatable.literal(new ArrayList<>())
        ), Lists.newArrayList(new ClickAction(ClickAction.ClickType.LEFT, label("leave"))), context -> context.getViewer().closeInventory())
                .setFixedPosition(true));
    }

    /**
     * May return null; every caller checks for that.
     */
    private static UpdateNotifier notifier() {
        return BukkitPlatform.getInstance().getUpdateNotifier();
    }

    /**
     * The handle stage turns a failed fetch into an empty list, so the returned future never
     * completes exceptionally because of the fetch. A null notifier gives an already completed
     * empty list.
     */
    private CompletableFuture<List<ReleasedVersion>> loadVersions(ContainerView view) {
        UpdateNotifier notifier = notifier();
        if (notifier == null) {
            view.setMetadata(ERROR_KEY, true, true);
            return CompletableFuture.completedFuture(Collections.emptyList());
        }
        return notifier.versions().handle((versions, throwable) -> {
            view.setMetadata(ERROR_KEY, throwable != null, true);
            return throwable == null && versions != null
                    ? versions.subList(0, Math.min(MAX_BUILDS, versions.size()))
                    : Collections.<ReleasedVersion>emptyList();
        });
    }

    /**
     * The running build gets the running head. A build whose version compares greater than the
     * current version gets the newer head. Everything else, including builds where either version
     * is unknown, gets the older head.
     */
    private static ItemStack head(UpdateNotifier notifier, ReleasedVersion version, boolean running) {
        if (running) return RUNNING_HEAD.clone();
        ProductVersion released = version.getVersion();
        ProductVersion current = notifier == null ? null : notifier.getCurrentVersion();
        return (released != null && current != null && released.compareTo(current) > 0 ? NEWER_HEAD : OLDER_HEAD).clone();
    }

    /**
     * Without an instant, the raw release string is shown, or "?" if that is null too. Otherwise
     * the pattern comes from the first translated line with its colour codes stripped, and the
     * date is formatted in the system default zone.
     */
    private String formatDate(ReleasedVersion version) {
        Instant instant = version.getReleaseInstant();
        if (instant == null) return version.getReleasedAt() == null ? "?" : version.getReleasedAt();
        DateTimeFormatter formatter;
        try {
            formatter = DateTimeFormatter.ofPattern(ChatColor.stripColor(t("editor.changelog.date-format")[0]));
        } catch (IllegalArgumentException e) {
            // An invalid pattern in the translation falls back to an ISO local date instead of
            // failing the render.
            formatter = DateTimeFormatter.ISO_LOCAL_DATE;
        }
        return formatter.withZone(ZoneId.systemDefault()).format(instant);
    }

    private List<String> formatChangelog(ReleasedVersion version) {
        List<String> lore = new ArrayList<>();
        List<String> changelog = version.getChangelog();
        if (changelog.isEmpty()) {
            Collections.addAll(lore, t("editor.changelog.entry.no-notes"));
            return lore;
        }

        // Eleven entries give 8 shown entries followed by a "more" line with amount 3.
        int shown = Math.min(MAX_LINES, changelog.size());
        for (int i = 0; i < shown; i++) {
            String entry = changelog.get(i);
            Matcher matcher = ENTRY_TYPE.matcher(entry);
            // An entry that does not match the pattern gets type "", so it uses the "other" format
            // with its trimmed text.
            String type = matcher.matches() ? matcher.group(1).toLowerCase() : "";
            String text = matcher.matches() ? matcher.group(3) : entry.trim();
            String formatKey;
            switch (type) {
                case "feat":
                    formatKey = "editor.changelog.entry.feat";
                    break;
                case "fix":
                case "patch":
                    formatKey = "editor.changelog.entry.patch";
                    break;
                default:
                    formatKey = "editor.changelog.entry.other";
                    break;
            }

            List<String> wrapped = StringUtil.divideString(text, WRAP);
            // An entry that wraps to no lines adds nothing to the lore.
            if (wrapped.isEmpty()) continue;
            String first = t(formatKey, "%line%", wrapped.get(0))[0];
            // Continuation lines reuse the last colour code of the formatted first line, plus a
            // two-space indent, so a wrapped entry keeps one colour.
            String color = ChatColor.getLastColors(first);
            lore.add(first);
            for (int j = 1; j < wrapped.size(); j++) lore.add(color + "  " + wrapped.get(j));
        }

        if (changelog.size() > shown) Collections.addAll(lore, t("editor.changelog.entry.more", "%amount%", changelog.size() - shown));
        return lore;
    }

    /**
     * An asynchronous paginated list of released versions. It shows a loading item while fetching,
     * an error or empty placeholder when there is nothing, and one skull per build otherwise.
     */
    public class ChangelogListComponent extends AsyncPaginatedList<ReleasedVersion> {

        public ChangelogListComponent() {
            // The paging arrows sit at columns 1 and 9 of row 3.
            super(SlotCompound.fromGrid(10, 1, 7), new PagingData(PaginationSettings.ItemsAlign.LEFT, SlotCompound.from(1, 3), SlotCompound.from(9, 3)));
        }

        @Override
        public CompletableFuture<List<ReleasedVersion>> onPrepareItems(ContainerView view, int startIndex, int endIndex) {
            // Both bounds are clamped to the list size, so a page past the end yields an empty
            // list. The slice is copied out of the subList view.
            return loadVersions(view).thenApply(versions -> new ArrayList<>(versions.subList(Math.min(startIndex, versions.size()), Math.min(endIndex, versions.size()))));
        }

        @Override
        public CompletableFuture<Integer> countMaxItems(ContainerView view) {
            return loadVersions(view).thenApply(List::size);
        }

        @Override
        public void onRenderItems(RenderViewContext context) {
            // Reads the item count stored for this component's id. Any positive count renders the
            // normal list.
            int maxItems = (Integer) context.getContainerView().getMetadata(String.format(MAX_ITEMS_KEY, id));
            if (maxItems > 0) {
                super.onRenderItems(context);
                return;
            }

            // The flag defaults to false when unset, so a missing flag shows the "empty"
            // placeholder.
            boolean failed = context.getContainerView().getMetadata(ERROR_KEY, false);
            String section = failed ? "editor.changelog.error" : "editor.changelog.empty";
            VirtualItem.from(failed ? Material.BARRIER : Material.GRAY_DYE)
                    .withSlots(SlotCompound.from(5, 2))
                    .withDisplayName(t(section + ".title")[0])
                    .withLore(t(section + ".description"))
                    .render(context);
        }

        /**
         * Empty: each rendered item handles its own click through whenClick.
         */
        @Override
        public void onItemClick(ClickViewContext context, int index, ReleasedVersion value) {
        }

        @Override
        public void onRenderItem(RenderViewContext context, int index, VirtualItem virtualItem, ReleasedVersion value) {
            UpdateNotifier notifier = notifier();
            // A build counts as running only when a notifier exists and reports that version as
            // running.
            boolean running = notifier != null && notifier.isRunning(value);
            String tag = UpdateNotices.display(value.getTag());
            List<String> lore = new ArrayList<>();
            if (running) {
                Collections.addAll(lore, t("editor.changelog.entry.running"));
            }
            lore.addAll(formatChangelog(value));

            // The title variant depends on whether this is the running build. The tag, the
            // formatted date and the build number fill its placeholders.
            virtualItem.withItem(head(notifier, value, running))
                    .withDisplayName(t(
                            running ? "editor.changelog.entry.title-running" : "editor.changelog.entry.title",
                            "%tag%", tag,
                            "%date%", formatDate(value),
                            "%build%", value.getBuildNumber()
                    )[0])
                    .withLore(ClickActionsFacade.applyActions(EditorChangelogLayout.this, lore,
                            new ClickAction(ClickAction.ClickType.LEFT, label("update-page"))))
                    .withFlag(Constants.ITEM_FLAGS)
                    .whenClick(ctx -> {
                        // Only left clicks act, and only with a notifier. The same update URL goes
                        // out both as a clickable chat link and through the Bedrock link sender.
                        if (ctx.isLeftClick() && notifier != null) {
                            PlayerUtil.sendClickableLink(
                                    ctx.getViewer(),
                                    t("editor.changelog.entry.link", "%prefix%", UpdateNotices.prefix(), "%tag%", tag)[0],
                                    notifier.updateUrl()
                            );
                            Bedrock.sendLink(ctx.getViewer(), notifier.updateUrl());
                        }
                    });
        }

        @Override
        public VirtualItem prepareLoadingSlot() {
            // Gray dye placeholder used while the versions are loading.
            return new VirtualItem()
                    .withItem(Material.GRAY_DYE)
                    .withDisplayName(t("editor.changelog.loading.title")[0])
                    .withLore(t("editor.changelog.loading.description"));
        }
    }
}
