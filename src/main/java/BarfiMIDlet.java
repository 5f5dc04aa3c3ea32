/*
 * Creates and shows the game screen on the first start; later starts, pauses and destruction are
 * forwarded to that same screen object.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BarfiMIDlet extends MIDlet
{
	// display object associated to this midlet
	private Engine screen;

	public void startApp()
	{
		if(screen == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
		}
		else
			screen.showNotify();
	}

	public void destroyApp(boolean unconditional)
	{
		screen.onVisibilityChange(3);
	}


	public void pauseApp()
	{
		screen.hideNotify();
	}
}
