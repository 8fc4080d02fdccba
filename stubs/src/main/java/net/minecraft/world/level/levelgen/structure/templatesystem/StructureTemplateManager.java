/**
 * Stand-in for Minecraft's StructureTemplateManager: templates by id, each read on first use from
 * data/<ns>/structure/<path>.nbt on the class path (size, palette, blocks; entities are not kept).
 */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import standin.DataPack;
import standin.Nbt;

public class StructureTemplateManager {
	private final Map<Identifier, Optional<StructureTemplate>> templates = new LinkedHashMap<>();

	public synchronized Optional<StructureTemplate> get(Identifier id) {
		// This stub applies no data-version upgrade to the NBT it reads, unlike Minecraft, which
		// updates older templates through its data fixer.
		return templates.computeIfAbsent(id, key -> DataPack.bytes("structure", key, ".nbt").map(data -> read(key, Nbt.read(data))));
	}

	public synchronized void put(Identifier id, StructureTemplate template) {
		templates.put(id, Optional.of(template));
	}

	@SuppressWarnings("unchecked")
	private static StructureTemplate read(Identifier id, Map<String, Object> root) {
		StructureTemplate template = new StructureTemplate();
		List<Object> size = (List<Object>) root.get("size");
		template.setSize(new Vec3i((Integer) size.get(0), (Integer) size.get(1), (Integer) size.get(2)));
		List<Object> palette = (List<Object>) root.get("palette");
		// This stub keeps only the first of several palettes, unlike Minecraft, which keeps them
		// all and picks one at random for each placement.
		if (palette == null && root.get("palettes") instanceof List<?> palettes && !palettes.isEmpty()) {
			palette = (List<Object>) palettes.get(0);
		}
		BlockState[] states = palette == null ? new BlockState[0] : new BlockState[palette.size()];
		for (int i = 0; i < states.length; i++) {
			states[i] = state(id, (Map<String, Object>) palette.get(i));
		}
		for (Object entry : (List<Object>) root.getOrDefault("blocks", List.of())) {
			Map<String, Object> block = (Map<String, Object>) entry;
			List<Object> pos = (List<Object>) block.get("pos");
			template.addBlock(new BlockPos((Integer) pos.get(0), (Integer) pos.get(1), (Integer) pos.get(2)), states[(Integer) block.get("state")]);
		}
		return template;
	}

	/** A palette entry {Name, Properties}: the block's default state with the named properties set. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static BlockState state(Identifier templateId, Map<String, Object> entry) {
		Identifier blockId = DataPack.id((String) entry.get("Name"));
		Block block = BuiltInRegistries.BLOCK.getValue(blockId);
		if (block == null) {
			// An unknown block name makes the load fail in this stub, unlike Minecraft's
			// block-state reader, which gives air instead.
			throw new IllegalStateException("Template " + templateId + " names block " + blockId + ", which the stand-in does not have");
		}
		BlockState state = block.defaultBlockState();
		Map<String, Object> properties = (Map<String, Object>) entry.getOrDefault("Properties", Map.of());
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			for (Property<?> candidate : state.getValues().keySet()) {
				if (candidate.getName().equals(property.getKey())) {
					for (Comparable<?> value : candidate.getPossibleValues()) {
						if (valueName(value).equals(property.getValue())) {
							state = state.setValue((Property) candidate, (Comparable) value);
						}
					}
				}
			}
		}
		return state;
	}

	private static String valueName(Comparable<?> value) {
		return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
	}
}
