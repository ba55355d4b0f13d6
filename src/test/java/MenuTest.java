/*
 * Drives the menus with key presses and checks the game's static fields after each step. Options
 * cycle sound and vibration, and reset asks before clearing scores and unlocked rooms. A locked
 * room stays disabled, help texts scroll, and Quit and an error screen react to keys. Every test
 * starts and ends at the main menu, so the next test finds it there.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTestBase
{
    @Test
    public void optionsCycleSoundAndVibrationAndResetDeletesTheSaves() throws Exception
    {
        toMainMenu();
        choose("Options");
        // Each choice of Sound cycles Normal, Off, Low. Music id 37 plays at Normal, drops to -1
        // when sound is off and returns at Low.
        assertEquals("Sound: Normal", ThePenguinMenace.listLabels[0]);
        assertEquals(37, GameScreen.currentMusic);
        choose("Sound");
        waitFor("sound off", () -> "Sound: Off".equals(ThePenguinMenace.listLabels[0]), 2000);
        assertFalse(ThePenguinMenace.soundEnabled);
        assertEquals(-1, GameScreen.currentMusic);
        choose("Sound");
        waitFor("sound low", () -> "Sound: Low".equals(ThePenguinMenace.listLabels[0]), 2000);
        assertEquals(37, GameScreen.currentMusic);
        choose("Vibrate");
        waitFor("vibration off", () -> "Vibrate: Off".equals(ThePenguinMenace.listLabels[1]), 2000);
        ThePenguinMenace.highScores[0] = 500;
        GameScreen.unlockedLevel = 4;
        // RIGHT_SOFT turns the reset prompt down, so the planted score of 500 must remain;
        // LEFT_SOFT then confirms the reset.
        choose("Reset game");
        press(RIGHT_SOFT);
        assertEquals(500, ThePenguinMenace.highScores[0]);
        choose("Reset game");
        press(LEFT_SOFT);
        waitFor("reset", () -> ThePenguinMenace.highScores[0] == 0, 2000);
        assertEquals(0, GameScreen.unlockedLevel);
        // The reload shows that the reset kept the options: sound level 1 from the Low setting,
        // and vibration off.
        assertTrue(ThePenguinMenace.loadGame());
        assertEquals(1, ThePenguinMenace.soundLevel);
        assertFalse(ThePenguinMenace.vibrationEnabled);
        press(RIGHT_SOFT);
        toMainMenu();
    }

    @Test
    public void aLockedRoomCannotBeChosen() throws Exception
    {
        toMainMenu();
        choose("Play");
        choose("3. ");
        assertTrue(ThePenguinMenace.itemDisabled[2]);
        assertEquals(null, GameScreen.tileGrid);
        press(RIGHT_SOFT);
        toMainMenu();
    }

    @Test
    public void helpTextsScrollAndGoBack() throws Exception
    {
        toMainMenu();
        choose("Help");
        choose("Instructions");
        waitFor("instructions", () -> ThePenguinMenace.menuItems != null && ThePenguinMenace.menuItems[0].startsWith("Your mission"), 2000);
        int top = ThePenguinMenace.scrollOffset;
        press(DOWN);
        // Pressing DOWN lowers scrollOffset, so the text moves up.
        assertTrue(ThePenguinMenace.scrollOffset < top);
        press(RIGHT_SOFT);
        choose("Controls");
        waitFor("controls", () -> ThePenguinMenace.menuItems != null && ThePenguinMenace.menuItems[0].startsWith("Use directional"), 2000);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        toMainMenu();
    }

    @Test
    public void quitAsksAndNoReturnsAndAnErrorWaitsForAKey() throws Exception
    {
        toMainMenu();
        choose("Quit");
        waitFor("prompt", () -> ThePenguinMenace.listLabels == null, 2000);
        press(RIGHT_SOFT);
        toMainMenu();
        GameScreen.errorMessage = "Free some memory!";
        GameScreen.hasError = true;
        press(DOWN);
        assertFalse(GameScreen.hasError);
        assertEquals(0, ThePenguinMenace.selectedIndex);
    }
}
