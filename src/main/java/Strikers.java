import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Strikers extends MIDlet {
    private StrikersCanvas gameCanvas;

    /**
     * The startApp method is called when the app is starting
     * and should be used to start/resume a app's state.
     * It is also called when the app resumes after a pause.
     */
    protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
    	// Only the first call builds the canvas and starts its loop; a resume after pauseApp
    	// keeps the game running where it was.
    	if (gameCanvas == null) {
    		gameCanvas = new StrikersCanvas(this);

    		gameCanvas.startGame();
    	}
    }
    
    /**
     * pauseApp should be called when it is required
     * to suspend a app's state.
     */
    protected void pauseApp() {}
    
    
    /**
     * destroyApp should be called when it is required
     * to destroy a app's state.
     * @param unconditional Is a boolean value which
     * determines whether app should be destroyed unconditionally 
     */
    protected void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException {
    }
}
