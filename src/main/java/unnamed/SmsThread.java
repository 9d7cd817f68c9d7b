package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Buys a verification code: sends the purchase message by SMS (number and text from the JAD's
 * Sms-Number and Sms-Text), then shows the outcome in the menu's dialog and takes keys again.
 */
public final class SmsThread extends Thread
{
	public MainMenuCanvas menu;

	public SmsThread(MainMenuCanvas menu)
	{
		this.menu = menu;
	}

	public final void run()
	{
		boolean sent = false;
		MessageConnection connection = null;
		try
		{
			connection = (MessageConnection)Connector.open("sms://" + menu.midlet.getAppProperty("Sms-Number"));
			TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(menu.midlet.getAppProperty("Sms-Text"));
			connection.send(message);
			sent = true;
		} catch(Exception e)
		{
			System.out.println(e.toString());
		}
		try
		{
			if(connection != null) connection.close();
		} catch(Exception e)
		{
		}
		menu.dialogText = sent ? "短信已发送,验证码将以短信发回!" : "短信发送失败,请稍后再试!";
		menu.showDialog = true;
		menu.inputEnabled = true;
		menu.repaint();
	}
}
