package unnamed;

/**
 * Buys a verification code by SMS.
 */
public final class SmsThread extends Thread
{
	public MainMenuCanvas menu;

	public SmsThread(MainMenuCanvas menu)
	{
		this.menu = menu;
	}
}
