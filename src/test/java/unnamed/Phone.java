package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game the way the phone does (MicroEmulator's headless mode, 240x320
 * unless a test asks for another size, records kept in memory) and sends keys and taps to
 * MainCanvas.
 */
final class Phone {
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Starts the MIDlet once per test JVM and waits for the language list. */
    static void start() {
        start(240, 320);
    }

    /** Starts the MIDlet on a phone of that screen size, unless a test of this JVM started it. */
    static synchronized void start(int width, int height) {
        if (MainCanvas.canvas == null) {
            Headless.main(new String[] {"--resizableDevice", "" + width, "" + height, "--appclassloader", "system", "unnamed.Game"});
            waitFor("the canvas", () -> MainCanvas.canvas != null && MainCanvas.currentScreen != null);
        }
    }

    /** Starts the game and goes through the language list and the splash to the main menu's entries. */
    static void startToMenu() {
        start();
        if (MainCanvas.menuScreen == null) {
            key(FIRE);
            key(FIRE);
            waitFor("the main menu", () -> MainCanvas.currentScreen == MainCanvas.menuScreen);
            waitFor("the menu entries", () -> menuState() == 1);
        }
    }

    /** The main menu's state: 1 is the menu entries. */
    static int menuState() {
        return intField(MainCanvas.menuScreen, "state");
    }

    static void key(int code) {
        MainCanvas.canvas.keyPressed(code);
        MainCanvas.canvas.keyReleased(code);
    }

    static void tap(int x, int y) {
        MainCanvas.canvas.pointerPressed(x, y);
        MainCanvas.canvas.pointerReleased(x, y);
    }

    static void drag(int x, int y) {
        MainCanvas.canvas.pointerDragged(x, y);
    }

    /** Paints the current screen into a 240x320 image, as the phone would. */
    static Image paint() {
        Image image = Image.createImage(240, 320);
        MainCanvas.canvas.paint(image.getGraphics());
        return image;
    }

    /** Whether the font's white shows in the rectangle. */
    static boolean ink(Image image, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, x, y, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    /** Reads a field a screen keeps to itself (static when target is a Class). */
    static Object field(Object target, String name) {
        try {
            Class type = target instanceof Class ? (Class) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object target, String name) {
        return ((Integer) field(target, name)).intValue();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
