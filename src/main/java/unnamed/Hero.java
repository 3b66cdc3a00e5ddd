/*
 * Holds the player's inventory, equipment slots, camp, stats, experience and map position, shared
 * by reference with the battle and canvas code that change it directly. levelUp gains levels one
 * at a time by comparing exp earned since levelStartExp against a span of (level * 2) squared.
 * Placement goes through setSpriteAt, which also refills the trail ring that recordTrail then
 * advances one slot at a time.
 */
package unnamed;

/**
 * 玩家数据模块。
 */
public final class Hero {

    /**
     * 物品数量表，按物品编号索引。
     */
    public int[] items;

    /**
     * 物品槽；slots[0] 决定战斗中的攻击特效。
     */
    public int[] slots;

    /**
     * 营地信息：[0] 为纵向格子、[1] 为横向格子、[2] 为登场时的 sprite 编号。
     */
    public int[] base;

    /**
     * Read by Battle when paying out the rewards of a win.
     */
    public boolean expBoost;

    public boolean goldBoost;

    public int level;
    public int gold;
    public int maxHp;
    public int hp;
    public int attack;
    public int attackBonus;
    public int defense;
    public int defenseBonus;
    public int exp;
    /**
     * Total exp used up by earlier levels; level progress is measured from here.
     */
    public int levelStartExp;

    public int x;
    public int y;
    /**
     * Always sprite * 4, set together with sprite in setSpriteAt.
     */
    public byte frameOffset;
    public byte sprite;

    /**
     * 8 格尾随轨迹的写入位置。
     */
    public byte trailIndex;
    public byte[] trailSprites;
    public int[][] trailPositions;

    /**
     * items starts with one each of entries 0, 4, 5 and 20, slot 0 holds 5, and the camp is at row
     * 10, column 10. The trail arrays are created before moveToBase because it writes into them.
     */
    public Hero(byte sprite) {
        this.items = new int[21];
        this.items[0] = 1;
        this.items[4] = 1;
        this.items[5] = 1;
        this.items[20] = 1;
        this.slots = new int[3];
        this.slots[0] = 5;
        this.base = new int[]{10, 10, 3};
        this.expBoost = false;
        this.goldBoost = false;
        this.level = 1;
        this.gold = 0;
        this.maxHp = 99;
        this.hp = 99;
        this.attack = 1000;
        this.attackBonus = 1;
        this.defense = 500;
        this.defenseBonus = 0;
        this.exp = 0;
        this.levelStartExp = 0;
        this.trailSprites = new byte[8];
        this.trailPositions = new int[8][2];
        moveToBase(sprite);
    }

    /**
     * 英雄登场：传送到当前营地点，并把前6个尾随位置重置为同一坐标。
     */
    public final void moveToBase(byte sprite) {
        // Tiles are 16 pixels: column base[1] gives x and row base[0] gives y, so the starting
        // camp puts the hero at (160, 160).
        setSpriteAt(sprite, this.base[1] * 16, this.base[0] * 16);
    }

    public final void setSpriteAt(byte sprite, int x, int y) {
        this.sprite = sprite;
        this.frameOffset = (byte) (sprite * 4);
        this.x = x;
        this.y = y;
        // Only trail slots 0 to 5 are filled, so slots 6 and 7 keep their earlier values.
        // trailIndex is used as the loop variable and reset to 0 afterwards, so the next
        // recordTrail writes slot 0.
        for (this.trailIndex = 0; this.trailIndex < 6; this.trailIndex = (byte) (this.trailIndex + 1)) {
            this.trailPositions[this.trailIndex][0] = x;
            this.trailPositions[this.trailIndex][1] = y;
            this.trailSprites[this.trailIndex] = sprite;
        }
        this.trailIndex = 0;
    }

    /**
     * 先尝试升级，再返回当前等级的经验进度。
     */
    public final int getLevelProgress() {
        levelUp();
        if (this.level >= 100) {
            return 100;
        }
        // Progress is the exp past levelStartExp times 110 over the span. At level 1 (span 4), 2
        // exp gained gives 2 * 110 / 4 = 55.
        return (this.exp - this.levelStartExp) * 110 / ((this.level * 2) * (this.level * 2));
    }

    /**
     * 尝试升级。成功后增加基础属性，并返回 true。
     */
    public final boolean levelUp() {
        // exp must exceed the span, not just reach it: at level 1 with levelStartExp 0 it takes 5
        // exp. Only one level is taken per call, and level stops at 100.
        if (this.exp - this.levelStartExp > (this.level * 2) * (this.level * 2) && this.level < 100) {
            this.maxHp += 20;
            this.attack += 2;
            this.defense++;
            // The span must be added before level is incremented, because it is computed from the
            // old level. levelStartExp is the total exp already spent on levels.
            this.levelStartExp += (this.level * 2) * (this.level * 2);
            this.level++;
            return true;
        }
        return false;
    }

    public final String getExpText() {
        // The second number is the total exp at which the next level is reached. For example,
        // level 2 with levelStartExp 4 shows exp/20.
        return this.level >= 100 ? "100" : this.exp + "/" + (this.levelStartExp + this.level * 2 * (this.level * 2));
    }

    public final String getHpText() {
        // A negative hp is corrected in the field itself, not only in the returned text.
        if (this.hp < 0) {
            this.hp = 0;
        }
        return this.hp + "/" + this.maxHp;
    }

    public final String getAttackText() {
        return this.attack + "+" + this.attackBonus;
    }

    public final String getDefenseText() {
        return this.defense + "+" + this.defenseBonus;
    }

    /**
     * 记录当前坐标到尾随轨迹。
     */
    public final void recordTrail() {
        // Ring buffer of 8 entries: trailIndex wraps from 7 back to 0, overwriting the oldest
        // entry.
        this.trailPositions[this.trailIndex][0] = this.x;
        this.trailPositions[this.trailIndex][1] = this.y;
        this.trailSprites[this.trailIndex] = this.sprite;
        this.trailIndex = (byte) ((this.trailIndex + 1) % 8);
    }
}
