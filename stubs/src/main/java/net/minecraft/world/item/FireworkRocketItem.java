// Stand-in for Minecraft's FireworkRocketItem: used while gliding, it boosts along the view.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketItem extends Item {
    public FireworkRocketItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isFallFlying()) return InteractionResult.PASS;
        player.getItemInHand(hand).consume(1, player);
        Vec3 look = player.getViewVector(1.0F);
        // Adds the boost at once; Minecraft instead spawns a rocket entity that pushes the glider.
        player.setDeltaMovement(player.getDeltaMovement().add(look.x * 1.5, look.y * 1.5, look.z * 1.5));
        return InteractionResult.SUCCESS;
    }
}
