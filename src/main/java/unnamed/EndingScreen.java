/*
 * Plays the closing sequence one step per paint() call, driven by a single counter, scrollOffset.
 * The value of the counter picks the phase. First the credit lines scroll up under a fixed
 * picture. Then black bands close over the picture, then a centred banner is shown. Finally
 * finish() hands control back to the canvas. skip() pushes the same counter forward, so a key
 * press only speeds the sequence up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingScreen{
    //<editor-fold defaultstate="collapsed" desc="字段">
    public WarriorGameCanvas game;
    public Image endPicture = null;
    public Image endBanner = null;

    public int scrollOffset = 0;
    public final String[] credits = new String[]{"\t通过艰苦的战斗","，你终于打倒了魔王","，解放了春之精灵。"
    ,"靠着精灵的帮助，人","类世界从破灭的危机","中解脱出来。你的英","雄事迹成为史诗在大","陆上永远流传！"};
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="构造器">
    public EndingScreen(WarriorGameCanvas game){
        this.game = game;
        try{
            endPicture = Image.createImage("/pics/endpic.png");
            endBanner = Image.createImage("/pics/end.png");
        }catch(Exception e){}
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="方法">
    public final void paint(Graphics g){
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);
        if(scrollOffset <= 140){
            g.setColor(0xff0000);
            g.setFont(WarriorGameCanvas.font);
            for(int i = 0;i < credits.length;i++){
                g.drawString(credits[i], 12, 128 - scrollOffset + (i - 1) * 14, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0x000000);
            g.fillRect(0, endPicture.getHeight(), 128, 4);
            g.fillRect(0, 124, 128, 4);
            g.drawImage(endPicture, 0, 0, Graphics.TOP | Graphics.LEFT);
        }else if(scrollOffset <= 156){
            g.drawImage(endPicture, 0, 16, Graphics.TOP | Graphics.LEFT);
            for(int i = 1;i < 16;i++){
                // The bands start every 16 pixels and grow one pixel per frame. At offset 150 each
                // of the 15 bands is 150 - 140 + 1 = 11 pixels tall.
                g.fillRect(0, i * 16, 128, scrollOffset - 140 + 1);
            }
        }else if(scrollOffset <= 196){
            g.drawImage(endBanner, 64, 44, Graphics.VCENTER | Graphics.HCENTER);
        }else{
            finish();
        }
        scrollOffset++;
    }
    
    public final void skip(int keyCode){
        scrollOffset += 10;
    }

    public final void finish(){
        endPicture = null;
        game.endingScreen = null;
        game.setState((byte)0);

        Runtime.getRuntime().gc();
    }
    //</editor-fold>

}
