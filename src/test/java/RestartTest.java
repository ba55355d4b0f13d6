/*
 * Quits the game in a headless MicroEmulator that uses a file record store, then starts it again.
 * The test checks that the language and the option chosen before quitting come back.
 */
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class RestartTest
{
    // The file record store, in a home of its own, outlives the MIDlet as a phone's would.
    static void start() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "ThePenguinMenace"});
        GameTestBase.waitFor("loading ends", () -> GameScreen.instance != null && !GameScreen.loading && ThePenguinMenace.listLabels != null, 20000);
    }

    @Test
    public void quitThenRestartKeepsTheLanguageAndTheOptions() throws Exception
    {
        File home = Files.createTempDirectory("penguin").toFile();
        // Pointing user.home at a fresh temporary directory gives each run an empty store, and it
        // is where the last assertion looks for the .microemulator folder.
        System.setProperty("user.home", home.getPath());
        start();
        GameTestBase.choose("Deutsch");
        GameTestBase.waitFor("menu in German", () -> GameTestBase.indexOf("Spielen") == 0, 3000);
        GameTestBase.choose("Optionen");
        GameTestBase.choose("Vibration");
        GameTestBase.waitFor("vibration off", () -> "Vibration: Aus".equals(ThePenguinMenace.listLabels[1]), 2000);
        GameTestBase.press(GameTestBase.RIGHT_SOFT);
        GameTestBase.choose("Beenden");
        GameScreen before = GameScreen.instance;
        GameTestBase.hold(GameTestBase.LEFT_SOFT, 200);
        GameTestBase.waitFor("stopped", () -> GameScreen.instance == before, 2000);
        long frame = GameScreen.lastFrameTime;
        Thread.sleep(300);
        // The frame time not moving over 300 ms shows that the game loop stopped after the quit.
        assertEquals(frame, GameScreen.lastFrameTime);
        // Resetting these statics makes the second start read them from the store; left alone, the
        // old values would pass the checks without any saving.
        GameScreen.instance = null;
        ThePenguinMenace.language = 0;
        ThePenguinMenace.vibrationEnabled = true;
        start();
        assertNotSame(before, GameScreen.instance);
        assertEquals("Spielen", ThePenguinMenace.listLabels[0]);
        assertEquals(false, ThePenguinMenace.vibrationEnabled);
        assertTrue(new File(home, ".microemulator").exists());
    }
}
