package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player: the saved profile and the player's side of a battle. The profile lives in the
 * fields SaveData writes, in the record's order: statPoints[0..3] the points of life, mana,
 * attack and shield, baseStats[0..3] their base values, heroLevel[0] the level,
 * heroExperience[0] the XP, saveSlot, difficulty, progress the map levels won, bossStates[i][0]
 * boss i's state and bossStates[i][1] keeper i's, defeatedBosses, club the staff's frame,
 * staffId, the five inventory items, the two quick slots, the 23 owned spells and
 * scoreValues[0] the score. benchHero, heroAttributes, the other hero entries and scoreValues[1]
 * are kept but unused.
 */
public final class PlayerData {
	// stat rows, as in ShopScreen
	private static final int LIFE = 0;
	private static final int MANA = 1;
	private static final int ATTACK = 2;
	private static final int SHIELD = 3;
	private static final int BASE_STAT = 5;
	private static final int MAX_STAT = 99;
	private static final int LIFE_PER_POINT = 20;
	private static final int MANA_PER_POINT = 20;
	private static final int MAX_ABSORPTION = 90;
	/** A point of a health or mana gain is worth this share of the maximum: 3 points are 15%. */
	private static final int GAIN_SHARE = 20;
	private static final int MAX_ARMOR = 100;
	private static final int MAX_POWER = 10;
	/** The attack plays ATTACK_SWING frames of frame 2 and then ATTACK_HIT of frame 3. */
	private static final int ATTACK_SWING = 8;
	private static final int ATTACK_HIT = 4;
	private static final int HURT_FRAMES = 8;
	/** The map levels of the two bosses; the keepers stand on 19 and 36. */
	private static final int[] bossLevels = {20, 40};

	static int[] statPoints = new int[7];
	static int[] heroLevel = new int[7];
	static int[] heroExperience = new int[7];
	static int[] baseStats = new int[7];
	static int[][] heroAttributes = new int[7][3];
	static int benchHero = 0;
	static int saveSlot = 0;
	static int progress = 0;
	static int[][] bossStates = new int[2][2];
	static int defeatedBosses = 0;
	static int[] scoreValues = new int[2];
	private static int difficulty = 0;
	private static int hero = 0;
	private static int club = 0;
	private static int staffId = 0;
	private static String playerName = "";
	private static Item[] inventory = new Item[5];
	private static Item quickSlot1 = null;
	private static Item quickSlot2 = null;
	private static int lastBoughtItem = -1;
	private static int[] ownedSpells = new int[23];

	// values derived from the stats and the staff by recalculateStats
	private static int[] bonuses = new int[4];
	private static int maxLife = 1;
	private static int maxMana = 1;
	private static int damage = 0;
	private static int absorption = 0;

	// the battle side
	private static int health = 0;
	private static int mana = 0;
	private static int armor = 0;
	private static int armorLevel = 0;
	private static int power = 0;
	private static boolean berserk = false;
	private static boolean itemLocked = false;
	private static int battlePoints = 0;
	private static int animState = 0;
	private static int animStep = 0;
	private static int hurtTimer = 0;
	private static int tickCount = 0;

	// drawing
	private static int xpShown = 0;
	private static int drawX = 0;
	private static int drawY = 0;
	private static int barGap = 2;

	/**
	 * A fresh profile at level 1 with the base stats and the noob staff. The save slot
	 * (saveSlot) is kept: it is where the profile lives, not part of it.
	 */
	static void reset() {
		for(int i = 0; i < 7; i++) {
			statPoints[i] = 0;
			heroLevel[i] = 0;
			heroExperience[i] = 0;
			baseStats[i] = 0;
			for(int y = 0; y < 3; y++)
				heroAttributes[i][y] = 0;
		}
		for(int stat = 0; stat < 4; stat++) {
			statPoints[stat] = BASE_STAT;
			baseStats[stat] = BASE_STAT;
		}
		heroLevel[0] = 1;
		benchHero = 0;
		difficulty = 0;
		hero = 0;
		progress = 0;
		playerName = "";
		for(int i = 0; i < 2; i++) {
			bossStates[i][0] = 0;
			bossStates[i][1] = 0;
		}
		defeatedBosses = 0;
		club = 0;
		staffId = 0;
		for(int i = 0; i < 5; i++)
			inventory[i] = null;
		quickSlot1 = null;
		quickSlot2 = null;
		lastBoughtItem = -1;
		for(int i = 0; i < 23; i++)
			ownedSpells[i] = 0;
		scoreValues[0] = 0;
		scoreValues[1] = 0;
		afterLoad();
	}

	/**
	 * Rebuilds what is not saved: the staff's bonuses, the derived stats, a full health bar and the
	 * XP bar without its fill animation.
	 */
	static void afterLoad() {
		loadEquipment();
		health = maxLife;
		mana = 0;
		xpShown = getXp();
	}

	static int getSlot() {
		return saveSlot;
	}

	static void setSlot(int slot) {
		saveSlot = slot;
	}

	static int getHero() {
		return hero;
	}

	static void setHero(int newHero) {
		hero = newHero;
	}

	/**
	 * The staff's frame, which picks the club and gem sprites for GameScreen.loadHeroAndClub.
	 */
	static int getClub() {
		return club;
	}

	static void setClub(int newClub) {
		club = newClub;
	}

	static int getStaffId() {
		return staffId;
	}

	static void setStaffId(int id) {
		staffId = id;
		loadEquipment();
	}

	/**
	 * 0 to 3, kept in the difficulty field; it sets BattleScreen's turns per time cut.
	 */
	static int getDifficulty() {
		return difficulty;
	}

	static void setDifficulty(int value) {
		difficulty = value;
	}

	static String getPlayerName() {
		return playerName;
	}

	static void setPlayerName(String name) {
		playerName = name;
	}

	static int getLastBoughtItem() {
		return lastBoughtItem;
	}

	static void setLastBoughtItem(int id) {
		lastBoughtItem = id;
	}

	/**
	 * 1 when spell i (ShopScreen.spells[i]) is owned, else 0.
	 */
	static int getSpellOwned(int i) {
		return ownedSpells[i];
	}

	static void setSpellOwned(int i, int value) {
		ownedSpells[i] = value;
	}

	static boolean hasSpell(int id) {
		return ownedSpells[id] != 0;
	}

	static int getLevel() {
		return heroLevel[0];
	}

	/**
	 * The raw XP; ShopScreen shows it as xp / 30 * 10.
	 */
	static int getXp() {
		return heroExperience[0];
	}

	/**
	 * XP for a bought stat point: its raw price.
	 */
	static void addXp(int amount) {
		heroExperience[0] += amount;
	}

	/**
	 * XP won in battle, which also counts towards the score.
	 */
	static void addExperience(int amount) {
		heroExperience[0] += amount;
		battlePoints += amount;
	}

	/**
	 * Whether a won battle pays BattleScreen's level reward and bonus: from level 1 on, the lowest
	 * level its reward formula takes.
	 */
	static boolean hasLevelBonus() {
		return getLevel() >= 1;
	}

	static void levelUp() {
		heroLevel[0]++;
		recalculateStats();
	}

	/**
	 * ShopScreen's rule: one level once the shown XP reaches the threshold of the current level.
	 */
	static void checkLevelUp() {
		if(getXp() / ShopScreen.xpDivisor * 10 >= ShopScreen.computeNextLevelXp(getLevel()))
			levelUp();
	}

	/**
	 * The points of a stat (0 life, 1 mana, 2 attack, 3 shield) without the staff's bonus.
	 */
	static int getStat(int stat) {
		return statPoints[stat];
	}

	static int getBaseStat(int stat) {
		return baseStats[stat];
	}

	/**
	 * Adds a point; false, and nothing bought, once the stat is at MAX_STAT.
	 */
	static boolean increaseStat(int stat) {
		if(statPoints[stat] >= MAX_STAT)
			return false;
		statPoints[stat]++;
		recalculateStats();
		return true;
	}

	/**
	 * A stat's points plus the equipped staff's bonus. BattleScreen divides by getDefense(3), the
	 * shield, which is at least BASE_STAT.
	 */
	static int getDefense(int stat) {
		return statPoints[stat] + bonuses[stat];
	}

	static int getMaxLife() {
		return maxLife;
	}

	static int getMaxMana() {
		return maxMana;
	}

	/**
	 * The damage of a three-gem attack match.
	 */
	static int getDamage() {
		return damage;
	}

	/**
	 * Damage per attack point: 2, and one more every 10 levels.
	 */
	static int getDamagePerSkill() {
		return 2 + getLevel() / 10;
	}

	/**
	 * The percentage of a hit the shield skill takes off: half a percent per point.
	 */
	static int getAbsorption() {
		return absorption;
	}

	static void resetBonuses() {
		for(int stat = 0; stat < 4; stat++)
			bonuses[stat] = 0;
	}

	static void recalculateStats() {
		maxLife = LIFE_PER_POINT * getDefense(LIFE);
		maxMana = MANA_PER_POINT * getDefense(MANA);
		damage = getDefense(ATTACK) * getDamagePerSkill();
		absorption = getDefense(SHIELD) >> 1;
		if(absorption > MAX_ABSORPTION)
			absorption = MAX_ABSORPTION;
		if(health > maxLife)
			health = maxLife;
		if(mana > maxMana)
			mana = maxMana;
	}

	/**
	 * Takes the equipped staff's bonuses into the stats.
	 */
	static void loadEquipment() {
		Item staff = ShopScreen.getStaff(staffId);
		for(int stat = 0; stat < 4; stat++)
			bonuses[stat] = staff.getBonus(stat);
		recalculateStats();
	}

	static Item getInventoryItem(int i) {
		return inventory[i];
	}

	static void setInventoryItem(int i, Item item) {
		inventory[i] = item;
	}

	static void removeInventoryItem(int i) {
		inventory[i] = null;
	}

	/**
	 * The first free inventory slot, -1 when all five are taken.
	 */
	static int getFreeItemSlot() {
		for(int i = 0; i < 5; i++) {
			if(inventory[i] == null)
				return i;
		}
		return -1;
	}

	/**
	 * The slot the shop's inventory opens on: the first free one, or the first slot when all are
	 * taken (the shop then offers to switch items).
	 */
	static int getFreeInventorySlot() {
		int i = getFreeItemSlot();
		return i == -1 ? 0 : i;
	}

	static boolean canReceiveItem() {
		return getFreeItemSlot() != -1;
	}

	static Item getQuickSlot1() {
		return quickSlot1;
	}

	static Item getQuickSlot2() {
		return quickSlot2;
	}

	/**
	 * A spell put into a quick slot is owned from then on.
	 */
	static void setQuickSlot1(Item item) {
		quickSlot1 = item;
		markOwned(item);
	}

	static void setQuickSlot2(Item item) {
		quickSlot2 = item;
		markOwned(item);
	}

	private static void markOwned(Item item) {
		if(item != null && !item.isConsumable())
			ownedSpells[item.getId()] = 1;
	}

	/**
	 * Spell costs are flat: the item's base mana cost.
	 */
	static int getManaCost(int baseCost) {
		return baseCost;
	}

	/**
	 * The mana cost of spell id (ShopScreen.spells[id]).
	 */
	static int getItemCost(int id) {
		return getManaCost(ShopScreen.spells[id].getManaCost());
	}

	static boolean canAfford(int cost) {
		return mana >= cost;
	}

	static void payCost(int cost) {
		mana -= cost;
	}

	/**
	 * One spell per turn: locked from markItemUsed until clearTurnEffects.
	 */
	static boolean isItemLocked() {
		return itemLocked;
	}

	static void markItemUsed() {
		itemLocked = true;
	}

	static void clearTurnEffects() {
		itemLocked = false;
	}

	static int getBossLevel(int boss) {
		return bossLevels[boss];
	}

	/**
	 * 0 while boss i is unbeaten, else the count of boss wins at its first defeat.
	 */
	static int getBossState(int boss) {
		return bossStates[boss][0];
	}

	static void setBossState(int boss, int state) {
		bossStates[boss][0] = state;
	}

	static int getDefeatedBossCount() {
		return defeatedBosses;
	}

	static void onBossDefeated() {
		defeatedBosses++;
	}

	static void unlockKeeper(int keeper) {
		bossStates[keeper][1] = 1;
	}

	static int getScore() {
		return scoreValues[0];
	}

	/**
	 * Moves the points won since the last call (damage dealt and XP) into the score.
	 */
	static void updateScore() {
		scoreValues[0] += battlePoints;
		battlePoints = 0;
	}

	static void resetScore() {
		scoreValues[0] = 0;
		battlePoints = 0;
	}

	/**
	 * The start of a battle: full health, no mana, shield or power.
	 */
	static void resetBattle() {
		recalculateStats();
		health = maxLife;
		mana = 0;
		armor = 0;
		power = 0;
		battlePoints = 0;
		hurtTimer = 0;
	}

	/**
	 * Both spells start the battle free.
	 */
	static void resetInventory() {
		itemLocked = false;
	}

	static void resetEffects() {
		berserk = false;
		armorLevel = 0;
		animState = 0;
		animStep = 0;
	}

	static int getAnimState() {
		return animState;
	}

	/**
	 * Plays the hero's attack; getAnimState is not 0 until it ends. 0 is idle.
	 */
	static void setAttackAnim(int state) {
		animState = state;
		animStep = 0;
	}

	/**
	 * Each battle frame: the XP bar, the attack and the hurt flash move on.
	 */
	static void update() {
		tick();
		if(hurtTimer > 0)
			hurtTimer--;
		if(animState != 0 && ++animStep >= ATTACK_SWING + ATTACK_HIT) {
			animState = 0;
			animStep = 0;
		}
	}

	/**
	 * Each frame: the XP bar's fill runs up to the XP, a quarter of the way per frame.
	 */
	static void tick() {
		tickCount++;
		int xp = getXp();
		if(xpShown < xp)
			xpShown += (xp - xpShown + 3) >> 2;
		else
			xpShown = xp;
	}

	/**
	 * The filled height in pixels of the health (0) or mana (1) bar, out of
	 * GameScreen.hitPointHeight; BattleScreen covers the rest with the bar overlay.
	 */
	static int getStatFill(int stat) {
		if(stat == LIFE)
			return GameScreen.hitPointHeight * health / maxLife;
		if(stat == MANA)
			return GameScreen.hitPointHeight * mana / maxMana;
		return 0;
	}

	static int getHealthValue() {
		return health;
	}

	static int getManaValue() {
		return mana;
	}

	static boolean isDead() {
		return health <= 0;
	}

	/**
	 * A positive amount is gem or potion points, each worth a GAIN_SHARE-th of the maximum life.
	 * A negative one is a hit in health points (Opponent.attack, after the armor): the shield
	 * skill's absorption takes its share off first.
	 */
	static void addHealth(int points) {
		if(points > 0) {
			gainHealth(points * maxLife / GAIN_SHARE);
			return;
		}
		int hit = -points;
		hit -= hit * absorption / 100;
		if(hit > 0) {
			health -= hit;
			if(health < 0)
				health = 0;
			hurtTimer = HURT_FRAMES;
		}
	}

	/**
	 * Health points as they are, as drained from the opponent.
	 */
	static void gainHealth(int amount) {
		health += amount;
		if(health > maxLife)
			health = maxLife;
	}

	/**
	 * Gem or potion points, each worth a GAIN_SHARE-th of the maximum mana.
	 */
	static void addMana(int points) {
		gainMana(points * maxMana / GAIN_SHARE);
	}

	static void gainMana(int amount) {
		mana += amount;
		if(mana > maxMana)
			mana = maxMana;
	}

	static int getArmor() {
		return armor;
	}

	/**
	 * Armor runs from 0 to MAX_ARMOR. A negative amount is what the armor absorbed of a hit; a
	 * potion shield of level 1 or 2 wears down 2 or 3 times slower. The level ends with the armor.
	 */
	static void addArmor(int points) {
		if(points < 0)
			points /= 1 + armorLevel;
		armor += points;
		if(armor > MAX_ARMOR)
			armor = MAX_ARMOR;
		if(armor <= 0) {
			armor = 0;
			armorLevel = 0;
		}
	}

	static void setArmorLevel(int level) {
		armorLevel = level;
	}

	static int getPower() {
		return power;
	}

	static void addPower(int points) {
		power += points;
		if(power > MAX_POWER)
			power = MAX_POWER;
	}

	static void resetPower() {
		power = 0;
	}

	static void enableBerserk() {
		berserk = true;
	}

	/**
	 * The player hits the opponent with attack points: three are worth getDamage, each point of
	 * power adds a tenth, berserk doubles it. The opponent's armor takes the hit first, as in
	 * Opponent.attack.
	 */
	static void attack(int points) {
		int hit = points * damage * (10 + power) / 30;
		if(berserk)
			hit <<= 1;
		int absorbed = Opponent.getArmor();
		if(absorbed > hit)
			absorbed = hit;
		if(absorbed > 0)
			Opponent.addArmor(-absorbed);
		if(hit > absorbed)
			Opponent.drainHealth(hit - absorbed);
		battlePoints += hit;
	}

	/**
	 * The battle is lost: the attack stops and the shield and power go.
	 */
	static void onDefeat() {
		animState = 0;
		animStep = 0;
		armor = 0;
		armorLevel = 0;
		power = 0;
	}

	/**
	 * A paid revive: the battle goes on with full health and mana.
	 */
	static void revive() {
		health = maxLife;
		mana = maxMana;
		hurtTimer = 0;
	}

	/**
	 * Leaving the battle: the last points go into the score and the battle effects end.
	 */
	static void endBattle() {
		updateScore();
		resetEffects();
		armor = 0;
		power = 0;
		itemLocked = false;
	}

	/**
	 * Where drawXpBar draws: the hero's top left corner in battle, else the XP bar's.
	 */
	static void setXpBarPosition(int x, int y) {
		drawX = x;
		drawY = y;
	}

	/**
	 * The gap between the hero and its XP bar grows with the screen height.
	 */
	static void applyScreenSize(int width, int height) {
		barGap = height / 160;
	}

	/**
	 * Unless xpOnly, draws the hero (GameScreen.heroSprite: frames 0 and 1 idle while it is the
	 * player's turn, 2 and 3 attacking, 4 and 5 hurt), its shield while it has armor and its XP bar
	 * below it. With xpOnly only the XP bar, at the set position. The bar (GameScreen.xpBar) is
	 * shown up to the XP gained within the level.
	 */
	static void drawXpBar(Graphics g, boolean humanTurn, boolean xpOnly) {
		int barX = drawX;
		int barY = drawY;
		Sprite bar = GameScreen.xpBar;
		if(!xpOnly) {
			Sprite heroSprite = GameScreen.heroSprite;
			int frame;
			if(animState != 0)
				frame = animStep < ATTACK_SWING ? 2 : 3;
			else if(hurtTimer > 0)
				frame = 4 + ((hurtTimer >> 1) & 1);
			else if(humanTurn)
				frame = (tickCount >> 3) & 1;
			else
				frame = 0;
			heroSprite.setFrame(frame);
			heroSprite.setPosition(drawX, drawY);
			heroSprite.paint(g);
			if(armor > 0) {
				Sprite shield = GameScreen.shieldEffect;
				shield.setFrame((tickCount >> 1) % shield.getRawFrameCount());
				shield.setPosition(drawX + (heroSprite.getWidth() - shield.getWidth() >> 1), drawY + (heroSprite.getHeight() - shield.getHeight() >> 1));
				shield.paint(g);
			}
			barX = drawX + (heroSprite.getWidth() - bar.getWidth() >> 1);
			barY = drawY + heroSprite.getHeight() + barGap;
		}
		int from = ShopScreen.computeNextLevelXp(getLevel() - 1);
		int to = ShopScreen.computeNextLevelXp(getLevel());
		int fill = (xpShown / ShopScreen.xpDivisor * 10 - from) * bar.getWidth() / (to - from);
		if(fill > bar.getWidth())
			fill = bar.getWidth();
		if(fill <= 0)
			return;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(barX, barY, fill, bar.getHeight());
		bar.setPosition(barX, barY);
		bar.paint(g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
