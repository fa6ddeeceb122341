/*
 * Plays one game on Mittel (difficulty 1) to the fork man at column 95, then on into level 2 to
 * the stone thrower at column 20. At each monster it checks that the next column is barred (height
 * 7) and that a blow or stone costs 10 health. It then checks that enchanting turns the monster to
 * a frog and lowers the barred columns so play can go on. Autopilot carries Shrek between the two
 * monsters. Each Phone press waits until the event thread has handled the key, so the assert after
 * it reads the state that key left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: 0 draws the potion, 5 enchants; three hits turn the fork man and the stone thrower to frogs and open the way. */
public class FightTest {

    @Test
    public void theMonstersHitByDifficultyAndThreeEnchantmentsTurnThemToFrogs() {
        Phone.startToMenu();
        Phone.newGame(1);
        Autopilot.playTo(95);
        assertEquals("the way past the fork man is barred", 7, Phone.canvas.level.tileHeights[96]);
        int health = PlayerSprite.health;
        Phone.waitFor("a blow of the fork man", () -> PlayerSprite.health < health, 3000);
        assertEquals("a blow costs 10 on Mittel", health - 10, PlayerSprite.health);

        // The first 0 draws the potion and the second puts it away, as attacking shows; the third
        // draws it again for the three hits.
        Phone.press(RescueCanvas.KEY_NUM0);
        assertTrue(RescueCanvas.player.attacking);
        Phone.press(RescueCanvas.KEY_NUM0);
        assertFalse(RescueCanvas.player.attacking);
        Phone.press(RescueCanvas.KEY_NUM0);
        // forkMan keeps a reference to the obstacle's row, so later reads of forkMan[0] see the
        // type the game writes there.
        byte[] forkMan = Phone.canvas.background.obstacles[Autopilot.obstacle(13, 95)];
        for (int hit = 1; hit <= 3; hit++) {
            // Each hit waits until Shrek is out of state 5 and the attack phase is back at 0, the
            // same readiness Autopilot.enchant checks before it presses 5.
            Phone.waitFor("ready to enchant", () -> PlayerSprite.state != 5 && RescueCanvas.player.attackPhase == 0, 1000);
            assertEquals("the fork man stands until the third hit", 13, forkMan[0]);
            Phone.press(RescueCanvas.KEY_NUM5);
            assertEquals(hit, RescueCanvas.player.spellHits);
        }
        Phone.waitFor("the frog", () -> forkMan[0] == 19, 1000);
        // With the frog in place, both 95 and 96 read height 1, so step walks on instead of
        // enchanting again.
        assertEquals(1, Phone.canvas.level.tileHeights[95]);
        assertEquals(1, Phone.canvas.level.tileHeights[96]);
        Autopilot.playTo(97);
        assertEquals("past him", 97, Autopilot.column());

        Autopilot.playLevel();
        // 25 is the level-end screen; select there loads level 2, which starts the second half of
        // this test.
        assertEquals(25, RescueCanvas.screenState);
        Phone.press(-5);
        Autopilot.playTo(18);
        assertEquals("the way to the stone thrower is barred", 7, Phone.canvas.level.tileHeights[19]);
        int before = PlayerSprite.health;
        Phone.waitFor("a stone", () -> PlayerSprite.health < before, 8000);
        assertEquals("a stone costs 10 on Mittel", before - 10, PlayerSprite.health);
        byte[] thrower = Phone.canvas.background.obstacles[Autopilot.obstacle(11, 20)];
        Autopilot.enchant(11, 20);
        assertEquals("a frog on the blocks", 0, thrower[0]);
        assertEquals(3, Phone.canvas.level.tileHeights[19]);
        assertEquals(3, Phone.canvas.level.tileHeights[20]);
        Autopilot.playTo(21);
        assertEquals(21, Autopilot.column());
    }
}
