/*
 * Loses all three lives on Leicht (difficulty 0), each in a different way: walking into the water
 * from column 39, standing before the fork man until health reaches 0, and walking into the snare
 * at the start of level 2. After each of the first two, select on the retry screen (20) puts Shrek
 * back at a checkpoint with health 50 and one life fewer. The last loss leads to screen 27, and
 * select there goes to the menu without the name form.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: drowning, health at 0 and the snare each cost a life; play goes on from the checkpoint; the last life ends in "Game Over!!". */
public class LoseLifeTest {

    @Test
    public void eachLostLifeRestartsAtTheCheckpointUntilTheLastEndsTheGame() {
        Phone.startToMenu();
        Phone.newGame(0);
        Autopilot.playTo(39);
        // Holding 6 from column 39 keeps Shrek walking until state 4, which the wait names
        // drowning.
        Phone.hold(RescueCanvas.KEY_NUM6);
        Phone.waitFor("Shrek to drown", () -> PlayerSprite.state == 4, 3000);
        Phone.release(RescueCanvas.KEY_NUM6);
        Phone.waitFor("\"Versuche es noch einmal!\"", () -> RescueCanvas.screenState == 20, 3000);
        assertEquals(2, PlayerSprite.lives);
        Phone.paint();
        Phone.press(-5);
        assertEquals(11, RescueCanvas.screenState);
        assertEquals("back at the last plain ground passed", 39, Autopilot.column());
        Autopilot.settle();
        assertEquals("standing on it", 60, PlayerSprite.startY);
        assertEquals(50, PlayerSprite.health);

        Autopilot.playTo(95);
        int health = PlayerSprite.health;
        Phone.waitFor("a blow of the fork man", () -> PlayerSprite.health < health, 3000);
        assertEquals("a blow costs 5 on Leicht", health - 5, PlayerSprite.health);
        // No key is pressed here, so the fork man's blows go on until health is 0 and the retry
        // screen follows.
        Phone.waitFor("health at 0", () -> RescueCanvas.screenState == 20, 10000);
        assertEquals(1, PlayerSprite.lives);
        Phone.press(-5);
        assertEquals(94, Autopilot.column());
        assertEquals(50, PlayerSprite.health);

        Autopilot.playLevel();
        assertEquals(25, RescueCanvas.screenState);
        Phone.press(-5);
        Autopilot.walk();
        // After one walk into level 2, holding 6 runs on until state 7, the snare.
        Phone.hold(RescueCanvas.KEY_NUM6);
        Phone.waitFor("the snare", () -> PlayerSprite.state == 7, 3000);
        Phone.release(RescueCanvas.KEY_NUM6);
        Phone.waitFor("\"Game Over!!\"", () -> RescueCanvas.screenState == 27, 4000);
        assertEquals(0, PlayerSprite.lives);
        Phone.paint();
        Phone.press(-5);
        assertEquals(2, RescueCanvas.screenState);
        assertEquals("no name asked: the game was lost", Phone.canvas, Phone.midlet.display.getCurrent());
    }
}
