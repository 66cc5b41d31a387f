/*
 * Runs the between-battle shop, where the player spends coins on four stats, on staffs and on
 * spells, and places spells into inventory or quick slots. The screen is a state machine. update
 * runs state 0 once to load art and compute the layout, then moves to state 1, the main shop.
 * State 2 is the inventory picker and state 3 is a confirmation hint. Key input comes in through
 * onKeyReleased and onKeyPressed, which read KeyHandler flags; pointer taps set those flags and
 * call the same handlers. initStaffs, initSpells and applyScreenSize must run before the
 * constructor, because it indexes staffs and copies the layout statics.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Selection, the slider windows and the text buffers are static, so a new ShopScreen starts with
 * the values the previous one left. Only layout, canvas, state, the XP figures and textBuffer
 * belong to the instance.
 */
public final class ShopScreen implements Screen {
   /**
    * Soft-key icon indices that paint passes to drawTopIcon and drawBottomIcon after every state.
    * update sets them per state and assigns -9999 where a state shows no icon in that corner.
    */
   private static int topIcon = -9999;
   private static int bottomIcon = -9999;
   /**
    * Set only by applyScreenSize and copied into instance fields when a ShopScreen is built.
    * Changing them afterwards has no effect on a screen that already exists.
    */
   static int layoutPanelWidth = 0;
   private static int layoutStatsHeight = 0;
   private static int layoutSliderHeight = 0;
   private static int layoutInfoHeight = 0;
   private static int layoutSelectorWidth = 0;
   private static int layoutSelectorHeight = 0;
   private static int layoutSliderWidth = 0;
   private Canvas canvas;
   /**
    * 0 loads resources and computes the layout, 1 is the shop, 2 is the inventory picker and 3 is
    * a dialog. update, paint and both key handlers switch on this value.
    */
   private int state;
   /**
    * Resolved once when the class loads and indexed by stat number 0..3. This is the same index
    * passed to PlayerData.getStat and Item.getBonus, so the order must stay in step with those.
    */
   private static String[] statNames = new String[]{Game.texts.get("LIFE"), Game.texts.get("MANA"), Game.texts.get("ATTACK"), Game.texts.get("DEFENSE")};
   /**
    * Cleared and refilled for each label that paintShop draws in the left half: the level line,
    * the XP caption and the XP values.
    */
   private StringBuffer textBuffer = new StringBuffer();
   /**
    * updateTexts rebuilds these five buffers for the selected row and paintShop draws them as
    * centred lines in the info panel.
    */
   private static StringBuffer costText = new StringBuffer();
   private static StringBuffer titleText = new StringBuffer();
   private static StringBuffer infoText = new StringBuffer();
   private static StringBuffer requirementText = new StringBuffer();
   private static StringBuffer manaText = new StringBuffer();
   private static StringBuffer statText = new StringBuffer();
   /**
    * Cleared by the constructor and set through setResult. It is handed to the MapScreen built
    * when the right soft key leaves the shop.
    */
   private static boolean battleWon = false;
   /**
    * -1 is the coin button, 0..3 are the stats, 4 is the staff slider and 5 is the spell slider.
    * Key input clamps it to -1..5.
    */
   private static int selectedRow = 0;
   /**
    * Scratch reference that drawSlider points at each item as it draws it.
    */
   private static Item drawnItem;
   /**
    * Filled by initStaffs with 24 entries, where the last two are null. A null entry is drawn as a
    * lock and described as a bonus item.
    */
   static Item[] staffs;
   private static int staffCount = 0;
   /**
    * Two extra staffs built by initStaffs, with every bonus set to 5 in the first and 20 in the
    * second.
    */
   static Item[] baseStaffs;
   /**
    * Five-entry window into staffs. Entry 2 is the centred item, the one that is priced, described
    * and bought. staffOffset is the staffs index held in entry 0, and it wraps modulo staffCount.
    */
   private static Item[] visibleStaffs = new Item[5];
   private static int staffOffset = 0;
   /**
    * Filled by initSpells with 23 entries. visibleSpells and spellOffset work like the staff
    * window, with entry 2 centred.
    */
   static Item[] spells;
   private static int spellCount = 0;
   private static Item[] visibleSpells = new Item[5];
   private static int spellOffset = 0;
   /**
    * Cost of the current selection, set by updateTexts and by state 0. For stat rows, fire
    * compares coins against this value, so it must be refreshed whenever the row changes.
    */
   private static int price = 0;
   /**
    * At most one of the two is true. Input starts a scroll only when neither is set, and update
    * clears the flag once the icons have moved one full step.
    */
   private static boolean scrollRight = false;
   private static boolean scrollLeft = false;
   /**
    * Pixel shift of the selected slider row during a scroll. It grows in steps of 5 when scrolling
    * left and shrinks in steps of 5 when scrolling right, and returns to 0 when the window shifts.
    */
   private static int scrollOffset = 0;
   /**
    * inventorySlot is the picker row 0..4. slotColumn is 0 for the inventory column and 1 or 2 for
    * the two quick slots.
    */
   private static int inventorySlot = 0;
   private static int slotColumn = 0;
   /**
    * Spell waiting to be placed by the picker. It stays null when the picker was opened with key 0
    * just to look, and it is cleared once the item has been placed.
    */
   private static Item pendingItem;
   /**
    * Dialog kind last passed to showDialog. The state 3 soft-key handlers act on types 0, 1, 3 and
    * 4.
    */
   private static int dialogType = 0;
   /**
    * iconItems frame drawn in both top corners of the info panel while the spell row is selected:
    * 1 for a consumable, 0 otherwise.
    */
   private static int spellTypeFrame = 0;
   /**
    * 1 while the coin button row is selected and 0 otherwise. update also reads it to start or
    * stop the plus animation.
    */
   private static int coinButtonFrame = 0;
   // 1 marks the levels at which new items get unlocked
   private static byte[] unlockLevels = new byte[]{
      0, 0, 1, 0, 0, 1, 0, 0, 0, 0,
      1, 0, 0, 0, 0, 1, 0, 0, 0, 0,
      1, 0, 1, 1, 1, 1, 0, 0, 0, 0,
      1, 0, 0, 0, 0, 1, 0, 0, 0, 0,
      1, 0, 0, 1, 1, 1, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0
   };
   /**
    * Indexed in step with spells, so entry n is the price initSpells gives spells[n]. spellLevels
    * below holds the required level in the same order.
    */
   private static int[] spellPrices = new int[]{
      100, 1000, 300, 2000, 200, 1500, 400, 2500, 1750, 1750,
      3500, 3500, 7000, 7000, 14000, 14000, 28000, 28000, 56000, 56000,
      112000, 112000, 224000
   };
   private static int[] spellLevels = new int[]{
      0, 25, 10, 35, 5, 30, 15, 40, 10, 10,
      15, 15, 20, 20, 25, 25, 30, 30, 35, 35,
      40, 40, 45
   };
   /**
    * Looked up in updateTexts with the centred spell's getId(). It has 23 entries, the same as
    * spellCount.
    */
   private static String[] spellDescriptions = new String[]{
      Game.texts.get("EFF_1"), Game.texts.get("EFF_1"), Game.texts.get("EFF_2"), Game.texts.get("EFF_2"), Game.texts.get("EFF_3"), Game.texts.get("EFF_3"), Game.texts.get("EFF_4"), Game.texts.get("EFF_5"), Game.texts.get("EFF_6"), Game.texts.get("EFF_7"),
      Game.texts.get("EFF_8"), Game.texts.get("EFF_9"), Game.texts.get("EFF_10"), Game.texts.get("EFF_11"), Game.texts.get("EFF_12"), Game.texts.get("EFF_13"), Game.texts.get("EFF_14"), Game.texts.get("EFF_15"), Game.texts.get("EFF_16"), Game.texts.get("EFF_17"),
      Game.texts.get("EFF_18"), Game.texts.get("EFF_19"), Game.texts.get("EFF_20")
   };
   /**
    * XP threshold for the next level, on the same scaled units as currentXp, which is
    * PlayerData.getXp() divided by xpDivisor and multiplied by 10.
    */
   private int nextLevelXp = 0;
   private int currentXp = 0;
   /**
    * Shared by skillCost, computeNextLevelXp, the XP display and the cost text. Changing it
    * changes prices, level thresholds and the XP shown all at once.
    */
   static int xpDivisor = 30;
   /**
    * Copies taken from the layout statics at construction, so applyScreenSize must already have
    * run.
    */
   private int panelWidth = layoutPanelWidth;
   private int statsHeight = layoutStatsHeight;
   private int sliderHeight = layoutSliderHeight;
   private int infoHeight = layoutInfoHeight;
   /**
    * A third of the chain image height, computed in state 0. paintShop leaves this gap between the
    * slider panel and the info panel and hangs the chains across it.
    */
   private int chainGap = 0;
   /**
    * panelX is the left edge of the panels. rowY is a running y cursor that paintShop resets to
    * panelTop and then advances by each panel's height.
    */
   private int panelX = 0;
   private int rowY = 0;
   private int xpBoxX = 0;
   private int xpBoxY = 0;
   private int statIconX = 0;
   private int statSpacing = 0;
   private int statSelectorWidth = 0;
   private int statSelectorX = 0;
   private int selectorWidth = layoutSelectorWidth;
   private int selectorHeight = layoutSelectorHeight;
   private int panelTop = 0;
   /**
    * Pixel gap between slider icons. One scroll step is an icon width plus this gap.
    */
   private static int itemSpacing = 15;
   /**
    * Counter behind the plus sprite, which is drawn with frame plusFrame / 3.
    */
   private static int plusFrame = 0;

   /**
    * Sets layout sizes only for exactly 176x220, 240x320, 360x640 and 480x800. Any other size
    * leaves the earlier values, which start at 0. The two largest sizes read Text.lineHeight, so
    * the text metrics must be ready first.
    */
   public static void applyScreenSize(int width, int height) {
      if (width == 176 && height == 220) {
         layoutPanelWidth = 150;
         layoutStatsHeight = 100;
         layoutSliderHeight = 48;
         layoutInfoHeight = 53;
         layoutSelectorWidth = 40;
         layoutSelectorHeight = 26;
         layoutSliderWidth = 100;
      }

      if (width == 240 && height == 320) {
         layoutPanelWidth = 200;
         layoutStatsHeight = 130;
         layoutSliderHeight = 70;
         layoutInfoHeight = 70;
         layoutSelectorWidth = 40;
         layoutSelectorHeight = 26;
         layoutSliderWidth = 100;
      }

      if (width == 360 && height == 640) {
         layoutPanelWidth = 300;
         layoutStatsHeight = 200;
         layoutSliderHeight = 140;
         // The info panel is made ten text lines tall here, enough for the up to five lines
         // paintShop draws plus margins.
         layoutInfoHeight = 10 * Text.lineHeight;
         layoutSelectorWidth = 60;
         layoutSelectorHeight = 30;
         layoutSliderWidth = 125;
      }

      if (width == 480 && height == 800) {
         layoutPanelWidth = 400;
         layoutStatsHeight = 280;
         layoutSliderHeight = 150;
         layoutInfoHeight = 10 * Text.lineHeight;
         layoutSelectorWidth = 80;
         layoutSelectorHeight = 50;
         layoutSliderWidth = 165;
      }
   }

   /**
    * Builds all 23 spells. Every entry takes its price and level from spellPrices and spellLevels
    * at the same index. Entries 0..7 come from one shared init call, and entries 8..22 each from a
    * call chosen by index with its own arguments and name.
    */
   public static void initSpells() {
      spellCount = 23;
      spells = new Item[23];

      for (int index = 0; index < spellCount; ++index) {
         Item spell;
         if (index < 8) {
            (spell = new Item()).init(index, spellPrices[index], spellLevels[index], true, index, 0, Game.texts.get("POTION"));
         } else {
            spell = new Item();
            if (index == 8) {
               spell.init(8, spellPrices[index], spellLevels[index], false, index, 90, "STRIKE");
            }

            if (index == 9) {
               spell.init(19, spellPrices[index], spellLevels[index], false, index, 33, "DEBILITATE");
            }

            if (index == 10) {
               spell.init(17, spellPrices[index], spellLevels[index], false, index, 50, "JUDGEMENT");
            }

            if (index == 11) {
               spell.init(18, spellPrices[index], spellLevels[index], false, index, 66, "DISPELL");
            }

            if (index == 12) {
               spell.init(10, spellPrices[index], spellLevels[index], false, index, 40, "BLOCK FREEZE");
            }

            if (index == 13) {
               spell.init(16, spellPrices[index], spellLevels[index], false, index, 70, "INTERCEPT");
            }

            if (index == 14) {
               spell.init(12, spellPrices[index], spellLevels[index], false, index, 50, "EARTHSHOCK");
            }

            if (index == 15) {
               spell.init(15, spellPrices[index], spellLevels[index], false, index, 66, "EVOCATION");
            }

            if (index == 16) {
               spell.init(11, spellPrices[index], spellLevels[index], false, index, 66, "BLOCK FREEZE II");
            }

            if (index == 17) {
               spell.init(22, spellPrices[index], spellLevels[index], false, index, 66, "WHIRLWIND");
            }

            if (index == 18) {
               spell.init(9, spellPrices[index], spellLevels[index], false, index, 180, "SHADOW STRIKE");
            }

            if (index == 19) {
               spell.init(13, spellPrices[index], spellLevels[index], false, index, 100, "EARTHQUAKE");
            }

            if (index == 20) {
               spell.init(14, spellPrices[index], spellLevels[index], false, index, 115, "CORRUPTION");
            }

            if (index == 21) {
               spell.init(20, spellPrices[index], spellLevels[index], false, index, 140, "MINDFREEZE");
            }

            if (index == 22) {
               spell.init(21, spellPrices[index], spellLevels[index], false, index, 180, "ARMAGEDDON");
            }
         }

         // Every index 0..22 matches exactly one branch above, so no entry is left unset.
         spells[index] = spell;
      }

      // The starting window centres spells[0] in slot 2. The last two spells wrap in before it, so
      // spellOffset is 21, the index held in slot 0.
      visibleSpells[0] = spells[21];
      visibleSpells[1] = spells[22];
      visibleSpells[2] = spells[0];
      visibleSpells[3] = spells[1];
      visibleSpells[4] = spells[2];
      spellOffset = 21;
   }

   /**
    * Builds the 22 staffs and the two null slots. Each setBonuses call gives four values, read
    * back per stat through getBonus, and the price and required level are passed to init. The
    * window starts centred on staffs[0].
    */
   public static void initStaffs() {
      baseStaffs = new Item[2];
      Item baseStaff;
      (baseStaff = new Item()).init(0, 0, 0, false, 16, 0, "STAFF");
      baseStaff.setBonuses(5, 5, 5, 5);
      baseStaffs[0] = baseStaff;
      Item strongBaseStaff;
      (strongBaseStaff = new Item()).init(1, 0, 0, false, 17, 0, "STAFF");
      strongBaseStaff.setBonuses(20, 20, 20, 20);
      baseStaffs[1] = strongBaseStaff;
      staffCount = 24;
      staffs = new Item[24];
      Item noobStaff;
      (noobStaff = new Item()).init(0, 0, 0, false, 0, 0, "NOOB STAFF");
      noobStaff.setBonuses(0, 0, 0, 0);
      staffs[0] = noobStaff;
      Item staffOfWar;
      (staffOfWar = new Item()).init(1, 2000, 1, false, 1, 0, "STAFF OF WAR");
      staffOfWar.setBonuses(5, 0, 5, 0);
      staffs[1] = staffOfWar;
      Item staffOfMagic;
      (staffOfMagic = new Item()).init(2, 2000, 1, false, 2, 0, "STAFF OF MAGIC");
      staffOfMagic.setBonuses(0, 5, 0, 5);
      staffs[2] = staffOfMagic;
      Item staffOfHeal;
      (staffOfHeal = new Item()).init(3, 2000, 1, false, 3, 0, "STAFF OF HEAL");
      staffOfHeal.setBonuses(5, 5, 0, 0);
      staffs[3] = staffOfHeal;
      Item greatStaffOfWar;
      (greatStaffOfWar = new Item()).init(4, 10000, 2, false, 4, 0, "GREAT STAFF OF WAR");
      greatStaffOfWar.setBonuses(10, 0, 10, 0);
      staffs[4] = greatStaffOfWar;
      Item greatStaffOfMagic;
      (greatStaffOfMagic = new Item()).init(5, 10000, 2, false, 5, 0, "GREAT STAFF OF MAGIC");
      greatStaffOfMagic.setBonuses(0, 10, 0, 10);
      staffs[5] = greatStaffOfMagic;
      Item greatStaffOfHeal;
      (greatStaffOfHeal = new Item()).init(0, 10000, 2, false, 6, 0, "GREAT STAFF OF HEAL");
      greatStaffOfHeal.setBonuses(10, 10, 0, 0);
      staffs[6] = greatStaffOfHeal;
      Item greaterStaffOfWar;
      (greaterStaffOfWar = new Item()).init(1, 25000, 22, false, 7, 0, "GREATER STAFF OF WAR");
      greaterStaffOfWar.setBonuses(20, 0, 20, 0);
      staffs[7] = greaterStaffOfWar;
      Item greaterStaffOfMagic;
      (greaterStaffOfMagic = new Item()).init(2, 25000, 22, false, 8, 0, "GREATER STAFF OF MAGIC");
      greaterStaffOfMagic.setBonuses(0, 20, 0, 20);
      staffs[8] = greaterStaffOfMagic;
      Item greaterStaffOfHeal;
      (greaterStaffOfHeal = new Item()).init(3, 25000, 22, false, 9, 0, "GREATER STAFF OF HEAL");
      greaterStaffOfHeal.setBonuses(20, 20, 0, 0);
      staffs[9] = greaterStaffOfHeal;
      Item greatestStaffOfWar;
      (greatestStaffOfWar = new Item()).init(4, 40000, 23, false, 10, 0, "GREATEST STAFF OF WAR");
      greatestStaffOfWar.setBonuses(25, 0, 25, 0);
      staffs[10] = greatestStaffOfWar;
      Item greatestStaffOfMagic;
      (greatestStaffOfMagic = new Item()).init(5, 40000, 23, false, 11, 0, "GREATEST STAFF OF MAGIC");
      greatestStaffOfMagic.setBonuses(0, 25, 0, 25);
      staffs[11] = greatestStaffOfMagic;
      Item greatestStaffOfHeal;
      (greatestStaffOfHeal = new Item()).init(0, 40000, 23, false, 12, 0, "GREATEST STAFF OF HEAL");
      greatestStaffOfHeal.setBonuses(25, 25, 0, 0);
      staffs[12] = greatestStaffOfHeal;
      Item epicStaffOfWar;
      (epicStaffOfWar = new Item()).init(1, 80000, 24, false, 13, 0, "EPIC STAFF OF WAR");
      epicStaffOfWar.setBonuses(30, 0, 30, 0);
      staffs[13] = epicStaffOfWar;
      Item epicStaffOfMagic;
      (epicStaffOfMagic = new Item()).init(2, 80000, 24, false, 14, 0, "EPIC STAFF OF MAGIC");
      epicStaffOfMagic.setBonuses(0, 30, 0, 30);
      staffs[14] = epicStaffOfMagic;
      Item epicStaffOfHeal;
      (epicStaffOfHeal = new Item()).init(3, 80000, 24, false, 15, 0, "EPIC STAFF OF HEAL");
      epicStaffOfHeal.setBonuses(30, 30, 0, 0);
      staffs[15] = epicStaffOfHeal;
      Item nibelung;
      (nibelung = new Item()).init(4, 160000, 43, false, 16, 0, "NIBELUNG");
      nibelung.setBonuses(40, 0, 40, 0);
      staffs[16] = nibelung;
      Item shadowstaff;
      (shadowstaff = new Item()).init(5, 160000, 43, false, 17, 0, "SHADOWSTAFF");
      shadowstaff.setBonuses(0, 40, 0, 40);
      staffs[17] = shadowstaff;
      Item peacekeeper;
      (peacekeeper = new Item()).init(0, 160000, 43, false, 18, 0, "PEACEKEEPER");
      peacekeeper.setBonuses(40, 40, 0, 0);
      staffs[18] = peacekeeper;
      Item dragonwrath;
      (dragonwrath = new Item()).init(1, 300000, 44, false, 19, 0, "DRAGONWRATH");
      dragonwrath.setBonuses(50, 0, 50, 0);
      staffs[19] = dragonwrath;
      Item abracadaver;
      (abracadaver = new Item()).init(2, 300000, 44, false, 20, 0, "ABRACADAVER");
      abracadaver.setBonuses(0, 50, 0, 50);
      staffs[20] = abracadaver;
      Item lifebinder;
      (lifebinder = new Item()).init(3, 300000, 44, false, 21, 0, "LIFEBINDER");
      lifebinder.setBonuses(50, 50, 0, 0);
      staffs[21] = lifebinder;
      // These two null slots take part in scrolling like real entries. drawSlider shows them as
      // locks, updateTexts shows BONUS_ITM and "???", and fire ignores them.
      staffs[22] = null;
      staffs[23] = null;
      // Same wrap as the spells: slots 0 and 1 hold indices 22 and 23, so staffOffset is 22.
      visibleStaffs[0] = staffs[22];
      visibleStaffs[1] = staffs[23];
      visibleStaffs[2] = staffs[0];
      visibleStaffs[3] = staffs[1];
      visibleStaffs[4] = staffs[2];
      staffOffset = 22;
   }

   /**
    * Valid indices are 0..23, and 22 and 23 return null.
    */
   public static Item getStaff(int index) {
      return staffs[index];
   }

   /**
    * updateTexts runs first with whatever row the static still holds from an earlier visit. Stats
    * are then recalculated, the row is reset to the coin button and the texts are rebuilt for it.
    */
   ShopScreen(Canvas canvas) {
      battleWon = false;
      this.updateTexts();
      PlayerData.resetBonuses();
      PlayerData.recalculateStats();
      this.nextLevelXp = computeNextLevelXp(PlayerData.getLevel());
      selectedRow = -1;
      this.updateTexts();
      // Equipment must be loaded before getStaffId is read below.
      PlayerData.loadEquipment();
      int last = staffCount - 1;
      // Centres the window on the equipped staff, so visibleStaffs[2] is staffs[staffId]. For
      // staffId 5, slots 0 and 1 hold staffs[3] and staffs[4] and staffOffset is 3. For staffId 0
      // they wrap to staffs[22] and staffs[23] and staffOffset is 22.
      visibleStaffs[0] = staffs[PlayerData.getStaffId() - 2 < 0 ? last - 1 + PlayerData.getStaffId() : PlayerData.getStaffId() - 2];
      visibleStaffs[1] = staffs[PlayerData.getStaffId() - 1 < 0 ? last : PlayerData.getStaffId() - 1];
      visibleStaffs[2] = staffs[PlayerData.getStaffId()];
      visibleStaffs[3] = staffs[PlayerData.getStaffId() + 1 > last ? PlayerData.getStaffId() + 2 - last : PlayerData.getStaffId() + 1];
      visibleStaffs[4] = staffs[PlayerData.getStaffId() + 2 > last ? PlayerData.getStaffId() + 2 - last : PlayerData.getStaffId() + 2];
      staffOffset = PlayerData.getStaffId() - 2 < 0 ? staffCount - 2 + PlayerData.getStaffId() : PlayerData.getStaffId() - 2;
      // Holds the label only until the next updateTexts call, which clears the buffer first.
      manaText.append(Game.texts.get("MN_CONS"));
      this.canvas = canvas;
      // The first update call after construction loads resources and computes the layout.
      this.state = 0;
   }

   /**
    * Total scaled XP needed to pass maxLevel. For each level it adds skillCost(level - 1) times a
    * multiplier, divided by xpDivisor and multiplied by 10. The integer division truncates before
    * the multiply, so the result is a multiple of 10. maxLevel 1 gives 60*2/30*10 = 40, and
    * maxLevel 2 adds 90*2/30*10 = 60, for 100. maxLevel 0 returns 0.
    */
   static int computeNextLevelXp(int maxLevel) {
      int nextLevelXp = 0;
      int xpMultiplier;

      for (int level = 1; level <= maxLevel; ++level) {
         // The multiplier is 2 up to level 20, grows by one for each further ten levels, and stays
         // at 7 above level 60.
         if (level <= 20) {
            xpMultiplier = 2;
         } else if (level <= 30) {
            xpMultiplier = 3;
         } else if (level <= 40) {
            xpMultiplier = 4;
         } else if (level <= 50) {
            xpMultiplier = 5;
         } else if (level <= 60) {
            xpMultiplier = 6;
         } else {
            xpMultiplier = 7;
         }

         nextLevelXp += skillCost(level - 1) * xpMultiplier / xpDivisor * 10;
      }

      return nextLevelXp;
   }

   /**
    * Also forwarded to the map screen.
    */
   public static void setResult(boolean won) {
      // Kept so that the MapScreen built when leaving can be given the same result.
      battleWon = won;
      MapScreen.setResult(won);
   }

   /**
    * Called once per frame. The time argument is not read. Each call ends with a synchronous
    * repaint.
    */
   public final void update(long time) {
      switch(this.state) {
      case 0:
         GameScreen.loadShopResources();
         GameScreen.loadHeroAndClub(PlayerData.getHero(), PlayerData.getClub());
         // The price for stat 0 is computed even though the coin button is selected; the next
         // updateTexts replaces it.
         price = this.skillCost(PlayerData.getStat(0) - PlayerData.getBaseStat(0));
         this.chainGap = GameScreen.chainImageHeight / 3;
         this.panelX = 0;
         // Centres the stack of stats, slider and info panels plus the chain gap vertically. The
         // shift applies to the whole difference, because >> binds more loosely than -.
         this.panelTop = ScreenMetrics.screenHeight - this.statsHeight - this.sliderHeight - this.infoHeight - this.chainGap >> 1;
         // Centres the XP back image within the left half of the panel. statIconX below uses the
         // same offset in the right half, plus 8.
         this.xpBoxX = (ScreenMetrics.screenWidth - this.panelWidth >> 1) + ((this.panelWidth >> 1) - GameScreen.shopBackWidth >> 1);
         this.xpBoxY = this.rowY + (this.statsHeight - GameScreen.shopBackHeight >> 1);
         this.statIconX = (ScreenMetrics.screenWidth >> 1) + ((this.panelWidth >> 1) - GameScreen.shopBackWidth >> 1) + 8;
         // Reads xpBoxY before it is reassigned below. rowY is still 0 here, so xpBoxY - rowY is
         // the centring margin (statsHeight - shopBackHeight) / 2. What remains after that margin
         // and four icon heights is split into five equal gaps.
         this.statSpacing = (this.statsHeight - (this.xpBoxY - this.rowY) - (GameScreen.shopIconsHeight << 2)) / 5;
         // The stat selector is 6 px wider than the back image and centred in the right half.
         this.statSelectorWidth = GameScreen.shopBackWidth + 6;
         this.statSelectorX = (ScreenMetrics.screenWidth >> 1) + ((this.panelWidth >> 1) - this.statSelectorWidth >> 1);
         // Final y of the XP box: 5 px plus one text line below the panel top, leaving room for
         // the level label that paintShop draws one line above it.
         this.xpBoxY = this.panelTop + 5 + Text.lineHeight;
         this.state = 1;
         break;
      case 1:
         // Animates a scroll by 5 px per frame. When the shift reaches one icon width plus
         // itemSpacing, the window moves by one item and the flag clears. With 30 px icons and a
         // 15 px gap, that is 9 frames. The window only moves if row 4 or 5 is selected.
         if (scrollRight || scrollLeft) {
            int width = GameScreen.shopIcons.getWidth();
            // Scrolling left moves the icons right and brings the previous item to the centre, so
            // the offset into the list goes down by one.
            if (scrollLeft && (scrollOffset += 5) >= width + itemSpacing) {
               // the visible window wraps around at both ends of the list
               if (selectedRow == 4) {
                  if (--staffOffset < 0) {
                     staffOffset = staffCount - 1;
                  }

                  for (int i = 0; i < 5; ++i) {
                     // Indices past the end wrap to the start. With staffOffset 22 and staffCount
                     // 24, slots 0..4 read indices 22, 23, 0, 1, 2.
                     visibleStaffs[i] = staffs[staffOffset + i > staffCount - 1 ? staffOffset + i - staffCount : staffOffset + i];
                  }
               }

               if (selectedRow == 5) {
                  if (--spellOffset < 0) {
                     spellOffset = spellCount - 1;
                  }

                  for (int i = 0; i < 5; ++i) {
                     visibleSpells[i] = spells[spellOffset + i > spellCount - 1 ? spellOffset + i - spellCount : spellOffset + i];
                  }
               }

               scrollLeft = false;
               scrollOffset = 0;
               // Rebuilds the info panel for the item that is now centred.
               this.updateTexts();
            }

            // Mirror of the left scroll: the offset goes negative, and the window advances by one
            // item.
            if (scrollRight && (scrollOffset -= 5) <= -(width + itemSpacing)) {
               if (selectedRow == 4) {
                  if (++staffOffset > staffCount - 1) {
                     staffOffset = 0;
                  }

                  for (int i = 0; i < 5; ++i) {
                     visibleStaffs[i] = staffs[staffOffset + i > staffCount - 1 ? staffOffset + i - staffCount : staffOffset + i];
                  }
               }

               if (selectedRow == 5) {
                  if (++spellOffset > spellCount - 1) {
                     spellOffset = 0;
                  }

                  for (int i = 0; i < 5; ++i) {
                     visibleSpells[i] = spells[spellOffset + i > spellCount - 1 ? spellOffset + i - spellCount : spellOffset + i];
                  }
               }

               scrollRight = false;
               scrollOffset = 0;
               this.updateTexts();
            }
         }

         // Uses the same scaling as computeNextLevelXp, so the two values can be compared
         // directly.
         this.currentXp = PlayerData.getXp() / xpDivisor * 10;
         if (this.currentXp >= this.nextLevelXp) {
            // Only one level is gained per frame, because the threshold is recomputed before the
            // next comparison. Any surplus XP raises further levels on the following frames.
            PlayerData.levelUp();
            // The level is capped at 59, the last index of the 60-entry table.
            if (unlockLevels[PlayerData.getLevel() > 59 ? 59 : PlayerData.getLevel()] == 1) {
               this.showDialog(4);
               int level = PlayerData.getLevel();

               // Queues an icon for every spell and staff whose required level equals the new
               // level. Staff frames are queued with 50 added to the frame number.
               for (int i = 0; i < spellCount; ++i) {
                  if (level == spells[i].getLevel()) {
                     GameScreen.queueItem(spells[i].getFrame());
                  }

                  if (i < staffCount && staffs[i] != null && level == staffs[i].getLevel()) {
                     GameScreen.queueItem(staffs[i].getFrame() + 50);
                  }
               }

               GameScreen.layoutQueue();
            }

            this.nextLevelXp = computeNextLevelXp(PlayerData.getLevel());
         }

         // Runs the player's per-frame update while the shop is open.
         PlayerData.tick();
         topIcon = 0;
         bottomIcon = 6;
         // While the coin button is selected, the counter climbs to 14 and then jumps back to 3.
         // Since the sprite frame is plusFrame / 3, it cycles through frames 1 to 4. Otherwise it
         // stays at 0.
         if (coinButtonFrame == 0) {
            plusFrame = 0;
         } else if (++plusFrame > 14) {
            plusFrame = 3;
         }

         RandomGen.next();
         break;
      case 2:
         topIcon = 4;
         bottomIcon = -9999;
         break;
      case 3:
         // Dialog 4 shows only a bottom icon; the other dialogs show both.
         GameScreen.updateHintAnimation();
         topIcon = 1;
         bottomIcon = 11;
         if (dialogType == 4) {
            topIcon = -9999;
            bottomIcon = 1;
         }
         break;
      default:
         break;
      }

      // serviceRepaints forces paint to finish before update returns.
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   static int skillCost(int level) {
      return (level == 0 ? 60 : skillCost(level - 1)) + xpDivisor * level;
   }

   /**
    * State 0 draws only the soft-key icons, which are drawn last in every state so they sit on
    * top.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 1:
         this.paintShop(g);
         break;
      case 2:
         this.paintShop(g);
         // Geometry of the inventory picker. With a 320 px screen, 26 px selectors and a 10 px
         // board height, listHeight is 156, headerHeight is 20 and boxY is (320 - 156 + 20) >> 1 =
         // 92. The header then covers 72..92 and the list starts at 92. onPointerPressed repeats
         // this maths for hit tests, so both must change together.
         int headerHeight = GameScreen.boardHeight << 1;
         int listHeight = 6 * GameScreen.shopSelectorHeight;
         int boxWidth = ScreenMetrics.screenWidth - 80;
         int boxX = ScreenMetrics.screenWidth - boxWidth >> 1;
         int boxY = ScreenMetrics.screenHeight - listHeight + headerHeight >> 1;
         // Cells are twice as wide as they are tall.
         int cellWidth = GameScreen.shopSelectorHeight << 1;
         int magicOffsetX = cellWidth - GameScreen.shopMagicWidth >> 1;
         int magicOffsetY = GameScreen.shopSelectorHeight - GameScreen.shopMagicHeight >> 1;
         int slotY = boxY + (GameScreen.shopSelectorHeight >> 1);
         int slotX = boxX + 2;
         // Centres the XP box in the space to the right of the inventory column.
         int xpX = slotX + cellWidth + (boxWidth - cellWidth - GameScreen.shopBackWidth >> 1);
         int xpY = boxY + (GameScreen.shopSelectorHeight >> 1);
         int quickX = slotX + cellWidth + (boxWidth - cellWidth * 3 >> 1);
         GameScreen.drawTiledBackground(g);
         GameScreen.drawPanel(boxX, boxY - headerHeight, boxWidth, headerHeight, g);
         GameScreen.iconsMenu.setFrame(12);
         GameScreen.iconsMenu.setPosition(ScreenMetrics.screenWidth - GameScreen.iconsMenuWidth >> 1, boxY - headerHeight + (headerHeight - GameScreen.iconsMenuHeight >> 1));
         GameScreen.iconsMenu.paint(g);
         GameScreen.drawPanel(boxX, boxY, boxWidth, listHeight, g);
         int itemOffsetX = cellWidth - GameScreen.iconItemsWidth >> 1;
         int itemOffsetY = GameScreen.shopSelectorHeight - GameScreen.iconItemsHeight >> 1;

         // Five inventory rows. A row is highlighted when the inventory column is active and the
         // row equals inventorySlot, and its spell icon is drawn only if the slot is filled.
         for (int slot = 0; slot < 5; ++slot) {
            GameScreen.drawSelectorOff(slotX, slotY, cellWidth, g);
            GameScreen.iconItems.setFrame(1);
            GameScreen.iconItems.setPosition(slotX + itemOffsetX, slotY + itemOffsetY);
            GameScreen.iconItems.paint(g);
            if (slotColumn == 0 && slot == inventorySlot) {
               GameScreen.drawSelectorOn(slotX, slotY, cellWidth, g);
            }

            if (PlayerData.getInventoryItem(slot) != null) {
               GameScreen.shopMagic.setFrame(PlayerData.getInventoryItem(slot).getFrame());
               GameScreen.shopMagic.setPosition(slotX + magicOffsetX, slotY + magicOffsetY);
               GameScreen.shopMagic.paint(g);
            }

            slotY += GameScreen.shopSelectorHeight;
         }

         // The quick slots share the y of the last inventory row.
         int quickY = slotY - GameScreen.shopSelectorHeight;

         for (int quick = 0; quick < 2; ++quick) {
            GameScreen.drawSelectorOff(quickX + quick * cellWidth, quickY, cellWidth, g);
            GameScreen.iconItems.setFrame(0);
            GameScreen.iconItems.setPosition(quickX + quick * cellWidth + itemOffsetX, quickY + itemOffsetY);
            GameScreen.iconItems.paint(g);
            // Column 1 highlights the first quick cell and column 2 the second.
            if (slotColumn != 0 && quick == slotColumn - 1) {
               GameScreen.drawSelectorOn(quickX + quick * cellWidth, quickY, cellWidth, g);
            }

            if (PlayerData.getQuickSlot1() != null) {
               GameScreen.shopMagic.setFrame(PlayerData.getQuickSlot1().getFrame());
               GameScreen.shopMagic.setPosition(quickX + magicOffsetX, quickY + magicOffsetY);
               GameScreen.shopMagic.paint(g);
            }

            if (PlayerData.getQuickSlot2() != null) {
               GameScreen.shopMagic.setFrame(PlayerData.getQuickSlot2().getFrame());
               GameScreen.shopMagic.setPosition(quickX + magicOffsetX + cellWidth, quickY + magicOffsetY);
               GameScreen.shopMagic.paint(g);
            }
         }

         g.drawImage(GameScreen.shopBack, xpX, xpY, 0);
         // The position must be set before drawXpBar, because the bar is drawn where it was last
         // placed; paintShop places it elsewhere.
         PlayerData.setXpBarPosition(xpX + 5, xpY + GameScreen.shopBackHeight - GameScreen.xpBar.getHeight() - 2);
         PlayerData.drawXpBar(g, false, true);
         break;
      case 3:
         this.paintShop(g);
         // The hint is drawn over the full shop view.
         GameScreen.drawHintAnimated(g);
         break;
      default:
         break;
      }

      GameScreen.drawTopIcon(topIcon, g);
      GameScreen.drawBottomIcon(bottomIcon, g);
   }

   /**
    * Draws the whole main shop: a stats panel split into halves, a slider panel with the staff and
    * spell rows, a coin button, and an info panel with text lines and chains. rowY moves down
    * panel by panel. Layout values from state 0 must already be set.
    */
   private void paintShop(Graphics g) {
      GameScreen.drawHudFrame(g);
      this.rowY = this.panelTop;
      this.panelX = ScreenMetrics.screenWidth - this.panelWidth >> 1;
      // The left half holds the level and XP box and the right half holds the four stat rows.
      GameScreen.drawPanel(this.panelX, this.rowY, this.panelWidth >> 1, this.statsHeight, g);
      GameScreen.drawPanel(this.panelX + (this.panelWidth >> 1), this.rowY, this.panelWidth >> 1, this.statsHeight, g);
      g.drawImage(GameScreen.shopBack, this.xpBoxX, this.xpBoxY, 0);
      PlayerData.setXpBarPosition(this.xpBoxX + 5, this.xpBoxY + GameScreen.shopBackHeight - GameScreen.xpBar.getHeight() - 2);
      PlayerData.drawXpBar(g, false, true);
      this.rowY += this.statsHeight;
      GameScreen.drawPanel(this.panelX, this.rowY, this.panelWidth, this.sliderHeight, g);
      int textOffsetY = GameScreen.shopSelectorHeight - Text.lineHeight >> 1;
      int textOffsetX = GameScreen.shopIconsWidth + 2;

      for (int stat = 0; stat < 4; ++stat) {
         if (stat == selectedRow) {
            // Row y is xpBoxY + 5 + statSpacing + stat * (icon height + statSpacing). The selector
            // starts 2 px above that point and the icon 1 px below it.
            GameScreen.drawSelectorOn(this.statSelectorX, this.xpBoxY + 5 + this.statSpacing + stat * (GameScreen.shopIconsHeight + this.statSpacing) - 2, this.statSelectorWidth, g);
         } else {
            GameScreen.drawSelectorOff(this.statSelectorX, this.xpBoxY + 5 + this.statSpacing + stat * (GameScreen.shopIconsHeight + this.statSpacing) - 2, this.statSelectorWidth, g);
         }

         GameScreen.shopIcons.setFrame(stat);
         GameScreen.shopIcons.setPosition(this.statIconX, this.xpBoxY + 5 + this.statSpacing + stat * (GameScreen.shopIconsHeight + this.statSpacing) + 1);
         GameScreen.shopIcons.paint(g);
         statText.setLength(0);
         statText.append(PlayerData.getStat(stat));
         // The bonus shown comes from the staff centred in the slider, not necessarily the
         // equipped one, so a value reads like "12 +5" while the player browses.
         if (visibleStaffs[2] != null && visibleStaffs[2].getBonus(stat) != 0) {
            statText.append(" +").append(visibleStaffs[2].getBonus(stat));
         }

         Text.draw(statText.toString(), this.statIconX + textOffsetX, this.xpBoxY + 5 + this.statSpacing + stat * (GameScreen.shopIconsHeight + this.statSpacing) - 2 + textOffsetY, 0, g);
      }

      // Splits the slider panel into two selector rows and three equal gaps. With a height of 70
      // and selectors 26 tall, the gap is 6, so the rows start 6 px and 38 px down.
      int gap = (this.sliderHeight - (this.selectorHeight << 1)) / 3;
      if (selectedRow == 4) {
         GameScreen.drawSelectorOn(ScreenMetrics.screenWidth - this.selectorWidth >> 1, this.rowY + gap, this.selectorWidth, g);
      } else {
         GameScreen.drawSelectorOff(ScreenMetrics.screenWidth - this.selectorWidth >> 1, this.rowY + gap, this.selectorWidth, g);
      }

      if (selectedRow == 5) {
         GameScreen.drawSelectorOn(ScreenMetrics.screenWidth - this.selectorWidth >> 1, this.rowY + this.selectorHeight + (gap << 1), this.selectorWidth, g);
      } else {
         GameScreen.drawSelectorOff(ScreenMetrics.screenWidth - this.selectorWidth >> 1, this.rowY + this.selectorHeight + (gap << 1), this.selectorWidth, g);
      }

      int sliderWidth = layoutSliderWidth;
      int sliderX = ScreenMetrics.screenWidth - sliderWidth >> 1;
      // Arrows sit just outside the slider width on both sides, so they are drawn before the clip
      // is narrowed.
      drawArrows(sliderX, this.rowY + gap, sliderWidth, this.selectorHeight, g);
      drawArrows(sliderX, this.rowY + this.selectorHeight + (gap << 1), sliderWidth, this.selectorHeight, g);
      // Each row is clipped so icons scrolled past the edges are hidden, and drawSlider reads this
      // clip to place its icons. The full-screen clip afterwards keeps later drawing from being
      // cut off.
      g.setClip(sliderX, this.rowY + gap, sliderWidth, this.selectorHeight);
      drawSlider(0, g);
      g.setClip(sliderX, this.rowY + this.selectorHeight + (gap << 1), sliderWidth, this.selectorHeight);
      drawSlider(1, g);
      g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      // The coin button is centred in the top of the right half. The plus sprite sits at its right
      // edge, and the coin count starts one plus-width in from its left edge.
      int coinsX = this.panelX + (this.panelWidth >> 1);
      int coinsY = this.panelTop + 5;
      int coinsWidth = this.panelWidth >> 1;
      int buttonOffset = coinsWidth - GameScreen.buttonShopWidth >> 1;
      GameScreen.buttonShop.setFrame(coinButtonFrame);
      GameScreen.buttonShop.setPosition(coinsX + buttonOffset, coinsY);
      GameScreen.buttonShop.paint(g);
      GameScreen.plusSprite.setFrame(plusFrame / 3);
      GameScreen.plusSprite.setPosition(coinsX + buttonOffset + GameScreen.buttonShopWidth - GameScreen.plusWidth, coinsY + 1);
      GameScreen.plusSprite.paint(g);
      int coinsTextOffset = GameScreen.buttonShopHeight - Text.lineHeight >> 1;
      String coins = Integer.toString(GameData.coins);
      Text.draw(coins, coinsX + buttonOffset + GameScreen.plusWidth, coinsY + coinsTextOffset, 0, g);
      // Skips past the slider panel and the chain gap to the top of the info panel.
      this.rowY += this.sliderHeight + this.chainGap;
      GameScreen.drawPanel(this.panelX, this.rowY, this.panelWidth, this.infoHeight, g);
      if (selectedRow == 5) {
         GameScreen.iconItems.setFrame(spellTypeFrame);
         // Marks the spell type with the same icon in both top corners of the info panel.
         GameScreen.iconItems.setPosition(this.panelX + (GameScreen.boardWidth << 1) - 10, this.rowY + (GameScreen.boardHeight >> 1) - 5);
         GameScreen.iconItems.paint(g);
         GameScreen.iconItems.setPosition(this.panelX + this.panelWidth - (GameScreen.boardWidth << 1) - GameScreen.iconItemsWidth + 10, this.rowY + (GameScreen.boardHeight >> 1) - 5);
         GameScreen.iconItems.paint(g);
      }

      // Each chain starts two gaps above the info panel, spanning the gap between the panels.
      g.drawImage(GameScreen.chainImage, GameScreen.sideMargin - 15, this.rowY - this.chainGap - this.chainGap, 0);
      g.drawImage(GameScreen.chainImage, ScreenMetrics.screenWidth - GameScreen.sideMargin - GameScreen.chainWidth + 15, this.rowY - this.chainGap - this.chainGap, 0);
      // The lines are centred horizontally and stacked one text line apart: title, cost, info, the
      // mana line for the spell row only, and the requirement.
      int lineY = Text.lineHeight;
      int titleX = ScreenMetrics.screenWidth - Text.stringWidth(titleText.toString(), 0) >> 1;
      Text.draw(titleText.toString(), titleX, this.rowY + lineY, 0, g);
      lineY += Text.lineHeight;
      int costX = ScreenMetrics.screenWidth - Text.stringWidth(costText.toString(), 0) >> 1;
      Text.draw(costText.toString(), costX, this.rowY + lineY, 0, g);
      lineY += Text.lineHeight;
      int infoX = ScreenMetrics.screenWidth - Text.stringWidth(infoText.toString(), 0) >> 1;
      Text.draw(infoText.toString(), infoX, this.rowY + lineY, 0, g);
      lineY += Text.lineHeight;
      if (selectedRow == 5) {
         int manaX = ScreenMetrics.screenWidth - Text.stringWidth(manaText.toString(), 0) >> 1;
         Text.draw(manaText.toString(), manaX, this.rowY + lineY, 0, g);
         lineY += Text.lineHeight;
      }

      int requirementX = ScreenMetrics.screenWidth - Text.stringWidth(requirementText.toString(), 0) >> 1;
      Text.draw(requirementText.toString(), requirementX, this.rowY + lineY, 0, g);
      // The level label sits one line above the XP box, and the XP caption and the "current |
      // next" values sit below it.
      int levelLabelY = this.xpBoxY - Text.lineHeight;
      int halfWidth = this.panelWidth >> 1;
      this.textBuffer.setLength(0);
      this.textBuffer.append(Game.texts.get("LEVEL")).append(": ").append(PlayerData.getLevel());
      int levelX = halfWidth - Text.stringWidth(this.textBuffer.toString(), 0) >> 1;
      Text.draw(this.textBuffer.toString(), this.panelX + levelX, levelLabelY, 0, g);
      int xpLabelY = this.xpBoxY + GameScreen.shopBackHeight;
      this.textBuffer.setLength(0);
      this.textBuffer.append(Game.texts.get("XP"));
      int xpLabelX = halfWidth - Text.stringWidth(this.textBuffer.toString(), 0) >> 1;
      Text.draw(this.textBuffer.toString(), this.panelX + xpLabelX, xpLabelY, 0, g);
      this.textBuffer.setLength(0);
      this.textBuffer.append(this.currentXp).append(" | ").append(this.nextLevelXp);
      int xpValueX = halfWidth - Text.stringWidth(this.textBuffer.toString(), 0) >> 1;
      Text.draw(this.textBuffer.toString(), this.panelX + xpValueX, xpLabelY + Text.lineHeight, 0, g);
   }

   /**
    * Frame 1 goes just right of the area and frame 0 just left of it, both centred vertically.
    */
   private static void drawArrows(int x, int y, int width, int height, Graphics g) {
      int offsetY = height - GameScreen.shopArrowsHeight >> 1;
      GameScreen.shopArrows.setFrame(1);
      GameScreen.shopArrows.setPosition(x + width, y + offsetY);
      GameScreen.shopArrows.paint(g);
      GameScreen.shopArrows.setFrame(0);
      GameScreen.shopArrows.setPosition(x - GameScreen.shopArrowsWidth, y + offsetY);
      GameScreen.shopArrows.paint(g);
   }

   /**
    * Draws the five window entries of one row inside the current clip. Slot i is placed at centerX
    * + (i - 2) * (width + itemSpacing), so slot 2 is centred and the outer slots only come into
    * view while scrolling. scrollOffset is added only to the row that is selected. Sizes come from
    * shopIcons for both rows.
    */
   private static void drawSlider(int row, Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      int width = GameScreen.shopIcons.getWidth();
      int height = GameScreen.shopIcons.getHeight();
      int centerX = clipX + (clipWidth >> 1) - (GameScreen.shopIcons.getWidth() >> 1);
      int offsetY = clipHeight - height >> 1;
      // Row 0 is the staff row. The equipped staff gets the selector image under it, entries above
      // the player's level get a lock, and null entries show only a lock.
      if (row == 0) {
         for (int i = 0; i < 5; ++i) {
            if (visibleStaffs[i] != null) {
               drawnItem = visibleStaffs[i];
               if (PlayerData.getStaffId() == drawnItem.getId()) {
                  if (selectedRow == 4) {
                     g.drawImage(GameScreen.clubSelector, centerX - width - itemSpacing + i * (width + itemSpacing) + scrollOffset - width - itemSpacing, clipY + offsetY + height - 4, 0);
                  } else {
                     g.drawImage(GameScreen.clubSelector, centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing, clipY + offsetY + height - 4, 0);
                  }
               }

               GameScreen.shopClubs.setFrame(drawnItem.getFrame());
               if (selectedRow == 4) {
                  GameScreen.shopClubs.setPosition(centerX - width - itemSpacing + i * (width + itemSpacing) + scrollOffset - width - itemSpacing, clipY + offsetY);
               } else {
                  GameScreen.shopClubs.setPosition(centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing, clipY + offsetY);
               }

               GameScreen.shopClubs.paint(g);
               if (drawnItem.getLevel() > PlayerData.getLevel()) {
                  if (selectedRow == 4) {
                     g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) + scrollOffset - width - itemSpacing, clipY + offsetY - 1, 0);
                  } else {
                     g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing, clipY + offsetY - 1, 0);
                  }
               }
            } else if (selectedRow == 4) {
               g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) + scrollOffset - width - itemSpacing, clipY + offsetY - 1, 0);
            } else {
               g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing, clipY + offsetY - 1, 0);
            }
         }
      }

      // Row 1 is the spell row, shifted 1 px right, with its lock 1 px left. It has no null check,
      // so every visibleSpells entry must be set by initSpells first.
      if (row == 1) {
         for (int i = 0; i < 5; ++i) {
            drawnItem = visibleSpells[i];
            GameScreen.shopMagic.setFrame(drawnItem.getFrame());
            if (selectedRow == 5) {
               GameScreen.shopMagic.setPosition(centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing + scrollOffset + 1, clipY + offsetY);
            } else {
               GameScreen.shopMagic.setPosition(centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing + 1, clipY + offsetY);
            }

            GameScreen.shopMagic.paint(g);
            if (drawnItem.getLevel() > PlayerData.getLevel()) {
               if (selectedRow == 5) {
                  g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing + scrollOffset - 1, clipY + offsetY - 1, 0);
               } else {
                  g.drawImage(GameScreen.lockImage, centerX - width - itemSpacing + i * (width + itemSpacing) - width - itemSpacing - 1, clipY + offsetY - 1, 0);
               }
            }
         }
      }

   }

   /**
    * Shows the hint text for the dialog type, records the type and switches to state 3, where the
    * soft keys act on it. Types 2 and 3 show the same text.
    */
   private void showDialog(int type) {
      if (type == 0) {
         GameScreen.showHintAnimated("SWITCH ITEMS");
      }

      if (type == 1) {
         GameScreen.showHintAnimated(Game.texts.get("MONEY_CONF"));
      }

      if (type == 2) {
         GameScreen.showHintAnimated(Game.texts.get("CONF_ITEM"));
      }

      if (type == 3) {
         GameScreen.showHintAnimated(Game.texts.get("CONF_ITEM"));
      }

      if (type == 4) {
         GameScreen.showHintAnimated(Game.texts.get("CONF_UNLOCK"));
      }

      dialogType = type;
      this.state = 3;
   }

   /**
    * Opens the picker for item, preselecting the first free inventory slot. Consumables start in
    * the inventory column and other spells in the first quick slot. With null, as from key 0,
    * inventorySlot keeps its value and nothing can be placed.
    */
   private void openInventory(Item item) {
      pendingItem = item;
      if (item != null) {
         inventorySlot = PlayerData.getFreeInventorySlot();
      }

      slotColumn = 0;
      if (item != null) {
         if (item.isConsumable()) {
            slotColumn = 0;
         } else {
            slotColumn = 1;
         }
      }

      this.state = 2;
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   /**
    * Rebuilds all five info buffers, and price, for the selected row. For a stat at 12 with base
    * 10, the price is skillCost(2) = 150 and the cost line reads "COST 150 +50 XP", since 150 / 30
    * * 10 = 50. Buying passes the same price to addXp.
    */
   private void updateTexts() {
      titleText.setLength(0);
      costText.setLength(0);
      infoText.setLength(0);
      requirementText.setLength(0);
      manaText.setLength(0);
      if (selectedRow == -1) {
         titleText.append(Game.texts.get("MORE_COINS"));
         // The coin button row shows just one line, and the animation runs while its frame is 1.
         coinButtonFrame = 1;
         return;
      }

      coinButtonFrame = 0;
      if (selectedRow < 4) {
         price = this.skillCost(PlayerData.getStat(selectedRow) - PlayerData.getBaseStat(selectedRow));
         if (selectedRow == 0) {
            titleText.append(Game.texts.get("WORD_LIFE")).append(" (").append(PlayerData.getMaxLife()).append(" ").append(Game.texts.get("HP")).append(")");
            infoText.append("+20 ").append(Game.texts.get("PER_SKILL"));
         } else if (selectedRow == 1) {
            titleText.append(Game.texts.get("WORD_MANA")).append(" (").append(PlayerData.getMaxMana()).append(" ").append(Game.texts.get("MP")).append(")");
            infoText.append("+20 ").append(Game.texts.get("PER_SKILL"));
         } else if (selectedRow == 2) {
            titleText.append(Game.texts.get("WORD_ATTACK")).append(" (").append(PlayerData.getDamage()).append(" ").append(Game.texts.get("DMG")).append(")");
            infoText.append("+").append(PlayerData.getDamagePerSkill()).append(" ").append(Game.texts.get("PER_SKILL"));
         } else if (selectedRow == 3) {
            titleText.append(Game.texts.get("WORD_SHIELD")).append(" (").append(PlayerData.getAbsorption()).append(" ").append(Game.texts.get("ABS")).append(")");
            infoText.append("+0.5% ").append(Game.texts.get("PER_SKILL"));
         }

         costText.append(Game.texts.get("COST")).append(" ").append(price).append(" ").append("+").append(price / xpDivisor * 10).append(" ").append(Game.texts.get("XP"));
         return;
      }

      if (selectedRow == 4) {
         if (visibleStaffs[2] != null) {
            price = visibleStaffs[2].getPrice();

            for (int stat = 0; stat < 4; ++stat) {
               int bonus;
               if ((bonus = visibleStaffs[2].getBonus(stat)) != 0) {
                  infoText.append(" ").append(statNames[stat]).append(": ").append(bonus);
               }
            }

            titleText.append(visibleStaffs[2].getName());
            // An item whose getId() is 0 shows the OWNED label instead of a cost.
            if (visibleStaffs[2].getId() == 0) {
               costText.append(Game.texts.get("OWNED"));
            } else {
               costText.append(Game.texts.get("COST")).append(" ").append(price);
            }

            if (visibleStaffs[2].getLevel() != 0) {
               requirementText.append(Game.texts.get("REQ_LVL")).append(" ").append(visibleStaffs[2].getLevel());
            }
         } else {
            titleText.append(Game.texts.get("BONUS_ITM"));
            costText.append("???");
         }
      }

      if (selectedRow == 5) {
         price = visibleSpells[2].getPrice();
         spellTypeFrame = visibleSpells[2].isConsumable() ? 1 : 0;
         infoText.append(spellDescriptions[visibleSpells[2].getId()]);
         titleText.append(visibleSpells[2].getName());
         // An owned spell shows OWNED. Otherwise the cost is shown, with the required level added
         // when it is nonzero.
         if (PlayerData.hasSpell(visibleSpells[2].getId())) {
            costText.append(Game.texts.get("OWNED"));
         } else {
            costText.append(Game.texts.get("COST")).append(" ").append(price);
            if (visibleSpells[2].getLevel() != 0) {
               costText.append(" ").append(Game.texts.get("LEVEL")).append(": ").append(visibleSpells[2].getLevel());
            }
         }

         // The displayed mana figure goes through PlayerData.getManaCost rather than the raw value
         // stored on the item.
         if (visibleSpells[2].getManaCost() != 0) {
            manaText.append(Game.texts.get("MN_CONS")).append(" ").append(PlayerData.getManaCost(visibleSpells[2].getManaCost()));
         }
      }
   }

   /**
    * Saves the profile, the player slot and the globals before replacing the current screen with a
    * menu, and frees shop art only after that. moreCoins is true from the coin button and the
    * not-enough-coins dialog, and false from the left soft key.
    */
   private void exitToMenu(boolean moreCoins) {
      ProfileScreen.updateProfile(PlayerData.getLevel(), PlayerData.getSlot(), PlayerData.getHero());
      SaveData.savePlayer(PlayerData.getSlot());
      SaveData.saveGlobals();
      MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen(this.canvas, true, moreCoins);
      GameScreen.releaseShopResources();
      System.gc();
   }

   /**
    * Charges the price and puts the pending item in inventorySlot. Callers handle the occupied
    * case through dialog 0, which empties the slot first.
    */
   private static void buyPendingItem() {
      GameData.coins -= pendingItem.getPrice();
      PlayerData.setInventoryItem(inventorySlot, pendingItem);
      pendingItem = null;
   }

   /**
    * Handles key releases in the shop. Up and down move the row within -1..5, and left and right
    * start a scroll unless one is running. Fire acts on the row. States 2 and 3 ignore releases.
    */
   public final void onKeyReleased() {
      switch (this.state) {
      case 1:
         if (KeyHandler.upDown && --selectedRow < -1) {
            selectedRow = -1;
         }

         if (KeyHandler.downDown && ++selectedRow > 5) {
            selectedRow = 5;
         }

         if (KeyHandler.leftDown && !scrollRight && !scrollLeft) {
            scrollLeft = true;
         }

         if (KeyHandler.rightDown && !scrollRight && !scrollLeft) {
            scrollRight = true;
         }

         if (KeyHandler.fireDown) {
            if (selectedRow == -1) {
               this.exitToMenu(true);
            } else if (selectedRow < 4) {
               // A stat is charged and turned into XP only when increaseStat reports success.
               if (GameData.coins >= price) {
                  if (PlayerData.increaseStat(selectedRow)) {
                     GameData.coins -= price;
                     PlayerData.addXp(price);
                  }
               } else {
                  this.showDialog(1);
               }
            } else {
               if (selectedRow == 4 && visibleStaffs[2] != null) {
                  // A staff within the player's level opens the buy dialog if it is affordable and
                  // the coin dialog if not. A staff above the player's level does nothing.
                  if (visibleStaffs[2].getPrice() <= GameData.coins && PlayerData.getLevel() >= visibleStaffs[2].getLevel()) {
                     this.showDialog(3);
                  } else if (PlayerData.getLevel() >= visibleStaffs[2].getLevel()) {
                     this.showDialog(1);
                  }
               }

               if (selectedRow == 5) {
                  // An owned spell opens the picker without a coin check. An unowned one needs
                  // both the level and the coins.
                  if (PlayerData.hasSpell(visibleSpells[2].getId())) {
                     this.openInventory(visibleSpells[2]);
                  } else if (visibleSpells[2].getLevel() <= PlayerData.getLevel() && visibleSpells[2].getPrice() <= GameData.coins) {
                     this.openInventory(visibleSpells[2]);
                  }
               }
            }
         }

         if (KeyHandler.key0Down) {
            this.openInventory(null);
         }

         // Refreshes price, so the next fire on a stat row charges the new cost.
         this.updateTexts();
         break;
      case 2:
         return;
      case 3:
         return;
      default:
         break;
      }

   }

   /**
    * Handles key presses. In state 1 the soft keys save and leave, to the menu or to the map. In
    * state 2 the keys move the picker and place the item. In state 3 the soft keys confirm or
    * cancel the dialog.
    */
   public final void onKeyPressed() {
      switch (this.state) {
      case 1:
         if (KeyHandler.leftSoftDown) {
            this.exitToMenu(false);
         }

         if (KeyHandler.rightSoftDown) {
            // Saves the same way as exitToMenu, but continues to the map screen with the stored
            // battle result.
            ProfileScreen.updateProfile(PlayerData.getLevel(), PlayerData.getSlot(), PlayerData.getHero());
            SaveData.savePlayer(PlayerData.getSlot());
            SaveData.saveGlobals();
            MainCanvas.currentScreen = MainCanvas.levelScreen = new MapScreen(this.canvas, battleWon);
            GameScreen.releaseShopResources();
            System.gc();
         }
         break;
      case 2:
         // The picker row is clamped to 0..4.
         if (KeyHandler.downDown && ++inventorySlot > 4) {
            inventorySlot = 4;
         }

         if (KeyHandler.upDown && --inventorySlot < 0) {
            inventorySlot = 0;
         }

         // Only non-consumables can change column, and only between the two quick slots 1 and 2.
         if (pendingItem != null && !pendingItem.isConsumable() && pendingItem != null) {
            if (KeyHandler.leftDown && --slotColumn < 1) {
               slotColumn = 1;
            }

            if (KeyHandler.rightDown && ++slotColumn > 2) {
               slotColumn = 2;
            }
         }

         if (KeyHandler.fireDown) {
            // Placing in the inventory buys straight into a free slot. An occupied slot asks
            // through dialog 0 whether to replace it.
            if (slotColumn == 0) {
               if (pendingItem != null && pendingItem != null) {
                  if (PlayerData.getInventoryItem(inventorySlot) == null) {
                     buyPendingItem();
                  } else {
                     this.showDialog(0);
                  }
               }
            } else if (slotColumn != 0 && pendingItem != null) {
               // A quick slot is paid for only when the spell is not already owned.
               if (!PlayerData.hasSpell(pendingItem.getId())) {
                  GameData.coins -= pendingItem.getPrice();
               }

               if (slotColumn == 1) {
                  PlayerData.setQuickSlot1(pendingItem);
               }

               if (slotColumn == 2) {
                  PlayerData.setQuickSlot2(pendingItem);
               }

               price -= pendingItem.getPrice();
               pendingItem = null;
            }
         }

         if (KeyHandler.leftSoftDown) {
            // The flag is cleared so the same press is not handled again once back in state 1.
            KeyHandler.leftSoftDown = false;
            this.state = 1;
         }

         return;
      case 3:
         if (KeyHandler.leftSoftDown) {
            // The left soft key confirms. Type 0 replaces the inventory item, type 3 buys and
            // equips the staff, and type 1 goes to the menu for more coins.
            if (dialogType == 0) {
               // the replaced item is sold back for 60% of its price
               int refund = PlayerData.getInventoryItem(inventorySlot).getPrice() * 6 / 10;
               // A 1000-coin item returns 600. Integer division rounds down, so a 1001-coin item
               // also returns 600.
               GameData.coins += refund;
               PlayerData.removeInventoryItem(inventorySlot);
               buyPendingItem();
               this.state = 1;
            }

            if (dialogType == 3) {
               // Picking the staff already equipped only closes the dialog. Otherwise the price is
               // charged, the staff is equipped and its club art is loaded.
               if (visibleStaffs[2].getId() != PlayerData.getStaffId()) {
                  GameData.coins -= visibleStaffs[2].getPrice();
                  PlayerData.setClub(visibleStaffs[2].getFrame());
                  PlayerData.setStaffId(visibleStaffs[2].getId());
                  GameScreen.loadClubResources(visibleStaffs[2].getFrame());
               }

               this.state = 1;
            }

            if (dialogType == 1) {
               this.exitToMenu(true);
            }

            KeyHandler.leftSoftDown = false;
         }

         if (KeyHandler.rightSoftDown) {
            // Cancelling a replacement goes back to the picker so another slot can be chosen; the
            // other dialogs return to the shop.
            if (dialogType == 0) {
               this.state = 2;
            }

            if (dialogType == 3) {
               this.state = 1;
            }

            if (dialogType == 1) {
               this.state = 1;
            }

            if (dialogType == 4) {
               this.state = 1;
            }

            KeyHandler.rightSoftDown = false;
         }

         return;
      default:
         break;
      }
   }

   public final void onHide() {
   }

   public final void keyPressed(int keyCode) {
   }

   /**
    * Maps a tap to key flags and the key handlers. Soft-button areas act as soft keys, a tap in
    * the picker selects a slot, and taps on the shop panels select rows, start scrolls or act as
    * fire.
    */
   public final void onPointerPressed(int x, int y) {
      if (GameScreen.isLeftButtonHit(x, y)) {
         KeyHandler.leftSoftDown = true;
         KeyHandler.rightSoftDown = false;
         this.onKeyPressed();
         return;
      }

      if (GameScreen.isRightButtonHit(x, y)) {
         KeyHandler.rightSoftDown = false;
         KeyHandler.rightSoftDown = true;
         this.onKeyPressed();
         return;
      }

      // The geometry here must match the picker layout drawn in paint state 2.
      if (this.state == 2) {
         int headerHeight = GameScreen.boardHeight << 1;
         int listHeight = 6 * GameScreen.shopSelectorHeight;
         int boxWidth = ScreenMetrics.screenWidth - 80;
         int boxX = ScreenMetrics.screenWidth - boxWidth >> 1;
         int boxY = ScreenMetrics.screenHeight - listHeight + headerHeight >> 1;
         int cellWidth = GameScreen.shopSelectorHeight << 1;
         int slotHeight = GameScreen.shopSelectorHeight;
         int slotTop = boxY + (slotHeight >> 1);
         if (y >= slotTop && y < slotTop + 5 * slotHeight && x < boxX + cellWidth) {
            // The tap row is one of the 5 inventory slots as drawn, and only the left slot column is
            // hit-tested. The tap is turned into a fire press and sent through the key handler.
            inventorySlot = (y - slotTop) / slotHeight;
            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = false;
            KeyHandler.fireDown = true;
            this.onKeyPressed();
         }

         return;
      }

      // The stats panel is split into five equal rows, and only the right half responds. The top
      // row selects the coin button and the rest select stats 0..3. With a height of 130, a tap 60
      // px down gives (60 - 26) / 26 = 1, the mana row.
      int rowHeight = this.statsHeight / 5;
      if (y > this.panelTop && y < this.panelTop + this.statsHeight) {
         if (x > ScreenMetrics.screenWidth >> 1) {
            if (y < this.panelTop + rowHeight) {
               selectedRow = -1;
            } else {
               selectedRow = (y - this.panelTop - rowHeight) / rowHeight;
            }

            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = false;
            KeyHandler.fireDown = true;
            // the price of the tapped row, not of the row highlighted before the tap
            this.updateTexts();
            this.onKeyReleased();
         }

         this.canvas.repaint();
      } else if (y > this.panelTop + this.statsHeight && y < this.panelTop + this.statsHeight + this.sliderHeight) {
         if (y < this.panelTop + this.statsHeight + (this.sliderHeight >> 1)) {
            selectedRow = 4;
         } else {
            selectedRow = 5;
         }

         if (x < ScreenMetrics.screenWidth / 3) {
            if (!scrollRight && !scrollLeft) {
               scrollLeft = true;
            }
         } else if (x > ScreenMetrics.screenWidth - ScreenMetrics.screenWidth / 3) {
            if (!scrollRight && !scrollLeft) {
               scrollRight = true;
            }
         } else {
            KeyHandler.leftSoftDown = false;
            KeyHandler.rightSoftDown = false;
            KeyHandler.fireDown = true;
            this.onKeyReleased();
         }
      }

      // Refreshes the info panel for the row the tap selected, even when only a scroll was
      // started.
      this.updateTexts();
   }

   public final void onPointerReleased(int x, int y) {
      // A tap sets fire for itself only; left set, a later soft key tap would also act as fire.
      KeyHandler.fireDown = false;
   }

   public final void onPointerDragged(int x, int y) {
   }
}
