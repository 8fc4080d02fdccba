/** Stand-in for Minecraft's StructureTemplateManager: templates by id, as put in (the stand-in reads no NBT files). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class StructureTemplateManager {
	private final Map<Identifier, StructureTemplate> templates = new LinkedHashMap<>();

	public Optional<StructureTemplate> get(Identifier id) {
		return Optional.ofNullable(templates.get(id));
	}

	public void put(Identifier id, StructureTemplate template) {
		templates.put(id, template);
	}
}
