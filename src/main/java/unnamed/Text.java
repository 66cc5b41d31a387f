package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's texts with the bitmap font in /font.png: one row of cells CELL_WIDTH wide, one
 * for each character of CHARS in order. The font argument selects the font; the game has one, 0.
 * font is the device font of similar size, used where text is measured with a Font.
 */
public final class Text
{
    private static final String CHARS = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c7\u00c8\u00c9\u00ca\u00cc\u00cd\u00ce\u00d1\u00d3\u00d4\u00d5\u00d6\u00d9\u00da\u00db\u00dc\u00df"
            + "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ed\u00ee\u00ef\u00f1\u00f3\u00f4\u00f5\u00f6\u00f9\u00fa\u00fb\u00fc\u00a1\u00bf";
    private static final int CELL_WIDTH = 7;
    private static final int ADVANCE = 6;
    private static final int SPACE_ADVANCE = 4;
    private static final int LETTER_SPACING = 1;

    public static Font font = Font.getDefaultFont();
    public static int lineHeight = 0;
    private static BitmapFont bitmapFont;

    public static void applyScreenSize(int width, int height)
    {
        if (width < 240)
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        else
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static void load()
    {
        int count = CHARS.length();
        short[] codes = new short[count];
        short[] sourceX = new short[count];
        byte[] advances = new byte[count];

        for (int i = 0; i < count; i++)
        {
            codes[i] = (short) CHARS.charAt(i);
            sourceX[i] = (short) (i * CELL_WIDTH);
            advances[i] = (byte) (CHARS.charAt(i) == ' ' ? SPACE_ADVANCE : ADVANCE);
        }

        Image image = Sprites.loadImage("/font.png");
        bitmapFont = new BitmapFont(image, codes, sourceX, advances, LETTER_SPACING, true);
        lineHeight = bitmapFont.lineHeight;
    }

    public static int stringWidth(String s, int font)
    {
        return bitmapFont.stringWidth(s);
    }

    public static void draw(String s, int x, int y, int font, Graphics g)
    {
        bitmapFont.drawString(g, x, y, s);
    }
}
