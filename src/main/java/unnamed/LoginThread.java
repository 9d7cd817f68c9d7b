/*
 * Checks the typed code away from the UI thread. It builds the request URL from the app property
 * plus the code, reads the body as a number on HTTP 200, and maps it to a message state. It then
 * closes the connection, stores the authorisation on 0, and hands the state to the canvas and
 * repaints.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Sends the typed code to the verification server named by the JAD's Verify-URL. The server
 * answers a number: 0 verified, 113-116 a refusal. Only 0 stores the authorisation that
 * GameData.isAuthorized reads.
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

	public final void run()
	{
		byte state;
		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection)Connector.open(canvas.midlet.getAppProperty("Verify-URL") + "?code=" + code);
			// 116 remains when the response is not 200 or the number is outside the accepted set.
			state = 116;
			if(connection.getResponseCode() == HttpConnection.HTTP_OK)
			{
				InputStream in = connection.openInputStream();
				StringBuffer answer = new StringBuffer();
				// Each byte is appended as one char, so only single-byte text parses correctly.
				for(int c = in.read(); c >= 0; c = in.read()) answer.append((char)c);
				in.close();
				int value = Integer.parseInt(answer.toString().trim());
				if(value == 0 || value >= 113 && value <= 116) state = (byte)value;
			}
		} catch(ConnectionNotFoundException e)
		{
			// This catch must stay before IOException, because ConnectionNotFoundException is a
			// subclass and would otherwise be reported as 118.
			state = 117;
		} catch(IOException e)
		{
			state = 118;
		} catch(RuntimeException e)
		{
			// This also covers a body that parseInt cannot read.
			state = 116;
		}
		try
		{
			if(connection != null) connection.close();
		} catch(IOException e)
		{
		}
		if(state == 0) storeAuthorization();
		canvas.messageState = state;
		canvas.repaint();
	}

	public final void storeAuthorization()
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("auth", true);
			// A record is added only when the store is empty, so a repeated success still leaves
			// exactly one record.
			if(store.getNumRecords() == 0) store.addRecord(new byte[]{0}, 0, 1);
			store.closeRecordStore();
		} catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
}
