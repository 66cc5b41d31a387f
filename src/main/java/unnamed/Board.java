package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The 8x8 gem board of a battle, grid[column][row] with rows 1 to 8 (row 0 stays empty). A gem is
 * its kind 0 to 5 (health, shield, attack, mana, XP, power), drawn as that frame of
 * GameScreen.sphereSprite; frame 6 is the flash of a bursting gem. The board state is 0 idle, 1
 * busy (swap, burst, fall or refill playing) and 2 settled with matched gains waiting for
 * BattleScreen to commit them to the side that moved.
 */
public final class Board {
	public static int[][] grid = new int[8][9];
	/** Lines matched per gem kind since the last commit. */
	public static int[] matchCount = new int[6];
	/** Length of the longest line matched per gem kind since the last commit. */
	public static int[] matchBase = new int[6];
	/** Filled by BattleScreen when it commits: matchBase plus one per extra line. */
	public static int[] gains = new int[6];
	/** Set by a line of four or more; BattleScreen gives the same side another turn. */
	public static boolean extraTurn = false;
	/** 0 on a normal turn, 1 on an extra turn, which cannot earn another one. */
	public static int turnMode = 0;

	private static final int KINDS = 6;
	private static final int EMPTY = -1;
	private static final int BURST_FRAME = 6;

	private static final int PHASE_NONE = 0;
	private static final int PHASE_SWAP = 1;
	private static final int PHASE_SWAP_BACK = 2;
	private static final int PHASE_BURST = 3;
	private static final int PHASE_FALL = 4;

	private static final int BURST_TIME = 8;
	private static final int EFFECT_TIME = 8;
	private static final int MESSAGE_TIME = 40;
	private static final int MAX_MESSAGES = 4;

	/** The colours of the particles per gem kind. */
	private static final int[] COLORS = {0xd22202, 0xffdf00, 0x4ad202, 0x02b1d2, 0xd202b1, 0x4844f9};

	private static int cellWidth = 26;
	private static int cellHeight = 26;
	private static int particleSize = 3;

	private static int state = 0;
	private static int phase = PHASE_NONE;
	/** Drawing offsets of each gem from its resting place, moved back to 0 by the animations. */
	private static int[][] offsetX = new int[8][9];
	private static int[][] offsetY = new int[8][9];
	private static int[] swapCell = new int[4];
	private static boolean swapRevert = false;
	private static boolean[][] bursting = new boolean[8][9];
	private static int burstTimer = 0;
	private static int[][] positions = new int[64][2];

	/** Cell effect animations: frames left and the sprite (gem kind, or 6 for an explosion). */
	private static int[][] effectTimer = new int[8][9];
	private static int[][] effectKind = new int[8][9];

	private static int selectedCol = -1;
	private static int selectedRow = -1;
	private static int frameCounter = 0;

	private static String[] messageText = new String[MAX_MESSAGES];
	private static int[] messageAge = new int[MAX_MESSAGES];
	private static int messageCount = 0;

	/** The AI search: 0 find a move, 1 point at its target, 2 swap. */
	private static int aiStep = 0;
	private static boolean aiFound = false;
	private static boolean aiSwapped = false;
	private static int[] aiMove = new int[4];
	private static int[] bestMove = new int[4];
	private static int longestLine = 0;

	/**
	 * The cell size is BattleScreen's, set just before for the same screen, so the gems stand under
	 * its cursor. The board's top left corner is ScreenMetrics.itemWidth, ScreenMetrics.itemHeight.
	 */
	public static void applyScreenSize(int width, int height) {
		cellWidth = BattleScreen.cellWidth;
		cellHeight = BattleScreen.cellHeight;
		particleSize = cellWidth >> 3;
	}

	/**
	 * A new battle: a board without ready lines and with at least one move, nothing matched and
	 * nothing playing.
	 */
	public static void reset() {
		fillGrid();
		for(int col = 0; col < 8; col++) {
			for(int row = 0; row < 9; row++) {
				offsetX[col][row] = 0;
				offsetY[col][row] = 0;
				bursting[col][row] = false;
			}
		}
		phase = PHASE_NONE;
		state = 0;
		clearMatches();
		extraTurn = false;
		turnMode = 0;
		selectedCol = -1;
		selectedRow = -1;
		messageCount = 0;
		resetAi();
		clearEffects();
	}

	public static int getState() {
		return state;
	}

	public static void setState(int newState) {
		state = newState;
	}

	/**
	 * The picked gem, which bobs; -1, -1 for none.
	 */
	public static void setSelected(int col, int row) {
		selectedCol = col;
		selectedRow = row;
	}

	/**
	 * Swaps the gems of selection[0] and selection[1] (column, row, gem). With revert set, a swap
	 * that makes no line is swapped back when it has played.
	 */
	public static void swap(int[][] selection, boolean revert) {
		setSelected(-1, -1);
		startSwap(selection[0][0], selection[0][1], selection[1][0], selection[1][1], revert);
	}

	private static void startSwap(int col1, int row1, int col2, int row2, boolean revert) {
		swapCell[0] = col1;
		swapCell[1] = row1;
		swapCell[2] = col2;
		swapCell[3] = row2;
		swapRevert = revert;
		exchange(col1, row1, col2, row2);
		// Each gem is drawn from the cell it came from and slides to its new one.
		offsetX[col1][row1] = (col2 - col1) * cellWidth;
		offsetY[col1][row1] = (row2 - row1) * cellHeight;
		offsetX[col2][row2] = (col1 - col2) * cellWidth;
		offsetY[col2][row2] = (row1 - row2) * cellHeight;
		phase = PHASE_SWAP;
		state = 1;
	}

	private static void exchange(int col1, int row1, int col2, int row2) {
		int gem = grid[col1][row1];
		grid[col1][row1] = grid[col2][row2];
		grid[col2][row2] = gem;
	}

	/**
	 * Plays the board one frame: swap, burst of the matched lines, fall, refill and the lines the
	 * fall makes, until nothing moves. The state is 1 while anything plays, so a setState(0) in the
	 * middle only lasts until this call.
	 */
	public static void update() {
		if(phase == PHASE_NONE)
			return;
		state = 1;
		switch(phase) {
		case PHASE_SWAP:
			if(moveOffsets(Math.max(cellWidth >> 2, 2)))
				return;
			if(findLines()) {
				startBurst();
			} else if(swapRevert) {
				startSwap(swapCell[0], swapCell[1], swapCell[2], swapCell[3], false);
				phase = PHASE_SWAP_BACK;
			} else {
				phase = PHASE_FALL;
			}
			break;
		case PHASE_SWAP_BACK:
			if(moveOffsets(Math.max(cellWidth >> 2, 2)))
				return;
			// An AI swap that was undone searches again.
			if(aiSwapped) {
				aiSwapped = false;
				aiFound = false;
				aiStep = 0;
			}
			phase = PHASE_FALL;
			break;
		case PHASE_BURST:
			if(--burstTimer > 0)
				return;
			for(int col = 0; col < 8; col++) {
				for(int row = 1; row < 9; row++) {
					if(bursting[col][row]) {
						bursting[col][row] = false;
						grid[col][row] = EMPTY;
					}
				}
			}
			fall();
			break;
		case PHASE_FALL:
			if(moveOffsets(Math.max(cellHeight / 3, 2)))
				return;
			if(isRefillNeeded()) {
				refill();
			} else if(findLines()) {
				startBurst();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves every drawing offset step pixels towards 0; true while any is left.
	 */
	private static boolean moveOffsets(int step) {
		boolean moving = false;
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				offsetX[col][row] = approach(offsetX[col][row], step);
				offsetY[col][row] = approach(offsetY[col][row], step);
				if(offsetX[col][row] != 0 || offsetY[col][row] != 0)
					moving = true;
			}
		}
		return moving;
	}

	private static int approach(int value, int step) {
		if(value > 0)
			return value > step ? value - step : 0;
		if(value < 0)
			return value < -step ? value + step : 0;
		return 0;
	}

	/**
	 * The board has settled. Gains waiting give state 2, otherwise 0. A board left without any
	 * move is shuffled first.
	 */
	private static void finish() {
		phase = PHASE_NONE;
		if(findMove(false) <= 0) {
			shuffle();
			return;
		}
		state = 0;
		for(int kind = 0; kind < KINDS; kind++) {
			if(matchCount[kind] > 0)
				state = 2;
		}
	}

	/**
	 * Finds every line of three or more, counts it for its gem kind and marks its cells in a
	 * LineMarks. The marked cells, each once even where two lines cross, become the bursting cells.
	 */
	private static boolean findLines() {
		LineMarks marks = new LineMarks();
		boolean found = false;
		for(int row = 1; row < 9; row++) {
			int start = 0;
			for(int col = 1; col <= 8; col++) {
				if(col == 8 || grid[col][row] != grid[start][row]) {
					int length = col - start;
					if(length >= 3 && grid[start][row] != EMPTY) {
						countLine(grid[start][row], length);
						for(int i = start; i < col; i++)
							marks.placePiece(i, row);
						found = true;
					}
					start = col;
				}
			}
		}
		for(int col = 0; col < 8; col++) {
			int start = 1;
			for(int row = 2; row <= 9; row++) {
				if(row == 9 || grid[col][row] != grid[col][start]) {
					int length = row - start;
					if(length >= 3 && grid[col][start] != EMPTY) {
						countLine(grid[col][start], length);
						for(int i = start; i < row; i++)
							marks.placePiece(col, i);
						found = true;
					}
					start = row;
				}
			}
		}
		if(!found)
			return false;
		for(int i = 0; i < 64; i++) {
			positions[i][0] = -1;
			positions[i][1] = -1;
		}
		marks.collectPositions(positions);
		for(int i = 0; i < 64 && positions[i][0] != -1; i++)
			bursting[positions[i][0]][positions[i][1]] = true;
		return true;
	}

	private static void countLine(int kind, int length) {
		matchCount[kind]++;
		if(length > matchBase[kind])
			matchBase[kind] = length;
		if(length >= 4 && turnMode == 0)
			extraTurn = true;
	}

	/**
	 * The marked cells flash, play their gem's animation and throw particles, then empty.
	 */
	private static void startBurst() {
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				if(bursting[col][row]) {
					startEffect(col, row, grid[col][row]);
					spawnParticles(col, row, COLORS[grid[col][row]]);
				}
			}
		}
		burstTimer = BURST_TIME;
		phase = PHASE_BURST;
		state = 1;
	}

	private static void startEffect(int col, int row, int kind) {
		effectKind[col][row] = kind;
		effectTimer[col][row] = EFFECT_TIME;
	}

	private static void spawnParticles(int col, int row, int color) {
		int x = ScreenMetrics.itemWidth + col * cellWidth + (cellWidth >> 1);
		int y = ScreenMetrics.itemHeight + (row - 1) * cellHeight + (cellHeight >> 1);
		int floor = ScreenMetrics.itemHeight + 8 * cellHeight;
		// Velocities are tenths of a pixel: sideways up to 3 px, upwards 1 to 4 px, then gravity.
		for(int i = 0; i < 5; i++) {
			ParticlePool.spawn(x, y, floor, RandomGen.nextInt(61) - 30, -10 - RandomGen.nextInt(31), 0, 5, particleSize, color);
		}
	}

	/**
	 * Gems drop down their column onto the gems below; the empty cells end up on top.
	 */
	private static void fall() {
		for(int col = 0; col < 8; col++) {
			int target = 8;
			for(int row = 8; row >= 1; row--) {
				if(grid[col][row] == EMPTY)
					continue;
				if(row != target) {
					grid[col][target] = grid[col][row];
					offsetX[col][target] = offsetX[col][row];
					offsetY[col][target] = offsetY[col][row] - (target - row) * cellHeight;
					grid[col][row] = EMPTY;
					offsetX[col][row] = 0;
					offsetY[col][row] = 0;
				}
				target--;
			}
		}
		phase = PHASE_FALL;
		state = 1;
	}

	/**
	 * True while some cell of the board is empty.
	 */
	public static boolean isRefillNeeded() {
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				if(grid[col][row] == EMPTY)
					return true;
			}
		}
		return false;
	}

	/**
	 * Drops the gems onto the gems below and fills the empty cells on top with new gems falling
	 * in from above the board.
	 */
	public static void refill() {
		fall();
		for(int col = 0; col < 8; col++) {
			int empty = 0;
			while(empty < 8 && grid[col][empty + 1] == EMPTY)
				empty++;
			for(int row = 1; row <= empty; row++) {
				grid[col][row] = RandomGen.nextInt(KINDS);
				offsetX[col][row] = 0;
				offsetY[col][row] = -empty * cellHeight;
			}
		}
	}

	/**
	 * Fills the board at random so that no line is ready, until at least one move exists.
	 */
	private static void fillGrid() {
		do {
			for(int col = 0; col < 8; col++) {
				grid[col][0] = EMPTY;
				for(int row = 1; row < 9; row++) {
					int kind;
					do {
						kind = RandomGen.nextInt(KINDS);
					} while((col >= 2 && grid[col - 1][row] == kind && grid[col - 2][row] == kind)
							|| (row >= 3 && grid[col][row - 1] == kind && grid[col][row - 2] == kind));
					grid[col][row] = kind;
				}
			}
		} while(findMove(false) <= 0);
	}

	/**
	 * The cells a line through (col, row) would take: the horizontal and the vertical run each
	 * count when three or longer. The longest run is left in longestLine.
	 */
	private static int lineAt(int col, int row) {
		int kind = grid[col][row];
		if(kind == EMPTY)
			return 0;
		int across = 1;
		for(int i = col - 1; i >= 0 && grid[i][row] == kind; i--)
			across++;
		for(int i = col + 1; i < 8 && grid[i][row] == kind; i++)
			across++;
		int down = 1;
		for(int i = row - 1; i >= 1 && grid[col][i] == kind; i--)
			down++;
		for(int i = row + 1; i < 9 && grid[col][i] == kind; i++)
			down++;
		int cells = 0;
		if(across >= 3)
			cells += across;
		if(down >= 3)
			cells += down;
		if(across > longestLine)
			longestLine = across;
		if(down > longestLine)
			longestLine = down;
		return cells;
	}

	/**
	 * Tries every swap of two neighbours and keeps the best in bestMove. With rate unset it stops
	 * at the first move that makes a line. Returns the best score, 0 when no move exists. A line
	 * of four or more and a line of attack gems score extra; a small random part breaks ties.
	 */
	private static int findMove(boolean rate) {
		int best = 0;
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				for(int dir = 0; dir < 2; dir++) {
					int col2 = dir == 0 ? col + 1 : col;
					int row2 = dir == 0 ? row : row + 1;
					if(col2 > 7 || row2 > 8)
						continue;
					if(grid[col][row] == EMPTY || grid[col2][row2] == EMPTY || grid[col][row] == grid[col2][row2])
						continue;
					exchange(col, row, col2, row2);
					longestLine = 0;
					int first = lineAt(col, row);
					int second = lineAt(col2, row2);
					int score = first + second;
					if(score > 0) {
						if(longestLine >= 4)
							score += 10;
						if((first > 0 && grid[col][row] == 2) || (second > 0 && grid[col2][row2] == 2))
							score += 3;
						score += RandomGen.nextInt(3);
					}
					exchange(col, row, col2, row2);
					if(score > best) {
						best = score;
						bestMove[0] = col;
						bestMove[1] = row;
						bestMove[2] = col2;
						bestMove[3] = row2;
						if(!rate)
							return best;
					}
				}
			}
		}
		return best;
	}

	/**
	 * Called each frame: particles, cell animations, floating messages and the bob of the picked
	 * gem.
	 */
	public static void animate() {
		frameCounter++;
		ParticlePool.update();
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				if(effectTimer[col][row] > 0)
					effectTimer[col][row]--;
			}
		}
		for(int i = 0; i < messageCount; i++)
			messageAge[i]++;
		while(messageCount > 0 && messageAge[0] > MESSAGE_TIME)
			removeMessage();
	}

	private static void removeMessage() {
		for(int i = 1; i < messageCount; i++) {
			messageText[i - 1] = messageText[i];
			messageAge[i - 1] = messageAge[i];
		}
		messageCount--;
	}

	/**
	 * Draws the gems inside the board. Gems falling in from above are cut at the top edge.
	 */
	public static void paintGems(Graphics g) {
		Sprite sphere = GameScreen.sphereSprite;
		int left = ScreenMetrics.itemWidth;
		int top = ScreenMetrics.itemHeight;
		int padX = cellWidth - sphere.getWidth() >> 1;
		int padY = cellHeight - sphere.getHeight() >> 1;
		g.setClip(left, top, 8 * cellWidth, 8 * cellHeight);
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				int kind = grid[col][row];
				if(kind == EMPTY)
					continue;
				int frame = kind;
				if(phase == PHASE_BURST && bursting[col][row] && (burstTimer & 2) != 0)
					frame = BURST_FRAME;
				int x = left + col * cellWidth + offsetX[col][row] + padX;
				int y = top + (row - 1) * cellHeight + offsetY[col][row] + padY;
				if(col == selectedCol && row == selectedRow)
					y -= (frameCounter >> 1) & 1;
				sphere.setFrame(frame);
				sphere.setPosition(x, y);
				sphere.paint(g);
			}
		}
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	}

	/**
	 * Draws the cell animations, the particles and the floating messages over the board.
	 */
	public static void paintEffects(Graphics g) {
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				if(effectTimer[col][row] <= 0)
					continue;
				Sprite anim = effectSprite(effectKind[col][row]);
				anim.setFrame((EFFECT_TIME - effectTimer[col][row]) >> 1);
				anim.setPosition(ScreenMetrics.itemWidth + col * cellWidth + (cellWidth - anim.getWidth() >> 1),
						ScreenMetrics.itemHeight + (row - 1) * cellHeight + (cellHeight - anim.getHeight() >> 1));
				anim.paint(g);
			}
		}
		ParticlePool.render(g);
		int centerY = ScreenMetrics.itemHeight + 4 * cellHeight;
		for(int i = 0; i < messageCount; i++) {
			String text = messageText[i];
			int y = centerY - (messageAge[i] >> 1) + (i - messageCount + 1) * Text.lineHeight;
			Text.draw(text, ScreenMetrics.screenWidth - Text.stringWidth(text, 0) >> 1, y, 0, g);
		}
	}

	private static Sprite effectSprite(int kind) {
		switch(kind) {
		case 0:
			return GameScreen.liveAnim;
		case 1:
			return GameScreen.shieldAnim;
		case 2:
			return GameScreen.attackAnim;
		case 3:
			return GameScreen.manaAnim;
		case 4:
			return GameScreen.moneyAnim;
		case 5:
			return GameScreen.bustAnim;
		default:
			return GameScreen.explosionAnim;
		}
	}

	/**
	 * Stops the particles and cell animations. Messages stay, so the last one can still be drawn
	 * under the end dialogs.
	 */
	public static void clearEffects() {
		ParticlePool.reset();
		for(int col = 0; col < 8; col++) {
			for(int row = 0; row < 9; row++)
				effectTimer[col][row] = 0;
		}
	}

	/**
	 * Forgets the lines matched since the last commit.
	 */
	public static void clearMatches() {
		for(int kind = 0; kind < KINDS; kind++) {
			matchCount[kind] = 0;
			matchBase[kind] = 0;
			gains[kind] = 0;
		}
	}

	/**
	 * Floats the text of a key over the board for a while.
	 */
	public static void showMessage(String key) {
		if(messageCount == MAX_MESSAGES)
			removeMessage();
		messageText[messageCount] = Game.texts.get(key);
		messageAge[messageCount] = 0;
		messageCount++;
	}

	/**
	 * A new turn, or the same side moving again: no gem picked and the AI search starts over.
	 */
	public static void resetTurn() {
		setSelected(-1, -1);
		resetAi();
	}

	public static void resetAi() {
		aiStep = 0;
		aiFound = false;
		aiSwapped = false;
		BattleScreen.highlightCol = -1;
		BattleScreen.highlightRow = -1;
	}

	/**
	 * One step of the AI's move, called on each AI tick while the board is still: first it finds
	 * the best move and points at its gem, then at the gem to swap with, then it swaps. A board
	 * without a move is shuffled.
	 */
	public static void advanceAi() {
		if(aiSwapped || phase != PHASE_NONE)
			return;
		if(aiStep == 0) {
			if(findMove(true) <= 0) {
				shuffle();
				return;
			}
			for(int i = 0; i < 4; i++)
				aiMove[i] = bestMove[i];
			aiFound = true;
			BattleScreen.highlightCol = aiMove[0];
			BattleScreen.highlightRow = aiMove[1];
			aiStep = 1;
		} else if(aiStep == 1) {
			BattleScreen.highlightCol = aiMove[2];
			BattleScreen.highlightRow = aiMove[3];
			aiStep = 2;
		} else {
			performAiSwap();
		}
	}

	/**
	 * True while the AI has a move found but not yet made.
	 */
	public static boolean hasAiMove() {
		return aiFound && !aiSwapped;
	}

	/**
	 * True once the AI has made its swap; its lines are playing or settled.
	 */
	public static boolean hasAiMatch() {
		return aiSwapped;
	}

	/**
	 * Makes the AI's found move now.
	 */
	public static void performAiSwap() {
		if(!aiFound || aiSwapped)
			return;
		setSelected(-1, -1);
		startSwap(aiMove[0], aiMove[1], aiMove[2], aiMove[3], true);
		aiSwapped = true;
		aiStep = 3;
	}

	/**
	 * A spell breaks one gem; the gems above fall into its place. It counts as no line.
	 */
	public static void destroyCell(int col, int row) {
		if(breakGem(col, row))
			dropAfterBreak();
	}

	/**
	 * A spell turns one gem into the next kind; lines it makes are matched for the caster.
	 */
	public static void transformCell(int col, int row) {
		if(grid[col][row] == EMPTY)
			return;
		grid[col][row] = (grid[col][row] + 1) % KINDS;
		startEffect(col, row, grid[col][row]);
		spawnParticles(col, row, COLORS[grid[col][row]]);
		if(phase == PHASE_NONE) {
			// An empty fall ends at once and looks for lines.
			phase = PHASE_FALL;
			state = 1;
		}
	}

	public static void clearColumn(int col) {
		boolean broken = false;
		for(int row = 1; row < 9; row++) {
			if(breakGem(col, row))
				broken = true;
		}
		if(broken)
			dropAfterBreak();
	}

	public static void clearRow(int row) {
		boolean broken = false;
		for(int col = 0; col < 8; col++) {
			if(breakGem(col, row))
				broken = true;
		}
		if(broken)
			dropAfterBreak();
	}

	private static boolean breakGem(int col, int row) {
		if(grid[col][row] == EMPTY)
			return false;
		startEffect(col, row, BURST_FRAME);
		spawnParticles(col, row, COLORS[grid[col][row]]);
		grid[col][row] = EMPTY;
		bursting[col][row] = false;
		return true;
	}

	private static void dropAfterBreak() {
		// A burst in play drops the board itself when it ends.
		if(phase != PHASE_BURST)
			fall();
		state = 1;
	}

	/**
	 * Mixes the gems until no line is ready and a move exists (a fresh board after 200 tries),
	 * then lets the whole board fall in again.
	 */
	public static void shuffle() {
		int tries = 0;
		do {
			for(int i = 63; i > 0; i--) {
				int j = RandomGen.nextInt(i + 1);
				exchange(i >> 3, (i & 7) + 1, j >> 3, (j & 7) + 1);
			}
			tries++;
		} while(tries < 200 && (hasLine() || findMove(false) <= 0));
		if(tries == 200 && (hasLine() || findMove(false) <= 0))
			fillGrid();
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				offsetX[col][row] = 0;
				offsetY[col][row] = -8 * cellHeight;
				bursting[col][row] = false;
			}
		}
		phase = PHASE_FALL;
		state = 1;
	}

	private static boolean hasLine() {
		for(int col = 0; col < 8; col++) {
			for(int row = 1; row < 9; row++) {
				longestLine = 0;
				if(lineAt(col, row) > 0)
					return true;
			}
		}
		return false;
	}
}
