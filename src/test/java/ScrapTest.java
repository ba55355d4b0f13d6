/*
 * Lets room 0 run after one LEFT press and checks that scraps reach the pipe one by one. Once the
 * count hits scrapLimits[0][0], the room ends and the game returns to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScrapTest extends GameTestBase
{
    @Test
    public void scrapsRideIntoThePipeUntilTheFullMeterLosesTheRoom() throws Exception
    {
        enterRoom(0);
        press(LEFT);
        waitFor("first scrap in the pipe", () -> GameScreen.scrapCount == 1, 12000);
        assertTrue(GameScreen.lastScrapTime > 0L);
        assertEquals(-1L, GameScreen.getPlayer().endTime);
        waitFor("meter full", () -> GameScreen.scrapCount == GameScreen.scrapLimits[0][0], 40000);
        waitFor("back in the menu", () -> indexOf("Play") == 0, 5000);
    }
}
