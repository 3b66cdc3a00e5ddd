/*
 * Runs a shop on top of the canvas through a single state field. State 0 is the main menu, 100 the
 * buy list and 200 the sell list, while 300, 400 and 500 show a message. mode picks the stock: 1
 * uses the potion tables and 2 the equipment tables kept as statics on WarriorGameCanvas. Buying
 * and selling change the canvas's gameData directly, and leave() hands control back to the canvas
 * state stored in subState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopPanel{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public WarriorGameCanvas game = null;

    public int state = 0;
    public int cursor = 0;
    public int mode = 0;
    /**
     * Element 0 is the first entry passed to drawChoiceMenu. The cursor values 0, 1 and 2 act as
     * buy, sell and leave.
     */
    public String[] menuItems = new String[]{"商店","购物","出售","离开"};
    public String message = "";
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="构造器">
    public ShopPanel(WarriorGameCanvas game,int type){
        this.game = game;
        this.mode = type;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="方法">
    public final void paint(Graphics g){
        game.drawBackground(g);
        
        switch(state){
            case 0:
                game.drawChoiceMenu(g, cursor, menuItems, 10);
                return;
            case 100:
                game.drawShopList(g, cursor);
                return;
            case 200:
                game.drawShopList(g, cursor);
                return;
            case 300:
                game.drawDialog(g, message);
                return;
            case 400:
                game.drawDialog(g, "资金不足！");
                return;
            case 500:
                game.drawDialog(g, "没有可以出售的物品！");
                return;
            default:
                // This case is reached after keyPressed's default case has moved past a message
                // state. It returns to the main menu with the cursor at the top.
                state = 0;
                cursor = 0;
                return;
        }
    }
    
    public final void keyPressed(int keyCode){
        switch(this.state){
            case 0:
                cursor = game.wrapCursor(keyCode, cursor, menuItems.length - 1);
                // -5 确认键，-6 左软键，-7 右软键
                if(keyCode == -5 || keyCode == -6){
                    if(cursor == 0){
                        // mode 1 and mode 2 each prepare their list on the canvas before the buy
                        // list is shown.
                        if(mode == 1) game.openHealerShop();
                        if(mode == 2) game.openWeaponShop();
                        state = 100;
                    }
                    if(cursor == 1){
                        // If openSellMenu() returns false, there is nothing to sell, so the state
                        // 500 message is shown instead of the list.
                        if(game.openSellMenu()){
                            state = 200;
                        }else{
                            state = 500;
                        }
                    }
                    if(cursor == 2) leave();
                    cursor = 0;
                }else if(keyCode == -7){
                    // The right soft key leaves the shop from the main menu.
                    leave();
                }
                break;
            case 100:
                if(mode == 1) cursor = game.wrapCursor(keyCode, cursor, WarriorGameCanvas.potionNames.length);
                if(mode == 2) cursor = game.wrapCursor(keyCode, cursor, WarriorGameCanvas.equipNames.length);
                if(keyCode == -5 || keyCode == -6){
                    // 购物
                    if(mode == 1){
                        // Gold equal to the price is enough to buy, and it leaves 0 gold.
                        if (game.gameData.gold < WarriorGameCanvas.potionPrices[cursor]){
                            this.state = 400;
                        }
                        else{
                            game.gameData.gold -= WarriorGameCanvas.potionPrices[cursor];
                            // Potion cursors 0 to 4 add to items 0 to 4, and cursors 5 to 10 add
                            // to items 15 to 20.
                            switch (cursor){
                                case 0:
                                    game.gameData.items[0]++;
                                    break;
                                case 1:
                                    game.gameData.items[1]++;
                                    break;
                                case 2:
                                    game.gameData.items[2]++;
                                    break;
                                case 3:
                                    game.gameData.items[3]++;
                                    break;
                                case 4:
                                    game.gameData.items[4]++;
                                    break;
                                case 5:
                                    game.gameData.items[15]++;
                                    break;
                                case 6:
                                    game.gameData.items[16]++;
                                    break;
                                case 7:
                                    game.gameData.items[17]++;
                                    break;
                                case 8:
                                    game.gameData.items[18]++;
                                    break;
                                case 9:
                                    game.gameData.items[19]++;
                                    break;
                                case 10:
                                    game.gameData.items[20]++;
                                    break;
                            }
                            // 显示买入物品和剩余金钱
                            message = new StringBuffer("购买").append(WarriorGameCanvas.potionNames[cursor]).append("，花费").append(WarriorGameCanvas.potionPrices[cursor]).append("，剩余").append(game.gameData.gold).append("G。").toString();
                            state = 300;
                        }
                    }

                    // 购物
                    if (mode == 2)
                    {
                        if (game.gameData.gold < WarriorGameCanvas.equipPrices[cursor])
                        {
                            state = 400;
                        }
                        else
                        {

                            game.gameData.gold -= WarriorGameCanvas.equipPrices[cursor];
                            // Equipment cursors 0 to 3 add to items 5 to 8, and cursors 4 to 7 add
                            // to items 10 to 13, skipping item 9.
                            switch (cursor)
                            {
                                case 0:
                                    ++game.gameData.items[5];
                                    break;
                                case 1:
                                    ++game.gameData.items[6];
                                    break;
                                case 2:
                                    ++game.gameData.items[7];
                                    break;
                                case 3:
                                    ++game.gameData.items[8];
                                    break;
                                case 4:
                                    ++game.gameData.items[10];
                                    break;
                                case 5:
                                    ++game.gameData.items[11];
                                    break;
                                case 6:
                                    ++game.gameData.items[12];
                                    break;
                                case 7:
                                    ++game.gameData.items[13];
                                    break;
                            }

                            ///显示买入物品剩余金钱
                            message = new StringBuffer("购买").append(WarriorGameCanvas.equipNames[cursor]).append("，花费").append(WarriorGameCanvas.equipPrices[cursor]).append("，剩余").append(game.gameData.gold).append("G。").toString();

                            state = 300;
                        }

                    }
                    // The cursor goes back to the top after every confirm, whether or not the
                    // purchase went through.
                    cursor = 0;
                }else if(keyCode == -7){
                    state = 0;
                    cursor = 0;
                }
                break;
            case 200:
                // The length of buildOwnedNames() sets the cursor limit, and ownedIndexes turns
                // the cursor into an inventory index.
                cursor = game.wrapCursor(keyCode, cursor, game.buildOwnedNames().length);
                if (keyCode == -5 || keyCode == -6)
                {
                    game.gameData.items[game.ownedIndexes[cursor]]--;
                    // Selling pays half the price with integer division. For example, a 75G item
                    // pays 37G.
                    game.gameData.gold += WarriorGameCanvas.itemPrices[game.ownedIndexes[cursor]] / 2;

                    message = new StringBuffer("卖出").append(WarriorGameCanvas.itemNames[game.ownedIndexes[cursor]]).append("，得到").append(WarriorGameCanvas.itemPrices[game.ownedIndexes[cursor]] / 2).append("G，现有").append(game.gameData.gold).append("G。").toString();

                    // If the sold index matches what slot 0 or slot 1 holds, that slot is emptied
                    // and its attack or defence bonus is cleared.
                    if (game.ownedIndexes[cursor] == game.gameData.slots[0])
                    {
                        game.gameData.slots[0] = 0;
                        game.gameData.attackBonus = 0;
                    }
                    if (game.ownedIndexes[cursor] == game.gameData.slots[1])
                    {
                        game.gameData.slots[1] = 0;
                        game.gameData.defenseBonus = 0;
                    }

                    state = 300;

                    cursor = 0;
                }
                else if (keyCode == -7)
                {
                    state = 0;
                    cursor = 0;
                }
                break;
            default:
                // Any key in a message state moves to a value no case handles, for example 300
                // becomes 301. paint() then turns that value back into state 0.
                state++;
                break;
        }
    }
    
    /**
     * Returns to the state saved in WarriorGameCanvas.subState.
     */
    public final void leave(){
        // The canvas's reference is cleared before the state switch, so the gc() call that follows
        // can reclaim this panel.
        game.shopScreen = null;
        game.setState(WarriorGameCanvas.subState);
        Runtime.getRuntime().gc();
    }
    
    //</editor-fold>
}
