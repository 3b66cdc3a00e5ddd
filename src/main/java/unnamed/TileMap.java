/*
 * Keeps this game's copy of the board's cells and draws the part that fits the view around the
 * hero. It also marks the open cells beside the hero and picks the way a walk goes on. Positions
 * come in as pixels and become cells by dividing by 16, except in isWalkable, which takes a column
 * and a row. The three-argument drawMap sets scrollX and scrollY. Callers subtract these from the
 * hero's pixel position to get the screen point they pass to the five-argument form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The board: cells of 16 px indexed [row][column]. 0 is off the road, 1 a spring, 2 a camp or
 * fork, 4 plain road, 5 the potion shop, 6 the equipment shop, 7 a random event, 21-28 an item
 * guarded by a monster, 33-38 monsters met while passing, 39 the demon king and 50-58 monsters
 * fought where a roll ends.
 */
public final class TileMap{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public static SpriteSheet tileImage = null;
    /**
     * Width, height, frame width and frame height of /pics/map.png: one frame for each cell value.
     */
    public static final int[] tileRegion = new int[]{160,96,16,16};

    /**
     * Indexed [row][column] and rewritten during play, as when a beaten guardian's cell becomes
     * plain road.
     */
    public byte[][] tiles;
    /**
     * Pixel offset of the view's top-left corner; each three-argument drawMap sets it, along with
     * scrollY.
     */
    public int scrollX = 0;
    public int scrollY = 0;
    public int viewWidth;
    public int viewHeight;

    /**
     * Row and column steps for the directions 0 up, 1 down, 2 left and 3 right.
     */
    private static final int[] DY = new int[]{-1,1,0,0};
    /**
     * XOR-ing a direction with 1 gives its opposite: 0 and 1 swap, as do 2 and 3.
     */
    private static final int[] DX = new int[]{0,0,-1,1};

    /**
     * Play rewrites cells, so each map copies these rows.
     */
    private static final byte[][] WORLD = new byte[][]{
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,26,4,39,4,7,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,0,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,4,53,4,4,1,4,4,7,4,54,4,0,0,0,0,4,0,0,0,0,0,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,27,0,0,0,0,0,57,0},
        {0,0,4,4,5,4,24,4,50,4,7,4,4,0,0,5,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,4,0,0,0,0,0,4,0},
        {0,0,7,0,0,0,0,0,0,0,0,0,22,0,0,4,0,0,0,0,0,0,0,0,0,0,36,0,0,0,0,4,0,0,0,0,0,4,0},
        {0,0,4,0,0,0,0,0,0,0,0,0,4,0,0,4,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,4,0,0,0,0,0,4,0},
        {0,0,2,4,52,4,4,4,34,4,2,4,2,4,7,2,4,4,2,4,4,33,4,4,2,4,2,4,37,4,4,2,4,56,4,38,4,2,0},
        {0,0,4,0,0,0,0,0,0,0,0,0,4,0,0,0,0,0,4,0,0,0,0,0,4,0,0,0,0,0,0,4,0,0,0,4,0,4,0},
        {0,0,35,0,0,0,0,0,0,0,0,0,21,0,0,0,0,0,4,0,0,0,0,0,4,0,0,0,0,0,0,4,0,0,0,4,0,4,0},
        {0,0,4,4,1,4,23,4,51,4,6,4,4,0,0,0,0,0,55,0,0,0,0,0,7,0,0,0,0,0,0,4,0,0,0,7,0,1,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,0,0,0,0,0,4,0,0,0,0,0,0,28,0,0,0,4,0,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,4,4,6,4,4,4,0,0,0,0,0,0,4,0,0,0,4,0,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,0,0,0,4,0,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,4,25,4,4,2,58,4,0},
        {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}
    };
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="构造器">
    public TileMap(int width, int height){
        viewWidth = width;
        viewHeight = height;
        // Every row is cloned, so rewriting cells never touches WORLD and each new map starts from
        // the unchanged layout.
        tiles = new byte[WORLD.length][];
        for(int i = 0;i < WORLD.length;i++){
            tiles[i] = WORLD[i].clone();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="方法">
    public final void drawMap(Graphics g,int x,int y){
        // The hero's cell sits in the middle of the view, which stops at the map's edges.
        scrollX = Math.max(0, Math.min(x + 8 - viewWidth / 2, tiles[0].length * 16 - viewWidth));
        // Example with a 128 px view on the 39 by 19 cell board: a hero at x 600 gives 600 + 8 -
        // 64 = 544, which is held to 624 - 128 = 496. A hero at y 160 gives 104, under 304 - 128 =
        // 176. A view larger than the board makes the min negative, and the max brings it back to
        // 0.
        scrollY = Math.max(0, Math.min(y + 8 - viewHeight / 2, tiles.length * 16 - viewHeight));
        // Runs from the row holding scrollY to the row holding the view's last pixel, so cells cut
        // by either edge are drawn; with scrollY 104 and height 128 that is rows 6 to 14. The
        // length checks stop the loops when the view is larger than the board.
        for(int row = scrollY / 16;row <= (scrollY + viewHeight - 1) / 16 && row < tiles.length;row++){
            for(int col = scrollX / 16;col <= (scrollX + viewWidth - 1) / 16 && col < tiles[row].length;col++){
                // The cell value is the frame index, and the position is negative for a cell cut
                // by the left or top edge. tileImage starts null, so it must be loaded before the
                // first draw.
                tileImage.draw(g, tiles[row][col], col * 16 - scrollX, row * 16 - scrollY, 0);
            }
        }
    }

    /**
     * Marks the road cells next to the hero's cell, drawn at (screenX, screenY), so the player sees
     * which ways are open at a fork.
     */
    public final void drawMap(Graphics g,int x,int y,int screenX,int screenY){
        g.setColor(0xffff00);
        for(int d = 0;d < 4;d++){
            // Any non-zero cell counts, so shops, monsters and events are marked too. The 6 by 6
            // square sits 5 px inside the 16 px cell, so it is centred.
            if(isWalkable(x / 16 + DX[d], y / 16 + DY[d])){
                g.fillRect(screenX + DX[d] * 16 + 5, screenY + DY[d] * 16 + 5, 6, 6);
            }
        }
    }

    /**
     * Checking the bounds first makes off-board cells closed instead of throwing.
     */
    public final boolean isWalkable(int column,int row){
        return row >= 0 && row < tiles.length && column >= 0 && column < tiles[row].length
                && tiles[row][column] != 0;
    }

    /**
     * Takes pixels, x first, with no bounds check, so both must lie on the board.
     */
    public final byte tileAt(int x,int y){
        return tiles[y / 16][x / 16];
    }

    /**
     * Keeps the direction while the next cell that way is road, else turns onto the road; back the
     * way it came only where nothing else is open.
     */
    public final byte pickDirection(byte sprite,int x,int y){
        int col = x / 16;
        int row = y / 16;
        // sprite must be 0 to 3, since it indexes DX and DY.
        if(isWalkable(col + DX[sprite], row + DY[sprite])){
            return sprite;
        }
        // Example: at row 5, column 15 facing left (2), column 14 and row 4 are 0, so the scan
        // returns 1 (down) and skips 3, the reverse. The scan runs up, down, left, right, so where
        // several ways are open the lowest number wins.
        for(byte d = 0;d < 4;d++){
            if(d != (sprite ^ 1) && isWalkable(col + DX[d], row + DY[d])){
                return d;
            }
        }
        // Reached only at a dead end.
        return (byte)(sprite ^ 1);
    }
    //</editor-fold>
}
