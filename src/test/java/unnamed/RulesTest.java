/*
 * Checks single rules outside the key-driven flow: the bounded random draw, the experience each
 * level needs, each guardian's reward message, and that walks along the road never dead-end.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {
    @Test
    public void randomBetweenStaysWithinItsBounds() {
        Phone.fixRandom(0);
        // From 80 to 120 there are 41 values, so a draw of 40 gives 120 and 41 wraps back to 80.
        assertEquals(80, WarriorGameCanvas.randomBetween(80, 120));
        Phone.fixRandom(40);
        assertEquals(120, WarriorGameCanvas.randomBetween(80, 120));
        Phone.fixRandom(41);
        assertEquals(80, WarriorGameCanvas.randomBetween(80, 120));
    }

    @Test
    public void eachLevelNeedsMoreThanItsSpan() {
        Hero hero = new Hero((byte) 3);
        hero.exp = 4;
        // 4 exp is not enough at level 1, but 20 is. A second call without more exp does not level
        // again, and 21 reaches level 3 with 56 needed next.
        assertFalse(hero.levelUp());
        hero.exp = 20;
        assertTrue(hero.levelUp());
        assertFalse(hero.levelUp());
        hero.exp = 21;
        assertTrue(hero.levelUp());
        assertEquals(3, hero.level);
        assertEquals("21/56", hero.getExpText());
    }

    @Test
    public void eachGuardianGivesTheItemItNames() throws Exception {
        Phone.newGame();
        for (int mode = 21; mode <= 28; mode++) {
            Battle battle = new Battle(Phone.game, (byte) 0);
            int[] before = Phone.game.gameData.items.clone();
            // Each mode from 21 to 28 is set as the guardian cell, and every item count that
            // changed must be named in the drop message.
            WarriorGameCanvas.dropTile = (byte) mode;
            assertTrue(battle.rollDrop());
            for (int i = 0; i < before.length; i++) {
                if (Phone.game.gameData.items[i] != before[i]) {
                    assertTrue(battle.message, battle.message.contains(WarriorGameCanvas.itemNames[i]));
                }
            }
        }
        // dropTile is static and shared by all tests, so it is cleared again.
        WarriorGameCanvas.dropTile = 0;
    }

    @Test
    public void everyWalkAlongTheRoadFindsAWayOn() {
        TileMap map = new TileMap(128, 128);
        int[] rows = {-1, 1, 0, 0};
        int[] cols = {0, 0, -1, 1};
        for (int r = 0; r < map.tiles.length; r++) {
            for (int c = 0; c < map.tiles[r].length; c++) {
                for (int d = 0; d < 4; d++) {
                    // c - cols[d] is the cell behind a hero moving in direction d. Every road cell
                    // entered from road must therefore offer an open way on that is not the
                    // reverse, so on this board pickDirection never falls back to turning round.
                    if (map.tiles[r][c] != 0 && map.isWalkable(c - cols[d], r - rows[d])) {
                        byte next = map.pickDirection((byte) d, c * 16, r * 16);
                        assertNotEquals(d ^ 1, next);
                        assertTrue(map.isWalkable(c + cols[next], r + rows[next]));
                    }
                }
            }
        }
    }
}
