/*
 * Map event that, read from a stream as a sound name and a loop byte, starts MIDI music from the
 * sounds folder and then marks itself removable, so the event pass drops it after it has played
 * once. The caller passes in its current player and keeps whichever player comes back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MusicEvent extends Effect {

	private String soundName = "";
	private byte loop = 0;

	public MusicEvent(DataInputStream dis) {
		readData(dis);
	}
	
	private void readData(DataInputStream dis) {
		try {
			soundName = dis.readUTF();
			loop = dis.readByte();
	    } catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	public final void handleKey(int keys, int code) {}

	public final void tick() {}

	public final void render(Graphics g, int offsetX, int offsetY) {
		//does nothing here
	}
	
	public final SoundPlayer playMusic(SoundPlayer sound, int volume) {
		if(sound == null) {
			sound = new SoundPlayer(new StringBuffer().append("/sounds/").append(soundName).toString(), "audio/midi");
			// Any nonzero loop byte loops. Only a newly created player gets the volume passed in;
			// a reused player keeps the volume it already had.
			if(this.loop == 0) sound.setLoop(false);
			else sound.setLoop(true);
			sound.setVolume(volume);
			sound.play(1);
		} else {
			sound.load(new StringBuffer().append("/sounds/").append(soundName).toString(), "audio/midi");
			if(this.loop == 0) sound.setLoop(false);
			else sound.setLoop(true);
			sound.play(1);
		}
		
		removable = true;
		return sound;
	} 
}
