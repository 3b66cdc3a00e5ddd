/*
 * Runs the overworld board game through a static state byte that decides what update(), paint()
 * and keyPressed() do on each frame. The screen opens with blinds (9), waits for a roll (10),
 * throws the die (11), holds the result (12), then walks moveSteps tiles at four pixels per tick
 * (20). When the walk ends, changeState() reads the landing tile and either shows a message (30),
 * hands off to the canvas, runs a random event, or starts a battle through the closing transition
 * (37). That transition frees this screen and switches the canvas to state 15.
 */
package unnamed;

public final class GameScreen{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public WarriorGameCanvas game = null;
    public Hero player = null;
    public TileMap worldMap = null;
    /**
     * This field is static, so it outlives any one GameScreen. The constructor sets it to 9 each
     * time a new screen is created.
     */
    public static byte state = 0;
    /**
     * Number of tiles the current roll moves. keyPressed sets it to 1 to 6 in state 10, and it is
     * cleared to 0 when a walk ends or a battle is accepted.
     */
    public static int moveSteps = 1;

    public static final String[] deathMenu = new String[]{"主角死亡","原地复活","回城复活"};
    /**
     * Element 0 is overwritten by walk() with the name of the monster met on the current tile.
     */
    public static final String[] monsterMenu = new String[]{"怪物名字","挑战","放弃"};
    /**
     * Shares the array Battle.monsterNames and is indexed by monsterType.
     */
    public static final String[] monsterNames = Battle.monsterNames;

    /**
     * Screen point where the die is drawn. During states 10 and 11, paint() clips to a box two die
     * frames wide and high that starts one frame up and left of this point.
     */
    public int centerX = 54;
    public int centerY = 84;
    public int diceFace = 1;
    public int menuCursor = 0;

    public long tickCount = 0;
    public javax.microedition.lcdui.Image topImage = null;
    public SpriteSheet diceSprite = null;
    public SpriteSheet roleSprite = null;

    /**
     * A 133x21 region cut into 19x21 frames, which gives 7 frames. animateDice() shows frame 0 on
     * even phases, and frames 1 to 6 serve as the die faces.
     */
    public final int[] diceFrameData = new int[]{133,21,19,21};
    /**
     * A 68x100 region cut into 17x25 frames, a 4x4 grid. walk() uses frame sprite * 4 + step, so
     * each row holds one direction's walk cycle.
     */
    public final int[] roleFrameData = new int[]{68,100,17,25};

    /**
     * Text drawn by the dialog in state 30. It is static, so it is shared by every GameScreen.
     */
    public static String message = "";

    /**
     * Indexed by randomEvent(). Slots 2, 3, 5 and 6 start empty and are filled there with text
     * containing the computed amount, just before that text is shown.
     */
    public String[] eventMessages = new String[]{
        "在遗迹探险，获得50G。"
        , "为村民赶走怪物，获得30G。"
        , ""
        , ""
        , "意外发现了温泉，生命完全恢复！"
        , ""
        , ""
        , "探索森林，获得药草。(药草+1)"
        , "收到营地送来的凤凰羽。(凤凰羽+1)"
    };

    /**
     * Countdown read by waitExpired(). update() zeroes it on every tick of states 11 and 20, so
     * the hold in state 12 always counts from 0.
     */
    public static int waitCounter = 0;
    /**
     * Throw animation tick. Phases 0 to 5 lift the die and later phases lower it.
     */
    public byte animPhase = 0;
    /**
     * Vertical offset of the die from centerY. It is negative while the die is in the air and 0
     * when it lands.
     */
    public int bounceOffset = 0;
    /**
     * Four-pixel steps taken in the current roll. Four steps make one 16-pixel tile.
     */
    public int walkSteps = 0;
    /**
     * Tile under the hero at the last tile boundary reached during a walk. Accepting a battle
     * copies it into WarriorGameCanvas.dropTile.
     */
    public byte tileType = 0;
    /**
     * Frame counter of the closing-bar transition. A key press in state 37 sets it to 6 so the
     * effect ends sooner.
     */
    public int transitionStep = 0;
    public byte monsterType = 0;
    /**
     * Frame counter of the opening blinds.
     */
    public int blindStep = 0;
    //</editor-fold>
    
    
    //<editor-fold defaultstate="collapsed" desc="构造器">
    public GameScreen(WarriorGameCanvas game){
        this.game = game;
        try{
            topImage = javax.microedition.lcdui.Image.createImage("/pics/topbk.png");
            roleSprite = SpriteSheet.createFromArray(javax.microedition.lcdui.Image.createImage("/pics/role.png"), 0, 0, roleFrameData);
            diceSprite = SpriteSheet.createFromArray(javax.microedition.lcdui.Image.createImage("/pics/dice.png"), 0, 0, diceFrameData);
            // The tile sheet is a static field on TileMap, so only the first GameScreen loads it
            // and later screens reuse it.
            if(TileMap.tileImage == null){
                TileMap.tileImage = SpriteSheet.createFromArray(javax.microedition.lcdui.Image
                        .createImage("/pics/map.png"), 0, 0, TileMap.tileRegion);
            }
            System.gc();
            // 创建完成上面的资源。
        }catch(Exception e){
            e.printStackTrace();
        }

        // Uses the canvas's own map and hero objects, so every move and stat change made here
        // lands directly in the canvas's game data.
        this.worldMap = this.game.map;
        this.player = this.game.gameData;

        // Begins with the opening blinds. paintBlinds() moves on to state 10 once they finish.
        state = 9;
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="方法">
    public static final boolean waitExpired(int value){
        // Counts down by one per call and returns true once the counter reaches value, resetting
        // it to 0. With value -5 and a counter that starts at 0, the calls give -1, -2, -3, -4,
        // -5, so the fifth call returns true and state 12 holds the die for five frames.
        waitCounter--;
        if(waitCounter <= value){
            waitCounter = 0;
            return true;
        } else {
            return false;
        }
    }

    public final void update(long time){
        tickCount++;
        switch(state){
            case 10:
                // While waiting for the roll, the shown face follows the time value so the die
                // appears to spin. The real roll is drawn in keyPressed.
                diceFace = (int)(time % 6) + 1;
                break;
            case 11:
                waitCounter = 0;
                animateDice(time);
                break;
            case 12:
                // When the hold runs out, this acts like a confirm press, which moves state 12 on
                // to the walk in state 20.
                if(waitExpired(-5)){
                    keyPressed(-5);
                }
                break;
            case 20:
                waitCounter = 0;
                // Clears any old dialog text on each walking tick.
                message = "";
                walk();
                break;
        }
    }
    
    public final void paint(javax.microedition.lcdui.Graphics g){
        // The map is drawn first, then the hero at world position minus the map scroll. The -14
        // raises the sprite above the hero's tile coordinate.
        worldMap.drawMap(g,player.x,player.y);
        roleSprite.draw(g,player.frameOffset,player.x - worldMap.scrollX,player.y - worldMap.scrollY - 14
                , 0);
        if(state == 10){
            g.setClip(centerX - diceSprite.frameWidth, centerY - diceSprite.frameHeight
                    , 2 * diceSprite.frameWidth, 2 * diceSprite.frameHeight);
        }else if(state == 11){
            g.setClip(centerX - diceSprite.frameWidth, centerY - diceSprite.frameHeight
                    , 2 * diceSprite.frameWidth, 2 * diceSprite.frameHeight);
        }else{
            // All other states may draw anywhere on the 128x128 screen.
            g.setClip(0, 0, 128, 128);
        }
        switch(state){
            case 9:
                paintBlinds(g);
                break;
            case 10:
                game.drawButtonFrame(g, 23);
            // State 10 has no break, so it falls through. After its button frame, it also draws
            // the die and the top bar like states 11 and 12.
            case 11:
            case 12:
                diceSprite.draw(g, diceFace, centerX, centerY + bounceOffset, 0);
                paintTopBar(g);
                break;
            case 29:
                // In state 29 the walk is paused on tile 2, and the map draws an extra layer at
                // the hero's screen position while the player picks a direction.
                worldMap.drawMap(g,player.x,player.y,player.x - worldMap.scrollX,player.y - worldMap.scrollY);
                break;
            case 30:
                game.drawDialog(g, message);
                break;
            case 33:
                game.drawChoiceMenu(g, menuCursor, deathMenu,0);
                break;
            case 36:
                game.drawChoiceMenu(g, menuCursor, monsterMenu,0);
                break;
            case 37:
                paintTransition(g);
                break;
        }
    }
    
    public final void keyPressed(int keyCode){
        switch(state){
            // Any key ends the opening blinds early.
            case 9:
                state = 10;
                break;
            case 10:
                // -5 确认键，-6 左软键，-7 右软键
                if(WarriorGameCanvas.keyMatches(keyCode, -5)){
                    // Draws the roll before the throw starts. animateDice() shows this value once
                    // the die lands.
                    moveSteps = WarriorGameCanvas.randomBelow(6) + 1;
                    state = 11;
                    return;
                }
                if(WarriorGameCanvas.keyMatches(keyCode, -6)){
                    // The left soft key passes menuMode 0 and the right passes 500. Both store 10
                    // in subState and switch the canvas to state 16.
                    WarriorGameCanvas.menuMode = 0;
                    WarriorGameCanvas.subState = 10;
                    game.setState((byte)16);
                    return;
                }
                if(WarriorGameCanvas.keyMatches(keyCode, -7)){
                    WarriorGameCanvas.menuMode = 500;
                    WarriorGameCanvas.subState = 10;
                    game.setState((byte)16);
                    return;
                }
                break;
            case 12:
                // A key press skips the rest of the hold and starts walking at once.
                state = 20;
                return;
            // Each arrow key is accepted only if the neighbouring tile is walkable, found by
            // dividing pixel coordinates by 16. The sprite value 0 to 3 sets the direction walk()
            // moves in. walkSteps is left unchanged, so the walk resumes with its remaining steps.
            case 29:
                // -1 上，-2 下，-3 左，-4 右
                if(WarriorGameCanvas.keyMatches(keyCode,-1)
                        && worldMap.isWalkable(player.x / 16,player.y / 16 - 1)){
                    player.sprite = 0;
                    state = 20;
                }
                if(WarriorGameCanvas.keyMatches(keyCode,-2)
                        && worldMap.isWalkable(player.x / 16,player.y / 16 + 1)){
                    player.sprite = 1;
                    state = 20;
                }
                if(WarriorGameCanvas.keyMatches(keyCode,-3)
                        && worldMap.isWalkable(player.x / 16 - 1,player.y / 16)){
                    player.sprite = 2;
                    state = 20;
                }
                if(WarriorGameCanvas.keyMatches(keyCode,-4)
                        && worldMap.isWalkable(player.x / 16 + 1,player.y / 16)){
                    player.sprite = 3;
                    state = 20;
                }
                return;
            case 30:
                // Closing a dialog returns to waiting for a roll.
                state = 10;
                return;
            case 33:
                // In the death menu, choice 0 uses up one of items[4] and revives the hero in
                // place. Choice 1 sets state 28.
                menuCursor = game.wrapCursor(keyCode,menuCursor,deathMenu.length - 1);
                if(keyCode == -5 || keyCode == -6){
                    // 使用生命药水恢复生命
                    if (menuCursor == 0)
                    {
                        --player.items[4];
                        // Integer math. For example, maxHp 85 gives 85 * 30 / 100 = 25 HP.
                        player.hp = player.maxHp * 30 / 100;

                        if (player.hp > player.maxHp)
                        {
                            player.hp = player.maxHp;
                        }

                        message = new StringBuffer("使用生命之水，生命回复").append(player.maxHp * 30 / 100).append("点。").toString();

                        state = 30;
                    }
                    if (menuCursor == 1)
                    {
                        state = 28;
                    }
                    menuCursor = 0;
                }
                break;
            case 36:
                // In the monster menu, choice 0 accepts the battle and starts the transition.
                // Choice 1 turns the hero with pickDirection() and continues the current walk.
                menuCursor = game.wrapCursor(keyCode,menuCursor,monsterMenu.length - 1);
                if(keyCode == -5 || keyCode == -6){
                    // 挑战
                    if (menuCursor == 0)
                    {
                        // moveSteps is static and outlives this screen, so it is cleared here
                        // together with walkSteps to end the roll.
                        walkSteps = 0;
                        moveSteps = 0;
                        player.sprite = worldMap.pickDirection(player.sprite, player.x, player.y);
                        WarriorGameCanvas.dropTile = tileType;
                        state = 37;
                    }

                    // 放弃
                    if (menuCursor == 1)
                    {
                        player.sprite = worldMap.pickDirection(player.sprite, player.x, player.y);

                        state = 20;

                    }
                    menuCursor = 0;
                }
                break;
            case 37:
                // Jumping to step 6 means the next two paints reach 7 and then 8, which ends the
                // transition.
                transitionStep = 6;
                break;
        }
    }
    
    public final void animateDice(long time){
        // Shortens the frame delay while the die is in the air. It is set back to 100 when the die
        // lands.
        game.frameDelay = 50;
        // Even phases show the blank frame 0 and odd phases show a face taken from the time value,
        // which makes the die flicker.
        if(animPhase % 2 == 0){
            diceFace = 0;
        } else {
            diceFace = (int)(time % 6) + 1;
        }
        // The die rises 8 pixels per phase for phases 0 to 5, reaching -48, then falls 8 per
        // phase. bounceOffset returns to 0 on the twelfth call, and that is when the die lands.
        if(animPhase < 6){
            bounceOffset -= 8;
        } else {
            bounceOffset += 8;
        }
        animPhase++;
        if(bounceOffset == 0){
            state = 12;
            diceFace = moveSteps;
            game.frameDelay = 100;
            animPhase = 0;
        }
    }
    
    public final void walk(){
        // A roll of n needs n * 4 ticks. For example, a roll of 3 takes 12 ticks and moves 48
        // pixels, which is three 16-pixel tiles.
        if(walkSteps < moveSteps * 4){
            switch(player.sprite){
                case 0:
                    player.y -= 4;
                    break;
                case 1:
                    player.y += 4;
                    break;
                case 2:
                    player.x -= 4;
                    break;
                case 3:
                    player.x += 4;
                    break;
            }
            player.recordTrail();
            walkSteps++;
            // Tiles passed mid-walk are checked only on every fourth step, when the hero sits
            // exactly on a tile.
            if(walkSteps % 4 == 0){
                tileType = worldMap.tileAt(player.x, player.y);
                if(tileType == 2){
                    // Tile 2 pauses the walk in state 29 until the player picks a walkable
                    // direction.
                    state = 29;
                } else {
                    if(tileType >= 33 && tileType <= 38){
                        // Monster tiles 33-38 become monsterType 3-8, which also selects the name
                        // shown in the monster menu.
                        monsterType = (byte)(tileType - 30);
                        monsterMenu[0] = monsterNames[monsterType];
                        state = 36;
                        // 需要进入怪物对话菜单
                    } else {
                        if(tileType == 39){
                            // Tile 39 starts a battle with monsterType 9 straight away. It skips
                            // the challenge menu and leaves dropTile unchanged.
                            monsterType = 9;
                            state = 37;
                        } else {
                            // On any other tile, pickDirection() sets the heading for the next
                            // tile from the current heading and position.
                            player.sprite = worldMap.pickDirection(player.sprite, player.x, player.y);
                        }
                    }
                }
            }
            // The frame is the direction row times 4 plus the step within the tile. For example,
            // heading left (2) on step 6 gives 2 * 4 + 6 % 4 = 10.
            player.frameOffset = (byte)(player.sprite * 4 + walkSteps % 4);
        } else {
            // When the steps run out, the hero shows the standing frame of its row, and the tile
            // it stopped on decides what happens next.
            player.frameOffset = (byte)(player.sprite * 4);
            walkSteps = 0;
            moveSteps = 0;
            changeState(worldMap.tileAt(player.x, player.y));
        }
    }

    /**
     * The landing tile decides the next state. Tile 1 heals fully. Tiles 2, 4 and any unlisted
     * tile go back to rolling. Tiles 5 and 6 switch the canvas to state 17 with menuMode 1 or 2.
     * Tile 7 runs a random event. Battle tiles pick a monster and start the transition.
     */
    public final void changeState(byte tile){
        switch(tile){
            case 1:
                this.player.hp = this.player.maxHp;

                /// 生命全部恢复了！
                this.message = "生命全部恢复了！";

                this.state = 30;
                break;
            case 2:
                this.state = 10;
                break;
            case 4:
                this.state = 10;
                break;
            case 5:
                WarriorGameCanvas.menuMode = 1;
                WarriorGameCanvas.subState = 10;
                game.setState((byte)17);
                // This screen's own state is set to 10, so rolling is what it shows when it is
                // drawn again.
                this.state = 10;
                break;
            case 6:
                WarriorGameCanvas.menuMode = 2;
                WarriorGameCanvas.subState = 10;
                game.setState((byte)17);
                this.state = 10;
                break;
            case 7:
                this.randomEvent();
                break;
            case 28:
                // Tile 28 uses monsterType 8 like tile 27, but stores its own dropTile value.
                monsterType = 8;
                WarriorGameCanvas.dropTile = 28;
                this.state = 37;
                break;
            // Tiles 50-59 map to monsterType 0-9 without setting WarriorGameCanvas.dropTile.
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                monsterType = (byte)(tile - 50);
                this.state = 37;
                break;
            // Tiles 21-27 map to monsterType 0, 1, 2, 5, 6, 7 and 8, and store the tile in
            // WarriorGameCanvas.dropTile.
            case 21:
                monsterType = 0;
                WarriorGameCanvas.dropTile = 21;
                this.state = 37;
                break;
            case 22:
                monsterType = 1;
                WarriorGameCanvas.dropTile = 22;
                this.state = 37;
                break;
            case 23:
                monsterType = 2;
                WarriorGameCanvas.dropTile = 23;
                this.state = 37;
                break;
            case 24:
                monsterType = 5;
                WarriorGameCanvas.dropTile = 24;
                this.state = 37;
                break;
            case 25:
                monsterType = 6;
                WarriorGameCanvas.dropTile = 25;
                this.state = 37;
                break;
            case 26:
                monsterType = 7;
                WarriorGameCanvas.dropTile = 26;
                this.state = 37;
                break;
            case 27:
                monsterType = 8;
                WarriorGameCanvas.dropTile = 27;
                this.state = 37;
                break;
            default:
                this.state = 10;
                break;
        }
    }
    
    public final void paintTransition(javax.microedition.lcdui.Graphics g){
        // Two black bars grow 2 pixels per frame from the top and bottom edges. At step 8 each bar
        // is 16 pixels tall and the battle state begins.
        transitionStep++;
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, transitionStep * 2);
        g.fillRect(0, 128 - transitionStep * 2, 128, transitionStep * 2);
        if(transitionStep >= 8){
            // monsterType and the counter are set before releaseResources() drops this screen.
            WarriorGameCanvas.monsterType = monsterType;
            transitionStep = 0;
            // releaseResources() clears game.gameScreen, so only the canvas state switch follows
            // it here.
            releaseResources();
            game.setState((byte)15);
        }
    }
    
    public final void randomEvent(){
        int eventIndex;
        // Picks an event index within the array length. The message is read from the array after
        // the switch, so the cases that compute an amount write their text into the array first.
        switch(eventIndex = WarriorGameCanvas.randomBelow(eventMessages.length)){
            case 0:
                this.player.gold += 50;
                break;
            case 1:
                this.player.gold += 30;
                break;
            case 2:
                eventMessages[2] = new StringBuffer("被怪物袭击，损失")
                        .append(this.player.hp / 2).append("点生命。").toString();
                // Loses half the current HP, rounded down. For example, 15 HP loses 7 and leaves
                // 8.
                this.player.hp -= this.player.hp / 2;
                break;
            case 3:
                eventMessages[3] = new StringBuffer("在树下休息，生命恢复")
                        .append(this.player.maxHp / 2).append("点。").toString();
                // Restores half of maxHp, capped at maxHp. For example, with maxHp 50 and hp 40
                // the sum is 65, which is capped to 50.
                this.player.hp += this.player.maxHp / 2;
                if (this.player.hp > this.player.maxHp)
                    this.player.hp = this.player.maxHp;
                break;
            case 4:
                this.player.hp = this.player.maxHp;
                break;
            case 5:
                // The gain scales with level. At level 4 this case gives 20 experience and case 6
                // gives 40.
                this.player.exp += this.player.level * 5;
                eventMessages[5] = new StringBuffer("在山中修行，经验值增加")
                        .append(this.player.level * 5).append("点。").toString();
                break;
            case 6:
                this.player.exp += this.player.level * 10;
                eventMessages[6] = new StringBuffer("与佣兵一起冒险，经验增加")
                        .append(this.player.level * 10).append("点。").toString();
                break;
            case 7:
                ++this.player.items[0];
                break;
            case 8:
                ++this.player.items[4];
                break;
        }
        this.message = this.eventMessages[eventIndex];
        this.state = 30;
    }
    
    public final void paintTopBar(javax.microedition.lcdui.Graphics g){
        // The clip keeps everything drawn here inside the height of the top image.
        g.setClip(0, 0, 128, topImage.getHeight());
        g.drawImage(topImage, 0, 0, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        g.setColor(0xf7941c);
        // A 2-pixel-high bar whose width is the value from getLevelProgress().
        g.fillRect(4, 17, player.getLevelProgress(), 2);
        game.drawYellowText(g, player.getHpText(), 20, 5,javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        // Three slot icons are drawn at x 83, 96 and 109. A slot value of 0 means the slot is
        // empty and nothing is drawn.
        if(player.slots[0] != 0){
            game.goodsSprites.draw(g, player.slots[0], 83, 1, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }
        if(player.slots[1] != 0){
            game.goodsSprites.draw(g, player.slots[1], 96, 1, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }
        if(player.slots[2] != 0){
            game.goodsSprites.draw(g, player.slots[2], 109, 1, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }
    }
    
    public final void paintBlinds(javax.microedition.lcdui.Graphics g){
        g.setColor(0x000000);
        // Two black halves shrink 4 pixels per frame toward the top and bottom edges. On the call
        // after the sixteenth frame, the screen switches to state 10 and the counter is reset.
        if(blindStep < 16){
            g.fillRect(0, 0, 128, 64 - blindStep * 4);
            g.fillRect(0, 64 + blindStep * 4, 128, 64 - blindStep * 4);
            blindStep++;
        } else {
            state = 10;
            blindStep = 0;
        }
    }
    
    public final void releaseResources(){
        // Dropping these images and the canvas's reference to this screen lets the garbage
        // collector reclaim them. The static TileMap.tileImage is kept for the next GameScreen.
        topImage = null;
        diceSprite = null;
        roleSprite = null;
        game.gameScreen = null;
        System.gc();
    }
    //</editor-fold>
}
