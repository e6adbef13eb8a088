/** Shared loaded resources; [4] is the badge sheet (a Sprite, one frame per club). */
public class Resources {
	static Object[] sprites = new Object[8];
}
