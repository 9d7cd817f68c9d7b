/*
 * Stand-in for the operator's SMS billing: the emulator opens "sms://" through this class name.
 * It answers unpaid, so every send fails, unless a test's own call to setPaid(true) switches it to
 * paid; then a sent message is kept in the list "sent" (address and text).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection
{
	private static boolean paid = false;
	public static final Vector sent = new Vector();

	public static void setPaid(boolean value)
	{
		paid = value;
	}

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		if(!name.startsWith("sms://")) throw new IOException("not an sms address: " + name);
		return new Sms(name);
	}

	static final class Sms implements MessageConnection, TextMessage
	{
		private final String address;
		private String text;

		Sms(String address)
		{
			this.address = address;
		}

		public Message newMessage(String type)
		{
			return new Sms(address);
		}

		public void send(Message message) throws IOException
		{
			if(!paid) throw new IOException("unpaid: the operator refused the message");
			sent.addElement(message.getAddress() + " " + ((TextMessage)message).getPayloadText());
		}

		public String getAddress()
		{
			return address;
		}

		public String getPayloadText()
		{
			return text;
		}

		public void setPayloadText(String text)
		{
			this.text = text;
		}

		public void close()
		{
		}
	}
}
