// Stand-in for Minecraft's LivingEntity: health, damage and death with the totem check, effects,
// equipment, item use, gliding and swinging.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DeathProtection;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Health, effects and item use are plain fields; max health is fixed at 20, where Minecraft reads
 * an attribute.
 */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<String, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health = 20.0F;
    private boolean dead;
    private boolean fallFlying;
    private ItemStack useItem = ItemStack.EMPTY;
    private int useItemRemaining;
    public boolean swinging;
    private int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown only feeds onUseTick; unlike Minecraft, reaching zero never finishes the
        // use, and the hand is not rechecked.
        if (isUsingItem()) {
            useItem.getItem().onUseTick(level(), this, useItem, --useItemRemaining);
        }
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        if (fallFlying && (onGround() || isInWater() || !canGlide())) fallFlying = false;
    }

    public float getHealth() { return health; }

    public float getMaxHealth() { return 20.0F; }

    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    @Override
    public boolean isPickable() { return isAlive(); }

    public boolean isInvulnerableTo(DamageSource source) { return false; }

    /** Takes the damage; at zero health the totem check runs before the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        // Damage comes straight off health, with no armor, effects or brief immunity after a hit
        // as in Minecraft.
        if (isDeadOrDying() || isInvulnerableTo(source)) return false;
        setHealth(health - amount);
        if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
        return true;
    }

    /** A death-protection item in either hand is used up and saves the entity. */
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.bypassesInvulnerability()) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            DeathProtection protection = stack.get(DataComponents.DEATH_PROTECTION);
            if (protection == null) continue;
            ItemStack used = stack.copy();
            stack.shrink(1);
            if (this instanceof ServerPlayer player) {
                player.awardStat(Stats.ITEM_USED.get(used.getItem()));
                CriteriaTriggers.USED_TOTEM.trigger(player, used);
                used.causeUseVibration(this, GameEvent.ITEM_INTERACT_FINISH);
            }
            setHealth(1.0F);
            protection.applyEffects(used, this);
            level().broadcastEntityEvent(this, (byte) 35);
            return true;
        }
        return false;
    }

    public void die(DamageSource source) {
        // Only flags the death; there are no drops or experience as in Minecraft.
        dead = true;
    }

    public boolean isDead() { return dead; }

    /**
     * A new effect replaces the old one outright, and none of them tick down, where Minecraft
     * keeps the stronger or longer one.
     */
    public void addEffect(MobEffectInstance effect) { activeEffects.put(effect.effect(), effect); }

    public void removeAllEffects() { activeEffects.clear(); }

    public boolean hasEffect(String effect) { return activeEffects.containsKey(effect); }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public void startUsingItem(InteractionHand hand) {
        useItem = getItemInHand(hand);
        // Every item gets 72000 ticks here; Minecraft uses the item's own use duration.
        useItemRemaining = 72000;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        setOnGround(false);
    }

    /** An elytra worn on the chest with more than one use left. */
    public boolean canGlide() {
        ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
        return chest.is(Items.ELYTRA) && chest.getDamageValue() < chest.getMaxDamage() - 1;
    }

    public boolean isFallFlying() { return fallFlying; }

    /** Gliding starts only with an elytra on. */
    public void startFallFlying() {
        if (canGlide()) fallFlying = true;
    }

    public void stopFallFlying() { fallFlying = false; }
}
