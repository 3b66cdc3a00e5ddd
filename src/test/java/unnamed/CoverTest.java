/*
 * Checks the cover menu, reached through Phone.cover: the start-up screens, moving the cursor, and
 * what each entry does.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.keys;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import sample.MIDlet_Main;

public class CoverTest {
    WarriorGameCanvas game;

    @Before
    public void setUp() throws Exception {
        game = Phone.cover();
    }

    @Test
    public void startShowsTheTwoLogosThenTheCover() {
        // Phone.start records each state it sees while the game starts: two logo screens, then the
        // cover.
        assertEquals(Arrays.asList((byte) -98, (byte) -97, (byte) 0), Phone.STATES);
        Phone.paint();
        assertEquals("开始游戏", game.menuItems[game.menuIndex]);
    }

    @Test
    public void upAndDownCycleTheItems() {
        keys(-2);
        assertEquals("读取进度", game.menuItems[game.menuIndex]);
        // Up from the first entry wraps to the last one, 退出游戏.
        keys(-1, -1);
        assertEquals("退出游戏", game.menuItems[game.menuIndex]);
        keys(-2);
        assertEquals("开始游戏", game.menuItems[game.menuIndex]);
    }

    @Test
    public void newGameStartsAFreshHeroOnTheCamp() {
        // Gold and a cell are changed first, so the test shows that a new game resets both and
        // puts the hero at the camp, 160 by 160.
        game.gameData.gold = 99;
        game.map.tiles[12][12] = 4;
        keys(-5);
        assertEquals(10, WarriorGameCanvas.state);
        assertEquals(0, game.gameData.gold);
        assertEquals(21, game.map.tiles[12][12]);
        assertSame(game.gameData, game.gameScreen.player);
        assertEquals(160, game.gameData.x);
        assertEquals(160, game.gameData.y);
    }

    @Test
    public void loadReadsTheSavedProgress() throws Exception {
        // Saves a game with 777 gold and the guardian cell cleared, then starts another, so only
        // loading can bring them back.
        Phone.newGame().gold = 777;
        game.map.tiles[12][12] = 4;
        assertEquals("存储游戏成功！", game.saveAndReport());
        Phone.newGame();
        Phone.cover();
        keys(-2, -5);
        assertEquals(10, WarriorGameCanvas.state);
        assertEquals(777, game.gameData.gold);
        assertEquals(4, game.map.tiles[12][12]);
    }

    @Test
    public void infoPagesTurnAndGoBack() {
        // Two ups from the first entry reach the one before 退出游戏, which opens the info pages
        // (state 1). Down turns a page, and -7 returns with the page reset.
        keys(-1, -1, -5);
        assertEquals(1, WarriorGameCanvas.state);
        keys(-2);
        assertEquals(1, game.selectedIndex);
        Phone.paint();
        keys(-7);
        assertEquals(0, WarriorGameCanvas.state);
        assertEquals(0, game.selectedIndex);
    }

    @Test
    public void quitEndsTheMidlet() {
        keys(-1, -5);
        assertNull(MIDlet_Main.instance);
    }
}
