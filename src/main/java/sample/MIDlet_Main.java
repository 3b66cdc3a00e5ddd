/*
 * Starts the program by creating one WarriorGameCanvas, keeping it and the MIDlet in static
 * fields, and making the canvas the current display, so other code reaches both through the class.
 */
package sample;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.WarriorGameCanvas;

public class MIDlet_Main extends MIDlet {
    //<editor-fold defaultstate="collapsed" desc="字段">
    public static MIDlet_Main instance;
    public static WarriorGameCanvas game;
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="构造器">
    public MIDlet_Main(){
        // quit() calls notifyDestroyed() through this static field, so it must be set before
        // quit() can be used.
        instance = this;
        game = new WarriorGameCanvas();
        Display.getDisplay(this).setCurrent(game);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="方法">
    public final void startApp(){
        
    }
    
    public final void pauseApp(){
        
    }
    
    public final void destroyApp(boolean unconditional){
        
    }
    
    public static final void quit(){
        instance.notifyDestroyed();
        instance = null;
    }
    //</editor-fold>
    
}
