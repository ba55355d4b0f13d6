/*
 * Opens every room from the room select and compares it with the table: grid width, exit and pipe
 * cells, Leo's start cell and actor count, plus a check on the music. After each room it backs out
 * to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RoomsTest extends GameTestBase
{
    // Per room, from tools/build_data.py: exit col, pipe col, Leo's col, grid width, actors with Leo.
    static final int[][] ROOMS = {
        {12, 9, 1, 14, 3}, {14, 12, 1, 16, 4}, {15, 11, 3, 16, 3}, {14, 12, 3, 16, 5},
        {14, 12, 1, 16, 4}, {15, 11, 1, 16, 3}, {14, 12, 1, 16, 4}, {16, 12, 1, 18, 4},
        {14, 12, 1, 16, 4}, {14, 12, 1, 16, 6}, {14, 12, 1, 16, 4}, {16, 12, 1, 18, 4}};

    @Test
    public void everyRoomLoadsFromTheRoomSelectWithItsCellsAndActors() throws Exception
    {
        toMainMenu();
        // Unlocking up to index 11 makes all twelve rooms selectable.
        GameScreen.unlockedLevel = 11;
        for (int room = 0; room < ROOMS.length; room++)
        {
            int[] expected = ROOMS[room];
            final int index = room;
            choose("Play");
            // Room entries are picked by their label prefix, so room 0 is chosen with "1. ".
            choose((room + 1) + ". ");
            waitFor("room " + room, () -> GameScreen.currentLevel == index && !GameScreen.loading, 5000);
            // Only room 0 needs a FIRE press before its first dialogue shows.
            if (room == 0)
                press(FIRE);
            waitFor("first dialogue", () -> GameScreen.popupActive, 3000);
            assertEquals(expected[3], GameScreen.tileGrid[0].length);
            assertEquals(expected[0], GameScreen.exitCol);
            assertEquals(2, GameScreen.exitRow);
            assertEquals(9, GameScreen.tileGrid[GameScreen.exitRow][GameScreen.exitCol]);
            assertEquals(expected[1], GameScreen.pipeCol);
            assertEquals(12, GameScreen.tileGrid[GameScreen.pipeRow][GameScreen.pipeCol]);
            assertEquals(expected[2], GameScreen.getPlayer().tileCell[0]);
            assertEquals(2, GameScreen.getPlayer().tileCell[1]);
            assertEquals(expected[4], GameScreen.actorCount);
            assertEquals(36, GameScreen.currentMusic);
            // Every popup must be closed before the soft keys leave the room and return to the
            // menu.
            while (GameScreen.popupActive)
                press(FIRE);
            press(RIGHT_SOFT);
            press(RIGHT_SOFT);
            press(LEFT_SOFT);
            toMainMenu();
        }
    }
}
