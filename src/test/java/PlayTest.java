import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameTestBase
{
    static Actor leo()
    {
        return GameScreen.getPlayer();
    }

    static void dismissPopups() throws InterruptedException
    {
        while (GameScreen.popupActive)
            press(FIRE);
    }

    @Test
    public void crateIntoThePipeStartsTheAlarmAndTheOpenExitWins() throws Exception
    {
        enterRoom(0);
        int pipeKind = GameScreen.tileGrid[GameScreen.startRow][GameScreen.startCol];
        press(FIRE);
        Thread.sleep(1200);
        press(FIRE);
        waitFor("alarm", () -> GameScreen.levelStartTime != -1L, 8000);
        assertEquals(10, GameScreen.tileGrid[GameScreen.exitRow][GameScreen.exitCol]);
        assertEquals(3, GameScreen.tileGrid[GameScreen.startRow][GameScreen.startCol]);
        assertTrue(GameScreen.countdownLimit >= pipeKind && GameScreen.countdownLimit < 2 * pipeKind);
        waitFor("alarm dialogue", () -> GameScreen.popupActive, 2000);
        dismissPopups();
        GameScreen.instance.keyPressed(RIGHT);
        waitFor("room won", () -> GameScreen.currentLevel == 1, 15000);
        GameScreen.instance.keyReleased(RIGHT);
        assertEquals(0, GameScreen.previousLevel);
    }
}
