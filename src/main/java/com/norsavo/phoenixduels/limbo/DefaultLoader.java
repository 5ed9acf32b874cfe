/*
 * Builds four built-in duel modes (crystal, classic, UHC and soup) and registers each with a
 * ModesManager. loadDefaultModes constructs each Mode and hands it to registerMode straight away.
 * The modes share the same flags, numeric settings, player-mode set and trailing empty lists, and
 * differ in id, display name, icon, starting loadout and rule list. The crystal kit is decoded
 * from a Base64 serialized inventory by parseKit, while the other three kits are assembled in code
 * from KitItem entries. The UHC rules come from defaultUhcRules, whose contents depend on the
 * edition read at call time.
 */
package com.norsavo.phoenixduels.limbo;

import com.google.common.collect.Lists;
import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.api.enums.PlayerMode;
import com.norsavo.phoenixduels.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixduels.lib.common.utils.utility.BukkitSerialization;
import com.norsavo.phoenixduels.managers.ModesManager;
import com.norsavo.phoenixduels.managers.modes.ArenaScoreboard;
import com.norsavo.phoenixduels.managers.modes.Mode;
import com.norsavo.phoenixduels.registry.RuleRegistry;
import com.norsavo.phoenixduels.registry.loadout.buitin.PremadeKitLoadout;
import com.norsavo.phoenixduels.registry.rule.Rule;
import com.norsavo.phoenixduels.registry.rule.Rules;
import com.norsavo.phoenixduels.registry.rule.builtin.EnderPearlCooldownRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoHungerRule;
import com.norsavo.phoenixduels.registry.rule.builtin.NoNaturalRegenRule;
import com.norsavo.phoenixduels.registry.rule.builtin.SoupRule;
import com.norsavo.phoenixduels.sdk.compat.Enchants;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only static helpers and no fields, so nothing carries over between calls to
 * loadDefaultModes and every call builds new objects.
 */
public class DefaultLoader {

  /**
   * Turns a Base64 string into a PremadeKitLoadout in two steps: it decodes the string into an
   * ItemStack array, then wraps that array through PremadeKitLoadout.fromArray. Only the crystal
   * kit uses it, because that kit is stored as serialized data rather than built with ItemBuilder.
   */
  private static PremadeKitLoadout parseKit(String arrayBase64) {
    // Nothing here catches exceptions, so anything the decoder throws on malformed input
    // propagates out through loadDefaultModes, which declares throws Exception.
    ItemStack[] items = BukkitSerialization.deserializeInventoryFromBase64(arrayBase64);
    // The decoded array is passed through unfiltered, so its order and any empty entries reach
    // fromArray unchanged.
    return PremadeKitLoadout.fromArray(items);
  }

  /**
   * Builds the UHC rule list fresh on each call, so every UHC Mode gets its own mutable list and
   * its own rule instances. On the premium edition the list holds three rules, with the golden
   * head rule first. On any other edition it holds two: NoHungerRule, then NoNaturalRegenRule.
   */
  private static List<Rule> defaultUhcRules() {
    // A growable list is needed because entries are appended one at a time, and whether the first
    // entry exists depends on the edition.
    List<Rule> rules = new ArrayList<>();

    // The edition is read from Duels.getEdition() each time this runs, so the list reflects the
    // edition at the moment loadDefaultModes is called.
    if (Duels.getEdition() == Edition.PREMIUM) {
      // Unlike the other rules, the golden head rule is not constructed directly. It is obtained
      // from RuleRegistry by its Rules key through createEmptyRule.
      rules.add(RuleRegistry.createEmptyRule(Rules.GOLDEN_HEAD));
    }

    // This rule and the next are added on every edition, in this order, after the golden head rule
    // if one was added.
    rules.add(new NoHungerRule());
    rules.add(new NoNaturalRegenRule());
    // No reference to the list is kept here, so the caller, here the UHC Mode constructor call, is
    // its only holder.
    return rules;
  }

  /**
   * Builds and registers the modes one at a time, in the order crystal, classic, UHC, soup. All
   * four calls pass identical values for the two leading flags, EnumSet.allOf(PlayerMode.class),
   * the numbers 1, 10, 300 and 0, the following true, and four fresh empty lists. A change meant
   * for every mode therefore has to be repeated in each constructor call. Each mode gets its own
   * ArenaScoreboard and its own list instances; none is shared between modes.
   */
  public static void loadDefaultModes(ModesManager manager) throws Exception {
    // Serialized crystal inventory. parseKit decodes it while the crystal Mode arguments are
    // evaluated, which happens before the first registerMode call. A decoding failure therefore
    // leaves this call having registered no mode at all. The string must stay in the format read
    // by BukkitSerialization.deserializeInventoryFromBase64, so changing the kit means serializing
    // a new inventory rather than editing the text.
    String crystalBase64Items = "rO0ABXcEAAAAKXNyABdqYXZhLnV0aWwuTGlua2VkSGFzaE1hcDTATlwQbMD7AgABWgALYWNjZXNzT3JkZXJ4cgARamF2YS51dGlsLkhhc2hNYXAFB9rBwxZg0QMAAkYACmxvYWRGYWN0b3JJAAl0aHJlc2hvbGR4cD9AAAAAAAAMdwgAAAAQAAAAA3QAAXZzcgARamF2YS5sYW5nLkludGVnZXIS4qCk94GHOAIAAUkABXZhbHVleHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAKGnQABHR5cGV0AA9ORVRIRVJJVEVfU1dPUkR0AARtZXRhc3IAGm9yZy5idWtraXQudXRpbC5pby5XcmFwcGVy8lBH7PESbwUCAAFMAANtYXB0AA9MamF2YS91dGlsL01hcDt4cHNyADVjb20uZ29vZ2xlLmNvbW1vbi5jb2xsZWN0LkltbXV0YWJsZU1hcCRTZXJpYWxpemVkRm9ybQAAAAAAAAAAAgACWwAEa2V5c3QAE1tMamF2YS9sYW5nL09iamVjdDtbAAZ2YWx1ZXNxAH4ADnhwdXIAE1tMamF2YS5sYW5nLk9iamVjdDuQzlifEHMpbAIAAHhwAAAAA3QAAj09dAAJbWV0YS10eXBldAAIZW5jaGFudHN1cQB+ABAAAAADdAAISXRlbU1ldGF0AApVTlNQRUNJRklDc3EAfgANdXEAfgAQAAAABHQAC0ZJUkVfQVNQRUNUdAAJS05PQ0tCQUNLdAAKREFNQUdFX0FMTHQACkRVUkFCSUxJVFl1cQB+ABAAAAAEc3EAfgAEAAAAAnNxAH4ABAAAAAFzcQB+AAQAAAAEc3EAfgAEAAAAA3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0AAtFTkRFUl9QRUFSTHQABmFtb3VudHNxAH4ABAAAABB4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAMR09MREVOX0FQUExFcQB+ACZzcQB+AAQAAAAgeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QACE9CU0lESUFOcQB+ACZzcQB+AAQAAABAeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QAC0VORF9DUllTVEFMcQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0AAhDUk9TU0JPV3EAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAABHEAfgAScQB+ABNxAH4AFHQAB2NoYXJnZWR1cQB+ABAAAAAEcQB+ABZxAH4ANXNxAH4ADXVxAH4AEAAAAAR0AAdNRU5ESU5HdAAJTVVMVElTSE9UdAAMUVVJQ0tfQ0hBUkdFcQB+AB11cQB+ABAAAAAEcQB+ACBxAH4AIHEAfgAicQB+ACJzcgARamF2YS5sYW5nLkJvb2xlYW7NIHKA1Zz67gIAAVoABXZhbHVleHAAeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAAJxAH4AA3NxAH4ABAAAChpxAH4AB3QAEFRPVEVNX09GX1VORFlJTkd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAANU1BMQVNIX1BPVElPTnEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABN0AAtwb3Rpb24tdHlwZXVxAH4AEAAAAANxAH4AFnQABlBPVElPTnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QAEUVYUEVSSUVOQ0VfQk9UVExFcQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AWXEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEhxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+AEx1cQB+ABAAAAADcQB+ABZxAH4ATnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAlcQB+ACZxAH4AJ3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AJXEAfgAmcQB+ACd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEhxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+AEx1cQB+ABAAAAADcQB+ABZxAH4ATnQAGm1pbmVjcmFmdDpzdHJvbmdfc3dpZnRuZXNzeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgBIcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgBMdXEAfgAQAAAAA3EAfgAWcQB+AE50ABltaW5lY3JhZnQ6c3Ryb25nX3N0cmVuZ3RoeABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAlcQB+ACZxAH4AJ3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AJXEAfgAmcQB+ACd4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAABHEAfgADc3EAfgAEAAAKGnEAfgAHdAAMVElQUEVEX0FSUk9XcQB+ACZxAH4AL3EAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4ATHVxAH4AEAAAAANxAH4AFnEAfgBOdAAbbWluZWNyYWZ0Omxvbmdfc2xvd19mYWxsaW5neABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3EAfgAucQB+ACZxAH4AL3gAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAdxAH4AMnEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAARTkVUSEVSSVRFX1BJQ0tBWEVxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+ABR1cQB+ABAAAAADcQB+ABZxAH4AF3NyADdjb20uZ29vZ2xlLmNvbW1vbi5jb2xsZWN0LkltbXV0YWJsZUJpTWFwJFNlcmlhbGl6ZWRGb3JtAAAAAAAAAAACAAB4cQB+AA11cQB+ABAAAAABdAAJRElHX1NQRUVEdXEAfgAQAAAAAXNxAH4ABAAAAAV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAOUkVTUEFXTl9BTkNIT1JxAH4AJnEAfgAveABzcQB+AAA/QAAAAAAADHcIAAAAEAAAAANxAH4AA3NxAH4ABAAAChpxAH4AB3QACUdMT1dTVE9ORXEAfgAmcQB+AC94AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAPTkVUSEVSSVRFX0JPT1RTcQB+AAlzcQB+AApzcQB+AA11cQB+ABAAAAADcQB+ABJxAH4AE3EAfgAUdXEAfgAQAAAAA3EAfgAWcQB+ABdzcQB+AA11cQB+ABAAAAAFdAANREVQVEhfU1RSSURFUnQAD1BST1RFQ1RJT05fRkFMTHEAfgA9dAAYUFJPVEVDVElPTl9FTlZJUk9OTUVOVEFMcQB+AB11cQB+ABAAAAAFcQB+ACJxAH4AIXEAfgAgcQB+ACFxAH4AIngAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0ABJORVRIRVJJVEVfTEVHR0lOR1NxAH4ACXNxAH4ACnNxAH4ADXVxAH4AEAAAAANxAH4AEnEAfgATcQB+ABR1cQB+ABAAAAADcQB+ABZxAH4AF3NxAH4ADXVxAH4AEAAAAAN0ABVQUk9URUNUSU9OX0VYUExPU0lPTlNxAH4APXEAfgAddXEAfgAQAAAAA3EAfgAhcQB+ACBxAH4AIngAc3EAfgAAP0AAAAAAAAx3CAAAABAAAAADcQB+AANzcQB+AAQAAAoacQB+AAd0ABRORVRIRVJJVEVfQ0hFU1RQTEFURXEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4AFHVxAH4AEAAAAANxAH4AFnEAfgAXc3EAfgANdXEAfgAQAAAAA3EAfgA9cQB+AMBxAH4AHXVxAH4AEAAAAANxAH4AIHEAfgAhcQB+ACJ4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAA3EAfgADc3EAfgAEAAAKGnEAfgAHdAAQTkVUSEVSSVRFX0hFTE1FVHEAfgAJc3EAfgAKc3EAfgANdXEAfgAQAAAAA3EAfgAScQB+ABNxAH4AFHVxAH4AEAAAAANxAH4AFnEAfgAXc3EAfgANdXEAfgAQAAAAA3EAfgA9cQB+AMBxAH4AHXVxAH4AEAAAAANxAH4AIHEAfgAhcQB+ACJ4AHNxAH4AAD9AAAAAAAAMdwgAAAAQAAAAAnEAfgADc3EAfgAEAAAKGnEAfgAHcQB+AEV4AA==";

    // Register Crystal mode
    Mode crystalMode = new Mode(manager,
        true,
        true,
        "crystal",
        "Crystal",
        Lists.newArrayList("This is a custom arena mode."),
        Material.END_CRYSTAL,
        EnumSet.allOf(PlayerMode.class),
        DefaultLoader.parseKit(crystalBase64Items),
        new ArenaScoreboard(),
        Lists.newArrayList(
            new EnderPearlCooldownRule()
        ),
        1,
        10,
        300,
        0,
        true,
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList()
    );
    // Crystal's only rule is EnderPearlCooldownRule. It is registered before the classic mode is
    // built, so if a later constructor or registration throws, crystal is already handed to the
    // manager and the modes after it are not.
    manager.registerMode(crystalMode, true);

    // Register Classic mode
    Mode classicMode = new Mode(manager,
        true,
        true,
        "classic",
        "Classic",
        Lists.newArrayList("This is a custom arena mode."),
        Material.DIAMOND_SWORD,
        EnumSet.allOf(PlayerMode.class),
        new PremadeKitLoadout(Lists.newArrayList(
            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(Material.DIAMOND_SWORD).addEnchant(Enchants.of("SHARPNESS"), 5).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(Material.DIAMOND_BOOTS).addEnchant(Enchants.of("PROTECTION"), 4).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(Material.DIAMOND_LEGGINGS).addEnchant(Enchants.of("PROTECTION"), 4).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(Material.DIAMOND_CHESTPLATE).addEnchant(Enchants.of("PROTECTION"), 4).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(Material.DIAMOND_HELMET).addEnchant(Enchants.of("PROTECTION"), 4).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(41, ItemBuilder.of(Material.GOLDEN_APPLE).setAmount(5))
        )),
        new ArenaScoreboard(),
        Lists.newArrayList(),
        1,
        10,
        300,
        0,
        true,
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList()
    );
    // Classic passes an empty rule list, so this loader gives it no rules. Its kit is a sword in
    // slot 1, diamond armor in slots 37 to 40 (boots 37, leggings 38, chestplate 39, helmet 40)
    // and five golden apples in slot 41. The UHC and soup kits use the same 37 to 40 armor order,
    // so a change to that layout has to be repeated in all three.
    manager.registerMode(classicMode, true);

    // Register UHC mode
    Mode uhcMode = new Mode(manager,
        true,
        true,
        "uhc",
        "UHC",
        Lists.newArrayList("This is a custom arena mode."),
        Material.GOLDEN_APPLE,
        EnumSet.allOf(PlayerMode.class),
        new PremadeKitLoadout(Lists.newArrayList(
            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(Material.IRON_SWORD).addEnchant(Enchants.of("SHARPNESS"), 1).addEnchant(Enchants.of("UNBREAKING"), 2)),
            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(Material.IRON_AXE)),
            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(Material.BOW).addEnchant(Enchants.of("POWER"), 1)),
            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(Material.GOLDEN_APPLE).setAmount(8)),
            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(Material.LAVA_BUCKET)),
            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(Material.WATER_BUCKET)),
            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(Material.COBWEB).setAmount(16)),
            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(Material.COOKED_BEEF).setAmount(16)),
            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(Material.OAK_PLANKS).setAmount(64)),
            new PremadeKitLoadout.KitItem(32, ItemBuilder.of(Material.LAVA_BUCKET)),
            new PremadeKitLoadout.KitItem(33, ItemBuilder.of(Material.WATER_BUCKET)),
            new PremadeKitLoadout.KitItem(34, ItemBuilder.of(Material.DIAMOND_PICKAXE)),
            new PremadeKitLoadout.KitItem(35, ItemBuilder.of(Material.ARROW).setAmount(12)),
            new PremadeKitLoadout.KitItem(36, ItemBuilder.of(Material.COBBLESTONE).setAmount(64)),
            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(Material.IRON_BOOTS).addEnchant(Enchants.of("PROTECTION"), 1).addEnchant(Enchants.of("UNBREAKING"), 2)),
            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(Material.IRON_LEGGINGS).addEnchant(Enchants.of("PROTECTION"), 1).addEnchant(Enchants.of("UNBREAKING"), 2)),
            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(Material.IRON_CHESTPLATE).addEnchant(Enchants.of("PROTECTION"), 1).addEnchant(Enchants.of("UNBREAKING"), 2)),
            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(Material.IRON_HELMET).addEnchant(Enchants.of("PROTECTION"), 1).addEnchant(Enchants.of("UNBREAKING"), 2)),
            new PremadeKitLoadout.KitItem(41, ItemBuilder.of(Material.SHIELD).addEnchant(Enchants.of("UNBREAKING"), 2))
        )),
        new ArenaScoreboard(),
        defaultUhcRules(),
        1,
        10,
        300,
        0,
        true,
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList()
    );
    // UHC is the only mode whose rules depend on the edition, through defaultUhcRules. Its kit
    // fills slots 1 to 9 and 32 to 41. It places lava and water buckets twice, in slots 5 and 6
    // and again in 32 and 33. Slot 41 holds a shield, where classic puts its golden apples.
    manager.registerMode(uhcMode, true);

    // Register Soup mode
    Mode soupMode = new Mode(manager,
        true,
        true,
        "soup",
        "Soup",
        Lists.newArrayList("This is a custom arena mode."),
        Material.MUSHROOM_STEW,
        EnumSet.allOf(PlayerMode.class),
        new PremadeKitLoadout(Lists.newArrayList(
            new PremadeKitLoadout.KitItem(1, ItemBuilder.of(Material.DIAMOND_SWORD).addEnchant(Enchants.of("SHARPNESS"), 5).addEnchant(Enchants.of("UNBREAKING"), 3)),
            new PremadeKitLoadout.KitItem(2, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(3, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(4, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(5, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(6, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(7, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(8, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(9, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(10, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(11, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(12, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(13, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(14, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(15, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(16, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(17, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(18, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(19, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(20, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(21, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(22, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(23, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(24, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(25, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(26, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(27, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(28, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(29, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(30, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(31, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(32, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(33, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(34, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(35, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(36, ItemBuilder.of(Material.MUSHROOM_STEW)),
            new PremadeKitLoadout.KitItem(37, ItemBuilder.of(Material.DIAMOND_BOOTS).addEnchant(Enchants.of("UNBREAKING"), 3).addEnchant(Enchants.of("PROTECTION"), 4)),
            new PremadeKitLoadout.KitItem(38, ItemBuilder.of(Material.DIAMOND_LEGGINGS).addEnchant(Enchants.of("UNBREAKING"), 3).addEnchant(Enchants.of("PROTECTION"), 4)),
            new PremadeKitLoadout.KitItem(39, ItemBuilder.of(Material.DIAMOND_CHESTPLATE).addEnchant(Enchants.of("UNBREAKING"), 3).addEnchant(Enchants.of("PROTECTION"), 4)),
            new PremadeKitLoadout.KitItem(40, ItemBuilder.of(Material.DIAMOND_HELMET).addEnchant(Enchants.of("UNBREAKING"), 3).addEnchant(Enchants.of("PROTECTION"), 4))
        )),
        new ArenaScoreboard(),
        Lists.newArrayList(
            new SoupRule(),
            new NoHungerRule()
        ),
        1,
        10,
        300,
        0,
        true,
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList(),
        Lists.newArrayList()
    );
    // Soup is registered last. Its kit has a sword in slot 1, one mushroom stew in each of slots 2
    // through 36 (35 single stews) and diamond armor in slots 37 to 40, with slot 41 left unset.
    // Its rules are SoupRule and NoHungerRule, and that NoHungerRule is a separate instance from
    // the one defaultUhcRules creates for UHC.
    manager.registerMode(soupMode, true);
  }
}
