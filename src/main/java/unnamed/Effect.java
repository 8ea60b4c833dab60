package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A map event. PlayScreen scans the events of the layers the view reaches; the one that takes
 * control (a bubble, a text box, a banner) gets the keys, a tick each update and draws the screen
 * until finished. removable lets the scan drop an event from its layer.
 */
public abstract class Effect {
	/**
	 * All three start false; subclasses and the scan set them.
	 */
	public boolean active = false;
	public boolean finished = false;
	public boolean removable = false;

	/**
	 * Empty defaults, so events that never take control override nothing.
	 */
	public void handleKey(int keys, int code) {}

	public void tick() {}

	public void render(Graphics g, int offsetX, int offsetY) {}
}
