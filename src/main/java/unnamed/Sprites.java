package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads images and sprites. A path is looked up first in the folder for the screen size
 * (MainCanvas.resourceFolder, or altResourceFolder for large images made for one exact size),
 * then at the root. A missing image gives null.
 */
public final class Sprites
{
    public static Image loadImage(String path)
    {
        Image image = createImage(MainCanvas.resourceFolder + path);
        if (image == null)
            image = createImage(path);
        return image;
    }

    public static Image loadLargeImage(String path)
    {
        Image image = createImage(MainCanvas.altResourceFolder + path);
        if (image == null)
            image = loadImage(path);
        return image;
    }

    public static Sprite loadSprite(String path, int columns, int rows)
    {
        return createSprite(loadImage(path), columns, rows);
    }

    public static Sprite loadLargeSprite(String path, int columns, int rows)
    {
        return createSprite(loadLargeImage(path), columns, rows);
    }

    private static Sprite createSprite(Image image, int columns, int rows)
    {
        if (image == null)
            return null;
        return new Sprite(image, image.getWidth() / columns, image.getHeight() / rows);
    }

    private static Image createImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
