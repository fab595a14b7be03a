// Stand-in for Minecraft's criteria triggers.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final UsedTotemTrigger USED_TOTEM = new UsedTotemTrigger();

    private CriteriaTriggers() {}
}
