/*
 * Drives rooms through the real key handling and reads the game's static state to check that
 * dialogue popups and pausing stop GameScreen.currentTime while the camera can still scroll. It
 * also checks that an idle hint pops up once dialogue is cleared and that restarting the MIDlet
 * leaves the clock stopped.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AroundPlayTest extends GameTestBase
{
    @Test
    public void theRoomsDialoguesShowOneByOneThenTheIdleHintComes() throws Exception
    {
        toMainMenu();
        // Opening room index 1 makes "2. " appear in the room list.
        GameScreen.unlockedLevel = 1;
        choose("Play");
        choose("2. ");
        waitFor("first line", () -> GameScreen.popupActive, 5000);
        assertTrue(ThePenguinMenace.wrappedText[5][0].startsWith("Great! We have"));
        long frozen = GameScreen.currentTime;
        press(FIRE);
        assertTrue(ThePenguinMenace.wrappedText[5][0].startsWith("A penguin, HURRY"));
        // Advancing the dialogue with FIRE leaves the clock where it was, so a popup stops room
        // time.
        assertEquals(frozen, GameScreen.currentTime);
        while (GameScreen.popupActive)
            press(FIRE);
        waitFor("idle hint", () -> GameScreen.popupActive, 12000);
        assertTrue(ThePenguinMenace.wrappedText[5][0].startsWith("Yes, start by"));
        // Once the idle hint has shown, hintTimer sits at -2.
        assertEquals(-2L, GameScreen.hintTimer);
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        toMainMenu();
    }

    @Test
    public void pauseFreezesTheRoomMovesTheCameraAndGoesBackToTheMenu() throws Exception
    {
        enterRoom(0);
        press(RIGHT_SOFT);
        long frozen = GameScreen.currentTime;
        int left = GameScreen.tileToScreenX(0);
        hold(RIGHT, 600);
        assertEquals(frozen, GameScreen.currentTime);
        // Holding RIGHT while paused scrolls the view, so tile column 0 lands further left.
        assertTrue(GameScreen.tileToScreenX(0) < left);
        press(LEFT_SOFT);
        assertNotEquals(frozen, GameScreen.currentTime);
        GameScreen.game.pauseApp();
        Thread.sleep(200);
        long paused = GameScreen.currentTime;
        GameScreen.game.startApp();
        Thread.sleep(300);
        // The clock is still stopped 300 ms after startApp, so resuming the MIDlet does not by
        // itself restart room time.
        assertEquals(paused, GameScreen.currentTime);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        waitFor("menu", () -> indexOf("Play") == 0, 3000);
    }
}
