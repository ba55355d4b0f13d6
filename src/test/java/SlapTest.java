/*
 * Checks the overlap test between Flex and a penguin, then slaps a penguin in room 1 without
 * losing the room.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SlapTest extends GameTestBase
{
    @Test
    public void flexSlapsAPenguinOut() throws Exception
    {
        enterRoom(1);
        // Flex's 8 px box meets a 14 px penguin whose centre is 10 px away, not one 13 px away.
        Actor flex = Actor.flex;
        Actor penguin = GameScreen.spawnActor(0, 3, false);
        int x = GameScreen.getPlayer().getX();
        int y = GameScreen.getPlayer().getY();
        flex.reset(x, y);
        // Positions here use ten thousand units to a pixel, so 100000 is 10 px; half widths of 4
        // plus 7 give 11, which covers 10 but not 13.
        penguin.reset(x + 100000, y);
        assertTrue(flex.overlaps(penguin));
        penguin.reset(x + 130000, y);
        assertFalse(flex.overlaps(penguin));
        // Presses FIRE up to six times, 900 ms apart, and stops at the first slap.
        for (int i = 0; i < 6 && GameScreen.penguinsSlapped == 0; i++)
        {
            press(FIRE);
            Thread.sleep(900);
        }
        assertEquals(1, GameScreen.penguinsSlapped);
        assertEquals(-1L, GameScreen.getPlayer().endTime);
    }
}
