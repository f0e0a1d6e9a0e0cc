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
    public int height;
    public int halfWidth;   //Half width of the hit box
    
    public Image image;
    
    public int frameIndex;
    public int frameCount;
    public int speed;       //Animation speed
    public int delay;       //Animation delay
    
    public int angle;       //ball angle
    public int extra;
    public int flags;       //Weapon level

    public Sprite(byte kind) {
        this.kind = kind;
    }
}
