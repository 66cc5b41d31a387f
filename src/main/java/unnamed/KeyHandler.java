/*
 * Turns MIDP key events into static state that screens poll: boolean flags for single keys, and a
 * bitmask of held directions, fire and soft keys. keyPressed resolves the game action, refreshes
 * the flags and then updates the mask, treating keypad 1, 3, 7 and 9 as diagonals. While
 * MainCanvas is paused, it also forwards a translated code to the store. keyReleased clears the
 * matching mask bits and then every flag. All of this state is static, so every instance writes
 * the same fields, and each constructor resets them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyHandler {
    private Canvas canvas;
    /**
     * 9999 means no game action. It stays at that value for soft keys, because they skip
     * getGameAction.
     */
    private static int gameAction = 9999;
    // Held directions: 2 up, 4 left, 32 right, 64 down, 256 fire, 512/1024 soft keys
    private static int keyMask = 0;
    private static boolean keyDown = false;
    private static int keyCode = 0;
    static boolean leftSoftDown;
    static boolean rightSoftDown;
    static boolean fireDown;
    static boolean leftDown;
    static boolean rightDown;
    static boolean upDown;
    static boolean downDown;
    static boolean key0Down;
    static boolean key1Down;
    private static int leftSoftCode;
    private static int rightSoftCode;

    KeyHandler(Canvas canvas) {
        this.canvas = canvas;
        gameAction = 9999;
        keyMask = 0;
        keyDown = false;
        keyCode = 0;
        // The soft-key codes are set to -6 and -7 here; the device is not asked for them.
        leftSoftCode = -6;
        rightSoftCode = -7;
    }

    /**
     * Each flag is true only while keyDown is set and either the code is the keypad digit (50 up,
     * 52 left, 54 right, 56 down, 53 fire, 48 and 49 for keys 0 and 1) or gameAction matches the
     * MIDP constants UP 1, LEFT 2, RIGHT 5, DOWN 6 or FIRE 8.
     */
    private static void updateKeyStates(int code) {
        leftSoftDown = keyDown && leftSoftCode == code;
        rightSoftDown = keyDown && rightSoftCode == code;
        fireDown = keyDown && (code == 53 || gameAction == 8);
        leftDown = keyDown && (code == 52 || gameAction == 2);
        rightDown = keyDown && (code == 54 || gameAction == 5);
        upDown = keyDown && (code == 50 || gameAction == 1);
        downDown = keyDown && (code == 56 || gameAction == 6);
        key0Down = keyDown && code == 48;
        key1Down = keyDown && code == 49;
    }

    /**
     * Clears every flag, as the release of a key does; screens use it around a tap.
     */
    static void clearKeys() {
        keyDown = false;
        updateKeyStates(0);
    }

    public final void keyPressed(int code) {
        keyDown = true;
        keyCode = code;
        gameAction = 9999;
        // Keeping soft keys out leaves gameAction at 9999, so a soft key never also counts as a
        // direction or fire in the flags or the mask.
        if (keyCode != leftSoftCode && keyCode != rightSoftCode) {
            gameAction = canvas.getGameAction(keyCode);
        }

        updateKeyStates(code);
        // Keypad 9, 3, 7 and 1 each set two direction bits and clear the other two. For 9, 64|32
        // is set and ~6 clears up (2) and left (4). Key 1 has also set key1Down above.
        if (code == 57) {
            keyMask = (keyMask | 64 | 32) & ~6;
        } else if (code == 51) {
            keyMask = (keyMask | 2 | 32) & ~68;
        } else if (code == 55) {
            keyMask = (keyMask | 64 | 4) & ~34;
        } else if (code == 49) {
            keyMask = (keyMask | 2 | 4) & ~96;
        } else if (code != 56 && gameAction != 6) {
            if (code != 50 && gameAction != 1) {
                if (code != 52 && gameAction != 2) {
                    if (code != 54 && gameAction != 5) {
                        if (code != 53 && gameAction != 8) {
                            if (code == leftSoftCode) {
                                keyMask |= 512;
                            } else if (code == rightSoftCode) {
                                keyMask |= 1024;
                            }
                        } else {
                            keyMask |= 256;
                        }
                    } else {
                        keyMask = (keyMask | 32) & ~4;
                    }
                } else {
                    keyMask = (keyMask | 4) & ~32;
                }
            } else {
                keyMask |= 2;
            }
        } else {
            keyMask |= 64;
        }

        // While the store is shown it gets its own codes: up 64, down 65, left 66, right 67, fire
        // 68, and 69 and 70 for the soft keys. A later check overrides an earlier one, and a key
        // with no match is still forwarded as -1.
        if (MainCanvas.paused) {
            int storeKey = -1;
            if (code == 50 || gameAction == 1) {
                storeKey = 64;
            }

            if (code == 52 || gameAction == 2) {
                storeKey = 66;
            }

            if (code == 54 || gameAction == 5) {
                storeKey = 67;
            }

            if (code == 56 || gameAction == 6) {
                storeKey = 65;
            }

            if (code == 53 || gameAction == 8) {
                storeKey = 68;
            }

            if (code == leftSoftCode) {
                storeKey = 69;
            }

            if (code == rightSoftCode) {
                storeKey = 70;
            }

            if (MainCanvas.store != null) {
                MainCanvas.store.keyPressed(storeKey);
            }
        }
    }

    public final void keyReleased(int code) {
        gameAction = 9999;
        if (leftSoftCode != code && rightSoftCode != code) {
            gameAction = canvas.getGameAction(code);
        }

        // Releasing a diagonal clears both of its bits. For example, 9 clears 96 = 64|32, even if
        // another held key also set one of them.
        if (code == 57) {
            keyMask &= ~96;
        } else if (code == 51) {
            keyMask &= ~34;
        } else if (code == 55) {
            keyMask &= ~68;
        } else if (code == 49) {
            keyMask &= ~6;
        } else if (code != 56 && gameAction != 6) {
            if (code != 50 && gameAction != 1) {
                if (code != 52 && gameAction != 2) {
                    if (code != 54 && gameAction != 5) {
                        if (code == 53 || gameAction == 8) {
                            keyMask &= ~256;
                        } else if (code == leftSoftCode) {
                            keyMask &= ~512;
                        } else if (code == rightSoftCode) {
                            keyMask &= ~1024;
                        }
                    } else {
                        keyMask &= ~32;
                    }
                } else {
                    keyMask &= ~4;
                }
            } else {
                keyMask &= ~2;
            }
        } else {
            keyMask &= ~64;
        }

        // keyDown is cleared first, so updateKeyStates turns every flag off whatever the released
        // code was. Releasing one key therefore also drops the flags of keys that are still held.
        keyDown = false;
        updateKeyStates(code);
        if (MainCanvas.paused && MainCanvas.store != null) {
            return;
        }
    }
}
