// Stand-in for Minecraft's GameEvent (vibrations).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Carries no notification radius, unlike Minecraft's GameEvent.
 */
public final class GameEvent {
    public static final Holder.Reference<GameEvent> ITEM_INTERACT_FINISH = new Holder.Reference<>(
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("game_event")),
                    Identifier.withDefaultNamespace("item_interact_finish")), new GameEvent());
}
