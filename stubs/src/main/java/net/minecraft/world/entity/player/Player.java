// Stand-in for Minecraft's Player: inventory, ender chest, menus, abilities, attack strength,
// stats, experience, item pickup by touch and gliding.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.stats.Stat;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Minecraft's player is built from a level and a profile and shares no state with another player,
 * unlike the body passed in here.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChestInventory;
    private final Abilities abilities;
    private final StatsCounter stats;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected int attackStrengthTicker;
    public int takeXpDelay;
    public int totalExperience;

    /** A player of its own, or, with {@code body} given, one sharing that player's inventories and abilities. */
    protected Player(Level level, Player body) {
        super(EntityType.PLAYER, level);
        inventory = body == null ? new Inventory(this) : body.inventory;
        enderChestInventory = body == null ? new PlayerEnderChestContainer() : body.enderChestInventory;
        abilities = body == null ? new Abilities() : body.abilities;
        stats = body == null ? new StatsCounter() : body.stats;
        inventoryMenu = body == null ? new InventoryMenu(inventory, this) : body.inventoryMenu;
        containerMenu = inventoryMenu;
    }

    public abstract GameType gameMode();

    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }

    @Override
    public boolean isPickable() { return super.isPickable() && !isSpectator(); }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return abilities.invulnerable && !source.bypassesInvulnerability();
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        if (takeXpDelay > 0) takeXpDelay--;
        if (level().isClientSide() || isSpectator()) return;
        // Only item and XP orb entities are touched here; Minecraft calls playerTouch on every
        // entity near the player.
        List<Entity> touching = level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0),
                e -> e instanceof ItemEntity || e instanceof ExperienceOrb);
        for (Entity entity : touching) {
            if (!entity.isRemoved()) entity.playerTouch(this);
        }
    }

    public Inventory getInventory() { return inventory; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChestInventory; }

    public Abilities getAbilities() { return abilities; }

    public StatsCounter getStats() { return stats; }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void awardStat(Stat<?> stat, int amount) { stats.increment(stat, amount); }

    /**
     * Only a running total; Minecraft also updates the level and the progress toward the next one.
     */
    public void giveExperiencePoints(int amount) { totalExperience += amount; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : inventory.getItem(slot.inventorySlot());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slot == EquipmentSlot.MAINHAND ? inventory.getSelectedSlot() : slot.inventorySlot(), stack);
    }

    /**
     * Both ranges are fixed here; Minecraft reads them from attributes whose defaults are these
     * values.
     */
    public double blockInteractionRange() { return 4.5; }

    public double entityInteractionRange() { return 3.0; }

    /** Ticks for a full-strength blow: 20 divided by the held item's attacks per second. */
    public float getCurrentItemAttackStrengthDelay() {
        // Each attack speed modifier's amount is added whatever its operation; Minecraft applies
        // each operation in turn.
        double[] speed = {4.0};
        getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.is(Attributes.ATTACK_SPEED)) speed[0] += modifier.amount();
        });
        return (float) (20.0 / speed[0]);
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** Hits the target with the held item's attack damage, scaled by the attack strength. */
    public void attack(Entity target) {
        if (!(target instanceof LivingEntity living) || !target.isAlive()) return;
        // No crits, sweeps, knockback or enchantment bonus here, and each damage modifier is added
        // whatever its operation.
        double[] damage = {1.0};
        ItemStack weapon = getMainHandItem();
        weapon.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.is(Attributes.ATTACK_DAMAGE)) damage[0] += modifier.amount();
        });
        float scale = getAttackStrengthScale(0.5F);
        resetAttackStrengthTicker();
        if (living.hurt(level().damageSources().playerAttack(this), (float) (damage[0] * (0.2 + scale * scale * 0.8)))) {
            weapon.hurtAndBreak(1, this, EquipmentSlot.MAINHAND);
        }
    }

    /** Throws the stack out in front of the player as an item entity. */
    public ItemEntity drop(ItemStack stack, boolean thrown) {
        if (stack.isEmpty()) return null;
        // The thrown flag is ignored, and the throw has no random spread or upward lift as in
        // Minecraft.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition(1.0F).y - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        entity.setDeltaMovement(getViewVector(1.0F).scale(0.3));
        level().addFreshEntity(entity);
        return entity;
    }

    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isInWater() && !isInLava() && canGlide()) {
            startFallFlying();
            return true;
        }
        return false;
    }

    public boolean hasContainerOpen() { return containerMenu != inventoryMenu; }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
