/*
 * Declares get/set pairs for storing per-entity drawing data on whatever object implements it and
 * reading it back. The data covers float progress values, boolean flags for techniques and poses,
 * item stacks carried on the back or body with matching entity ids, and a camera state. Each
 * setter has a matching getter, except for the two ItemStackRenderState getters, which return an
 * object held by the implementer. The shinobi$ prefix keeps these names apart from the
 * implementer's own members.
 */
package dev.valsalin.client.animation;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemStack;

public interface ShinobiAvatarRenderStateAccess {
    /**
     * A float rather than a flag, so callers can pass a fractional amount; no range is enforced
     * here, so the implementer stores whatever is given.
     */
    void shinobi$setHandSealProgress(float handSealProgress);

    float shinobi$getHandSealProgress();

    void shinobi$setNarutoRun(boolean narutoRun);

    boolean shinobi$isNarutoRun();

    void shinobi$setShosenHealing(boolean shosenHealing);

    boolean shinobi$isShosenHealing();

    void shinobi$setShosenActive(boolean shosenActive);

    boolean shinobi$isShosenActive();

    void shinobi$setRariattoAttack(boolean rariattoAttack);

    boolean shinobi$isRariattoAttack();

    void shinobi$setRaigyakuActive(boolean raigyakuActive);

    boolean shinobi$isRaigyakuActive();

    void shinobi$setJiraikenActive(boolean jiraikenActive);

    boolean shinobi$isJiraikenActive();

    void shinobi$setKenganActive(boolean kenganActive);

    boolean shinobi$isKenganActive();

    void shinobi$setKajuganPetrified(boolean kajuganPetrified);

    boolean shinobi$isKajuganPetrified();

    void shinobi$setMizudeppoReady(boolean mizudeppoReady);

    boolean shinobi$isMizudeppoReady();

    void shinobi$setGosuiwanActive(boolean gosuiwanActive);

    boolean shinobi$isGosuiwanActive();

    void shinobi$setSuikaActive(boolean suikaActive);

    boolean shinobi$isSuikaActive();

    void shinobi$setTateEboshiActive(boolean tateEboshiActive);

    boolean shinobi$isTateEboshiActive();

    void shinobi$setHomatsuKoushuActive(boolean homatsuKoushuActive);

    boolean shinobi$isHomatsuKoushuActive();

    void shinobi$setKazeNoYaibaActive(boolean kazeNoYaibaActive);

    boolean shinobi$isKazeNoYaibaActive();

    void shinobi$setChidoriActive(boolean chidoriActive);

    boolean shinobi$isChidoriActive();

    void shinobi$setChidoriThrust(boolean chidoriThrust);

    boolean shinobi$isChidoriThrust();

    void shinobi$setJigokuzukiActive(boolean jigokuzukiActive);

    boolean shinobi$isJigokuzukiActive();

    void shinobi$setJigokuzukiThrust(boolean jigokuzukiThrust);

    boolean shinobi$isJigokuzukiThrust();

    void shinobi$setRasenganActive(boolean rasenganActive);

    boolean shinobi$isRasenganActive();

    void shinobi$setRasenganThrust(boolean rasenganThrust);

    boolean shinobi$isRasenganThrust();

    void shinobi$setKirinActive(boolean kirinActive);

    boolean shinobi$isKirinActive();

    /**
     * A second progress value next to the hand seal one; as with that one, its scale is set by the
     * callers, not by this interface.
     */
    void shinobi$setRasenganFormationProgress(float progress);

    float shinobi$getRasenganFormationProgress();

    void shinobi$setCloneRasenganAssist(boolean cloneRasenganAssist);

    boolean shinobi$isCloneRasenganAssist();

    void shinobi$setGiantFoldingFanOnBack(boolean giantFoldingFanOnBack);

    boolean shinobi$isGiantFoldingFanOnBack();

    /**
     * The stack and its entity id have separate setters, so a caller that updates one must also
     * update the other to keep both describing the same entity; the katana pair below works the
     * same way.
     */
    void shinobi$setGiantFoldingFanBackStack(ItemStack stack);

    ItemStack shinobi$getGiantFoldingFanBackStack();

    void shinobi$setGiantFoldingFanBackEntityId(int backEntityId);

    int shinobi$getGiantFoldingFanBackEntityId();

    void shinobi$setKatanaBackStack(ItemStack stack);

    ItemStack shinobi$getKatanaBackStack();

    void shinobi$setKatanaBackEntityId(int backEntityId);

    int shinobi$getKatanaBackEntityId();

    /**
     * Stores the camera state passed in so that later reads get it back through the getter.
     */
    void shinobi$setCameraRenderState(CameraRenderState state);

    CameraRenderState shinobi$getCameraRenderState();

    /**
     * Getter only, with no setter: callers cannot replace this item render state and can only work
     * on the instance the implementer returns. The same holds for the getter below.
     */
    ItemStackRenderState shinobi$getBubbleStickBeltState();

    ItemStackRenderState shinobi$getKuroariScrollBackState();

    /**
     * The three body stacks share the single attachment entity id setter further down rather than
     * having one id each.
     */
    void shinobi$setBubbleStickBodyStack(ItemStack stack);

    ItemStack shinobi$getBubbleStickBodyStack();

    void shinobi$setKuroariScrollBodyStack(ItemStack stack);

    ItemStack shinobi$getKuroariScrollBodyStack();

    void shinobi$setKarasuScrollBodyStack(ItemStack stack);

    ItemStack shinobi$getKarasuScrollBodyStack();

    void shinobi$setInventoryBodyAttachmentEntityId(int inventoryBodyAttachmentEntityId);

    int shinobi$getInventoryBodyAttachmentEntityId();

    /**
     * The visibility flag and the entity id are set independently, the same split as for the back
     * stacks.
     */
    void shinobi$setByakugoVisible(boolean byakugoVisible);

    boolean shinobi$isByakugoVisible();

    void shinobi$setByakugoEntityId(int byakugoEntityId);

    int shinobi$getByakugoEntityId();
}
