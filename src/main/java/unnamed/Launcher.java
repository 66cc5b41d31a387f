package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Opens a level's battle once its delay is over: creates the battle screen, loads the level's
 * enemy and background and makes the battle current. It runs on the DelayedLaunch thread.
 */
final class Launcher
{

	/**
	 * The level map, the only screen that launches battles.
	 */
	static final int FROM_MAP = 0;

	private static final int BACKGROUND_COUNT = 10;

	/**
	 * Enemies without a story role, met in this order and again from the start. Enemies 10 and 20
	 * (the fire-ball attacks) are the bosses, 8 (mud attack) and 12 (own gems) the keepers.
	 */
	private static final int[] ordinaryEnemies = {0, 1, 2, 3, 4, 5, 6, 7, 9, 11, 13, 14, 15, 16, 17, 18, 19, 21};

	static void launch(int levelId, int sourceId, Canvas canvas)
	{
		int enemyId = getEnemyId(levelId);
		// The opponent is set up before the battle screen, whose constructor resets it to full
		// strength for its level.
		Opponent.setup(enemyId, levelId);
		BattleScreen battle = new BattleScreen(canvas, levelId);
		// The menu music still plays; the sound player drops the battle music while it does.
		Game.sound.stopAll();
		GameScreen.loadEnemyResources(enemyId);
		// Every BACKGROUND_COUNT-th part of the map shares a background: with 40 levels, levels
		// 1 to 4 get bg_1 and levels 37 to 40 bg_10.
		GameScreen.loadBackground((levelId - 1) * BACKGROUND_COUNT / MapScreen.LEVEL_COUNT);
		MainCanvas.battleScreen = battle;
		MainCanvas.currentScreen = battle;

		// The map's images are dropped only after the battle has taken over the canvas.
		if (sourceId == FROM_MAP)
		{
			GameScreen.releaseMapResources();
		}
	}

	private static int getEnemyId(int levelId)
	{
		if (levelId == PlayerData.getBossLevel(0))
		{
			return 10;
		}
		if (levelId == PlayerData.getBossLevel(1))
		{
			return 20;
		}
		if (levelId == 19)
		{
			return 8;
		}
		if (levelId == 36)
		{
			return 12;
		}
		return ordinaryEnemies[(levelId - 1) % ordinaryEnemies.length];
	}
}
