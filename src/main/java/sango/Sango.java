/*
 * Shows the main menu canvas on the first startApp only; quit runs destroyApp, then tells the
 * platform the MIDlet has ended.
 */
package sango;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainMenuCanvas;

/**
 * The MIDlet: shows the main menu once, when first started.
 */
public final class Sango extends MIDlet
{
	public boolean started = false;

	protected final void startApp()
	{
		// startApp also runs again when a paused MIDlet resumes, so this flag stops the menu being
		// rebuilt.
		if(started) return;
		started = true;
		Display.getDisplay(this).setCurrent(new MainMenuCanvas(this));
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}

	public final void quit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
