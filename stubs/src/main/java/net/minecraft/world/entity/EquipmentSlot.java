// Stand-in for Minecraft's EquipmentSlot, with the player inventory slot each one maps to.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventorySlot;

    EquipmentSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }

    /** The player inventory index of this slot; -1 for the main hand, which follows the selection. */
    public int inventorySlot() { return inventorySlot; }
}
