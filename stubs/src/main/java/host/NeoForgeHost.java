// Stand-in host: NeoForge's start. It finds the mod's @Mod classes beside its neoforge.mods.toml,
// constructs the client ones with a mod bus and a ModContainer, builds the client, whose resources
// hold each mod's assets as well as the game's, and posts
// RegisterKeyMappingsEvent on the mod bus, then builds the integrated server.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Starts the mods in sorted class-name order. It constructs each class's first public constructor,
 * passing the container's bus for IEventBus, the container for ModContainer, and Dist.CLIENT for
 * any other parameter type. One bus and one container are made per mod id and reused. The
 * containers list is static and never cleared, so a second start in the same JVM keeps the earlier
 * containers. openConfigScreen opens the screen from the first container that has an
 * IConfigScreenFactory, and returns null if none has one.
 */
public final class NeoForgeHost {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final List<ModContainer> containers = new ArrayList<>();

    private NeoForgeHost() {}

    public static Game start(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<IEventBus> modBuses = new ArrayList<>();
        for (String name : modClasses()) {
            try {
                Class<?> type = Class.forName(name);
                Mod mod = type.getAnnotation(Mod.class);
                if (!Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
                ModContainer container = containerFor(mod.value(), modBuses);
                Constructor<?> constructor = type.getConstructors()[0];
                Object[] args = new Object[constructor.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> param = constructor.getParameterTypes()[i];
                    args[i] = param == IEventBus.class ? container.getEventBus() : param == ModContainer.class ? container : Dist.CLIENT;
                }
                constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't construct mod class " + name, e);
            }
        }
        Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
        for (ModContainer container : containers) namespaces.add(container.getModId());
        Minecraft client = new Minecraft(gameDir, namespaces);
        for (IEventBus bus : modBuses) bus.post(new RegisterKeyMappingsEvent(client.options));
        client.options.load();
        return Game.create(client);
    }

    private static ModContainer containerFor(String modId, List<IEventBus> modBuses) {
        for (ModContainer container : containers) if (container.getModId().equals(modId)) return container;
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        bus.start();
        modBuses.add(bus);
        ModContainer container = new ModContainer(modId, bus);
        containers.add(container);
        return container;
    }

    /** The mod list's config button: the registered IConfigScreenFactory makes the screen. */
    public static Screen openConfigScreen(Game game) {
        Screen parent = game.client.gui.screen();
        for (ModContainer container : containers) {
            var factory = container.getCustomExtension(IConfigScreenFactory.class);
            if (factory.isPresent()) {
                Screen screen = factory.get().createScreen(container, parent);
                game.client.gui.setScreen(screen);
                return screen;
            }
        }
        return null;
    }

    /** Names of the classes annotated with @Mod, read with ASM so that no class is loaded. */
    private static List<String> modClasses() {
        List<String> found = new ArrayList<>();
        for (URL toml : ModMetadata.neoForgeMetadataUrls()) {
            for (byte[] bytes : classFilesBeside(toml)) {
                boolean[] annotated = {false};
                ClassReader reader = new ClassReader(bytes);
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (descriptor.equals(MOD_ANNOTATION)) annotated[0] = true;
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (annotated[0]) found.add(reader.getClassName().replace('/', '.'));
            }
        }
        Collections.sort(found);
        return found;
    }

    private static List<byte[]> classFilesBeside(URL toml) {
        List<byte[]> out = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                    for (var entry : Collections.list(jar.entries())) {
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            out.add(in.readAllBytes());
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) out.add(Files.readAllBytes(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
