import javax.microedition.lcdui.Font;

public final class FontSet {
	private static Font smallFont;
	private static Font titleFont;
	private static Font boldFont;
	public static final int charWidth;
	private static int lineSpacing;
	private static final int baseline;

	static {
		FontSet.smallFont = Font.getFont(0, 0, 8);
		FontSet.boldFont = Font.getFont(0, 1, 0);
		FontSet.titleFont = Font.getFont(64, 1, 16);
		// Measured on one sample glyph of the small font.
		charWidth = FontSet.smallFont.stringWidth("\u5bbd");
		// Line spacing is one pixel tighter than the small font's height.
		FontSet.lineSpacing = FontSet.smallFont.getHeight() - 1;
		FontSet.boldFont.getHeight();
		FontSet.boldFont.stringWidth("\u5bbd");
		FontSet.titleFont.getHeight();
		FontSet.titleFont.stringWidth("\u5bbd");
		baseline = FontSet.smallFont.getBaselinePosition();
	}
}
