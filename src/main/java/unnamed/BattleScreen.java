/*
 * Runs one battle on an 8-by-8 swap-and-match board between the player and a computer opponent, as
 * a screen that the canvas drives through update, paint and the key and pointer callbacks. The
 * instance field state picks the mode: 0 shows a hint while resources load, 1 is play, 2 counts up
 * the results, 3 is the pause menu, 4 shows a keeper or boss message, and 6 to 9 are hint dialogs.
 * During play, update ticks the turn timer and advances Board, Opponent and PlayerData. It also
 * runs the opponent's AI and hands the turn over through nextTurn once all three report state 0.
 * Input builds swap selections and item uses, and the two commit methods turn the board's match
 * counts into stat changes. Nearly every field is static, so the constructor resets the per-battle
 * values, and layout constants come only from applyScreenSize.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen implements Screen {
	/**
	 * Vertical offset of the top ornaments and the background image; only some of the screen-size
	 * branches in applyScreenSize change it.
	 */
	private static int boardOffsetY = 0;
	/**
	 * Subtracted from GameScreen.statusTop to place the status row, so a negative value moves that
	 * row down (-8 adds 8 px).
	 */
	private static int topTrim = 0;
	/**
	 * Y of the life/mana icons, and the base for the number labels drawn over them.
	 */
	private static int lifeRowY = 0;

	/**
	 * Each branch matches one exact width/height pair, and every assigned field is static. A size
	 * with no branch therefore keeps the values from an earlier call, or the field initialisers
	 * (mostly 0) if there was none. Some branches (480x640, 480x854) set only part of the fields,
	 * and the rest carry over the same way. Cell sizes set here feed touch hit-testing as well as
	 * drawing: with 26-px cells the 8 columns span 208 px.
	 */
	public static void applyScreenSize(int width, int height) {
		// 176x220 layout: 18-px cells give a 144-px wide board.
		if(width == 176 && height == 220) {
			boardOffsetY = 0;
			topTrim = 8;
			lifeRowY = 10;
			titleOffset = 3;
			stepsY = 50;
			moneyX = 78;
			barRightX = 148;
			barLeftX = 14;
			barRowY = 1;
			barFullWidth = 14;
			enemyBarX = 122;
			playerBarX = 40;
			playerBarY = 1;
			barScale = 14;
			slideRange = 18;
			slideLimit = 50;
			cellWidth = 18;
			cellHeight = 18;
			levelTextX = 0;
			coinTextX = 127;
			levelTextY = 45;
			scoreColumnX = 35;
		}
		// 240x320 layout: 26-px cells and wider bar geometry than 176x220.
		if(width == 240 && height == 320) {
			boardOffsetY = 0;
			topTrim = 8;
			lifeRowY = 18;
			titleOffset = 0;
			stepsY = 75;
			moneyX = 106;
			cellWidth = 26;
			cellHeight = 26;
			slideRange = 24;
			slideLimit = 63;
			levelTextX = 11;
			coinTextX = 184;
			levelTextY = 68;
			barRightX = 202;
			barLeftX = 20;
			barRowY = 2;
			barFullWidth = 18;
			scoreColumnX = 70;
			enemyBarX = 167;
			playerBarX = 56;
			playerBarY = 2;
			barScale = 17;
		}
		// 240x400 layout: the extra height goes to a 50-px header and a 65-px board offset.
		// topTrim -8 also pushes the status row 8 px further down.
		if(width == 240 && height == 400) {
			headerY = 50;
			boardOffsetY = 65;
			topTrim = -8;
			lifeRowY = 85;
			titleOffset = 55;
			stepsY = 143;
			buttonInset = 10;
			hintOffset = 55;
			moneyX = 160;
			moneyX = 106;
			cellWidth = 26;
			cellHeight = 26;
			slideRange = 24;
			slideLimit = 63;
			levelTextX = 11;
			coinTextX = 184;
			levelTextY = 139;
			barRightX = 203;
			barLeftX = 20;
			barRowY = 51;
			barFullWidth = 20;
			scoreColumnX = 70;
			enemyBarX = 167;
			playerBarX = 56;
			playerBarY = 51;
			barScale = 17;
		}
		// 320x240 landscape: the only branch that sets iconMarginX, which shifts every side icon
		// 75 px inward so the portrait-style layout sits near the middle of the wider screen.
		if(width == 320 && height == 240) {
			iconMarginX = 75;
			boardOffsetY = 0;
			topTrim = 8;
			lifeRowY = 10;
			titleOffset = 3;
			stepsY = 50;
			moneyX = 150;
			barRightX = 217;
			barLeftX = 89;
			barRowY = 1;
			barFullWidth = 14;
			enemyBarX = 191;
			playerBarX = 116;
			playerBarY = 1;
			barScale = 14;
			slideRange = 18;
			slideLimit = 50;
			cellWidth = 18;
			cellHeight = 18;
			levelTextX = 75;
			coinTextX = 195;
			levelTextY = 45;
			scoreColumnX = 100;
		}
		// 360x640 layout with 39-px cells; buttonInset 85 lifts the bottom ornaments and the flag
		// midpoint computed from them.
		if(width == 360 && height == 640) {
			headerY = 50;
			boardOffsetY = 50;
			topTrim = -8;
			lifeRowY = 105;
			titleOffset = 50;
			stepsY = 190;
			buttonInset = 85;
			hintOffset = 55;
			cellWidth = 39;
			cellHeight = 39;
			moneyX = 160;
			slideRange = 40;
			slideLimit = 68;
			levelTextX = 24;
			coinTextX = 283;
			levelTextY = 178;
			barLeftX = 29;
			barRowY = 52;
			barRightX = 303;
			barFullWidth = 28;
			scoreColumnX = 55;
			enemyBarX = 249;
			playerBarX = 83;
			playerBarY = 52;
			barScale = 28;
		}
		// 480x640 sets only offsets and 39-px cells; bar, text and slide values stay at whatever
		// an earlier call or the initialisers left.
		if(width == 480 && height == 640) {
			boardOffsetY = 10;
			topTrim = -8;
			lifeRowY = 45;
			titleOffset = 50;
			stepsY = 120;
			cellWidth = 39;
			cellHeight = 39;
		}
		// 480x800 layout with 52-px cells, so the 8 columns span 416 px.
		if(width == 480 && height == 800) {
			headerY = 65;
			boardOffsetY = 65;
			topTrim = -8;
			lifeRowY = 115;
			titleOffset = 50;
			stepsY = 240;
			cellWidth = 52;
			cellHeight = 52;
			buttonInset = 65;
			hintOffset = 60;
			levelTextX = 36;
			coinTextX = 384;
			levelTextY = 222;
			barLeftX = 39;
			barRowY = 67;
			barRightX = 403;
			barFullWidth = 38;
			enemyBarX = 332;
			playerBarX = 110;
			playerBarY = 67;
			barScale = 38;
			moneyX = 220;
			scoreColumnX = 80;
		}
		// 480x854 sets no headerY, topTrim, lifeRowY, stepsY or moneyX, so those keep prior
		// values.
		if(width == 480 && height == 854) {
			boardOffsetY = 34;
			cellWidth = 54;
			cellHeight = 54;
			slideRange = 54;
			slideLimit = 91;
			levelTextX = 10;
			coinTextX = 390;
			levelTextY = 192;
			barLeftX = 41;
			barRowY = 11;
			barRightX = 387;
			barFullWidth = 52;
			scoreColumnX = 70;
		}
	}

	/**
	 * Called each frame; what it advances depends on state. States 1 to 9 end by requesting a
	 * repaint, and state 3 (pause) leaves everything frozen.
	 */
	public void update(long time) {
		switch(this.state) {
		// Loading state: the resourcesLoaded flag keeps the loading block from running again on
		// later frames. The screen stays in state 0 until a key release or tap reaches
		// processSelection and moves it to 1.
		case 0:
			if(!GameScreen.resourcesLoaded) {
			    GameScreen.loadGameResources();
			    GameScreen.loadHeroAndClub(PlayerData.getHero(), PlayerData.getClub());
			    // Bars are filled here so the first paint after loading already shows the hero's
			    // current values.
			    playerHpBar = PlayerData.getStatFill(0);
			    playerManaBar = PlayerData.getStatFill(1);
			    // Shield bar pixels are armor as a percentage of barFullWidth: armor 50 with
			    // barFullWidth 14 gives 7 px.
			    playerShieldBar = PlayerData.getArmor() * barFullWidth / 100;
			    enemyHpBar = Opponent.getHealthFill();
			    enemyManaBar = Opponent.getManaFill();
			    // Centers the background image. The subtraction binds before >>, so a 240-px
			    // screen and a 208-px image give (240-208)>>1 = 16.
			    titleX = ScreenMetrics.screenWidth - GameScreen.backgroundImage.getWidth() >> 1;
			    Game.sound.playSound(Game.gameMusic, -1);
			    GameScreen.resourcesLoaded = true;
			}
			canvas.repaint();
			break;
		case 1:
		{
		    // Phase 1 is the item panel. panelY moves down by panelVelocity per frame and is
		    // clamped to panelTargetY once it reaches or passes it.
		    if(phase == 1) {
		    	panelY = panelY + panelVelocity;
				if(panelY < panelTargetY)
					canvas.repaint();
				else {
					panelY = panelTargetY;
					canvas.repaint();
				}
		    }
		    // While the panel is open nothing below runs, so the turn timer, animations and AI are
		    // paused.
		    if(phase == 1)
				return;
		    // The timer counts wall-clock seconds: turnTimer drops by one only when the second
		    // value changes, however many frames pass within that second.
		    nowSeconds = System.currentTimeMillis() / 1000L;
		    if(nowSeconds != lastSecond) {
		    	lastSecond = nowSeconds;
				turnTimer--;
				// On timeout the timer restarts at turnLimit and the bar refills; timeUp is
				// consumed by the handoff check below once every animation is idle.
				if(turnTimer < 0) {
				    turnTimer = turnLimit;
				    barWidth = barMax;
				    timeUp = true;
				}
			}

			// The first two play frames estimate fps from the gap since MainCanvas.lastFrameTime,
			// and Math.max keeps a zero gap from dividing by zero. animStepFrames is frames per
			// bar pixel: 20 fps, a 30-s budget and a 76-px bar give 600/76 = 7.
			if (frameCount < 2){
				frameTimeMs = (int) (System.currentTimeMillis() - MainCanvas.lastFrameTime);
				fps = 1000 / Math.max(1, frameTimeMs);
				animStepFrames = fps * turnBudget / barMax;
				frameCount++;
			}

			animCounter++;

			// The test is >, so a step of 7 removes one pixel every 8 frames. The step is
			// recomputed from turnBudget, so a shorter budget set in nextTurn drains the bar
			// faster.
			if (animCounter > animStepFrames){
				barWidth -= 1;
				animCounter = 0;
				animStepFrames = fps * turnBudget / barMax;
			}

		    PlayerData.update();
		    Opponent.update();
		    Board.update();
		    // frameIndex cycles 0..6, and drawBoard uses frameIndex>>1, so the cursor sprite shows
		    // frames 0..3.
		    frameIndex++;
		    if(frameIndex > 6)
		      frameIndex = 0;
		    if(bounceActive) {
				slideOffset += slideStep;
				if(slideOffset > 3 * slideRange - 3) {
				    slideOffset = 3 * slideRange - 3;
				    phase = 2;
				}
				if(slideOffset <= 0) {
				    slideStep = 10;
				    bounceActive = false;
				    slidingIn = true;
				}
		    }
		    if(slidingIn) {
				panelX -= slideSpeed;
				if(panelX <= slideLimit) {
				    slidingIn = false;
				    panelX = slideLimit;
				    bounceActive = true;
				}
				if(panelX >= slideLimit + -5 * slideRange) {
				    panelX = slideLimit + -5 * slideRange;
				    slidingIn = false;
				    slideSpeed = 10;
				}
		    }
		    // Bars are re-read from the models every frame, so values assigned to them elsewhere
		    // last only until the next update.
		    refreshBars();

		    // pendingTurnFlag is 1 once a move has been made (a swap, a commit or the start of the
		    // opponent's turn). It becomes 2 when the board reports state 0, and only 2 lets the
		    // turn pass below.
		    if(pendingTurnFlag == 1 && Board.getState() == 0) {
				pendingTurnFlag = 2;
		    }
		    glowPhase += glowStep;
		    if(glowPhase > 14)
		        glowStep = -glowStep;
		    if(glowPhase == 0)
		        glowStep = -glowStep;
		    {
		    	// The turn passes only when board, opponent and player animations are all in state
		    	// 0. A timeout wins over a pending move and clears the flag so the move does not
		    	// cause a second handoff.
		    	int boardA = Board.getState();
		    	int oppA = Opponent.getState();
		    	int playerA = PlayerData.getAnimState();
		    	if(boardA == 0 && oppA == 0 && playerA == 0) {
		    		if(timeUp) {
						timeUp = false;
						pendingTurnFlag = 0;
						nextTurn();
					} else if(pendingTurnFlag == 2) {
					    pendingTurnFlag = 0;
					    nextTurn();
					}
		    	}
		    }
			{
				// The death check waits for the same idle state, so the final hit's animations
				// finish before the results start.
				int boardB = Board.getState();
				int oppB = Opponent.getState();
				int playerB = PlayerData.getAnimState();
				if(boardB == 0 && oppB == 0 && playerB == 0 && (PlayerData.isDead() || Opponent.isDead())) {
					// playerWon ends up true exactly when the opponent died. The results text, the
					// branch below and ShopScreen.setResult all read it as the win flag.
					playerWon = Opponent.isDead();
					boolean lost = PlayerData.isDead();
				    Game.sound.stopAll();
				    GameScreen.stopEffects();
				    if(lost) {
						Board.showMessage("YOU_LOSE");
						PlayerData.onDefeat();
						GameData.winStreak = 0;
						Game.sound.playSound(Game.loseSound, 1);
					} else {
					    GameData.winStreak++;
					    Game.sound.playSound(Game.winSound, 1);
					}
					// The win bonus comes from levelBonus when the player has a level bonus; a
					// loss zeroes it.
					int bonusBase = !PlayerData.hasLevelBonus() ? 0 : levelBonus(PlayerData.getLevel());
					int levelDiff = Opponent.getLevel() - PlayerData.getLevel();
					if(lost)
						bonusBase = 0;
					// The level gap adds or removes 20% of the base per level. A base of 450
					// against an opponent 2 levels higher gives 2*90 = 180 more, so 630. Six
					// levels lower gives -540+450 = -90, which the next line clamps to 0.
					int scaled = levelDiff * (bonusBase * 20 / 100);
					int scoreGain = scaled + bonusBase < 0 ? 0 : scaled + bonusBase;
					PlayerData.updateScore();
					updateScoreText();
					System.out.println((new StringBuffer()).append("actualne score: ").append(PlayerData.getScore()).toString());
					// Coins are credited and saved before the count-up animation. The count only
					// replays the change: [2] is this gain and [3] is any other growth since the
					// battle began, because [4] held the starting coins. Starting with 100 and
					// gaining 30 gives [3] = 130-30-100 = 0, and [4] counts from 100 to 130.
					GameData.coins += scoreGain;
					SaveData.saveGlobals();
					// -9999 marks rows with no number; the results paint skips them.
					resultValues[0] = -9999;
					resultValues[1] = -9999;
					resultValues[2] = scoreGain;
					resultValues[3] = GameData.coins - scoreGain - resultValues[4];
					if(lost) {
						// The revive price is a percentage of current coins: 200 coins and a roll
						// of 10 give 200*(5+10)/100 = 30.
						reviveCost = GameData.coins * (5 + RandomGen.nextInt(21)) / 100;
						// The revive hint shows the price of the last entry after sorting, so it
						// expects at least one virtual good.
						MainCanvas.sortVirtualGoods();
						GameScreen.resetHint();
						GameScreen.showHintAnimated((new StringBuffer()).append(Game.texts.get("REVIVE")).append(" ").append(MainCanvas.virtualGoods[MainCanvas.virtualGoods.length - 1].getPrice()).append(MainCanvas.virtualGoods[MainCanvas.virtualGoods.length - 1].getCurrency()).toString());
						Board.clearEffects();
						// State 6 waits for the left soft key (revive dialog) or the right soft
						// key (give up, state 8).
						state = 6;
					} else {
						int roll = RandomGen.nextInt(100);
						// The win panel is 11 text lines tall, or 16 when a bonus line and its
						// coin or flag image are added.
						panelHeight = 11 * Text.lineHeight;
						bonusKind = -1;
						if(PlayerData.hasLevelBonus()) {
							if(roll < 100) {
								statusText = Game.texts.get("GAIN_BONUS");
								// The bonus is an item (kind 1) when a coin flip allows it and the
								// player can receive one; otherwise it is coins worth level*8, so
								// level 5 gives 40.
								boolean typePick = RandomGen.nextInt(100) < 50;
								if(typePick && PlayerData.canReceiveItem())
									bonusKind = 1;
								else
									bonusKind = 0;
								if(bonusKind == 0)
									bonusAmount = PlayerData.getLevel() << 3;
								panelHeight = 16 * Text.lineHeight;
							}
						}
						// The reveal rectangle starts at zero size so state 2 can grow it outward
						// frame by frame.
						clipX = ScreenMetrics.screenWidth >> 1;
						clipY = ScreenMetrics.screenWidth >> 1;
						clipW = 0;
						clipH = 0;
						resultShown = false;
						// Reaching this branch means one side died and the player did not, so the
						// opponent died and playerWon is always true here.
						if(playerWon) {
							// Levels 19 and 36 unlock a keeper and show its text in state 4; the
							// next key press or tap moves on to the results count.
							if(levelId == 19) {
								GameScreen.setHintText(Game.texts.get("KEEPER_1"));
								state = 4;
								PlayerData.unlockKeeper(0);
								canvas.repaint();
							} else if(levelId == 36) {
								GameScreen.setHintText(Game.texts.get("KEEPER_2"));
								state = 4;
								PlayerData.unlockKeeper(1);
								canvas.repaint();
							} else if(levelId == PlayerData.getBossLevel(0) || levelId == PlayerData.getBossLevel(1)) {
								if(PlayerData.getBossLevel(0) == levelId) {
									PlayerData.onBossDefeated();
									// A boss slot still at 0 stores getDefeatedBossCount, read
									// after onBossDefeated has run. A stored 1 then shows the
									// first-boss text and any other value shows the second-boss
									// text.
									if(PlayerData.getBossState(0) == 0)
										PlayerData.setBossState(0, PlayerData.getDefeatedBossCount());
									if(PlayerData.getBossState(0) == 1)
										GameScreen.setHintText(Game.texts.get("BOSS1_DEFEATED"));
									if(PlayerData.getBossState(0) != 1)
										GameScreen.setHintText(Game.texts.get("BOSS2_DEFEATED"));
								}
								if(PlayerData.getBossLevel(1) == levelId) {
									PlayerData.onBossDefeated();
									if(PlayerData.getBossState(1) == 0)
										PlayerData.setBossState(1, PlayerData.getDefeatedBossCount());
									if(PlayerData.getBossState(1) == 1)
										GameScreen.setHintText(Game.texts.get("BOSS1_DEFEATED"));
									if(PlayerData.getBossState(1) != 1)
										GameScreen.setHintText(Game.texts.get("BOSS2_DEFEATED"));
								}
								state = 4;
								canvas.repaint();
							} else {
								// An ordinary win goes straight to the results count without the
								// message panel.
								state = 2;
							}
						}
					}
				}
			}
		    // The board animates every play frame, whichever side is moving.
		    Board.animate();
		    // commitPlayerPlacement returns at once unless the board is in state 2, so this call
		    // is polled every frame and applies gains only once a swap has resolved.
		    if(humanTurn)
		        commitPlayerPlacement();
		    // The label lets the AI branch stop early with break opponentTurn. Only this block is
		    // skipped; shaking, item events and the repaint below still run.
		    opponentTurn: {
		    if(enemyTurn) {

				// hoverTimer is 0 at the start of each opponent turn, because nextTurn resets it,
				// so the opponent is set to state 2 there.
				if(hoverTimer == 0)
				    Opponent.setState(2);
				if(Opponent.getState() != 1)
				{
				    boolean opponentTick;
				    // The AI acts on every 15th frame it is allowed to: the timer counts 1..15,
				    // then a tick fires and the timer restarts.
				    if(++hoverTimer >= 15) {
				        hoverTimer = 0;
				        opponentTick = true;
					} else
				        opponentTick = false;
				    if(opponentTick) {
					Opponent.setState(1);
					Board.advanceAi();
					// When the AI has produced a match, the board is refilled if needed, and gains
					// are committed once the board reaches state 2; resetting the board to 0 keeps
					// them from being committed twice.
					if(Board.hasAiMatch()) {
					    if(Board.isRefillNeeded())
							Board.refill();
					    if(Board.getState() == 2) {
							commitPlacement();
							Board.setState(0);
						}
				    }
					else if(Board.hasAiMove()) {
						// Attack strength grows with opponent level: 3 up to level 15, 4 for 16 to
						// 30, 5 from 31.
						int strength = 3;
						if(Opponent.getLevel() > 15 && Opponent.getLevel() < 31)
							strength = 4;
						else if(Opponent.getLevel() > 30)
							strength = 5;
						// AI type 0 spends its power on an attack when it can. Otherwise it waits
						// for the board to reach state 2 before committing.
						if(Opponent.getAiType() == 0) {
							if(Opponent.canAttack()) {
								Opponent.resetPower();
								Opponent.attack(strength);
								Opponent.setAttackAnim(0);
								Board.setState(0);
							} else {
								if(Board.isRefillNeeded())
									Board.refill();
								if(Board.getState() != 2)
							            break opponentTurn;
							    commitPlacement();
							}
						}
						// AI type 1 also makes its swap before the attack, and commits whenever
						// the board is in state 2.
						if(Opponent.getAiType() == 1) {
							if(Opponent.canAttack()) {
								Opponent.resetPower();
								Board.performAiSwap();
								Opponent.attack(strength);
								Opponent.setAttackAnim(0);
								Board.setState(0);
								Opponent.setAttackAnim(0);
								Board.setState(0);
							} else {
								if(Board.isRefillNeeded())
									Board.refill();
								if(Board.getState() == 2)
								    commitPlacement();
							}
						}
				    }
				}
				}
			}
		    }
			// A shaking opponent gets random offsets for 14 frames, then stops on the 15th.
			// drawBoard adds shakeX and shakeY to the background image position.
			if(Opponent.isShaking()) {
				blinkTimer++;
				if(blinkTimer < 15) {
				    shakeX = RandomGen.nextOffset(2);
				    shakeY = RandomGen.nextOffset(2);
				} else {
					Opponent.stopShaking();
				    blinkTimer = 0;
				}
			}
			// Phase 2 runs the item chosen in the panel, and its frame picks the effect. Instant
			// effects resolve and reset at once. Targeted ones set eventReady so keys and taps can
			// move the cursor, then act each time eventConfirmed is set.
			if(phase == 2) {
				firstTurn = false;
				int rewardType;
				if((rewardType = currentEvent.getFrame()) == 8) {
					// Damage binds as ((3*strength)/defense)>>2: strength 40 and defense 10 give
					// 12>>2 = 3. Frame 9 shifts by 1 instead, giving 6.
					PlayerData.attack(3 * Opponent.getStrength() / PlayerData.getDefense(3) >> 2);
					PlayerData.setAttackAnim(1);
					resetEvent();
				}
				if(rewardType == 9) {
				    PlayerData.attack(3 * Opponent.getStrength() / PlayerData.getDefense(3) >> 1);
				    PlayerData.setAttackAnim(1);
				    resetEvent();
				}
				// Destroys the cell under the cursor on each confirm until eventSteps, set by
				// startEvent (1 here), runs out.
				if(rewardType == 10) {
				    eventReady = true;
				    if(eventConfirmed) {
						eventConfirmed = false;
						Board.destroyCell(cursorCol, cursorRow);
						eventSteps--;
						if(eventSteps <= 0)
						    resetEvent();
				    }
				}
				// The same destroy effect as frame 10, but startEvent gives it 3 steps.
				if(rewardType == 11) {
				    eventReady = true;
				    if(eventConfirmed) {
						eventConfirmed = false;
						Board.destroyCell(cursorCol, cursorRow);
						eventSteps--;
						if(eventSteps <= 0)
						    resetEvent();
				    }
				}
				// Transforms the cursor cell, 3 times in total (steps from startEvent).
				if(rewardType == 12) {
				    eventReady = true;
				    if(eventConfirmed) {
						eventConfirmed = false;
						Board.transformCell(cursorCol, cursorRow);
						eventSteps--;
						if(eventSteps <= 0)
						    resetEvent();
				    }
				}
				if(rewardType == 13) {
				    eventReady = true;
				    if(eventConfirmed) {
						eventConfirmed = false;
						Board.transformCell(cursorCol, cursorRow);
						eventSteps--;
						if(eventSteps <= 0)
						    resetEvent();
				    }
				}
				if(rewardType == 14) {
				    // Moves whatever drainHealth(50) returns from the opponent to the player.
				    PlayerData.gainHealth(Opponent.drainHealth(50));
				    resetEvent();
				}
				if(rewardType == 15) {
				    PlayerData.gainMana(Opponent.drainMana(50));
				    resetEvent();
				}
				if(rewardType == 16) {
				    // Takes all the opponent's armor, then zeroes it, so the order of the two
				    // calls matters.
				    PlayerData.addArmor(Opponent.getArmor());
				    Opponent.resetArmor();
				    resetEvent();
				}
				if(rewardType == 17) {
				    PlayerData.addPower(Opponent.getPower());
				    Opponent.resetPower();
				    resetEvent();
				}
				if(rewardType == 18) {
				    Opponent.resetArmor();
				    resetEvent();
				}
				if(rewardType == 19) {
				    Opponent.resetPower();
				    resetEvent();
				}
				if(rewardType == 20) {
				    resetEvent();
				}
				// One confirm clears both the cursor's column and its row, then ends the event
				// regardless of eventSteps.
				if(rewardType == 21) {
				    eventReady = true;
				    if(eventConfirmed) {
						eventConfirmed = false;
						Board.clearColumn(cursorCol);
						Board.clearRow(cursorRow);
						resetEvent();
				    }
				}
				if(rewardType == 22) {
					Board.shuffle();
				    resetEvent();
				}
				// A half-strength version of frame 14: drains 25.
				if(rewardType == 1003) {
				    PlayerData.gainHealth(Opponent.drainHealth(25));
				    resetEvent();
				}
		    }
		    canvas.repaint();
		    return;
		}
	// Results count-up: each frame moves one unit from [2], and once that is empty from [3], into
	// [4]. A gain of 3 takes 3 frames, and [4] ends at the new coin total.
	case 2:
		if(resultValues[2] > 0) {
			resultValues[4]++;
		    resultValues[2]--;
		} else {
			if(resultValues[3] > 0) {
				resultValues[4]++;
				resultValues[3]--;
			}
		}
		// The reveal grows the clip by 24 px a side per frame, centered on the screen. It stops on
		// height when the panel is taller than the layout width, otherwise on width: a 200-px
		// width finishes after 9 frames (216 px).
		if(panelHeight > ShopScreen.layoutPanelWidth) {
			if(clipH >= panelHeight) {
				resultShown = true;
				canvas.repaint();
				return;
			}
		} else if(clipW >= ShopScreen.layoutPanelWidth) {
			resultShown = true;
			canvas.repaint();
			return;
		}
	    clipW += 24;
	    clipH += 24;
	    clipX = (ScreenMetrics.screenWidth >> 1) - (clipW >> 1);
	    clipY = (ScreenMetrics.screenHeight >> 1) - (clipH >> 1);
	    canvas.repaint();
	    return;
	// The pause menu freezes the battle; only input changes anything.
	case 3:
		return;
	// States 6 to 9 only animate the hint text; their choices come from processSelection.
	case 6:
		GameScreen.updateHintAnimation();
		canvas.repaint();
		return;
	case 7:
		GameScreen.updateHintAnimation();
		canvas.repaint();
		return;
	case 8:
		GameScreen.updateHintAnimation();
		canvas.repaint();
		return;
	case 9:
		GameScreen.updateHintAnimation();
		canvas.repaint();
		break;
	default:
		break;
	}
	}

	   /**
	    * Coin mode replaces the score and levels with turn and coin counts and ends the battle
	    * after turnsLeft turns.
	    */
	   private static boolean isCoinMode()
	  {
	    return MapScreen.getMode() == MapScreen.MODE_COINS;
	  }
	/**
	 * Applies the opponent's resolved match to the opponent. Each of the six slots gains its base
	 * plus one per extra match, and 0 if there was no match: base 3 with count 2 gives 4. Slot 0
	 * is health, 1 armor, 2 an attack on the player, 3 mana. Setting pendingTurnFlag to 1 lets the
	 * turn pass once everything is idle.
	 */
	private static void commitPlacement() {
		Opponent.setState(0);
		pendingTurnFlag = 1;
		int slot = 0;
		  while(slot < 6)
		  {
			  Board.gains[slot] = Board.matchCount[slot] > 0 ?  Board.matchBase[slot] + (Board.matchCount[slot] - 1) : 0;
			  if(slot == 0 && Board.gains[slot] != 0)
			  {
				  Opponent.addHealth(Board.gains[slot]);
				  enemyHpBar = Opponent.getHealthFill();
				  enemyStatsChanged = true;
				}
			  if(slot == 2 && Board.gains[slot] != 0)
			  {
				  Opponent.attack(Board.gains[slot]);
				  Opponent.setAttackAnim(0);
				  enemyStatsChanged = true;
				}
			  if(slot == 1 && Board.gains[slot] != 0)
			  {
				  Opponent.addArmor(Board.gains[slot]);
				  enemyShieldBar = Opponent.getArmor() * barFullWidth / 100;
				  enemyStatsChanged = true;
				}
			  if(slot == 3 && Board.gains[slot] != 0)
			  {
				  Opponent.addMana(Board.gains[slot]);
				  enemyManaBar = Opponent.getManaFill();
				  enemyStatsChanged = true;
				}
			  // Slot 4 accumulates the opponent's coins for coin mode. Slot 5 is held in
			  // enemyPendingPower and becomes opponent power in nextTurn.
			  if(slot == 4)
				   enemyCoins += Board.gains[slot];
			  if(slot == 5 && Board.gains[slot] != 0)
				   enemyPendingPower += Board.gains[slot];
			  // The three arrays are cleared per slot so the same match is not counted again by
			  // either commit method.
			  Board.gains[slot] = 0;
			  Board.matchCount[slot] = 0;
			  Board.matchBase[slot] = 0;
			  slot++;
		  }
	}
	/**
	 * The player's version of the commit. It does nothing until the board reaches state 2, then
	 * applies the same per-slot gain formula and sets the board back to 0 so the match is applied
	 * once.
	 */
	private void commitPlayerPlacement()
	  {
	    if(Board.getState() != 2)
	          return;
	    pendingTurnFlag = 1;
		int slot = 0;
	    while(slot < 6)
	    {
	      Board.gains[slot] = Board.matchCount[slot] > 0 ? Board.matchBase[slot] + (Board.matchCount[slot] - 1) : 0;
	      if(slot == 0 && Board.gains[slot] != 0)
	      {
	    	  PlayerData.addHealth(Board.gains[slot]);
	    	  playerHpBar = PlayerData.getStatFill(0);
	    	  gainedMoves += Board.gains[slot];
	    	  statsChanged = true;
	    	}
	      if(slot == 1 && Board.gains[slot] != 0)
	      {
	    	  // The player's armor gain is doubled by <<1, unlike the opponent's.
	    	  PlayerData.addArmor(Board.gains[slot] << 1);
	    	  playerShieldBar = PlayerData.getArmor() * barFullWidth / 100;
	    	  gainedTime += Board.gains[slot];
	    	  statsChanged = true;
	    	}
	      if(slot == 2 && Board.gains[slot] != 0)
	      {
	    	  PlayerData.attack(Board.gains[slot]);
	    	  PlayerData.setAttackAnim(1);
	    	  gainedSpells += Board.gains[slot];
	    	  statsChanged = true;
	    	}
	      if(slot == 3 && Board.gains[slot] != 0)
	      {
	    	  PlayerData.addMana(Board.gains[slot]);
	    	  playerManaBar = PlayerData.getStatFill(1);
	    	  gainedUnits += Board.gains[slot];
	    	  statsChanged = true;
	    	}
	      if(slot == 4 && Board.gains[slot] != 0)
	      {
	    	  // Slot 4 gives experience of level*5 + (gain-3)*level + (opponent level -
	    	  // level)*level, falling back to the raw gain when that is 0 or less. Level 4, gain
	    	  // 4, opponent 6 gives 20+4+8 = 32.
	    	  int base = PlayerData.getLevel() * 5 + (Board.gains[slot] - 3) * PlayerData.getLevel();
	        int amount;
	        if((amount = base + (Opponent.getLevel() - PlayerData.getLevel()) * PlayerData.getLevel()) <= 0)
	          amount = Board.gains[slot];
	    	  // The raw gain also counts toward playerCoins, which decides coin mode.
	    	  playerCoins += Board.gains[slot];
	    	  PlayerData.addExperience(amount);
	    	  gainedHp += Board.gains[slot];
	    	  statsChanged = true;
	    	}
				if(slot == 5 && Board.gains[slot] != 0)
				{
					// Slot 5 is held back and becomes player power in nextTurn.
					playerPendingPower += Board.gains[slot];
				    gainedBlocks += Board.gains[slot];
				}
			Board.gains[slot] = 0;
		    Board.matchCount[slot] = 0;
		    Board.matchBase[slot] = 0;
		    slot++;
	    }
	    // The score is refreshed after each commit so the header's padded text stays current.
	    PlayerData.updateScore();
	    updateScoreText();
	    Board.setState(0);
	  }
	/**
	 * Key-press handler, also called by the pointer and hide handlers after they set KeyHandler
	 * flags, so it reads only those flags.
	 */
	public void processKeys(){
		int boardA;
	      int oppA;
	      int playerA;
	      switch(state)
	      {
	      case 0:
	            break;
	      case 1:
	            // The left soft key toggles the item panel, only on the player's turn. An opening
	            // panel starts one panel height above the screen with velocity (target +
	            // height)/5. Target 50 and height 150 give 40 per frame, reaching 50 on the fifth
	            // update.
	            if(KeyHandler.leftSoftDown && humanTurn) {
	            	if(phase == 1)
	                    phase = 0;
	              else
	                    phase = 1;
	              if(phase == 1)
	                    panelY = -panelHeightPx;
	              panelVelocity = (panelTargetY + panelHeightPx) / 5;
	              canvas.repaint();
	            }
	            // The right soft key pauses (state 3) unless the panel is open.
	            if(KeyHandler.rightSoftDown)
	            {
	            	System.out.println("test");
	              if(phase == 1)
	                    return;
	              state = 3;
	              canvas.repaint();
	            }
	            if(phase == 0)
	            {
	            	// The cursor wraps: the column runs 0..7 and the row 1..8. The post-increment
	            	// compares the old value, so 7 going right becomes 0. Left and right need the
	            	// player's turn; up and down do not.
	            	if(KeyHandler.rightDown && humanTurn && cursorCol++ >= 7)
	                    cursorCol = 0;
	              if(KeyHandler.leftDown && humanTurn && cursorCol-- <= 0)
	                    cursorCol = 7;
	              if(KeyHandler.downDown && cursorRow++ >= 8)
	                    cursorRow = 1;
	              if(KeyHandler.upDown && cursorRow-- <= 1)
	                    cursorRow = 8;
	              boardA = Board.getState();
	              oppA = Opponent.getState();
	              playerA = PlayerData.getAnimState();
	              // Fire acts only on the player's turn with board, player and opponent all idle,
	              // so a swap cannot start during another animation.
	              if(KeyHandler.fireDown && humanTurn && boardA == 0 && playerA == 0 && oppA == 0)
	              {
	            	  firstTurn = false;
	            	  // selection[0] holds the first pick as column, row and gem, with -9999 for
	            	  // none. Picking the same cell again clears it.
	            	  if(selection[0][0] == cursorCol && selection[0][1] == cursorRow)
	            	  {
	            	        selection[0][0] = -9999;
	            	        selection[0][1] = -9999;
	            	        Board.setSelected(-1, -1);
	            	  } else
	            	  if(selection[0][0] == -9999 && selection[0][1] == -9999)
	            	  {
	            	        selection[0][0] = cursorCol;
	            	        selection[0][1] = cursorRow;
	    	                selection[0][2] = Board.grid[cursorCol][cursorRow];
	                        Board.setSelected(cursorCol, cursorRow);
	            	  } else
	            	  {
	                        Board.setSelected(-1, -1);
	                        if(!isAdjacent(selection, cursorCol, cursorRow))
	                        {
	                              selection[0][0] = cursorCol;
	                              selection[0][1] = cursorRow;
	            		          selection[0][2] = Board.grid[cursorCol][cursorRow];
	                              Board.setSelected(cursorCol, cursorRow);
	                        }
	                        // An adjacent cell completes the swap. Both picks are reset
	                        // afterwards, and pendingTurnFlag 1 lets the turn pass once the board
	                        // settles.
	                        if(isAdjacent(selection, cursorCol, cursorRow))
	                        {
	                              selection[1][0] = cursorCol;
	                              selection[1][1] = cursorRow;
	                              selection[1][2] = Board.grid[cursorCol][cursorRow];
	                              pendingTurnFlag = 1;
	                              Board.swap(selection, true);
	                              selection[0][0] = -9999;
	                              selection[0][1] = -9999;
	                              selection[0][2] = -9999;
	                              selection[1][0] = -9999;
	                              selection[1][1] = -9999;
	                              selection[1][2] = -9999;
	                        }
	                  }
	              }
	            }
	            // While an item waits for a target, the cursor moves without the turn check, and
	            // fire sets eventConfirmed for update to act on.
	            if(phase == 2 && eventReady)
	            {
	            	if(KeyHandler.rightDown && cursorCol++ >= 7)
	                    cursorCol = 0;
	            	if(KeyHandler.leftDown && cursorCol-- <= 0)
	                    cursorCol = 7;
	        	    if(KeyHandler.downDown && cursorRow++ >= 8)
	                    cursorRow = 1;
	        	    if(KeyHandler.upDown && cursorRow-- <= 1)
	                    cursorRow = 8;
	        	    if(KeyHandler.fireDown)
	                    eventConfirmed = true;
	            }
	            break;

	      case 2:
	            // resultIndex is clamped to 0..1 and does not wrap.
	            if(KeyHandler.upDown && --resultIndex < 0)
	                    resultIndex = 0;
	            if(KeyHandler.downDown && ++resultIndex > 1)
	                    resultIndex = 1;
	            // Fire moves on only after the count-up has finished. The lines after this block
	            // finish the count on any key press, so a first press skips the animation and a
	            // second fire shows the score text.
	            if(KeyHandler.fireDown && resultValues[2] == 0 && resultValues[3] == 0)
	            {
	                    // The text must contain [X]; the padded score from scoreBuf replaces those
	                    // three characters.
	                    String text = Game.texts.get("SCORE_TEXT");
	                    int indexOf = text.indexOf("[X]");
	                    textBuf.setLength(0);
	                    textBuf.append(text.substring(0, indexOf));
	                    textBuf.append(scoreBuf.toString());
	                    textBuf.append(text.substring(indexOf + 3, text.length()));
	                    GameScreen.showHintAnimated(textBuf.toString());
	                    state = 9;
	            }
	            resultValues[4] += resultValues[2] + resultValues[3];
	            resultValues[3] = 0;
	            resultValues[2] = 0;
	            break;

	      // Any key press leaves the keeper or boss message for the results count.
	      case 4:
	            state = 2;
	            break;

	      case 9:
	            break;
	      }
	}
	/**
	 * Expects a level of at least 1 and recurses once per level down to 1. Level 1 gives 150 + 50
	 * = 200, level 2 adds 100 (300), and level 3 adds 150 (450).
	 */
	private int levelBonus(int level)
	{
		 int i;
	     if(level == 1)
	           i = 150;
	     else
	           i = levelBonus(level - 1);
	     return i + levelStep * level;
	}
	/**
	 * Simulates a right soft press through processKeys, which pauses a running battle unless the
	 * item panel is open. In state 4 any key press, this one included, moves on to the results.
	 */
	public void onHide()
	{
		KeyHandler.fireDown = false;
		KeyHandler.leftSoftDown = false;
	    KeyHandler.rightSoftDown = true;
	    processKeys();
	    // Cleared again, or the release of the next key would still read it, e.g. reopen the
	    // submit form when the form gives the canvas back.
	    KeyHandler.rightSoftDown = false;
	}
	/**
	 * Grants the pending win bonus (coins or a free item slot), then replaces the current screen
	 * with the shop, releases battle resources and saves the player's slot. It follows the same
	 * steps as the state 9 left soft key except for that key's map-screen case.
	 */
	public static void leaveToShop()
	  {
	    if(bonusKind != -1)
	    {
	          if(bonusKind == 0)
	                    GameData.coins += bonusAmount;
	          else
	        	  PlayerData.setInventoryItem(PlayerData.getFreeItemSlot(), ShopScreen.spells[0]);
	    }
	    PlayerData.endBattle();
	    MainCanvas.currentScreen = new ShopScreen(canvas);
	    MainCanvas.battleScreen = null;
	    ShopScreen.setResult(playerWon);
	    GameScreen.releaseGameResources();
	    SaveData.savePlayer(PlayerData.getSlot());
	  }
	/**
	 * Key-release handler; touches in several states also end here after setting KeyHandler flags.
	 */
	public void processSelection()
	{
	  switch(state)
      {
      // The first release after loading starts play.
      case 0:
            state = 1;
            break;

      case 1:
            // In the open panel, up and down pick one of five inventory rows and left and right
            // pick tab 0 to 2; both clamp. Tabs 1 and 2 are the two quick slots, and shopCost
            // shows the cost of the selected quick item.
            if(phase == 1)
            {
            	if(KeyHandler.downDown)
            		if(++shopIndex > 4)
            			shopIndex = 4;
            	if(KeyHandler.upDown)
            		if(--shopIndex < 0)
            			shopIndex = 0;
            	if(KeyHandler.rightDown)
            		if(++shopTab > 2)
            			shopTab = 2;
            	if(KeyHandler.leftDown)
            		if(--shopTab < 0)
            			shopTab = 0;
            	shopCost = 0;
                if(shopTab == 1 && PlayerData.getQuickSlot1() != null)
                	shopCost = PlayerData.getItemCost(PlayerData.getQuickSlot1().getId());
                if(shopTab == 2 && PlayerData.getQuickSlot2() != null)
                	shopCost = PlayerData.getItemCost(PlayerData.getQuickSlot2().getId());
                canvas.repaint();
                if(KeyHandler.fireDown)
                {
                    // Using an inventory item applies the effect for its frame (0 to 7). The item
                    // is removed only when the frame was recognised, and the panel closes either
                    // way.
                    if(shopTab == 0)
                    {
                    	if(PlayerData.getInventoryItem(shopIndex) == null)
                            phase = 0;
                      if(PlayerData.getInventoryItem(shopIndex) != null)
                      {
                            boolean bought = false;
                            int i;
                            if((i = PlayerData.getInventoryItem(shopIndex).getFrame()) == 0)
                            {
                            	PlayerData.addHealth(3);
                            	playerHpBar = PlayerData.getStatFill(0);
                                bought = true;
                            }
                            if(i == 1)
                            {
                            	PlayerData.addHealth(5);
                            	playerHpBar = PlayerData.getStatFill(0);
                                bought = true;
                            }
                            if(i == 2)
                            {
                            	PlayerData.addMana(3);
                            	playerManaBar = PlayerData.getStatFill(1);
                                bought = true;
                            }
                            if(i == 3)
                            {
                            	PlayerData.addMana(5);
                            	playerManaBar = PlayerData.getStatFill(1);
                                bought = true;
                            }
                            if(i == 4)
                            {
                            	PlayerData.addPower(5);
                            	playerManaBar = PlayerData.getStatFill(1);
                                bought = true;
                            }
                            if(i == 5)
                            {
                            	PlayerData.addPower(10);
                            	playerManaBar = PlayerData.getStatFill(1);
                                bought = true;
                            }
                            if(i == 6)
                            {
                            	// Frames 6 and 7 add 1000 armor and set armor level 1 or 2; the
                            	// bar is rebuilt from the new armor.
                            	PlayerData.addArmor(1000);
                            	PlayerData.setArmorLevel(1);
                            	playerShieldBar = PlayerData.getArmor() * barFullWidth / 100;
                                bought = true;
                            }
                            if(i == 7)
                            {
                            	PlayerData.addArmor(1000);
                            	PlayerData.setArmorLevel(2);
                            	playerShieldBar = PlayerData.getArmor() * barFullWidth / 100;
                                bought = true;
                            }
                            if(bought)
                            {
                            	PlayerData.removeInventoryItem(shopIndex);
                            }
                            phase = 0;
                      }
                    }
                    else if(shopTab != 0)
                    {
                        // A quick slot starts its item through startEvent; an empty slot just
                        // closes the panel.
                        if(shopTab == 1)
                        {
                                if(PlayerData.getQuickSlot1() == null)
                                        phase = 0;
                                else
                                        startEvent(PlayerData.getQuickSlot1());
                        }
                        if(shopTab == 2)
                        {
                                if(PlayerData.getQuickSlot2() == null)
                                        phase = 0;
                                else
                                        startEvent(PlayerData.getQuickSlot2());
                        }
                    }
                }
                canvas.repaint();
                return;
            }
            break;

      case 2:
            // Key 1 on the results screen opens the top-score form.
            if(KeyHandler.key1Down) {
                    MainCanvas.showTopScoreForm();
                    return;
            }

            break;

      case 3:
            // The pause menu has two entries that wrap: 0 resumes play, and 1 stops all sound and
            // opens a new menu screen.
            if(KeyHandler.upDown && --menuIndex < 0)
                    menuIndex = 1;
            if(KeyHandler.downDown && ++menuIndex > 1)
                    menuIndex = 0;
            if(KeyHandler.fireDown && menuIndex == 0)
                    state = 1;
            if(KeyHandler.fireDown && menuIndex == 1)
            {
                    Game.sound.stopAll();
                    MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen(canvas, true, false);
            }
            canvas.repaint();
            return;

      case 6:
            // After a loss, the left soft key opens the revive dialog. The right soft key gives up
            // and shows the revive cost and score before state 8.
            if(KeyHandler.leftSoftDown)
                    MainCanvas.showReviveDialog();
            if(KeyHandler.rightSoftDown)
            {
                    GameScreen.resetHint();
                    textBuf.setLength(0);
                    textBuf.append(Game.texts.get("YOU_LOST")).append(": ").append(reviveCost).append(" ").append(Game.texts.get("COINS")).append(" \n").append(Game.texts.get("YOU_LOST")).append(": ").append(PlayerData.getScore()).append(" ").append("SCORE");
                    GameScreen.showHintAnimated(textBuf.toString());
                    state = 8;
            }
            break;

      case 7:
            // Ending coin mode: losing subtracts enemyCoins from the global coins, otherwise
            // playerCoins are added. A tie counts as a win because the test is strictly less than.
            if(KeyHandler.rightSoftDown)
            {
            	PlayerData.endBattle();
                GameScreen.releaseGameResources();
                MainCanvas.currentScreen = new ShopScreen(canvas);
                MainCanvas.battleScreen = null;
                if(playerCoins < enemyCoins)
                {
                	GameData.coins -= enemyCoins;
                    ShopScreen.setResult(false);
                } else
                {
                	GameData.coins += playerCoins;
                    ShopScreen.setResult(true);
                }
                SaveData.savePlayer(PlayerData.getSlot());
                return ;
            }
            break;

      case 8:
            // Giving up resets the score and charges reviveCost before going to the shop.
            if(KeyHandler.rightSoftDown)
            {
            	PlayerData.resetScore();
                PlayerData.endBattle();
                MainCanvas.currentScreen = new ShopScreen(canvas);
                MainCanvas.battleScreen = null;
                ShopScreen.setResult(playerWon);
                GameData.coins -= reviveCost;
                GameScreen.releaseGameResources();
                SaveData.savePlayer(PlayerData.getSlot());
                return;
            }
            break;

      case 9:
            if(KeyHandler.leftSoftDown)
            {
                    // When both boss states are nonzero, this key opens the map instead of the
                    // shop, and the bonus path below is skipped.
                    if(PlayerData.getBossState(1) != 0 && PlayerData.getBossState(0) != 0)
                    {
                            MainCanvas.currentScreen = MainCanvas.levelScreen = new MapScreen(canvas, playerWon);
                            MainCanvas.battleScreen = null;
                            return;
                    }
                    if(bonusKind != -1)
                    {
                            if(bonusKind == 0)
                                    GameData.coins += bonusAmount;
                            else
                            	PlayerData.setInventoryItem(PlayerData.getFreeItemSlot(), ShopScreen.spells[0]);
                    }
                    PlayerData.endBattle();
                    MainCanvas.currentScreen = new ShopScreen(canvas);
                    MainCanvas.battleScreen = null;
                    ShopScreen.setResult(playerWon);
                    GameScreen.releaseGameResources();
                    SaveData.savePlayer(PlayerData.getSlot());
            }
            // The right soft key stores the score to submit and opens the form.
            if(KeyHandler.rightSoftDown)
            {
            	GameData.submittedScore = PlayerData.getScore();
                MainCanvas.showTopScoreForm();
                return;
            }
            break;
      }
	}
	 /**
	  * Re-reads every bar from the models. Level-ups are checked only below level 40. Both frame
	  * counters cycle 0..7: pulseFrame compares before incrementing, so 7 becomes 8 and is then
	  * set to 0.
	  */
	 private static void refreshBars()
	  {
	    playerHpBar = PlayerData.getStatFill(0);
	    playerManaBar = PlayerData.getStatFill(1);
	    enemyHpBar = Opponent.getHealthFill();
	    enemyManaBar = Opponent.getManaFill();
	    playerShieldBar = PlayerData.getArmor() * barFullWidth / 100;
	    enemyShieldBar = Opponent.getArmor() * barFullWidth / 100;
	    if(PlayerData.getLevel() < 40){
	    	PlayerData.checkLevelUp();
	    }
	    if(++hoverFrame > 7)
	          hoverFrame = 0;
	    if(pulseFrame++ >= 7)
	          pulseFrame = 0;
	  }

	/**
	 * Paints according to state. Dialog and menu states draw the board first and dim it, so the
	 * battle stays visible behind them.
	 */
	public void paint(Graphics g) {
		 switch(this.state)
	     {
	     case 0:
	           GameScreen.drawHintPanel(g);
	           return;

	     case 1:
	           drawBoard(g);
	           return;

	     case 2:
	          // The results panel is centered and drawn through the growing clip from update,
	          // which produces the reveal.
	          int panelW = ShopScreen.layoutPanelWidth;
	          drawBoard(g);
	          GameScreen.dimScreen(g);
	          g.setClip(clipX, clipY, clipW, clipH);
	          GameScreen.drawPanel(ScreenMetrics.screenWidth - panelW >> 1, ScreenMetrics.screenHeight - panelHeight >> 1, panelW, panelHeight, g);
	          // Text appears only once the reveal is complete, and only after a win.
	          if(resultShown && playerWon)
	          {
	                  int textY = (ScreenMetrics.screenHeight - panelHeight >> 1) + Text.lineHeight;
	                  String label0 = resultLabels[0];
	                  Text.draw(label0, ScreenMetrics.screenWidth - Text.stringWidth(label0, 0) >> 1, textY, 0, g);
	                  String coinsLabel = Game.texts.get("COINS");
	                  Text.draw(coinsLabel, ScreenMetrics.screenWidth - Text.stringWidth(coinsLabel, 0) >> 1, textY + (Text.lineHeight << 1), 0, g);
	                  // Rows 1 to 4 put labels at scoreColumnX and right-align numbers to
	                  // screenWidth - scoreColumnX. Rows marked -9999 show only their label.
	                  for(int row = 1; row < 5; row++)
	                  {
	                		  String label = resultLabels[row];
	                		  int labelX;
	                		  if(row == 0) {
	                			  labelX = ScreenMetrics.screenWidth - Text.stringWidth(label, 0) >> 1;
	                		  } else {
	                			  labelX = scoreColumnX;
	                		  }
	                          Text.draw(label, labelX, textY + (row + 1) * Text.lineHeight, 0, g);
	                          if(resultValues[row] != -9999) {
	                                  String value = Integer.toString(resultValues[row]);
	                                  Text.draw(value, ScreenMetrics.screenWidth - scoreColumnX - Text.stringWidth(value, 0), textY + (row + 1) * Text.lineHeight, 0, g);
	                          }
	                  }

	                  String totalLabel = Game.texts.get("TOTAL_SC");
	                  Text.draw(totalLabel, ScreenMetrics.screenWidth - Text.stringWidth(totalLabel, 0) >> 1, textY + 7 * Text.lineHeight, 0, g);
	                  int scoreX = ScreenMetrics.screenWidth - Text.stringWidth(scoreText, 0) >> 1;
	                  Text.draw(scoreText, scoreX, textY + 8 * Text.lineHeight, 0, g);
	                  if(bonusKind != -1)
	                  {
	                    int bonusX = ScreenMetrics.screenWidth - Text.stringWidth(statusText, 0) >> 1;
	                    Text.draw(statusText, bonusX, textY + 10 * Text.lineHeight, 0, g);
	                    // The clip is widened first so the coin or flag image below the panel text
	                    // is not cut by the reveal clip.
	                    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	                    if(bonusKind == 0)
	                    {
	                      int coinX = ScreenMetrics.screenWidth - GameScreen.shopCoinsWidth >> 1;
	                      g.drawImage(GameScreen.shopCoins, coinX, textY + 11 * Text.lineHeight, 0);
	                      int amountX = ScreenMetrics.screenWidth - Text.stringWidth(Integer.toString(bonusAmount), 0) >> 1;
	                      Text.draw(Integer.toString(bonusAmount), amountX, textY + 11 * Text.lineHeight + GameScreen.shopCoinsHeight, 0, g);
	                    } else
	                    if(bonusKind == 1)
	                    {
	                      int flagX = ScreenMetrics.screenWidth - GameScreen.flagWidth >> 1;
	                      GameScreen.flagRed.setFrame(0);
	                      GameScreen.flagRed.setPosition(flagX, textY + 11 * Text.lineHeight);
	                      GameScreen.flagRed.paint(g);
	                    }
	                  }
	            }
	          return;

	      case 3:
	            // The pause box is 40 px narrower than the screen and a third of its height, with
	            // two selector rows centered vertically.
	            int menuW = ScreenMetrics.screenWidth - 40;
	            int menuH = ScreenMetrics.screenHeight / 3;
	            drawBoard(g);
	            GameScreen.dimScreen(g);
	            int itemW = menuW - 40;
	            GameScreen.drawPanel(ScreenMetrics.screenWidth - menuW >> 1, ScreenMetrics.screenHeight - menuH >> 1, menuW, menuH, g);
	            int itemX = ScreenMetrics.screenWidth - itemW >> 1;
	            int itemY = ScreenMetrics.screenHeight - (GameScreen.shopSelectorHeight << 1) >> 1;
	            int textPad = GameScreen.shopSelectorHeight - Text.lineHeight >> 1;
	            g.drawImage(GameScreen.chainLong, GameScreen.sideMargin, (ScreenMetrics.screenHeight - menuH >> 1) - GameScreen.chainLongHeight + GameScreen.chainImageHeight / 3, 0);
	            g.drawImage(GameScreen.chainLong, ScreenMetrics.screenWidth - GameScreen.chainLongWidth - GameScreen.sideMargin, (ScreenMetrics.screenHeight - menuH >> 1) - GameScreen.chainLongHeight + GameScreen.chainImageHeight / 3, 0);
	            for(int i = 0; i < 2; i++)
	            {
	              if(i == menuIndex) {
	                      GameScreen.drawSelectorOn(itemX, itemY + i * GameScreen.shopSelectorHeight, itemW, g);
	              } else {
	                      GameScreen.drawSelectorOff(itemX, itemY + i * GameScreen.shopSelectorHeight, itemW, g);
	              }
	              Text.draw(menuItems[i], ScreenMetrics.screenWidth - Text.stringWidth(menuItems[i], 0) >> 1, itemY + textPad + i * GameScreen.shopSelectorHeight, 0, g);
	            }
	            return;

	      case 4:
	              drawBoard(g);
	              g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	              GameScreen.dimScreen(g);
	              // The keeper or boss message uses a fixed 200-px panel whose height comes from
	              // panelHeight.
	              GameScreen.drawPanel(ScreenMetrics.screenWidth - 200 >> 1, ScreenMetrics.screenHeight - panelHeight >> 1, 200, panelHeight, g);
	              GameScreen.drawHintList(g, ScreenMetrics.screenWidth >> 1, ScreenMetrics.screenHeight - GameScreen.getHintLineCount() * Text.lineHeight >> 1, panelHeight);
	            return;

	      case 6:
	            drawBoard(g);
	            Board.paintEffects(g);
	            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	            GameScreen.drawHintAnimated(g);
	            GameScreen.drawTopIcon(1, g);
	            GameScreen.drawBottomIcon(11, g);
	            return;

	      case 7:
	            drawBoard(g);
	            Board.paintEffects(g);
	            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	            GameScreen.drawHintAnimated(g);
	            GameScreen.drawBottomIcon(1, g);
	            return;

	      case 8:
	            drawBoard(g);
	            Board.paintEffects(g);
	            g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	            GameScreen.drawHintAnimated(g);
	            GameScreen.drawBottomIcon(1, g);
	            return;

	      case 9:
	            drawBoard(g);
	            GameScreen.drawHintAnimated(g);
	            GameScreen.drawBottomIcon(1, g);
	            GameScreen.drawTopIcon(11, g);
	            break;
	      default:
	            break;
	      }
	}

	/**
	 * Paints the play field in layers, so order decides overlap. Backgrounds and ornaments come
	 * first, then the shaken background image, heroes, status icons, turn flags, board, timer bar,
	 * header and coin box. After them come the life/mana fills, labels, cursor, gems, shield and
	 * power bars, effects, and finally the dim and the item panel.
	 */
	private void drawBoard(Graphics g) {

	    // A solid fill first so areas no image covers are repainted each frame.
	    g.setColor(334382);
	    g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

		    if(GameScreen.bgTop != null)
		        g.drawImage(GameScreen.bgTop, 0, 0, 0);

			if(GameScreen.bgDown != null)
				g.drawImage(GameScreen.bgDown, 0, ScreenMetrics.screenHeight - GameScreen.bgDown.getHeight(), 0);


		    if(GameScreen.ornamentTopLeft != null && GameScreen.ornamentTopRight != null) {
				g.drawImage(GameScreen.ornamentTopLeft, 0, boardOffsetY - GameScreen.ornamentTopRight.getHeight(), 0);
				g.drawImage(GameScreen.ornamentTopRight, ScreenMetrics.screenWidth - GameScreen.ornamentTopRight.getWidth(), boardOffsetY - GameScreen.ornamentTopRight.getHeight(), 0);
			}

	    g.drawImage(GameScreen.backgroundImage, titleX + shakeX, shakeY + boardOffsetY, 0);
	    PlayerData.setXpBarPosition(GameScreen.heroX, GameScreen.heroY);
	    PlayerData.drawXpBar(g, humanTurn, false);
	    Opponent.paint(g, enemyTurn);


		GameScreen.shieldStatus.setFrame(0);
	    GameScreen.shieldStatus.setPosition(iconMarginX, headerY);
	    GameScreen.shieldStatus.paint(g);

	    GameScreen.shieldStatus.setFrame(1);
	    GameScreen.shieldStatus.setPosition(ScreenMetrics.screenWidth - GameScreen.shieldStatusWidth - iconMarginX, headerY);
	    GameScreen.shieldStatus.paint(g);

	    // statusY is the base for the level icons, the flag midpoint and the board top.
	    int statusY = 0 + (GameScreen.statusTop - topTrim);
	    GameScreen.levelStatus.setFrame(0);
	    GameScreen.levelStatus.setPosition(iconMarginX, statusY + hintOffset);
	    GameScreen.levelStatus.paint(g);
	    GameScreen.levelStatus.setFrame(1);
	    GameScreen.levelStatus.setPosition(ScreenMetrics.screenWidth - GameScreen.levelStatusWidth - iconMarginX, statusY + hintOffset);
	    GameScreen.levelStatus.paint(g);

	    g.drawImage(GameScreen.lifeManaImage, iconMarginX, lifeRowY, 0);
	    g.drawImage(GameScreen.lifeManaImage, ScreenMetrics.screenWidth - GameScreen.lifeManaWidth - iconMarginX, lifeRowY, 0);

	    if(GameScreen.ornamentLeft != null)
	          g.drawImage(GameScreen.ornamentLeft, iconMarginX, ScreenMetrics.screenHeight - GameScreen.ornamentRightHeight + 4 - buttonInset, 0);

	    if(GameScreen.ornamentRight != null)
	          g.drawImage(GameScreen.ornamentRight, ScreenMetrics.screenWidth - GameScreen.ornamentRightWidth - iconMarginX, ScreenMetrics.screenHeight - GameScreen.ornamentRightHeight + 4 - buttonInset, 0);

	    // Centers the turn flags between the bottom of the level icons and the top of the bottom
	    // ornaments. Everything after statusY inside the parentheses is halved, including the
	    // flag-height subtraction.
	    int buttonY = statusY + (ScreenMetrics.screenHeight - GameScreen.ornamentRightHeight + 4 - buttonInset - statusY + GameScreen.levelStatusHeight + hintOffset - GameScreen.flagHeight >> 1);

	    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

	    // Frame 1 of a flag marks the side whose turn it is.
	    if(humanTurn) {
	    	GameScreen.flagYellow.setFrame(1);
		}else{
			GameScreen.flagYellow.setFrame(0);
		}

		GameScreen.flagYellow.setPosition(iconMarginX, buttonY);
		GameScreen.flagYellow.paint(g);
	    if(enemyTurn) {
	    	GameScreen.flagRed.setFrame(1);
	    } else {
			GameScreen.flagRed.setFrame(0);
		}

		GameScreen.flagRed.setPosition(ScreenMetrics.screenWidth - GameScreen.flagWidth - iconMarginX, buttonY);
		GameScreen.flagRed.paint(g);

		// The board's top y is stored in ScreenMetrics.itemHeight here. The touch handlers read
		// it, so taps map to cells using the layout of the last paint.
		ScreenMetrics.itemHeight = statusY + (GameScreen.levelStatusHeight - 13 + titleOffset);
		g.drawImage(GameScreen.gameBoard, ScreenMetrics.screenWidth - GameScreen.gameBoardWidth >> 1, ScreenMetrics.itemHeight, 0);

		// The timer frame is built from pieces to span about 80 px. A piece 8 px wide gives
		// (80-16)/8 = 8 middle pieces plus two ends, centered. The yellow line inside starts 2 px
		// in and is barWidth long.
		int stepCount = (80 - (GameScreen.timeStatusWidth << 1)) / GameScreen.timeStatusWidth;
		int stepX = ScreenMetrics.screenWidth - (stepCount + 2) * GameScreen.timeStatusWidth >> 1;
		GameScreen.timeStatus.setFrame(0);
		GameScreen.timeStatus.setPosition(stepX, stepsY);
		GameScreen.timeStatus.paint(g);

		int s = 0;
        while(s < stepCount) {
            GameScreen.timeStatus.setFrame(1);
            GameScreen.timeStatus.setPosition(stepX + (s + 1) * GameScreen.timeStatusWidth, stepsY);
            GameScreen.timeStatus.paint(g);
            s++;
        }
        GameScreen.timeStatus.setFrame(2);
        GameScreen.timeStatus.setPosition(stepX + (stepCount + 1) * GameScreen.timeStatusWidth, stepsY);
        GameScreen.timeStatus.paint(g);
        g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setColor(16776960);
        g.fillRect(stepX + 2, stepsY + 2, barWidth, 1);

		int barRowBase = ScreenMetrics.itemHeight + GameScreen.gameBoardHeight;

		int moneyBoxX = ScreenMetrics.screenWidth - GameScreen.moneyStatusWidth >> 1;
        g.drawImage(GameScreen.moneyStatus, moneyBoxX, headerY, 0);
        g.setColor(0);
        g.fillRect(moneyBoxX + 9, headerY + 2, 10, 10);

		// The header shows the 7-digit score, or in coin mode the remaining turns.
		if (!isCoinMode()) {
			  int scoreLeft = ScreenMetrics.screenWidth - Text.stringWidth(scoreText, 0) >> 1;
			  Text.draw(scoreText, scoreLeft, headerY, 0, g);
		} else {
			  String turnText = (new StringBuffer()).append(Game.texts.get("TURN")).append(" ").append(turnsLeft).toString();
			  Text.draw(turnText, ScreenMetrics.screenWidth - Text.stringWidth(turnText, 0) >> 1, headerY, 0, g);
		}

	    // The coin box sits just below the board, and the clip keeps the coin text inside it.
	    int boxX = ScreenMetrics.screenWidth - GameScreen.moneyStatusWidth >> 1;
		g.setClip(boxX, barRowBase, GameScreen.moneyStatusWidth, GameScreen.moneyStatusHeight);
		g.drawImage(GameScreen.moneyStatus, boxX, barRowBase, 0);
		int moneyPad = GameScreen.moneyStatusHeight - Text.lineHeight >> 1;
		Text.draw(Integer.toString(GameData.coins), moneyX, barRowBase + moneyPad - 1, 0, g);

		int barTextY = lifeRowY + (GameScreen.lifeManaHeight - Text.lineHeight >> 1);
		// Player clips use GameScreen.hitPointHeight minus the
		// stored value, while opponent clips use the stored value itself.
		g.setClip(iconMarginX, lifeRowY, GameScreen.hitPointWidth, GameScreen.hitPointHeight - playerManaBar);
		g.drawImage(GameScreen.hitPointLeft, iconMarginX, lifeRowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(GameScreen.hitPointWidth + iconMarginX, lifeRowY, GameScreen.hitPointWidth, GameScreen.hitPointHeight - playerHpBar);
		g.drawImage(GameScreen.hitPointRight, GameScreen.hitPointWidth + iconMarginX, lifeRowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(ScreenMetrics.screenWidth - GameScreen.hitPointWidth - iconMarginX, lifeRowY, GameScreen.hitPointWidth, enemyHpBar);
		g.drawImage(GameScreen.hitPointRight, ScreenMetrics.screenWidth - GameScreen.hitPointWidth - iconMarginX, lifeRowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(ScreenMetrics.screenWidth - (GameScreen.hitPointWidth << 1) - iconMarginX, lifeRowY, GameScreen.hitPointWidth, enemyManaBar);
		g.drawImage(GameScreen.hitPointLeft, ScreenMetrics.screenWidth - (GameScreen.hitPointWidth << 1) - iconMarginX, lifeRowY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

		// Each number is centered in one half of its life/mana image: a half of 30 px and text 10
		// px wide give an offset of 10.
		textBuf.setLength(0);
		textBuf.append(PlayerData.getManaValue());
		int leftTextX = iconMarginX + ((GameScreen.lifeManaWidth >> 1) - Text.stringWidth(textBuf.toString(), 0) >> 1);
		Text.draw(textBuf.toString(), leftTextX, barTextY, 0, g);
		textBuf.setLength(0);
		textBuf.append(PlayerData.getHealthValue());
		int leftTextX2 = iconMarginX + ((GameScreen.lifeManaWidth >> 1) - Text.stringWidth(textBuf.toString(), 0) >> 1);
		Text.draw(textBuf.toString(), (GameScreen.lifeManaWidth >> 1) + leftTextX2, barTextY, 0, g);
		textBuf.setLength(0);
		textBuf.append(Opponent.getManaValue());
		int rightTextA = (GameScreen.lifeManaWidth >> 1) - Text.stringWidth(textBuf.toString(), 0) >> 1;
		Text.draw(textBuf.toString(), ScreenMetrics.screenWidth - GameScreen.lifeManaWidth + rightTextA - iconMarginX, barTextY, 0, g);
		textBuf.setLength(0);
		textBuf.append(Opponent.getHealthValue());
		int rightTextB = (GameScreen.lifeManaWidth >> 1) - Text.stringWidth(textBuf.toString(), 0) >> 1;
		Text.draw(textBuf.toString(), ScreenMetrics.screenWidth - GameScreen.lifeManaWidth + (GameScreen.lifeManaWidth >> 1) + rightTextB - iconMarginX, barTextY, 0, g);

		// Level labels, or coin counts in coin mode, are centered in infoWidth-wide columns that
		// start at levelTextX and coinTextX.
		if (!isCoinMode()) {
			textBuf.setLength(0);
			textBuf.append(Game.texts.get("LEVEL")).append(" ").append(PlayerData.getLevel());
			int levelX1 = infoWidth - Text.stringWidth(textBuf.toString(), 0) >> 1;
			Text.draw(textBuf.toString(), levelTextX + levelX1, levelTextY, 0, g);
			textBuf.setLength(0);
			textBuf.append(Game.texts.get("LEVEL")).append(" ").append(Opponent.getLevel());
			int levelX2 = infoWidth - Text.stringWidth(textBuf.toString(), 0) >> 1;
			Text.draw(textBuf.toString(), coinTextX + levelX2, levelTextY, 0, g);
		} else {
		    textBuf.setLength(0);
		    textBuf.append(Game.texts.get("COINS")).append(" ").append(playerCoins);
		    int coinX1 = infoWidth - Text.stringWidth(textBuf.toString(), 0) >> 1;
		    Text.draw(textBuf.toString(), levelTextX + coinX1, levelTextY, 0, g);
		    textBuf.setLength(0);
		    textBuf.append(Game.texts.get("COINS")).append(" ").append(enemyCoins);
		    int coinX2 = infoWidth - Text.stringWidth(textBuf.toString(), 0) >> 1;
		    Text.draw(textBuf.toString(), coinTextX + coinX2, levelTextY, 0, g);
		}

		if(humanTurn && phase != 1)
	    {
		    	g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		    	g.setColor(255);
		        GameScreen.cursorSprite.setFrame(frameIndex >> 1);
		        // Rows are numbered 1..8, so y subtracts one cell. Column 2, row 1 with 26-px
		        // cells draws at itemWidth+52, itemHeight.
		        GameScreen.cursorSprite.setPosition(ScreenMetrics.itemWidth + cursorCol * cellWidth, ScreenMetrics.itemHeight + cursorRow * cellHeight - 1 * cellHeight);
		        GameScreen.cursorSprite.paint(g);
		        // The first pick gets a filled cell plus its own cursor, so both picks are
		        // visible.
		        if(selection[0][0] != -9999)
		        {
		        	g.setColor(6393528);
		            g.fillRect(ScreenMetrics.itemWidth + selection[0][0] * cellWidth, ScreenMetrics.itemHeight + selection[0][1] * cellHeight - 1 * cellHeight, cellWidth, cellHeight);
		            GameScreen.cursorSprite.setFrame(frameIndex >> 1);
		            GameScreen.cursorSprite.setPosition(ScreenMetrics.itemWidth + selection[0][0] * cellWidth, ScreenMetrics.itemHeight + selection[0][1] * cellHeight - 1 * cellHeight);
		            GameScreen.cursorSprite.paint(g);
		        }
	    }

		// The opponent's highlight is drawn only while both coordinates are set; nextTurn clears
		// them to -1.
		if(enemyTurn && (highlightCol != -1 && highlightRow != -1))
	    {
	    	g.setClip(ScreenMetrics.itemWidth + highlightCol * cellWidth, ScreenMetrics.itemHeight + highlightRow * cellHeight - 1 * cellHeight, cellWidth, cellHeight);
	    	g.setColor(16711680);
	    	g.fillRect(ScreenMetrics.itemWidth + highlightCol * cellWidth, ScreenMetrics.itemHeight + highlightRow * cellHeight - 1 * cellHeight, cellWidth, cellHeight);
	        GameScreen.cursorSprite.setFrame(frameIndex >> 1);
	        GameScreen.cursorSprite.setPosition(ScreenMetrics.itemWidth + highlightCol * cellWidth, ScreenMetrics.itemHeight + highlightRow * cellHeight - 1 * cellHeight);
	        GameScreen.cursorSprite.paint(g);
	    }

		Board.paintGems(g);

		// The player's shield bar grows rightward from barLeftX. The enemy's clip is anchored at
		// barRightX + barFullWidth, so it grows leftward from the right end.
		g.setClip(barLeftX, barRowY, playerShieldBar, GameScreen.shieldBarHeight);
		g.drawImage(GameScreen.shieldBar, barLeftX, barRowY, 0);
		g.setClip(barRightX + barFullWidth - enemyShieldBar, barRowY, enemyShieldBar, GameScreen.shieldBarHeight);
		g.drawImage(GameScreen.shieldBar, barRightX, barRowY, 0);

		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		// Power bars are barScale*power/10 wide, so power 10 fills barScale: power 5 with scale 14
		// gives 7 px. The enemy bar is anchored at its right end.
		int playerBarW = barScale * PlayerData.getPower() / 10;
		g.setClip(playerBarX, playerBarY, playerBarW, GameScreen.shieldBarHeight);
		g.drawImage(GameScreen.boostBar, playerBarX, playerBarY, 0);
		int enemyBarW = barScale * Opponent.getPower() / 10;
		g.setClip(enemyBarX + barScale - enemyBarW, playerBarY, enemyBarW, GameScreen.shieldBarHeight);
		g.drawImage(GameScreen.boostBar, enemyBarX, playerBarY, 0);
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		// The recomputed enemy shield width is used from the next frame on.
		enemyShieldBar = Opponent.getArmor() * barFullWidth / 100;
		g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		Board.paintEffects(g);
	    GameScreen.drawTopIcon(12, g);
	    GameScreen.drawBottomIcon(7, g);

		// The dim is drawn before the panel so only the panel stays bright.
		if(phase == 1)
	    	GameScreen.dimScreen(g);

		drawShopPanel(g, panelY);
	}
	  /**
	   * Draws the item panel only in phase 1: a header row above panelTop with the menu icon, five
	   * inventory slots in a column, and the two quick slots. A lock image marks quick items that
	   * are locked or unaffordable, and the cost text and XP bar sit under the back image.
	   */
	  private static void drawShopPanel(Graphics g, int panelTop)
	  {
	    if(phase != 1)
	          return;
	    int abilityOffX = slotWidth - GameScreen.iconItemsWidth >> 1;
	    int abilityOffY = GameScreen.shopSelectorHeight - GameScreen.iconItemsHeight >> 1;
	    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	    int iconOffX = slotWidth - GameScreen.shopMagicWidth >> 1;
	    int iconOffY = GameScreen.shopSelectorHeight - GameScreen.shopMagicHeight >> 1;
	    int rowY = panelTop + (GameScreen.shopSelectorHeight >> 1);
	    int slotXStart = panelLeft + 2;
	    GameScreen.drawPanel(panelLeft, panelTop - panelRowHeight, panelWidth, panelRowHeight, g);
	    GameScreen.drawPanel(panelLeft, panelTop, panelWidth, panelHeightPx, g);
	    g.drawImage(GameScreen.chainLong, GameScreen.sideMargin, panelTop - GameScreen.chainLongHeight + GameScreen.chainImageHeight / 3 - panelRowHeight, 0);
	    g.drawImage(GameScreen.chainLong, ScreenMetrics.screenWidth - GameScreen.chainLongWidth - GameScreen.sideMargin, panelTop - GameScreen.chainLongHeight + GameScreen.chainImageHeight / 3 - panelRowHeight, 0);
	    GameScreen.iconsMenu.setFrame(12);
	    GameScreen.iconsMenu.setPosition(ScreenMetrics.screenWidth - GameScreen.iconsMenuWidth >> 1, panelTop - panelRowHeight + (panelRowHeight - GameScreen.iconsMenuHeight >> 1));
	    GameScreen.iconsMenu.paint(g);
	    for(int slot = 0; slot < slotCount; slot++)
	    {
	      GameScreen.drawSelectorOff(slotXStart, rowY, slotWidth, g);
	      GameScreen.iconItems.setFrame(1);
	      GameScreen.iconItems.setPosition(slotXStart + abilityOffX, rowY + abilityOffY);
	      GameScreen.iconItems.paint(g);
	      if(shopTab == 0 && slot == shopIndex)
	        GameScreen.drawSelectorOn(slotXStart, rowY, slotWidth, g);
	      if(PlayerData.getInventoryItem(slot) != null)
	      {
	        GameScreen.shopMagic.setFrame(PlayerData.getInventoryItem(slot).getFrame());
	        GameScreen.shopMagic.setPosition(slotXStart + iconOffX, rowY + iconOffY);
	        GameScreen.shopMagic.paint(g);
	      }
	      rowY += GameScreen.shopSelectorHeight;
	    }

	    // The quick slots share the row of the last inventory slot, drawn from panelX to its
	    // right.
	    int bottomRowY = rowY - GameScreen.shopSelectorHeight;
	    for(int col = 0; col < 2; col++) {
	      GameScreen.drawSelectorOff(panelX + col * slotWidth, bottomRowY, slotWidth, g);
	      if(shopTab != 0 && col == shopTab - 1)
	        GameScreen.drawSelectorOn(panelX + col * slotWidth, bottomRowY, slotWidth, g);
	      if(PlayerData.getQuickSlot1() != null) {
	        GameScreen.shopMagic.setFrame(PlayerData.getQuickSlot1().getFrame());
	        GameScreen.shopMagic.setPosition(panelX + iconOffX, bottomRowY + iconOffY);
	        GameScreen.shopMagic.paint(g);
	        if(PlayerData.isItemLocked() || !PlayerData.canAfford(PlayerData.getItemCost(PlayerData.getQuickSlot1().getId())))
	          g.drawImage(GameScreen.lockItem, panelX + iconOffX, bottomRowY + iconOffY, 0);
	      }
	      if(PlayerData.getQuickSlot2() != null) {
	        GameScreen.shopMagic.setFrame(PlayerData.getQuickSlot2().getFrame());
	        GameScreen.shopMagic.setPosition(panelX + iconOffX + slotWidth, bottomRowY + iconOffY);
	        GameScreen.shopMagic.paint(g);
	        if(PlayerData.isItemLocked() || !PlayerData.canAfford(PlayerData.getItemCost(PlayerData.getQuickSlot2().getId())))
	          g.drawImage(GameScreen.lockItem, panelX + iconOffX + slotWidth, bottomRowY + iconOffY, 0);
	      }
	    }
	    // shopCost is nonzero only when a quick-slot tab with an item is selected, so the cost
	    // line shows just then.
	    g.drawImage(GameScreen.shopBack, shopBackX, panelTop + (GameScreen.shopSelectorHeight >> 1), 0);
	    if(shopCost != 0) {
	      textBuf.setLength(0);
	      textBuf.append(Game.texts.get("MN_CONS")).append(" ").append(shopCost);
	      int costX = GameScreen.shopBackWidth - Text.stringWidth(textBuf.toString(), 0) >> 1;
	      Text.draw(textBuf.toString(), shopBackX + costX, panelTop + (GameScreen.shopSelectorHeight >> 1) + GameScreen.shopBackHeight, 0, g);
	    }
	    GameScreen.drawTopIcon(4, g);
	    g.setClip(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
	    PlayerData.setXpBarPosition(shopBackX + 5, panelTop + (GameScreen.shopSelectorHeight >> 1) + GameScreen.shopBackHeight - GameScreen.xpBar.getHeight() - 2);
	    PlayerData.drawXpBar(g, false, true);
	  }

	  /**
	   * Callers reach it only after a first pick exists, since Board.grid is indexed with it. It
	   * is false when the cell holds the same gem as the first pick, and otherwise true only for
	   * the four orthogonal neighbours. From (3,4), the cell (3,5) is adjacent and (4,5) is not.
	   */
	  private static boolean isAdjacent(int selection[][], int xCord, int yCord)
	  {
	    boolean answer = false;
	    if(Board.grid[selection[0][0]][selection[0][1]] == Board.grid[xCord][yCord])
	      return answer;
	    else if(selection[0][0] == xCord && (selection[0][1] - 1 == yCord || selection[0][1] + 1 == yCord))
	      answer = true;
	    else if(selection[0][1] == yCord && (selection[0][0] - 1 == xCord || selection[0][0] + 1 == xCord))
	      answer = true;
	    return answer;
	  }

	  /**
	   * Hands the turn to the other side and resets per-turn state. Every turnLimit turns it
	   * shortens the turn time. It applies pending power, keeps the same side for an extra turn,
	   * and in coin mode ends the battle when the player's turns run out.
	   */
	  private void nextTurn()
	  {
	    PlayerData.updateScore();
	    updateScoreText();
	    if(enemyTurn)
	    {
	    	Board.resetAi();
	    	PlayerData.clearTurnEffects();
	    }
	    turnCounter++;
	    // Every turnLimit turns the time limit drops by 5 from 30 to a floor of 10. At difficulty
	    // 0 the cuts fall at turns 20, 40, 60 and 80, the last reaching 10; berserk starts at the
	    // next cut (turn 100), because berserkCount must already be 1.
	    if(turnCounter % turnLimit == 0)
	    {
	    	turnLimitMax -= 5;
	    	System.out.println("TOTAL_TURN_TIME_MIN: 10");
	      if(turnLimitMax <= 10)
	      {
	      	turnLimitMax = 10;
	        if(berserkCount >= 1)
	        {
	        	PlayerData.enableBerserk();
	        	Opponent.enableBerserk();
	        	Board.showMessage("BERSERK");
	        }
	        berserkCount++;
	      }
	    }
	    // The timer, bar and budget restart from the new limit; update derives the bar's drain
	    // speed from turnBudget.
	    turnTimer = turnLimitMax;
	    barWidth = barMax;
	    turnBudget = turnLimitMax;
	    Board.resetTurn();

	    Board.turnMode = 0;
	    // Power is zeroed for a side that gained any stat this turn, and then its pending slot-5
	    // gains are added, so a turn with both ends holding only the new power.
	    if(statsChanged)
	    {
		PlayerData.resetPower();
		statsChanged = false;
	    }
	    if(enemyStatsChanged)
	    {
	      Opponent.resetPower();
	      enemyStatsChanged = false;
	    }
	    Opponent.addPower(enemyPendingPower);
	    enemyPendingPower = 0;
	    PlayerData.addPower(playerPendingPower);
	    playerPendingPower = 0;
	    // An extra turn keeps the current side and switches the board to turnMode 1, returning
	    // before the sides swap.
	    if(Board.extraTurn)
	    {
	    	Board.extraTurn = false;
	    	Board.turnMode = 1;
	    	Board.clearMatches();
	    	Board.resetTurn();
	    	Board.showMessage("EXTRA_TURN");
	    	return;
	    }
	    Board.clearMatches();
	    enemyTurn = !enemyTurn;
	    humanTurn = !humanTurn;
	    // The first handoff always gives the turn to the player. In coin mode each return to the
	    // player uses up a turn, with a floor of 0.
	    if(firstTurn)
	    {
	    	firstTurn = false;
	    	enemyTurn = false;
	    	humanTurn = true;
	    } else
	    if(humanTurn && isCoinMode()) {
	    	if(--turnsLeft < 0)
	    		turnsLeft = 0;
	    }
	    hoverTimer = 0;
	    highlightCol = -1;
	    highlightRow = -1;
	    // The opponent's turn starts with the flag at 1, the value a swap sets, so it can pass
	    // back once everything is idle.
	    if(enemyTurn)
	    	pendingTurnFlag = 1;
	    // When coin mode runs out of turns, a summary of both coin totals and the outcome appears
	    // and state 7 waits for the right soft key.
	    if(humanTurn && isCoinMode() && turnsLeft <= 0)
	    {
	      GameScreen.resetHint();
	      textBuf.setLength(0);
	      textBuf.append(Game.texts.get("COINS_OVER")).append("\n");
	      textBuf.append("\n");
	      textBuf.append(Game.texts.get("YOU_GAIN")).append(" ").append(playerCoins).append(" ").append(Game.texts.get("COINS")).append("\n");
	      textBuf.append(Game.texts.get("ENEMY_GAIN")).append(" ").append(enemyCoins).append(" ").append(Game.texts.get("COINS")).append("\n \n");
	      if(playerCoins < enemyCoins)
	      {
	        textBuf.append(Game.texts.get("MONEY_LOST1")).append(" ").append(enemyCoins).append(Game.texts.get("MONEY_LOST2"));
	      } else
	      {
	        textBuf.append(Game.texts.get("MONEY_WON1")).append(" ").append(playerCoins).append(Game.texts.get("MONEY_WON2"));
	      }
	      GameScreen.showHintAnimated(textBuf.toString());
	      Board.clearEffects();
	      state = 7;
	      return;
	    }
	    System.gc();
	  }
	public void onKey(int keyCode){}
	public void onKeyPressed()
	{
		processKeys();
	}
	public void onKeyReleased()
	{
		processSelection();
	}
	public void onPointerReleased(int x, int y){}
	/**
	 * Dragging moves the cursor one cell toward the finger along the larger axis, clamped to
	 * column 0..7 and row 1..8. Equal column and row distances move nothing. A finger 3 columns
	 * right and 1 row down moves the cursor one column right.
	 */
	public void onPointerDragged(int x, int y)
    {
          if(!humanTurn) {
				  return;
			}
          switch(state)
          {
          case 1:
                if(phase == 0 && Board.getState() == 0)
                {
                	int newCol = 0 + (x - ScreenMetrics.itemWidth) / cellWidth;
                	int newRow = 1 + (y - ScreenMetrics.itemHeight) / cellHeight;
                	if(cursorCol != newCol || cursorRow != newRow)
                	{
                        int dCol = newCol - cursorCol;
                        int dRow = newRow - cursorRow;
                        if(Math.abs(dCol) > Math.abs(dRow))
                        {
                                if(dCol > 0)
                                        cursorCol++;
                                if(dCol < 0)
                                        cursorCol--;
                                if(cursorCol < 0)
                                        cursorCol = 0;
                                if(cursorCol > 7)
                                        cursorCol = 7;
                        }
                        if(Math.abs(dCol) < Math.abs(dRow))
                        {
                                if(dRow > 0)
                                        cursorRow++;
                                if(dRow < 0)
                                        cursorRow--;
                                if(cursorRow < 1)
                                        cursorRow = 1;
                                if(cursorRow > 8)
                                    cursorRow = 8;
                        }
                	}
                	// With a first pick present, a drag event that has left the picked cell acts as
                	// fire, so dragging onto a neighbour performs the swap.
                	if(selection[0][0] != -9999 && selection[0][1] != -9999 && (selection[0][0] != cursorCol || selection[0][1] != cursorRow))
                	{
                        KeyHandler.leftSoftDown = false;
                        KeyHandler.rightSoftDown = false;
                        KeyHandler.fireDown = true;
                        processKeys();
                	}
                }
                break;
          default:
                break;
          }
        }
	/**
	 * Taps map to the same flag-based actions as keys, then call processKeys or processSelection.
	 */
	public void onPointerPressed(int x, int y){
		int i;
		switch(state)
	    {
	    case 0:
	          KeyHandler.fireDown = true;
	          processSelection();
	          return;

	    case 1:
	          // In play, the soft-button areas act as the soft keys before any board hit-test.
	          if(GameScreen.isLeftButtonHit(x, y))
	          {
	            KeyHandler.leftSoftDown = true;
	            KeyHandler.rightSoftDown = false;
	            processKeys();
	            return;
	          }
	          if(GameScreen.isRightButtonHit(x, y))
	          {
	            KeyHandler.leftSoftDown = false;
	            KeyHandler.rightSoftDown = true;
	            processKeys();
	            return;
	          }
	          if(phase == 1)
	          {
	            // The panel area is six selector rows tall and screenWidth-80 wide. Its first
	            // two-row-wide strip selects inventory rows at totalH/5 per row, clamped to 4;
	            // further strips pick tabs 1 and up. A tap outside the panel closes it.
	            int totalH = 6 * GameScreen.shopSelectorHeight;
	            int menuW = ScreenMetrics.screenWidth - 80;
	            int menuX = ScreenMetrics.screenWidth - menuW >> 1;
	            int doubleRow = GameScreen.shopSelectorHeight << 1;
	            int rowStep = totalH / 5;
	            if(y > panelY && y < panelY + totalH && x > menuX && x < menuX + menuW)
	            {
	              if(x < menuX + doubleRow) {
	                shopTab = 0;
	                shopIndex = (y - panelY) / rowStep < 5 ? (y - panelY) / rowStep : 4;
	              } else {
	                shopTab = (x - menuX - doubleRow) / doubleRow + 1;
	              }
	              KeyHandler.leftSoftDown = false;
	              KeyHandler.rightSoftDown = false;
	              KeyHandler.fireDown = true;
	              processSelection();
	              return;
	            }
	            phase = 0;
	            return;
	          }
	          if(phase == 0)
	          {
	            // A tap above the board acts as the right soft key and pauses.
	            if(y < ScreenMetrics.itemHeight && y > 0)
	            {
	              KeyHandler.fireDown = false;
	              KeyHandler.leftSoftDown = false;
	              KeyHandler.rightSoftDown = true;
	              processKeys();
	              return;
	            }

	            // A tap in the board clears any first pick and fires, so the tapped cell becomes
	            // the new first pick. The swap itself then comes from dragging onto a neighbour.
	            if(x > ScreenMetrics.itemWidth && x < ScreenMetrics.itemWidth + 8 * cellWidth && y > ScreenMetrics.itemHeight && y < ScreenMetrics.itemHeight + 8 * cellHeight && Board.getState() == 0)
	            {
	                    cursorCol = 0 + (x - ScreenMetrics.itemWidth) / cellWidth;
	                    cursorRow = 1 + (y - ScreenMetrics.itemHeight) / cellHeight;
	                    if(!humanTurn){
						    return;
						}
	                    lastCol = cursorCol;
	                    lastRow = cursorRow;
	                    selection[0][0] = -9999;
	                    selection[0][1] = -9999;
	                    KeyHandler.leftSoftDown = false;
	                    KeyHandler.rightSoftDown = false;
	                    KeyHandler.fireDown = true;
	                    processKeys();
	            }

	            // A tap below the board acts as the left soft key and toggles the item panel.
	            if(y > ScreenMetrics.itemHeight + 8 * cellHeight)
	            {
	              KeyHandler.fireDown = false;
	              KeyHandler.leftSoftDown = true;
	              KeyHandler.rightSoftDown = false;
	              processKeys();
	              return;
	            }
	            break;
	          }
	          // While an item waits for a target, the first tap moves the cursor and a second tap
	          // on the same cell confirms.
	          if(phase == 2)
	          {
	            if(y > ScreenMetrics.itemHeight + 8 * cellHeight)
	              return;
	            cursorCol = 0 + (x - ScreenMetrics.itemWidth) / cellWidth;
	            cursorRow = 1 + (y - ScreenMetrics.itemHeight) / cellHeight;
	            if(lastCol != cursorCol || lastRow != cursorRow)
	            {
	                    lastCol = cursorCol;
	                    lastRow = cursorRow;
	            } else
	            {
	              KeyHandler.leftSoftDown = false;
	              KeyHandler.rightSoftDown = false;
	              KeyHandler.fireDown = true;
	              processKeys();
	              return;
	            }
	          }
	          break;
	    // On results, a tap acts as fire: it first skips the count-up, then moves on.
	    case 2:
	    	      KeyHandler.fireDown = true;
	          processKeys();
	          return;
	    case 3:
	          // The pause box is split into two halves of its height, and the half tapped becomes
	          // menuIndex before fire.
	          i = ScreenMetrics.screenHeight / 3;
	          int itemH = i / 2;
	          int menuTop = ScreenMetrics.screenHeight - i >> 1;
	          if(y > menuTop && y < menuTop + i)
		          {
	    	      menuIndex = (y - menuTop) / itemH;
		            canvas.repaint();
		            KeyHandler.leftSoftDown = false;
		            KeyHandler.rightSoftDown = false;
		            KeyHandler.fireDown = true;
		            processSelection();
		            return;
		          }
		          break;
	    case 4:
	          KeyHandler.fireDown = true;
	          processKeys();
	          return;
	    // The dialog states share soft-button hit-tests, which become soft key releases.
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	          if(GameScreen.isLeftButtonHit(x, y))
	          {
	            KeyHandler.leftSoftDown = true;
	            KeyHandler.rightSoftDown = false;
	            processSelection();
	            return;
	          }
	          if(GameScreen.isRightButtonHit(x, y))
	          {
	            KeyHandler.leftSoftDown = false;
	            KeyHandler.rightSoftDown = true;
	            processSelection();
	            return;
	          }
	          break;
	    default:
	          break;
	    }

	}
	  /**
	   * Phase 2 is set before the checks, and resetEvent undoes it when the item is locked or
	   * unaffordable. Otherwise the item is marked used and paid for. Frame 10 gets one target
	   * step and frames 11 to 13 get three; other frames do not use eventSteps.
	   */
	  private static void startEvent(Item item)
	  {
	    eventConfirmed = false;
	    currentEvent = item;
	    phase = 2;
	    int itemCost = PlayerData.getItemCost(currentEvent.getId());
	    if(PlayerData.isItemLocked())
	    {
	      resetEvent();
	      return;
	    }
	    if(!PlayerData.canAfford(itemCost))
	    {
	      resetEvent();
	      return;
	    }
	    PlayerData.markItemUsed();
	    PlayerData.payCost(itemCost);
	    if(currentEvent.getFrame() == 10)
	    {
	    	eventSteps = 1;
	    }
	    if(currentEvent.getFrame() == 11)
	    {
	    	eventSteps = 3;
	    }
	    if(currentEvent.getFrame() == 12)
	    {
	    	eventSteps = 3;
	    }
	    if(currentEvent.getFrame() == 13)
	    {
	    	eventSteps = 3;
	    }
	  }

	  /**
	   * Closes any item event and returns to board input.
	   */
	  private static void resetEvent()
	  {
	    phase = 0;
	    currentEvent = null;
	    slideStep = -10;
	    slideSpeed = -10;
	  }
	  /**
	   * Zero-pads the score to seven digits. Each smaller threshold overwrites the padding, so the
	   * last test that holds wins: 42 gives "0000042". Scores of 10,000,000 or more get none.
	   */
	  private static void updateScoreText()
	  {
	    int score = PlayerData.getScore();
	    String padding = "";
	    scoreBuf.setLength(0);
	    if(score < 10000000)
	    {
	    	padding = "";
	    }
	    if(score < 1000000)
	    {
	    	padding = "0";
	    }
	    if(score < 100000)
	    {
	    	padding = "00";
	    }
	    if(score < 10000)
	    {
	    	padding = "000";
	    }
	    if(score < 1000)
	    {
	    	padding = "0000";
	    }
	    if(score < 100)
	    {
	    	padding = "00000";
	    }
	    if(score < 10)
	    {
	    	padding = "000000";
	    }
	    scoreBuf.append(padding);
	    scoreBuf.append(score);
	    scoreText = scoreBuf.toString();
	}

    /**
     * Per-instance frame-rate state; the constructor resets frameCount so each battle measures fps
     * again.
     */
    private int animCounter = 0;
    private int frameCount = 0;
    private int frameTimeMs;
    private int fps;
    private int animStepFrames;
    private String statusText = "";
    private int panelHeight = 0;

	/**
	 * Selects the mode handled by update, paint and the input methods; see the overview for the
	 * values.
	 */
	public int state;
	/**
	 * Two picks of column, row and gem, with -9999 meaning empty.
	 */
	private static int[][] selection = new int[2][3];
	static int highlightCol = -1;
	static int highlightRow = -1;

	private static Canvas canvas;
	private static int infoWidth = 47;
	private static int levelTextX = 0;
	  private static int headerY = 0;
	  private static int levelTextY = 0;
	  private static int moneyX = 0;
	  private static int titleOffset = 0;
	  private static int stepsY = 0;
	private static int coinTextX = 0;
	private static int buttonInset = 0;
	private static int hintOffset = 0;
	static int cellWidth = 0;
	static int cellHeight = 0;
	private static int slideRange = 0;
	private static int slideLimit = 0;
	  private static int barFullWidth = 0;
	  private static int enemyBarX = 0;
	  private static int playerBarX = 0;
	  private static int playerBarY = 0;
	  private static int barScale = 0;
	private static int scoreColumnX = 0;
	private static int barLeftX = 0;
	private static int barRightX = 0;
	private static int barRowY = 0;
	private static int menuIndex = 0;
	/**
	 * Turns between time-limit cuts, set from difficulty in the constructor.
	 */
	private static int turnLimit = 20;
	/**
	 * -1 before any move, 0 after a handoff, 1 once a move is made, 2 once the board is idle and
	 * the turn may pass.
	 */
	private static int pendingTurnFlag = -1;
	private static int berserkCount = 0;
	private static int titleX = 0;
	private static int shopIndex = 0;
	private static int shopTab = 0;
	private static int turnCounter = 0;
	/**
	 * Seconds per turn; nextTurn lowers it in steps of 5 to a floor of 10.
	 */
	private static int turnLimitMax = 30;
	private static int turnTimer = turnLimitMax;
	/**
	 * Full width in pixels of the timer bar drawn inside the timer frame.
	 */
	private static int barMax = 76;
	private static int barWidth = barMax;
	private static String[] resultLabels;
	private static int[] resultValues;
	  /**
	   * Runs when the class is initialised, so Game.texts must be loaded before BattleScreen is
	   * first used.
	   */
	  static
	  {
		  resultLabels = new String[] { Game.texts.get("LEVEL_DONE"), " ", Game.texts.get("PER_LVL"), Game.texts.get("PER_BLCK"), Game.texts.get("TOTAL") };
		  resultValues = new int[5];
	  }
	  private static int playerHpBar = 0;
	  private static int playerManaBar = 0;
	  private static int playerShieldBar = 0;
	  private static int enemyShieldBar = 0;
	  private static int enemyHpBar = 0;
	  private static int enemyManaBar = 0;
	  private static boolean statsChanged = false;
	  private static boolean enemyStatsChanged = false;
	  private static int playerPendingPower = 0;
	  private static int enemyPendingPower = 0;
	  private static Item currentEvent = null;
	  /**
	   * 0 is board input, 1 the item panel, 2 an item event in progress.
	   */
	  private static int phase = 0;
	  private static boolean eventReady = false;
	  private static boolean eventConfirmed = false;
	  private static int panelLeft = 0;
	  private static int panelY = 0;
	  private static int panelWidth = 0;
	  private static int panelHeightPx = 0;
	  private static int slotCount = 0;
	  private static int slotWidth = 0;
	  private static int panelX = 0;
	  private static int shopBackX = 0;
	  private static int panelTargetY = 0;
	  private static int panelVelocity = 0;
	  private static int panelRowHeight = 0;
	  private static int eventSteps = 0;
	  private static int gainedHp = 0;
	  private static int gainedSpells = 0;
	  private static int gainedTime = 0;
	  private static int gainedUnits = 0;
	  private static int gainedMoves = 0;
	  private static int gainedBlocks = 0;
	  private static int shopCost = 0;
	  private static int[] buttonX = new int[2];
	  private static int resultIndex = 0;
	  private static int reviveCost = 0;
	  private static int iconMarginX = 0;
	  /**
	   * enemyTurn is true while the opponent acts. Every change keeps it the inverse of
	   * humanTurn.
	   */
	  private static boolean enemyTurn = false;
	  private static boolean humanTurn = true;
	  /**
	   * Turns left in coin mode; nextTurn counts it down on each return to the player.
	   */
	  private static int turnsLeft = 20;
	  private static int hoverTimer = 0;
	  private static boolean timeUp = false;
	  private static int blinkTimer = 0;
	  private static int shakeX = 0;
	  private static int shakeY = 0;
	  private static int frameIndex = 0;
	  /**
	   * Cursor rows run 1..8 while columns run 0..7, so drawing and hit-testing subtract or add
	   * one row.
	   */
	  private static int cursorCol = 0;
	  private static int cursorRow = 1;
	private static int lastCol = 0;
	private static int lastRow = 0;
	  private static long nowSeconds = 0L;
	  private static long lastSecond = 0L;
	  private static int glowPhase;
	  private static int glowStep = 1;
	  private static boolean slidingIn = false;
	  private static boolean bounceActive = false;
	  private static int slideOffset = 0;
	  private static int slideSpeed = 10;
	  private static int slideStep = 10;
	  private static String scoreText = "0000000";
	  private static int levelId = 0;
	  private static boolean playerWon = false;
	  private static StringBuffer scoreBuf = new StringBuffer();
	  private static StringBuffer textBuf = new StringBuffer();
	  private static int bonusKind = -1;
	  private static int bonusAmount = 0;
	  /**
	   * Added per level in levelBonus: level n adds 50*n to the previous level's value.
	   */
	  private static int levelStep = 50;
	  private static int hoverFrame = 0;
	  private static int pulseFrame = 0;
	private static boolean firstTurn = false;
	private static int turnBudget = 30;
	  /**
	   * Labels for the pause menu's two rows, in menuIndex order.
	   */
	  private String[] menuItems = { Game.texts.get("CONTINUE"), Game.texts.get("MAIN_MENU") };
	private static int clipX = ScreenMetrics.screenWidth >> 1;
	private static int clipY = ScreenMetrics.screenWidth >> 1;
	private static int clipW = 0;
	private static int clipH = 0;
	private static boolean resultShown = false;
	private static int enemyCoins = 0;

	/**
	 * Resets the static battle state shared by all instances, the board and both fighters, and
	 * computes the item-panel geometry. With a 240-px screen and 20-px selectors, panelWidth 160
	 * and slotWidth 40 give panelX = 40+2+40+(160-120)/2 = 102. The screen starts in state 0 and
	 * waits for the first release or tap.
	 */
	BattleScreen(Canvas canvas, int levelId){
		IndentedLog.logEnter("> BattleScreen.BattleScreen()");
		BattleScreen.canvas = canvas;
		frameIndex = 0;
		BattleScreen.levelId = levelId;
		playerWon = false;
		berserkCount = 0;
		for(int row = 0; row < 2; row++) {
			selection[row][0] = -9999;
			selection[row][1] = -9999;
			selection[row][2] = -9999;
		}

		Board.reset();
		PlayerData.resetBattle();
		PlayerData.resetInventory();
		PlayerData.resetEffects();
		PlayerData.clearTurnEffects();
		Opponent.reset();
		enemyTurn = false;
		humanTurn = true;
		Board.setState(0);
		Opponent.setState(0);
		PlayerData.setAttackAnim(0);
		firstTurn = true;

		refreshBars();

		turnCounter = 0;
		turnLimitMax = 30;
		turnTimer = 30;
		barWidth = barMax;
		int difficulty;
		// Difficulties 0 to 3 give 20, 25, 30 or 35 turns between cuts; any other value keeps the
		// previous turnLimit.
		if((difficulty = PlayerData.getDifficulty()) == 0) {
			  turnLimit = 20;
		}

		if(difficulty == 1)
		  turnLimit = 25;

		if(difficulty == 2)
		  turnLimit = 30;

		if(difficulty == 3)
		  turnLimit = 35;

		gainedHp = 0;
		gainedSpells = 0;
		gainedTime = 0;
		gainedUnits = 0;
		gainedMoves = 0;
		gainedBlocks = 0;
		resultValues[0] = -9999;
		resultValues[1] = -9999;
		resultValues[2] = 0;
		resultValues[3] = 0;
		// [4] starts at the current coins so the results count can show coins gained outside the
		// win bonus.
		resultValues[4] = GameData.coins;

		// Sizes the hero's parts through PlayerData.applyScreenSize; this class's own
		// applyScreenSize is not called here.
		PlayerData.applyScreenSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		slotCount = 5;
		panelWidth = ScreenMetrics.screenWidth - 80;
		panelHeightPx = (slotCount + 1) * GameScreen.shopSelectorHeight;
		panelLeft = ScreenMetrics.screenWidth - panelWidth >> 1;
		panelY = ScreenMetrics.screenHeight - panelHeightPx >> 1;
		slotWidth = GameScreen.shopSelectorHeight << 1;
		panelX = panelLeft + 2 + slotWidth + (panelWidth - slotWidth * 3 >> 1);
		shopBackX = panelLeft + 2 + slotWidth + (panelWidth - slotWidth - GameScreen.shopBackWidth >> 1);
		panelTargetY = panelY;
		panelRowHeight = GameScreen.boardHeight << 1;
		IndentedLog.logExit("< BattleScreen.BattleScreen()");
		updateScoreText();
		buttonX[0] = ScreenMetrics.screenWidth - Text.stringWidth(Game.texts.get("CONTINUE"), 0) >> 1;
		buttonX[1] = ScreenMetrics.screenWidth - Text.stringWidth(Game.texts.get("SEND_SCORE"), 0) >> 1;
		turnBudget = 30;
		frameCount = 0;
		GameScreen.showRandomHint(true, ScreenMetrics.screenWidth - 40);
		enemyCoins = 0;
		playerCoins = 0;
		turnsLeft = 20;
		state = 0;
		canvas.repaint();
	}

	private static int playerCoins = 0;

}
