/*
 * Drives whole battles through Phone. Each test starts a new game with every random draw fixed at
 * 50 and walks the hero onto a monster cell until the battle reaches its command menu. It then
 * presses keys and paints until a given battle state, checking hit points, rewards, messages and
 * rewritten cells. -5 confirms, -2 and -1 move the cursor, and -7 backs out.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.battleUntil;
import static unnamed.Phone.keys;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
    WarriorGameCanvas game;
    Hero hero;

    @Before
    public void setUp() throws Exception {
        hero = Phone.newGame();
        game = Phone.game;
        Phone.fixRandom(50);
    }

    /** The demon king, who outlives one hit. */
    Battle demonKing() {
        // Facing right from row 3, column 33 steps onto column 34, the 39 cell. The raised hit
        // points and defence let the hero live through the king's answer.
        hero.maxHp = hero.hp = 500;
        hero.defense = 100;
        return Phone.fight(3, 33, 3);
    }

    @Test
    public void anAttackAndTheMonstersAnswer() {
        Battle battle = demonKing();
        assertEquals(9, battle.monsterType);
        keys(-5);
        // State 24 is reached once the hero's hit has landed, 21 once the king has answered.
        battleUntil(24);
        // 1001 - 150 = 851 gives 680 to 1021; the monster's 300 - 100 = 200 gives 160 to 240.
        assertEquals(999 - 730, battle.monsterHp);
        battleUntil(21);
        // A draw of 50 lands 50 above each range's low end: 680 + 50 = 730 and 160 + 50 = 210.
        assertEquals(500 - 210, hero.hp);
    }

    @Test
    public void victoryPaysAndLevelsUp() {
        // Column 8 of row 7 is a 50 cell, a monster of type 0 with 20 hit points.
        Battle battle = Phone.fight(7, 7, 3);
        keys(-5);
        battleUntil(30);
        keys(-5);
        assertEquals(10, hero.gold);
        assertEquals(5, hero.exp);
        assertEquals(2, hero.level);
        // The first confirm after victory moves to state 31. The next one returns to the board,
        // state 10, and drops the battle screen.
        assertEquals(31, battle.state);
        Phone.paint();
        keys(-5);
        assertEquals(10, WarriorGameCanvas.state);
        assertNull(game.battleScreen);
    }

    @Test
    public void theHeadbandRaisesTheExp() {
        // The same fight as above now pays 6 exp instead of 5.
        hero.expBoost = true;
        Phone.fight(7, 7, 3);
        keys(-5);
        battleUntil(30);
        keys(-5);
        assertEquals(10, hero.gold);
        assertEquals(6, hero.exp);
    }

    @Test
    public void aGuardianLeavesItsItemAndAMonsterItsCamp() {
        // Facing down from row 11 steps onto the guardian at row 12, column 12; winning gives
        // items[1] and turns the cell into plain road (4). The monster met in passing at row 10,
        // column 21 becomes a camp (2), and base[1] takes 21, its column.
        Phone.fight(11, 12, 1);
        keys(-5);
        battleUntil(29);
        assertEquals(1, hero.items[1]);
        assertEquals(4, game.map.tiles[12][12]);
        battleUntil(30);
        keys(-5);
        keys(-5);
        Phone.fight(10, 20, 3);
        keys(-5);
        battleUntil(29);
        assertEquals(2, game.map.tiles[10][21]);
        assertEquals(21, hero.base[1]);
    }

    @Test
    public void escapeEndsTheBattle() {
        Battle battle = Phone.fight(7, 7, 3);
        keys(-2, -2);
        Phone.paint();
        keys(-5);
        assertEquals(10, WarriorGameCanvas.state);
        // The monster keeps its full 20, so no hit was struck before the escape.
        assertEquals(20, battle.monsterHp);
    }

    @Test
    public void defeatSpendsAPhoenixFeatherOrSendsTheHeroToCamp() {
        Battle battle = demonKing();
        // With 1 hit point, the king's answer ends the fight. The first defeat uses up items[4]
        // and leaves the hero at 150.
        hero.hp = 1;
        keys(-5);
        battleUntil(32);
        assertEquals(0, hero.items[4]);
        assertEquals(150, hero.hp);
        keys(-5);
        battle = demonKing();
        // items[4] is now 0, so this defeat restores the full 500 and sends the hero to the camp
        // at x 160.
        hero.hp = 1;
        keys(-5);
        battleUntil(32);
        assertEquals(500, hero.hp);
        assertEquals(160, hero.x);
        assertEquals("战斗失败！回到营地。", battle.message);
    }

    @Test
    public void aPotionHealsAndPassesTheTurn() {
        Battle battle = Phone.fight(7, 7, 3);
        hero.hp = 10;
        keys(-2, -5);
        // State 16 is the item list and 15 the battle again. The potion adds 50 to 10, and the
        // monster still gets its turn, state 25.
        assertEquals(16, WarriorGameCanvas.state);
        Phone.paint();
        keys(-5);
        assertEquals(15, WarriorGameCanvas.state);
        assertEquals(60, hero.hp);
        assertEquals("+50", battle.damageText);
        battleUntil(25);
    }

    @Test
    public void aMagicScrollHitsForItsFixedDamage() {
        hero.items[17] = 1;
        Battle battle = demonKing();
        // The keys open the items and pick the scroll, whose 20 damage does not depend on the draw
        // of 50.
        keys(-2, -5, -2, -2, -2, -5);
        assertEquals(0, hero.items[17]);
        battleUntil(24);
        assertEquals(999 - 20, battle.monsterHp);
    }

    @Test
    public void theWingIsRefusedInBattle() {
        Battle battle = Phone.fight(7, 7, 3);
        keys(-2, -5, -1, -5);
        // The wing stays owned, and confirming the refusal (state 33) returns to state 21.
        assertEquals(33, battle.state);
        assertEquals("在战斗时不能使用！", battle.message);
        assertEquals(1, hero.items[20]);
        keys(-5);
        assertEquals(21, battle.state);
    }

    @Test
    public void nothingToUseAndBack() {
        Battle battle = Phone.fight(7, 7, 3);
        // -7 leaves the item list for the command menu, state 22. With nothing owned, the list
        // does not open and state 33 shows the message.
        keys(-2, -5, -7);
        assertEquals(15, WarriorGameCanvas.state);
        assertEquals(22, battle.state);
        java.util.Arrays.fill(hero.items, 0);
        keys(-2, -5);
        assertEquals(33, battle.state);
        assertEquals("没有可以使用的物品。", battle.message);
    }

    @Test
    public void beatingTheDemonKingOpensTheEnding() {
        // Every draw returns 0, putting each amount at the low end of its range.
        Phone.fixRandom(0);
        demonKing();
        keys(-5);
        battleUntil(30);
        keys(-5);
        assertEquals(20, WarriorGameCanvas.state);
        keys(-5, -5);
        // Two confirms scroll the ending by 20. Painting on finishes it and returns to the cover,
        // state 0.
        assertEquals(20, game.endingScreen.scrollOffset);
        Phone.paintUntil(() -> WarriorGameCanvas.state == 0);
    }
}
