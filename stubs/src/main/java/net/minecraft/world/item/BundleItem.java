// Stand-in for Minecraft's BundleItem: use drops the contents, one per use tick, or all at once
// while sneaking.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.level.Level;

public class BundleItem extends Item {
    public BundleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || contents.isEmpty()) return InteractionResult.FAIL;
        if (player.isShiftKeyDown()) {
            dropContent(level, player, stack);
        } else {
            player.startUsingItem(hand);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (entity instanceof Player player && !dropContent(stack, player)) {
            player.stopUsingItem();
        }
    }

    /** Drops every item held in the bundle. */
    public void dropContent(Level level, Player player, ItemStack stack) {
        while (dropContent(stack, player)) {
            // one item per pass
        }
    }

    /** Drops the last item put in; false when the bundle is empty. */
    public boolean dropContent(ItemStack stack, Player player) {
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || contents.isEmpty()) return false;
        List<ItemStackTemplate> items = new ArrayList<>(contents.items());
        ItemStack dropped = items.remove(items.size() - 1).create();
        stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(items));
        player.drop(dropped, true);
        return true;
    }
}
