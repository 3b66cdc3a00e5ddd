/*
 * Runs the game's display and main loop. The constructor loads images and sprite sheets, resets
 * the hero and map, and starts a thread that advances the active screen and requests a repaint
 * every frameDelay milliseconds. The static byte state decides which branch run, paint and
 * keyPressed take, and setState switches it and builds or reuses the screen object for the new
 * state. gameData and map are written to one record-store record by saveGame and read back by
 * loadGame in exactly the same field order. The class also holds shared drawing and random-number
 * helpers, and the static current* arrays that describe the shop list drawShopList renders.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sample.MIDlet_Main;

/**
 * FullCanvas gives the whole display, and all drawing here assumes a 128x128 screen, for example
 * centring at 64 and anchoring soft-key labels at y 128.
 */
public final class WarriorGameCanvas extends FullCanvas implements Runnable {

    // ---- Save name ----
    private static final String SAVE_STORE_NAME = "WarriorII";

    // ---- Paused flag ----
    public static boolean paused = false;

    // ---- Game info text (3 screens) ----
    public final String[][] helpTexts = {
        {
            "　　游戏中左软键确",
            "定、呼出系统菜单。",
            "右软键返回、查看人",
            "物状态。数字5键投掷",
            "骰子。",
            "　　大魔王降临人间",
            "，并且封印了春之精"
        },
        {
            "灵。为了拯救世界，",
            "你义无反顾地站了出",
            "来。",
            "　　你将走上冒险的",
            "路程，寻找传说中的",
            "宝藏，并打倒魔王，",
            "为世界带回春天。"
        },
        // Screen 2: 客服信息
        {
            "", "",
            "客服电话：",
            "(010)55501234",
            "Email：",
            "service@support.example"
        }
    };

    // ---- Guide/strategy text (3 screens) ----
    public final String[][] guideTexts = {
        {
            "游戏攻略：",
            "　　在游戏中，你可",
            "以通过掷骰子在整个",
            "大陆上移动。你可以",
            "在商店中购买药品装",
            "备，在泉水处回复体",
            "力。通过打倒怪物，"
        },
        {
            "你可以累积经验并且",
            "升级。",
            "　　当遇到敌人时，",
            "在战斗画面可以用方",
            "向键选择战斗、使用",
            "道具或逃离。",
            "　　游戏的最终目标"
        },
        {
            "是打倒大魔王，拯救",
            "王国，成为真正的勇",
            "者！"
        }
    };

    // ---- Main menu items ----
    public String[] menuItems = {"开始游戏", "读取进度", "游戏信息", "退出游戏"};

    // ---- State fields ----
    public static byte state = -98;      // Start with splash (STATE_SPLASH)
    /**
     * Set to 10 by cover-screen keys and on entering gameplay, and to 15 on entering battle;
     * drawShopList greys item id 20 only while this is 15.
     */
    public static byte subState = 0;
    /**
     * Read by the help and guide back key: 0 returns to the cover, 10 goes to the in-game menu
     * (state 16); any other value leaves the state unchanged.
     */
    public static byte returnState = 0;
    public static byte dropTile = 0;
    /**
     * Passed to the battle screen only when setState(15) first builds it; later changes have no
     * effect on that same Battle object.
     */
    public static byte monsterType = 0;
    /**
     * Passed to GameMenu and ShopPanel when they are built; drawShopList also uses values 1 and 2
     * to choose which icon mapping the buy list uses.
     */
    public static int menuMode = 0;
    /**
     * Milliseconds run sleeps per frame; at 100 the splash's 50 frames last about five seconds.
     */
    public int frameDelay = 100;

    // ---- Font ----
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        // The returned font and width are discarded, so this block changes no field.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font.stringWidth("aa");
    }

    // ---- Input lock ----
    public boolean keyLocked = false;

    // ---- Game data ----
    public Hero gameData = null;
    /**
     * Created as TileMap(128, 128) by resetGame; saveGame persists only twelve of its tiles.
     */
    public TileMap map = null;

    // ---- Sub-screens ----
    public GameScreen    gameScreen     = null;
    /**
     * Dropped and rebuilt on every entry to state 20.
     */
    public EndingScreen  endingScreen   = null;
    /**
     * Built on the first entry to state 15 and reused afterwards, even after a new game.
     */
    public Battle        battleScreen   = null;
    /**
     * Rebuilt on every entry to state 16 with the menuMode current at that moment.
     */
    public GameMenu      menuScreen     = null;
    /**
     * Built once, with the menuMode current on the first entry to state 17.
     */
    public ShopPanel     shopScreen     = null;

    // ---- Loop thread ----
    public Thread loopThread;

    // ---- Digit sprite sheets ----
    public final int[] digitRegion = {98, 9, 7, 9};
    /**
     * Passed to SpriteSheet.createFromArray like digitRegion; drawSpriteNumber places digits 7
     * pixels apart, and shop icons sit in 14-pixel rows.
     */
    public final int[] goodsRegion = {84, 36, 12, 12};

    // ---- Sprite sheets ----
    public SpriteSheet goodsSprites = null;
    /**
     * Not loaded itself: drawSpriteNumber points it at greenDigits or yellowDigits on every call.
     */
    public SpriteSheet digitSprites = null;
    public SpriteSheet greenDigits = null;
    public SpriteSheet yellowDigits = null;
    /**
     * drawMessageBox alternates its frames 0 and 1 to blink the page arrow.
     */
    public SpriteSheet arrowSprite = null;
    /**
     * Frames 0 to 3 are the soft-key labels chosen in drawButtonFrame.
     */
    public SpriteSheet buttonSprite = null;

    // ---- Background images ----
    public Image background1;
    public Image background2;
    /**
     * drawTiledBackground draws this only for type 2 and background3 for every other type.
     */
    public Image background3;

    // ---- Cover images ----
    public Image coverDropImage;
    /**
     * Drawn twice on the cover, bobbing up by 0 to 2 pixels as frameCount advances.
     */
    public Image coverImage;
    /**
     * Set to null when gameplay starts and loaded again by setState when the cover is shown.
     */
    public Image titleImage1;
    /**
     * Both title images are set to null on the first key the cover screen receives.
     */
    public Image titleImage2;

    // ---- Shop item data ----
    public static final int[] itemPrices = {
        100, 300, 500, 800, 500, 100, 200, 500, 1000, 1000,
        100, 200, 500, 1000, 1000, 1000, 1000,
        200, 500, 1000, 100
    };
    /**
     * The index is the item id: itemPrices and the hero's items counts use the same positions, 21
     * entries each.
     */
    public static final String[] itemNames = {
        "药草", "回复药", "弟切草", "圣灵药",
        "凤凰羽",
        "铁剑", "骑士剑", "火炎剑", "雷神剑",
        "圣剑", "皮甲", "铁甲",
        "锁子甲", "全身甲", "圣铠", "金戒",
        "头带", "火球术", "召雷术",
        "爆炎术", "飞行翼"
    };
    /**
     * Names of item ids 0-4 and 15-20 in that order; potionPrices repeats those ids' itemPrices,
     * e.g. row 5 costs 1000 like id 15.
     */
    public static final String[] potionNames = {
        "药草", "回复药", "弟切草", "圣灵药", "凤凰羽",
        "金戒", "头带", "火球术", "召雷术", "爆炎术", "飞行翼"
    };
    /**
     * Names of item ids 5-8 and 10-13; equipPrices copies their itemPrices, so row 4 costs 100
     * like id 10.
     */
    public static final String[] equipNames = {
        "铁剑", "骑士剑", "火炎剑", "雷神剑",
        "皮甲", "铁甲", "锁子甲", "全身甲"
    };
    public static final int[] potionPrices = {
        100, 300, 500, 800, 500, 1000, 1000, 200, 500, 1000, 100
    };
    public static final int[] equipPrices = {
        100, 200, 500, 1000, 100, 200, 500, 1000
    };

    // ---- Active shop list data ----
    public static String itemHeader = "物品";
    /**
     * Column headers and list content used by drawShopList; openHealerShop, openWeaponShop and
     * openSellMenu replace them together.
     */
    public static String priceHeader = "价格";
    public static String countHeader = "数量";
    public static String[] currentNames = itemNames;
    public static int[]  currentPrices = itemPrices;
    /**
     * Sized for all 21 items; buy lists zero it so no count column appears, sell lists fill it
     * with owned counts.
     */
    public static int[]  currentCounts = new int[itemNames.length];

    // ---- Owned indices mapping ----
    public int[] ownedIndexes = new int[itemNames.length];

    // ---- Animation ticks ----
    public static long frameCount = 0L;     // Frame counter
    /**
     * Cover menu cursor, kept in 0..3 by wrapCursor and drawn as the single visible menu label.
     */
    public int menuIndex = 0;
    /**
     * Incremented on each cover paint and kept in 0..4.
     */
    public int animTick = 0;                // % 5
    /**
     * Current page of the help or guide text; reset to 0 when leaving those screens.
     */
    public int selectedIndex = 0;
    /**
     * Grows on every message-box paint; its parity picks the arrow frame, so the arrow toggles
     * each frame.
     */
    public int blinkTick = 0;

    // ---- Random number generator ----
    public static Random random = new Random();

    // ---- True while a buying shop list is shown ----
    public static boolean buyMode = false;

    // ---- Layout offsets ----
    public int scrollOffset = 0;
    /**
     * Offsets applied to every shop-list coordinate; panelY -16 moves the whole list up 16 pixels,
     * putting the headers at y 8.
     */
    public int panelX = 0;
    public int panelY = -16;

    // ---- State constants ----
    private static final byte STATE_SPLASH   = -98;  // first logo
    /**
     * -98 is state's initial value; run moves it to -97 by direct assignment, not through
     * setState.
     */
    private static final byte STATE_INTRO    = -97;  // second logo
    private static final byte STATE_COVER    = 0;    // main menu
    private static final byte STATE_HELP     = 1;    // game info pages
    private static final byte STATE_GUIDE    = 2;    // strategy pages
    private static final byte STATE_GAME     = 10;   // gameplay
    private static final byte STATE_BATTLE   = 15;   // battle
    private static final byte STATE_MENU     = 16;
    private static final byte STATE_SHOP     = 17;
    private static final byte STATE_ENDING   = 20;

    // =========================================================================
    // Constructor
    // =========================================================================
    public WarriorGameCanvas() {
        // If any load throws, the remaining loads and resetGame are skipped, so later image
        // fields, gameData and map stay null.
        try {
            titleImage1 = Image.createImage("/res/1.png");
            titleImage2 = Image.createImage("/res/2.png");
            coverImage = Image.createImage("/pics/cover.png");
            coverDropImage = Image.createImage("/pics/coverdrop.png");
            background1 = Image.createImage("/pics/bk01.png");
            background2 = Image.createImage("/pics/bk02.png");
            background3 = Image.createImage("/pics/bk03.png");
            arrowSprite = SpriteSheet.create(Image.createImage("/pics/arrow.png"), 0, 0, 22, 7, 11, 7);
            buttonSprite = SpriteSheet.create(Image.createImage("/pics/button.png"), 0, 0, 108, 14, 27, 14);
            yellowDigits = SpriteSheet.createFromArray(Image.createImage("/pics/num_y.png"), 0, 0, digitRegion);
            greenDigits = SpriteSheet.createFromArray(Image.createImage("/pics/num_g.png"), 0, 0, digitRegion);
            goodsSprites = SpriteSheet.createFromArray(Image.createImage("/pics/goods.png"), 0, 0, goodsRegion);
            // Requests collection after the large image loads, before the hero and map are
            // allocated.
            System.gc();
            resetGame();
        } catch (Exception e) {
            // ignore
        }
        // Runs at maximum priority so the frame loop is favoured over other application threads.
        loopThread = new Thread(this);
        // The loop starts even when loading failed.
        loopThread.setPriority(Thread.MAX_PRIORITY);
        loopThread.start();
    }

    // =========================================================================
    // Game loop (Runnable.run)
    // =========================================================================
    public final void run() {
        // Any exception from a screen update or from sleep leaves the loop and ends the thread,
        // after which nothing repaints.
        try {
            while (true) {
                // Counts only unpaused frames, so time spent hidden does not shorten the splash or
                // intro.
                if (!paused) frameCount++;

                switch (state) {
                    case STATE_SPLASH: // -98
                        // About 50 frames of 100 ms, so roughly five seconds on the first logo.
                        if (!paused && frameCount >= 50L) {
                            state = STATE_INTRO;
                        }
                        break;

                    case STATE_INTRO: // -97
                        // frameCount is not reset, so the intro covers frames 50 to 89, about four
                        // seconds.
                        if (!paused && frameCount >= 90L) {
                            setState(STATE_COVER);
                        }
                        break;

                    case STATE_COVER: // 0
                        // nothing - just repaint
                        break;

                    case STATE_HELP: // 1
                        break;

                    case STATE_GUIDE: // 2
                        break;

                    case STATE_GAME: // 10
                        // Gameplay logic advances only here, once per frame, and stops while
                        // paused.
                        if (paused || gameScreen == null) break;
                        gameScreen.update(frameCount);
                        break;

                    case STATE_BATTLE: // 15
                        if (paused || battleScreen == null) break;
                        battleScreen.advanceTick(frameCount);
                        break;

                    case STATE_MENU: // 16
                        // nothing
                        break;

                    case STATE_SHOP: // 17
                        break;

                    case STATE_ENDING: // 20
                        if (paused || endingScreen == null) break;
                        break;
                }

                // Sleeping before repaint paces the loop; repaint only queues a paint, which reads
                // the same state on the UI thread.
                Thread.sleep(frameDelay);
                repaint();
            }
        } catch (Exception e) {
            // thread ends
        }
    }

    // =========================================================================
    // Paint (FullCanvas.paint)
    // =========================================================================
    public final void paint(Graphics g) {
        // For states 10 to 20, pausing makes paint return without drawing, so the last picture
        // stays; logo, cover and text screens still draw.
        switch (state) {
            case STATE_SPLASH: // -98
                g.setColor(0xFFFFFF);
                // Clears the full 128x128 screen before centring the logo (anchor 3 is
                // HCENTER|VCENTER).
                g.fillRect(0, 0, 128, 128);
                g.drawImage(titleImage1, 64, 64, 3); // HCENTER | VCENTER
                break;

            case STATE_INTRO: // -97
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, 128, 128);
                g.drawImage(titleImage2, 64, 64, 3); // HCENTER | VCENTER
                break;

            case STATE_COVER: // 0
                drawCoverScreen(g);
                break;

            case STATE_HELP: // 1
                drawMessageBox(g, helpTexts[selectedIndex]);
                break;

            case STATE_GUIDE: // 2
                drawMessageBox(g, guideTexts[selectedIndex]);
                break;

            case STATE_GAME: // 10
                // gameScreen is built by setState(10) before this state is active through
                // setState.
                if (paused) return;
                gameScreen.paint(g);
                break;

            case STATE_BATTLE: // 15
                if (paused) return;
                battleScreen.paint(g);
                break;

            case STATE_MENU: // 16
                if (paused) return;
                menuScreen.draw(g);
                break;

            case STATE_SHOP: // 17
                if (paused) return;
                shopScreen.paint(g);
                break;

            case STATE_ENDING: // 20
                if (paused) return;
                endingScreen.paint(g);
                break;
        }
    }

    // =========================================================================
    // Key pressed
    // =========================================================================
    public final void keyPressed(int keyCode) {
        // While keyLocked is true every key is ignored in every state.
        if (keyLocked) return;

        switch (state) {
            case STATE_COVER: // 0 — main menu
                // Every cover key sets these, so a help screen opened from the cover returns to
                // the cover.
                returnState = STATE_COVER;
                subState = STATE_GAME;
                // Up from item 0 gives (0 - 1 + 4) % 4 = 3, wrapping to Exit; down from 3 gives 0.
                menuIndex = wrapCursor(keyCode, menuIndex, menuItems.length);

                if (keyCode == -6 || keyCode == -5) { // -6 = left soft key, -5 = select
                    switch (menuIndex) {
                        case 0: // New Game
                            resetGame();
                            setState(STATE_GAME);
                            break;
                        case 1: // Load Game
                            // Loads into the current gameData and map without resetting them; the
                            // result is not checked and gameplay starts either way.
                            loadGame();
                            setState(STATE_GAME);
                            break;
                        case 2: // Game Info
                            setState(STATE_HELP);
                            break;
                        case 3: // Exit
                            MIDlet_Main.quit();
                            break;
                    }
                }
                // The logos are no longer drawn once the cover takes keys, so they are released on
                // any key here, including cursor moves.
                titleImage1 = null;
                titleImage2 = null;
                System.gc();
                break;

            case STATE_HELP: // 1 — help viewer
                // Three pages wrap, so down from page 2 shows page 0.
                selectedIndex = wrapCursor(keyCode, selectedIndex, helpTexts.length);

                // Returns immediately so the rest of keyPressed does not run after the state
                // change.
                if (keyCode == -7) { // right soft key: back
                    if (returnState == STATE_COVER) {
                        setState(STATE_COVER);
                    } else if (returnState == STATE_GAME) {
                        setState(STATE_MENU);
                    }
                    selectedIndex = 0;
                    return;
                }
                break;

            case STATE_GUIDE: // 2 — guide viewer
                selectedIndex = wrapCursor(keyCode, selectedIndex, guideTexts.length);

                if (keyCode == -7) {
                    if (returnState == STATE_COVER) {
                        setState(STATE_COVER);
                    } else if (returnState == STATE_GAME) {
                        setState(STATE_MENU);
                    }
                    selectedIndex = 0;
                    return;
                }
                break;

            case STATE_GAME: // 10
                if (paused) return;
                // Gameplay owns its keys, and none are handled while paused.
                gameScreen.keyPressed(keyCode);
                return;

            case STATE_BATTLE: // 15
                if (paused) return;
                battleScreen.handleKey(keyCode);
                return;

            case STATE_MENU: // 16
                // Unlike gameplay and battle, the in-game menu takes keys even while paused.
                menuScreen.handleKey(keyCode);
                return;

            case STATE_SHOP: // 17
                shopScreen.keyPressed(keyCode);
                break;

            case STATE_ENDING: // 20
                if (paused) return;
                // Any key is passed to the ending screen, which decides what to skip.
                endingScreen.skip(keyCode);
                return;
        }
    }

    // =========================================================================
    // State transition
    // =========================================================================
    public final void setState(byte newState) {
        // The state is stored first, then its screen is prepared. Screens for 10, 15 and 17 are
        // built once and reused; 16 and 20 are rebuilt on every entry with the current menuMode.
        // The state-15 screen keeps the monsterType it was first built with.
        state = newState;

        // Only states with a case here get any preparation; for the others only state changes.
        switch (state) {
            case STATE_COVER: // 0
                try {
                    // Reloads the cover picture that entering gameplay released.
                    if (coverImage == null) {
                        coverImage = Image.createImage("/pics/cover.png");
                    }
                } catch (Exception e) {
                    // ignore
                }
                break;

            case STATE_GAME: // 10
                subState = STATE_GAME;
                returnState = STATE_GAME;
                // Releases the cover image while playing to free memory; setState(0) reloads it.
                coverImage = null;
                System.gc();
                if (gameScreen == null) {
                    gameScreen = new GameScreen(this);
                }
                break;

            case STATE_BATTLE: // 15
                subState = STATE_BATTLE;
                if (battleScreen == null) {
                    // Uses monsterType only on the first build; later battles reuse this object.
                    battleScreen = new Battle(this, monsterType);
                }
                break;

            case STATE_MENU: // 16
                // The old menu is dropped before a new one is built with the current menuMode.
                menuScreen = null;
                menuScreen = new GameMenu(this, menuMode);
                break;

            case STATE_SHOP: // 17
                if (shopScreen == null) {
                    // Reused afterwards, so the menuMode used the first time stays with this shop
                    // screen.
                    shopScreen = new ShopPanel(this, menuMode);
                }
                break;

            case STATE_ENDING: // 20
                endingScreen = null;
                endingScreen = new EndingScreen(this);
                break;
        }
    }

    // =========================================================================
    // Save/Load game data (record store)
    // =========================================================================
    public final boolean saveGame() {
        // Builds the whole save in memory first, so a serialization failure returns false before
        // the record store is touched.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // Items inventory
            for (int i = 0; i < gameData.items.length; i++)
                dos.writeInt(gameData.items[i]);
            // Equipped slots
            for (int i = 0; i < gameData.slots.length; i++)
                dos.writeInt(gameData.slots[i]);
            // Stat bases
            for (int i = 0; i < gameData.base.length; i++)
                dos.writeInt(gameData.base[i]);
            // Stats
            dos.writeInt(gameData.level);
            dos.writeInt(gameData.gold);
            dos.writeInt(gameData.maxHp);
            dos.writeInt(gameData.hp);
            dos.writeInt(gameData.attack);
            dos.writeInt(gameData.attackBonus);
            dos.writeInt(gameData.defense);
            dos.writeInt(gameData.defenseBonus);
            dos.writeInt(gameData.exp);
            dos.writeInt(gameData.levelStartExp);
            dos.writeInt(gameData.x);
            dos.writeInt(gameData.y);
            dos.writeByte(gameData.sprite);
            dos.writeByte(gameData.frameOffset);
            dos.writeBoolean(gameData.expBoost);
            dos.writeBoolean(gameData.goldBoost);
            // Map tiles (key positions)
            dos.writeByte(map.tiles[12][12]);
            dos.writeByte(map.tiles[8][12]);
            dos.writeByte(map.tiles[13][6]);
            dos.writeByte(map.tiles[7][6]);
            dos.writeByte(map.tiles[17][32]);
            dos.writeByte(map.tiles[3][32]);
            dos.writeByte(map.tiles[6][31]);
            dos.writeByte(map.tiles[14][31]);
            dos.writeByte(map.tiles[10][21]);
            dos.writeByte(map.tiles[10][8]);
            dos.writeByte(map.tiles[10][28]);
            dos.writeByte(map.tiles[10][35]);
        } catch (Exception e) {
            // Returns before deleting the store, so an earlier save remains intact.
            e.printStackTrace();
            return false;
        }

        try {
            // Deleting the store makes the new record its only record, which is the one loadGame
            // reads first; a missing store is expected on the first save.
            RecordStore.deleteRecordStore(SAVE_STORE_NAME);
        } catch (RecordStoreNotFoundException e) {
            // ok
        } catch (Exception e) {
            // Any other delete failure aborts without writing, leaving the old store in place.
            return false;
        }

        try {
            // Once the old store is deleted, a failure to open or add here leaves no saved game.
            RecordStore rs = RecordStore.openRecordStore(SAVE_STORE_NAME, true);
            try {
                rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
            } finally {
                // The store is closed even if addRecord throws.
                rs.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads fields in exactly saveGame's order; any change to one method's order must be made in
     * the other, or values land in the wrong fields.
     */
    public final boolean loadGame() {
        byte[] data = null;
        RecordEnumeration re = null;
        RecordStore rs = null;

        try {
            // With createIfNecessary false, a missing store throws RecordStoreNotFoundException,
            // caught below as a false result.
            rs = RecordStore.openRecordStore(SAVE_STORE_NAME, false);
            try {
                re = rs.enumerateRecords(null, null, false);
                // Takes the first enumerated record; saveGame leaves only one.
                data = re.nextRecord();
                re.destroy();
            } finally {
                rs.closeRecordStore();
            }

            // A record shorter than expected throws EOFException partway through, and fields read
            // before that stay overwritten.
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            // Items
            for (int i = 0; i < gameData.items.length; i++)
                gameData.items[i] = dis.readInt();
            // Slots
            for (int i = 0; i < gameData.slots.length; i++)
                gameData.slots[i] = dis.readInt();
            // Base
            for (int i = 0; i < gameData.base.length; i++)
                gameData.base[i] = dis.readInt();
            // Stats
            gameData.level = dis.readInt();
            gameData.gold = dis.readInt();
            gameData.maxHp = dis.readInt();
            gameData.hp = dis.readInt();
            gameData.attack = dis.readInt();
            gameData.attackBonus = dis.readInt();
            gameData.defense = dis.readInt();
            gameData.defenseBonus = dis.readInt();
            gameData.exp = dis.readInt();
            gameData.levelStartExp = dis.readInt();
            gameData.x = dis.readInt();
            gameData.y = dis.readInt();
            gameData.sprite = dis.readByte();
            gameData.frameOffset = dis.readByte();
            gameData.expBoost = dis.readBoolean(); //exp
            gameData.goldBoost = dis.readBoolean();

            // Map tiles
            map.tiles[12][12] = dis.readByte();
            map.tiles[8][12] = dis.readByte();
            map.tiles[13][6] = dis.readByte();
            map.tiles[7][6] = dis.readByte();
            map.tiles[17][32] = dis.readByte();
            map.tiles[3][32] = dis.readByte();
            map.tiles[6][31] = dis.readByte();
            map.tiles[14][31] = dis.readByte();
            map.tiles[10][21] = dis.readByte();
            map.tiles[10][8] = dis.readByte();
            map.tiles[10][28] = dis.readByte();
            map.tiles[10][35] = dis.readByte();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // =========================================================================
    // Save and report helper
    // =========================================================================
    public final String saveAndReport() {
        // Clamps before writing so out-of-range values are not stored.
        clampSaveData();
        return saveGame() ? "存储游戏成功！" : "存储游戏失败！";
    }

    public final String loadAndReport() {
        String msg;
        if (loadGame()) {
            msg = "读取游戏成功！";
        } else {
            msg = "读取游戏失败！";
        }
        // Clamps even when loading failed, so a partly read save is brought back into range.
        clampSaveData();
        return msg;
    }

    /**
     * Counts below 0 become 0 and counts above 100 become 99, while exactly 100 is kept; slots
     * below 0 become 0 and slots above items.length become items.length - 1.
     */
    public final void clampSaveData() {
        // Clamp items
        for (int i = 0; i < gameData.items.length; i++) {
            if (gameData.items[i] < 0) {
                gameData.items[i] = 0;
            } else if (gameData.items[i] > 100) {
                gameData.items[i] = 99;
            }
        }
        // Clamp slots
        for (int i = 0; i < gameData.slots.length; i++) {
            if (gameData.slots[i] < 0) {
                gameData.slots[i] = 0;
            } else if (gameData.slots[i] > gameData.items.length) {
                gameData.slots[i] = gameData.items.length - 1;
            }
        }
        // Clamp HP
        if (gameData.maxHp >= 999) {
            gameData.maxHp = 999;
        }
        if (gameData.hp > gameData.maxHp) {
            gameData.hp = gameData.maxHp;
        }
        // A negative hp, such as -15, becomes 0.
        if (gameData.hp <= 0) {
            gameData.hp = 0;
        }
    }

    // =========================================================================
    // Reset game to defaults
    // =========================================================================
    public final void resetGame() {
        // Replaces the hero and map with fresh objects; screens built earlier keep whatever
        // references they took before.
        gameData = null;
        gameData = new Hero((byte) 3);
        map = null;
        map = new TileMap(128, 128);
    }

    // =========================================================================
    // Drawing helpers
    // =========================================================================
    public final void drawDialog(Graphics g, String text) {
        // Text starts 6 pixels inside the panel's left edge and 8 below its top.
        drawPanel(g, 10, 40, 108, 60);
        drawWrappedText(g, text, 16, 48);
    }

    /**
     * Greedy wrap at 100 pixels: the substring grows one character at a time; when it exceeds 100
     * it draws all but the last character and starts the next line at that character, 14 pixels
     * lower.
     */
    public final void drawWrappedText(Graphics g, String text, int x, int y) {
        g.setFont(font);
        int lineStart = 0;
        int endIndex = 1;
        int lineCount = 0;

        while (endIndex <= text.length()) {
            if (font.stringWidth(text.substring(lineStart, endIndex)) > 100) {
                String lineStr = text.substring(lineStart, endIndex - 1);
                lineStart = endIndex - 1;
                endIndex = lineStart;
                g.drawString(lineStr, x, y + lineCount * 14, 20); // TOP | LEFT
                lineCount++;
            }
            endIndex++;
        }
        // After the loop endIndex is text.length() + 1, so this draws the remainder; empty text
        // draws an empty string.
        g.drawString(text.substring(lineStart, endIndex - 1), x, y + lineCount * 14, 20);
    }

    /**
     * items[0] is a red title and the rest are yellow options; with 4 items the panel is 70 high
     * at y 29 and text starts at y 37.
     */
    public final void drawChoiceMenu(Graphics g, int selected, String[] items, int buttonType) {
        int menuHeight = (items.length + 1) * 14;
        int yOffset = 0;
        int menuY = (128 - menuHeight) / 2;

        drawPanel(g, 13, menuY, 101, menuHeight);

        int textY = menuY + 7 + 1;
        g.setColor(0xFF0000); // red
        g.drawString(items[0], 64, textY, 17); // HCENTER | TOP

        // Selection highlight
        if (selected != -1) {
            // selected counts options after the title, so selected 0 frames items[1] at textY +
            // 12; -1 draws no frame, and the frame uses the red still set.
            yOffset = selected + 1;
            g.drawRect(18, textY - 2 + yOffset * 14, 91, 14);
        }

        g.setColor(0xFFF200);
        for (int i = 1; i < items.length; i++) {
            g.drawString(items[i], 64, textY + i * 14, 17);
        }

        drawButtonFrame(g, buttonType);
    }

    // Soft-key labels: frames 0 and 2 go bottom-left, frames 1 and 3 bottom-right;
    // types 10 and 23/32 draw a left+right pair
    public final void drawButtonFrame(Graphics g, int type) {
        // Types other than 0-3, 10, 23 and 32 draw nothing; anchors 36 and 40 are BOTTOM|LEFT and
        // BOTTOM|RIGHT.
        switch (type) {
            case 0:
            case 2:
                buttonSprite.draw(g, type, 0, 128, 36);
                break;
            case 1:
            case 3:
                buttonSprite.draw(g, type, 128, 128, 40);
                break;
            case 10:
                buttonSprite.draw(g, 0, 0, 128, 36);
                buttonSprite.draw(g, 1, 128, 128, 40);
                break;
            case 23:
            case 32:
                buttonSprite.draw(g, 2, 0, 128, 36);
                buttonSprite.draw(g, 3, 128, 128, 40);
                break;
        }
    }

    /**
     * The drop images bob with frameCount % 3 (0, 1 or 2 pixels up); animTick is advanced here per
     * paint, not by the loop.
     */
    public final void drawCoverScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawImage(coverImage, 0, 0, 20); // TOP | LEFT
        g.drawImage(coverDropImage, 30, 114 - (int)(frameCount % 3L), 17); // HCENTER | TOP
        g.drawImage(coverDropImage, 98, 114 - (int)(frameCount % 3L), 17);
        g.drawString(menuItems[menuIndex], 64, 120, 33); // BOTTOM | HCENTER
        animTick++;
        animTick %= 5;
    }

    /**
     * Draws three nested rectangles with 2-pixel bands and leaves yellow and the small font set,
     * so callers draw text without setting them again.
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x000000);
        g.fillRect(x, y, width, height);
        g.setColor(0xA67C51);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        g.setColor(0x945D21);
        g.fillRect(x + 4, y + 4, width - 8, height - 8);
        g.setColor(0xFFF200);
        g.setFont(font);
    }

    /**
     * Up adds count before the modulo to avoid a negative result; other keys return index % count
     * unchanged. count must be positive.
     */
    public final int wrapCursor(int key, int index, int count) {
        if (key == -1) { // KEY_UP
            index--;
            index += count;
        }
        if (key == -2) { // KEY_DOWN
            index++;
        }
        return index % count;
    }

    // =========================================================================
    // Random number helpers
    // =========================================================================
    public static final int nextRandom() {
        // Negates negative values so callers get a non-negative number for the modulo operations
        // below.
        int value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return value;
    }

    /**
     * Gives 0..max-1 for a positive max, e.g. max 6 gives 0 to 5.
     */
    public static final int randomBelow(int max) {
        return nextRandom() % max;
    }

    /**
     * Inclusive range: min 3 and max 5 take the value % 3 and add 3, giving 3, 4 or 5.
     */
    public static final int randomBetween(int min, int max) {
        return nextRandom() % (max - min + 1) + min;
    }

    // =========================================================================
    // Background drawing
    // =========================================================================
    public final void drawBackground(Graphics g) {
        // Always passes type 3, which draws background3.
        drawTiledBackground(g, 3);
    }

    /**
     * Eight by eight tiles of 16 pixels cover the 128x128 screen.
     */
    public final void drawTiledBackground(Graphics g, int type) {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (type == 2) {
                    g.drawImage(background2, col * 16, row * 16, 20);
                } else {
                    g.drawImage(background3, col * 16, row * 16, 20);
                }
            }
        }
    }

    /**
     * Lines start at y 12 with 14-pixel spacing, so seven lines end near y 96, above the arrow at
     * y 124.
     */
    public final void drawMessageBox(Graphics g, String[] lines) {
        drawTiledBackground(g, 3);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 8, 12 + i * 14, 20);
        }
        // Blinking arrow
        arrowSprite.draw(g, blinkTick++ % 2, 64, 124, 33);
        drawButtonFrame(g, 1);
    }

    // =========================================================================
    // Text drawing
    // =========================================================================
    public final void drawYellowText(Graphics g, String text, int x, int y, int anchor) {
        // 0xFFFF00 is not 65280, so drawSpriteNumber picks the yellow sheet; any colour except
        // 65280 does the same.
        drawSpriteNumber(g, 0xFFFF00, text, x, y, anchor);
    }

    /**
     * Each character is 7 pixels wide: anchor 24 (TOP|RIGHT) shifts x left by the full width and
     * 17 (TOP|HCENTER) by half, so "120" at x 64 starts at 64 - 10 = 54.
     */
    public final void drawSpriteNumber(Graphics g, int color, String text, int x, int y, int anchor) {
        int width = text.length();
        if (anchor == 24) { // RIGHT | TOP
            x -= width * 7;
        }
        if (anchor == 17) { // HCENTER | TOP
            x -= width * 7 / 2;
        }
        if (color == 65280) { // green
            digitSprites = greenDigits;
        } else { // yellow
            digitSprites = yellowDigits;
        }
        // Frames 0-9 are digits and '+', '-', '*', '/' use frames 10-13; every glyph is drawn
        // TOP|LEFT after the shift.
        for (int i = 0; i < width; i++) {
            if (text.charAt(i) == '+') {
                digitSprites.draw(g, 10, x + i * 7, y, 20);
            } else if (text.charAt(i) == '-') {
                digitSprites.draw(g, 11, x + i * 7, y, 20);
            } else if (text.charAt(i) == '*') {
                digitSprites.draw(g, 12, x + i * 7, y, 20);
            } else if (text.charAt(i) == '/') {
                digitSprites.draw(g, 13, x + i * 7, y, 20);
            } else {
                digitSprites.draw(g, text.charAt(i) - '0', x + i * 7, y, 20);
            }
        }
    }

    // =========================================================================
    // Shop data builders
    // =========================================================================
    public final String[] buildOwnedNames() {
        // The first pass counts owned items so the array is exact; null means nothing is owned.
        // ownedIndexes maps each list row to its item id, e.g. owning ids 1 and 5 gives rows 0 and
        // 1 with ownedIndexes 1 and 5, and entries beyond count keep older values.
        String[] names = null;
        int count = 0;

        for (int i = 0; i < gameData.items.length; i++) {
            if (gameData.items[i] > 0) count++;
        }
        if (count > 0) {
            names = new String[count];
            int slot = 0;
            for (int i = 0; i < gameData.items.length; i++) {
                if (gameData.items[i] > 0) {
                    names[slot] = itemNames[i];
                    ownedIndexes[slot] = i;
                    slot++;
                }
            }
        }
        return names;
    }

    /**
     * Sell price is half the item price with integer division, e.g. 500 gives 250; the array is
     * sized for all 21 items.
     */
    public final int[] buildOwnedPrices() {
        int[] prices = new int[itemNames.length];
        for (int i = 0; i < ownedIndexes.length; i++) {
            prices[i] = itemPrices[ownedIndexes[i]] / 2;
        }
        return prices;
    }

    /**
     * Counts are zeroed and the count header is empty, so buy lists show no quantity column.
     */
    public final void openHealerShop() {
        buyMode = true;
        itemHeader = "物品";
        priceHeader = "价格";
        countHeader = "";
        currentNames = potionNames;
        currentPrices = potionPrices;
        for (int i = 0; i < currentCounts.length; i++) {
            currentCounts[i] = 0;
        }
    }

    /**
     * Same setup as the healer shop but with the equipment names and prices.
     */
    public final void openWeaponShop() {
        buyMode = true;
        itemHeader = "物品";
        priceHeader = "价格";
        countHeader = "";
        currentNames = equipNames;
        currentPrices = equipPrices;
        for (int i = 0; i < currentCounts.length; i++) {
            currentCounts[i] = 0;
        }
    }

    public final boolean openSellMenu() {
        // With nothing owned this returns false and keeps the previous prices and counts, but the
        // headers and buyMode are already set.
        buyMode = false;
        itemHeader = "物品";
        priceHeader = "价格";
        countHeader = "数量";
        currentNames = buildOwnedNames();
        if (currentNames == null) return false;
        currentPrices = buildOwnedPrices();
        for (int i = 0; i < currentCounts.length; i++) {
            // Fills a count for every slot of currentCounts through ownedIndexes, matching list
            // row i to item id ownedIndexes[i].
            currentCounts[i] = gameData.items[ownedIndexes[i]];
        }
        return true;
    }

    // =========================================================================
    // Shop list drawer
    // =========================================================================
    public final void drawShopList(Graphics g, int selected) {
        // The gold line is anchored BOTTOM|HCENTER at panelY + 121, which is y 105 with the
        // default offset.
        drawBackground(g);
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("现有 " + gameData.gold + " G", 64, panelY + 20 + 98 + 3, 33);
        g.drawString(itemHeader, 4 + panelX, panelY + 24, 20);
        g.drawString(priceHeader, 74 + panelX, panelY + 24, 20);
        g.drawString(countHeader, 100 + panelX, panelY + 24, 20);

        // Scroll handling
        if (selected < scrollOffset) {
            // Moving the selection above the first listed entry scrolls the list up to it.
            scrollOffset = selected;
        } else if (scrollOffset < selected - currentNames.length - 1) {
            scrollOffset = selected - currentNames.length - 1;
        }

        // List panel
        g.setColor(0x95815A);
        g.fillRect(4 + panelX, panelY + 38, 120, 70);
        g.setColor(0xFFFF00);
        g.drawRect(4 + panelX, panelY + 38, 120, 70);

        // First visible row, keeping the selection in view
        int selIdx = selected - scrollOffset;
        // The first visible row is chosen to keep the selection fourth: selected 5 at scrollOffset
        // 0 gives selY 2 and highlights row 3; the last entry of 11 gives selY 6 and highlights
        // row 4, the panel's fifth and last 14-pixel row.
        int selY = selIdx - 3;
        if (selIdx >= currentNames.length - 1) {
            selY = selIdx - 4;
        }
        if (selY < 0) selY = 0;

        // Selected item highlight
        int selRow = selIdx - selY;
        // The highlight row is filled before the text so names draw over it.
        g.setColor(0x39749); // dark blue
        g.fillRect(4 + panelX, panelY + 38 + selRow * 14, 120, 14);

        // Items list
        g.setColor(0xFFFFFF);
        g.setFont(font);

        // Row row shows entry scrollOffset + row at visible position row - selY; rows above selY
        // land at negative offsets and are cut off by the clip.
        for (int row = 0; row < currentNames.length; row++) {
            // Draw icon (only up to row 4)
            if (row <= 4) {
                // Icons use their own index, scrollOffset + row + selY, and are drawn only at
                // visible positions 0 to 4.
                if (buyMode) {
                    // menuMode 1 shows potionNames: rows 0-4 are itemNames 0-4 and rows 5-10 are
                    // itemNames 15-20.
                    if (menuMode == 1) {
                        int iconIdx = 0;
                        switch (scrollOffset + row + selY) {
                            case 0: iconIdx = 0; break;
                            case 1: iconIdx = 1; break;
                            case 2: iconIdx = 2; break;
                            case 3: iconIdx = 3; break;
                            case 4: iconIdx = 4; break;
                            case 5: iconIdx = 15; break;
                            case 6: iconIdx = 16; break;
                            case 7: iconIdx = 17; break;
                            case 8: iconIdx = 18; break;
                            case 9: iconIdx = 19; break;
                            case 10: iconIdx = 20; break;
                        }
                        goodsSprites.draw(g, iconIdx, 8 + panelX, panelY + 40 + row * 14, 20);
                    }
                    // menuMode 2 shows equipNames: weapons at itemNames 5-8, armour at 10-13.
                    if (menuMode == 2) {
                        int iconIdx = 0;
                        switch (scrollOffset + row + selY) {
                            case 0: iconIdx = 5; break;
                            case 1: iconIdx = 6; break;
                            case 2: iconIdx = 7; break;
                            case 3: iconIdx = 8; break;
                            case 4: iconIdx = 10; break;
                            case 5: iconIdx = 11; break;
                            case 6: iconIdx = 12; break;
                            case 7: iconIdx = 13; break;
                        }
                        goodsSprites.draw(g, iconIdx, 8 + panelX, panelY + 40 + row * 14, 20);
                    }
                } else {
                    // In the sell list the icon frame is the item id itself, taken from
                    // ownedIndexes.
                    goodsSprites.draw(g, ownedIndexes[scrollOffset + row + selY],
                        8 + panelX, panelY + 40 + row * 14, 20);
                }
            }

            // Confines names and prices to the 120x70 list panel, so shifted rows outside it are
            // not drawn.
            g.setClip(4 + panelX, panelY + 38, 121, 71);

            // Draw item name and price
            int idx = row - selY;
            // In battle, item id 20 is drawn grey instead of white.
            if (subState == STATE_BATTLE && ownedIndexes[scrollOffset + idx + selY] == 20) {
                g.setColor(0xCCCCCC); // gray for disabled
            }
            g.drawString(currentNames[scrollOffset + idx + selY],
                21 + panelX, panelY + 40 + idx * 14, 20);
            // Prices are right-aligned at x 98 and counts at x 118 (anchor 24 is TOP|RIGHT).
            g.drawString(String.valueOf(currentPrices[scrollOffset + idx + selY]),
                98 + panelX, panelY + 40 + idx * 14, 24);

            // Draw count if > 0
            if (currentCounts[scrollOffset + idx + selY] > 0) {
                // Zero counts, as in buy lists, leave the quantity column blank.
                g.drawString(String.valueOf(currentCounts[scrollOffset + idx + selY]),
                    118 + panelX, panelY + 40 + idx * 14, 24);
            }
        }

        // Selected item border
        g.setColor(0);
        // The black border outlines the same row as the highlight.
        g.drawRect(4 + panelX, panelY + 38 + selRow * 14, 120, 14);

        // Type 10 draws both left and right soft-key labels.
        drawButtonFrame(g, 10);
    }

    // =========================================================================
    // hideNotify / showNotify
    // =========================================================================
    public final void hideNotify() {
        // While paused, frameCount stops, gameplay and battle skip their updates and keys, and
        // game-state paints draw nothing.
        try {
            paused = true;
        } catch (Exception e) {
            // ignore
        }
    }

    public final void showNotify() {
        try {
            // Clearing the flag resumes frame counting and updates on the next loop pass.
            paused = false;
        } catch (Exception e) {
            // ignore
        }
    }

    // =========================================================================
    // Key matching helper
    // =========================================================================
    public static final boolean keyMatches(int keyCode, int key) {
        // key is a direction or soft-key code from -7 to -1; the number keys 2, 4, 5, 6 and 8 also
        // match -1, -3, -5, -4 and -2, so keyMatches(KEY_NUM8, -2) is true and
        // keyMatches(KEY_NUM8, -1) is false.
        boolean matches = false;
        switch (keyCode) {
            case -7: if (key == -7) matches = true; break;
            case -6: if (key == -6) matches = true; break;
            case -5: if (key == -5) matches = true; break;
            case -4: if (key == -4) matches = true; break;
            case -3: if (key == -3) matches = true; break;
            case -2: if (key == -2) matches = true; break;
            case -1: if (key == -1) matches = true; break;
            case KEY_NUM2: if (key == -1) matches = true; break;
            case KEY_NUM4: if (key == -3) matches = true; break;
            case KEY_NUM5: if (key == -5) matches = true; break;
            case KEY_NUM6: if (key == -4) matches = true; break;
            case KEY_NUM8: if (key == -2) matches = true; break;
        }
        // Any keyCode without a case, such as KEY_NUM1, matches nothing.
        return matches;
    }
}
