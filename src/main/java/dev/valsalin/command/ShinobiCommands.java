/*
 * Builds the operator-only `/shinobi` command tree and the handlers behind it, all on the server
 * side. Each branch resolves a player by name from the online list, then changes that player's
 * techniques, technique slots, special slot, Byakugo diamonds, chakra natures, basic chakra
 * control or attribute points. Every technique literal maps to a fixed integer id. The handlers
 * pass that id to the player-data, Byakugo and networking helpers and turn it back into a display
 * name through `TechniqueRegistry.commandId`. Each handler replies to the command source and
 * returns 1 on success or 0 when it stops early, which Brigadier reports as the command's result.
 */
package dev.valsalin.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.valsalin.attribute.ShinobiAttributeSystem;
import dev.valsalin.chakra.ChakraNatureSystem;
import dev.valsalin.data.ShinobiPlayerData;
import dev.valsalin.network.ModNetworking;
import dev.valsalin.technique.ByakugoNoIn;
import dev.valsalin.technique.TechniqueRegistry;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Static holder for command registration and its handlers. Nothing here keeps state between calls:
 * each invocation reads and writes the target player's data through the helper classes and then
 * replies. The same technique id appears in several branches, so the ids are the shared contract
 * between the tree and the handlers.
 */
public final class ShinobiCommands {
    /**
     * Private and empty so the class cannot be instantiated; every member is static and reached
     * either from `initialize` or from the lambdas it registers.
     */
    private ShinobiCommands() {
    }

    /**
     * Registers the whole tree once, through Fabric's command registration event, so it must run
     * during mod setup before commands are built. Branches are `technique
     * grant|revoke|slot|special`, `grant <player> byakugo_diamonds <amount>`, `nature grant`,
     * `chakra_control grant` and `attributes points`. Every `player` argument is a single
     * `StringArgumentType.word()` token. Only the two `grant` player arguments attach
     * `suggestOnlinePlayers`; the others accept any typed word and leave the check to
     * `findPlayer`. A new technique needs its literal and id added separately in each branch where
     * it should appear, because the lists are written out by hand.
     */
    public static void initialize() {
        // The `requires` check sits on the root `shinobi` literal, so a source without
        // moderator-level permission can neither see nor run any branch below it. Each leaf lambda
        // reads its arguments by the exact names given in `Commands.argument` ("player", "slot",
        // "amount"), so renaming an argument means changing every `getString`/`getInteger` call
        // that reads it. Literals carry hard-coded ids that are not in tree order: for example
        // `chidori` always passes 51, and `byakugo_no_in` passes 64 even though it is listed
        // second. The slot argument is limited to 1..6, diamonds to 1..10000 and attribute points
        // to 1..35, so handlers never see values outside those ranges. The `clear` literals pass
        // 0, which the slot handlers treat as "empty". The four `special` literals (ids 3, 24, 31,
        // 63) do not appear in the `slot` list.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(Commands.literal("shinobi")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
                .then(Commands.literal("technique")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("player", StringArgumentType.word()).suggests(ShinobiCommands::suggestOnlinePlayers)
                                        .then(Commands.literal("kanchi_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 1)))
                                        .then(Commands.literal("shosen_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 2)))
                                        .then(Commands.literal("chakura_kyoka_kairiki").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 63)))
                                        .then(Commands.literal("byakugo_no_in").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 64)))
                                        .then(Commands.literal("raiton_chakura_modo").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 3)))
                                        .then(Commands.literal("raigyaku_suihei").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 4)))
                                        .then(Commands.literal("raiton_rariatto").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 5)))
                                        .then(Commands.literal("jigokuzuki").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 59)))
                                        .then(Commands.literal("kinbaku_kingusari_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 6)))
                                        .then(Commands.literal("kongo_fusa").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 7)))
                                        .then(Commands.literal("hiraishin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 65)))
                                        .then(Commands.literal("takai_seimeiryoku").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 8)))
                                        .then(Commands.literal("bakuton_shogeki").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 9)))
                                        .then(Commands.literal("bakuton_bogyojutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 10)))
                                        .then(Commands.literal("bakuton_jiraiken").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 11)))
                                        .then(Commands.literal("doton_kengan_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 12)))
                                        .then(Commands.literal("doton_keijugan_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 13)))
                                        .then(Commands.literal("doton_kajugan_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 14)))
                                        .then(Commands.literal("doton_golem_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 56)))
                                        .then(Commands.literal("mizudeppo_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 15)))
                                        .then(Commands.literal("suiton_gosuiwan_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 16)))
                                        .then(Commands.literal("suika_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 17)))
                                        .then(Commands.literal("suiton_tate_eboshi").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 57)))
                                        .then(Commands.literal("suiton_homatsu_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 18)))
                                        .then(Commands.literal("suiton_homatsu_koushu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 19)))
                                        .then(Commands.literal("kibakuho").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 20)))
                                        .then(Commands.literal("shabon_bunshin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 62)))
                                        .then(Commands.literal("kagemane_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 21)))
                                        .then(Commands.literal("kage_kubishibari_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 22)))
                                        .then(Commands.literal("kage_nui_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 23)))
                                        .then(Commands.literal("kuro_higanbana").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 61)))
                                        .then(Commands.literal("shikyaku_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 24)))
                                        .then(Commands.literal("jujin_bunshin").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 25)))
                                        .then(Commands.literal("tsuga").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 26)))
                                        .then(Commands.literal("gatsuga").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 27)))
                                        .then(Commands.literal("jinju_kongo_henge_sotoro").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 58)))
                                        .then(Commands.literal("fusajin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 28)))
                                        .then(Commands.literal("futon_kazekiri_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 29)))
                                        .then(Commands.literal("kamaitachi_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 30)))
                                        .then(Commands.literal("futon_okamaitachi_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 60)))
                                        .then(Commands.literal("kugutsu_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 31)))
                                        .then(Commands.literal("kuroari_hokaku_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 32)))
                                        .then(Commands.literal("karasu_kiko_shageki").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 33)))
                                        .then(Commands.literal("bunshin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 34)))
                                        .then(Commands.literal("katon_hosenka_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 35)))
                                        .then(Commands.literal("katon_gokakyu_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 36)))
                                        .then(Commands.literal("katon_goryuka_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 37)))
                                        .then(Commands.literal("katon_goka_mekkyaku").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 41)))
                                        .then(Commands.literal("kirigakure_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 38)))
                                        .then(Commands.literal("suiton_mizurappa").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 39)))
                                        .then(Commands.literal("suiton_suiryudan_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 40)))
                                        .then(Commands.literal("suiton_suidanha").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 42)))
                                        .then(Commands.literal("doton_doryu_heki").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 43)))
                                        .then(Commands.literal("doton_tsuchi_nami_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 44)))
                                        .then(Commands.literal("doton_iwadeppo_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 45)))
                                        .then(Commands.literal("futon_daitoppa").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 46)))
                                        .then(Commands.literal("futon_shinku_gyoku").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 47)))
                                        .then(Commands.literal("kaze_no_yaiba").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 48)))
                                        .then(Commands.literal("raiton_amigumo").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 49)))
                                        .then(Commands.literal("raiton_raiju_tsuiga").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 50)))
                                        .then(Commands.literal("chidori").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 51)))
                                        .then(Commands.literal("kage_bunshin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 52)))
                                        .then(Commands.literal("taju_kage_bunshin_no_jutsu").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 53)))
                                        .then(Commands.literal("rasengan").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 54)))
                                        .then(Commands.literal("kirin").executes(context -> grant(context, StringArgumentType.getString(context, "player"), 55)))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.literal("kanchi_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 1)))
                                        .then(Commands.literal("shosen_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 2)))
                                        .then(Commands.literal("chakura_kyoka_kairiki").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 63)))
                                        .then(Commands.literal("byakugo_no_in").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 64)))
                                        .then(Commands.literal("raiton_chakura_modo").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 3)))
                                        .then(Commands.literal("raigyaku_suihei").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 4)))
                                        .then(Commands.literal("raiton_rariatto").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 5)))
                                        .then(Commands.literal("jigokuzuki").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 59)))
                                        .then(Commands.literal("kinbaku_kingusari_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 6)))
                                        .then(Commands.literal("kongo_fusa").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 7)))
                                        .then(Commands.literal("hiraishin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 65)))
                                        .then(Commands.literal("takai_seimeiryoku").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 8)))
                                        .then(Commands.literal("bakuton_shogeki").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 9)))
                                        .then(Commands.literal("bakuton_bogyojutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 10)))
                                        .then(Commands.literal("bakuton_jiraiken").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 11)))
                                        .then(Commands.literal("doton_kengan_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 12)))
                                        .then(Commands.literal("doton_keijugan_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 13)))
                                        .then(Commands.literal("doton_kajugan_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 14)))
                                        .then(Commands.literal("doton_golem_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 56)))
                                        .then(Commands.literal("mizudeppo_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 15)))
                                        .then(Commands.literal("suiton_gosuiwan_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 16)))
                                        .then(Commands.literal("suika_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 17)))
                                        .then(Commands.literal("suiton_tate_eboshi").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 57)))
                                        .then(Commands.literal("suiton_homatsu_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 18)))
                                        .then(Commands.literal("suiton_homatsu_koushu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 19)))
                                        .then(Commands.literal("kibakuho").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 20)))
                                        .then(Commands.literal("shabon_bunshin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 62)))
                                        .then(Commands.literal("kagemane_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 21)))
                                        .then(Commands.literal("kage_kubishibari_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 22)))
                                        .then(Commands.literal("kage_nui_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 23)))
                                        .then(Commands.literal("kuro_higanbana").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 61)))
                                        .then(Commands.literal("shikyaku_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 24)))
                                        .then(Commands.literal("jujin_bunshin").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 25)))
                                        .then(Commands.literal("tsuga").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 26)))
                                        .then(Commands.literal("gatsuga").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 27)))
                                        .then(Commands.literal("jinju_kongo_henge_sotoro").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 58)))
                                        .then(Commands.literal("fusajin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 28)))
                                        .then(Commands.literal("futon_kazekiri_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 29)))
                                        .then(Commands.literal("kamaitachi_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 30)))
                                        .then(Commands.literal("futon_okamaitachi_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 60)))
                                        .then(Commands.literal("kugutsu_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 31)))
                                        .then(Commands.literal("kuroari_hokaku_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 32)))
                                        .then(Commands.literal("karasu_kiko_shageki").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 33)))
                                        .then(Commands.literal("bunshin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 34)))
                                        .then(Commands.literal("katon_hosenka_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 35)))
                                        .then(Commands.literal("katon_gokakyu_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 36)))
                                        .then(Commands.literal("katon_goryuka_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 37)))
                                        .then(Commands.literal("katon_goka_mekkyaku").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 41)))
                                        .then(Commands.literal("kirigakure_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 38)))
                                        .then(Commands.literal("suiton_mizurappa").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 39)))
                                        .then(Commands.literal("suiton_suiryudan_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 40)))
                                        .then(Commands.literal("suiton_suidanha").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 42)))
                                        .then(Commands.literal("doton_doryu_heki").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 43)))
                                        .then(Commands.literal("doton_tsuchi_nami_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 44)))
                                        .then(Commands.literal("doton_iwadeppo_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 45)))
                                        .then(Commands.literal("futon_daitoppa").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 46)))
                                        .then(Commands.literal("futon_shinku_gyoku").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 47)))
                                        .then(Commands.literal("kaze_no_yaiba").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 48)))
                                        .then(Commands.literal("raiton_amigumo").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 49)))
                                        .then(Commands.literal("raiton_raiju_tsuiga").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 50)))
                                        .then(Commands.literal("chidori").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 51)))
                                        .then(Commands.literal("kage_bunshin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 52)))
                                        .then(Commands.literal("taju_kage_bunshin_no_jutsu").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 53)))
                                        .then(Commands.literal("rasengan").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 54)))
                                        .then(Commands.literal("kirin").executes(context -> revoke(context, StringArgumentType.getString(context, "player"), 55)))))
                        .then(Commands.literal("slot")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.argument("slot", IntegerArgumentType.integer(1, 6))
                                                .then(Commands.literal("kanchi_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 1)))
                                                .then(Commands.literal("shosen_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 2)))
                                                .then(Commands.literal("byakugo_no_in").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 64)))
                                                .then(Commands.literal("jigokuzuki").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 59)))
                                                .then(Commands.literal("kinbaku_kingusari_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 6)))
                                                .then(Commands.literal("kongo_fusa").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 7)))
                                                .then(Commands.literal("hiraishin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 65)))
                                                .then(Commands.literal("takai_seimeiryoku").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 8)))
                                                .then(Commands.literal("bakuton_shogeki").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 9)))
                                                .then(Commands.literal("bakuton_bogyojutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 10)))
                                                .then(Commands.literal("bakuton_jiraiken").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 11)))
                                                .then(Commands.literal("doton_kengan_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 12)))
                                                .then(Commands.literal("doton_keijugan_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 13)))
                                                .then(Commands.literal("doton_kajugan_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 14)))
                                                .then(Commands.literal("doton_golem_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 56)))
                                                .then(Commands.literal("mizudeppo_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 15)))
                                                .then(Commands.literal("suiton_gosuiwan_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 16)))
                                                .then(Commands.literal("suika_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 17)))
                                                .then(Commands.literal("suiton_tate_eboshi").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 57)))
                                                .then(Commands.literal("suiton_homatsu_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 18)))
                                                .then(Commands.literal("suiton_homatsu_koushu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 19)))
                                                .then(Commands.literal("kibakuho").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 20)))
                                                .then(Commands.literal("shabon_bunshin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 62)))
                                                .then(Commands.literal("kagemane_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 21)))
                                                .then(Commands.literal("kage_kubishibari_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 22)))
                                                .then(Commands.literal("kage_nui_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 23)))
                                                .then(Commands.literal("kuro_higanbana").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 61)))
                                                .then(Commands.literal("jujin_bunshin").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 25)))
                                                .then(Commands.literal("tsuga").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 26)))
                                                .then(Commands.literal("gatsuga").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 27)))
                                                .then(Commands.literal("jinju_kongo_henge_sotoro").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 58)))
                                                .then(Commands.literal("fusajin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 28)))
                                                .then(Commands.literal("futon_kazekiri_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 29)))
                                                .then(Commands.literal("kamaitachi_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 30)))
                                                .then(Commands.literal("futon_okamaitachi_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 60)))
                                                .then(Commands.literal("kuroari_hokaku_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 32)))
                                                .then(Commands.literal("karasu_kiko_shageki").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 33)))
                                                .then(Commands.literal("bunshin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 34)))
                                                .then(Commands.literal("katon_hosenka_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 35)))
                                                .then(Commands.literal("katon_gokakyu_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 36)))
                                                .then(Commands.literal("katon_goryuka_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 37)))
                                                .then(Commands.literal("katon_goka_mekkyaku").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 41)))
                                                .then(Commands.literal("kirigakure_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 38)))
                                                .then(Commands.literal("suiton_mizurappa").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 39)))
                                                .then(Commands.literal("suiton_suiryudan_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 40)))
                                                .then(Commands.literal("suiton_suidanha").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 42)))
                                                .then(Commands.literal("doton_doryu_heki").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 43)))
                                                .then(Commands.literal("doton_tsuchi_nami_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 44)))
                                                .then(Commands.literal("doton_iwadeppo_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 45)))
                                                .then(Commands.literal("futon_daitoppa").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 46)))
                                                .then(Commands.literal("futon_shinku_gyoku").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 47)))
                                                .then(Commands.literal("kaze_no_yaiba").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 48)))
                                                .then(Commands.literal("raiton_amigumo").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 49)))
                                                .then(Commands.literal("raiton_raiju_tsuiga").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 50)))
                                                .then(Commands.literal("chidori").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 51)))
                                                .then(Commands.literal("kage_bunshin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 52)))
                                                .then(Commands.literal("taju_kage_bunshin_no_jutsu").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 53)))
                                                .then(Commands.literal("rasengan").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 54)))
                                                .then(Commands.literal("kirin").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 55)))
                                                .then(Commands.literal("clear").executes(context -> setSlot(context, StringArgumentType.getString(context, "player"), IntegerArgumentType.getInteger(context, "slot"), 0))))))
                        .then(Commands.literal("special")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.literal("raiton_chakura_modo").executes(context -> setSpecialSlot(context, StringArgumentType.getString(context, "player"), 3)))
                                        .then(Commands.literal("shikyaku_no_jutsu").executes(context -> setSpecialSlot(context, StringArgumentType.getString(context, "player"), 24)))
                                        .then(Commands.literal("kugutsu_no_jutsu").executes(context -> setSpecialSlot(context, StringArgumentType.getString(context, "player"), 31)))
                                        .then(Commands.literal("chakura_kyoka_kairiki").executes(context -> setSpecialSlot(context, StringArgumentType.getString(context, "player"), 63)))
                                        .then(Commands.literal("clear").executes(context -> setSpecialSlot(context, StringArgumentType.getString(context, "player"), 0))))))
                .then(Commands.literal("grant")
                        .then(Commands.argument("player", StringArgumentType.word()).suggests(ShinobiCommands::suggestOnlinePlayers)
                                .then(Commands.literal("byakugo_diamonds")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 10000))
                                                .executes(context -> grantByakugoDiamonds(
                                                        context,
                                                        StringArgumentType.getString(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount")))))))
                .then(Commands.literal("nature")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.literal("fire").executes(context ->
                                                grantNature(context, StringArgumentType.getString(context, "player"), 1, "Огонь")))
                                        .then(Commands.literal("water").executes(context ->
                                                grantNature(context, StringArgumentType.getString(context, "player"), 2, "Вода")))
                                        .then(Commands.literal("wind").executes(context ->
                                                grantNature(context, StringArgumentType.getString(context, "player"), 4, "Ветер")))
                                        .then(Commands.literal("earth").executes(context ->
                                                grantNature(context, StringArgumentType.getString(context, "player"), 8, "Земля")))
                                        .then(Commands.literal("lightning").executes(context ->
                                                grantNature(context, StringArgumentType.getString(context, "player"), 16, "Молния"))))))
                .then(Commands.literal("chakra_control")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(context -> grantBasicChakraControl(
                                                context,
                                                StringArgumentType.getString(context, "player"))))))
                .then(Commands.literal("attributes")
                        .then(Commands.literal("points")
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, 35))
                                                .executes(context -> grantAttributePoints(
                                                        context,
                                                        StringArgumentType.getString(context, "player"),
                                                        IntegerArgumentType.getInteger(context, "amount")))))))));
    }

    /**
     * Tab-completion provider for the player argument. It adds the display name of every player
     * currently on the server's player list and completes the builder immediately, since the list
     * is read synchronously on the calling thread. This method does not filter the names by what
     * has already been typed.
     */
    private static CompletableFuture<Suggestions> suggestOnlinePlayers(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Reads the live player list at suggestion time, so a player who joins or leaves between
        // two tab presses is reflected on the next request.
        for (ServerPlayer online : context.getSource().getServer().getPlayerList().getPlayers()) {
            builder.suggest(online.getName().getString());
        }
        // `buildFuture` wraps the collected suggestions in an already-completed future. No
        // asynchronous work is started here.
        return builder.buildFuture();
    }

    /**
     * Handler for `technique grant`. It resolves the player, records the technique id through
     * `ShinobiPlayerData.grantTechnique` and pushes the updated data to that player's client. It
     * then reports whether the technique was new or already known. It returns 1 in both of those
     * cases and 0 only when the player name did not resolve. For example, granting `rasengan` (id
     * 54) twice replies with the "already learned" text the second time but still succeeds.
     */
    private static int grant(CommandContext<CommandSourceStack> context, String playerName, int techniqueId) {
        // `findPlayer` has already sent the red "player not found" reply when it returns null, so
        // every handler just returns 0 without writing its own message.
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // The boolean from the data layer only selects the wording of the reply. Whether it is
        // true or false, the sync below still runs and the command still returns 1.
        boolean newlyLearned = ShinobiPlayerData.grantTechnique(target, techniqueId);
        // Sends the player's data to their client after the change, so the client-side view of
        // learned techniques matches the server. It runs even when nothing was newly learned.
        ModNetworking.syncPlayerData(target);

        // Converts the numeric id back to its command name for the message. It is evaluated once,
        // outside the supplier, so the lambda captures a plain string.
        String technique = TechniqueRegistry.commandId(techniqueId);
        // `sendSuccess` takes a supplier, so the text is only built if it is delivered. Passing
        // true also lets the vanilla command feedback echo the action to other operators and the
        // server log, unlike the red error replies in this class, which pass false.
        context.getSource().sendSuccess(() -> Component.literal((newlyLearned ? "Выдана техника " : "Техника уже изучена: ")
                + technique + " -> " + target.getName().getString()), true);
        // A fixed 1 tells Brigadier the command succeeded whether or not the technique was already
        // known.
        return 1;
    }

    /**
     * Handler for `technique revoke`. It removes the id through
     * `ShinobiPlayerData.revokeTechnique` and notifies the Byakugo logic that slot contents may
     * have changed. It then syncs the player and reports whether anything was removed. Like
     * `grant`, it returns 1 for both outcomes and 0 only for an unknown player name.
     */
    private static int revoke(CommandContext<CommandSourceStack> context, String playerName, int techniqueId) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // `removed` is false when the player never had the technique. It is used only for the
        // reply text, so a redundant revoke still counts as success.
        boolean removed = ShinobiPlayerData.revokeTechnique(target, techniqueId);
        // Called before the sync on every revoke, even when nothing was removed, so any adjustment
        // the Byakugo code makes in response is part of the same data sync that follows.
        ByakugoNoIn.onSlotsChanged(target);
        // Syncs after both the revoke and the Byakugo notification, so the client receives one
        // consistent state instead of an intermediate one.
        ModNetworking.syncPlayerData(target);

        // Unlike in `grant`, the command name is looked up inside the supplier. This is equivalent
        // because `techniqueId` is an effectively final parameter captured by the lambda.
        context.getSource().sendSuccess(() -> Component.literal((removed ? "Удалена техника " : "Техника не была изучена: ")
                + TechniqueRegistry.commandId(techniqueId) + " -> " + target.getName().getString()), true);
        return 1;
    }

    /**
     * Handler for `technique slot`. It places a learned technique into one of the six technique
     * slots, or empties the slot when the id is 0 (the `clear` literal). There are two failure
     * points: a technique the player has not learned, which gets a red explanation, and a
     * rejection from `setTechniqueSlot`, which returns 0 with no reply from this method. Only
     * after a successful write does it notify Byakugo, sync and report. Example: `slot <player> 3
     * chidori` calls this with slot 3 and id 51. If id 51 is not learned, the player data is left
     * untouched.
     */
    private static int setSlot(CommandContext<CommandSourceStack> context, String playerName, int slot, int techniqueId) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // The learned check is skipped for id 0, because clearing a slot must work even though no
        // technique has id 0. Any other id must already be in the player's learned set.
        if (techniqueId != 0 && !ShinobiPlayerData.hasTechnique(target, techniqueId)) {
            // Sends the error through `sendSuccess` with red styling and false, so it reaches only
            // the issuing source and is not echoed to other operators. The `0` below is what marks
            // the command as failed.
            context.getSource().sendSuccess(() -> Component.literal("Сначала игрок должен изучить эту технику.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // The slot index here is the raw 1..6 value from the argument. This method does not
        // convert it to a zero-based index, so that mapping is up to `setTechniqueSlot`.
        if (!ShinobiPlayerData.setTechniqueSlot(target, slot, techniqueId)) {
            return 0;
        }

        // Byakugo is notified only after a slot write has succeeded. Both early returns above skip
        // it, along with the sync.
        ByakugoNoIn.onSlotsChanged(target);
        ModNetworking.syncPlayerData(target);
        // Uses "пусто" ("empty") for a cleared slot, because 0 has no command name to look up.
        String value = techniqueId == 0 ? "пусто" : TechniqueRegistry.commandId(techniqueId);
        context.getSource().sendSuccess(() -> Component.literal("Слот " + slot + " -> " + value + " для " + target.getName().getString()), true);
        return 1;
    }

    /**
     * Handler for `technique special`, the single special-ability slot. It follows the same checks
     * as `setSlot`: id 0 clears the slot, any other id must be learned first, and a false from
     * `setSpecialAbilitySlot` ends with 0 and no reply here. Unlike `setSlot`, it does not call
     * `ByakugoNoIn.onSlotsChanged`, so only the six regular slots trigger that notification from
     * this class.
     */
    private static int setSpecialSlot(CommandContext<CommandSourceStack> context, String playerName, int techniqueId) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // Same learned-first rule as for regular slots. Its red reply refers to a special ability
        // rather than a technique.
        if (techniqueId != 0 && !ShinobiPlayerData.hasTechnique(target, techniqueId)) {
            context.getSource().sendSuccess(() -> Component.literal("Сначала игрок должен изучить эту спецспособность.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // A false result stops the command before the sync, so the client is not updated when the
        // data layer refuses the assignment.
        if (!ShinobiPlayerData.setSpecialAbilitySlot(target, techniqueId)) {
            return 0;
        }

        // Syncs only after a successful write, mirroring `setSlot`.
        ModNetworking.syncPlayerData(target);
        // Id 0 is shown as "пусто" (empty) in the reply; other ids are shown by their command
        // name.
        String value = techniqueId == 0 ? "пусто" : TechniqueRegistry.commandId(techniqueId);
        context.getSource().sendSuccess(() -> Component.literal("Спецслот -> " + value + " для " + target.getName().getString()), true);
        return 1;
    }

    /**
     * Handler for `grant <player> byakugo_diamonds <amount>`. It adds 1..10000 diamonds through
     * `ByakugoNoIn.addDiamonds`, but only when `ByakugoNoIn.isSlotted` accepts the player. The red
     * reply states the requirement: the technique must be learned and placed in one of the six
     * technique slots. The success message reads the stored total back after the addition.
     */
    private static int grantByakugoDiamonds(CommandContext<CommandSourceStack> context, String playerName, int amount) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // The slotted check runs before any write, so a player without Byakugo placed in a slot
        // gets no diamonds and the command returns 0.
        if (!ByakugoNoIn.isSlotted(target)) {
            context.getSource().sendSuccess(() -> Component.literal("Byakugo no In должна быть изучена и стоять в одном из 6 слотов техник.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // `amount` is already limited to 1..10000 by the argument type, so this method never
        // passes zero or a negative count.
        ByakugoNoIn.addDiamonds(target, amount);
        // `getDiamonds` runs inside the supplier, after `addDiamonds` has returned, so the "всего"
        // (total) figure in the reply is the value stored after this grant.
        context.getSource().sendSuccess(() -> Component.literal("Byakugo: добавлено ромбов "
                + amount + " -> " + target.getName().getString() + " (всего "
                + ByakugoNoIn.getDiamonds(target) + ")"), true);
        return 1;
    }

    /**
     * Handler for `nature grant`. It receives a bit value and a Russian display name from the
     * tree. Fire, water, wind, earth and lightning map to 1, 2, 4, 8 and 16, each a distinct
     * single bit, so no two natures share a value. The display name is used only in the reply;
     * `ChakraNatureSystem.addNature` receives just the bit.
     */
    private static int grantNature(CommandContext<CommandSourceStack> context, String playerName, int natureBit, String natureName) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // `added` only chooses between the "granted" and "already learned" wording. The command
        // returns 1 in both cases.
        boolean added = ChakraNatureSystem.addNature(target, natureBit);
        // `natureName` comes straight from the literal's lambda in the tree, so the reply text
        // changes only if that string changes, not the bit.
        context.getSource().sendSuccess(() -> Component.literal((added ? "Выдана стихия " : "Стихия уже изучена: ")
                + natureName + " -> " + target.getName().getString()), true);
        return 1;
    }

    /**
     * Handler for `chakra_control grant`. It sets the basic chakra control flag to true, syncs the
     * player and reports whether the flag had already been set. Per its reply text, this unlocks
     * the chakra jump and water walking. It always returns 1 once the player is found.
     */
    private static int grantBasicChakraControl(CommandContext<CommandSourceStack> context, String playerName) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }

        // The previous value must be read before the write below; reading it afterwards would
        // always see true and always give the "already unlocked" message.
        boolean alreadyUnlocked = ShinobiPlayerData.hasBasicChakraControl(target);
        // The write is unconditional. Setting true on a player who already has it leaves the flag
        // as it was, so repeating the command is harmless.
        ShinobiPlayerData.setBasicChakraControlUnlocked(target, true);
        // Syncs even when the flag was already set, so repeating the command also refreshes the
        // client's copy of the data.
        ModNetworking.syncPlayerData(target);

        // The two messages differ only in their prefix. The target's name is appended in both
        // cases.
        context.getSource().sendSuccess(() -> Component.literal((alreadyUnlocked
                ? "Контроль чакры уже разблокирован: "
                : "Разблокированы чакра-прыжок и хождение по воде: ")
                + target.getName().getString()), true);
        return 1;
    }

    /**
     * Handler for `attributes points`. It adds 1..35 free attribute points to a player who has
     * started the shinobi path, syncs the attribute data and reports the granted, free and spent
     * counts. The "/35" in the reply is literal text, and the argument's upper bound is also 35.
     * It returns 1 only if `grantAvailablePoints` reports more than zero points granted.
     */
    private static int grantAttributePoints(CommandContext<CommandSourceStack> context, String playerName, int amount) {
        ServerPlayer target = findPlayer(context, playerName);
        if (target == null) {
            return 0;
        }
        // Players who have not begun the journey are refused with a red reply and 0, before any
        // attribute data is touched.
        if (!ShinobiPlayerData.hasStartedJourney(target)) {
            context.getSource().sendSuccess(() -> Component.literal("Игрок ещё не начал путь шиноби.").withStyle(ChatFormatting.RED), false);
            return 0;
        }

        // `granted` is whatever the attribute system reports and can be smaller than the requested
        // `amount`. The reply and the return value both use `granted`, never `amount`.
        int granted = ShinobiAttributeSystem.grantAvailablePoints(target, amount);
        // Uses the attribute-specific sync rather than `syncPlayerData`, and runs it even when
        // nothing was granted. The two reads below happen after the grant, so they show the
        // updated counts.
        ModNetworking.syncAttributeData(target);
        // `free` and `spent` are captured as locals before the supplier so the lambda can use
        // them. Both reflect the state just after this grant.
        int free = ShinobiAttributeSystem.getAvailablePoints(target);
        int spent = ShinobiAttributeSystem.getSpentPoints(target);
        context.getSource().sendSuccess(() -> Component.literal("Выдано очков атрибутов: "
                + granted + " -> " + target.getName().getString()
                + " (свободно " + free
                + ", распределено " + spent + "/35)"), true);
        // A grant of zero still sends the message and the sync, but returns 0 so Brigadier counts
        // the command as failed. For example, a request for 10 that comes back with `granted` = 0
        // reports "0" and fails, while `granted` = 4 returns 1.
        return granted > 0 ? 1 : 0;
    }

    /**
     * Shared lookup for every handler. It asks the server's player list for an online player with
     * the given name and returns null when none is found. On a miss it has already sent the red
     * "Игрок не найден" (player not found) reply, which is why callers only return 0. Offline
     * players are not loaded, so every command here works only on players who are currently
     * connected.
     */
    private static ServerPlayer findPlayer(CommandContext<CommandSourceStack> context, String playerName) {
        // The name is the raw word argument. It was not necessarily picked from suggestions, since
        // most branches have none, so any typed word reaches this lookup.
        ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(playerName);
        // Only the null case produces output here. A found player is returned silently, and the
        // caller writes its own success or error reply.
        if (target == null) {
            context.getSource().sendSuccess(() -> Component.literal("Игрок не найден: " + playerName).withStyle(ChatFormatting.RED), false);
        }
        // May return null. Each caller tests for null before using the result.
        return target;
    }
}
