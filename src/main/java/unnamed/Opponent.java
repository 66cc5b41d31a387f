package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The AI side of a battle: level, health, mana, armor (0 to 100) and power (full at 10), its
 * attack on the player and its portrait. The state is 0 idle, 1 acting (held while the attack
 * plays, which freezes BattleScreen's AI timer) and 2 waiting for the next AI step.
 */
public final class Opponent {
	private static final int MAX_ARMOR = 100;
	private static final int MAX_POWER = 10;
	/** Frames of an attack after the enemy's attackDelay: 8 on the way, then 4 of the hit. */
	private static final int ATTACK_TRAVEL = 8;
	private static final int ATTACK_HIT = 4;

	private static int enemyId = 0;
	private static int level = 1;
	private static int health = 0;
	private static int maxHealth = 1;
	private static int mana = 0;
	private static int maxMana = 1;
	private static int armor = 0;
	private static int power = 0;
	private static int state = 0;
	private static boolean berserk = false;
	private static boolean shaking = false;
	/** Frames into the attack animation, -1 when none plays. */
	private static int attackFrame = -1;
	private static int hurtTimer = 0;
	private static int tick = 0;

	/**
	 * The opponent of the level about to be fought, before the battle screen is made: its level
	 * is the map level. Launcher loads the enemy's images and the background next.
	 */
	public static void setup(int enemy, int levelId) {
		enemyId = enemy;
		level = levelId;
	}

	/**
	 * The opponent set up for this battle starts the fight: full health, no mana, armor or power.
	 */
	public static void reset() {
		maxHealth = 60 + 15 * level;
		health = maxHealth;
		maxMana = 30 + 5 * level;
		mana = 0;
		armor = 0;
		power = 0;
		state = 0;
		berserk = false;
		shaking = false;
		attackFrame = -1;
		hurtTimer = 0;
	}

	public static int getLevel() {
		return level;
	}

	public static int getState() {
		return state;
	}

	public static void setState(int newState) {
		state = newState;
	}

	/**
	 * 0 moves or attacks; 1, the keepers (enemies 8 and 12) and bosses (10 and 20), makes its
	 * move as well when it attacks.
	 */
	public static int getAiType() {
		return enemyId == 8 || enemyId == 10 || enemyId == 12 || enemyId == 20 ? 1 : 0;
	}

	/**
	 * The attack strength, doubled in berserk.
	 */
	public static int getStrength() {
		int strength = 10 + 3 * level;
		return berserk ? strength << 1 : strength;
	}

	public static void enableBerserk() {
		berserk = true;
	}

	public static boolean isDead() {
		return health <= 0;
	}

	public static int getHealthValue() {
		return health;
	}

	public static int getManaValue() {
		return mana;
	}

	/**
	 * The height in pixels of the emptied top part of the health bar, which BattleScreen covers with
	 * the bar overlay: 0 at full health, hitPointHeight at none.
	 */
	public static int getHealthFill() {
		return GameScreen.hitPointHeight * (maxHealth - health) / maxHealth;
	}

	public static int getManaFill() {
		return GameScreen.hitPointHeight * (maxMana - mana) / maxMana;
	}

	/**
	 * Heals by gem points: each is worth 2 plus a quarter of the level.
	 */
	public static void addHealth(int points) {
		health += points * (2 + level / 4);
		if(health > maxHealth)
			health = maxHealth;
	}

	/**
	 * Takes up to amount health away and returns what was taken.
	 */
	public static int drainHealth(int amount) {
		int taken = amount < health ? amount : health;
		if(taken < 0)
			taken = 0;
		health -= taken;
		if(taken > 0) {
			hurtTimer = 8;
			shaking = true;
		}
		return taken;
	}

	public static void addMana(int points) {
		mana += points << 1;
		if(mana > maxMana)
			mana = maxMana;
	}

	/**
	 * Takes up to amount mana away and returns what was taken.
	 */
	public static int drainMana(int amount) {
		int taken = amount < mana ? amount : mana;
		mana -= taken;
		return taken;
	}

	public static int getArmor() {
		return armor;
	}

	public static void addArmor(int points) {
		armor += points;
		if(armor > MAX_ARMOR)
			armor = MAX_ARMOR;
	}

	public static void resetArmor() {
		armor = 0;
	}

	public static int getPower() {
		return power;
	}

	public static void addPower(int points) {
		power += points;
		if(power > MAX_POWER)
			power = MAX_POWER;
	}

	public static void resetPower() {
		power = 0;
	}

	/**
	 * The power attack needs a full power bar.
	 */
	public static boolean canAttack() {
		return power >= MAX_POWER;
	}

	/**
	 * Hits the player with attack points: each is worth 2 plus half the level (double in
	 * berserk). The player's armor takes the hit first, the rest comes off the player's health.
	 */
	public static void attack(int points) {
		int damage = points * (2 + level / 2);
		if(berserk)
			damage <<= 1;
		int absorbed = PlayerData.getArmor();
		if(absorbed > damage)
			absorbed = damage;
		if(absorbed > 0)
			PlayerData.addArmor(-absorbed);
		if(damage > absorbed)
			PlayerData.addHealth(absorbed - damage);
	}

	/**
	 * Plays the attack from the given frame (0 from its start). The opponent is busy (state 1)
	 * until it ends; the enemy's attackDelay holds the wind-up longer.
	 */
	public static void setAttackAnim(int frame) {
		attackFrame = frame;
		state = 1;
	}

	public static boolean isShaking() {
		return shaking;
	}

	public static void stopShaking() {
		shaking = false;
	}

	/**
	 * Called each frame: the attack plays on and the screen shakes when it hits; at its end the
	 * opponent is idle again.
	 */
	public static void update() {
		tick++;
		if(hurtTimer > 0)
			hurtTimer--;
		if(attackFrame < 0)
			return;
		state = 1;
		attackFrame++;
		int hitFrame = GameScreen.attackDelay + ATTACK_TRAVEL;
		if(attackFrame == hitFrame)
			shaking = true;
		if(attackFrame >= hitFrame + ATTACK_HIT) {
			attackFrame = -1;
			state = 0;
		}
	}

	/**
	 * Draws the enemy at GameScreen.enemyX and GameScreen.enemyY: idle
	 * frames 0 and 1 while it is its turn (active), 2 and 3 attacking, 4 and 5 hurt; its shield
	 * while it has armor; the attack on its way to the hero (a thrown enemyAttack or enemySphere,
	 * or a lunge for attack type 1) and the explosion on the hero when it hits.
	 */
	public static void paint(Graphics g, boolean active) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		Sprite enemy = GameScreen.enemySprite;
		int x = GameScreen.enemyX;
		int y = GameScreen.enemyY;
		int heroX = GameScreen.heroX + (GameScreen.heroSprite.getWidth() >> 1);
		int heroY = GameScreen.heroY + (GameScreen.heroSprite.getHeight() >> 1);
		int centerX = x + (enemy.getWidth() >> 1);
		int centerY = y + (enemy.getHeight() >> 1);
		// Frames of the attack after the wind-up: 0 to 7 on the way, 8 to 11 the hit.
		int step = attackFrame - GameScreen.attackDelay;
		int frame;
		if(attackFrame >= 0) {
			frame = step < ATTACK_TRAVEL ? 2 : 3;
			if(GameScreen.attackType == 1 && step >= 0) {
				int reach = centerX - heroX >> 1;
				if(step < ATTACK_TRAVEL)
					x -= reach * step / ATTACK_TRAVEL;
				else
					x -= reach * (ATTACK_TRAVEL + ATTACK_HIT - step) / ATTACK_HIT;
			}
		} else if(hurtTimer > 0) {
			frame = 4 + ((hurtTimer >> 1) & 1);
		} else if(active) {
			frame = (tick >> 3) & 1;
		} else {
			frame = 0;
		}
		enemy.setFrame(frame);
		enemy.setPosition(x, y);
		enemy.paint(g);
		if(armor > 0) {
			Sprite shield = GameScreen.enemyShield;
			shield.setFrame((tick >> 1) % 6);
			shield.setPosition(centerX - (shield.getWidth() >> 1), centerY - (shield.getHeight() >> 1));
			shield.paint(g);
		}
		if(attackFrame < 0 || step < 0)
			return;
		if(step < ATTACK_TRAVEL) {
			Sprite missile = null;
			if(GameScreen.attackType == 0)
				missile = GameScreen.enemyAttack;
			if(GameScreen.attackType == 3)
				missile = GameScreen.enemySphere;
			if(missile != null) {
				// Attack type 0 flips its two frames; a sphere shows the attack gem.
				missile.setFrame(GameScreen.attackType == 0 ? step & 1 : 2);
				int missileX = centerX + (heroX - centerX) * step / ATTACK_TRAVEL;
				int missileY = centerY + (heroY - centerY) * step / ATTACK_TRAVEL;
				missile.setPosition(missileX - (missile.getWidth() >> 1), missileY - (missile.getHeight() >> 1));
				missile.paint(g);
			}
		} else {
			Sprite blast = GameScreen.explosionAnim;
			blast.setFrame(step - ATTACK_TRAVEL);
			blast.setPosition(heroX - (blast.getWidth() >> 1), heroY - (blast.getHeight() >> 1));
			blast.paint(g);
		}
	}
}
