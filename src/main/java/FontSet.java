/*
 * Creates three system fonts once, when the class loads, and takes measurements from the small
 * one: the width of one sample character, the line height minus one, and the baseline offset.
 */
import javax.microedition.lcdui.Font;

public final class FontSet {
	private static Font smallFont;
	private static Font titleFont;
	private static Font boldFont;
	public static final int charWidth;
	private static int lineSpacing;
	private static final int baseline;

	static {
		FontSet.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		FontSet.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		FontSet.titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		charWidth = FontSet.smallFont.stringWidth("\u5bbd");
		FontSet.lineSpacing = FontSet.smallFont.getHeight() - 1;
		baseline = FontSet.smallFont.getBaselinePosition();
	}
}
