/*
 * Runs the in-game pop-up menu as a small state machine: the mode field selects what draw paints
 * and how handleKey reacts. The modes are a system menu (0), two message screens (100, 200), a
 * status menu (500), a stats page (600) and an owned-item list (700). Item choices go through the
 * helper methods, which change the shared gameData and put their result text in the static
 * message. handleKey then switches to mode 100 to show that text. resetScreen ends the menu by
 * clearing game.menuScreen and re-entering subState, and in subState 15 the item helpers also pass
 * results to battleScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏菜单系统类
 * 实现游戏的各种菜单界面功能
 */
public final class GameMenu
{
    // 游戏主类引用
    public WarriorGameCanvas game = null;
    
    // 当前菜单模式
    public int mode = 0;
    
    // 菜单光标位置
    public int cursor = 0;
    
    // 默认返回模式
    public int defaultMode = 0;
    
    // 消息文本
    public static String message = "";
    
    // 主菜单选项
    // 标题、存储游戏、读取游戏、游戏攻略、游戏信息、退出游戏
    public static final String[] mainMenuItems = { "\u7cfb\u7edf\u83dc\u5355", "\u5b58\u50a8\u6e38\u620f", "\u8bfb\u53d6\u6e38\u620f", "\u6e38\u620f\u653b\u7565", "\u6e38\u620f\u4fe1\u606f", "\u9000\u51fa\u6e38\u620f" };
    
    // 状态菜单选项
    // 标题、查看状态、使用物品、继续游戏
    public static final String[] statusMenuItems = { "\u4eba\u7269\u4fe1\u606f", "\u67e5\u770b\u72b6\u6001", "\u4f7f\u7528\u7269\u54c1", "\u7ee7\u7eed\u6e38\u620f" };


    /**
     * 构造函数
     * @param g 游戏主类引用
     * @param m 默认模式
     */
    public GameMenu(WarriorGameCanvas g, int m)
    {
        // mode starts at the default, which is also the mode the default branch of draw falls back
        // to after an unmatched mode.
        game = g;
        defaultMode = m;
        mode = m;
    }


    /**
     * 绘制菜单
     * @param g 图形上下文
     */
    public final void draw(Graphics g)
    {
        // 绘制背景
        game.drawBackground(g);
        
        // Modes not listed here, such as 101 and 601 produced by handleKey, reach the default
        // branch. It restores defaultMode and clears the cursor, so those screens close on the
        // following repaint without being drawn.
        switch (mode)
        {
            case 0:
                // 绘制主菜单
                game.drawBackground(g);
                game.drawChoiceMenu(g, cursor, mainMenuItems, 10);
                break;
            // Both message modes render the static message; they differ only in handleKey, where
            // 100 goes back inside the menu and 200 leaves it.
            case 100:
            case 200:
                // 绘制消息文本
                game.drawDialog(g, message);
                break;
            case 500:
                // 绘制状态菜单
                g.setClip(0, 0, 128, 128);
                // The clip set just above keeps this menu's painting inside the top-left 128 by
                // 128 pixels.
                game.drawChoiceMenu(g, cursor, statusMenuItems, 10);
                break;
            case 600:
                // 绘制角色信息
                game.drawBackground(g);
                drawStats(g);
                break;
            case 700:
                // 绘制物品使用菜单
                game.drawShopList(g, cursor);
                break;
            default:
                mode = defaultMode;
                cursor = 0;
        }
    }


    /**
     * 处理按键事件
     * @param key 按键代码
     */
    public final void handleKey(int key)
    {
        switch (mode)
        {
            case 0:
                // The cursor is updated first, with highest index length - 1 = 5, and the
                // selection test below reads the updated value.
                cursor = game.wrapCursor(key, cursor, mainMenuItems.length - 1);
                if (key == -6 || key == -5)
                {
                    // Selection by cursor: 0 saves and 1 loads, each storing the returned report
                    // in message and switching to mode 200. Cursors 2, 3 and 4 hand over to other
                    // game states, and 4 first releases gameScreen resources. Cursor 5 has no
                    // branch.
                    if (cursor == 0)
                    {
                        // 存储游戏
                        message = game.saveAndReport();
                        mode = 200;
                    }
                    if (cursor == 1)
                    {
                        // 读取游戏
                        message = game.loadAndReport();
                        mode = 200;
                    }
                    if (cursor == 2)
                    {
                        // 游戏攻略
                        game.setState((byte) 2);
                    }
                    if (cursor == 3)
                    {
                        // 游戏信息
                        game.setState((byte) 1);
                    }
                    if (cursor == 4)
                    {
                        // 退出游戏
                        game.gameScreen.releaseResources();
                        game.setState((byte) 0);
                    }
                    // Cleared after any selection, so the menu starts from its first entry next
                    // time.
                    cursor = 0;
                }
                else
                {
                    // Key -7 leaves the menu without choosing anything.
                    if (key == -7)
                    {
                        // 返回游戏
                        resetScreen();
                    }
                }
                break;
            case 100:
                // Moves to 101, which draw does not match, so the repaint after a key closes the
                // message and returns to defaultMode with the cursor at 0.
                mode++;
                break;
            case 200:
                // 返回游戏
                resetScreen();
                break;
            case 500:
                // 状态菜单
                cursor = game.wrapCursor(key, cursor, statusMenuItems.length - 1);
                if (key == -6 || key == -5)
                {
                    if (cursor == 0)
                    {
                        // 查看状态
                        mode = 600;
                    }
                    if (cursor == 1)
                    {
                        // 使用物品
                        if (game.openSellMenu())
                        {
                            // openSellMenu decides whether the item list has anything to show.
                            // When it returns false, a fixed message is shown in mode 100 instead.
                            mode = 700;
                        }
                        else
                        {
                            message = "\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u7269\u54c1\u3002";
                            mode = 100;
                        }
                    }
                    if (cursor == 2)
                    {
                        // 继续游戏
                        resetScreen();
                    }
                    cursor = 0;
                }
                else
                {
                    if (key == -7)
                    {
                        resetScreen();
                    }
                }
                break;
            case 600:
                // 角色状态信息
                if (key == -7)
                {
                    // 601 is unmatched, so the next draw returns to defaultMode. Other keys keep
                    // the stats page up, and each repaint advances its animation.
                    mode++;
                }
                break;
            case 700:
                // 使用物品
                cursor = game.wrapCursor(key, cursor, game.buildOwnedNames().length);
                if (key == -6 || key == -5)
                {
                    // Indexes 0 to 4 heal, 5 to 9 set the weapon slot, 10 to 14 the armour slot,
                    // and 15 and 16 the accessory slot. 17 to 19 are battle items, 20 returns to
                    // base, and any other index does nothing.
                    switch (game.ownedIndexes[cursor])
                    {
                        case 0:
                            useItem(0, 50);
                            break;
                        case 1:
                            useItem(1, 200);
                            break;
                        case 2:
                            useItem(2, 500);
                            break;
                        case 3:
                            useItem(3, 800);
                            break;
                        case 4:
                            // Heals 30% of max HP with integer division: maxHp 250 gives 250 * 30
                            // / 100 = 75, and maxHp 9 gives 2.
                            useItem(4, game.gameData.maxHp * 30 / 100);
                            break;
                        case 5:
                            equipWeapon(5, 5);
                            break;
                        case 6:
                            equipWeapon(6, 10);
                            break;
                        case 7:
                            equipWeapon(7, 20);
                            break;
                        case 8:
                            equipWeapon(8, 50);
                            break;
                        case 9:
                            equipWeapon(9, 99);
                            break;
                        case 10:
                            equipArmor(10, 2);
                            break;
                        case 11:
                            equipArmor(11, 5);
                            break;
                        case 12:
                            equipArmor(12, 10);
                            break;
                        case 13:
                            equipArmor(13, 25);
                            break;
                        case 14:
                            equipArmor(14, 50);
                            break;
                        case 15:
                            equipAccessory(15, "\u6218\u6597\u80dc\u5229\u540e\u83b7\u5f97\u91d1\u94b1+30%");
                            break;
                        case 16:
                            equipAccessory(16, "\u6218\u6597\u80dc\u5229\u540e\u83b7\u5f97\u7ecf\u9a8c+30%");
                            break;
                        case 17:
                            useBattleOnlyItem(17, 20);
                            break;
                        case 18:
                            useBattleOnlyItem(18, 50);
                            break;
                        case 19:
                            useBattleOnlyItem(19, 100);
                            break;
                        case 20:
                            returnToBase();
                            break;
                    }
                    // Every choice ends in message mode 100 to show the helper's text. Helpers
                    // that called resetScreen have already cleared game.menuScreen.
                    mode = 100;
                    cursor = 0;
                }
                else
                {
                    if (key == -7)
                    {
                        // In subState 15 the menu closes entirely, and in subState 10 only the
                        // mode changes back to the default menu. In any other subState, -7 does
                        // nothing here.
                        if (WarriorGameCanvas.subState == 15)
                        {
                            // 战斗中：关闭菜单
                            mode = defaultMode;
                            cursor = 0;
                            resetScreen();
                        }
                        else
                        {
                            if (WarriorGameCanvas.subState == 10)
                            {
                                // 地图中：回到默认菜单
                                mode = defaultMode;
                                cursor = 0;
                            }
                        }
                    }
                }
                break;
            default:
                // Unknown modes advance by one; a later draw that finds no match restores
                // defaultMode.
                mode++;
        }
    }
    
    /**
     * 使用物品
     * @param itemIndex 物品索引
     * @param healAmount 恢复量
     */
    public final void useItem(int itemIndex, int healAmount)
    {
        game.gameData.items[itemIndex]--;
        game.gameData.hp += healAmount;
        // HP is clamped to maxHp while the message still reports the full healAmount: hp 180,
        // maxHp 200 and healAmount 50 give hp 200 with 50 in the text.
        if (game.gameData.hp > game.gameData.maxHp)
        {
            game.gameData.hp = game.gameData.maxHp;
        }
        message = "\u4f7f\u7528" + WarriorGameCanvas.itemNames[itemIndex] + "\u751f\u547d\u56de\u590d" + healAmount + "\u70b9\u3002";
        // In subState 15 the heal becomes the battle action: the menu is dropped, and battleScreen
        // gets actionMode 0, the "+amount" text and state 26.
        if (WarriorGameCanvas.subState == 15)
        {
            resetScreen();
            game.battleScreen.actionMode = 0;
            game.battleScreen.damageText = "+" + healAmount;
            game.battleScreen.state = 26;
        }
    }
    
    /**
     * 装备武器
     * @param weaponIndex 武器索引
     * @param attackBonus 攻击力加成
     */
    public final void equipWeapon(int weaponIndex, int attackBonus)
    {
        // attackBonus is replaced, not added to, so equipping index 6 after index 9 leaves a bonus
        // of 10.
        game.gameData.slots[0] = weaponIndex;
        game.gameData.attackBonus = attackBonus;
        message = "\u88c5\u5907\u4e86" + WarriorGameCanvas.itemNames[weaponIndex] + "\u653b\u51fb\u589e\u52a0" + attackBonus + "\u70b9\u3002";
        // Equipping changes no item count; in subState 15 it only closes the menu.
        if (WarriorGameCanvas.subState == 15)
        {
            resetScreen();
        }
    }
    
    /**
     * 装备防具
     * @param armorIndex 防具索引
     * @param defenseBonus 防御力加成
     */
    public final void equipArmor(int armorIndex, int defenseBonus)
    {
        // Same pattern on slot 1: the new defenseBonus replaces the previous one.
        game.gameData.slots[1] = armorIndex;
        game.gameData.defenseBonus = defenseBonus;
        message = "\u88c5\u5907\u4e86" + WarriorGameCanvas.itemNames[armorIndex] + "\u9632\u5fa1\u589e\u52a0" + defenseBonus + "\u70b9\u3002";
        if (WarriorGameCanvas.subState == 15)
        {
            resetScreen();
        }
    }
    
    /**
     * 装备饰品
     * @param accessoryIndex 饰品索引
     * @param effect 效果描述
     */
    public final void equipAccessory(int accessoryIndex, String effect)
    {
        game.gameData.slots[2] = accessoryIndex;
        // Only index 15 sets the gold flag, and any other index sets the experience flag. So
        // exactly one of the two is on, matching the accessory now in slot 2.
        if (accessoryIndex == 15)
        {
            game.gameData.goldBoost = true;
            game.gameData.expBoost = false;
        }
        else
        {
            game.gameData.goldBoost = false;
            game.gameData.expBoost = true;
        }
        message = "\u88c5\u5907\u4e86" + WarriorGameCanvas.itemNames[accessoryIndex] + effect;
        if (WarriorGameCanvas.subState == 15)
        {
            resetScreen();
        }
    }

    /**
     * 使用仅限战斗的物品
     * @param itemIndex 物品索引
     * @param damage 物品数值（此处未使用）
     */
    public final void useBattleOnlyItem(int itemIndex, int damage)
    {
        // The refusal text is set in every subState. Only in subState 15 is a unit of the item
        // consumed and handed to battleScreen.
        message = WarriorGameCanvas.itemNames[itemIndex] + "\u53ea\u80fd\u5728\u6218\u6597\u65f6\u4f7f\u7528\uff01";
        if (WarriorGameCanvas.subState == 15)
        {
            game.gameData.items[itemIndex]--;
            game.battleScreen.actionMode = 2;
            // effectIndex maps items 17, 18 and 19 to 5, 6 and 7, and the battle then continues
            // from state 23.
            game.battleScreen.effectIndex = itemIndex - 12;
            game.battleScreen.state = 23;
            resetScreen();
        }
    }

    /**
     * 返回营地
     */
    public final void returnToBase()
    {
        if (WarriorGameCanvas.subState == 10)
        {
            // Outside battle the item needs a positive count. With none left the method returns
            // before message is set, so message keeps its earlier text.
            if (game.gameData.items[20] <= 0)
            {
                return;
            }
            message = "\u98de\u56de\u5230\u8425\u5730\uff01";
            game.gameData.items[20]--;
            game.gameData.moveToBase((byte) 3);
        }
        // In battle this item is refused: the battle shows the message in state 33, which returns
        // to its command menu. In states other than 10 and 15 nothing happens.
        if (WarriorGameCanvas.subState == 15)
        {
            game.battleScreen.message = "\u5728\u6218\u6597\u65f6\u4e0d\u80fd\u4f7f\u7528\uff01";
            game.battleScreen.state = 33;
            resetScreen();
        }
    }


    // 角色信息显示相关变量
    public int animFrame = 0;      // 动画帧
    /**
     * topY shifts every row and the equipment icons down, and rowHeight spaces the six rows, so
     * row 3's label sits at 3 * 14 + 5 = 47.
     */
    public int topY = 5;           // 顶部Y坐标
    public int originX = 0;        // 起始X坐标
    public int rowHeight = 14;     // 行高
    /**
     * Values are drawn this much lower than their labels, so the row 3 value lands at 49.
     */
    public int valueYOffset = 2;   // 数值Y偏移量
    
    /**
     * 绘制角色状态信息
     * @param g 图形上下文
     */
    public final void drawStats(Graphics g)
    {
        g.setColor(0xffffff);
        g.setFont(WarriorGameCanvas.font);
        
        // 标签
        g.drawString("\u7b49\u7ea7", originX + 60, 0 * rowHeight + topY, 20);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give each string's top-left
        // corner. The first two labels start at originX + 60 and the rest at originX + 18.
        g.drawString("\u91d1\u94b1", originX + 60, 1 * rowHeight + topY, 20);
        g.drawString("\u7ecf\u9a8c", originX + 18, 2 * rowHeight + topY, 20);
        g.drawString("\u751f\u547d", originX + 18, 3 * rowHeight + topY, 20);
        g.drawString("\u653b\u51fb", originX + 18, 4 * rowHeight + topY, 20);
        g.drawString("\u9632\u5fa1", originX + 18, 5 * rowHeight + topY, 20);
        
        // 数值
        game.drawYellowText(g, String.valueOf(game.gameData.level), originX + 90, 0 * rowHeight + valueYOffset + topY, 20);
        // Level and gold values start at originX + 90, and the text values from the remaining
        // getters start at originX + 60.
        game.drawYellowText(g, String.valueOf(game.gameData.gold), originX + 90, 1 * rowHeight + valueYOffset + topY, 20);
        game.drawYellowText(g, game.gameData.getExpText(), originX + 60, 2 * rowHeight + valueYOffset + topY, 20);
        game.drawYellowText(g, game.gameData.getHpText(), originX + 60, 3 * rowHeight + valueYOffset + topY, 20);
        game.drawYellowText(g, game.gameData.getAttackText(), originX + 60, 4 * rowHeight + valueYOffset + topY, 20);
        game.drawYellowText(g, game.gameData.getDefenseText(), originX + 60, 5 * rowHeight + valueYOffset + topY, 20);
        
        // 装备图标
        int iconOffset = 36;
        // An icon is drawn only if its slot holds an index in that category's range. iconOffset
        // grows by 16 per drawn icon so icons pack left: with weapon and armour both equipped they
        // sit at 36 and 52, and the accessory at 68.
        if ((game.gameData.slots[0] >= 5) && (game.gameData.slots[0] <= 9))
        {
            game.goodsSprites.draw(g, game.gameData.slots[0], originX + iconOffset, 86 + topY, 17);
            iconOffset += 16;
        }
        if ((game.gameData.slots[1] >= 10) && (game.gameData.slots[1] <= 14))
        {
            game.goodsSprites.draw(g, game.gameData.slots[1], originX + iconOffset, 86 + topY, 17);
            iconOffset += 16;
        }
        if ((game.gameData.slots[2] >= 15) && (game.gameData.slots[2] <= 16))
        {
            game.goodsSprites.draw(g, game.gameData.slots[2], originX + iconOffset, 86 + topY, 17);
        }
        
        // 角色动画
        game.gameScreen.roleSprite.draw(g, 4 + animFrame, originX + 28, 0 + topY, 20);
        game.drawButtonFrame(g, 1);
        // animFrame cycles 0 to 3, so successive repaints show role sprite frames 4 to 7.
        animFrame++;
        animFrame %= 4;
    }

    /**
     * 重置屏幕
     */
    public final void resetScreen()
    {
        // Dropping the menu reference and re-entering the state the menu was opened from
        // (subState) hands control back to that screen. The gc call then runs with the menu no
        // longer referenced from game.menuScreen.
        game.menuScreen = null;
        game.setState(WarriorGameCanvas.subState);
        Runtime.getRuntime().gc();
    }

}
