/** Stand-in for Minecraft's StructurePlaceSettings: placement options (the stand-in places unrotated, unmirrored). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
