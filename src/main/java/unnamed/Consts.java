package unnamed;

/**
 * Main menu settings: the order of the menu strip's frames (slot 1 is shown), its position in the
 * title, the message box size and the about text.
 */
public final class Consts {
	/** Frames of menu_w.png: 0 new game, 1 load, 2 volume, 3 about, 4 link, 5 exit. */
	public static short[] MENU_ITEMS = {5, 0, 1, 2, 3, 4};
	/**
	 * x and y of the menu strip in the title.
	 */
	public static short[] MENU_POS = {70, 200};
	/** Width and height of the message box. */
	public static short[] MESSAGE_SIZE = {230, 130};
	/**
	 * Same codes as GameConfig.keyLeftSoft and keyRightSoft.
	 */
	public static int ACTION_SELECT = -6;
	public static int ACTION_BACK = -7;

	public static String[] ABOUT_TEXT = {
		"Об игре",
		"Игра: ",
		"Разработчик: ",
		"Версия: ",
		"",
		"Сайт: ",
		"",
		"Вверх и вниз листают, огонь закрывает."
	};
}
