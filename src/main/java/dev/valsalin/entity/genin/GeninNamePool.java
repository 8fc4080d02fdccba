/*
 * Supplies display names for spawned genin. A caller passes its own RandomSource and gets back one
 * entry of a fixed name table, chosen uniformly. The class holds no state and cannot be
 * instantiated.
 */
package dev.valsalin.entity.genin;

import net.minecraft.util.RandomSource;

public final class GeninNamePool {
   private static final String[] NAMES = new String[]{
      "Haruto", "Ren", "Kaito", "Sora", "Yuto",
      "Riku", "Daichi", "Takumi", "Hiroto", "Kenta",
      "Shota", "Ryota", "Kazuki", "Naoki", "Masato",
      "Tatsuya", "Hayato", "Akira", "Itsuki", "Souta",
      "Kota", "Kenji", "Shinji", "Jun", "Makoto",
      "Atsushi", "Keita", "Reiji", "Taichi", "Toru",
      "Issei", "Yusuke", "Ryo", "Sho", "Kei",
      "Natsuki", "Tomoya", "Masaki", "Hideki", "Hiroshi",
      "Tadashi", "Osamu", "Eiji", "Genki", "Noboru",
      "Arata", "Fumio", "Haruki", "Kazuo", "Kiyoshi",
      "Manabu", "Mitsuru", "Naoya", "Ryohei", "Seiji",
      "Shun", "Takeru", "Yoshiro", "Yuma", "Aoi",
      "Emi", "Hana", "Hikari", "Kaori", "Mai",
      "Miki", "Nanami", "Reina", "Rina", "Saki",
      "Yui", "Yuna", "Akemi", "Chiyo", "Eri",
      "Fumika", "Haruna", "Izumi", "Kana", "Keiko"
   };

   private GeninNamePool() {
   }

   public static String random(RandomSource random) {
      // nextInt(NAMES.length) yields 0 through length minus 1, so the index always lands inside
      // the table.
      return NAMES[random.nextInt(NAMES.length)];
   }
}
