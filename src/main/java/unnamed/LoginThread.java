package unnamed;

/**
 * Sends the typed code to the verification server.
 */
public final class LoginThread extends Thread
{
	public String code;
	public AuthCanvas canvas;

	public LoginThread(String code, AuthCanvas canvas)
	{
		this.code = code;
		this.canvas = canvas;
	}
}
