/*
 * Adds extra per-avatar data to AvatarRenderState and exposes it through
 * ShinobiAvatarRenderStateAccess, so values written while the render state is filled in can be
 * read back by whatever draws it. The data covers technique flags, two float progress values, item
 * stacks shown on the back or body with matching entity ids, a camera state, and two item render
 * states. Every setter only stores its argument, and the stack setters swap null for
 * ItemStack.EMPTY, so the stack getters never return null. Nothing here resets the fields, so each
 * value stays until a setter overwrites it.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin merges the implemented interface into AvatarRenderState, so other code reaches these
 * members by casting an AvatarRenderState to ShinobiAvatarRenderStateAccess.
 */
@Mixin(AvatarRenderState.class)
public abstract class AvatarRenderStateHandSealMixin implements ShinobiAvatarRenderStateAccess {
    /**
     * Stored exactly as passed and defaults to 0.0; no range is enforced here, so any bounds come
     * from the caller.
     */
    @Unique private float shinobi$handSealProgress;
    /**
     * Each boolean flag starts false, so a state that no setter has touched reports every
     * technique and pose as off.
     */
    @Unique private boolean shinobi$narutoRun;
    @Unique private boolean shinobi$shosenHealing;
    @Unique private boolean shinobi$shosenActive;
    @Unique private boolean shinobi$rariattoAttack;
    @Unique private boolean shinobi$raigyakuActive;
    @Unique private boolean shinobi$jiraikenActive;
    @Unique private boolean shinobi$kenganActive;
    @Unique private boolean shinobi$kajuganPetrified;
    @Unique private boolean shinobi$mizudeppoReady;
    @Unique private boolean shinobi$gosuiwanActive;
    @Unique private boolean shinobi$suikaActive;
    @Unique private boolean shinobi$tateEboshiActive;
    @Unique private boolean shinobi$homatsuKoushuActive;
    @Unique private boolean shinobi$kazeNoYaibaActive;
    @Unique private boolean shinobi$chidoriActive;
    /**
     * Chidori, Jigokuzuki and Rasengan each have separate Active and Thrust flags with independent
     * setters; nothing here requires Active to be true when Thrust is.
     */
    @Unique private boolean shinobi$chidoriThrust;
    @Unique private boolean shinobi$jigokuzukiActive;
    @Unique private boolean shinobi$jigokuzukiThrust;
    @Unique private boolean shinobi$rasenganActive;
    @Unique private boolean shinobi$rasenganThrust;
    @Unique private boolean shinobi$kirinActive;
    /**
     * A float like the hand seal progress, stored unchecked and 0.0 until set.
     */
    @Unique private float shinobi$rasenganFormationProgress;
    @Unique private boolean shinobi$cloneRasenganAssist;
    @Unique private boolean shinobi$giantFoldingFanOnBack;
    /**
     * Back-worn stacks start as ItemStack.EMPTY instead of null, and their setters keep it that
     * way, so readers can call isEmpty without a null check.
     */
    @Unique private net.minecraft.world.item.ItemStack shinobi$giantFoldingFanBackStack = net.minecraft.world.item.ItemStack.EMPTY;
    /**
     * Starts at -1, which the getter returns until an entity id is recorded; the fan and the
     * katana each track their own id.
     */
    @Unique private int shinobi$giantFoldingFanBackEntityId = -1;
    @Unique private net.minecraft.world.item.ItemStack shinobi$katanaBackStack = net.minecraft.world.item.ItemStack.EMPTY;
    @Unique private int shinobi$katanaBackEntityId = -1;
    /**
     * Unlike the stacks, this has no default and its setter does not replace null, so the getter
     * returns null until a state is set.
     */
    @Unique private CameraRenderState shinobi$cameraRenderState;
    /**
     * Created once with the render state and declared final with only a getter, so callers always
     * get the same object and change it in place rather than replacing it.
     */
    @Unique private final ItemStackRenderState shinobi$bubbleStickBeltState = new ItemStackRenderState();
    @Unique private final ItemStackRenderState shinobi$kuroariScrollBackState = new ItemStackRenderState();
    /**
     * Three body stacks, for the bubble stick and the two scrolls, each defaulting to EMPTY; they
     * share the single entity id below rather than having one id each.
     */
    @Unique private net.minecraft.world.item.ItemStack shinobi$bubbleStickBodyStack = net.minecraft.world.item.ItemStack.EMPTY;
    @Unique private net.minecraft.world.item.ItemStack shinobi$kuroariScrollBodyStack = net.minecraft.world.item.ItemStack.EMPTY;
    @Unique private net.minecraft.world.item.ItemStack shinobi$karasuScrollBodyStack = net.minecraft.world.item.ItemStack.EMPTY;
    @Unique private int shinobi$inventoryBodyAttachmentEntityId = -1;
    @Unique private boolean shinobi$byakugoVisible;
    /**
     * Paired with the visibility flag above and starts at -1, like the other entity ids.
     */
    @Unique private int shinobi$byakugoEntityId = -1;

    /**
     * Each boolean and float accessor pair only writes or returns its field, with no checks or
     * side effects.
     */
    @Override public void shinobi$setHandSealProgress(float progress) { this.shinobi$handSealProgress = progress; }
    @Override public float shinobi$getHandSealProgress() { return shinobi$handSealProgress; }
    @Override public void shinobi$setNarutoRun(boolean active) { this.shinobi$narutoRun = active; }
    @Override public boolean shinobi$isNarutoRun() { return shinobi$narutoRun; }
    @Override public void shinobi$setShosenHealing(boolean active) { this.shinobi$shosenHealing = active; }
    @Override public boolean shinobi$isShosenHealing() { return shinobi$shosenHealing; }
    @Override public void shinobi$setShosenActive(boolean active) { this.shinobi$shosenActive = active; }
    @Override public boolean shinobi$isShosenActive() { return shinobi$shosenActive; }
    @Override public void shinobi$setRariattoAttack(boolean active) { this.shinobi$rariattoAttack = active; }
    @Override public boolean shinobi$isRariattoAttack() { return shinobi$rariattoAttack; }
    @Override public void shinobi$setRaigyakuActive(boolean active) { this.shinobi$raigyakuActive = active; }
    @Override public boolean shinobi$isRaigyakuActive() { return shinobi$raigyakuActive; }
    @Override public void shinobi$setJiraikenActive(boolean active) { this.shinobi$jiraikenActive = active; }
    @Override public boolean shinobi$isJiraikenActive() { return shinobi$jiraikenActive; }
    @Override public void shinobi$setKenganActive(boolean active) { this.shinobi$kenganActive = active; }
    @Override public boolean shinobi$isKenganActive() { return shinobi$kenganActive; }
    @Override public void shinobi$setKajuganPetrified(boolean active) { this.shinobi$kajuganPetrified = active; }
    @Override public boolean shinobi$isKajuganPetrified() { return shinobi$kajuganPetrified; }
    @Override public void shinobi$setMizudeppoReady(boolean active) { this.shinobi$mizudeppoReady = active; }
    @Override public boolean shinobi$isMizudeppoReady() { return shinobi$mizudeppoReady; }
    @Override public void shinobi$setGosuiwanActive(boolean active) { this.shinobi$gosuiwanActive = active; }
    @Override public boolean shinobi$isGosuiwanActive() { return shinobi$gosuiwanActive; }
    @Override public void shinobi$setSuikaActive(boolean active) { this.shinobi$suikaActive = active; }
    @Override public boolean shinobi$isSuikaActive() { return shinobi$suikaActive; }
    @Override public void shinobi$setTateEboshiActive(boolean active) { this.shinobi$tateEboshiActive = active; }
    @Override public boolean shinobi$isTateEboshiActive() { return shinobi$tateEboshiActive; }
    @Override public void shinobi$setHomatsuKoushuActive(boolean active) { this.shinobi$homatsuKoushuActive = active; }
    @Override public boolean shinobi$isHomatsuKoushuActive() { return shinobi$homatsuKoushuActive; }
    @Override public void shinobi$setKazeNoYaibaActive(boolean active) { this.shinobi$kazeNoYaibaActive = active; }
    @Override public boolean shinobi$isKazeNoYaibaActive() { return shinobi$kazeNoYaibaActive; }
    @Override public void shinobi$setChidoriActive(boolean active) { this.shinobi$chidoriActive = active; }
    @Override public boolean shinobi$isChidoriActive() { return shinobi$chidoriActive; }
    @Override public void shinobi$setChidoriThrust(boolean active) { this.shinobi$chidoriThrust = active; }
    @Override public boolean shinobi$isChidoriThrust() { return shinobi$chidoriThrust; }
    @Override public void shinobi$setJigokuzukiActive(boolean active) { this.shinobi$jigokuzukiActive = active; }
    @Override public boolean shinobi$isJigokuzukiActive() { return shinobi$jigokuzukiActive; }
    @Override public void shinobi$setJigokuzukiThrust(boolean active) { this.shinobi$jigokuzukiThrust = active; }
    @Override public boolean shinobi$isJigokuzukiThrust() { return shinobi$jigokuzukiThrust; }
    @Override public void shinobi$setRasenganActive(boolean active) { this.shinobi$rasenganActive = active; }
    @Override public boolean shinobi$isRasenganActive() { return shinobi$rasenganActive; }
    @Override public void shinobi$setRasenganThrust(boolean active) { this.shinobi$rasenganThrust = active; }
    @Override public boolean shinobi$isRasenganThrust() { return shinobi$rasenganThrust; }
    @Override public void shinobi$setKirinActive(boolean active) { this.shinobi$kirinActive = active; }
    @Override public boolean shinobi$isKirinActive() { return shinobi$kirinActive; }
    @Override public void shinobi$setRasenganFormationProgress(float progress) { this.shinobi$rasenganFormationProgress = progress; }
    @Override public float shinobi$getRasenganFormationProgress() { return shinobi$rasenganFormationProgress; }
    @Override public void shinobi$setCloneRasenganAssist(boolean active) { this.shinobi$cloneRasenganAssist = active; }
    @Override public boolean shinobi$isCloneRasenganAssist() { return shinobi$cloneRasenganAssist; }
    @Override public void shinobi$setGiantFoldingFanOnBack(boolean active) { this.shinobi$giantFoldingFanOnBack = active; }
    @Override public boolean shinobi$isGiantFoldingFanOnBack() { return shinobi$giantFoldingFanOnBack; }
    /**
     * A null argument is stored as ItemStack.EMPTY; a non-null stack is kept as the same
     * reference, not a copy, so later changes to that stack show through here.
     */
    @Override public void shinobi$setGiantFoldingFanBackStack(net.minecraft.world.item.ItemStack stack) { this.shinobi$giantFoldingFanBackStack = stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack; }
    @Override public net.minecraft.world.item.ItemStack shinobi$getGiantFoldingFanBackStack() { return shinobi$giantFoldingFanBackStack; }
    @Override public void shinobi$setGiantFoldingFanBackEntityId(int entityId) { this.shinobi$giantFoldingFanBackEntityId = entityId; }
    @Override public int shinobi$getGiantFoldingFanBackEntityId() { return shinobi$giantFoldingFanBackEntityId; }
    @Override public void shinobi$setKatanaBackStack(net.minecraft.world.item.ItemStack stack) { this.shinobi$katanaBackStack = stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack; }
    @Override public net.minecraft.world.item.ItemStack shinobi$getKatanaBackStack() { return shinobi$katanaBackStack; }
    @Override public void shinobi$setKatanaBackEntityId(int entityId) { this.shinobi$katanaBackEntityId = entityId; }
    @Override public int shinobi$getKatanaBackEntityId() { return shinobi$katanaBackEntityId; }
    /**
     * Stores null as given, so shinobi$getCameraRenderState can return null.
     */
    @Override public void shinobi$setCameraRenderState(CameraRenderState cameraRenderState) { this.shinobi$cameraRenderState = cameraRenderState; }
    @Override public CameraRenderState shinobi$getCameraRenderState() { return shinobi$cameraRenderState; }
    /**
     * These two getters return the final fields, so repeated calls on one render state give back
     * the same ItemStackRenderState.
     */
    @Override public ItemStackRenderState shinobi$getBubbleStickBeltState() { return shinobi$bubbleStickBeltState; }
    @Override public ItemStackRenderState shinobi$getKuroariScrollBackState() { return shinobi$kuroariScrollBackState; }
    @Override public void shinobi$setBubbleStickBodyStack(net.minecraft.world.item.ItemStack stack) { this.shinobi$bubbleStickBodyStack = stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack; }
    @Override public net.minecraft.world.item.ItemStack shinobi$getBubbleStickBodyStack() { return shinobi$bubbleStickBodyStack; }
    @Override public void shinobi$setKuroariScrollBodyStack(net.minecraft.world.item.ItemStack stack) { this.shinobi$kuroariScrollBodyStack = stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack; }
    @Override public net.minecraft.world.item.ItemStack shinobi$getKuroariScrollBodyStack() { return shinobi$kuroariScrollBodyStack; }
    @Override public void shinobi$setKarasuScrollBodyStack(net.minecraft.world.item.ItemStack stack) { this.shinobi$karasuScrollBodyStack = stack == null ? net.minecraft.world.item.ItemStack.EMPTY : stack; }
    @Override public net.minecraft.world.item.ItemStack shinobi$getKarasuScrollBodyStack() { return shinobi$karasuScrollBodyStack; }
    /**
     * One id covers all three body stacks set above.
     */
    @Override public void shinobi$setInventoryBodyAttachmentEntityId(int entityId) { this.shinobi$inventoryBodyAttachmentEntityId = entityId; }
    @Override public int shinobi$getInventoryBodyAttachmentEntityId() { return shinobi$inventoryBodyAttachmentEntityId; }
    @Override public void shinobi$setByakugoVisible(boolean active) { this.shinobi$byakugoVisible = active; }
    @Override public boolean shinobi$isByakugoVisible() { return shinobi$byakugoVisible; }
    /**
     * Like the other entity id setters, this accepts any int, including -1.
     */
    @Override public void shinobi$setByakugoEntityId(int entityId) { this.shinobi$byakugoEntityId = entityId; }
    @Override public int shinobi$getByakugoEntityId() { return shinobi$byakugoEntityId; }
}
