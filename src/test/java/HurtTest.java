/*
 * Lets Leo walk left in room 3 until thrown ice hits him, then checks the screen shake, that no
 * penguin was slapped, and that the lost room returns to the menu without further input.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class HurtTest extends GameTestBase
{
    @Test
    public void thrownIceHurtsLeoShakesTheScreenAndTheLostRoomEndsInTheMenu() throws Exception
    {
        enterRoom(3);
        Actor leo = GameScreen.getPlayer();
        GameScreen.instance.keyPressed(LEFT);
        waitFor("Leo hit", () -> leo.endTime != -1L, 15000);
        GameScreen.instance.keyReleased(LEFT);
        assertTrue(GameScreen.shake[0] > 0);
        assertTrue(GameScreen.penguinsSlapped == 0);
        waitFor("back in the menu", () -> indexOf("Play") == 0, 5000);
    }
}
