/*
 * Runs a set of numbered full-screen states on a 240x320 canvas, with all state held in static
 * fields. setScreen frees what the screen being left loaded, remembers it in lastScreen, clears
 * the pending key, and loads what the new screen needs; screen -1 stops GameMenu. setPendingKey
 * stores one key code, and paint reads it, may switch screens, and for most screens draws only if
 * the screen did not change during that paint. Calling setScreen(15) raises a pause overlay that
 * paint draws in place of any screen until 5 is pressed. The intro runs 0, 1, 2 with images and
 * music loaded at 0 and released on leaving 2, while screens 9 and 10 show text that
 * splitIntoPages wraps and pages.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
    Shared screens of the game: logo and sound prompt, the animated intro,
    exit prompts, the pause menu and the paged help/about texts.
    The current screen is chosen with setScreen() and handled in paint().
*/

public final class GameMenu {

    /**
     * Every member is static, so no instance is ever created.
     */
    private GameMenu() {
    }

    /**
     * True from any setScreen call other than -1 until setScreen(-1) clears it.
     */
    public static final boolean isRunning() {
        return running;
    }

    /**
     * Works in two passes: the first switch releases the resources of the screen being left, and
     * the second loads those of the new one. Calling it with the current screen number reloads
     * that screen's data.
     */
    public static void setScreen(int screen) {
        // Screen 15 only raises the overlay flag when another screen is active, leaving
        // currentScreen untouched; it becomes a real screen only when nothing was running.
        if (screen == 15) {
            exitPending = true;
            if (currentScreen != -1)
                return;
        }
        // References are dropped here so images and text can be collected. Screens 0 and 1 free
        // nothing, because screen 2 still draws the images they loaded.
        switch (currentScreen) {
            case 9:
            case 10:
                helpScroll = null;
                helpHasNext = false;
                helpHasPrev = false;
                break;

            // Leaving screen 2 releases everything loaded at screen 0; the player is closed before
            // the reference is dropped.
            case 2:
                bgImage = null;
                cloudImage = null;
                // Must run before currentScreen changes below, since passSoundChoice only copies the
                // sound choice while currentScreen is still 2.
                passSoundChoice();
                introImage = null;
                if (music != null)
                    music.close();
                music = null;
                soundAskImage = null;
                flashImages = null;
                logoImageA = null;
                logoImageB = null;
                break;

            case 11:
                splashImages = null;
                splashImage = null;
                break;

            case 13:
                menuYPositions = null;
                break;
        }
        // lastScreen lets handlePaging send the help page back to the menu it came from.
        lastScreen = currentScreen;
        currentScreen = screen;
        // Discards the key that caused the change, so the new screen's handler does not act on it
        // in the next paint.
        currentKey = -1;

        switch (currentScreen) {
            // Returns before running is set again, so isRunning reports false from here on.
            case -1:
                running = false;
                return;

            // Loads every image used by screens 0 to 2 in one go; a failed load leaves a null
            // entry, because getImage swallows errors.
            case 0:
                introImage = getImage("/bin/gameLogo.png");
                cloudImage = getImage("/bin/hand.png");
                bgImage = getImage("/bin/bg.png");
                flashImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    flashImages[i] = getImage("/bin/logo" + i + ".png");
                }
                logoImageA = getImage("/bin/logo51.png");
                logoImageB = getImage("/bin/logo52.png");
                soundAskImage = getImage("/bin/soundAsk.png");
                // The player is realized and prefetched here, so screen 2 only has to start it.
                prepareMusic();
                break;

            case 4:
                lastImage = getImage(lastImageFile);
                break;

            // Both text screens share helpScroll and the paging state, so only one of them can be
            // built at a time.
            case 10:
                splitIntoPages(aboutContent);
                break;

            case 9:
                splitIntoPages(helpContent);
                break;

            case 11:
                initSplashImages();
                break;

            // The y positions depend on rowHeight, so they are rebuilt each time the menu is
            // entered.
            case 13:
                recomputeLayout();
                break;
        }
        running = true;
    }

    /**
     * Any failure of the platform request is ignored, and the callers go on as if it had
     * succeeded.
     */
    private static void openWebsite() {
        try {
            GameMidlet.instance.platformRequest("http://portal.example");
        } catch (Exception e) {
        }
    }

    private static boolean isPendingKey(int key) {
        return currentKey == key;
    }

    // Keys are stored by absolute value, so negative device key codes compare as positive.
    public static void setPendingKey(int keyState) {
        currentKey = Math.abs(keyState);
    }

    /**
     * Shared by screens 3 and 7: key 6 ends GameMenu and key 7 moves on to screen 4; any other key
     * leaves the screen as it is.
     */
    private static void handleCancel() {
        if (isPendingKey(6)) {
            setScreen(-1);
        } else if (isPendingKey(7)) {
            setScreen(4);
        }
    }

    /**
     * Centres the block of menu rows on y = 160. With three items and a row height of 14, the odd
     * count lowers centerY to 153, and startY = 153 - 14 = 139, so the rows sit at 139, 153 and
     * 167, with the middle row spanning 153 to 167 around 160. With two items, the rows sit at 146
     * and 160.
     */
    private static void recomputeLayout() {
        menuYPositions = new short[menuItems.length + 1];
        // The extra last entry holds the screen bottom, past the final row.
        menuYPositions[menuItems.length] = 320;
        int centerY = 160;
        if (menuItems.length % 2 == 1) {
            centerY -= (rowHeight >> 1);
        }
        int startY = centerY - (rowHeight * (menuItems.length / 2));
        for (int i = 0; i < menuItems.length; i++) {
            menuYPositions[i] = (short) (startY + i * rowHeight);
        }
    }

    /**
     * Images that fail to load are skipped and the later ones move down, so splashImages holds
     * only loaded images in file order.
     */
    private static void initSplashImages() {
        Image[] tempImages = new Image[3];
        int count = 0;
        for (int i = 0; i < 3 && i <= 2; i++) {
            tempImages[count] = getImage(logoFiles[i]);
            if (tempImages[count] != null) {
                count++;
            }
        }
        splashImages = new Image[count];
        for (int i = 0; i < count; i++) {
            splashImages[i] = tempImages[i];
        }
        // The first loaded image is shown from the start, and screen 11 swaps in the rest by frame
        // count.
        splashImage = splashImages[0];
    }

    /**
     * Every screen starts its frame with this full 240x320 black fill.
     */
    private static void clearBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
    }

    // Splits the text at '&' into lines of at most maxLineChars characters
    // (twice as many for lines containing '@' or '-') and groups them into pages.
    private static void splitIntoPages(String text) {
        int startIdx = 0;
        short savedMax = maxLineChars;
        helpPageIndex = 0;
        // v collects the finished lines in order, and they are cut into pages once every segment
        // is done.
        Vector v = new Vector();
        boolean isLast = false;
        while (true) {
            maxLineChars = savedMax;
            String segment;
            // When there is no '&' left, the rest of the text is the final segment and the loop
            // ends after it.
            int hitIdx = text.indexOf('&');
            if (hitIdx < 0) {
                segment = text;
                isLast = true;
            } else {
                segment = text.substring(0, hitIdx);
                text = text.substring(hitIdx + 1);
            }
            int rowLength = segment.length();
            // '@' or '-' doubles the line width only when found past the first
            // character. savedMax keeps the base width, and maxLineChars is reset from it on each
            // pass, so the doubling lasts for this one segment.
            if (segment.indexOf('@') > 0 || segment.indexOf('-') > 0) {
                savedMax = maxLineChars;
                maxLineChars += maxLineChars;
            }
            // Cuts the segment into fixed-width pieces. With a width of 15 and 40 characters, it
            // adds [0,15), [15,30) and [30,40): breakPos is clamped to 40, and startIdx reaches
            // 45, which ends the loop.
            if (rowLength > maxLineChars) {
                int breakPos = maxLineChars;
                while (true) {
                    v.addElement(segment.substring(startIdx, breakPos));
                    breakPos += maxLineChars;
                    startIdx += maxLineChars;
                    if (breakPos > rowLength) {
                        breakPos = rowLength;
                    }
                    if (startIdx >= rowLength) {
                        break;
                    }
                }
                // startIdx is reset so the next segment is cut from its own start.
                startIdx = 0;
            } else {
                // A segment no longer than the width, including an empty one from two adjacent
                // '&', becomes a single line, so at least one line always exists.
                v.addElement(segment);
            }
            if (isLast) {
                break;
            }
        }
        // Undoes any doubling from the last segment, so the next call starts from the base width.
        maxLineChars = savedMax;

        // With 40 lines and 18 lines per page, 40 / 18 = 2 full pages and a remainder of 4, so
        // helpPageCount becomes 3 and the last page holds 4 lines.
        int total = v.size();
        helpPageCount = (short) (total / linesInView);
        helpLastPageSize = (short) (total % linesInView);

        if (helpLastPageSize > 0) {
            helpPageCount++;
        }
        helpScroll = null;
        helpScroll = new String[helpPageCount][linesInView];
        // The unused tail of the last page stays null, and visibleLines keeps drawTextPage from
        // reading those entries.
        for (int rowIdx = 0; rowIdx < helpPageCount; rowIdx++) {
            int pos = 0;
            while (true) {
                if (pos >= linesInView)
                    break;
                int index = (rowIdx * linesInView) + pos;
                if (index >= total)
                    break;
                helpScroll[rowIdx][pos] = (String) v.elementAt(index);
                pos++;
            }
        }
        // A single page shows no arrows and only as many lines as it holds; longer text opens on
        // page 0 with only the forward arrow.
        if (helpPageCount < 2) {
            helpHasNext = false;
            helpHasPrev = false;
            applyHelpPageSize();
            return;
        } else {
            helpHasPrev = false;
            helpHasNext = true;
            visibleLines = linesInView;
        }
    }

    /**
     * The last page holds helpLastPageSize lines, or a full page when the lines divide evenly.
     */
    private static void applyHelpPageSize() {
        if (helpLastPageSize > 0) {
            visibleLines = helpLastPageSize;
        } else {
            visibleLines = linesInView;
        }
    }

    /**
     * Handles one key per paint. Each paging step clears currentKey, so holding a key does not
     * skip pages, and the return after a forward step keeps the back check from also firing.
     */
    private static void handlePaging() {
        // The help page returns to menu screen 13 only if it was opened from there; otherwise it
        // ends GameMenu.
        if (isPendingKey(7)) {
            if (lastScreen == 13)
                setScreen(13);
            else
                setScreen(-1);
        } else if (helpPageCount >= 2) {
            // KEY_NUM6 and KEY_NUM8 page forward like 4 and 2; KEY_NUM4 and KEY_NUM2 page back like
            // 3 and 1.
            if (isPendingKey(4) || isPendingKey(2) || isPendingKey(Canvas.KEY_NUM6) || isPendingKey(Canvas.KEY_NUM8)) {
                helpPageIndex++;
                // Clamps at the last page. There the forward arrow is hidden and the line count
                // drops to that page's size.
                if (helpPageIndex >= helpPageCount - 1) {
                    helpHasPrev = true;
                    helpHasNext = false;
                    helpPageIndex = (short) (helpPageCount - 1);
                    applyHelpPageSize();
                } else {
                    helpHasPrev = true;
                    helpHasNext = true;
                    visibleLines = linesInView;
                }
                currentKey = -1;
                return;
            }
            if (isPendingKey(3) || isPendingKey(1) || isPendingKey(Canvas.KEY_NUM4) || isPendingKey(Canvas.KEY_NUM2)) {
                // Clamps at page 0. Every page before the last is full, so visibleLines is always
                // linesInView on this path.
                helpPageIndex--;
                if (helpPageIndex <= 0) {
                    helpHasNext = true;
                    helpHasPrev = false;
                    helpPageIndex = 0;
                    visibleLines = linesInView;
                } else {
                    helpHasNext = true;
                    helpHasPrev = true;
                    visibleLines = linesInView;
                }
                currentKey = -1;
            }
        }
    }

    /**
     * Draws the page at helpPageIndex. Its line count comes from visibleLines, so that value and
     * the index must have been set together by splitIntoPages or handlePaging.
     */
    private static void drawTextPage(Graphics g, String title) {
        clearBackground(g);
        g.setColor(0xFFCC00);
        g.drawString(title, 120, 10, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFCC77);
        for (int i = 0; i < visibleLines; i++) {
            g.drawString(helpScroll[helpPageIndex][i], 120, (i + 2) * rowHeight, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xFFFFFF);
        if (helpHasNext) {
            // Drawing twice 1 px apart gives a bold look. The arrows sit one character width
            // either side of centre.
            g.drawString(">>", 120 + charWidth, 315, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(">>", 120 + charWidth + 1, 315, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (helpHasPrev) {
            g.drawString("<<", 120 - charWidth, 315, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("<<", (120 - charWidth) - 1, 315, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // The return label at the bottom right sits beside the arrows that share the bottom edge
        // at y = 315.
        g.setColor(0xFFCC00);
        g.drawString("返回", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0x40422F);
        g.drawRect(2, 2, 235, 315);
    }

    /**
     * The font is set on every call, because the row height and character width used in the layout
     * were measured with it.
     */
    public static void paint(Graphics g) {
        g.setFont(font);
        // While exitPending is set, the pause overlay replaces every screen. 5 or KEY_NUM5
        // dismisses it and returns to the screen underneath, or ends GameMenu if the overlay stood
        // alone as screen 15.
        if (exitPending) {
            if (isPendingKey(5) || isPendingKey(Canvas.KEY_NUM5)) {
                currentKey = -1;
                // Handing the sound choice on here covers an overlay raised during the intro,
                // since passSoundChoice acts only while currentScreen is 2.
                passSoundChoice();
                exitPending = false;
                if (currentScreen == 15) {
                    setScreen(-1);
                }
            }
            clearBackground(g);
            g.setColor(0xFFFF);
            g.drawString(pauseStrings[0], 120, 155, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(pauseStrings[1], 120, 165, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        switch (currentScreen) {
            case 0:
                // introTicks starts at 0 and the old value is compared before it is incremented,
                // so paints 1 to 31 draw the logo and the 32nd moves to the sound prompt.
                if (introTicks++ > 30) {
                    setScreen(1); // 进入声音询问界面
                }
                // Skips drawing in the paint that switched screens; the same guard follows every
                // transition below.
                if (currentScreen == 0) {
                    clearBackground(g);
                    g.drawImage(introImage, 120, 80, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(cloudImage, 120, 192, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 1:
                // This choice is read when screen 2 starts the music and again by passSoundChoice.
                if (isPendingKey(6)) {
                    soundEnabled = true;
                    setScreen(2);
                } else if (isPendingKey(7)) {
                    soundEnabled = false;
                    setScreen(2);
                }
                if (currentScreen == 1) {
                    clearBackground(g);
                    g.drawImage(introImage, 120, 80, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(soundAskImage, 120, 320, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(cloudImage, 120, 192, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 2:
                // Row n is drawn in one paint, and its delay is slept at the start of the next, so
                // each delay is how long that row stays on screen; row 0 supplies only the wait
                // before row 1 appears.
                try {
                    if (demoStep == 0)
                        startMusic();
                    // The sleep blocks inside paint, so nothing else is drawn during it.
                    Thread.sleep(demo[demoStep][6]);
                    demoStep++;
                    // After the last row's delay, setScreen(-1) frees the intro images and the
                    // music. The guard below then keeps demo from being read at demo.length.
                    if (demoStep >= demo.length)
                        setScreen(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentScreen == 2) {
                    clearBackground(g);
                    g.drawImage(bgImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    for (int i = 0; i < 3; i++) {
                        // In each row, column i reads its image id at index 2i and its value at
                        // 2i+1; an id of -1 leaves that column empty for the frame.
                        if (demo[demoStep][i << 1] == -1)
                            continue;
                        int x = columnX[i];
                        // Ids 3 and 4 ignore their column slot and are drawn at the left and right
                        // column positions.
                        if (demo[demoStep][i << 1] == 3)
                            x = columnX[0];
                        else if (demo[demoStep][i << 1] == 4)
                            x = columnX[2];

                        // With id 5, the second value selects what to draw by matching it against
                        // codes[0], codes[1] or codes[2]; a value matching none of them draws
                        // nothing in that column.
                        if (demo[demoStep][i << 1] == 5) {
                            int[] adjusts = {0, -1, -1};
                            if (demo[demoStep][(i << 1) + 1] == codes[0]) {
                                g.drawImage(logoImageA, x + adjusts[i], baseY, Graphics.TOP | Graphics.HCENTER);
                            } else if (demo[demoStep][(i << 1) + 1] == codes[1]) {
                                g.drawImage(flashImages[demo[demoStep][i << 1]], x, baseY + 24, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (demo[demoStep][(i << 1) + 1] == codes[2]) {
                                g.drawImage(logoImageB, x + adjusts[i], baseY, Graphics.TOP | Graphics.HCENTER);
                            }
                            continue;
                        }

                        // Other ids draw flashImages[id] centred in the column, shifted down by
                        // the row value. For example, id 2 with offsets[0] = 16 is centred at y =
                        // 16 + 127 + 24 = 167.
                        g.drawImage(flashImages[demo[demoStep][i << 1]], x,
                                demo[demoStep][(i << 1) + 1] + baseY + 24, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;

            // Keys go through handleCancel before the exit question and its two choices are drawn.
            case 3:
                handleCancel();
                if (currentScreen == 3) {
                    clearBackground(g);
                    g.setColor(0xFFFFFF);
                    g.drawString("确认退出", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    g.setColor(0xFF0000);
                    g.drawString("是", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
                    g.setColor(0x00FF00);
                    g.drawString("否", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;

            // Both keys quit the midlet; key 6 first asks the platform to open the portal.
            case 4:
                if (isPendingKey(6)) {
                    openWebsite();
                    GameMidlet.instance.quit();
                } else if (isPendingKey(7)) {
                    GameMidlet.instance.quit();
                }
                if (currentScreen == 4) {
                    clearBackground(g);
                    g.drawImage(lastImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(links[0], 120, 160 - (rowHeight >> 1) - 5, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString(links[1], 120, 160 - (rowHeight >> 1), Graphics.TOP | Graphics.HCENTER);
                    g.drawString(links[2], 120, 160 - (rowHeight >> 1) + rowHeight - 3, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFF0000);
                    g.drawString("确认", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0x00FF00);
                    g.drawString("退出", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            case 5:
            case 6:
                // These screens act on their first paint and draw nothing. Screen 5 ends GameMenu
                // and then opens the site, while screen 6 opens it and then quits the midlet.
                switch (currentScreen) {
                    case 5: setScreen(-1); break;
                    case 6: case 7: exitReady = true; break;
                }
                openWebsite();
                if (exitReady) {
                    GameMidlet.instance.quit();
                }
                break;

            case 7:
                handleCancel();
                if (currentScreen == 7) {
                    clearBackground(g);
                    g.setColor(0xFFFFFF);
                    g.drawString(prompts[0], 120, 160 - (rowHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString(prompts[1], 120, 160 + (rowHeight >> 1), Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFF0000);
                    g.drawString("是", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
                    g.setColor(0x00FF00);
                    g.drawString("否", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;

            // If paging left the screen, helpScroll has already been released, so drawing is
            // skipped.
            case 10:
            case 9:
                handlePaging();
                if (9 == currentScreen)
                    drawTextPage(g, "帮助");
                else if (10 == currentScreen)
                    drawTextPage(g, "关于");
                break;

            case 11:
                // splashFrame counts paints, and each limit marks where an image ends. With three
                // images, image 0 shows for frames 1 to 29, image 1 for 30 to 59 and image 2 for
                // 60 to 90; frame 91 ends GameMenu. With two images, the end comes at frame 61.
                if (++splashFrame <= splashFrameLimits[splashIdx]) {
                    for (int idx = 0; idx < splashImages.length - 1; idx++) {
                        if (splashFrame == splashFrameLimits[idx]) {
                            splashImage = splashImages[idx + 1];
                            splashIdx = (byte) (idx + 1);
                            break;
                        }
                    }
                    if (splashImages[splashIdx] == null) {
                        setScreen(-1);
                    }
                } else {
                    setScreen(-1);
                }
                if (currentScreen == 11) {
                    clearBackground(g);
                    g.drawImage(splashImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;

            case 13:
                // Moving past either end wraps around: with three items, forward from 2 gives 0
                // and back from 0 gives 2.
                if (isPendingKey(4) || isPendingKey(2) || isPendingKey(Canvas.KEY_NUM6) || isPendingKey(Canvas.KEY_NUM8)) {
                    currentKey = -1;
                    menuSelected++;
                    if (menuSelected > menuItems.length - 1)
                        menuSelected = 0;
                } else if (isPendingKey(3) || isPendingKey(1) || isPendingKey(Canvas.KEY_NUM4) || isPendingKey(Canvas.KEY_NUM2)) {
                    currentKey = -1;
                    menuSelected--;
                    if (menuSelected < 0)
                        menuSelected = (byte) (menuItems.length - 1);
                }

                // A navigation key cleared currentKey above, so a selection cannot fire in the
                // same paint. Item 0 resumes by ending GameMenu, item 1 opens help, and item 2
                // asks about returning to the main menu.
                if (currentKey == 5 || currentKey == 6 || isPendingKey(Canvas.KEY_NUM5)) {
                    switch (menuSelected) {
                        case 0:
                            setScreen(-1);
                            break;
                        case 1:
                            setScreen(9);
                            break;
                        case 2:
                            setScreen(14);
                            break;
                    }
                }
                if (currentScreen == 13) {
                    clearBackground(g);
                    g.setColor(0xFFFFFF);
                    for (int i = 0; i < menuItems.length; i++) {
                        g.drawString(menuItems[i], 120, menuYPositions[i], Graphics.TOP | Graphics.HCENTER);
                    }
                    // The selected item is drawn a second time in red over its white copy.
                    g.setColor(0xFF0000);
                    g.drawString(menuItems[menuSelected], 120, menuYPositions[menuSelected], Graphics.TOP | Graphics.HCENTER);
                }
                break;

            // Key 6 leaves GameMenu for game state 2, and key 7 goes back to the pause menu.
            case 14:
                if (isPendingKey(6)) {
                    setScreen(-1);
                    // The canvas state changes only after GameMenu has stopped running.
                    CardGameCanvas.getInstance().setGameState((byte) 2);
                } else if (isPendingKey(7))
                    setScreen(13);
                if (currentScreen == 14) {
                    clearBackground(g);
                    g.setColor(0xFFFFFF);
                    g.drawString("是否返回主菜单", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("是", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("否", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns null instead of throwing when the resource cannot be loaded, so callers get null for
     * missing files.
     */
    private static Image getImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * Every error is swallowed, so music can stay null; startMusic and the screen 2 cleanup check
     * for that before using it.
     */
    private static void prepareMusic() {
        try {
            music = Manager.createPlayer(GameMenu.class.getResourceAsStream("/bin/gp.mid"), "audio/midi");
            music.realize();
            VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
            if (vc != null) {
                // Sets the volume to 60 on VolumeControl's 0 to 100 scale, when the player offers
                // that control.
                vc.setLevel(60);
            }
            music.prefetch();
        } catch (Exception e) {
        }
    }

    /**
     * Called on the first intro frame. If sound was declined, the prepared player is released
     * without ever playing.
     */
    private static void startMusic() {
        try {
            if (!soundEnabled) {
                music.close();
                music = null;
                return;
            }
            if (music == null)
                return;
            music.start();
        } catch (Exception e) {
        }
    }

    /**
     * Copies the choice to SoundManager only as true, and only when leaving screen 2 with sound on.
     * Declining leaves SoundManager untouched.
     */
    private static void passSoundChoice() {
        if (soundEnabled && currentScreen == 2) {
            SoundManager.soundEnabled = true;
        }
    }

    /**
     * Set by every setScreen call other than -1, and cleared by setScreen(-1).
     */
    private static boolean running = false;
    private static final String[] prompts = new String[] {
        "连接网络",
        "并退出游戏？"
    };
    private static final String[] links = new String[] {
        "更多精彩游戏",
        "尽在游戏频道",
        "wap.portal.example"
    };
    private static final String[] logoFiles = new String[] {
        "/bin/hand.png",
        "/bin/spLogo.png",
        "/bin/cpLogo.png"
    };
    private static String lastImageFile = "/bin/last.png";
    /**
     * Frame numbers at which splash images 0, 1 and 2 end, compared against splashFrame on screen
     * 11.
     */
    private static final short splashFrameLimits[] = new short[] { 30, 60, 90 };
    /**
     * The order must match the menuSelected cases in paint: 0 resumes, 1 opens help, and 2 opens
     * screen 14.
     */
    private static final String menuItems[] = new String[] {
        "继续游戏",
        "帮助",
        "返回主菜单"
    };
    private static final String pauseStrings[] = new String[] {
        "游戏已暂停",
        "按5键继续"
    };
    private static Image[] splashImages = null;
    private static Image splashImage = null;
    private static byte splashIdx = 0;
    private static short splashFrame = 0;
    private static boolean soundEnabled = false;
    private static Image soundAskImage = null;
    private static Image introImage = null;
    private static Image cloudImage = null;
    private static Image[] flashImages = null;
    private static Image bgImage = null;
    private static Image logoImageA = null;
    private static Image logoImageB = null;
    /**
     * -1 means no screen is active; paint draws nothing for it, and nothing matches it except the
     * overlay.
     */
    private static int currentScreen = -1;
    private static int lastScreen = -1;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line pitch for every text layout, two pixels taller than the font.
     */
    private static final short rowHeight = (short) (font.getHeight() + 2);
    /**
     * The width of one character, used to compute the line width and to place the paging arrows.
     */
    private static final short charWidth = (short) font.stringWidth("是");
    private static Image lastImage = null;
    private static boolean exitPending = false;
    private static boolean exitReady = false;
    /**
     * Holds the absolute key code until a handler consumes it, by resetting it to -1 or by
     * changing screen.
     */
    private static int currentKey = -1;
    private static byte menuSelected = 0;
    private static short menuYPositions[] = null;
    /**
     * Indexed [page][line]; each row holds linesInView slots.
     */
    private static String[][] helpScroll = null;
    /**
     * 0 when the line count divides evenly into pages.
     */
    private static short helpLastPageSize;
    /**
     * For a 12-pixel character width, 240 / 12 - 1 = 19 characters per line; lines containing '@'
     * or '-' get twice that.
     */
    private static short maxLineChars = (short) (240 / charWidth - 1);
    private static short helpPageCount = 0;
    private static short helpPageIndex = 0;
    /**
     * Leaves four rows for the title and the bottom labels: with a 14-pixel row height, (320 - 56)
     * / 14 = 18 lines per page.
     */
    private static short linesInView = (short) ((320 - 4 * rowHeight) / rowHeight);
    private static String aboutContent = "";
    private static String helpContent = "【玩法】&三人用一副牌54张, 每人17张, 留3张底牌.&四人用两副牌108张, 每人25张, 留8张底牌. "
            + "&先叫分, 可叫1至3分或不叫, 叫分最高者当地主, 拿走底牌, 独自对抗其他玩家. 谁先出完牌, 谁的一方获胜. "
            + "&后出的牌须与桌上牌型相同、张数相同且更大, 炸弹可压任何牌, 王炸最大.&【牌型】&单张, 对子, 三张, 三带一, 三带一对, "
            + "顺子(五张以上), 连对(三对以上), 飞机, 飞机带单牌, 飞机带对子, 四带二, 四带两对, 炸弹(四张以上同点), 王炸. "
            + "四人局不能出三带一, 飞机带单牌, 四带二和四带两对.&【按键】&左右键选牌, 确认键选中或取消, 左软键出牌, 下键提示, "
            + "0键道具, 右软键菜单, *键退出, #键更多游戏.";
    private static boolean helpHasNext = false;
    private static boolean helpHasPrev = false;
    /**
     * The number of entries drawTextPage reads from the current page.
     */
    private static short visibleLines = 0;
    private static short introTicks = 0;
    private static Player music;
    /**
     * The index of the demo row to sleep on next, advanced once per paint on screen 2.
     */
    private static int demoStep = 0;
    private static int frameDelay = 40;
    /**
     * Centre x of the left, middle and right columns; 120 is the screen centre.
     */
    private static int columnX[] = new int[] {
        67,
        120,
        172
    };
    private static int offsets[] = new int[] {
        16,14,5,1,-3,-2,2
    };
    /**
     * Values that id-5 entries in demo are compared against to pick what to draw.
     */
    private static int codes[] = new int[] {
        18,15,-2,0
    };
    /**
     * Top y for the id-5 images; the other ids are centred 24 pixels lower plus their row value.
     */
    private static int baseY = 127;
    // Intro steps: image id and y offset for the left, middle and right column
    // (-1 hides a column), then the delay in ms.
    private static int[][] demo = new int[][] {
        new int[] {
        2,offsets[6],0,offsets[6],1,offsets[6],frameDelay
        },
        new int[] {
        2,offsets[2],0,offsets[2],1,offsets[2],800
        },
        new int[] {
        2,offsets[1],0,offsets[1],1,offsets[1],frameDelay
        },
        new int[] {
        2,offsets[0],0,offsets[0],1,offsets[0],frameDelay,
        2
        },
        new int[] {
        -1,codes[0],-1,codes[0],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[0],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[1],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[2],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[3],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[0],-1,codes[0],frameDelay
        },
        new int[] {
        -1,codes[0],5,codes[1],5,codes[0],frameDelay,
        1
        },
        new int[] {
        -1,codes[0],5,codes[2],5,codes[1],frameDelay
        },
        new int[] {
        5,codes[0],5,codes[3],5,codes[2],frameDelay
        },
        new int[] {
        5,codes[1],5,codes[0],5,codes[3],frameDelay
        },
        new int[] {
        5,codes[2],5,codes[1],5,codes[0],frameDelay
        },
        new int[] {
        5,codes[3],5,codes[2],5,codes[1],frameDelay
        },
        new int[] {
        5,codes[0],5,codes[3],5,codes[2],frameDelay
        },
        new int[] {
        5,codes[1],5,codes[0],5,codes[3],frameDelay
        },
        new int[] {
        5,codes[2],2,offsets[0],5,codes[0],frameDelay
        },
        new int[] {
        5,codes[3],2,offsets[1],5,codes[1],frameDelay
        },
        new int[] {
        5,codes[0],2,offsets[2],5,codes[2],frameDelay
        },
        new int[] {
        5,codes[1],2,offsets[3],5,codes[3],frameDelay
        },
        new int[] {
        5,codes[2],2,offsets[4],5,codes[0],frameDelay
        },
        new int[] {
        5,codes[3],2,offsets[5],5,codes[1],frameDelay
        },
        new int[] {
        3,offsets[0],2,offsets[6],5,codes[2],frameDelay
        },
        new int[] {
        3,offsets[1],2,offsets[6],5,codes[3],frameDelay
        },
        new int[] {
        3,offsets[2],2,offsets[6],5,codes[0],frameDelay
        },
        new int[] {
        3,offsets[3],2,offsets[6],5,codes[1],frameDelay
        },
        new int[] {
        3,offsets[4],2,offsets[6],5,codes[2],frameDelay
        },
        new int[] {
        3,offsets[5],2,offsets[6],5,codes[3],frameDelay
        },
        new int[] {
        4,offsets[0],2,offsets[6],3,offsets[6],frameDelay
        },
        new int[] {
        4,offsets[1],2,offsets[6],3,offsets[6],frameDelay
        },
        new int[] {
        4,offsets[2],2,offsets[6],3,offsets[6],frameDelay
        },
        new int[] {
        4,offsets[6],2,offsets[6],3,offsets[6],1000
        }
    };

}
