/*
 * Plays room 0 to a win and the next room to a loss, checking what each stage changes. Pushing the
 * crate sets off the alarm and changes the exit and pipe cells. The win is saved and moves play to
 * room 1, and losing there stores a new high score before the game returns to the menu.
 */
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
        int pipeKind = GameScreen.tileGrid[GameScreen.pipeRow][GameScreen.pipeCol];
        press(FIRE);
        Thread.sleep(1200);
        press(FIRE);
        waitFor("alarm", () -> GameScreen.alarmTime != -1L, 8000);
        assertEquals(10, GameScreen.tileGrid[GameScreen.exitRow][GameScreen.exitCol]);
        assertEquals(3, GameScreen.tileGrid[GameScreen.pipeRow][GameScreen.pipeCol]);
        // Every pipe cell holds 12 on entry, so the alarm length must fall between 12 and 23.
        assertTrue(GameScreen.alarmLength >= pipeKind && GameScreen.alarmLength < 2 * pipeKind);
        waitFor("alarm dialogue", () -> GameScreen.popupActive, 2000);
        dismissPopups();
        GameScreen.instance.keyPressed(RIGHT);
        waitFor("room won", () -> GameScreen.currentLevel == 1, 15000);
        GameScreen.instance.keyReleased(RIGHT);
        assertEquals(0, GameScreen.previousLevel);
        assertTrue(GameScreen.isDemo());
        waitFor("score screen", () -> GameScreen.currentMusic == 38 && ThePenguinMenace.wrappedText[4] != null && "Room 1 destroyed!".equals(ThePenguinMenace.wrappedText[4][0]), 5000);
        // Zeroing the in-memory value before loadGame proves the 1 comes from the save. The high
        // score stays 0 until the run ends below.
        GameScreen.unlockedLevel = 0;
        assertTrue(ThePenguinMenace.loadGame());
        assertEquals(1, GameScreen.unlockedLevel);
        assertEquals(0, ThePenguinMenace.highScores[0]);
        // The next room follows; Leo walks into its penguin and the run's total is stored.
        press(FIRE);
        waitFor("next room", () -> GameScreen.tileGrid[0].length == 16 && !GameScreen.loading, 5000);
        dismissPopups();
        GameScreen.instance.keyPressed(RIGHT);
        waitFor("room lost", () -> GameScreen.getPlayer().endTime != -1L, 10000);
        GameScreen.instance.keyReleased(RIGHT);
        waitFor("new high score", () -> ThePenguinMenace.wrappedText[6] != null, 5000);
        assertTrue(ThePenguinMenace.highScores[0] > 0);
        assertEquals("New Highscore!", ThePenguinMenace.wrappedText[6][0]);
        press(FIRE);
        waitFor("menu", () -> indexOf("Play") == 0, 3000);
    }
}
