/*
 * Checks the menus opened from the board. -6 opens the game menu (state 16) with save, load,
 * guide, info and exit, and -7 opens the item and status menu of game.menuScreen. Each test starts
 * from a new game.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.keys;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    WarriorGameCanvas game;
    Hero hero;

    @Before
    public void setUp() throws Exception {
        hero = Phone.newGame();
        game = Phone.game;
    }

    @Test
    public void saveThenLoadRestoresTheHeroAndTheMap() {
        hero.gold = 321;
        game.map.tiles[12][12] = 4;
        keys(-6);
        Phone.paint();
        // Confirming the first entry saves; another confirm returns to the board.
        keys(-5);
        assertEquals("存储游戏成功！", GameMenu.message);
        keys(-5);
        assertEquals(10, WarriorGameCanvas.state);
        // Gold and the cell are changed after saving, so loading must bring back 321 and the road
        // cell.
        hero.gold = 0;
        game.map.tiles[12][12] = 21;
        keys(-6, -2, -5);
        assertEquals("读取游戏成功！", GameMenu.message);
        assertEquals(321, hero.gold);
        assertEquals(4, game.map.tiles[12][12]);
    }

    @Test
    public void loadWithoutASaveFails() throws Exception {
        try {
            // Removes the record store so that no save exists; the exception thrown when there is
            // none is ignored.
            RecordStore.deleteRecordStore("WarriorII");
        } catch (Exception e) {
        }
        assertEquals("读取游戏失败！", game.loadAndReport());
    }

    @Test
    public void guideAndInfoReturnToTheMenu() {
        // Two downs reach the guide (state 2), three reach the info pages (state 1). -7 from
        // either returns to the game menu with mode 0.
        keys(-6, -2, -2, -5);
        assertEquals(2, WarriorGameCanvas.state);
        Phone.paint();
        keys(-7);
        assertEquals(16, WarriorGameCanvas.state);
        keys(-2, -2, -2, -5);
        assertEquals(1, WarriorGameCanvas.state);
        keys(-7);
        assertEquals(16, WarriorGameCanvas.state);
        assertEquals(0, game.menuScreen.mode);
    }

    @Test
    public void exitGoesToTheCoverAndANewGameStartsFresh() {
        // Up wraps to exit, which drops the board screen. The next confirm on the cover makes a
        // new hero, and the board screen uses it.
        keys(-6, -1, -5);
        assertEquals(0, WarriorGameCanvas.state);
        assertNull(game.gameScreen);
        keys(-5);
        assertNotSame(hero, game.gameData);
        assertSame(game.gameData, game.gameScreen.player);
    }

    @Test
    public void statsShowAndGoBack() {
        // The first entry of the -7 menu shows the stats (mode 600). -7 goes back to mode 500, and
        // again to the board.
        keys(-7, -5);
        assertEquals(600, game.menuScreen.mode);
        Phone.paint();
        keys(-7);
        Phone.paint();
        assertEquals(500, game.menuScreen.mode);
        keys(-7);
        assertEquals(10, WarriorGameCanvas.state);
    }

    @Test
    public void aPotionHealsOnTheMap() {
        hero.hp = 10;
        // The second entry lists owned items with the potion first; using it adds 50 and spends
        // the only potion.
        keys(-7, -2, -5);
        Phone.paint();
        keys(-5);
        assertEquals(60, hero.hp);
        assertEquals(0, hero.items[0]);
        keys(-5);
        Phone.paint();
        assertEquals(500, game.menuScreen.mode);
    }

    @Test
    public void equippingSetsTheBonusesAndTheRingShowsInTheNextVictory() {
        hero.items[6] = 1;
        hero.items[11] = 1;
        hero.items[15] = 1;
        // The owned list is 药草, 凤凰羽, 铁剑, 骑士剑, 铁甲, 金戒 and 飞行翼.
        keys(-7, -2, -5, -2, -2, -2, -5, -5);
        Phone.paint();
        keys(-2, -5, -2, -2, -2, -2, -5, -5);
        Phone.paint();
        keys(-2, -5, -1, -1, -5, -5);
        Phone.paint();
        Phone.paint();
        // Each pass equips one item, so the slots hold item indices 6, 11 and 15, and the bonuses
        // come to attack 10 and defence 5.
        assertArrayEquals(new int[]{6, 11, 15}, hero.slots);
        assertEquals(10, hero.attackBonus);
        assertEquals(5, hero.defenseBonus);
        keys(-7);
        Phone.fixRandom(50);
        Phone.fight(7, 7, 3);
        keys(-5);
        Phone.battleUntil(30);
        keys(-5);
        // The 10 gold victory from BattleTest now pays 13 with the ring on, while exp stays at 5.
        assertEquals(13, hero.gold);
        assertEquals(5, hero.exp);
    }

    @Test
    public void theWingFliesBackToCampAndAScrollWaitsForBattle() {
        hero.items[17] = 1;
        // Placed at x 400 so that the wing's move back to 160 shows.
        hero.setSpriteAt((byte) 2, 400, 160);
        // The owned list is 药草, 凤凰羽, 铁剑, 火球术 and 飞行翼.
        keys(-7, -2, -5, -1, -5);
        assertEquals(160, hero.x);
        assertEquals(0, hero.items[20]);
        keys(-5);
        Phone.paint();
        keys(-2, -5, -1, -5);
        // The scroll is refused outside battle and not spent.
        assertEquals(1, hero.items[17]);
        assertEquals("火球术只能在战斗时使用！", GameMenu.message);
    }

    @Test
    public void nothingUsable() {
        Arrays.fill(hero.items, 0);
        // With nothing owned, the item list does not open, and mode 100 shows the message.
        keys(-7, -2, -5);
        assertEquals(100, game.menuScreen.mode);
        assertEquals("没有可以使用的物品。", GameMenu.message);
    }
}
