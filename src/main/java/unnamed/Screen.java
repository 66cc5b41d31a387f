/*
 * Contract for each game screen. MainCanvas calls update once per frame and paint on repaint, and
 * forwards pointer events and key presses while not paused; key handlers take no code and read
 * KeyHandler's flags instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public abstract void update(long elapsed);
    public abstract void paint(Graphics graphics);
    public abstract void onKeyPressed();
    public abstract void onKeyReleased();
    public abstract void onPointerPressed(int x, int y);
    public abstract void onPointerReleased(int x, int y);
    public abstract void onPointerDragged(int x, int y);
    public abstract void onHide();
}
