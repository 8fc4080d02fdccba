package dev.valsalin.mixin;

import dev.valsalin.technique.ChakraBearer;
import dev.valsalin.villager.AcademyTeacherBootstrap;
import dev.valsalin.villager.YouthSenseiBootstrap;

import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Lets Kanchi sense the shinobi villagers: the academy teacher and the youth sensei fight with
 * shinobi tools, so they carry chakra. Every other villager has none.
 */
@Mixin(Villager.class)
public abstract class VillagerChakraBearerMixin implements ChakraBearer {
    @Override
    public boolean shinobi$hasChakra() {
        Villager villager = (Villager) (Object) this;
        return AcademyTeacherBootstrap.isAcademyTeacher(villager) || YouthSenseiBootstrap.isYouthSensei(villager);
    }
}
