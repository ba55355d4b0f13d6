import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet headless in this JVM once per test class and drives it through the
 * canvas's key handling, as a player would.
 */
public abstract class GameTestBase
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    interface Check
    {
        boolean ok();
    }

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // The system class loader puts the MIDlet in the test's classes, so tests read GameScreen
        // statics directly. The in-memory store starts every JVM with no saved state.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "ThePenguinMenace"});
        waitFor("loading ends", () -> GameScreen.instance != null && !GameScreen.loading && ThePenguinMenace.listLabels != null, 20000);
    }

    /** Answers the language choice that a first start asks, if it is up. */
    static void toMainMenu() throws InterruptedException
    {
        if (indexOf("English") == 0)
            choose("English");
        waitFor("main menu", () -> indexOf("Play") == 0, 3000);
    }

    static void waitFor(String what, Check check, long ms) throws InterruptedException
    {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok())
        {
            // The check runs at least once before the deadline can fail it.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A press lasts two frames, so that each press is one frame's keysPressed. */
    static void press(int keyCode) throws InterruptedException
    {
        GameScreen.instance.keyPressed(keyCode);
        waitFrames(2);
        GameScreen.instance.keyReleased(keyCode);
        // The extra frame after release makes a following press of the same key count as new.
        waitFrames(1);
    }

    static void hold(int keyCode, long ms) throws InterruptedException
    {
        // Timed in milliseconds, not frames, so the distance moved varies with frame rate.
        GameScreen.instance.keyPressed(keyCode);
        Thread.sleep(ms);
        GameScreen.instance.keyReleased(keyCode);
    }

    static void waitFrames(int frames) throws InterruptedException
    {
        for (int i = 0; i < frames; i++)
        {
            // Each frame has its own 5-second limit.
            long frame = GameScreen.lastFrameTime;
            waitFor("a frame", () -> GameScreen.lastFrameTime != frame, 5000);
        }
    }

    /** Chooses the list entry whose label starts with the text. */
    static void choose(String label) throws InterruptedException
    {
        waitFor("list with " + label, () -> indexOf(label) >= 0, 3000);
        // The target index is looked up again after every step, in case the list changes.
        while (ThePenguinMenace.selectedIndex != indexOf(label))
            press(ThePenguinMenace.selectedIndex < indexOf(label) ? DOWN : UP);
        press(FIRE);
    }

    static int indexOf(String label)
    {
        String[] labels = ThePenguinMenace.listLabels;
        for (int i = 0; labels != null && i < labels.length; i++)
            if (labels[i] != null && labels[i].startsWith(label))
                return i;
        return -1;
    }

    /** From the main menu into a room, through Play and the room select. */
    static void enterRoom(int room) throws InterruptedException
    {
        toMainMenu();
        // Opens every room, as a finished run would have.
        GameScreen.unlockedLevel = Math.max(GameScreen.unlockedLevel, room);
        choose("Play");
        choose((room + 1) + ". ");
        waitFor("room " + room, () -> GameScreen.currentLevel == room && GameScreen.tileGrid != null && !GameScreen.loading, 5000);
        Thread.sleep(200);
        // Room 0 always gets one FIRE before the popup loop.
        if (room == 0)
            press(FIRE);
        while (GameScreen.popupActive)
            press(FIRE);
    }
}
