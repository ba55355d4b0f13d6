import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SlapTest extends GameTestBase
{
    @Test
    public void flexSlapsAPenguinOutForCoins() throws Exception
    {
        enterRoom(1);
        for (int i = 0; i < 6 && GameScreen.coins == 0; i++)
        {
            press(FIRE);
            Thread.sleep(900);
        }
        assertEquals(1, GameScreen.coins);
        assertEquals(-1L, GameScreen.getPlayer().startTime);
    }
}
