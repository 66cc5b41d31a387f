package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Level map. State 0 loads the map images, state 1 lets the player pick one of the levels the
 * profile has reached, state 2 waits while DelayedLaunch opens the chosen battle. Levels run from 1
 * to LEVEL_COUNT along a winding path from the bottom of the map; PlayerData.progress counts the
 * levels won, so level progress + 1 is the next one to fight.
 */
public final class MapScreen implements Screen
{
	static final int LEVEL_COUNT = 40;

	/**
	 * The battle kind of the chosen level: 0 a normal fight, 14 a coin duel (a level already won,
	 * played again for coins over 20 turns).
	 */
	static int mode = 0;
	static final int MODE_BATTLE = 0;
	static final int MODE_COINS = 14;

	private static final long LAUNCH_DELAY = 1000L;

	private static int pathColumns = 5;
	private static int pathMargin = 24;

	/**
	 * The level of the battle last launched, until its result has been applied; 0 when none is
	 * pending.
	 */
	private static int playedLevel = 0;

	private Canvas canvas;
	int state;
	private int selectedLevel;
	private int animFrame = 0;
	private int[] pointX = new int[LEVEL_COUNT + 1];
	private int[] pointY = new int[LEVEL_COUNT + 1];
	private int mapWidth = 0;
	private int mapHeight = 0;
	private int viewX = 0;
	private int viewY = 0;
	private StringBuffer titleText = new StringBuffer();

	/**
	 * won is the result of the last battle. The selector starts on the next level to fight.
	 */
	MapScreen(Canvas canvas, boolean won)
	{
		this.canvas = canvas;
		applyResult(won);
		selectedLevel = getNextLevel();
		state = 0;
	}

	/**
	 * Landscape screens lay the path out in rows of 8 levels, portrait ones in rows of 5. The
	 * margin keeps the path off the map's sides; above and below it is doubled, so the first and
	 * last levels stay clear of the soft keys and the title.
	 */
	public static void applyScreenSize(int width, int height)
	{
		pathColumns = width > height ? 8 : 5;
		pathMargin = (width < height ? width : height) / 10;
	}

	/**
	 * ShopScreen hands the last battle's result on through here.
	 */
	public static void setResult(boolean won)
	{
		applyResult(won);
	}

	public static int getMode()
	{
		return mode;
	}

	/**
	 * A won battle on the next level to fight moves the progress on by one. The result is taken
	 * once, as the shop and the map both pass it on. A lost fight, or a coin duel (always on a level
	 * already won), changes nothing.
	 */
	private static void applyResult(boolean won)
	{
		if (won && playedLevel == PlayerData.progress + 1 && PlayerData.progress < LEVEL_COUNT)
		{
			PlayerData.progress++;
		}
		playedLevel = 0;
	}

	private static int getNextLevel()
	{
		return PlayerData.progress < LEVEL_COUNT ? PlayerData.progress + 1 : LEVEL_COUNT;
	}

	private static boolean isKeeperLevel(int level)
	{
		return level == 19 || level == 36;
	}

	private static boolean isBossLevel(int level)
	{
		return level == PlayerData.getBossLevel(0) || level == PlayerData.getBossLevel(1);
	}

	/**
	 * Places the levels on the map image in rows that alternate direction, the first row at the
	 * bottom. With 5 columns level 6 sits above level 5 and level 10 above level 1.
	 */
	private void layoutPath()
	{
		mapWidth = GameScreen.mapImage.getWidth();
		mapHeight = GameScreen.mapImage.getHeight();
		int rows = (LEVEL_COUNT + pathColumns - 1) / pathColumns;
		int stepX = (mapWidth - (pathMargin << 1)) / (pathColumns - 1);
		int stepY = (mapHeight - (pathMargin << 2)) / (rows - 1);

		for (int level = 1; level <= LEVEL_COUNT; level++)
		{
			int row = (level - 1) / pathColumns;
			int column = (level - 1) % pathColumns;
			if ((row & 1) == 1)
			{
				column = pathColumns - 1 - column;
			}
			pointX[level] = pathMargin + column * stepX;
			pointY[level] = mapHeight - (pathMargin << 1) - row * stepY;
		}
	}

	/**
	 * Centres the view on the selected level without leaving the map. A map smaller than the
	 * screen is centred instead, which makes the offset negative.
	 */
	private void updateView()
	{
		viewX = clampView(pointX[selectedLevel] - (ScreenMetrics.screenWidth >> 1), mapWidth - ScreenMetrics.screenWidth);
		viewY = clampView(pointY[selectedLevel] - (ScreenMetrics.screenHeight >> 1), mapHeight - ScreenMetrics.screenHeight);
	}

	private static int clampView(int offset, int maxOffset)
	{
		if (maxOffset <= 0)
		{
			return maxOffset / 2;
		}
		if (offset < 0)
		{
			return 0;
		}
		return offset > maxOffset ? maxOffset : offset;
	}

	public final void update(long elapsed)
	{
		switch (state)
		{
			case 0:
				GameScreen.loadMapResources();
				layoutPath();
				updateView();
				state = 1;
				break;
			case 1:
			case 2:
				animFrame++;
				break;
		}
		canvas.repaint();
	}

	public final void paint(Graphics g)
	{
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		if (state == 0)
		{
			return;
		}

		g.drawImage(GameScreen.mapImage, -viewX, -viewY, Graphics.TOP | Graphics.LEFT);

		// Every level has its hole: frame 0 for an ordinary level, 1 for a keeper, 2 for a boss.
		// Reached levels get a point in it: frame 0 when won, frames 1 to 8 blinking on the next
		// level to fight.
		for (int level = 1; level <= LEVEL_COUNT; level++)
		{
			int frame = 0;
			if (isKeeperLevel(level))
			{
				frame = 1;
			}
			if (isBossLevel(level))
			{
				frame = 2;
			}
			drawCentred(GameScreen.mapHole, frame, pointX[level] - viewX, pointY[level] - viewY, g);

			if (level <= PlayerData.progress)
			{
				drawCentred(GameScreen.mapPoints, 0, pointX[level] - viewX, pointY[level] - viewY, g);
			}
			else if (level == PlayerData.progress + 1)
			{
				drawCentred(GameScreen.mapPoints, 1 + (animFrame >> 1) % 8, pointX[level] - viewX, pointY[level] - viewY, g);
			}
		}

		// The selector turns slowly while choosing and fast once the battle is on its way.
		int selectorFrame = state == 2 ? animFrame & 3 : (animFrame >> 2) & 3;
		drawCentred(GameScreen.mapSelector, selectorFrame, pointX[selectedLevel] - viewX, pointY[selectedLevel] - viewY, g);

		titleText.setLength(0);
		titleText.append(Game.texts.get("LEVEL")).append(" ").append(selectedLevel);
		if (isCoinDuel(selectedLevel))
		{
			titleText.append(" ").append(Game.texts.get("COINS"));
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, ScreenMetrics.screenWidth, Text.lineHeight + 4);
		Text.draw(titleText.toString(), ScreenMetrics.screenWidth - Text.stringWidth(titleText.toString(), 0) >> 1, 2, 0, g);

		if (state == 1)
		{
			GameScreen.drawTopIcon(4, g);
			GameScreen.drawBottomIcon(1, g);
		}
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	private static void drawCentred(Sprite sprite, int frame, int x, int y, Graphics g)
	{
		sprite.setFrame(frame);
		sprite.setPosition(x - (sprite.getWidth() >> 1), y - (sprite.getHeight() >> 1));
		sprite.paint(g);
	}

	/**
	 * A reached level that is already won is played again as a coin duel, except the keeper and
	 * boss levels, which are always fought out.
	 */
	private static boolean isCoinDuel(int level)
	{
		return level <= PlayerData.progress && !isKeeperLevel(level) && !isBossLevel(level);
	}

	public final void onKeyPressed()
	{
		switch (state)
		{
			case 1:
				// The path runs up the map, so up and right go on to later levels.
				if ((KeyHandler.rightDown || KeyHandler.upDown) && ++selectedLevel > getNextLevel())
				{
					selectedLevel = getNextLevel();
				}
				if ((KeyHandler.leftDown || KeyHandler.downDown) && --selectedLevel < 1)
				{
					selectedLevel = 1;
				}
				updateView();

				if (KeyHandler.fireDown || KeyHandler.rightSoftDown)
				{
					launchLevel();
				}
				else if (KeyHandler.leftSoftDown)
				{
					GameScreen.releaseMapResources();
					MainCanvas.currentScreen = new ShopScreen(canvas);
				}
				break;
			default:
				break;
		}
		canvas.repaint();
	}

	/**
	 * Sets the battle kind and starts the delayed launch; the map keeps drawing meanwhile.
	 */
	private void launchLevel()
	{
		mode = isCoinDuel(selectedLevel) ? MODE_COINS : MODE_BATTLE;
		playedLevel = selectedLevel;
		state = 2;
		LevelData data = new LevelData(LAUNCH_DELAY, new LevelData.Target(selectedLevel), new LevelData.Source(Launcher.FROM_MAP), canvas);
		new TaskRunner(data).start();
	}

	public final void onKeyReleased()
	{
	}

	/**
	 * A tap on a soft key acts as that key. A tap on a reached level selects it and starts it.
	 */
	public final void onPointerPressed(int x, int y)
	{
		KeyHandler.clearKeys();

		if (GameScreen.isLeftButtonHit(x, y))
		{
			KeyHandler.leftSoftDown = true;
			onKeyPressed();
		}
		else if (GameScreen.isRightButtonHit(x, y))
		{
			KeyHandler.rightSoftDown = true;
			onKeyPressed();
		}
		else if (state == 1)
		{
			int halfWidth = GameScreen.mapHole.getWidth() >> 1;
			int halfHeight = GameScreen.mapHole.getHeight() >> 1;
			for (int level = 1; level <= getNextLevel(); level++)
			{
				if (Math.abs(x - (pointX[level] - viewX)) <= halfWidth && Math.abs(y - (pointY[level] - viewY)) <= halfHeight)
				{
					selectedLevel = level;
					KeyHandler.fireDown = true;
					onKeyPressed();
					break;
				}
			}
		}

		// The flags were set for this tap only.
		KeyHandler.clearKeys();
	}

	public final void onPointerReleased(int x, int y)
	{
	}

	public final void onPointerDragged(int x, int y)
	{
	}

	public final void onHide()
	{
	}
}
