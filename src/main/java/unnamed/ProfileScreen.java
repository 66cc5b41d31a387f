package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Profile screen opened by the main menu's play entry. State 0 loads the hero sprites and the
 * profile list, state 1 lists the five save slots with each one's level and hero, state 2 offers
 * the three heroes for a new profile in an empty slot. A chosen profile opens the character shop.
 */
public final class ProfileScreen implements Screen
{
	private static final int SLOT_COUNT = 5;
	private static final int HERO_COUNT = 3;

	/**
	 * Record n of this store holds slot n as "level,hero"; an empty slot is stored as "-1,-1".
	 */
	private static RmsStore profileStore = new RmsStore("RMS_PROFILES", (byte) 0);

	/**
	 * Read from profileStore on first use. A level of -1 marks an empty slot.
	 */
	private static int[] slotLevels = null;
	private static int[] slotHeroes = null;

	private Canvas canvas;
	private int state;
	private int selectedSlot = 0;
	private int selectedHero = 0;
	private int animFrame = 0;
	private int panelX = 0;
	private int panelHeight = 0;
	private int rowX = 0;
	private int rowWidth = 0;
	private int rowPitch = 0;
	private int firstRowY = 0;
	private int heroCellWidth = 0;
	private int heroY = 0;
	private StringBuffer rowText = new StringBuffer();
	/**
	 * Set when a key goes down on this screen. The menu opens this screen on the press of fire,
	 * so the release of that press finds it unset and is not taken as a choice here.
	 */
	private boolean keyPressedHere = false;

	ProfileScreen(Canvas canvas)
	{
		this.canvas = canvas;
		state = 0;
	}

	/**
	 * Keeps the level and hero shown for a save slot, and writes the whole list back so it
	 * survives a restart. ShopScreen calls this whenever it saves the profile.
	 */
	static void updateProfile(int level, int slot, int hero)
	{
		loadProfiles();
		slotLevels[slot] = level;
		slotHeroes[slot] = hero;

		// RmsStore only appends at the index equal to its record count, so the slots are written
		// in order from 0: on an empty store each write appends the next record.
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			profileStore.writeString(slotLevels[i] + "," + slotHeroes[i], i);
		}
	}

	private static void loadProfiles()
	{
		if (slotLevels != null)
		{
			return;
		}

		slotLevels = new int[SLOT_COUNT];
		slotHeroes = new int[SLOT_COUNT];
		for (int i = 0; i < SLOT_COUNT; i++)
		{
			slotLevels[i] = -1;
			slotHeroes[i] = -1;
		}

		// A store never written holds no records, and every slot stays empty.
		if (profileStore.isEmpty())
		{
			return;
		}

		for (int i = 0; i < SLOT_COUNT; i++)
		{
			String record = profileStore.readString(i);
			if (record != null)
			{
				int comma = record.indexOf(',');
				slotLevels[i] = Integer.parseInt(record.substring(0, comma));
				slotHeroes[i] = Integer.parseInt(record.substring(comma + 1));
			}
		}
	}

	public final void update(long elapsed)
	{
		switch (state)
		{
			case 0:
				GameScreen.loadHeroSprites();
				loadProfiles();

				// The slot list sits in one panel under the title, like the menu's text pages.
				panelX = ScreenMetrics.screenWidth - GameScreen.panelWidth >> 1;
				panelHeight = ScreenMetrics.screenHeight - GameScreen.listTop - 20;
				rowX = panelX + GameScreen.boardWidth;
				rowWidth = GameScreen.panelWidth - (GameScreen.boardWidth << 1);
				rowPitch = (panelHeight - (GameScreen.boardHeight << 1)) / SLOT_COUNT;
				firstRowY = GameScreen.listTop + GameScreen.boardHeight + (rowPitch - GameScreen.shopSelectorHeight >> 1);

				// The heroes stand side by side across the whole screen, centred in the panel
				// height together with the selector bar under them.
				heroCellWidth = ScreenMetrics.screenWidth / HERO_COUNT;
				heroY = GameScreen.listTop + (panelHeight - GameScreen.heroSprite1.getHeight() - GameScreen.shopSelectorHeight >> 1);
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
		switch (state)
		{
			case 1:
				paintFrame(g);
				for (int slot = 0; slot < SLOT_COUNT; slot++)
				{
					paintSlot(slot, firstRowY + slot * rowPitch, g);
				}
				break;
			case 2:
				paintFrame(g);
				for (int hero = 0; hero < HERO_COUNT; hero++)
				{
					paintHero(hero, g);
				}
				break;
			default:
				g.setColor(0x000000);
				g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
				return;
		}

		GameScreen.drawTopIcon(4, g);
		GameScreen.drawBottomIcon(1, g);
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	private void paintFrame(Graphics g)
	{
		GameScreen.drawHudFrame(g);
		GameScreen.drawPanel(panelX, GameScreen.listTop, GameScreen.panelWidth, panelHeight, g);
		GameScreen.drawIronBars(GameScreen.listTop - (GameScreen.ironHeight >> 1) + 10, g);
		GameScreen.drawTitle(g);
	}

	/**
	 * One slot row: its number with the level, or the new-game label when empty, and for a used
	 * slot the top of its hero cut to a square at the row's right end.
	 */
	private void paintSlot(int slot, int y, Graphics g)
	{
		if (slot == selectedSlot)
		{
			GameScreen.drawSelectorOn(rowX, y, rowWidth, g);
		}
		else
		{
			GameScreen.drawSelectorOff(rowX, y, rowWidth, g);
		}

		rowText.setLength(0);
		rowText.append(slot + 1).append(". ");
		if (slotLevels[slot] == -1)
		{
			rowText.append(Game.texts.get("NEW_GAME"));
		}
		else
		{
			rowText.append(Game.texts.get("LEVEL")).append(" ").append(slotLevels[slot]);
		}
		Text.draw(rowText.toString(), rowX + 6, y + (GameScreen.shopSelectorHeight - Text.lineHeight >> 1), 0, g);

		Sprite hero = GameScreen.getHeroSprite(slotHeroes[slot]);
		if (hero != null)
		{
			int size = GameScreen.shopSelectorHeight;
			int portraitX = rowX + rowWidth - size - 4;
			g.setClip(portraitX, y, size, size);
			hero.setFrame(0);
			hero.setPosition(portraitX + (size - hero.getWidth() >> 1), y);
			hero.paint(g);
			g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		}
	}

	/**
	 * The selected hero moves through its frames and stands on a lit selector bar.
	 */
	private void paintHero(int hero, Graphics g)
	{
		Sprite sprite = GameScreen.getHeroSprite(hero);
		int cellX = hero * heroCellWidth;
		int barY = heroY + sprite.getHeight() + 4;

		if (hero == selectedHero)
		{
			sprite.setFrame((animFrame >> 2) % sprite.getFrameSequenceLength());
			GameScreen.drawSelectorOn(cellX + 4, barY, heroCellWidth - 8, g);
		}
		else
		{
			sprite.setFrame(0);
			GameScreen.drawSelectorOff(cellX + 4, barY, heroCellWidth - 8, g);
		}
		sprite.setPosition(cellX + (heroCellWidth - sprite.getWidth() >> 1), heroY);
		sprite.paint(g);
	}

	/**
	 * Keys act on release: a choice opens the shop, and the shop acts on the release of fire, so
	 * acting on the press would let one press choose a slot and also hit the shop's coin button.
	 */
	public final void onKeyPressed()
	{
		keyPressedHere = true;
	}

	public final void onKeyReleased()
	{
		if (keyPressedHere)
		{
			keyPressedHere = false;
			choose();
		}
	}

	private void choose()
	{
		switch (state)
		{
			case 1:
				if (KeyHandler.upDown && --selectedSlot < 0)
				{
					selectedSlot = 0;
				}
				if (KeyHandler.downDown && ++selectedSlot > SLOT_COUNT - 1)
				{
					selectedSlot = SLOT_COUNT - 1;
				}

				if (KeyHandler.fireDown || KeyHandler.rightSoftDown)
				{
					if (slotLevels[selectedSlot] == -1)
					{
						selectedHero = 0;
						state = 2;
					}
					else
					{
						// loadPlayer resets the profile first, so the slot is set after it.
						SaveData.loadPlayer(selectedSlot);
						PlayerData.setSlot(selectedSlot);
						MainCanvas.currentScreen = new ShopScreen(canvas);
					}
				}
				else if (KeyHandler.leftSoftDown)
				{
					MainCanvas.currentScreen = MainCanvas.menuScreen;
				}
				break;
			case 2:
				if ((KeyHandler.leftDown || KeyHandler.upDown) && --selectedHero < 0)
				{
					selectedHero = 0;
				}
				if ((KeyHandler.rightDown || KeyHandler.downDown) && ++selectedHero > HERO_COUNT - 1)
				{
					selectedHero = HERO_COUNT - 1;
				}

				if (KeyHandler.fireDown || KeyHandler.rightSoftDown)
				{
					PlayerData.reset();
					PlayerData.setHero(selectedHero);
					PlayerData.setSlot(selectedSlot);
					MainCanvas.currentScreen = new ShopScreen(canvas);
				}
				else if (KeyHandler.leftSoftDown)
				{
					state = 1;
				}
				break;
			default:
				break;
		}
		canvas.repaint();
	}

	/**
	 * A tap on a soft key acts as that key; a tap on a slot row or a hero chooses it at once.
	 */
	public final void onPointerPressed(int x, int y)
	{
		KeyHandler.clearKeys();

		if (GameScreen.isLeftButtonHit(x, y))
		{
			KeyHandler.leftSoftDown = true;
			choose();
		}
		else if (GameScreen.isRightButtonHit(x, y))
		{
			KeyHandler.rightSoftDown = true;
			choose();
		}
		else if (state == 1)
		{
			// Rows are rowPitch apart from firstRowY. For example, firstRowY 100 and pitch 35 put
			// y = 180 in row 2.
			if (x > rowX && x < rowX + rowWidth && y >= firstRowY && (y - firstRowY) / rowPitch < SLOT_COUNT)
			{
				selectedSlot = (y - firstRowY) / rowPitch;
				KeyHandler.fireDown = true;
				choose();
			}
		}
		else if (state == 2)
		{
			if (y >= heroY && y < heroY + GameScreen.heroSprite1.getHeight() + 4 + GameScreen.shopSelectorHeight)
			{
				selectedHero = x / heroCellWidth < HERO_COUNT ? x / heroCellWidth : HERO_COUNT - 1;
				KeyHandler.fireDown = true;
				choose();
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
