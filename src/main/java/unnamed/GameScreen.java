/*
 * Keeps static layout values for each supported screen size, loads and drops the images and
 * sprites of each game phase (menu, shop, game, map, one enemy), and draws shared screen pieces:
 * backgrounds, a tiled frame panel, selector bars, corner buttons and three kinds of hint text.
 * All state is static and shared. applyScreenSize must run once ScreenMetrics holds the screen
 * size, and before panels are placed or an enemy is loaded. A phase's load method must run before
 * that phase's draw methods, which dereference its images. setHintText, showHintAnimated or
 * showRandomHint must fill hintLines before the hint methods count, scroll or draw it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen
{
    /**
     * Top y of the touch menu list; hitTestMenu measures its rows from here.
     */
    public static int listTop = 0;
    /**
     * The panel width, panel height and margins start at the values applyScreenSize sets for
     * 240x320.
     */
    public static int panelWidth = 160;
    /**
     * Only the 480x800 branch of applyScreenSize changes this. Every other size keeps 120. It sets
     * how tall the animated hint panel is and where that panel starts off screen.
     */
    private static int panelHeight = 120;
    public static int enemyTop = 0;
    private static int edgeMargin = 10;
    public static int sideMargin = 57;
    public static int heroX = 0;
    public static int heroY = 0;
    /**
     * Per-enemy x positions, indexed by enemy id in loadEnemyResources. applyScreenSize swaps in
     * one of the tables below. The initial array is all zeros.
     */
    private static int[] layoutTable = new int[22];
    private static int[] layout176x220 = {80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
    private static int[] layout240x320 = {140, 100, 100, 140, 100, 140, 140, 110, 120, 100, 140, 140, 140, 130, 140, 120, 140, 100,
            100, 100, 140, 140, 140, 140, 140, 140, 140};
    private static int[] layout320x240 = {170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170, 170,
            170, 170, 170, 170};
    private static int[] layout240x400 = {145, 140, 135, 140, 135, 135, 135, 145, 145, 130, 140, 135, 140, 140, 135, 140, 135, 135,
            137, 137, 140, 135};
    private static int[] layout320x480 = {176, 182, 159, 171, 172, 183, 160, 170, 178, 155, 179, 160, 175, 182, 160, 162, 183, 159,
            170, 173, 179, 160};
    private static int[] layout360x640 = {150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150, 150,
            150, 150, 150, 150};
    private static int[] layout480x640 = {272, 272, 245, 256, 261, 268, 244, 261, 267, 222, 272, 244, 264, 264, 244, 248, 269, 245,
            264, 247, 272, 244};
    private static int[] layout480x800 = {245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245, 245,
            245, 245, 245, 245, 245};
    /**
     * Left x that centres a panel of panelWidth on screen. It is set only at the end of
     * applyScreenSize.
     */
    private static int panelX;
    /**
     * Wrapped lines of the current hint, as returned by Game.textBox.wrap. It is null after
     * resetHint and before any hint is set, and the count, layout and list draw methods then fail.
     */
    private static Vector hintLines = null;
    /**
     * First visible line of the hint list. scrollHintUp keeps it at or above 0, and scrollHintDown
     * keeps it at or below the last full page.
     */
    private static int hintScroll = 0;
    public static Image splashImage;
    private static Sprite menuArrows;
    public static Image backgroundImage;
    public static Sprite selectorSprite;
    public static Sprite explosionAnim;
    public static Sprite spareSprite;
    public static Sprite liveAnim;
    public static Sprite shieldAnim;
    public static Sprite attackAnim;
    public static Sprite manaAnim;
    public static Sprite moneyAnim;
    public static Sprite bustAnim;
    public static int liveAnimWidth;
    public static Image hitPointLeft;
    public static Image hitPointRight;
    public static int hitPointWidth = 0;
    public static int hitPointHeight = 0;
    public static Sprite shieldStatus;
    public static int shieldStatusWidth;
    public static int shieldStatusHeight;
    public static Sprite levelStatus;
    public static int levelStatusWidth;
    public static int levelStatusHeight;
    public static Image moneyStatus;
    public static int moneyStatusWidth;
    public static int moneyStatusHeight;
    public static Image gameBoard;
    public static int gameBoardWidth;
    public static int gameBoardHeight;
    public static Sprite timeStatus;
    public static int timeStatusWidth;
    public static Image lockItem;
    public static Image ornamentLeft;
    public static Image ornamentRight;
    public static int ornamentRightWidth;
    public static int ornamentRightHeight = 30;
    public static Sprite enemyAttack;
    public static Sprite enemySphere;
    public static Sprite enemyShield;
    public static int enemyX = 0;
    public static int enemyY = 0;
    public static int attackType = 0;
    public static Sprite shieldEffect;
    public static Sprite clubSprite;
    public static Sprite sphereSprite;
    public static Sprite heroSprite;
    public static Image mapImage;
    public static Sprite mapHole;
    public static Sprite mapPoints;
    public static Sprite mapSelector;
    public static Image lockImage;
    public static int lockImageWidth;
    public static int lockImageHeight;
    public static Sprite heroSprite1;
    public static Sprite heroSprite2;
    public static Sprite heroSprite3;
    public static Image clubSelector;
    public static Image lifeManaImage;
    public static int lifeManaWidth;
    public static int lifeManaHeight;
    public static Image shopBack;
    public static int shopBackWidth;
    public static int shopBackHeight;
    public static Sprite shopIcons;
    public static int shopIconsWidth;
    public static int shopIconsHeight;
    public static Sprite shopArrows;
    public static int shopArrowsWidth;
    public static int shopArrowsHeight;
    private static Sprite shopSelectorOn;
    private static Sprite shopSelectorOff;
    public static int shopSelectorWidth;
    public static int shopSelectorHeight;
    public static Sprite shopMagic;
    public static int shopMagicWidth;
    public static int shopMagicHeight;
    public static Sprite shopClubs;
    private static int shopClubWidth;
    public static Sprite iconItems;
    public static int iconItemsWidth;
    public static int iconItemsHeight;
    public static Sprite buttonShop;
    public static int buttonShopWidth;
    public static int buttonShopHeight;
    public static Sprite plusSprite;
    public static int plusWidth;
    private static Image gameNameImage;
    private static int gameNameWidth;
    private static Image bgLeft;
    private static Image bgRight;
    private static int bgRightWidth;
    private static Image ironRight;
    private static Image ironLeft;
    private static int ironLeftWidth;
    public static int ironHeight;
    private static Sprite boardSprite;
    public static int boardWidth;
    public static int boardHeight;
    public static Image chainImage;
    public static int chainWidth;
    public static int chainImageHeight;
    /**
     * A third of the short chain's height, set in loadMenuResources. The animated hint uses it to
     * hang the long chains that far into the panel and to stop the fall that far short of the
     * chain's length.
     */
    private static int chainStep;
    public static Sprite playIcon;
    public static int playIconWidth;
    public static Sprite shopIcon;
    public static Sprite menuIcons;
    public static int menuIconsWidth;
    public static int menuIconsHeight;
    public static Sprite iconsMenu;
    public static int iconsMenuWidth;
    public static int iconsMenuHeight;
    private static Sprite buttonBg;
    private static int buttonBgWidth;
    private static int buttonBgHeight;
    public static Image chainLong;
    public static int chainLongWidth;
    public static int chainLongHeight;
    public static Image shieldBar;
    public static Image boostBar;
    public static int shieldBarHeight;
    public static Image shopCoins;
    public static int shopCoinsWidth;
    public static int shopCoinsHeight;
    private static Image rasterImage;
    private static int rasterWidth;
    private static int rasterHeight;
    public static Sprite enemySprite;
    public static int enemySpriteWidth;
    private static Image traderImage;
    public static Sprite cursorSprite;
    public static Sprite xpBar;
    public static int statusTop = 8;
    public static Sprite flagYellow;
    public static Sprite flagRed;
    public static int flagWidth;
    public static int flagHeight;
    private static Sprite loadingSprite = null;
    private static int loadingWidth = 0;
    private static int loadingHeight = 0;
    public static int attackDelay = 0;
    static Image bgTop = null;
    static Image bgDown = null;
    static Image ornamentTopLeft = null;
    static Image ornamentTopRight = null;
    /**
     * Number of raster tiles across and down, each one more than fits whole, so a partial tile
     * covers the right and bottom edges.
     */
    private static int tileCols = 0;
    private static int tileRows = 0;
    /**
     * Touch y at the last scroll step; dragHint measures movement from here.
     */
    private static int lastDragY = 0;
    /**
     * Height passed to the last drawHintList call. It stays 0 until the first draw.
     */
    private static int listHeight = 0;
    /**
     * True from showHintAnimated until resetHint. While false, the update and draw methods of the
     * animated hint do nothing.
     */
    private static boolean hintActive = false;
    /**
     * Top y of the animated hint panel. It starts at -panelHeight, fully above the screen, and
     * moves by hintVelocity on each update.
     */
    private static int hintY = 0;
    /**
     * Pixels the animated panel moves per update. It is positive while falling, turns negative at
     * each bounce, and is halved whenever the panel turns back down.
     */
    private static int hintVelocity = 30;
    /**
     * Offset from the panel top to the first text line, chosen so the wrapped lines sit centred in
     * panelHeight.
     */
    private static int hintListHeight = 0;
    /**
     * y where the panel last reversed at the bottom of its fall.
     */
    private static int hintBounceY = 0;
    /**
     * Distance from the text top to the row of queued item icons, one line height per counted hint
     * line.
     */
    private static int queueOffsetY = 0;
    /**
     * Left x of the queued icon row, centred by layoutQueue.
     */
    private static int queueStartX = 0;
    /**
     * Item ids shown under the animated hint, with -9999 marking an empty slot. An id above 49 is
     * a shopClubs frame at id - 50. An id below 49 is a shopMagic frame. Id 49 is skipped and adds
     * no width.
     */
    private static int[] queuedItems = new int[8];
    /**
     * Next slot queueItem writes. It is capped at 7, so once seven items are queued every further
     * call rewrites slot 7.
     */
    private static int queueCount = 0;
    /**
     * x of the trader image. It starts at the right screen edge and slides left after the first
     * bounce.
     */
    private static int traderX = ScreenMetrics.screenWidth;
    /**
     * Set at the first bounce. The trader only starts moving once it is set.
     */
    private static boolean hintBounced = false;
    private static int hintWidth = 0;
    /**
     * Set by loadMenuResources and loadGameResources, and cleared by showRandomHint.
     * loadMenuResources skips all its loading while this is true. drawHintPanel spins its loading
     * sprite while it is false and shows the continue prompt once it is true.
     */
    static boolean resourcesLoaded = false;
    /**
     * True when showRandomHint was told to show the hint text, so drawHintPanel draws the wrapped
     * lines.
     */
    private static boolean hintCentered = false;
    /**
     * Current frame of the loading sprite. It is kept across calls so the spinner resumes where it
     * stopped.
     */
    private static int animFrame = 0;
    /**
     * Height of the loading panel, sized by showRandomHint for the loading row plus either the
     * text or a fixed four lines.
     */
    private static int hintBoxHeight = 0;

    /**
     * The if blocks are independent, so a size that matches none of them keeps every earlier
     * value, including the layout table. 320x480 and 480x640 replace only the table and enemyTop
     * and keep the other fields from before or from their initial values.
     */
    public static void applyScreenSize(int res_w, int res_h)
    {
        if (res_w == 176 && res_h == 220)
        {
            layoutTable = layout176x220;
            panelWidth = 120;
            edgeMargin = 5;
            sideMargin = 37;

            listTop = 55;
            heroX = 40;
            heroY = 10;
            enemyTop = 10;
        }
        if (res_w == 240 && res_h == 320)
        {
            layoutTable = layout240x320;
            panelWidth = 160;
            edgeMargin = 10;
            sideMargin = 57;

            listTop = 85;
            heroX = 45;
            heroY = 12;
            enemyTop = 12;
        }
        if (res_w == 240 && res_h == 400)
        {
            layoutTable = layout240x400;
            panelWidth = 160;
            edgeMargin = 10;
            sideMargin = 57;

            listTop = 85;
            heroX = 45;
            heroY = 75;
            enemyTop = 75;
        }
        if (res_w == 320 && res_h == 240)
        {
            layoutTable = layout320x240;
            panelWidth = 160;
            edgeMargin = 55;
            sideMargin = 100;

            listTop = 55;
            heroX = 120;
            heroY = 10;
            enemyTop = 10;
        }
        // No other field changes for this size, so its panel width and margins stay at the 240x320
        // initial values unless an earlier call changed them.
        if (res_w == 320 && res_h == 480)
        {
            layoutTable = layout320x480;
            enemyTop = 50;
        }
        if (res_w == 360 && res_h == 640)
        {
            layoutTable = layout360x640;
            panelWidth = 280;
            edgeMargin = 5;
            sideMargin = 77;

            listTop = 130;
            heroX = 50;
            heroY = 100;
            enemyTop = 100;
        }
        if (res_w == 480 && res_h == 640)
        {
            layoutTable = layout480x640;
            enemyTop = 50;
        }
        if (res_w == 480 && res_h == 800)
        {
            layoutTable = layout480x800;
            panelWidth = 320;
            edgeMargin = 10;
            sideMargin = 120;

            listTop = 200;
            heroX = 100;
            heroY = 120;
            enemyTop = 120;
            // Only this size gives the animated hint panel a height other than 120.
            panelHeight = 200;
        }

        // Uses the screen width held by ScreenMetrics, not res_w. With a 240 wide screen and
        // panelWidth 160, panelX is (240 - 160) >> 1 = 40.
        panelX = (ScreenMetrics.screenWidth - panelWidth) >> 1;
    }

    /**
     * Hero 0, 1 and 2 load hero_1 to hero_3. Any other value leaves heroSprite as it was. Club
     * files are numbered from 1, so club 0 loads club_1.png and sphere_1.png.
     */
    public static void loadHeroAndClub(int hero, int club)
    {
        if (hero == 0)
            heroSprite = Sprites.loadSprite("/hero_1.png", 6, 1);
        if (hero == 1)
            heroSprite = Sprites.loadSprite("/hero_2.png", 6, 1);
        if (hero == 2)
            heroSprite = Sprites.loadSprite("/hero_3.png", 6, 1);

        // The club and its sphere are always loaded together, with 4 and 7 frames in one row.
        clubSprite = Sprites.loadSprite("/club_" + (club + 1) + ".png", 4, 1);
        sphereSprite = Sprites.loadSprite("/sphere_" + (club + 1) + ".png", 7, 1);
    }

    /**
     * Swaps only the club and sphere sprites, using the same file numbering as loadHeroAndClub,
     * and leaves the hero sprite alone.
     */
    public static void loadClubResources(int i)
    {
        System.out.println("ahaaa " + i);
        clubSprite = Sprites.loadSprite("/club_" + ((i) + 1) + ".png", 4, 1);
        sphereSprite = Sprites.loadSprite("/sphere_" + ((i) + 1) + ".png", 7, 1);
    }

    /**
     * Loads all three heroes for the selection screen, selects the second as heroSprite, defaults
     * club and sphere to set 1, and loads the lock overlay with its size.
     */
    public static void loadHeroSprites()
    {
        heroSprite1 = Sprites.loadSprite("/hero_1.png", 6, 1);
        heroSprite2 = Sprites.loadSprite("/hero_2.png", 6, 1);
        heroSprite3 = Sprites.loadSprite("/hero_3.png", 6, 1);

        heroSprite = heroSprite2;
        clubSprite = Sprites.loadSprite("/club_1.png", 4, 1);
        sphereSprite = Sprites.loadSprite("/sphere_1.png", 7, 1);

        heroSprite1.getWidth();
        heroSprite1.getHeight();
        lockImage = Sprites.loadImage("/lock.png");
        lockImageWidth = lockImage.getWidth();
        lockImageHeight = lockImage.getHeight();
    }

    /**
     * Returns null for any value other than 0, 1 or 2, and also before loadHeroSprites or
     * loadShopResources has run, or after releaseShopResources has dropped the three heroes.
     */
    public static Sprite getHeroSprite(int hero)
    {
        if (hero == 0)
            return heroSprite1;
        if (hero == 1)
            return heroSprite2;
        if (hero == 2)
            return heroSprite3;
        return null;
    }

    /**
     * Ids 8, 10 and 20 give attackType 0 and load a two-frame attack sprite. Ids 11 and 14 give
     * type 2 and leave enemySphere as it was. Id 12 gives type 3 with its own sphere. Every other
     * id from 0 to 21 gives type 1 with no attack or sphere sprite. The method always returns
     * true.
     */
    public static boolean loadEnemyResources(int enemyId)
    {
        // Reset first, so only enemy 9 ends with a non-zero delay of 15.
        attackDelay = 0;

        if (enemyId == 0)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 1)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 2)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 3)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 4)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 5)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 6)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 7)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 8)
        {
            attackType = 0;
            enemyAttack = Sprites.loadSprite("/mud_attack.png", 2, 1);
            enemySphere = null;
        }
        else if (enemyId == 9)
        {
            attackDelay = 15;

            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 10)
        {
            attackType = 0;
            enemyAttack = Sprites.loadSprite("/n_boss_utok_ohniva_gula.png", 2, 1);
            enemySphere = null;
        }
        else if (enemyId == 11)
        {
            // enemySphere is not cleared here, so a sphere loaded for an earlier enemy stays
            // referenced.
            attackType = 2;
            enemyAttack = null;
        }
        else if (enemyId == 12)
        {
            attackType = 3;
            enemyAttack = null;
            enemySphere = Sprites.loadSprite("/sphere_4_enemy.png", 7, 1);
        }
        else if (enemyId == 13)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 14)
        {
            attackType = 2;
            enemyAttack = null;
        }
        else if (enemyId == 15)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 16)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 17)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 18)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 19)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }
        else if (enemyId == 20)
        {
            attackType = 0;
            enemyAttack = Sprites.loadSprite("/n_boss_utok_ohniva_gula2.png", 2, 1);
            enemySphere = null;
        }
        else if (enemyId == 21)
        {
            attackType = 1;
            enemyAttack = null;
            enemySphere = null;
        }

        // The enemy's horizontal position comes from the per-resolution table, so enemyId must stay
        // within that table's length. Until applyScreenSize matches a size, the table is all
        // zeros.
        enemyX = layoutTable[enemyId];
        enemyY = enemyTop;

        // Enemy files are numbered from 1, so id 0 loads enemy_1.png, drawn as six frames in one
        // row.
        enemySprite = Sprites.loadSprite("/enemy_" + (enemyId + 1) + ".png", 6, 1);
        enemySpriteWidth = enemySprite.getWidth();
        enemySprite.getHeight();
        return true;
    }

    /**
     * Loads the shop screen's sprites. These include its own copies of the three heroes and the xp
     * bar, which loadGameResources also sets. IndentedLog brackets the work with enter and exit
     * lines.
     */
    public static void loadShopResources()
    {
        IndentedLog.logEnter("> Resources.loadShopResources()");

        heroSprite1 = Sprites.loadSprite("/hero_1.png", 6, 1);
        heroSprite2 = Sprites.loadSprite("/hero_2.png", 6, 1);
        heroSprite3 = Sprites.loadSprite("/hero_3.png", 6, 1);

        plusSprite = Sprites.loadSprite("/plus.png", 5, 1);
        plusWidth = plusSprite.getWidth();
        plusSprite.getHeight();

        lifeManaImage = Sprites.loadImage("/life_mana.png");
        lifeManaWidth = lifeManaImage.getWidth();
        lifeManaHeight = lifeManaImage.getHeight();

        shopBack = Sprites.loadImage("/shp_back.png");
        shopBackWidth = shopBack.getWidth();
        shopBackHeight = shopBack.getHeight();

        shopClubs = Sprites.loadSprite("/shop_clubs.png", 6, 1);
        shopClubWidth = shopClubs.getWidth();
        shopClubs.getHeight();

        buttonShop = Sprites.loadSprite("/buton_shop.png", 2, 1);
        buttonShopWidth = buttonShop.getWidth();
        buttonShopHeight = buttonShop.getHeight();

        clubSelector = Sprites.loadImage("/club_selector.png");
        clubSelector.getWidth();
        clubSelector.getHeight();

        xpBar = Sprites.loadSprite("/bar.png", 1, 1);

        IndentedLog.logExit("< Resources.loadShopResources()");
    }

    /**
     * Drops only the three hero sprites and the plus sprite. The other shop images loaded above
     * stay referenced. System.gc only asks the VM to collect them.
     */
    public static void releaseShopResources()
    {
        IndentedLog.logEnter("> Resources.releaseShopResources()");

        heroSprite1 = null;
        heroSprite2 = null;
        heroSprite3 = null;
        plusSprite = null;

        System.gc();

        IndentedLog.logExit("< Resources.releaseShopResources()");

    }

    /**
     * Loads everything the play screen draws, with each status sprite's size cached for layout. It
     * sets resourcesLoaded at the end, which later makes loadMenuResources skip its work and lets
     * the loading panel show its continue prompt.
     */
    public static void loadGameResources()
    {
        IndentedLog.logEnter("> Resources.loadGameResources()");

        explosionAnim = Sprites.loadSprite("/anim_explosion.png", 4, 1);
        explosionAnim.getWidth();

        explosionAnim.getHeight();

        lockItem = Sprites.loadImage("/lock_item.png");

        liveAnim = Sprites.loadSprite("/anim_live.png", 4, 1);
        shieldAnim = Sprites.loadSprite("/anim_shield.png", 4, 1);
        attackAnim = Sprites.loadSprite("/anim_attack.png", 4, 1);
        manaAnim = Sprites.loadSprite("/anim_mana.png", 4, 1);
        moneyAnim = Sprites.loadSprite("/anim_money.png", 4, 1);
        bustAnim = Sprites.loadSprite("/anim_bust.png", 4, 1);

        liveAnimWidth = liveAnim.getWidth();
        liveAnim.getHeight();

        shieldEffect = Sprites.loadSprite("/shield.png", 6, 1);

        enemyShield = Sprites.loadSprite("/enemy_shield.png", 6, 1);

        cursorSprite = Sprites.loadSprite("/hracia_selektor.png", 4, 1);
        xpBar = Sprites.loadSprite("/bar.png", 1, 1);

        shieldStatus = Sprites.loadSprite("/status_shield.png", 2, 1);
        shieldStatusWidth = shieldStatus.getWidth();
        shieldStatusHeight = shieldStatus.getHeight();

        levelStatus = Sprites.loadSprite("/status_level.png", 2, 1);
        levelStatusWidth = levelStatus.getWidth();
        levelStatusHeight = levelStatus.getHeight();

        moneyStatus = Sprites.loadImage("/status_money.png");
        moneyStatusWidth = moneyStatus.getWidth();
        moneyStatusHeight = moneyStatus.getHeight();

        gameBoard = Sprites.loadLargeImage("/game_board.png");
        gameBoardWidth = gameBoard.getWidth();
        gameBoardHeight = gameBoard.getHeight();

        lifeManaImage = Sprites.loadImage("/life_mana.png");
        lifeManaWidth = lifeManaImage.getWidth();
        lifeManaHeight = lifeManaImage.getHeight();

        timeStatus = Sprites.loadSprite("/status_time.png", 3, 1);
        timeStatusWidth = timeStatus.getWidth();
        timeStatus.getWidth();

        ornamentLeft = Sprites.loadImage("/ornament_left.png");

        ornamentRight = Sprites.loadImage("/ornament_right.png");
        // When ornament_right.png is not loaded, the width stays at its previous value and the
        // height keeps its default of 30.
        if (ornamentRight != null)
        {
            ornamentRightWidth = ornamentRight.getWidth();
            ornamentRightHeight = ornamentRight.getHeight();
        }

        shieldBar = Sprites.loadImage("/shield_bar.png");
        boostBar = Sprites.loadImage("/boost_bar.png");
        shieldBarHeight = shieldBar.getHeight();

        flagYellow = Sprites.loadSprite("/vlajkaY.png", 2, 1);
        flagRed = Sprites.loadSprite("/vlajkaR.png", 2, 1);

        // These two results are discarded. Only the sprite versions above are kept.
        Sprites.loadImage("/vlajkaY.png");
        Sprites.loadImage("/vlajkaR.png");

        flagWidth = flagRed.getWidth();
        flagHeight = flagRed.getHeight();

        resourcesLoaded = true;

        IndentedLog.logExit("< Resources.loadGameResources()");
    }

    /**
     * Drops the effect animations, the lock item and both shields. Status images, the game board
     * and bars stay loaded.
     */
    public static void releaseGameResources()
    {
        IndentedLog.logEnter("> Resources.releaseGameResources()");

        lockItem = null;
        explosionAnim = null;
        liveAnim = null;
        shieldAnim = null;
        attackAnim = null;
        manaAnim = null;
        moneyAnim = null;
        bustAnim = null;
        shieldEffect = null;
        enemyShield = null;

        System.gc();


        IndentedLog.logExit("< Resources.releaseGameResources()");
    }

    /**
     * Ids 0 to 9 map to bg_1.png to bg_10.png. Any other id keeps the current background image.
     */
    public static void loadBackground(int backgroundId)
    {
        if (backgroundId == 0)
            backgroundImage = Sprites.loadImage("/bg_1.png");
        if (backgroundId == 1)
            backgroundImage = Sprites.loadImage("/bg_2.png");
        if (backgroundId == 2)
            backgroundImage = Sprites.loadImage("/bg_3.png");
        if (backgroundId == 3)
            backgroundImage = Sprites.loadImage("/bg_4.png");
        if (backgroundId == 4)
            backgroundImage = Sprites.loadImage("/bg_5.png");
        if (backgroundId == 5)
            backgroundImage = Sprites.loadImage("/bg_6.png");
        if (backgroundId == 6)
            backgroundImage = Sprites.loadImage("/bg_7.png");
        if (backgroundId == 7)
            backgroundImage = Sprites.loadImage("/bg_8.png");
        if (backgroundId == 8)
            backgroundImage = Sprites.loadImage("/bg_9.png");
        if (backgroundId == 9)
            backgroundImage = Sprites.loadImage("/bg_10.png");
    }

    /**
     * The map and its hole sprite go through the large-image loaders. The points and selector use
     * the normal sprite loader.
     */
    public static void loadMapResources()
    {
        mapImage = Sprites.loadLargeImage("/map.png");
        mapHole = Sprites.loadLargeSprite("/map_hole.png", 3, 1);
        mapPoints = Sprites.loadSprite("/map_points.png", 9, 1);
        mapSelector = Sprites.loadSprite("/map_selector.png", 4, 1);
    }

    /**
     * Clears the four map references, so the map must be loaded again before it is drawn.
     */
    public static void releaseMapResources()
    {
        mapImage = null;
        mapHole = null;
        mapPoints = null;
        mapSelector = null;

        System.gc();
    }

    // ------------------------------------------------------------------
    public static void drawBackground(Graphics g)
    {
        // Resets the clip to the full screen so the black fill covers everything a previous draw
        // may have clipped. When splashImage is null, only the black screen remains.
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        if (GameScreen.splashImage == null)
            return;

        // Centres the splash. For example, a 200x100 image on a 240x320 screen lands at (20, 110).
        int cx = (ScreenMetrics.screenWidth - GameScreen.splashImage.getWidth()) >> 1;
        int cy = (ScreenMetrics.screenHeight - GameScreen.splashImage.getHeight()) >> 1;

        g.drawImage(GameScreen.splashImage, cx, cy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Needs bgLeft, bgRight and bgRightWidth from loadMenuResources. The right half is aligned
     * flush with the right screen edge.
     */
    public static void drawHudFrame(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        g.drawImage(GameScreen.bgLeft, 0, 0, 0);
        g.drawImage(GameScreen.bgRight, ScreenMetrics.screenWidth - bgRightWidth, 0, 0);
    }

    /**
     * Draws nothing unless both iron images loaded, and keeps edgeMargin clear at each screen
     * side.
     */
    public static void drawIronBars(int y, Graphics g)
    {
        if (GameScreen.ironLeft != null && GameScreen.ironRight != null)
        {
            g.drawImage(GameScreen.ironLeft, edgeMargin, y, 0);
            g.drawImage(GameScreen.ironRight, ScreenMetrics.screenWidth - ironLeftWidth - edgeMargin, y, 0);
        }
    }

    /**
     * Centres the title image horizontally, 5 pixels from the top. It needs loadMenuResources to
     * have run.
     */
    public static void drawTitle(Graphics g)
    {
        g.drawImage(GameScreen.gameNameImage, (ScreenMetrics.screenWidth - gameNameWidth) >> 1, 5, 0);
    }

    /**
     * The whole load runs only while resourcesLoaded is false, and the flag is set to true
     * afterwards whether or not anything loaded. A call after loadGameResources therefore loads
     * nothing.
     */
    public static void loadMenuResources()
    {
        if (!resourcesLoaded)
        {
            selectorSprite = Sprites.loadSprite("/selector.png", 4, 1);

            selectorSprite.getWidth();
            selectorSprite.getHeight();

            menuArrows = Sprites.loadSprite("/menu_arrows_UD.png", 2, 1);

            if (menuArrows != null)
            {
                menuArrows.getWidth();
                menuArrows.getHeight();
            }

            Sprites.loadImage("/menu_selection.png");

            hitPointLeft = Sprites.loadImage("/hit_point_left.png");
            hitPointRight = Sprites.loadImage("/hit_point_right.png");

            hitPointWidth = hitPointLeft.getWidth();
            hitPointHeight = hitPointLeft.getHeight();

            bgLeft = Sprites.loadImage("/bg_left.png");
            bgRight = Sprites.loadImage("/bg_right.png");
            bgRightWidth = bgRight.getWidth();
            gameNameImage = Sprites.loadImage("/gameName.png");
            gameNameWidth = gameNameImage.getWidth();
            ironRight = Sprites.loadImage("/iron_right.png");
            ironLeft = Sprites.loadImage("/iron_left.png");

            if (ironLeft != null)
            {
                ironLeftWidth = ironLeft.getWidth();
                ironHeight = ironLeft.getHeight();
            }

            boardSprite = Sprites.loadSprite("/board.png", 11, 1);
            boardWidth = boardSprite.getWidth();
            boardHeight = boardSprite.getHeight();

            playIcon = Sprites.loadSprite("/play_icon.png", 2, 1);
            playIconWidth = playIcon.getWidth();
            playIcon.getHeight();

            shopIcon = Sprites.loadSprite("/shop_icon.png", 2, 1);
            shopIcon.getWidth();
            shopIcon.getHeight();

            menuIcons = Sprites.loadSprite("/menu_icons.png", 6, 1);
            menuIconsWidth = menuIcons.getWidth();
            menuIconsHeight = menuIcons.getHeight();

            iconsMenu = Sprites.loadSprite("/icons_menu.png", 13, 1);
            iconsMenuWidth = iconsMenu.getWidth();
            iconsMenuHeight = iconsMenu.getHeight();

            shopIcons = Sprites.loadSprite("/shop_icons.png", 4, 1);
            shopIconsWidth = shopIcons.getWidth();
            shopIconsHeight = shopIcons.getHeight();

            shopBack = Sprites.loadImage("/shp_back.png");
            shopBackWidth = shopBack.getWidth();
            shopBackHeight = shopBack.getHeight();

            shopSelectorOn = Sprites.loadSprite("/shop_selector_on.png", 3, 1);
            shopSelectorOff = Sprites.loadSprite("/shop_selector_off.png", 3, 1);
            shopSelectorWidth = shopSelectorOn.getWidth();
            shopSelectorHeight = shopSelectorOn.getHeight();

            shopCoins = Sprites.loadImage("/shop_coints.png");
            shopCoinsWidth = shopCoins.getWidth();
            shopCoinsHeight = shopCoins.getHeight();

            shopArrows = Sprites.loadSprite("/shop_arows.png", 2, 1);
            shopArrowsWidth = shopArrows.getWidth();
            shopArrowsHeight = shopArrows.getHeight();

            rasterImage = Sprites.loadImage("/raster.png");
            rasterWidth = rasterImage.getWidth();
            rasterHeight = rasterImage.getHeight();

            shopMagic = Sprites.loadSprite("/shop_magic.png", 23, 1);
            shopMagicWidth = shopMagic.getWidth();
            shopMagicHeight = shopMagic.getHeight();

            buttonBg = Sprites.loadSprite("/buton_bg.png", 2, 1);
            buttonBgWidth = buttonBg.getWidth();
            buttonBgHeight = buttonBg.getHeight();

            chainLong = Sprites.loadImage("/chain_long.png");
            chainLongWidth = chainLong.getWidth();
            chainLongHeight = chainLong.getHeight();

            chainImage = Sprites.loadImage("/chain.png");
            chainWidth = chainImage.getWidth();

            chainImageHeight = chainImage.getHeight();

            // For example, a 30 pixel chain gives a step of 10.
            chainStep = chainImageHeight / 3;

            traderImage = Sprites.loadImage("/trader.png");

            loadingSprite = Sprites.loadSprite("/loading.png", 3, 1);
            loadingWidth = loadingSprite.getWidth();
            loadingHeight = loadingSprite.getHeight();

            // For example, 240 / 32 = 7 whole tiles, so 8 columns are drawn and cover 256 pixels.
            int i = ScreenMetrics.screenWidth / rasterWidth;
            tileCols = i + 1;

            i = ScreenMetrics.screenHeight / rasterHeight;
            tileRows = i + 1;

            bgTop = Sprites.loadImage("/bg_top.png");
            bgDown = Sprites.loadImage("/bg_down.png");

            ornamentTopLeft = Sprites.loadImage("/ornament_top_left.png");
            ornamentTopRight = Sprites.loadImage("/ornament_top_right.png");


            iconItems = Sprites.loadSprite("/icon_items.png", 2, 1);
            iconItemsWidth = iconItems.getWidth();
            iconItemsHeight = iconItems.getHeight();
        }

        resourcesLoaded = true;
    }

    /**
     * Covers the screen with rasterImage in a grid of tileCols by tileRows. If the raster is
     * missing it returns after only resetting the clip.
     */
    public static void drawTiledBackground(Graphics g)
    {
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        if (rasterImage == null)
            return;

        for (int i = 0; i < tileCols; i++)
        {
            for (int j = 0; j < tileRows; j++)
            {
                g.drawImage(rasterImage, i * rasterWidth, j * rasterHeight, 0);
            }
        }
    }

    /**
     * Darkens the whole screen behind a dialog with a half transparent black layer.
     */
    public static void dimScreen(Graphics g)
    {
        // A single screen-wide row is built and drawn once per screen line. This avoids holding a
        // full-screen pixel array.
        int[] row = new int[ScreenMetrics.screenWidth];
        for (int i = 0; i < row.length; i++)
            row[i] = 0x80000000;
        // Drawn as an image, since drawRGB does not blend its alpha on every phone.
        Image shade = Image.createRGBImage(row, row.length, 1, true);

        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        for (int y = 0; y < ScreenMetrics.screenHeight; y++)
            g.drawImage(shade, 0, y, 0);
    }

    public static void stopEffects()
    {
        ParticlePool.reset();
    }

    /**
     * Builds a frame of any size from the 11-frame board sprite: frame 0 top-left, 1 top-right, 2
     * top edge, 3 bottom edge, 4 fill, 5 left edge, 7 right edge, 9 bottom-left, 10 bottom-right.
     * It does nothing before loadMenuResources. The panel is never narrower or shorter than two
     * tiles.
     */
    public static void drawPanel(int x, int y, int w, int h, Graphics g)
    {
        if (boardSprite == null) return;

        // ww and hh are the inner width and height between the corner tiles, clamped to 0. With w
        // 160 and a 16 pixel tile, ww is 128 and 9 columns are drawn. The ninth column lands at x
        // + 144, where the right border is painted later over it.
        int ww = w < (boardWidth << 1) ? 0 : w - (boardWidth << 1);
        int hh = h < (boardHeight << 1) ? 0 : h - (boardHeight << 1);

        int columnsCount = ww / boardWidth + 1;
        int rowsCount = hh / boardHeight + 1;

        int frame = 0;
        int ofsX = 0;
        int ofsY = 0;
        boardSprite.setFrame(frame);
        boardSprite.setPosition(x + ofsX, y + ofsY);
        boardSprite.paint(g);

        // Each column draws its top edge, then its fill rows, then its bottom edge. The left edge
        // is added in the first column and the right edge in the last. Later tiles cover earlier
        // ones where they overlap.
        for (int i = 0; i < columnsCount; i++)
        {
            ofsX = (i + 1) * boardWidth;
            ofsY = 0;

            frame = 2;
            boardSprite.setFrame(frame);
            boardSprite.setPosition(x + ofsX, y + ofsY);
            boardSprite.paint(g);


            for (int j = 0; j < rowsCount; j++)
            {
                if (i == 0)
                {
                    ofsX = 0;
                    ofsY = (j + 1) * boardHeight;
                    frame = 5;
                    boardSprite.setFrame(frame);
                    boardSprite.setPosition(x + ofsX, y + ofsY);
                    boardSprite.paint(g);
                }

                ofsX = (i + 1) * boardWidth;
                ofsY = (j + 1) * boardHeight;
                frame = 4;
                boardSprite.setFrame(frame);
                boardSprite.setPosition(x + ofsX, y + ofsY);
                boardSprite.paint(g);

                if (i == columnsCount - 1)
                {

                    ofsX = boardWidth + ww;
                    ofsY = (j + 1) * boardHeight;
                    frame = 7;
                    boardSprite.setFrame(frame);
                    boardSprite.setPosition(x + ofsX, y + ofsY);
                    boardSprite.paint(g);
                }
            }

            ofsX = (i + 1) * boardWidth;
            ofsY = boardHeight + hh;
            frame = 3;
            boardSprite.setFrame(frame);
            boardSprite.setPosition(x + ofsX, y + ofsY);
            boardSprite.paint(g);
        }

        // The three remaining corners are painted last, so they sit above any edge tile that
        // overlaps them.
        ofsX = 0;
        ofsY = boardHeight + hh;
        frame = 9;
        boardSprite.setFrame(frame);
        boardSprite.setPosition(x + ofsX, y + ofsY);
        boardSprite.paint(g);

        ofsX = boardWidth + ww;
        ofsY = 0;
        frame = 1;
        boardSprite.setFrame(frame);
        boardSprite.setPosition(x + ofsX, y + ofsY);
        boardSprite.paint(g);

        ofsX = boardWidth + ww;
        ofsY = boardHeight + hh;
        frame = 10;
        boardSprite.setFrame(frame);
        boardSprite.setPosition(x + ofsX, y + ofsY);
        boardSprite.paint(g);

    }

    /**
     * Draws the shop selector's off state as a bar w pixels wide: a left cap, repeated middle
     * frames, then a right cap flush with x + w. For example, w 100 with 10 pixel tiles gives 9
     * middle tiles at 10 to 90, and the right cap at 90 covers the last one.
     */
    public static void drawSelectorOff(int x, int y, int w, Graphics g)
    {
        int colCount = (w - (shopSelectorWidth << 1)) / shopSelectorWidth + 1;

        int ofsX = 0;
        int frameId = 0;
        shopSelectorOff.setFrame(frameId);
        shopSelectorOff.setPosition(x + ofsX, y);
        shopSelectorOff.paint(g);


        for (int i = 0; i < colCount; i++)
        {
            ofsX = (i + 1) * shopSelectorWidth;
            frameId = 1;
            shopSelectorOff.setFrame(frameId);
            shopSelectorOff.setPosition(x + ofsX, y);
            shopSelectorOff.paint(g);
        }

        ofsX = w - shopSelectorWidth;
        frameId = 2;
        shopSelectorOff.setFrame(frameId);
        shopSelectorOff.setPosition(x + ofsX, y);
        shopSelectorOff.paint(g);
    }

    /**
     * Same layout as drawSelectorOff but with the on sprite. Both need loadMenuResources for their
     * sprites and sizes.
     */
    public static void drawSelectorOn(int x, int y, int w, Graphics g)
    {
        int colCount = (w - (shopSelectorWidth << 1)) / shopSelectorWidth + 1;

        int ofsX = 0;
        int frameId = 0;
        shopSelectorOn.setFrame(frameId);
        shopSelectorOn.setPosition(x + ofsX, y);
        shopSelectorOn.paint(g);


        for (int i = 0; i < colCount; i++)
        {
            ofsX = (i + 1) * shopSelectorWidth;
            frameId = 1;
            shopSelectorOn.setFrame(frameId);
            shopSelectorOn.setPosition(x + ofsX, y);
            shopSelectorOn.paint(g);
        }

        ofsX = w - shopSelectorWidth;
        frameId = 2;
        shopSelectorOn.setFrame(frameId);
        shopSelectorOn.setPosition(x + ofsX, y);
        shopSelectorOn.paint(g);
    }

    /**
     * -9999 means no icon. Otherwise it paints the right button background (frame 1) and the given
     * iconsMenu frame in the bottom-right corner. The clip is left at the button area, so callers
     * that draw afterwards must reset it.
     */
    public static void drawBottomIcon(int iconNumber, Graphics g)
    {
        if (iconNumber == -9999)
            return;

        int ix = ScreenMetrics.screenWidth - iconsMenuWidth;
        int iy = ScreenMetrics.screenHeight - iconsMenuHeight;

        g.setClip(ScreenMetrics.screenWidth - buttonBgWidth, ScreenMetrics.screenHeight - buttonBgHeight, buttonBgWidth, buttonBgHeight);

        buttonBg.setFrame(1);
        buttonBg.setPosition(ScreenMetrics.screenWidth - buttonBgWidth, ScreenMetrics.screenHeight - buttonBgHeight);
        buttonBg.paint(g);

        iconsMenu.setFrame(iconNumber);
        iconsMenu.setPosition(ix, iy);
        iconsMenu.paint(g);

    }

    /**
     * Same as drawBottomIcon but for the bottom-left corner with button frame 0. isLeftButtonHit
     * tests the same area.
     */
    public static void drawTopIcon(int iconNumber, Graphics g)
    {
        if (iconNumber == -9999)
            return;

        int ix = 0;
        int iy = ScreenMetrics.screenHeight - iconsMenuHeight;

        g.setClip(0, ScreenMetrics.screenHeight - buttonBgHeight, buttonBgWidth, buttonBgHeight);

        buttonBg.setFrame(0);
        buttonBg.setPosition(0, ScreenMetrics.screenHeight - buttonBgHeight);
        buttonBg.paint(g);

        iconsMenu.setFrame(iconNumber);
        iconsMenu.setPosition(ix, iy);
        iconsMenu.paint(g);
    }

    // Draw hint text functions ....

    public static void setHintText(String text)
    {
        // Clears any previous hint and scroll, then wraps to 10 pixels less than the panel width,
        // for example 150 for a 160 pixel panel.
        Game.textBox.reset();
        hintLines = null;
        hintScroll = 0;

        int width = panelWidth - 10;

        hintLines = Game.textBox.wrap(text, width);
    }

    /**
     * Two less than the number of wrapped entries, so it can be negative for a very short hint. It
     * throws if no hint text has been set.
     */
    public static int getHintLineCount()
    {
        return hintLines.size() - 2;
    }

    public static void scrollHintUp()
    {
        // Clamped so scrolling up from the first line stays at 0.
        hintScroll--;
        if (hintScroll < 0)
            hintScroll = 0;
    }

    public static void scrollHintDown()
    {
        // listHeight is the height last passed to drawHintList. With height 120 and
        // lineHeight 12, 8 lines fit, so 20 lines allow a scroll of at most 12. Before any draw,
        // listHeight is 0 and the page count comes out negative.
        int countPerPage = (listHeight - (Text.lineHeight << 1)) / Text.lineHeight;

        int count = getHintLineCount() - countPerPage;

        if (count < 0)
            count = 0;

        hintScroll++;
        if (hintScroll > count)
            hintScroll = count;
    }

    /**
     * Records the touch y that dragHint measures later moves from, normally at touch-down.
     */
    public static void setDragY(int dragY)
    {
        lastDragY = dragY;
    }

    /**
     * A finger moving up gives a positive delta and scrolls down. For example, from 200 to 185
     * with lineHeight 12 the delta is 15, so it scrolls one line and re-anchors at 185. Moves
     * shorter than a line return false and keep the old anchor, so small moves add up.
     */
    public static boolean dragHint(int dragY)
    {
        int delta = lastDragY - dragY;

        if (Math.abs(delta) >= Text.lineHeight)
        {
            if (delta < 0)
                scrollHintUp();
            if (delta > 0)
                scrollHintDown();

            lastDragY = dragY;

            return true;
        }
        return false;
    }


    public static void drawHintList(Graphics g, int x, int y, int height)
    {
        // Draws nothing for an empty list. textBox.drawing is true only while the list is drawn.
        if (hintLines.size() < 1)
            return;

        // The height is kept so that scrollHintDown can work out how many lines fit.
        listHeight = height;
        Game.textBox.drawing = true;
        Game.textBox.draw(hintLines, hintScroll, x, y, 0, height, g);
        Game.textBox.drawing = false;
    }

    /**
     * Strict bounds give the bottom-left button area that drawTopIcon paints. With a 320 high
     * screen and a 40 pixel button, y must exceed 280 and x lie strictly between 0 and the button
     * width.
     */
    public static boolean isLeftButtonHit(int dragX, int dragY)
    {
        if (dragY > ScreenMetrics.screenHeight - buttonBgHeight && dragX > 0 && dragX < buttonBgWidth)
            return true;

        return false;
    }

    /**
     * Mirrors isLeftButtonHit for the bottom-right area painted by drawBottomIcon.
     */
    public static boolean isRightButtonHit(int dragX, int dragY)
    {
        if (dragY > ScreenMetrics.screenHeight - buttonBgHeight && dragX > ScreenMetrics.screenWidth - buttonBgWidth && dragX < ScreenMetrics.screenWidth)
            return true;

        return false;
    }

    /**
     * Returns 0 or 1 for the two full-width rows below listTop, 2 to 4 for thirds of the panel
     * below them, and -1 elsewhere. Each row is three board tiles plus a third of the chain. For
     * example, boardHeight 16 and chain height 30 give 58, so with listTop 85 row 0 spans y 86 to
     * 142.
     */
    public static int hitTestMenu(int dragX, int dragY)
    {
        int itemHeight;
        itemHeight = boardHeight * 3 + chainImageHeight / 3;

        if (dragY > GameScreen.listTop)
        {
            // The comparisons are strict, so a touch exactly on a row boundary falls through to
            // the thirds test below.
            if (dragY > GameScreen.listTop && dragY < GameScreen.listTop + itemHeight)
                return 0;
            else if (dragY > GameScreen.listTop + itemHeight && dragY < GameScreen.listTop + (itemHeight << 1))
                return 1;
            else
            {
                int startX = (ScreenMetrics.screenWidth - panelWidth) >> 1;

                // Below the two rows the panel splits into thirds that return 2, 3 and 4: with
                // panelWidth 160 a touch at startX + 159 returns 4.
                if (dragX > startX && dragX < ScreenMetrics.screenWidth - startX)
                    return 2 + (dragX - startX) * 3 / panelWidth;

                return -1;
            }
        }
        else
        {
            return -1;
        }
    }

    // Draw hint animated functions .....


    public static void clearQueue()
    {
        // Marks all eight slots empty with the -9999 sentinel that layoutQueue and
        // drawHintAnimated skip.
        for (int i = 0; i < 8; i++)
            queuedItems[i] = -9999;

        queueCount = 0;
    }

    /**
     * Call this after showHintAnimated, since that method clears the queue.
     */
    public static void queueItem(int item)
    {
        queuedItems[queueCount] = item;
        queueCount++;
        if (queueCount > 7)
        {
            queueCount = 7;
        }
    }

    /**
     * Call this after queueing items, and only while hintLines is set. It places the icon row
     * below the hint lines and centres it on the sum of the icon widths. For example, two 30 pixel
     * clubs and one 20 pixel magic on a 240 wide screen give a total of 80 and a start of 80.
     */
    public static void layoutQueue()
    {
        int total = 0;
        int ww = 0;
        queueOffsetY = (hintLines.size() - 2) * Text.lineHeight;


        for (int i = 0; i < 8; i++)
        {
            if (queuedItems[i] != -9999)
            {
                ww = queuedItems[i] > 49 ? shopClubWidth : queuedItems[i] < 49 ? shopMagicWidth : 0;
                total += ww;
            }
        }
        queueStartX = (ScreenMetrics.screenWidth - total) >> 1;
    }

    /**
     * Wraps the text to the panel's inner width plus 10, then places the panel fully above the
     * screen, ready to fall at 30 pixels per update. The order matters: getHintLineCount needs the
     * new lines, and clearQueue runs after wrapping, so items must be queued afterwards.
     */
    public static void showHintAnimated(String hintText)
    {
        Game.textBox.reset();
        hintLines = null;
        hintScroll = 0;

        int w = panelWidth - (boardWidth << 1);
        int width = w + 10;

        hintLines = Game.textBox.wrap(hintText, width);
        hintY = -panelHeight;
        hintBounceY = 0;
        hintVelocity = 30;
        // Centres the text block vertically. With panelHeight 120, 4 counted lines and lineHeight
        // 12 this gives (120 - 48) >> 1 = 36.
        hintListHeight = (panelHeight - getHintLineCount() * Text.lineHeight) >> 1;
        clearQueue();
        hintActive = true;
        hintBounced = false;
        traderX = ScreenMetrics.screenWidth;
    }

    /**
     * Stops the animated hint and returns every animation field to its start state, so
     * drawHintAnimated draws nothing until the next showHintAnimated.
     */
    public static void resetHint()
    {
        Game.textBox.reset();
        hintLines = null;
        hintScroll = 0;
        hintY = -panelHeight;
        hintBounceY = 0;
        hintVelocity = 30;
        clearQueue();
        hintActive = false;
        hintBounced = false;
        traderX = ScreenMetrics.screenWidth;
    }

    /**
     * The panel falls until it passes the chain length less chainStep and one step, then reverses.
     * It reverses again on the next step up with half the speed. For example, with a 200 pixel
     * chain and chainStep 10 it falls to 180, rises to 150 at speed 15, then bounces at 180, 186,
     * 188 and 190 until the speed halves to 0 and it rests at 189.
     */
    public static void updateHintAnimation()
    {
        if (!hintActive)
            return;

        hintY += hintVelocity;

        if (hintVelocity < 0 && hintY < hintBounceY - (hintVelocity << 2))
        {
            hintVelocity = -hintVelocity;
            hintVelocity >>= 1;
        }

        if (hintY > chainLongHeight - chainStep - hintVelocity)
        {
            hintBounceY = hintY;
            hintVelocity = -hintVelocity;
            hintBounced = true;

        }

        // After the first bounce the trader slides 20 pixels per update until it is no longer
        // right of centre. On a 240 wide screen it stops at 120.
        if (hintBounced && traderX > ScreenMetrics.screenWidth >> 1)
        {
            traderX -= 20;
        }
    }

    /**
     * Paints a full frame for the animated hint: tiled background, panel, the two long chains
     * hanging down to chainStep below the panel top, the wrapped text, the queued item icons and
     * the trader. It does nothing while no hint is active.
     */
    public static void drawHintAnimated(Graphics g)
    {
        if (!hintActive)
            return;

        drawTiledBackground(g);

        drawPanel(panelX, hintY, panelWidth, panelHeight, g);

        if (chainLong != null)
        {
            g.drawImage(chainLong, sideMargin, hintY + chainStep - chainLongHeight, 0);
            g.drawImage(chainLong, ScreenMetrics.screenWidth - sideMargin - chainLongWidth, hintY + chainStep - chainLongHeight, 0);
        }

        int textX = panelX;
        int textY = hintY + hintListHeight;

        Game.textBox.drawing = true;
        // The text is indented by the width of one space from the panel's left edge.
        Game.textBox.draw(hintLines, hintScroll, textX + Text.stringWidth(" ", 0), textY, panelWidth, ScreenMetrics.screenHeight, g);
        Game.textBox.drawing = false;

        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        int ix;
        int iy;

        ix = queueStartX;
        iy = hintY + hintListHeight + queueOffsetY;

        // Icons are placed left to right from queueStartX, matching the widths layoutQueue added
        // up, so the row stays centred.
        for (int i = 0; i < 8; i++)
        {
            if (queuedItems[i] != -9999)
            {
                if (queuedItems[i] > 49)
                {
                    shopClubs.setFrame(queuedItems[i] - 50);
                    shopClubs.setPosition(ix, iy);
                    shopClubs.paint(g);
                    ix += shopClubWidth;
                }
                else if (queuedItems[i] < 49)
                {
                    shopMagic.setFrame(queuedItems[i]);
                    shopMagic.setPosition(ix, iy);
                    shopMagic.paint(g);
                    ix += shopMagicWidth;
                }
            }
        }

        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        if (GameScreen.traderImage != null)
        {
            // Half the trader's height plus 20 pixels is added, so it stands with its lower half
            // minus 20 pixels below the bottom edge. For example, a 100 pixel image on a 320 high
            // screen is drawn at y 250.
            g.drawImage(traderImage, traderX, ScreenMetrics.screenHeight - traderImage.getHeight() + (traderImage.getHeight() >> 1) - 20, 0);
        }
    }

    /**
     * Picks a hint text for the loading screen and sizes the loading panel. Below level 5, a
     * player with no games played gets HINT_1, and others get HINT_ with 2 plus
     * RandomGen.nextInt(level). From level 5 the key is HINT_ with 4 plus RandomGen.nextInt(12).
     */
    public static void showRandomHint(boolean hasHero, int textWidth)
    {
        int r;
        String hintStr = null;

        if (PlayerData.getLevel() < 5)
        {
            if (GameStats.getGamesPlayed() == 0)
            {
                hintStr = Game.texts.get("HINT_1");
            }

            else
            {
                r = 2 + RandomGen.nextInt(PlayerData.getLevel());
                hintStr = Game.texts.get("HINT_" + r);
            }
        }

        else
        {
            r = 4 + RandomGen.nextInt(12);
            hintStr = Game.texts.get("HINT_" + r);
        }

        Game.textBox.reset();
        hintLines = null;
        hintScroll = 0;

        hintWidth = textWidth;
        // Clearing the flag makes drawHintPanel animate the spinner until a later loader sets it
        // again.
        resourcesLoaded = false;

        hintLines = Game.textBox.wrap(hintStr, hintWidth);

        if (hasHero)
        {
            hintCentered = true;
            // Room for the wrapped lines plus three more lines and the spinner. For example, 5
            // lines with lineHeight 12 and a 20 pixel spinner give 116.
            hintBoxHeight = (hintLines.size() + 3) * Text.lineHeight + loadingHeight;
        }

        if (!hasHero)
        {
            // Without the hero text the box holds only the spinner and the continue prompt, and
            // drawHintPanel skips the lines.
            hintCentered = false;
            hintBoxHeight = 4 * Text.lineHeight + loadingHeight;
        }
    }

    public static void drawHintPanel(Graphics g)
    {
        // Subtraction binds before the shift, so this centres the box: (screenHeight -
        // hintBoxHeight) >> 1. This local hides the animated hint's field of the same name.
        int hintY = ScreenMetrics.screenHeight - hintBoxHeight >> 1;
        int panelColor = 0x051A2E;

        g.setColor(panelColor);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        drawPanel(10, hintY, ScreenMetrics.screenWidth - 20, hintBoxHeight, g);

        int loadY = hintY + Text.lineHeight;
        if (loadingSprite != null)
        {
            // The spinner advances one frame per draw and wraps at its sequence length. Once
            // loading is done it stays on its current frame.
            if (!resourcesLoaded)
            {
                animFrame++;

                if (animFrame >= loadingSprite.getFrameSequenceLength())
                    animFrame = 0;
            }

            loadingSprite.setFrame(animFrame);
            loadingSprite.setPosition((ScreenMetrics.screenWidth - loadingWidth) >> 1, loadY);
            loadingSprite.paint(g);

            loadY += loadingHeight + Text.lineHeight;
        }

        int textX = 0;
        if (GameScreen.hintLines != null && hintCentered)
        {
            textX = (ScreenMetrics.screenWidth - hintWidth) >> 1;
            Game.textBox.drawing = true;
            Game.textBox.draw(GameScreen.hintLines, hintScroll, textX, loadY, hintWidth, ScreenMetrics.screenHeight, g);
            Game.textBox.drawing = false;
            // Moves the prompt below the text by one line less than the number of wrapped lines.
            loadY += (GameScreen.hintLines.size() - 1) * Text.lineHeight;
        }

        // The prompt appears only after a loader has set resourcesLoaded again following
        // showRandomHint.
        if (resourcesLoaded)
        {
            String start = "PRESS TO CONTINUE";
            int startX = (ScreenMetrics.screenWidth - Text.stringWidth(start, 0)) >> 1;
            Text.draw(start, startX, loadY, 0, g);
        }
    }

}
