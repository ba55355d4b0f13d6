/*
 * Starts where loading leaves the game, at the language list. It checks that all 36 images have a
 * width and that the scrap limits hold 12 rows, then that choosing French sets language 1 and
 * shows the French menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameTestBase
{
    @Test
    public void loadingEndsWithEveryImageThenTheLanguageChoiceLeadsToTheMenu() throws Exception
    {
        for (int i = 0; i < 36; i++)
            assertTrue("image " + i, ThePenguinMenace.spriteWidth(i) > 0);
        assertEquals(12, GameScreen.scrapLimits.length);
        assertEquals("English", ThePenguinMenace.listLabels[0]);
        choose("Français");
        waitFor("menu in French", () -> indexOf("Jouer") == 0, 3000);
        assertEquals(1, ThePenguinMenace.language);
    }
}
