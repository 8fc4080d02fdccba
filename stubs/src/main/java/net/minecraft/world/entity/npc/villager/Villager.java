/** Stand-in for Minecraft's Villager: an ageable mob with villager data (profession and level); trading is not modelled. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
	private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);

	public Villager(EntityType<? extends Villager> type, Level level) {
		super(type, level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5);
	}

	public VillagerData getVillagerData() {
		return this.villagerData;
	}

	public void setVillagerData(VillagerData data) {
		this.villagerData = data;
	}

	@Override
	public void tick() {
		super.tick();
	}
}
