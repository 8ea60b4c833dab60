package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A stage's map as MapLoader reads it: a row of 16-pixel tiles with a ground height and a list of
 * events each, and four sprite strips drawn behind and over the actors. viewX is the map x at the
 * view's left edge; the view follows the player.
 */
public final class GameMap {
	/**
	 * x / TILE gives the tile index: x 40 is tile 2.
	 */
	public static final int TILE = 16;

	public short viewX = 0, viewY = 0;
	private short viewWidth = 240;
	/**
	 * Only bottom and right come from setBounds; top and left are not kept.
	 */
	private short bottom, right;
	private MapLoader data;

	public GameMap() {
	}

	public final void load(MapLoader loader) {
		data = loader;
	}

	/**
	 * The band where actors stand: its top is the viewport's top; bottom is its lowest line and
	 * right the furthest an actor's left edge goes in the view.
	 */
	public final void setBounds(int top, int left, int bottom, int right) {
		// getHeight and getWidth return these two values.
		this.bottom = (short) bottom;
		this.right = (short) right;
	}

	/** The map is drawn from line y of the buffer, width pixels wide. */
	public final void setViewport(int x, int y, int width, int height) {
		viewX = (short) x;
		viewY = (short) y;
		viewWidth = (short) width;
	}

	public final int getWidth() {
		return right;
	}

	public final int getHeight() {
		return bottom;
	}

	private int mapWidth() {
		// This is the map length in pixels: 20 tiles give 320.
		return data.tileHeights.length * TILE;
	}

	/** The ground line at map x: the height of the tile there, 0 off the map. */
	public final int getTileHeight(int x) {
		// Division truncates toward zero, so x from -15 to -1 would give tile 0. The x < 0 test
		// sends them to 0 instead.
		int tile = x / TILE;
		return x < 0 || tile >= data.tileHeights.length ? 0 : data.tileHeights[tile];
	}

	/** The map x of view x. */
	public final int getTileX(int x) {
		return viewX + x;
	}

	/**
	 * The events of the z-th tile from the view's left edge: PlayScreen scans six, so an event acts
	 * once the view's left edge comes within six tiles of it.
	 */
	public final Vector getLayer(int z) {
		// viewX 40 with z 2 gives tile 4. Past the last tile the result is null, and the caller
		// must check for it.
		int tile = viewX / TILE + z;
		return tile < data.tileEvents.length ? data.tileEvents[tile] : null;
	}

	/** Centres the view on map x, kept within the map. */
	public final void scrollTo(int x) {
		// The view is clamped to 0 on the left and to map width minus view width on the right.
		// With view 240 and map 640, x 600 gives min(480, 400) = 400. A map narrower than the view
		// gives 0.
		viewX = (short) Math.max(0, Math.min(x - viewWidth / 2, mapWidth() - viewWidth));
	}

	public final void renderBackground(Graphics g) {
		// The background scrolls at half speed: viewX 100 draws it scrolled by 50.
		drawStrip(g, data.tileSprites, viewX / 2);
	}

	public final void renderMidground(Graphics g) {
		drawStrip(g, data.objectSprites, viewX);
	}

	public final void renderForeground(Graphics g) {
		drawStrip(g, data.effectSprites, viewX);
	}

	public final void renderOverlay(Graphics g) {
		drawStrip(g, data.overlaySprites, viewX);
	}

	/** Lays the sprites side by side, over and over, across the view, scrolled by scroll pixels. */
	private void drawStrip(Graphics g, Sprite[] sprites, int scroll) {
		if (sprites == null) return;
		int width = 0;
		for (int i = 0; i < sprites.length; i++) width += sprites[i].getWidth();
		// The sprites must have a total width above 0, or % throws. A non-negative scroll starts
		// the strip between -(width - 1) and 0.
		int x = -(scroll % width);
		// i wraps so the strip repeats; the loop ends only once x reaches viewWidth.
		for (int i = 0; x < viewWidth; i = (i + 1) % sprites.length) {
			sprites[i].setPosition(x, viewY);
			sprites[i].paint(g);
			x += sprites[i].getWidth();
		}
	}
}
