/*
 * Checks the board screen: rolls, walks that follow the road, forks, and what each kind of cell
 * does where a walk ends or passes. Phone.walk places the hero on a cell facing a direction (0 up,
 * 1 down, 2 left, 3 right). It then steps GameScreen.update until the walk state 20 is left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.keys;
import static unnamed.Phone.walk;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
    WarriorGameCanvas game;
    Hero hero;

    @Before
    public void setUp() throws Exception {
        hero = Phone.newGame();
        game = Phone.game;
    }

    @Test
    public void aRollThrowsTheDiceAndWalksThatManyCells() {
        Phone.fixRandom(0);
        // A draw of 0 shows die face 1. State 11 rolls, 12 shows the face, and the walk from the
        // camp at column 10 ends on column 11 (x 176), back in state 10.
        keys(-5);
        assertEquals(11, GameScreen.state);
        for (int i = 0; i < 40 && GameScreen.state != 12; i++) game.gameScreen.update(i);
        assertEquals(1, game.gameScreen.diceFace);
        for (int i = 0; i < 40 && GameScreen.state != 10; i++) game.gameScreen.update(i);
        assertEquals(11 * 16, hero.x);
        assertEquals(100, game.frameDelay);
    }

    @Test
    public void theWalkTurnsAtACorner() {
        // Two steps left from row 5, column 16: the first reaches column 15, where left and up are
        // off the road. The second step therefore turns down to row 6, and the hero faces down
        // (1).
        walk(5, 16, 2, 2);
        assertEquals(1, hero.sprite);
        assertEquals(15 * 16, hero.x);
        assertEquals(6 * 16, hero.y);
        assertEquals(10, GameScreen.state);
    }

    @Test
    public void aForkStopsTheWalkAndMarksTheOpenWays() {
        // Two steps right from column 14 reach the fork (2) at column 15, which halts the walk in
        // state 29. Up (row 9) is road and gets the yellow marker; down (row 11) is not.
        walk(10, 14, 3, 2);
        assertEquals(29, GameScreen.state);
        Phone.paint();
        // Adding 7 lands inside the 6 by 6 marker, which starts 5 px into the cell.
        int x = hero.x - game.map.scrollX + 7;
        int y = hero.y - game.map.scrollY + 7;
        assertEquals(0xffff00, Phone.pixel(x, y - 16));
        assertNotEquals(0xffff00, Phone.pixel(x, y + 16));
        // Down is closed, so it is ignored; up resumes the walk, which ends one cell up at row 9.
        keys(-2);
        assertEquals(29, GameScreen.state);
        keys(-1);
        assertEquals(20, GameScreen.state);
        for (int i = 0; i < 10 && GameScreen.state == 20; i++) game.gameScreen.update(i);
        assertEquals(9 * 16, hero.y);
    }

    @Test
    public void aSpringHealsFully() {
        hero.hp = 10;
        // Row 13, column 4 is a spring (1); hit points return to the maximum, 99.
        walk(13, 3, 3, 1);
        assertEquals(99, hero.hp);
        assertEquals("生命全部恢复了！", GameScreen.message);
        keys(-5);
        assertEquals(10, GameScreen.state);
    }

    @Test
    public void anEventChangesTheHeroAndSaysSo() {
        Phone.fixRandom(2);
        // Column 14 of row 10 is an event (7), and a draw of 2 picks the monster attack.
        walk(10, 13, 3, 1);
        assertEquals(30, GameScreen.state);
        assertEquals(50, hero.hp);
        assertEquals("被怪物袭击，损失49点生命。", GameScreen.message);
    }

    @Test
    public void theShopsOpenWhereARollEnds() {
        // Row 7, column 4 holds the potion shop (5, mode 1) and row 13, column 10 the equipment
        // shop (6, mode 2); -7 leaves a shop.
        walk(7, 3, 3, 1);
        assertEquals(17, WarriorGameCanvas.state);
        assertEquals(1, game.shopScreen.mode);
        keys(-7);
        assertEquals(10, WarriorGameCanvas.state);
        walk(13, 9, 3, 1);
        assertEquals(2, game.shopScreen.mode);
    }

    @Test
    public void passingAMonsterAsksToChallengeOrGiveUp() {
        // The first of three steps meets the 33 cell at column 21, and the game asks in state 36.
        // Picking the second entry gives up, and the walk goes on to column 23. Walking onto the
        // cell again and confirming starts the fight with monster type 3.
        walk(10, 20, 3, 3);
        assertEquals(36, GameScreen.state);
        assertEquals("黑骑士", GameScreen.monsterMenu[0]);
        keys(-2, -5);
        for (int i = 0; i < 20 && GameScreen.state == 20; i++) game.gameScreen.update(i);
        assertEquals(23 * 16, hero.x);
        walk(10, 20, 3, 1);
        keys(-5);
        Phone.paintUntil(() -> WarriorGameCanvas.state == 15);
        assertEquals(3, game.battleScreen.monsterType);
    }

    @Test
    public void endingOnAMonsterOrAGuardianStartsTheBattle() {
        // The 50 cell at row 7, column 8 gives type 0. Stepping down onto the guardian at row 12
        // records its cell value, 21, in dropTile.
        walk(7, 7, 3, 1);
        Phone.paintUntil(() -> WarriorGameCanvas.state == 15);
        assertEquals(0, game.battleScreen.monsterType);
        game.battleScreen.endBattle();
        keys(-5);
        walk(11, 12, 1, 1);
        Phone.paintUntil(() -> WarriorGameCanvas.state == 15);
        assertEquals(21, WarriorGameCanvas.dropTile);
    }

    @Test
    public void hidingTheCanvasPausesTheBoard() throws Exception {
        // While hidden, the loop counts no frames and a key does not start a roll. After
        // showNotify the loop runs again, and the key rolls (state 11).
        game.hideNotify();
        Thread loop = new Thread(game);
        loop.start();
        long frames = WarriorGameCanvas.frameCount;
        keys(-5);
        Thread.sleep(300);
        assertEquals(frames, WarriorGameCanvas.frameCount);
        assertEquals(10, GameScreen.state);
        game.showNotify();
        Thread.sleep(300);
        loop.interrupt();
        loop.join();
        assertTrue(WarriorGameCanvas.frameCount > frames);
        keys(-5);
        assertEquals(11, GameScreen.state);
    }
}
