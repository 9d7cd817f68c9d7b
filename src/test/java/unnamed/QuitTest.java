package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a JVM of its own: quitting ends the MIDlet.
 */
public class QuitTest
{
	@Test
	public void mainItemFiveQuits()
	{
		MainMenuCanvas menu = (MainMenuCanvas)Phone.current(MainMenuCanvas.class);
		assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
		Phone.keys(menu, -1, -5);
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
	}
}
