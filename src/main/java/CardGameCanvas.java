/*
 * Runs the game on one shared canvas. start stores the Round and launches a loop that, at most
 * every 50 ms, takes one queued key, steps the phase held in Round.phase and redraws a 240 by 320
 * image. setGameState changes the phase and starts loader threads, whose volatile flags the loop
 * polls before it accepts keys. At the table, tickTable steps Round.action from the deal (1) to
 * scoring (7). Each key goes first to a Round dialog, then the item bar, then the table's menu
 * keys, then the handler for the current action.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen. Its loop thread steps the current state (Round.phase) once a frame, draws it
 * into an off-screen image and shows that. Keys are queued and handled by the loop, or go to
 * GameMenu while one of its screens is running.
 */
public final class CardGameCanvas extends Canvas implements Runnable {
	/**
	 * Keys are matched by these raw codes rather than through getGameAction, so each handler
	 * compares keyCode values directly.
	 */
	private static final int KEY_UP = -1;
	private static final int KEY_DOWN = -2;
	private static final int KEY_LEFT = -3;
	private static final int KEY_RIGHT = -4;
	private static final int KEY_FIRE = -5;
	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;
	/**
	 * 48, 42 and 35 are the character codes of '0', '*' and '#', the values MIDP gives KEY_NUM0,
	 * KEY_STAR and KEY_POUND.
	 */
	private static final int KEY_ITEMS = 48;
	private static final int KEY_STAR = 42;
	private static final int KEY_POUND = 35;
	/**
	 * At most 20 frames a second: a frame that took longer than this isn't slept at all.
	 */
	private static final int FRAME_MS = 50;
	/**
	 * About half a second of wipe. While it runs, tickTable only counts it down and returns, so
	 * the deal and table input wait for it.
	 */
	private static final int TRANSITION_TICKS = 10;
	private static final int CARD_W = 22;
	private static final int CARD_H = 32;
	/**
	 * Every loader reads from this one pack and passes the indices of the animations it needs.
	 */
	private static final String PACK = "bin/anim.bin";
	// Avatar animations of profiles 0-8, as PlayerSeat.updateAnim picks them.
	private static final int[] AVATARS = {56, 58, 60, 62, 64, 66, 68, 70, 72};
	/**
	 * Loads the avatars again together with the table's effects; itemKey plays index 81 when an
	 * item is used.
	 */
	private static final int[] TABLE_ANIMATIONS = {56, 58, 60, 62, 64, 66, 68, 70, 71, 72, 73, 74, 75, 79, 81, 85};
	/**
	 * Shown by drawDialog for Round screen 20, with the entry at Round.step highlighted.
	 */
	private static final String[] MENU_LINES = {"开始游戏", "游戏帮助", "游戏设置", "退出游戏"};
	/**
	 * menuIndex 0 and 1 start mode 0 with variant menuIndex + 1; index 2 starts the challenge
	 * (mode 1).
	 */
	private static final String[] GAME_LINES = {"经典三人", "经典四人", "闯关模式"};
	private static final String[] YES_NO = {"是", "否"};
	/**
	 * Indexed by profile id 0-8, the same range setupIndex and AVATARS use.
	 */
	private static final String[] NAMES = {"阿福", "小翠", "老王", "大牛", "春妮", "铁柱", "秀才", "王婆", "胖哥"};
	/**
	 * Index is tileGroup rank minus 3, so ranks run 3 to 17; ranks 16 and 17 are the two-character
	 * jokers drawCard splits.
	 */
	private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2", "小王", "大王"};
	/**
	 * Same order as item index n in itemKey, propCounts and unlockFlags.
	 */
	private static final String[] ITEMS = {"先叫卡", "免输卡", "双倍卡", "摸一张", "弃三张", "换牌卡", "十倍卡", "摸三张", "清桌卡"};

	private static CardGameCanvas instance;
	/**
	 * Cleared by hideNotify and set again on the first tick that runs with no GameMenu screen up.
	 */
	public static boolean foreground = true;
	/**
	 * Bubble phrases for PlayerSeat.showBid(k + 1): became landlord, played, passed, bomb, won,
	 * big bomb.
	 */
	public static final String[][] bidPhrases = {
		{"地主归我了!", "这把我来当地主", "看我的!"},
		{"接招吧!", "管上!", "出牌!"},
		{"不要", "过", "要不起"},
		{"炸弹!", "炸你!"},
		{"我赢了!", "哈哈, 赢了!"},
		{"王炸!", "天王炸!"}
	};

	public int helpPage;
	/**
	 * Profile shown on the setup screen, wrapping through 0-8.
	 */
	public int setupIndex;
	/**
	 * While the item bar is open it takes every table key and myTurn is false, so bidding and play
	 * keys are ignored.
	 */
	public boolean dialogOn;
	// Challenge maps: the variant, then {profile, start score} for each opponent.
	public final byte[] mapVariants = {1, 2, 1};
	/**
	 * Current challenge map; it goes back to 0 after the last map is cleared.
	 */
	public int mapIndex;
	/**
	 * Example: row 0 {2, 2, 3, 2} seats profile 2 with 2 points and profile 3 with 2 points. Row 1
	 * holds three pairs, so that map has four seats.
	 */
	public final int[][] deckRules = {{2, 2, 3, 2}, {4, 6, 5, 6, 6, 6}, {7, 9, 8, 9}};
	/**
	 * Set from setupIndex only when the setup screen is confirmed; leaving with the right soft key
	 * keeps the old value.
	 */
	public byte mySeat;
	public int gold = 100;
	/**
	 * Stock of each item, lowered by one on each successful use. A stock of 0 or less picks the
	 * out-of-stock label when use is refused.
	 */
	public final byte[] propCounts = {3, 3, 3, 3, 3, 3, 3, 3, 3};
	/**
	 * -1 while no item animation plays. A use sets it to the item, and drawTable resets it when
	 * propUseAnim finishes.
	 */
	public int propUseIndex = -1;
	/**
	 * itemKey reads a nonzero flag as the item having been used already, when choosing a refusal
	 * label.
	 */
	public final byte[] unlockFlags = new byte[9];
	public int scoreMultiplier = 1;
	public boolean firstFrame;
	public int pendingIndex = -1;
	public boolean effectVisible;
	/**
	 * During action 1, pickIndex rises by seatCount per frame until it reaches this, and only then
	 * is playAction called.
	 */
	public int extraDraws;
	/**
	 * Dealing counter of the canvas, separate from Round.pickIndex used for bids. drawTable shows
	 * pickIndex / seatCount cards per hand while dealing.
	 */
	public int pickIndex;
	/**
	 * Counts table frames; scoring accepts a continue key only once this is past 10.
	 */
	public int frameTick;
	/**
	 * These two pick the left soft label at the table when no bid or item bar label takes
	 * precedence.
	 */
	public boolean sendShown;
	public boolean passShown;
	/**
	 * drawDialog and drawResult draw these without checking for null, so each must be set before a
	 * dialog opens or scoring is reached.
	 */
	public AnimationPlayer exitConfirmAnim;
	public AnimationPlayer propUseAnim;
	public AnimationPlayer resultAnim;
	public AnimationPlayer promptAnim;
	public AnimationPlayer tipAnim;
	public AnimationPlayer dialogAnim;
	public AnimationPlayer bombAnim;

	private Round round;
	/**
	 * Filled on the event thread by keyPressed and drained one key per frame by tick; Vector's
	 * methods are synchronized.
	 */
	private final Vector keys = new Vector();
	/**
	 * Key handled this frame, or 0 if none.
	 */
	private int activeKey;
	/**
	 * While set, seat 0's turn isn't driven by keys and drawTable shows no bid picker.
	 */
	private boolean interrupted;
	/**
	 * Written by loader threads and read by the loop thread, hence volatile.
	 */
	private volatile boolean preloaded;
	private volatile boolean setupLoaded;
	private volatile boolean tableLoaded;
	private boolean introStarted;
	/**
	 * Set on entering the table or a new map; the deal waits until the table images are loaded and
	 * any wipe has finished.
	 */
	private boolean dealPending;
	private int menuIndex;
	private int itemIndex;
	private int transitionType;
	private boolean transitionReverse;
	private int transitionTicks;
	/**
	 * -1 matches no action, so the first action seen resets actionTicks.
	 */
	private byte lastAction = -1;
	/**
	 * Frames since Round.action last changed; it is 1 on the first frame of a new action.
	 */
	private int actionTicks;
	private final AnimationPlayer setupAnim = new AnimationPlayer();
	/**
	 * Image that paint copies; null until the first frame is rendered.
	 */
	private Image buffer;
	private Image tableImage;
	private Image cardImage;
	private Image backImage;

	private CardGameCanvas() {
		// Full-screen mode hides the platform's soft-key labels; drawSoftKeys draws the game's
		// own.
		this.setFullScreenMode(true);
	}

	public static CardGameCanvas getInstance() {
		if (instance == null) {
			instance = new CardGameCanvas();
		}
		return instance;
	}

	public final void start(final Round round, final Display display) {
		// Stored before the thread starts, since the first tick reads it.
		this.round = round;
		display.setCurrent(this);
		new Thread(this).start();
	}

	public final void run() {
		// One image is reused for every frame; serviceRepaints below keeps drawing and copying
		// from overlapping.
		final Image image = Image.createImage(240, 320);
		// The loop ends once GameMidlet.instance becomes null.
		while (GameMidlet.instance != null) {
			final long start = System.currentTimeMillis();
			this.tick();
			this.render(image.getGraphics());
			this.buffer = image;
			this.repaint();
			// Blocks until paint has copied the image, so the next render can't draw into it
			// mid-copy.
			this.serviceRepaints();
			// Example: a frame whose tick and render took 30 ms sleeps 20 ms; one that took 60 ms
			// gives -10 and goes straight on.
			final long rest = FRAME_MS - (System.currentTimeMillis() - start);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected final void paint(final Graphics g) {
		if (this.buffer != null) {
			g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void keyPressed(final int keyCode) {
		// While a GameMenu screen runs, the key goes to it directly instead of the queue.
		if (GameMenu.isRunning()) {
			GameMenu.setPendingKey(keyCode);
		} else {
			this.keys.addElement(new Integer(keyCode));
		}
	}

	protected final void hideNotify() {
		foreground = false;
		// Going to the background records it and brings up menu screen 15.
		GameMenu.setScreen(15);
	}

	/**
	 * True for the key whose press is being handled this frame; Round.onSelect asks it which soft
	 * key confirmed a dialog.
	 */
	public final boolean isKeyHeld(final int key) {
		return this.activeKey == key;
	}

	public final void setInterrupted(final boolean interrupted) {
		this.interrupted = interrupted;
	}

	public final void openMenu(final byte screen) {
		GameMenu.setScreen(screen);
	}

	/**
	 * A short wipe of type 1-5 (from the left, right, top, bottom, or the centre) that covers the
	 * screen, or uncovers it when reverse is set.
	 */
	public final void startTransition(final int type, final boolean reverse) {
		// The wipe is drawn in any phase, but only tickTable counts it down.
		this.transitionType = type;
		this.transitionReverse = reverse;
		this.transitionTicks = TRANSITION_TICKS;
	}

	public final void initPreload() {
		// Loads animation 80 and hands the loaded sprites to Animation. preloaded is set last, so
		// the loop sees it only after everything is in place.
		ResourceLoader.loadResource(PACK, new int[]{80});
		Animation.setSprites(ResourceLoader.sprites);
		SoundManager.loadPlayers();
		this.preloaded = true;
	}

	public final void loadSetupImages() {
		ResourceLoader.loadResource(PACK, AVATARS);
		// Shows the avatar of the current setupIndex as soon as the avatars are in.
		this.setupAnim.setAnimation(ResourceLoader.animations[AVATARS[this.setupIndex]]);
		this.setupLoaded = true;
	}

	public final void loadTableImages() {
		ResourceLoader.loadResource(PACK, TABLE_ANIMATIONS);
		this.tableImage = GraphicsUtil.loadImage("bin/table");
		this.cardImage = GraphicsUtil.loadImage("bin/card");
		this.backImage = GraphicsUtil.loadImage("bin/back");
		// Set only after all three images load, since drawTable and the deal wait on it.
		this.tableLoaded = true;
	}

	public final void setGameState(final byte state) {
		// The phase changes first; each case then starts what that phase needs.
		this.round.setPhase(state);
		switch (state) {
		case 30:
			GameMenu.setScreen(11);
			// Menu screen 11 covers the load while PreloadThread runs initPreload.
			new PreloadThread(this).start();
			break;
		case 2:
			// The main menu is Round's dialog screen 20, not a GameMenu screen.
			this.round.openScreen((byte) 20);
			break;
		case 3:
			this.menuIndex = 0;
			break;
		case 16:
			// Help is menu screen 9; tick returns to the main menu when it stops running.
			GameMenu.setScreen(9);
			break;
		case 18:
			// Cleared before the loader starts, so tick ignores setup keys until the avatars are
			// loaded.
			this.setupLoaded = false;
			new SetupImagesLoader(this).start();
			break;
		case 21:
			this.tableLoaded = false;
			this.dealPending = true;
			new TableImagesLoader(this).start();
			if (this.round.mode == 1) {
				// In the challenge, the map's seats and variant come from startLevel before the
				// deal.
				Round.startLevel((byte) this.mapIndex);
			}
			break;
		}
	}

	private void tick() {
		int key = 0;
		// The key is taken off the queue before the menu check, so a key queued while a menu runs
		// is dropped.
		if (!this.keys.isEmpty()) {
			key = ((Integer) this.keys.elementAt(0)).intValue();
			this.keys.removeElementAt(0);
		}
		if (GameMenu.isRunning()) {
			return;
		}
		foreground = true;
		this.activeKey = key;
		// An exit request takes precedence over everything, opening menu screen 3 for this frame.
		if (Round.exitRequested) {
			Round.exitRequested = false;
			GameMenu.setScreen(3);
			return;
		}
		if (this.round.busy) {
			// A Round dialog takes the key and zeroes it, so the phase below still ticks but sees
			// no key.
			this.dialogKey(key);
			key = 0;
		}
		switch (Round.phase) {
		case 30:
			// The first frame after preloading opens menu screen 0. The frame after that menu
			// stops moves to the main menu.
			if (this.preloaded && !this.introStarted) {
				this.introStarted = true;
				GameMenu.setScreen(0);
			} else if (this.introStarted) {
				this.setGameState((byte) 2);
			}
			break;
		case 2:
			if (!this.round.busy) {
				this.round.openScreen((byte) 20);
			}
			break;
		case 3:
			if (key == KEY_UP || key == KEY_DOWN) {
				// Up adds 2 and down adds 1, mod 3: up from 0 gives 2, down from 2 gives 0.
				this.menuIndex = (this.menuIndex + (key == KEY_UP ? 2 : 1)) % 3;
			} else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
				// The challenge's variant comes from its map at the deal.
				this.round.mode = (byte) (this.menuIndex == 2 ? 1 : 0);
				if (this.round.mode == 0) {
					this.round.variant = (byte) (this.menuIndex + 1);
				}
				this.setGameState((byte) 21);
			} else if (key == KEY_SOFT_RIGHT) {
				this.setGameState((byte) 2);
			}
			break;
		case 16:
			if (!GameMenu.isRunning()) {
				this.setGameState((byte) 2);
			}
			break;
		case 18:
			if (!this.setupLoaded) {
				break;
			}
			if (key == KEY_LEFT || key == KEY_RIGHT) {
				// Left adds 8 mod 9, so left from 0 wraps to profile 8.
				this.setupIndex = (this.setupIndex + (key == KEY_LEFT ? 8 : 1)) % 9;
				this.setupAnim.setAnimation(ResourceLoader.animations[AVATARS[this.setupIndex]]);
			} else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
				this.mySeat = (byte) this.setupIndex;
				this.setGameState((byte) 2);
			} else if (key == KEY_SOFT_RIGHT) {
				this.setGameState((byte) 2);
			}
			break;
		case 21:
			this.tickTable(key);
			break;
		}
	}

	private void dialogKey(final int key) {
		final Round r = this.round;
		// step stays within 0 to maxLines - 1.
		if (key == KEY_UP && r.step > 0) {
			r.step--;
		} else if (key == KEY_DOWN && r.step < r.maxLines - 1) {
			r.step++;
		} else if (key == KEY_SOFT_RIGHT && r.screen == 20) {
			r.openScreen((byte) 21);
		} else if (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_SOFT_RIGHT) {
			r.onSelect();
		}
	}

	private void tickTable(int key) {
		final Round r = this.round;
		// Each gate returns early: the wipe, then loading, then the deal each take a whole frame.
		if (this.transitionTicks > 0) {
			this.transitionTicks--;
			return;
		}
		if (!this.tableLoaded) {
			return;
		}
		if (this.dealPending) {
			r.deal();
			// The deal always starts action 1, the dealing count.
			r.setAction((byte) 1);
			this.dealPending = false;
			return;
		}
		for (int i = 0; i < r.seatCount; i++) {
			// Bubbles age even while a dialog is open.
			r.seats[i].tickBubble();
		}
		if (r.busy) {
			return;
		}
		if (this.dialogOn) {
			// The bar takes the key; it may close the bar, so nothing else sees the key.
			this.itemKey(key);
			key = 0;
		} else if (key == KEY_SOFT_RIGHT) {
			GameMenu.setScreen(13);
			return;
		} else if (key == KEY_POUND) {
			r.openScreen((byte) 3);
			return;
		} else if (key == KEY_STAR) {
			r.openScreen((byte) 4);
			return;
		}
		if (r.action != this.lastAction) {
			this.lastAction = r.action;
			this.actionTicks = 0;
		}
		this.actionTicks++;
		this.frameTick++;
		// Snapshot taken before this frame's handlers run, so the sounds below play only for
		// changes made this frame.
		final int placed = r.bidCount;
		final byte[] meld = r.lastMeld;
		final byte passed = r.targetSeat;
		final boolean bomb = r.bonusReady;
		final boolean myTurn = r.currentSeat == 0 && !this.interrupted && !this.dialogOn;
		// The item bar opens only on seat 0's turn, while bidding (3) or playing (5).
		if (myTurn && key == KEY_ITEMS && (r.action == 3 || r.action == 5)) {
			this.dialogOn = true;
			return;
		}
		switch (r.action) {
		case 1:
			if (this.pickIndex < this.extraDraws) {
				// With three seats pickIndex goes 0, 3, 6 and so on, so drawTable's pickIndex / 3
				// shows one more card per hand each frame.
				this.pickIndex += r.seatCount;
			} else {
				r.playAction();
			}
			break;
		case 2:
			r.setAction((byte) 3);
			break;
		case 3:
			if (myTurn) {
				this.bidKey(key);
			}
			break;
		case 4:
			// The owner's bubble uses row 0 of bidPhrases on the first frame; after 20 frames,
			// about a second, play (5) starts.
			if (this.actionTicks == 1) {
				r.seats[r.ownerSeat].showBid(1);
			} else if (this.actionTicks > 20) {
				r.setAction((byte) 5);
			}
			break;
		case 5:
			if (myTurn) {
				this.playKey(key);
			}
			break;
		case 6:
			if (this.actionTicks > 20) {
				r.setAction((byte) 7);
			}
			break;
		case 7:
			// Continue keys only work once more than 10 table frames have passed.
			if (this.frameTick > 10 && (key == KEY_FIRE || key == KEY_SOFT_LEFT)) {
				this.nextRound();
			}
			break;
		}
		// processPending clears updatePending, so the action is checked again before each call.
		if (!r.busy && (r.action == 3 || r.action == 5)) {
			r.processPending();
		}
		if (!r.busy && (r.action == 3 || r.action == 5)) {
			r.tickDraw();
		}
		if (!r.busy && (r.action == 3 || r.action == 5)) {
			r.tickTurnTimer();
		}
		// At most one sound a frame: a new bid first, then a new meld, then a newly passed seat.
		// Id 3 plays only on the frame bonusReady turns on.
		if (r.bidCount > placed) {
			SoundManager.play(5);
		} else if (r.lastMeld != meld && r.lastMeld != null) {
			SoundManager.play(r.bonusReady && !bomb ? 3 : 0);
		} else if (r.targetSeat > 0 && r.targetSeat != passed) {
			SoundManager.play(2);
		}
		// Runs each table frame that gets this far, after the actions and sounds.
		r.updateFlags();
	}

	/**
	 * Left and right choose among a pass (0) and the bids above the current one.
	 */
	private void bidKey(final int key) {
		final Round r = this.round;
		// A pick at or below the current base score falls back to a pass.
		if (r.pickIndex != 0 && r.pickIndex <= r.baseScore) {
			r.pickIndex = 0;
		}
		if (key == KEY_LEFT || key == KEY_RIGHT) {
			// Skips bids at or below baseScore. Example: baseScore 1 and pick 0, right gives 1
			// (skipped) then 2; left gives 3. With baseScore 3 only the pass remains.
			do {
				r.pickIndex = (r.pickIndex + (key == KEY_LEFT ? 3 : 1)) % 4;
			} while (r.pickIndex != 0 && r.pickIndex <= r.baseScore);
		} else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
			r.playAction();
		}
	}

	private void playKey(final int key) {
		final Round r = this.round;
		// Focus wraps within seat 0's hand. Example: 5 cards with focus 0, left gives (0 + 5 - 1)
		// % 5 = 4.
		final int size = r.seats[0].handSize;
		if (r.focusIndex < 0 || r.focusIndex >= size) {
			r.focusIndex = 0;
		}
		if (key == KEY_LEFT) {
			r.focusIndex = (r.focusIndex + size - 1) % size;
		} else if (key == KEY_RIGHT) {
			r.focusIndex = (r.focusIndex + 1) % size;
		} else if (key == KEY_FIRE) {
			r.selected[r.focusIndex] = !r.selected[r.focusIndex];
			SoundManager.play(4);
		} else if (key == KEY_SOFT_LEFT) {
			r.playAction();
		} else if (key == KEY_DOWN) {
			// Down only sets updatePending, which tickTable hands to processPending later in the
			// same frame.
			r.updatePending = true;
		}
	}

	private void itemKey(final int key) {
		final Round r = this.round;
		if (key == KEY_LEFT || key == KEY_RIGHT) {
			// Left adds 8 mod 9, wrapping from item 0 to item 8.
			this.itemIndex = (this.itemIndex + (key == KEY_LEFT ? 8 : 1)) % 9;
		} else if (key == KEY_SOFT_RIGHT) {
			this.dialogOn = false;
		} else if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
			final byte n = (byte) this.itemIndex;
			// On success, Round applies the item, one stock is used, its animation plays with n as
			// its second argument, the selection is cleared and the bar closes.
			if (r.canUseItem(n)) {
				r.useItem(n);
				this.propCounts[n]--;
				this.propUseIndex = n;
				if (this.propUseAnim == null) {
					this.propUseAnim = new AnimationPlayer();
				}
				this.propUseAnim.setAnimation(ResourceLoader.animations[81], n);
				for (int i = 0; i < r.selected.length; i++) {
					r.selected[i] = false;
				}
				this.dialogOn = false;
			} else if (this.propCounts[n] <= 0) {
				r.setLabel("道具已用完");
			} else if (this.unlockFlags[n] > 0) {
				r.setLabel("本局已用过");
			} else {
				r.setLabel("现在不能使用");
			}
		}
	}

	/**
	 * After scoring: the next round at the same table, or in the challenge, once a map is
	 * cleared, the next map (the main menu after the last one).
	 */
	private void nextRound() {
		final Round r = this.round;
		// Only a cleared challenge map advances; an uncleared one redeals like a normal round in
		// the else branch.
		if (r.mode == 1 && r.loaded) {
			if (++this.mapIndex >= this.mapVariants.length) {
				this.mapIndex = 0;
				this.setGameState((byte) 2);
				return;
			}
			Round.startLevel((byte) this.mapIndex);
			this.dealPending = true;
		} else {
			// Setting action 0 then 1 restarts dealing at the same table.
			r.setAction((byte) 0);
			r.setAction((byte) 1);
		}
	}

	private void render(final Graphics g) {
		// A menu screen is painted alone; otherwise the phase is drawn, then the wipe, then any
		// Round dialog on top.
		if (GameMenu.isRunning()) {
			GameMenu.paint(g);
			return;
		}
		g.setFont(GraphicsUtil.font);
		GraphicsUtil.fillRect(g, 0, 0, 240, 320, 0x204820);
		switch (Round.phase) {
		case 30:
			GraphicsUtil.drawText(g, "加载中...", 120, 160, Graphics.BASELINE | Graphics.HCENTER, 0xFFFFFF);
			break;
		case 3:
			for (int i = 0; i < GAME_LINES.length; i++) {
				GraphicsUtil.drawOutlinedText(g, GAME_LINES[i], 120, 120 + i * 30, i == this.menuIndex ? 0xFF0000 : 0xFFFFFF, 0, Graphics.TOP | Graphics.HCENTER);
			}
			this.drawSoftKeys(g, "确定", "返回");
			break;
		case 18:
			if (this.setupLoaded) {
				this.setupAnim.draw(g, 120, 140, false);
			}
			GraphicsUtil.drawOutlinedText(g, "<  " + NAMES[this.setupIndex] + "  >", 120, 200, 0xFFFF00, 0, Graphics.TOP | Graphics.HCENTER);
			this.drawSoftKeys(g, "确定", "返回");
			break;
		case 21:
			this.drawTable(g);
			break;
		}
		if (this.transitionTicks > 0) {
			this.drawTransition(g);
		}
		if (this.round.busy) {
			this.drawDialog(g);
		}
	}

	private void drawTransition(final Graphics g) {
		// Example, forward with 7 ticks left: covered = 10 - 7 = 3, so w = 72 and h = 96. Reverse
		// uses the ticks left, so the cover shrinks.
		final int covered = this.transitionReverse ? this.transitionTicks : TRANSITION_TICKS - this.transitionTicks;
		final int w = 240 * covered / TRANSITION_TICKS;
		final int h = 320 * covered / TRANSITION_TICKS;
		switch (this.transitionType) {
		case 1:
			GraphicsUtil.fillRect(g, 0, 0, w, 320, 0);
			break;
		case 2:
			GraphicsUtil.fillRect(g, 240 - w, 0, w, 320, 0);
			break;
		case 3:
			GraphicsUtil.fillRect(g, 0, 0, 240, h, 0);
			break;
		case 4:
			GraphicsUtil.fillRect(g, 0, 320 - h, 240, h, 0);
			break;
		default:
			// Type 5, and any type outside 1-4, grows from the centre.
			GraphicsUtil.fillRect(g, 120 - w / 2, 160 - h / 2, w, h, 0);
			break;
		}
	}

	private void drawDialog(final Graphics g) {
		final Round r = this.round;
		this.exitConfirmAnim.draw(g, 120, 160, false);
		String title = null;
		String[] lines = YES_NO;
		switch (r.screen) {
		case 1:
			title = "确定不出牌?";
			break;
		case 2:
			title = "用先叫卡先叫地主?";
			break;
		case 3:
			title = "访问更多游戏?";
			break;
		case 4:
			title = "确定退出游戏?";
			break;
		case 10:
		case 11:
			title = r.label;
			lines = new String[]{"确定"};
			break;
		case 20:
			lines = MENU_LINES;
			break;
		case 21:
			title = "确定退出游戏?";
			lines = new String[0];
			this.drawSoftKeys(g, "返回", "退出");
			break;
		}
		// Title and lines are 24 px apart and centred on y 160. Example: screen 1 has a title and
		// two lines, so top = 160 - 36 = 124, with lines at 148 and 172.
		final int top = 160 - (lines.length + (title == null ? 0 : 1)) * 12;
		if (title != null) {
			GraphicsUtil.drawText(g, title, 120, top, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
		}
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawText(g, lines[i], 120, top + (i + (title == null ? 0 : 1)) * 24, Graphics.TOP | Graphics.HCENTER, i == r.step ? 0xFF4040 : 0xFFFFFF);
		}
	}

	private void drawSoftKeys(final Graphics g, final String left, final String right) {
		// A null left label is omitted; the right one is always drawn.
		if (left != null) {
			GraphicsUtil.drawOutlinedText(g, left, 3, 318, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.LEFT);
		}
		GraphicsUtil.drawOutlinedText(g, right, 237, 318, 0xFFFFFF, 0, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private void drawCard(final Graphics g, final byte id, final int x, final int y, final boolean face) {
		// A face-down card shows only the back image.
		if (!face) {
			GraphicsUtil.drawImage(g, this.backImage, x, y);
			return;
		}
		GraphicsUtil.drawImage(g, this.cardImage, x, y);
		final int rank = this.round.tileGroup(id);
		final String name = RANKS[rank - 3];
		if (rank >= 16) {
			// The two characters of a joker stand one above the other, so an overlapped card
			// still shows them.
			GraphicsUtil.drawText(g, name.substring(0, 1), x + 1, y + 1, Graphics.TOP | Graphics.LEFT, 0xCC0000);
			GraphicsUtil.drawText(g, name.substring(1), x + 1, y + 15, Graphics.TOP | Graphics.LEFT, 0xCC0000);
		} else {
			GraphicsUtil.drawText(g, name, x + 1, y + 1, Graphics.TOP | Graphics.LEFT, 0);
		}
	}

	/**
	 * Draws count cards from x0 with at most the given step, in rows of at most perRow cards.
	 */
	private void drawCards(final Graphics g, final byte[] cards, final int count, final int x0, final int y0, final int width, final int perRow, final boolean face, final boolean mine) {
		// Example: 17 cards in a 240 px width give one row with step min(22, 218 / 16) = 13 and
		// left = 5. 20 cards with perRow 17 become two rows of 10, 26 px apart.
		final int rows = (count + perRow - 1) / perRow;
		final int inRow = rows > 0 ? (count + rows - 1) / rows : 0;
		final int step = inRow > 1 ? Math.min(CARD_W, (width - CARD_W) / (inRow - 1)) : 0;
		final int left = x0 + (width - step * (inRow - 1) - CARD_W) / 2;
		for (int i = 0; i < count; i++) {
			final int x = left + (i % inRow) * step;
			int y = y0 + (i / inRow) * 26;
			if (mine && this.round.selected != null && this.round.selected[i]) {
				y -= 8;
			}
			this.drawCard(g, cards[i], x, y, face);
			if (mine && i == this.round.focusIndex && this.round.currentSeat == 0 && this.round.action == 5) {
				g.setColor(0xFF0000);
				// Only the last card in a row is fully visible, so it gets a full-width focus box;
				// the others get the step width.
				g.drawRect(x, y, (i % inRow == inRow - 1 ? CARD_W : step) - 1, CARD_H - 1);
			}
		}
	}

	private void drawTable(final Graphics g) {
		final Round r = this.round;
		GraphicsUtil.drawImage(g, this.tableImage, 0, 0);
		if (!this.tableLoaded || this.dealPending) {
			return;
		}
		// While dealing, hands show the dealt count; otherwise 99, which is above any hand size,
		// shows whole hands.
		final int dealt = r.action == 1 ? this.pickIndex / r.seatCount : 99;
		// Round.hand is drawn at the top, face down until action 4.
		this.drawCards(g, r.hand, r.hand.length, 60, 4, 120, 8, r.action >= 4, false);
		GraphicsUtil.drawOutlinedText(g, "底分" + r.baseScore + " 倍数" + r.bonusMult, 3, 40, 0xFFFFFF, 0, Graphics.TOP | Graphics.LEFT);
		GraphicsUtil.drawOutlinedText(g, "积分" + this.gold, 237, 40, 0xFFFF00, 0, Graphics.TOP | Graphics.RIGHT);
		for (int i = 1; i < r.seatCount; i++) {
			final PlayerSeat seat = r.seats[i];
			seat.draw(g);
			// Labels hug the edge of the seat's side of the screen, or centre on a seat at x 120.
			final int anchor = seat.drawX < 120 ? Graphics.LEFT : (seat.drawX > 120 ? Graphics.RIGHT : Graphics.HCENTER);
			final int x = seat.drawX < 120 ? 2 : (seat.drawX > 120 ? 238 : 120);
			GraphicsUtil.drawOutlinedText(g, NAMES[seat.profileId] + (i == r.ownerSeat ? "(地主)" : ""), x, seat.drawY - 36, i == r.currentSeat ? 0xFFFF00 : 0xFFFFFF, 0, Graphics.TOP | anchor);
			GraphicsUtil.drawOutlinedText(g, Math.min(dealt, seat.handSize) + "张", x, seat.drawY + 22, 0xFFFFFF, 0, Graphics.TOP | anchor);
			if (seat.bubbleText != null) {
				GraphicsUtil.drawOutlinedText(g, seat.bubbleText, x, seat.drawY - 50, 0x000000, 0xFFFFFF, Graphics.TOP | anchor);
			}
		}
		if (r.lastMeld != null) {
			this.drawCards(g, r.lastMeld, r.lastMeld.length, 40, 196, 160, 20, true, false);
		}
		if (r.ownerSeat == 0) {
			GraphicsUtil.drawOutlinedText(g, "地主", 3, 228, 0xFFFF00, 0, Graphics.TOP | Graphics.LEFT);
		}
		this.drawCards(g, r.seats[0].hand, Math.min(dealt, r.seats[0].handSize), 0, 246, 240, 17, true, true);
		final boolean myTurn = r.currentSeat == 0 && !this.interrupted;
		String left = null;
		if (r.action == 3 && myTurn) {
			GraphicsUtil.drawOutlinedText(g, "<  " + (r.pickIndex == 0 ? "不叫" : r.pickIndex + "分") + "  >", 120, 226, 0xFFFF00, 0, Graphics.TOP | Graphics.HCENTER);
			left = "叫分";
		} else if (this.sendShown) {
			left = "出牌";
		} else if (this.passShown) {
			left = "不要";
		}
		if (r.bonusReady && this.bombAnim != null) {
			this.bombAnim.draw(g, 120, 160, false);
			if (this.bombAnim.isFinished()) {
				// Drawing ends the bomb: bonusReady clears when the animation finishes, which lets
				// tickTable's sound check fire again.
				r.bonusReady = false;
			}
		}
		if (this.propUseIndex >= 0 && this.propUseAnim != null) {
			this.propUseAnim.draw(g, 120, 160, false);
			if (this.propUseAnim.isFinished()) {
				this.propUseIndex = -1;
			}
		}
		if (this.dialogOn) {
			this.drawItemBar(g);
			left = "使用";
		}
		if (r.action == 7) {
			this.drawResult(g);
			left = "继续";
		}
		// The right soft label follows the bar: close while it's open, menu otherwise.
		this.drawSoftKeys(g, left, this.dialogOn ? "关闭" : "菜单");
	}

	private void drawItemBar(final Graphics g) {
		GraphicsUtil.fillRect(g, 0, 196, 240, 46, 0x303060);
		for (int i = 0; i < ITEMS.length; i++) {
			// Nine counts 26 px apart, starting at x 14, with the selected item in red.
			GraphicsUtil.drawText(g, String.valueOf(this.propCounts[i]), 14 + i * 26, 222, Graphics.TOP | Graphics.HCENTER, i == this.itemIndex ? 0xFF4040 : 0xFFFFFF);
		}
		GraphicsUtil.drawText(g, "< " + ITEMS[this.itemIndex] + " >", 120, 200, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
	}

	private void drawResult(final Graphics g) {
		final Round r = this.round;
		GraphicsUtil.fillRect(g, 20, 70, 200, 150, 0x202040);
		this.resultAnim.draw(g, 120, 90, false);
		this.promptAnim.draw(g, 120, 120, false);
		this.tipAnim.draw(g, 120, 200, false);
		// Stance 0 of seat 0 picks the win text.
		GraphicsUtil.drawText(g, r.seats[0].stance == 0 ? "你赢了!" : "你输了", 120, 76, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
		for (int i = 0; i < r.seatCount; i++) {
			final PlayerSeat seat = r.seats[i];
			final String name = i == 0 ? "你" : NAMES[seat.profileId];
			// Gains get a '+'; losses already carry their minus sign.
			GraphicsUtil.drawText(g, name + "  " + (seat.pointsChange > 0 ? "+" : "") + seat.pointsChange + "  " + seat.points, 120, 100 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
		}
		if (r.mode == 1 && r.loaded) {
			this.dialogAnim.draw(g, 120, 160, false);
			GraphicsUtil.drawText(g, "过关!", 120, 190, Graphics.TOP | Graphics.HCENTER, 0xFF4040);
		}
	}
}
