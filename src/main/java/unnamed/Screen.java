/*
 * Declares the contract every screen follows: handle input, update and render each frame, then
 * report finished and a result.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
	public boolean done = false;
	abstract public boolean handleInput(int keys, int code);
	abstract public boolean update();
	abstract public boolean render(Graphics g);
	abstract public boolean isFinished();
	abstract public byte    getResult();
	abstract public void    onStateChange(int st);
}
