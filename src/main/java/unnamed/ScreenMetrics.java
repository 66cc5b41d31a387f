/*
 * Supplies layout numbers for the current screen. applyScreenSize sets itemWidth and itemHeight
 * from a fixed table of layout sizes, while screenWidth and screenHeight hold the device size. A
 * static initializer starts those at 240x320, parsed from a string, and MainCanvas later
 * overwrites them with the real size.
 */
package unnamed;

public final class ScreenMetrics {
    public static int itemWidth = 0;
    public static int itemHeight = 0;
    public static int defaultItemWidth = 85;
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * The parameters shadow the static fields, so this changes only itemWidth and itemHeight. A
     * size missing from the table, such as 176x200, leaves both as they were, which is 0 before
     * any match.
     */
    public static void applyScreenSize(final int screenWidth, final int screenHeight) {
        if(screenWidth == 176) {
            if(screenHeight == 208) {
                itemWidth = 12;
                itemHeight = 58;
            }

            if(screenHeight == 220) {
                itemWidth = 16;
                itemHeight = 60;
            }
        }

        if(screenWidth == 240) {
            if(screenHeight == 320) {
                itemWidth = 16;
                itemHeight = 89;
            }

            if(screenHeight == 400) {
                itemWidth = 12;
                itemHeight = 138;
            }
        }

        if(screenWidth == 320) {
            if(screenHeight == 240) {
                itemWidth = 85;
                itemHeight = 65;
            }

            if(screenHeight == 480) {
                itemWidth = 16;
                itemHeight = 148;
            }
        }

        if(screenWidth == 360) {
            if(screenHeight == 640) {
                itemWidth = 24;
                itemHeight = 218;
            }
        }

        if(screenWidth == 480) {
            if(screenHeight == 640) {
                itemWidth = 24;
                itemHeight = 184;
            }

            if(screenHeight == 800) {
                itemWidth = 32;
                itemHeight = 250;
            }

            if(screenHeight == 854) {
                itemWidth = 24;
                itemHeight = 250;
            }
        }

    }

    static {
        screenWidth = 0;
        screenHeight = 0;
        String size = "240x320";

        try {
            screenWidth = Integer.valueOf(size.substring(0, size.indexOf("x")));
            screenHeight = Integer.valueOf(size.substring(size.indexOf("x") + 1));
        } catch (Exception e) {
            ;
        }

    }
}
