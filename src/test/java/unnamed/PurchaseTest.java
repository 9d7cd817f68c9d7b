/*
 * Drives the main menu's purchase submenu and the code-entry screen with key presses. It runs
 * against the local SMS connection class, which refuses sends until setPaid(true), and against an
 * HTTP licence server that refuses every code. After each test, stillRefused puts the SMS side
 * back to unpaid and checks that main items 1 and 2 still demand a verified code, so no test may
 * leave the game authorized.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import licence.LicenceServer;

/**
 * Buying a code by SMS and entering it, against the billing and licence stand-ins. Nothing here
 * may verify a code.
 */
public class PurchaseTest
{
	/**
	 * JUnit builds a new instance for each test, so each test waits for the main menu again.
	 */
	MainMenuCanvas menu = (MainMenuCanvas)Phone.current(MainMenuCanvas.class);

	@Before
	public void subMenu()
	{
		menu.mode = 1;
		menu.cursor = 1;
		menu.selectedOption = 0;
	}

	@After
	public void stillRefused()
	{
		org.microemu.cldc.sms.Connection.setPaid(false);
		Phone.show(menu);
		menu.mode = 0;
		for(int item = 1; item <= 2; item++)
		{
			menu.cursor = (byte)item;
			Phone.keys(menu, -5);
			assertEquals("请先购买验证码并进行验证!", menu.dialogText);
			Phone.keys(menu, -5);
		}
		assertFalse(GameData.isAuthorized());
	}

	void buy()
	{
		// The first OK opens the prompt and the second sends. The answer comes from a background
		// thread, hence the wait on inputEnabled.
		Phone.keys(menu, -5, -5);
		Phone.await(() -> menu.inputEnabled);
		assertTrue(menu.showDialog);
	}

	@Test
	public void unpaidPurchaseFailsAndTheMenuTakesKeysAgain()
	{
		buy();
		assertEquals("短信发送失败,请稍后再试!", menu.dialogText);
		Phone.paint(menu);
		// Here -2 only closes the dialog; the following -1 then wraps the cursor from item 1 to
		// item 5.
		Phone.keys(menu, -2);
		assertFalse(menu.showDialog);
		Phone.keys(menu, -1);
		assertEquals(5, menu.cursor);
	}

	@Test
	public void cancelInThePromptSendsNothing()
	{
		org.microemu.cldc.sms.Connection.setPaid(true);
		int sent = org.microemu.cldc.sms.Connection.sent.size();
		// OK, -4, OK answers the prompt with its other button. The pause gives any send time to
		// reach the sent list before it is counted.
		Phone.keys(menu, -5, -4, -5);
		assertFalse(menu.confirmPending);
		assertFalse(menu.showDialog);
		Phone.sleep(300);
		assertEquals(sent, org.microemu.cldc.sms.Connection.sent.size());
	}

	@Test
	public void paidPurchaseSendsTheJadMessage()
	{
		org.microemu.cldc.sms.Connection.setPaid(true);
		buy();
		assertEquals("短信已发送,验证码将以短信发回!", menu.dialogText);
		// Connection.send records the address, a space, then the payload text.
		assertEquals("sms://10661888 SANGO", org.microemu.cldc.sms.Connection.sent.lastElement());
		Phone.keys(menu, -5);
	}

	AuthCanvas enterCode()
	{
		menu.cursor = 2;
		Phone.keys(menu, -5);
		AuthCanvas auth = (AuthCanvas)Phone.current(AuthCanvas.class);
		Phone.paint(auth);
		return auth;
	}

	void submit(AuthCanvas auth)
	{
		Phone.keys(auth, -5);
		assertTrue(auth.showMessage);
		// The answer arrives on another thread; the await ends once messageState is no longer 1.
		Phone.await(() -> auth.messageState != 1);
		Phone.paint(auth);
	}

	@Test
	public void codeEntryIsRefusedByTheLicenceServer() throws Exception
	{
		HttpServer server = LicenceServer.start(8765);
		try
		{
			AuthCanvas auth = enterCode();
			Phone.keys(auth, -5);
			Phone.paint(auth);
			assertEquals("验证码不能为空!", auth.message);
			Phone.keys(auth, -5);
			// Fourteen digit keys, 1 to 9 and then 1 to 5, leave only the first twelve digits; -7
			// then drops the last one.
			for(int i = 0; i < 14; i++) Phone.keys(auth, '1' + i % 9);
			assertEquals("123456789123", auth.code);
			Phone.keys(auth, -7);
			assertEquals("12345678912", auth.code);
			// The server answers 113 for any code, which shows as the wrong-code message, and the
			// typed code survives dismissing it.
			submit(auth);
			assertEquals("验证码错误!", auth.message);
			Phone.keys(auth, -5);
			assertFalse(auth.showMessage);
			assertEquals("12345678912", auth.code);
			Phone.keys(auth, -4, -5);
			assertSame(menu, Phone.current(MainMenuCanvas.class));
		} finally
		{
			// Stopping the server frees port 8765, which the server-down test needs to find
			// unanswered.
			server.stop(0);
		}
	}

	@Test
	public void codeEntryWithTheServerDownShowsTheNetworkFailure()
	{
		AuthCanvas auth = enterCode();
		Phone.keys(auth, '4', '2');
		submit(auth);
		assertEquals("无法连接验证服务器!", auth.message);
		Phone.keys(auth, -5, -4, -5);
		assertSame(menu, Phone.current(MainMenuCanvas.class));
	}
}
