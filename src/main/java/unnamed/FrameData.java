package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One frame of an action: how long it shows, which sprite frame it draws and where, and its hit
 * box. kind 1 frames deal no hits; group 1 frames cannot be hit, group 3 take half damage and
 * group 4 guard (see Stage.resolveCollisions).
 */
public final class FrameData {
	public short duration;
	public short spriteFrame;
	private short offsetX, offsetY;
	public byte kind;
	public byte group;
	public int attackMask;
	public short hitLeft, hitTop, hitWidth, hitHeight;
	private short centerX, centerY;
	/**
	 * The constructor does not read or set this; it stays null until assigned.
	 */
	public Vector frameList;

	/**
	 * Layout: duration, sprite frame, draw offset x and y (shorts), kind and group (bytes), the
	 * attack mask (int), the hit box left, top, width and height, then the body centre x and y
	 * (shorts), all relative to the actor's position.
	 */
	public FrameData(DataInputStream dis) throws IOException {
		// Fields must be read in file order, 26 bytes a frame. Moving one read shifts every later
		// field.
		duration = dis.readShort();
		spriteFrame = dis.readShort();
		offsetX = dis.readShort();
		offsetY = dis.readShort();
		kind = dis.readByte();
		group = dis.readByte();
		attackMask = dis.readInt();
		hitLeft = dis.readShort();
		hitTop = dis.readShort();
		hitWidth = dis.readShort();
		hitHeight = dis.readShort();
		centerX = dis.readShort();
		centerY = dis.readShort();
	}

	/**
	 * The offsets and centre are kept as shorts and returned widened to int.
	 */
	public final int getOffsetX() {
		return offsetX;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final int getCenterX() {
		return centerX;
	}

	public final int getCenterY() {
		return centerY;
	}
}
