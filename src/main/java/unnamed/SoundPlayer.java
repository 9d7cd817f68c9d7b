package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's music tracks (1 city, 2 battle) while music is on. A device without sound
 * leaves the game silent and running.
 */
public final class SoundPlayer
{
	public boolean musicOn = true;
	public boolean effectsOn = true;
	/**
	 * 0..4, as GameText.levelLabels.
	 */
	public byte volume = 2;
	public Player player;

	public final void play(byte track)
	{
		stop();
		if(!musicOn) return;
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/music" + track + ".mid"), "audio/midi");
			player.realize();
			player.setLoopCount(-1);
			VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
			if(control != null) control.setLevel(20 + volume * 20);
			player.start();
		} catch(Throwable e)
		{
			player = null;
		}
	}

	public final void stop()
	{
		try
		{
			if(player != null) player.close();
		} catch(Throwable e)
		{
		}
		player = null;
	}
}
