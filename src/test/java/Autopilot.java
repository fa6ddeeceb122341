import static org.junit.Assert.fail;

/**
 * Plays a level with the game's own moves, as a player would, reading what lies
 * ahead from the level the game loaded: walks, jumps onto piles and over gaps and
 * snares, climbs vines and leaps on, and enchants a monster that bars the way.
 */
public class Autopilot {

    /**
     * The level's current segment, taken as the column Shrek stands on.
     */
    public static int column() {
        return Phone.canvas.level.currentSegment;
    }

    /**
     * Screen 11 is the level. Shrek state 4 is drowning and state 7 is the snare, and both cost a
     * life, so play counts as over in either.
     */
    public static boolean playing() {
        return RescueCanvas.screenState == 11 && PlayerSprite.state != 4 && PlayerSprite.state != 7;
    }

    /** Plays on until Shrek has reached the column, or the level is left or a life lost. */
    public static void playTo(int target) {
        // The loop stops as soon as play stops, so no move is sent after a lost life or the
        // level's end.
        while (playing() && column() < target) {
            step();
        }
    }

    /** Plays to the end of the level; after a lost life, "Versuche es noch einmal!" and on from the checkpoint. */
    public static void playLevel() {
        while (true) {
            playTo(Integer.MAX_VALUE);
            Phone.waitFor("the level to end or a life to be lost", () -> RescueCanvas.screenState != 11, 5000);
            // Only screen 20, the lost-life screen, goes on. Any other screen, such as the level's
            // end (25) or "Game Over!!" (27), ends the play.
            if (RescueCanvas.screenState != 20) {
                return;
            }
            // Select (-5) goes on from the checkpoint.
            Phone.press(-5);
        }
    }

    /**
     * One move, chosen by the height of the next column.
     */
    static void step() {
        // State 3 is hanging on a vine. He climbs with 2 until his y is at most 10, then 6 leaps
        // on.
        if (PlayerSprite.state == 3) {
            while (PlayerSprite.startY > 10) {
                Phone.press(RescueCanvas.KEY_NUM2);
                Phone.sleep(60);
            }
            Phone.press(RescueCanvas.KEY_NUM6);
            settle();
            return;
        }
        int here = column();
        byte[] heights = Phone.canvas.level.tileHeights;
        int next = heights[here + 1];
        // Height 7 bars the way. A fork man (13) at this column is enchanted if there is one;
        // otherwise the stone thrower (11) two columns on.
        if (next == 7) {
            if (obstacle(13, here) >= 0) {
                enchant(13, here);
            } else {
                enchant(11, here + 2);
            }
        } else if (next == -1) {
            jump(0);
        } else if (next == 0) {
            int land = here + 1;
            while (heights[land] == 0) {
                land++;
            }
            int gap = land - here - 1;
            jump(gap == 1 ? 0 : gap == 2 ? 2 : 4);
        } else if (next > heights[here]) {
            jump(next == 3 ? 2 : 4);
        } else {
            walk();
        }
    }

    /** Walks right until the next column is reached. */
    public static void walk() {
        int from = column();
        // 6 is held until the column changes, Shrek leaves state 1, or play stops. It is let go
        // before settling so that he stops.
        Phone.hold(RescueCanvas.KEY_NUM6);
        Phone.waitFor("a step right", () -> column() != from || PlayerSprite.state != 1 || !playing(), 3000);
        Phone.release(RescueCanvas.KEY_NUM6);
        settle();
    }

    /** 2 to jump; 6 once the jump is that many frames in, to leap right. */
    public static void jump(int framesBeforeLeap) {
        Phone.press(RescueCanvas.KEY_NUM2);
        // The wait also ends when he leaves state 2, so the leap is not lost if the jump ends
        // early. With 0, the 6 follows the 2 at once.
        Phone.waitFor("the jump", () -> RescueCanvas.player.airTime >= framesBeforeLeap || PlayerSprite.state != 2, 2000);
        Phone.press(RescueCanvas.KEY_NUM6);
        settle();
    }

    /** Draws the potion and enchants until the monster at that column is a frog. */
    public static void enchant(int monster, int at) {
        // The monster must be in the obstacle list at that column.
        int index = obstacle(monster, at);
        // 0 both draws and puts away the potion, so it is pressed only when the potion is not
        // already drawn.
        if (!RescueCanvas.player.attacking) {
            Phone.press(RescueCanvas.KEY_NUM0);
        }
        long end = System.currentTimeMillis() + 10000;
        // The loop ends once the row's type byte is no longer the monster's, or when play stops.
        // It fails after 10 s.
        while (Phone.canvas.background.obstacles[index][0] == monster && playing()) {
            if (System.currentTimeMillis() > end) {
                fail("the monster " + monster + " at column " + at + " stays; " + Phone.state());
            }
            // 5 is sent only when Shrek is ready (not state 5, attack phase 0); the fight test
            // waits for the same state before each hit.
            if (PlayerSprite.state != 5 && RescueCanvas.player.attackPhase == 0) {
                Phone.press(RescueCanvas.KEY_NUM5);
            }
            Phone.sleep(60);
        }
        // The potion is put away again.
        Phone.press(RescueCanvas.KEY_NUM0);
        settle();
    }

    /**
     * Index of the first obstacle row whose type (byte 0) and column (byte 1) match, or -1 if none
     * does.
     */
    public static int obstacle(int type, int at) {
        byte[][] obstacles = Phone.canvas.background.obstacles;
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i][0] == type && obstacles[i][1] == at) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until Shrek stands still on the ground or on a vine for a few frames, or play stops. */
    public static void settle() {
        // The 150 ms must be unbroken. Any frame that is not settled starts it again, and 8 s in
        // all is the limit.
        long still = System.currentTimeMillis();
        long end = still + 8000;
        while (System.currentTimeMillis() - still < 150) {
            // && binds before ||, so the air time and standing checks apply only to state 1. On a
            // vine (3) or with play stopped, he counts as settled at once.
            boolean settled = !playing() || PlayerSprite.state == 3 || PlayerSprite.state == 1
                    && RescueCanvas.player.airTime == 0 && RescueCanvas.player.standing == 1;
            if (!settled) {
                still = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() > end) {
                fail("Shrek does not come to rest; " + Phone.state());
            }
            Phone.sleep(3);
        }
    }
}
