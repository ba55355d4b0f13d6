/*
 * Walks Leo in room 5 onto a grapple tile, aims the grapple cursor at tile column 8 on row 6, and
 * checks that FIRE starts a dash that ends with Leo in column 8.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DashTest extends GameTestBase
{
    @Test
    public void fromAGrappleTileTheCursorAimsAndLeoDashesToTheOtherGrappleTile() throws Exception
    {
        enterRoom(5);
        Actor leo = GameScreen.getPlayer();
        GameScreen.instance.keyPressed(RIGHT);
        // Bit 0x2 of inputFlags is what the test takes as Leo standing on the grapple tile.
        waitFor("Leo on the grapple tile", () -> (leo.inputFlags & 0x2) != 0, 6000);
        GameScreen.instance.keyReleased(RIGHT);
        Thread.sleep(200);
        press(FIRE);
        waitFor("cursor", () -> GameScreen.cameraTarget == Actor.grappleCursor, 2000);
        Actor cursor = Actor.grappleCursor;
        GameScreen.instance.keyPressed(UP);
        // Integer division turns pixels into a row: if tiles were 16 pixels high, any y from 96 to
        // 111 would count as row 6.
        waitFor("cursor at the grapple tile's row", () -> cursor.getY() / GameScreen.tileHeight == 6, 6000);
        GameScreen.instance.keyReleased(UP);
        GameScreen.instance.keyPressed(RIGHT);
        waitFor("cursor over the grapple tile", () -> cursor.getX() / GameScreen.tileWidth == 8, 6000);
        GameScreen.instance.keyReleased(RIGHT);
        Thread.sleep(300);
        press(FIRE);
        waitFor("dash", () -> leo.isDashing, 2000);
        waitFor("dash over", () -> !leo.isDashing, 3000);
        assertEquals(8, leo.tileCell[0]);
        assertTrue(leo.getY() > 3 * GameScreen.tileHeight);
    }
}
