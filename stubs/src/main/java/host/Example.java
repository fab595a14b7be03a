// Stand-in host: the README's example. It starts the game with the mod on the loader the agent
// was given, opens a chest of mixed stacks, presses R over a chest slot, lets the game tick, and
// prints the chest before and after.
package host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws IOException {
        String loader = System.getProperty("host.loader", "fabric");
        Path gameDir = Files.createTempDirectory("exotherm-" + loader);
        Game game = loader.equals("neoforge") ? NeoForgeHost.start(gameDir) : FabricHost.start(gameDir);

        SimpleContainer chest = new SimpleContainer(27);
        chest.setItem(0, new ItemStack(Items.DIRT, 12));
        chest.setItem(3, new ItemStack(Items.COBBLESTONE, 40));
        chest.setItem(5, new ItemStack(Items.DIAMOND, 3));
        chest.setItem(8, new ItemStack(Items.COBBLESTONE, 30));
        chest.setItem(13, new ItemStack(Items.ARROW, 16));
        chest.setItem(20, new ItemStack(Items.DIRT, 7));
        print("before", chest);

        ChestMenu menu = game.player.openChest(chest);
        game.tick();
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.client.gui.screen();
        double[] at = screen.slotCentre(menu.slots.get(4));
        screen.mouseMoved(at[0], at[1]);
        game.pressKey(82);
        game.tick();
        print("after", chest);
    }

    private static void print(String label, SimpleContainer chest) {
        System.out.println("chest " + label + " (" + System.getProperty("host.loader", "fabric") + "):");
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (!chest.getItem(i).isEmpty()) System.out.println("  slot " + i + ": " + chest.getItem(i));
        }
    }
}
