/*
 * Cuts a rectangular region of an image into equal frames and draws one frame at a time. create()
 * checks the region and records each frame's top-left source position, numbered row by row. draw()
 * turns an anchor point into the frame's top-left corner, clips to that rectangle, and draws the
 * whole image shifted so the chosen frame lands inside the clip.
 */
package unnamed;

public final class SpriteSheet{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public javax.microedition.lcdui.Image image;
    public int frameWidth;
    public int frameHeight;
    /**
     * When this is not null, draw() passes the caller's index through this table before looking up
     * the offsets.
     */
    public int[] frameMap;
    public int[] offsetX;
    public int[] offsetY;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="构造器">
    private SpriteSheet(){
        
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="方法">
    //<editor-fold defaultstate="collapsed" desc="创建方法">
    public static final SpriteSheet createFromArray(javax.microedition.lcdui.Image src,int x,int y
            ,int[] region)
    {
        // region holds width, height, frame width and frame height of a region at (x, y); fewer
        // than four values return null.
        if(region.length < 4){
            return null;
        }
        return SpriteSheet.create(src, x, y, region[0], region[1]
                , region[2], region[3]);
    }
    
    public static final SpriteSheet create(javax.microedition.lcdui.Image src,int x,int y,int width,int height
            ,int frameWidth,int frameHeight)
    {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // The region must lie inside the image and divide exactly into frames. Any other input
        // throws IllegalArgumentException.
        if(x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > srcW || y + height > srcH
                || frameWidth <= 0 || frameHeight <= 0 || width % frameWidth != 0 || height % frameHeight != 0)
        {
            throw new IllegalArgumentException();
        }
        
        final SpriteSheet spriteSheet = new SpriteSheet();
        spriteSheet.image = src;
        spriteSheet.frameWidth = frameWidth;
        spriteSheet.frameHeight = frameHeight;
        
        // For example, the 133x21 dice region with 19x21 frames gives 7 columns, 1 row and 7
        // frames.
        int columns = width / frameWidth;
        int rows = height / frameHeight;
        int count = columns * rows;
        
        spriteSheet.offsetX = new int[count];
        spriteSheet.offsetY = new int[count];
        
        for(int i = rows;--i >= 0;){
            for(int j = columns;--j >= 0;){
                // Frames are numbered row by row. In a 4x4 sheet, frame 10 is row 2, column 2, at
                // (x + 2 * frameWidth, y + 2 * frameHeight).
                int frame = i * columns + j;
                spriteSheet.offsetX[frame] = x + frameWidth * j;
                spriteSheet.offsetY[frame] = y + frameHeight * i;
            }
        }
        
        return spriteSheet;
    }
    //</editor-fold>

    public final void draw(javax.microedition.lcdui.Graphics g,int index,int x,int y,int anchor){
        final int left;
        // Anchor 0 acts as TOP|LEFT.
        if((anchor & javax.microedition.lcdui.Graphics.HCENTER) != 0){
            // HCENTER
            left = x - (frameWidth >> 1);
        }else if((anchor & javax.microedition.lcdui.Graphics.RIGHT) != 0){
            // RIGHT
            left = x - frameWidth;
        }else{
            // LEFT
            left = x;
        }
        final int top;
        if((anchor & javax.microedition.lcdui.Graphics.VCENTER) != 0){
            // VCENTER
            top = y - (frameHeight >> 1);
        }else if((anchor & javax.microedition.lcdui.Graphics.BOTTOM) != 0){
            // BOTTOM
            top = y - frameHeight;
        }else{
            // TOP
            top = y;
        }
        
        final int frame = (frameMap == null ? index : frameMap[index]);
        // g stays clipped to this frame after the call returns.
        g.setClip(left, top, frameWidth, frameHeight);
        // Shifting the whole image by the frame's offset puts that frame's pixels at (left, top),
        // and the clip hides everything else.
        g.drawImage(image, left - offsetX[frame], top - offsetY[frame], javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
    //</editor-fold>

}
