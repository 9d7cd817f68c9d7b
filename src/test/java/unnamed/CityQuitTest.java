package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * In a JVM of its own: 退出 on the city menu ends the MIDlet.
 */
public class CityQuitTest
{
	@Test
	public void quitFromTheCityMenu()
	{
		CityMenuCanvas city = Phone.newGame(4);
		city.menuColumn = 5;
		Phone.keys(city, -1, -3, -5);
		assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
	}
}
