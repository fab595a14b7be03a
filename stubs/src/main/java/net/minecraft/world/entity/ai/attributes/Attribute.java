// Stand-in for Minecraft's Attribute.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds only a name; Minecraft's also has a default value.
 */
public class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
