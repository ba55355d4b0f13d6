/*
 * Checks Leo's movement in room 2. Walking left must lift him more than a tile height, and walking
 * right sets flag bit 0x8, after which his X keeps growing with no key held.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MoveTest extends GameTestBase
{
    @Test
    public void leoWalksThenASpringBouncesHimAndAConveyorCarriesHim() throws Exception
    {
        enterRoom(2);
        Actor leo = GameScreen.getPlayer();
        int startX = leo.getX();
        int startY = leo.getY();
        // A one-slot array lets the lambda keep the largest Y seen, so a bounce that falls back
        // before the next check still counts.
        int[] highest = {startY};
        GameScreen.instance.keyPressed(LEFT);
        waitFor("Leo bounces", () -> (highest[0] = Math.max(highest[0], leo.getY())) > startY + GameScreen.tileHeight, 8000);
        GameScreen.instance.keyReleased(LEFT);
        assertTrue(leo.getX() < startX);
        GameScreen.instance.keyPressed(RIGHT);
        waitFor("Leo lands on the conveyor", () -> (leo.flags & 0x8) != 0, 5000);
        GameScreen.instance.keyReleased(RIGHT);
        int x = leo.getX();
        Thread.sleep(300);
        assertTrue("carried right", leo.getX() > x);
    }
}
