/*
 * Walks into the potion shop at row 7, column 4 and, with keys, runs a buy, a refused buy, a sale,
 * an empty sell list and leaving.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.keys;

import java.util.Arrays;

import org.junit.Test;

public class ShopTest {
    @Test
    public void buySellAndLeave() throws Exception {
        Hero hero = Phone.newGame();
        Phone.walk(7, 3, 3, 1);
        ShopPanel shop = Phone.game.shopScreen;
        hero.gold = 100;
        // 100 gold buys one potion, leaving 0 gold and state 300.
        keys(-5, -5);
        assertEquals(300, shop.state);
        assertEquals(2, hero.items[0]);
        assertEquals(0, hero.gold);
        keys(-5);
        Phone.paint();
        // With no gold left, the next buy is refused (state 400).
        keys(-5, -5);
        assertEquals(400, shop.state);
        assertEquals(2, hero.items[0]);
        keys(-5);
        Phone.paint();
        // The owned list is 药草, 凤凰羽, 铁剑 and 飞行翼; 铁剑 is equipped.
        keys(-2, -5);
        assertEquals(200, shop.state);
        Phone.paint();
        // Selling the equipped 铁剑 (items[5]) pays 50, empties its slot and removes its attack
        // bonus.
        keys(-2, -2, -5);
        assertEquals(0, hero.items[5]);
        assertEquals(50, hero.gold);
        assertEquals(0, hero.slots[0]);
        assertEquals(0, hero.attackBonus);
        keys(-5);
        Phone.paint();
        Arrays.fill(hero.items, 0);
        // With nothing owned, the sell list gives state 500; up to the last entry and a confirm
        // leave the shop.
        keys(-2, -5);
        assertEquals(500, shop.state);
        keys(-5);
        Phone.paint();
        keys(-1, -5);
        assertEquals(10, WarriorGameCanvas.state);
        assertNull(Phone.game.shopScreen);
    }
}
