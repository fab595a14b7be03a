/*
 * Exercises the client-side settings and helpers on a fresh Fabric game. The settings key and the
 * Mod Menu entry both open GoodItemsScreen; its buttons step config values, and closing it writes
 * them to config/exotherm/exothermbutgooditems.json under the game folder. The auto-attack test
 * binds a key, toggles the setting and checks that blows land only at full strength. The language
 * test checks the mod's strings after switching to a non-English locale. button() finds widgets by
 * the start of their label, so a match still works when the label also shows the current value.
 */
package com.drabenix.exothermbutgooditems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.exothermbutgooditems.client.ExothermButGoodItemsClient;
import com.drabenix.exothermbutgooditems.client.GoodItemsScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import host.FabricHost;
import host.Game;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsAttackLangTest {
    @TempDir
    Path dir;
    Game game;

    @BeforeEach
    void start() {
        game = GameFixture.fabric(dir);
    }

    static Button button(Screen screen, String labelStart) {
        // Takes the first matching child in screen order and fails the test, naming the label, if
        // no button matches.
        return (Button) screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().startsWith(labelStart))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + labelStart));
    }

    private JsonObject savedConfig() throws IOException {
        // The file sits under this test's own temp folder, so each test reads only what its own
        // game saved.
        return JsonParser.parseString(Files.readString(dir.resolve("config/exotherm/exothermbutgooditems.json"))).getAsJsonObject();
    }

    @Test
    void settingsKeyOpensTheScreenOnlyWithNoScreenOpen() {
        // A press of key 79 opens the screen once a tick has run, and key 256 closes it again.
        game.pressKey(79);
        game.tick();
        assertTrue(game.client.gui.screen() instanceof GoodItemsScreen);
        game.pressKey(256);
        assertNull(game.client.gui.screen());

        // A press followed by a screen opening before the tick ends is used up.
        game.pressKey(79);
        // The chest menu opens before the tick ends, so the earlier press must not open the
        // settings screen over it.
        game.player.openChest(new SimpleContainer(27));
        game.tick();
        assertFalse(game.client.gui.screen() instanceof GoodItemsScreen);
        game.pressKey(256);
        game.tick();
        assertNull(game.client.gui.screen());
    }

    @Test
    void modMenuButtonOpensTheScreenAndClosingSavesEveryChange() throws IOException {
        Screen screen = FabricHost.openModMenuConfig(game);
        assertTrue(screen instanceof GoodItemsScreen);
        button(screen, "Vertical Sort").onPress();
        // Two presses from the reset value of 1 give 3, so each press adds one.
        button(screen, "Swap At Durability").onPress();
        button(screen, "Swap At Durability").onPress();
        EditBox blocked = (EditBox) screen.children().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow();
        blocked.setValue("minecraft:dirt, minecraft:stone");
        // Closing with key 256 is what saves, so the file is read only after this.
        game.pressKey(256);

        assertNull(game.client.gui.screen());
        JsonObject saved = savedConfig();
        assertTrue(saved.get("vertical").getAsBoolean());
        assertEquals(3, saved.get("autoSwapAt").getAsInt());
        assertEquals("[\"minecraft:dirt\",\"minecraft:stone\"]", saved.get("blockedItems").toString());
    }

    @Test
    void numbersStepWithinTheirRangesAndWrap() {
        // Each value starts at its top, so a single press wraps it to its lowest: 10 to 1, 2 to 0
        // and 100 to 0.
        GoodItemsConfig.autoSwapAt = 10;
        GoodItemsConfig.autoToolMode = 2;
        GoodItemsConfig.smarterElytraSensitivity = 100;
        Screen screen = FabricHost.openModMenuConfig(game);
        button(screen, "Swap At Durability").onPress();
        button(screen, "Auto Tool Mode").onPress();
        button(screen, "Elytra Sensitivity").onPress();
        assertEquals(1, GoodItemsConfig.autoSwapAt);
        assertEquals(0, GoodItemsConfig.autoToolMode);
        assertEquals(0, GoodItemsConfig.smarterElytraSensitivity);
        assertEquals("Swap At Durability: 1", button(screen, "Swap At Durability").getMessage().getString());
    }

    @Test
    void autoAttackKeyTogglesAndTheClientAttacksAtFullStrength() throws IOException {
        // Binds the auto-attack mapping to key 75 so the press below toggles it; the saved file
        // shows the change with no screen having been closed.
        game.client.options.setKey(ExothermButGoodItemsClient.AUTO_ATTACK_KEY, InputConstants.Type.KEYSYM.getOrCreate(75));
        game.pressKey(75);
        game.tick();
        assertTrue(GoodItemsConfig.autoAttack);
        assertTrue(savedConfig().get("autoAttack").getAsBoolean());

        Mob zombie = EntityType.ZOMBIE.create(game.player.level());
        zombie.setPos(0.5, 64, 2.5);
        game.player.level().addFreshEntity(zombie);
        // Allows up to 8 ticks for the first blow, and stops as soon as health drops below 20.
        for (int i = 0; i < 8 && zombie.getHealth() == 20; i++) game.tick();
        assertTrue(zombie.getHealth() < 20);

        // Right after a blow the strength is below full, so no click follows.
        float health = zombie.getHealth();
        game.tick();
        assertEquals(health, zombie.getHealth());
        // Holding the attack key by hand adds no blow within 8 ticks either.
        game.client.options.keyAttack.setDown(true);
        for (int i = 0; i < 8; i++) game.tick();
        assertEquals(health, zombie.getHealth());
        game.client.options.keyAttack.setDown(false);
        game.player.getInventory().setItem(0, new ItemStack(Items.BOW));
        // While the client player is using a bow, no blow lands.
        game.client.player.startUsingItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 8; i++) game.tick();
        assertEquals(health, zombie.getHealth());
    }

    @Test
    void languageReloadPutsTheModsTranslationsInForceWithEnUsFallback() {
        // An empty language is injected first, so any string that passes can only come from the
        // reload.
        Language.inject(Language.of(Map.of()));
        // With de_de selected, these English strings show that the en_us fallback fills in.
        game.client.getLanguageManager().setSelected("de_de");
        game.client.reloadResourcePacks();
        Language language = Language.getInstance();
        assertEquals("Sort Container", language.getOrDefault("key.exothermbutgooditems.sort"));
        assertEquals("Exotherm But Good Items", language.getOrDefault(ExothermButGoodItemsClient.SORT_KEY.getCategory().label()));
        assertEquals("Exotherm But Good Items Settings", new GoodItemsScreen().getTitle().getString());
    }
}
