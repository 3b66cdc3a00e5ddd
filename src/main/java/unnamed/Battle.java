/*
 * Runs one fight between the hero and a monster as a state machine driven by the byte state. paint
 * plays timed animations and moves to the next state when its timer runs out, while handleKey
 * skips animations or acts on the command menu. The constructor copies the monster's stats from
 * the static tables indexed by monsterType and loads the images. The shared Hero record and
 * TileMap are written directly for damage, rewards and drops. Turns alternate through
 * performAttack and paintResult until one side's hp reaches zero; then victory leads through the
 * drop, reward and level-up screens, and endBattle hands control back to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen: animation, turn handling and rewards.
 */
public final class Battle {

    /**
     * monsterType indexes every stat table, so it must be 0 to 9. The stats are copied into
     * fields, so monsterHp can fall while paintBattleField still reads the table for the maximum.
     * Any exception while loading images is caught and ignored, leaving the images not yet
     * assigned null.
     */
    public Battle(WarriorGameCanvas game, byte monsterType) {
        this.game = game;
        this.hero = this.game.gameData;
        this.map = this.game.map;
        this.monsterName = monsterNames[monsterType];
        this.monsterHp = monsterMaxHps[monsterType];
        this.monsterAttack = monsterAttacks[monsterType];
        this.monsterDefense = monsterDefenses[monsterType];
        this.expReward = expRewards[monsterType];
        this.goldReward = goldRewards[monsterType];
        this.monsterType = monsterType;
        try {
            this.monsterImage = Image.createImage("/pics/monster0.png");
            // tileImage is the canvas's background1 image, shared rather than loaded here;
            // endBattle only drops this reference.
            this.tileImage = this.game.background1;
            // The same sheet holds both monster and hero frames: three per monster type starting
            // at type * 3, and the hero's from 30.
            this.monsterSprite = SpriteSheet.createFromArray(Image.createImage("/pics/monster.png"), 0, 0, this.monsterRegion);
            this.attackEffectSprite = SpriteSheet.createFromArray(Image.createImage("/pics/attackeffect.png"), 0, 0,
                    this.attackRegion);
            this.infoIcon = SpriteSheet.createFromArray(Image.createImage("/pics/infoicon.png"), 0, 0, this.infoIconRegion);
            this.fightInfoSprite = SpriteSheet.createFromArray(Image.createImage("/pics/fightinfo.png"), 0, 0,
                    this.fightInfoRegion);
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Each call adds one to tick. Its parity picks the two-frame idle animation, and tick % 3
     * cycles the cursor color.
     */
    public final void advanceTick(long n) {
        this.tick++;
    }

    public final void paint(Graphics g) {
        // States 10 to 12 slide the stat panels, 21 and 22 show the command menu, 23 and 25 play
        // the hero's and the monster's attack, 24 and 26 show the damage number, 27 to 31 cover
        // victory, and 32 and 33 show message in a dialog.
        switch (this.state) {
            case 10:
                this.paintPanelsIn(g);
                return;
            case 11:
                this.paintPanelsHold(g);
                return;
            case 12:
                this.paintPanelsOut(g);
                return;
            case 21:
                this.paintBattleField(g);
                this.paintHeroSprite(g, (int) (this.tick % 2));
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
                this.paintCommandsOpen(g);
                return;
            case 22:
                this.paintBattleField(g);
                this.paintHeroSprite(g, (int) (this.tick % 2));
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
                this.paintCommandMenu(g);
                return;
            case 23:
                this.performAttack(g);
                return;
            case 24:
                this.paintBattleField(g);
                this.paintHeroSprite(g, (int) (this.tick % 2));
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
                this.paintResult(g, this.damageText);
                return;
            case 25:
                // These are set on every frame of the monster's turn: effect 0 and mode 0 make
                // performAttack animate over the hero and apply the monster's damage to it.
                this.effectIndex = 0;
                this.actionMode = 0;
                this.performAttack(g);
                return;
            case 26:
                this.paintBattleField(g);
                this.paintHeroSprite(g, (int) (this.tick % 2));
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
                this.paintResult(g, this.damageText);
                return;
            case 27:
                this.paintFlicker(g);
                return;
            case 28:
                this.paintVictoryTransition(g);
                return;
            case 29:
                this.paintDropMessage(g);
                return;
            case 30:
                this.paintRewards(g);
                return;
            case 31:
                this.paintLevelUp(g);
                return;
            case 32:
                game.drawDialog(g, this.message);
                return;
            case 33:
                game.drawDialog(g, this.message);
                return;
            default:
                return;
        }
    }

    /**
     * In the intro states any key jumps one step ahead, and dialogs close on any key. States not
     * listed, such as the attack, damage and victory-transition animations, ignore keys.
     */
    public final void handleKey(int keyCode) {
        switch (this.state) {
            case 10:
                this.state = 11;
                return;
            case 11:
                this.state = 12;
                return;
            case 12:
                this.state = 21;
                return;
            case 21:
                this.state = 22;
                return;
            case 22:
                // Direction keys move the cursor. commandCursor is wrapped to 0 to 2 by
                // paintCommands on the next paint.
                if (keyCode == -1 || keyCode == -2 || keyCode == -3 || keyCode == -4) {
                    this.commandCursor++;
                } else if (keyCode == -6 || WarriorGameCanvas.keyMatches(keyCode, -5)) {
                    if (this.commandCursor == 0) {
                        // The attack effect comes from the item in slots[0]. With the starting
                        // value 5 it is 0, and performAttack clamps it to 0 to 7.
                        this.effectIndex = this.hero.slots[0] - 5;
                        this.actionMode = 1;
                        this.state = 23;
                    }
                    if (this.commandCursor == 1) {
                        // When openSellMenu returns true, the canvas takes over in state 16 with
                        // the menu mode and sub-state set. This battle is not ended, so its own
                        // state stays 22.
                        if (game.openSellMenu()) {
                            WarriorGameCanvas.menuMode = 700;
                            WarriorGameCanvas.subState = 15;
                            game.setState((byte) 16);
                        } else {
                            this.message = "\u6ca1\u6709\u53ef\u4ee5\u4f7f\u7528\u7684\u7269\u54c1\u3002";  // 没有可以使用的物品。
                            this.state = 33;
                        }
                    }
                    if (this.commandCursor == 2) {
                        // Fleeing from type 9 also sets the hero's sprite to 3 before the battle
                        // ends.
                        if (this.monsterType == 9) {
                            this.hero.sprite = 3;
                        }
                        this.endBattle();
                    }
                    // Reset after every confirm, so the menu reopens on the first command and the
                    // next animation starts its timer from zero.
                    this.commandCursor = 0;
                    this.timer = 0;
                }
                return;
            case 27:
                this.state = 28;
                return;
            case 29:
                this.state = 30;
                return;
            case 30:
                this.awardVictory();
                return;
            case 31:
                this.endBattle();
                return;
            case 32:
                this.endBattle();
                return;
            case 33:
                this.state = 21;
                return;
            default:
                return;
        }
    }

    /**
     * timer steps 0, 4, ... 60, so the slide takes 16 frames. The hero panel moves from x -64 to
     * -4 and the monster panel from 128 to 68, approaching the resting positions 0 and 64. The
     * frame that reaches 64 draws nothing and only switches state.
     */
    public final void paintPanelsIn(Graphics g) {
        if (this.timer < 64) {
            this.paintHeroPanel(g, this.timer - 64);
            this.paintMonsterPanel(g, 128 - this.timer);
            this.timer += 4;
            return;
        }
        this.state = 11;
        this.timer = 0;
    }

    /**
     * Holds both panels still for 32 frames, with timer going from 0 to 62 in steps of 2.
     */
    public final void paintPanelsHold(Graphics g) {
        if (this.timer < 64) {
            this.paintHeroPanel(g, 0);
            this.paintMonsterPanel(g, 64);
            this.timer += 2;
            return;
        }
        this.state = 12;
        this.timer = 0;
    }

    /**
     * The <= test gives five frames, at timer 0, 16, 32, 48 and 64. The last one draws the panels
     * fully out of view at -64 and 128 over the battlefield.
     */
    public final void paintPanelsOut(Graphics g) {
        if (this.timer <= 64) {
            this.paintBattleField(g);
            this.paintHeroSprite(g, (int) (this.tick % 2));
            this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
            this.paintHeroPanel(g, -this.timer);
            this.paintMonsterPanel(g, 64 + this.timer);
            this.timer += 16;
            return;
        }
        this.state = 21;
        this.timer = 0;
    }

    /**
     * Drawing is clipped to 88 by 96 at x. offsetY is raised by 10 only while this panel draws and
     * is lowered again at the end. Every other drawing method reads offsetY, so leaving it raised
     * would shift all later frames.
     */
    public final void paintHeroPanel(Graphics g, int x) {
        g.setClip(x, this.offsetY, 88, 96);
        this.paintBackground(g, 64, 96, x, this.offsetY);
        this.offsetY += 10;
        this.monsterSprite.draw(g, (int) (30 + this.tick % 2), x + 40, 10 + this.offsetY, 20);
        this.fightInfoSprite.draw(g, 3, x + 45, 42 + this.offsetY, 20);
        game.drawYellowText(g, this.hero.getAttackText(), x + 40, 44 + this.offsetY, 24);
        this.fightInfoSprite.draw(g, 4, x + 45, 57 + this.offsetY, 20);
        game.drawYellowText(g, this.hero.getDefenseText(), x + 40, 59 + this.offsetY, 24);
        this.offsetY -= 10;
    }

    /**
     * Uses the same layout and the same temporary offsetY change as paintHeroPanel. It shows the
     * monster's name, its frame at monsterType * 3, and its attack and defense values.
     */
    public final void paintMonsterPanel(Graphics g, int x) {
        g.setClip(x, this.offsetY, 88, 96);
        this.paintBackground(g, 64, 96, x, this.offsetY);
        this.offsetY += 10;
        g.setColor(0);
        g.setFont(WarriorGameCanvas.font);
        g.drawString(this.monsterName, x + 26, 20 + this.offsetY, 20);
        this.monsterSprite.draw(g, (int) (this.monsterType * 3 + this.tick % 2), x + 7, 10 + this.offsetY, 20);
        this.fightInfoSprite.draw(g, 3, x + 7, 42 + this.offsetY, 20);
        game.drawYellowText(g, String.valueOf(this.monsterAttack), x + 25, 44 + this.offsetY, 20);
        this.fightInfoSprite.draw(g, 4, x + 7, 57 + this.offsetY, 20);
        game.drawYellowText(g, String.valueOf(this.monsterDefense), x + 25, 59 + this.offsetY, 20);
        this.offsetY -= 10;
    }

    /**
     * Bars are up to 100 pixels wide because percent yields 0 to 100. The hero bar grows right
     * from x 15, while the monster bar is right-aligned at x 112. For example, 60 of 120 monster
     * hp gives width 50, drawn from x 62.
     */
    public final void paintBattleField(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // Anchor 3 centers the image on (64, 64).
        g.drawImage(this.monsterImage, 64, 64, 3);
        g.setColor(16711680);
        g.fillRect(15, 13 + this.offsetY, 100, 2);
        g.fillRect(12, 90 + this.offsetY, 100, 2);
        g.setColor(16776960);
        // The full-width bar is drawn first and the current share is drawn over it in another
        // color, so the lost part shows as the remaining strip.
        g.fillRect(15, 13 + this.offsetY, percent(this.hero.hp, this.hero.maxHp), 2);
        g.fillRect(112 - percent(this.monsterHp, monsterMaxHps[this.monsterType]), 90 + this.offsetY,
                percent(this.monsterHp, monsterMaxHps[this.monsterType]), 2);
        this.infoIcon.draw(g, 0, 2, 4 + this.offsetY, 20);
        this.infoIcon.draw(g, 1, 116, 81 + this.offsetY, 20);
        game.drawYellowText(g, new StringBuffer(String.valueOf(this.hero.hp)).append("/").append(this.hero.maxHp).toString(), 15,
                4 + this.offsetY, 20);
        game.drawYellowText(g,
                new StringBuffer(String.valueOf(this.monsterHp)).append("/").append(monsterMaxHps[this.monsterType]).toString(),
                112, 81 + this.offsetY, 24);
    }

    /**
     * Frame 2 is drawn while the hero is being hit; frames 0 and 1 alternate as the idle pose.
     */
    public final void paintHeroSprite(Graphics g, int frame) {
        this.monsterSprite.draw(g, 30 + frame, this.heroX, this.heroY + this.offsetY, 20);
    }

    /**
     * baseFrame is a monster type, and each type owns three frames starting at type * 3.
     */
    public final void paintMonsterSprite(Graphics g, int baseFrame, int frame) {
        this.monsterSprite.draw(g, baseFrame * 3 + frame, this.monsterX, this.monsterY + this.offsetY, 20);
    }

    public final void paintCommandsOpen(Graphics g) {
        // The three options spread out over 6 frames, with dx = timer from 0 to 20 and dy = timer
        // / 2. They end at the (20, 10) layout used by paintCommandMenu.
        if (this.timer <= 20) {
            this.paintBattleField(g);
            this.paintHeroSprite(g, (int) (this.tick % 2));
            this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
            this.paintCommands(g, this.timer, this.timer / 2);
            this.timer += 4;
            return;
        }
        this.state = 22;
        this.timer = 0;
    }

    public final void paintCommandMenu(Graphics g) {
        this.paintCommands(g, 20, 10);
    }

    /**
     * Command 0 is drawn at (effectX, effectY), command 1 down and right by (dx, dy), and command
     * 2 down and left by the same amount. The cursor box surrounds whichever one is selected,
     * using the same offsets.
     */
    public final void paintCommands(Graphics g, int dx, int dy) {
        this.commandCursor %= 3;
        if (this.commandCursor == 0) {
            this.paintCursor(g, this.effectX, this.effectY + this.offsetY);
        }
        if (this.commandCursor == 1) {
            this.paintCursor(g, this.effectX + dx, this.effectY + this.offsetY + dy);
        }
        if (this.commandCursor == 2) {
            this.paintCursor(g, this.effectX - dx, this.effectY + this.offsetY + dy);
        }
        this.fightInfoSprite.draw(g, 0, this.effectX, this.effectY + this.offsetY, 20);
        this.fightInfoSprite.draw(g, 1, this.effectX + dx, this.effectY + this.offsetY + dy, 20);
        this.fightInfoSprite.draw(g, 2, this.effectX - dx, this.effectY + this.offsetY + dy, 20);
    }

    /**
     * The outline starts one pixel up and left of (x, y), and the clip leaves one more pixel of
     * margin around it.
     */
    public final void paintCursor(Graphics g, int x, int y) {
        if (this.tick % 3 == 0) {
            g.setColor(65280);
        }
        if (this.tick % 3 == 1) {
            g.setColor(16776960);
        }
        if (this.tick % 3 == 2) {
            g.setColor(16711680);
        }
        g.setClip(x - 2, y - 2, 15, 15);
        g.drawRect(x - 1, y - 1, 13, 13);
    }

    /**
     * The calls with timer 0 to 5 draw the effect sliding diagonally one pixel per frame over the
     * target. The seventh call rolls and applies the damage, writes damageText and moves to state
     * 24. Mode 0 is the monster hitting the hero, 1 is the hero's normal attack, and 2 is a
     * fixed-damage effect.
     */
    public final void performAttack(Graphics g) {
        this.paintBattleField(g);
        // effectIndex picks an attackEffectSprite frame, so it is clamped to 0 to 7.
        if (this.effectIndex <= 0) {
            this.effectIndex = 0;
        }
        if (this.effectIndex >= 7) {
            this.effectIndex = 7;
        }
        if (this.timer <= 5) {
            if (this.actionMode == 0) {
                this.paintHeroSprite(g, 2);
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 2));
                this.attackEffectSprite.draw(g, this.effectIndex, this.heroX - 2 + this.timer,
                        this.heroY + this.offsetY - 2 + this.timer, 20);
            } else if (this.actionMode == 1 || this.actionMode == 2) {
                this.paintHeroSprite(g, (int) (this.tick % 2));
                this.paintMonsterSprite(g, this.monsterType, 2);
                this.attackEffectSprite.draw(g, this.effectIndex, this.monsterX - 2 + this.timer,
                        this.monsterY + this.offsetY - 2 + this.timer, 20);
            }
            this.timer++;
            return;
        }
        int damage = 0;
        // Both normal attacks use the same rule. When randomBelow(100) returns 9 or less the hit
        // is critical, dealing 1.5 times attack minus defense. Otherwise the damage is random
        // between 80% and 120% of attack minus defense, with negatives clamped to zero. For
        // example, attack 50 against defense 20 gives a critical hit of 75 - 20 = 55, or a normal
        // hit between 24 and 36.
        if (this.actionMode == 0) {
            if (WarriorGameCanvas.randomBelow(100) <= 9) {
                // The hero's defense here includes defenseBonus.
                damage = this.monsterAttack * 15 / 10 - this.hero.defense - this.hero.defenseBonus;
                if (damage < 0) {
                    damage = 0;
                }
                this.critical = true;
            } else {
                int baseDamage = this.monsterAttack - this.hero.defense - this.hero.defenseBonus;
                if (baseDamage < 0) {
                    baseDamage = 0;
                }
                damage = WarriorGameCanvas.randomBetween(baseDamage * 8 / 10, baseDamage * 12 / 10);
                this.critical = false;
            }
            // Hp is clamped at zero, so paintResult can test <= 0 and the hp bar never gets a
            // negative width.
            this.hero.hp -= damage;
            if (this.hero.hp <= 0) {
                this.hero.hp = 0;
            }
        } else if (this.actionMode == 1) {
            int heroAttack = this.hero.attack + this.hero.attackBonus;
            if (WarriorGameCanvas.randomBelow(100) <= 9) {
                damage = heroAttack * 15 / 10 - this.monsterDefense;
                if (damage < 0) {
                    damage = 0;
                }
                this.critical = true;
            } else {
                int baseDamage = heroAttack - this.monsterDefense;
                if (baseDamage < 0) {
                    baseDamage = 0;
                }
                damage = WarriorGameCanvas.randomBetween(baseDamage * 8 / 10, baseDamage * 12 / 10);
                this.critical = false;
            }
            this.monsterHp -= damage;
            if (this.monsterHp <= 0) {
                this.monsterHp = 0;
            }
        } else if (this.actionMode == 2) {
            // Mode 2 ignores defense. Effects 5, 6 and 7 deal 20, 50 and 100, any other effect
            // deals 0, and the hit is always shown as critical.
            if (this.effectIndex == 5) {
                damage = 20;
            } else if (this.effectIndex == 6) {
                damage = 50;
            } else if (this.effectIndex == 7) {
                damage = 100;
            } else {
                damage = 0;
            }
            this.monsterHp -= damage;
            if (this.monsterHp <= 0) {
                this.monsterHp = 0;
            }
            this.critical = true;
        }
        // State and timer are set last, so the damage number in state 24 starts rising from zero.
        this.damageText = new StringBuffer("-").append(damage).toString();
        this.state = 24;
        this.timer = 0;
    }

    /**
     * timer goes 0, 2, 6, 14, 30 because each step adds one and then doubles, so the number rises
     * over the target for five frames. At 62 the turn is resolved. Monster defeat is checked
     * before hero defeat.
     */
    public final void paintResult(Graphics g, String text) {
        if (this.critical) {
            // Critical hits are drawn in green and normal hits in yellow.
            this.textColor = 65280;
        } else {
            this.textColor = 16776960;
        }
        if (this.timer <= 30) {
            if (this.actionMode == 0) {
                game.drawSpriteNumber(g, this.textColor, text, this.heroX + 8, this.heroY + this.offsetY - this.timer, 17);
            } else {
                game.drawSpriteNumber(g, this.textColor, text, this.monsterX + 8, this.monsterY + this.offsetY - this.timer, 17);
            }
            this.timer++;
            this.timer += this.timer;
            return;
        }
        // Defeating type 9 sets bossFlag, which makes endBattle switch the canvas to state 20
        // instead of 10.
        if (this.monsterHp <= 0) {
            if (this.monsterType == 9) {
                this.bossFlag = true;
            }
            this.state = 27;
            this.timer = 0;
            return;
        }
        if (this.hero.hp <= 0) {
            // items[4] acts as a revive. One is spent, and hp rises from zero by 30% of maxHp,
            // rounded down, so maxHp 99 gives 29. The hero is not moved.
            if (this.hero.items[4] >= 1) {
                this.hero.items[4]--;
                this.hero.hp += this.hero.maxHp * 3 / 10;
                this.message = "\u6218\u6597\u5931\u8d25\uff01\u4f7f\u7528\u4e86\u51e4\u51f0\u7fbd\u3002"; // 战斗失败！使用了凤凰羽。
                if (this.monsterType == 9) {
                    this.hero.sprite = 3;
                }
            } else {
                // Without that item, the hero is fully healed and sent back to the camp, with
                // base[2] as the sprite.
                this.hero.hp = this.hero.maxHp;
                this.hero.moveToBase((byte) this.hero.base[2]);
                this.message = "\u6218\u6597\u5931\u8d25\uff01\u56de\u5230\u8425\u5730\u3002"; // 战斗失败！回到营地。
            }
            this.state = 32;
            this.timer = 0;
            return;
        }
        // Neither side is down, so the turn passes. After the hero's attack, playerTurn becomes
        // false and the monster acts in state 25; after the monster's attack it flips back, and
        // the command menu opens in state 21.
        this.playerTurn = !this.playerTurn;
        if (this.playerTurn) {
            this.state = 21;
        } else {
            this.state = 25;
        }
        this.timer = 0;
    }

    /**
     * timer is incremented before use, so the modulo below never divides by zero. It runs from 1
     * to 10, and the eleventh call moves to state 28. The monster is drawn only on ticks where
     * tick % timer * 2 is at most timer, so it appears on some frames and not others.
     */
    public final void paintFlicker(Graphics g) {
        this.timer++;
        this.paintBattleField(g);
        this.paintHeroSprite(g, (int) (this.tick % 2));
        if (this.timer <= 10) {
            if (this.tick % this.timer * 2 <= this.timer) {
                this.paintMonsterSprite(g, this.monsterType, (int) (this.tick % 3));
            }
        } else {
            this.state = 28;
            this.timer = 0;
        }
    }

    /**
     * A patch of background tiles grows from the center (64, offsetY + 48) over the battlefield.
     * The clip is timer * 4 wide and timer * 2 high, with timer going 0, 2, 6, 14, 30. At 62,
     * rollDrop decides between state 29 for a drop and 30 for no drop.
     */
    public final void paintVictoryTransition(Graphics g) {
        if (this.timer <= 48) {
            this.paintBattleField(g);
            this.paintHeroSprite(g, (int) (this.tick % 2));
            g.setClip(64 - this.timer * 2, this.offsetY + 48 - this.timer, this.timer * 4, this.timer * 2);
            this.paintBackground(g, 128, 96, 0, this.offsetY);
            this.timer++;
            this.timer += this.timer;
            return;
        }
        if (this.rollDrop()) {
            this.state = 29;
        } else {
            this.state = 30;
        }
        this.timer = 0;
    }

    /**
     * Shows the message that rollDrop just set for 50 frames, unless a key skips ahead to state 30
     * first.
     */
    public final void paintDropMessage(Graphics g) {
        if (this.timer < 50) {
            this.paintBackground(g, 128, 96, 0, this.offsetY);
            g.setColor(16711680);
            g.setFont(WarriorGameCanvas.font);
            g.setClip(0, this.offsetY, 128, 96);
            g.drawString(this.message, 64, this.offsetY + 40, 17);
            this.timer++;
            return;
        }
        this.state = 30;
        this.timer = 0;
    }

    /**
     * Lists the win and the exp and gold gained for 50 frames, then applies them through
     * awardVictory.
     */
    public final void paintRewards(Graphics g) {
        if (this.timer < 50) {
            g.setColor(0);
            g.setFont(WarriorGameCanvas.font);
            g.setClip(0, this.offsetY, 128, 96);
            this.paintBackground(g, 128, 96, 0, this.offsetY);
            g.drawString(new StringBuffer("\u6218\u80dc").append(this.monsterName).toString(), 64, this.offsetY + 20, 17);
            // This must stay in step with awardVictory. goldBoost raises gold and expBoost raises
            // exp by 13/10 (125 becomes 162), and goldBoost wins if both are set.
            if (this.hero.goldBoost) {
                g.drawString(new StringBuffer("\u7ecf\u9a8c+").append(this.expReward).toString(), 64, this.offsetY + 40,
                        17);
                g.drawString(new StringBuffer("\u91d1\u94b1+").append(this.goldReward * 13 / 10).toString(), 64, this.offsetY + 60,
                        17);
            } else if (this.hero.expBoost) {
                g.drawString(new StringBuffer("\u7ecf\u9a8c+").append(this.expReward * 13 / 10).toString(), 64, this.offsetY + 40,
                        17);
                g.drawString(new StringBuffer("\u91d1\u94b1+").append(this.goldReward).toString(), 64, this.offsetY + 60, 17);
            } else {
                g.drawString(new StringBuffer("\u7ecf\u9a8c+").append(this.expReward).toString(), 64, this.offsetY + 40, 17);
                g.drawString(new StringBuffer("\u91d1\u94b1+").append(this.goldReward).toString(), 64, this.offsetY + 60, 17);
            }
            this.timer++;
            return;
        }
        this.awardVictory();
        // Reset after awardVictory, which may have moved to state 31, so paintLevelUp counts its
        // 50 frames from zero.
        this.timer = 0;
    }

    /**
     * The figures shown are fixed text matching Hero.levelUp's gains of 20 max hp, 2 attack and 1
     * defense, so both must change together. The banner alternates between two frames every 3
     * ticks through tick % 6 / 3.
     */
    public final void paintLevelUp(Graphics g) {
        if (this.timer < 50) {
            this.paintBackground(g, 128, 96, 0, this.offsetY);
            this.levelUpSprite.draw(g, (int) (this.tick % 6 / 3), 64, this.offsetY + 10, 17);
            this.fightInfoSprite.draw(g, 5, 50, this.offsetY + 48, 20);
            this.fightInfoSprite.draw(g, 3, 50, this.offsetY + 64, 20);
            this.fightInfoSprite.draw(g, 4, 50, this.offsetY + 80, 20);
            game.drawYellowText(g, "+20", 70, this.offsetY + 50, 20);
            game.drawYellowText(g, "+2", 70, this.offsetY + 66, 20);
            game.drawYellowText(g, "+1", 70, this.offsetY + 82, 20);
            this.timer++;
            return;
        }
        this.endBattle();
    }

    /**
     * Covers a w by h area from (x, y) with 16 pixel tiles, w / 16 across and h / 16 down, so any
     * remainder under 16 pixels is left undrawn. A 128 by 96 area takes 8 by 6 tiles.
     */
    public final void paintBackground(Graphics g, int w, int h, int x, int y) {
        for (int row = 0; row < h / 16; row++) {
            for (int col = 0; col < w / 16; col++) {
                g.drawImage(this.tileImage, x + col * 16, y + row * 16, 20);
            }
        }
    }

    /**
     * Whole percent, rounded down: 60 of 99 gives 60. max must not be zero, and a current value
     * above max gives more than 100.
     */
    public final int percent(int current, int max) {
        return current * 100 / max;
    }

    /**
     * Drops this battle's image references and the canvas's reference to this battle, and clears
     * dropTile. It then returns the canvas to state 10, or 20 after the final boss. System.gc() is
     * called only after the references are gone.
     */
    public final void endBattle() {
        this.monsterImage = null;
        this.tileImage = null;
        this.infoIcon = null;
        this.monsterSprite = null;
        this.fightInfoSprite = null;
        this.attackEffectSprite = null;
        game.battleScreen = null;
        WarriorGameCanvas.dropTile = 0;
        if (this.bossFlag) {
            game.setState((byte) 20);
        } else {
            game.setState((byte) 10);
        }
        System.gc();
    }

    /**
     * WarriorGameCanvas.dropTile picks a one-off reward for this location. The map tile is
     * rewritten (4 for items, 2 for camps), and tiles are indexed [row][column].
     */
    public final boolean rollDrop() {
        // Only the listed dropTile values return true. Item cases add one to the given items
        // entry. Camp cases move the camp by writing base[1] and base[2] and leave base[0]
        // unchanged; each camp here sits on row 10, the value base[0] starts with.
        boolean found = false;
        switch (WarriorGameCanvas.dropTile) {
            case 21:
                found = true;
                this.map.tiles[12][12] = 4;
                this.message = "\u83b7\u5f97\u56de\u590d\u836f1\u4e2a"; // 获得回复药1个
                this.hero.items[1]++;
                break;
            case 22:
                found = true;
                this.map.tiles[8][12] = 4;
                this.message = "\u83b7\u5f97\u53ec\u96f7\u672f1\u4e2a"; // 获得召雷术1个
                this.hero.items[18]++;
                break;
            case 23:
                found = true;
                this.map.tiles[13][6] = 4;
                this.message = "\u83b7\u5f97\u5723\u7075\u836f1\u4e2a"; // 获得圣灵药1个
                this.hero.items[3]++;
                break;
            case 24:
                found = true;
                this.map.tiles[7][6] = 4;
                this.message = "\u83b7\u5f97\u9501\u5b50\u75321\u4e2a"; // 获得锁子甲1个
                this.hero.items[12]++;
                break;
            case 25:
                found = true;
                this.map.tiles[17][32] = 4;
                this.message = "\u83b7\u5f97\u96f7\u795e\u52511\u4e2a"; // 获得雷神剑1个
                this.hero.items[8]++;
                break;
            case 26:
                found = true;
                this.map.tiles[3][32] = 4;
                this.message = "\u83b7\u5f97\u7206\u708e\u672f1\u4e2a"; // 获得爆炎术1个
                this.hero.items[19]++;
                break;
            case 27:
                found = true;
                this.map.tiles[6][31] = 4;
                this.message = "\u83b7\u5f97\u5723\u52511\u4e2a"; // 获得圣剑1个
                this.hero.items[9]++;
                break;
            case 28:
                found = true;
                this.map.tiles[14][31] = 4;
                this.message = "\u83b7\u5f97\u5723\u94e01\u4e2a"; // 获得圣铠1个
                this.hero.items[14]++;
                break;
            case 33:
                found = true;
                this.map.tiles[10][21] = 2;
                this.message = "\u5728\u6b64\u8bbe\u7f6e\u8425\u5730\uff01"; // 在此设置营地！
                // base[1] becomes the camp column, and base[2] the sprite that moveToBase uses
                // after a defeat.
                this.hero.base[1] = 21;
                this.hero.base[2] = 3;
                break;
            case 34:
                found = true;
                this.map.tiles[10][8] = 2;
                this.message = "\u5728\u6b64\u8bbe\u7f6e\u8425\u5730\uff01"; // 在此设置营地！
                this.hero.base[1] = 8;
                this.hero.base[2] = 2;
                break;
            case 37:
                found = true;
                this.map.tiles[10][28] = 2;
                this.message = "\u5728\u6b64\u8bbe\u7f6e\u8425\u5730\uff01"; // 在此设置营地！
                this.hero.base[1] = 28;
                this.hero.base[2] = 3;
                break;
            case 38:
                found = true;
                this.map.tiles[10][35] = 2;
                this.message = "\u5728\u6b64\u8bbe\u7f6e\u8425\u5730\uff01"; // 在此设置营地！
                this.hero.base[1] = 35;
                this.hero.base[2] = 1;
                break;
            default:
                break;
        }
        return found;
    }

    /**
     * levelUp is called only once here, so a win grants at most one level even if exp passes
     * several thresholds. Any further levels wait for later levelUp calls.
     */
    public final void awardVictory() {
        if (this.hero.goldBoost) {
            this.hero.gold += this.goldReward * 13 / 10;
            this.hero.exp += this.expReward;
        } else if (this.hero.expBoost) {
            this.hero.gold += this.goldReward;
            this.hero.exp += this.expReward * 13 / 10;
        } else {
            this.hero.gold += this.goldReward;
            this.hero.exp += this.expReward;
        }
        if (this.hero.levelUp()) {
            // The level-up image is loaded the first time it is needed and then kept.
            if (this.levelUpSprite == null) {
                try {
                    this.levelUpSprite = SpriteSheet.createFromArray(Image.createImage("/pics/levelup.png"), 0, 0,
                            this.levelUpRegion);
                    System.gc();
                } catch (Exception e) {
                }
            }
            this.state = 31;
        } else {
            this.endBattle();
        }
    }

    /**
     * Each array holds four numbers that are passed to SpriteSheet.createFromArray with the
     * matching image.
     */
    public final int[] monsterRegion = new int[]{51, 275, 17, 25};

    public final int[] attackRegion = new int[]{136, 25, 17, 25};

    public final int[] infoIconRegion = new int[]{20, 10, 10, 10};

    public final int[] fightInfoRegion = new int[]{72, 12, 12, 12};

    public final int[] levelUpRegion = new int[]{96, 26, 48, 26};

    /**
     * True while the hero is acting; paintResult flips it after every exchange that leaves both
     * sides standing.
     */
    public boolean playerTurn = true;

    public boolean bossFlag = false;

    /**
     * Selects who attacks in performAttack and where paintResult draws the number: 0 is the
     * monster, 1 is the hero, 2 is a fixed effect.
     */
    public byte actionMode = 1;

    /**
     * Frame counter for the current state's animation; each state sets it back to zero when it
     * hands over.
     */
    public int timer = 0;

    public int commandCursor = 0;

    public long tick = 0;

    public WarriorGameCanvas game;

    public Hero hero;

    public Image monsterImage;

    public Image tileImage;

    public SpriteSheet infoIcon;

    public SpriteSheet monsterSprite;

    public SpriteSheet fightInfoSprite;

    public SpriteSheet attackEffectSprite;

    public SpriteSheet levelUpSprite;

    public String monsterName;

    public byte monsterType;

    public int monsterHp;

    public int monsterAttack;

    public int monsterDefense;

    public int expReward;

    public int goldReward;

    public String damageText;

    public String message;

    public TileMap map;

    /**
     * The current screen of the battle; it starts at 10, the panel slide-in.
     */
    public byte state = 10;

    /**
     * Parallel tables indexed by monsterType 0 to 9; type 9 gives no exp or gold.
     */
    public static final String[] monsterNames = new String[]{"僵尸", "幽灵", "食人魔", "黑骑士", "吸血鬼", "石头人", "恶魔", "恶龙", "守护者", "大魔王"};

    public static final int[] monsterMaxHps = new int[]{20, 25, 60, 80, 120, 150, 200, 250, 600, 999};

    public static final int[] monsterAttacks = new int[]{15, 20, 30, 35, 50, 40, 120, 150, 200, 300};

    public static final int[] monsterDefenses = new int[]{1, 5, 10, 20, 10, 30, 40, 60, 100, 150};

    public static final int[] expRewards = new int[]{5, 10, 50, 80, 180, 250, 400, 500, 999, 0};

    public static final int[] goldRewards = new int[]{10, 20, 60, 80, 120, 180, 300, 400, 999, 0};

    /**
     * Vertical offset added to all battlefield drawing.
     */
    public int offsetY = 16;

    public int heroX = 30;

    public int heroY = 50;

    public int monsterX = 95;

    public int monsterY = 45;

    /**
     * Top-left of command 0 in the menu; the other two commands are placed relative to it.
     */
    public int effectX = 32;

    public int effectY = 32;

    public int effectIndex = 0;

    public boolean critical = false;

    /**
     * paintResult sets this before each use.
     */
    public int textColor = 0xffff00;
}
