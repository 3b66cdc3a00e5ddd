package unnamed;

public final class SpriteSheet{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public javax.microedition.lcdui.Image image;
    public int frameWidth;
    public int frameHeight;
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
            ,int[] frameRect)
    {
        // frameRect holds width, height, frame width and frame height of a region at (x, y); fewer
        // than four values return null.
        if(frameRect.length < 4){
            return null;
        }
        return SpriteSheet.create(src, x, y, frameRect[0], frameRect[1]
                , frameRect[2], frameRect[3]);
    }
    
    public static final SpriteSheet create(javax.microedition.lcdui.Image src,int x,int y,int width,int height
            ,int frameWidth,int frameHeight)
    {
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // The region must lie inside the image and divide evenly into frames, otherwise
        // IllegalArgumentException is thrown.
        if(x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > srcW || y + height > srcH
                || frameWidth <= 0 || frameHeight <= 0 || width % frameWidth != 0 || height % frameHeight != 0)
        {
            throw new IllegalArgumentException();
        }
        
        final SpriteSheet spriteSheet = new SpriteSheet();
        spriteSheet.image = src;
        spriteSheet.frameWidth = frameWidth;
        spriteSheet.frameHeight = frameHeight;
        
        int m = width / frameWidth;
        int n = height / frameHeight;
        int l = m * n;
        
        spriteSheet.offsetX = new int[l];
        spriteSheet.offsetY = new int[l];
        
        for(int i = n;--i >= 0;){
            for(int j = m;--j >= 0;){
                // Frames are numbered row by row. A 68x100 region with 17x25 frames gives 16
                // frames, and frame 5 sits at (17, 25). A 133x21 region with 19x21 frames gives 7.
                int p = i * m + j;
                spriteSheet.offsetX[p] = x + frameWidth * j;
                spriteSheet.offsetY[p] = y + frameHeight * i;
            }
        }
        
        return spriteSheet;
    }
    //</editor-fold>

    public final void draw(javax.microedition.lcdui.Graphics g,int index,int x,int y,int anchor){
        final int k;
        // The bit tests use the Graphics anchor values HCENTER 1, VCENTER 2, RIGHT 8 and BOTTOM
        // 32; anchor 0 acts as TOP|LEFT.
        if((anchor & 0x01) != 0){
            // HCENTER
            k = x - (frameWidth >> 1);
        }else if((anchor & 0x08) != 0){
            // RIGHT
            k = x - frameWidth;
        }else{
            // LEFT
            k = x;
        }
        final int m;
        if((anchor & 0x02) != 0){
            // VCENTER
            m = y - (frameHeight >> 1);
        }else if((anchor & 0x20) != 0){
            // BOTTOM
            m = y - frameHeight;
        }else{
            // TOP
            m = y;
        }
        
        final int n = (frameMap == null ? index : frameMap[index]);
        // The clip is left set to the frame, so later drawing must set its own clip.
        g.setClip(k, m, frameWidth, frameHeight);
        g.drawImage(image, k - offsetX[n], m - offsetY[n], javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
    //</editor-fold>

}
