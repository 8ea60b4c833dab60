package unnamed;

/**
 * Settings: key codes (MicroEmulator's: soft keys -6 and -7), the play layout in the 240x274
 * area, the stages' maps, flags and intro texts.
 */
public final class GameConfig {
	/** Input is polled every frameLimit + 1 frames. */
	public static int frameLimit = 4;

	/**
	 * These are the same codes as keyMenu and keyWeapon. In play, the left soft key opens the menu
	 * and the right one cycles the weapons.
	 */
	public static int keyLeftSoft = -6;
	public static int keyRightSoft = -7;
	/** In play: the menu key, and the key of the menu button (bottom left). */
	public static int keyMenu = -6;
	/** In play: cycles the weapons; the key of the weapon icons (bottom right). */
	public static int keyWeapon = -7;

	/**
	 * Touch areas (left, top, right, bottom, on the 240x320 screen): the weapon icons, the menu
	 * button, then two areas for keys -8 and -9 that this layout has no button for.
	 */
	public static short[][] buttonBounds = {
		{168, 277, 239, 296},
		{0, 277, 39, 296},
		{-1, -1, -1, -1},
		{-1, -1, -1, -1}
	};

	public static int BASE_PHASE = 0;

	/** The map band: top, left, bottom and right of where actors stand, relative to the view. */
	public static short[] bounds = {60, 0, 140, 208};
	/**
	 * This is the same value as bounds[0], layoutRows[1] and screenOffsets[1].
	 */
	public static int hudTop = 60;
	/** HUD top, map band top, map band bottom. */
	public static short[] layoutRows = {5, 60, 140};
	/** Text box of the map's bubbles and texts: x, y, width, height. */
	public static short[] textBoxRect = {10, 215, 200, 40};
	/** The last enemy hit's health bar. */
	public static short[] barPosition = {148, 28};
	public static short[] screenOffsets = {0, 60};
	public static short[] continueOffsets = {35, 80};

	/**
	 * There are six maps, for stages 0 to 5. Stage 6, the ending, has a flag and a text but no
	 * map.
	 */
	public static String[] stageFiles = {"map0", "map1", "map2", "map3", "map4", "map5"};
	/** Whether stage i (6 is the ending) opens with its intro (scene 6) or goes straight to play. */
	public static boolean[] stageFlags = {true, true, false, true, false, true, true};

	/**
	 * Indexed by stage; entry 6 is the ending. The stage intro types these out, and FrontEndTest
	 * checks the typed prefix.
	 */
	public static String[] stageTexts = {
		"Этап 1. Город спит, но на окраине появились чужие. Разберись с ними, пока не рассвело.",
		"Этап 2. Следы ведут в порт. Склады охраняют, будь осторожен.",
		"Этап 3. Поезд уходит на север. Враги уже на крыше вагонов.",
		"Этап 4. Лес за станцией полон ловушек. Иди вперёд и не оглядывайся.",
		"Этап 5. Старая фабрика. Здесь прячется их главарь.",
		"Этап 6. Последний бой на крыше башни. Назад дороги нет.",
		"Город свободен. Спасибо за игру!"
	};
}
