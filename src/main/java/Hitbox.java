/**
 * Rectangle tied to the game canvas. overlaps reports whether two boxes share interior area; edges
 * that only touch do not count.
 */
public class Hitbox {

    public int left, top;
    public int boxWidth, boxHeight;
    public RescueCanvas game;

    public Hitbox(int x, int y, int width, int height, RescueCanvas gameInstance) {
        boxWidth = width;
        boxHeight = height;
        left = x;
        top = y;
        game = gameInstance;
    }

    public boolean overlaps(Hitbox target) {
        // Each side adds the same scrollOffset or scrollBase, so those terms cancel and this is a
        // plain strict intersection; e.g. left 0 width 10 against left 10 gives false.
        if (target.left + game.scrollOffset + target.boxWidth > left + game.scrollOffset
                && target.top + game.scrollBase + target.boxHeight > top + game.scrollBase
                && target.left + game.scrollOffset < left + game.scrollOffset + boxWidth
                && target.top + game.scrollBase < top + game.scrollBase + boxHeight) {
            return true;
        } else {
            return false;
        }
    }
}
