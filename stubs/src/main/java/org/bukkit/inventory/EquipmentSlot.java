// Stand-in for the Bukkit API's EquipmentSlot: the hand or armour slot an item is held or worn in.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD, BODY
}
