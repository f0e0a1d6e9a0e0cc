import javax.microedition.lcdui.Image;

/**
 * Plain data holder for position, size and animation state, with every field public and no
 * accessors.
 */
public class Sprite {
    public byte kind=0;
    
    public int x;
    public int y;
    public int width;
    public int halfHeight;
    public int halfWidth;   //Half width of the hit box
    
    public Image image;
    
    public int frameIndex;
    public int frameCount;
    public int shield;      //Shield strength: 1 for none, 0 once shot down
    public int delay;       //Auto-fire interval, 0 while off
    
    public int fireTimer;   //Frames since the last volley
    public int extra;
    public int weaponLevel;

    public Sprite(byte kind) {
        this.kind = kind;
    }
}
