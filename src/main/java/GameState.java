/*
 * Implements the game's screen stack: each instance is one screen, and the static fields hold the
 * menu, pause, sound, help, slot, pet-select and confirmation screens that initStates builds once
 * the intro state is entered. A screen change is itself a temporary GameState of kind 3 (typeFlags
 * & 0xff) that keeps the source in content, the destination in itemData and the direction (+1
 * forward, -1 back) in metric. Keys enter through handleKey, which runs activate() while delay is
 * positive, then consults any overlay, then the element's own lookup, which leads to resolveKind
 * and dispatch. dispatch compares this against the static screens and returns the next screen or a
 * transition made by createTransition. Effect 1 transitions run the destination's onEnter on a
 * separate thread via run(), and the shared transitioning flag holds key handling back until that
 * thread finishes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Kind 1 is the splash, kind 2 the intro and kind 3 a transition; every other screen is recognised
 * by identity with one of the static fields, so dispatch, onEnter, onExit and paintCell branch on
 * this == someState.
 */
public class GameState extends UiElement implements Runnable {
	public static String[] petNames;
	public static int panelX;
	/**
	 * Number of upcoming handleKey calls that go to activate() instead of key lookup;
	 * beginTransition sets it to 1 so the first key after a screen change starts the transition.
	 */
	public int delay;
	public static int panelY;
	/**
	 * Cursor over optionIds; dispatch wraps it modulo optionIds.length in both directions.
	 */
	public static int selectedIndex;
	/**
	 * Grid cells per row on the pet-select screen, set in initStates as the available width
	 * divided by 48; a cell's pet index is column + row * columns.
	 */
	public static int columns;
	public static GameScreen gameScreen;
	public static Vector particles;
	public static Image backgroundImage;
	public static Image gradientImage;
	public static Timeline particleTimer;
	public static UiElement footer;
	public static UiElement soundToggle;
	public static UiElement resetStatusLabel;
	public static UiElement slotNameLabel;
	public static UiElement slotList;
	public static UiElement petNameLabel;
	public static UiElement petDescriptionLabel;
	public static UiElement gridPanel;
	public static GameState introState;
	public static GameState mainMenuState;
	public static GameState soundState;
	public static GameState helpState;
	public static GameState aboutState;
	public static GameState helpTopicOneState;
	public static GameState helpTopicTwoState;
	public static GameState helpTopicThreeState;
	public static GameState resetConfirmState;
	public static GameState exitState;
	public static GameState quitConfirmState;
	public static GameState slotState;
	public static GameState timeTrialLockedState;
	public static GameState pauseMenuState;
	public static GameState demoState;
	public static GameState petSelectState;
	public static GameState confirmState;
	/**
	 * Set by beginTransition for effect 1 and cleared in run(); while it is set handleKey sleeps
	 * 200 ms per key and resolveTarget in mode 1 stays on the transition.
	 */
	public static boolean transitioning;
	/**
	 * Per-sequence position within digitSequences; an entry grows by one for each matching digit
	 * and drops to 0 on a miss or after a full match.
	 */
	public static byte[] counters;
	public static int[] menuIds;
	public static int[] optionIds;
	public static int[] slotChoices;
	public static String[] slotNames;
	public static String[] petDescriptions;
	/**
	 * Twelve flags indexed like the grid, of which at most three can be true because the PAIR_TAG
	 * branch refuses a fourth.
	 */
	public static boolean[] chosenPets;
	/**
	 * Three digit patterns made from strings 185 to 187 by subtracting '0' from each character.
	 */
	public static byte[][] digitSequences;
	public static Image[][] petIcons;
	public static Image demoImage = null;
	public static Object menuFont;
	/**
	 * Transition that led here when it was made with prefetch; popState on it plays that
	 * transition backwards, so command 11 and the cancel paths need it set.
	 */
	public GameState returnState;
	/**
	 * Element painted over the panel with a vertical slide; handleKey asks it for keys before the
	 * screen's own lookup.
	 */
	public UiElement overlay;
	public boolean persistent;
	public boolean pinned;
	public Panel panel;
	public int leftSoftKey;
	public int rightSoftKey;
	public GameState parentState;

	/**
	 * leftKey and rightKey are the soft-key commands the screen offers; the constructor may swap
	 * them, and parentState starts as the screen itself.
	 */
	public GameState(Panel panel, int leftKey, int rightKey) {
		super(GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.panel = panel;
		int secondKey;
		// the soft key order depends on the device
		if (MainMidlet.skPlacement) {
			// Trace: with skPlacement true, new GameState(p, 7, 11) ends with leftSoftKey 11 and
			// rightSoftKey 7; with it false, leftSoftKey 7 and rightSoftKey 11.
			secondKey = leftKey;
		} else {
			secondKey = rightKey;
			rightKey = leftKey;
		}
		leftSoftKey = rightKey;
		rightSoftKey = secondKey;
		parentState = this;
	}

	@Override
	public final Object resolveKind(int kind, int mode, int token, int command, Object tag) {
		if (tag != null) return tag;
		Object item = null;
		Panel target = panel;
		// While the reset countdown runs the panel is not consulted, so menu items cannot fire
		// during it.
		if (target != null && !resetRunning()) {
			item = target.lookup(token, command);
		}
		switch (kind) {
		case 1:
			GameState nextShell = new GameState(panel, -1, -1);
			nextShell.typeFlags = 2;
			nextShell.color = 0;
			// Each of the intro timeline's two segments lasts 2000 ms, or 1 ms when the intro is
			// bypassed; onScrollUpdate swaps the picture at segment 1 and onScrollQuery leaves at
			// the last segment.
			int dur = MainMidlet.bypassIntro ? 1 : 2000;
			Timeline introScroller = new Timeline(nextShell, new int[] { dur, dur }, false);
			introScroller.start(1);
			nextShell.scroller = introScroller;
			introState = nextShell;
			// Effect 1 means the intro's onEnter, and with it initStates, runs on the loader
			// thread started by activate, not during this call.
			return createTransition(this, introState, 1, false, null);
		case 2:
			return this;
		case 3:
			return this.resolveTarget(token, mode);
		default:
			return dispatch(token, command, item);
		}
	}
	/**
	 * Same test as isResetActive; both are true only while resetConfirmState owns a running scroller.
	 */
	private boolean resetRunning() {
		return this == resetConfirmState && resetConfirmState.scroller != null;
	}
	/**
	 * Builds the splash screen from /2.png and also the shared footer title strip that
	 * paintOverlay draws during effect 1 transitions. With delay 10, the first ten keys only run
	 * activate(), which for kind 1 with no scroller just returns the splash.
	 */
	public static final GameState createSplashState() {
		UiElement titleRow = UiElement.createTitle(GameCanvas.font,
				GameCanvas.screenWidth);
		Vector v = new Vector();
		v.addElement(titleRow);
		UiElement.distributeSpacing(v, true, 6, GameCanvas.screenWidth);
		footer = UiElement.createVerticalBox(v, GameCanvas.screenWidth);
		footer.color = 0;
		GameState s = null;
		try {
			Panel root = UiElement.createImagePanel(Image.createImage("/2.png"), GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			s = new GameState(root, -1, -1);
		} catch (Exception ex) {
		}
		s.typeFlags = 1;
		s.color = 0;
		s.delay = 10;
		return s;
	}
	/**
	 * Lays out a column: remaining starts at hudY and loses the height of each part. Example: hudY
	 * 280, a 20 px title, 100 px of note text and a 60 px menu leave 100 px, which
	 * distributeSpacing spreads over the items. The title is inserted after spacing, so it sits at
	 * the top with no gap above it.
	 */
	private static GameState createMenuState(int titleIdx, String note,
			int noteIdx, int[] menuKeys, int[] navKeys, int softKey0,
			int softKey1, int bgColor, UiElement topWidget, UiElement[] outList) {
		int remaining = GameCanvas.hudY;
		Vector items = new Vector();
		if (topWidget != null) {
			items.addElement(topWidget);
			remaining -= topWidget.height;
		}
		UiElement hero;
		if (titleIdx != -1) {
			hero = UiElement.createText(Strings.getString(titleIdx),
					menuFont, 16776960,
					GameCanvas.screenWidth, 8);
			hero.itemData = new Integer(0);
			remaining -= hero.height;
		} else {
			hero = null;
		}
		if (noteIdx != -1 || note != null) {
			Font f = GameCanvas.font;
			String[] wrapped;
			// A literal note takes precedence over noteIdx; either is wrapped to the screen width
			// minus 16.
			if (note == null) {
				wrapped = TextUtil.wrapText(f,
						Strings.getString(noteIdx), GameCanvas.screenWidth - 16);
			} else {
				wrapped = TextUtil.wrapText(f, note,
						GameCanvas.screenWidth - 16);
			}
			Panel textList = UiElement.createList(
					2, wrapped, null, wrapped.length, f, 262144, remaining,
					GameCanvas.screenWidth, 262144, 14716948,
					15516288, null);
			remaining -= textList.height;
			items.addElement(textList);
		}
		// When outList is given, createList puts the list element in it; initStates reads
		// cursorHolder[0] and soundCursor[0] this way.
		if (menuKeys != null) {
			Panel menuList = UiElement.createList(
					1, menuKeys, navKeys, menuKeys.length, menuFont,
					262146, remaining, GameCanvas.screenWidth,
					262144, 14716948,
					15516288, outList);
			remaining -= menuList.height;
			items.addElement(menuList);
		}
		UiElement.distributeSpacing(items, true, remaining,
				GameCanvas.screenWidth);
		if (hero != null) {
			items.insertElementAt(hero, 0);
		}
		Panel col = UiElement.createVerticalBox(items,
				GameCanvas.screenWidth);
		GameState st = new GameState(col, softKey0, softKey1);
		st.color = bgColor;
		return st;
	}
	public Object onAction(UiElement source, int mode, int token) {
		return null;
	}
	public GameState fallbackState(int token, int action) {
		return null;
	}
	/**
	 * The proxy keeps from in content and to in itemData and packs the effect above the low byte,
	 * so effect 1 gives typeFlags 0x103. beginTransition calls from.onExit at once; for effect 1
	 * it defers to.onEnter to the loader thread and keeps arg in swapData, otherwise it calls
	 * to.onEnter directly.
	 */
	public static final GameState createTransition(GameState from, GameState to,
			int effect, boolean prefetch, Object arg) {
		GameState proxy = new GameState(null, -1, -1);
		proxy.typeFlags = (effect << 8) | 3;
		proxy.content = from;
		proxy.itemData = to;
		proxy.metric = 1;
		proxy.beginTransition(from, to, effect, arg);
		if (prefetch) {
			// Only prefetched destinations can go back, because popState is reached through
			// returnState.
			to.returnState = proxy;
		}
		return proxy;
	}
	/**
	 * Nothing is drawn until activate has consumed delay. For effect 1 the screen is filled black,
	 * except when the destination is the intro, and the footer is drawn flush with the bottom
	 * edge.
	 */
	private void paintOverlay(Graphics g, int effect) {
		if (delay <= 0) {
			switch (effect) {
			case 1:
				if (itemData != introState) {
					g.setClip(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
					GraphicsUtil.resetClip(g);
				}
				int oy = height - footer.height;
				g.translate(0, oy);
				footer.paint(g);
				g.translate(0, -oy);
				break;
			default:
				break;
			}
		}
	}
	private void beginTransition(GameState from, GameState to, int effect,
			Object arg) {
		from.onExit(to);
		if (effect == 1) {
			this.swapData = arg;
			transitioning = true;
			GameCanvas.loadingProgress = 0;
		} else {
			to.onEnter(arg, from);
		}
		delay = 1;
	}
	private boolean isResetActive() {
		return this == resetConfirmState && resetConfirmState.scroller != null;
	}
	/**
	 * Reverses the transition in place: metric -1 makes activate run the scroller backwards and
	 * makes run() treat content as the destination. beginTransition then exits the old destination
	 * and enters the old source with the same effect.
	 */
	private GameState popState() {
		metric = -1;
		delay = 1;
		GameState prev = (GameState) content;
		this.beginTransition((GameState) itemData, prev,
				typeFlags >>> 8, null);
		return this;
	}
	/**
	 * Mode 0 returns the current end at once: the destination when moving forward, the source when
	 * moving back. Mode 1 does the same only after the loader thread has cleared transitioning.
	 * Any other mode keeps the transition itself on screen.
	 */
	private GameState resolveTarget(int token, int mode) {
		GameState target = (GameState) content;
		GameState other = (GameState) itemData;
		int direction = metric;
		if (mode == 0) {
			if (direction == 1) {
				target = other;
			}
		} else if (mode == 1 && !transitioning) {
			if (direction == 1) {
				target = other;
			}
		} else {
			target = this;
		}
		return target;
	}
	/**
	 * Screen-sized vertical gradient shared by screens whose color is -5; onExit drops it and it
	 * is rebuilt lazily.
	 */
	private static void createGradientImage() {
		gradientImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Util2.fillGradient(gradientImage.getGraphics(), true, 0, 0, GameCanvas.screenWidth,
				GameCanvas.screenHeight, 255, 64, 0, 1, 0, 0);
	}
	public GameState dispatch(int token, int command, Object args) {
		// Command arrays carry SWAP_TAG in slot 0 and the real command as an Integer in slot 1,
		// which overrides the key code.
		if (args != null && ((Object[]) args)[0] == UiElement.SWAP_TAG) {
			command = ((Integer) ((Object[]) args)[1]).intValue();
		}
		// Command 11 goes back through the proxy stored in returnState, which must be set when
		// this state was reached with prefetch; the reset countdown blocks it.
		if (command == 11 && !this.isResetActive()) return returnState.popState();
		// dispatch falls through to a single createTransition at the end using nextState, effect
		// and prefetch; branches that need a different transition return early.
		GameState nextState = null;
		int effect = 0;
		boolean prefetch = false;
		if (this == mainMenuState) {
			// The main menu advances the particle timer and particles on every key, selected or
			// not.
			particleTimer.advance(token);
			GameScreen.updateParticles(particles, token);
			// Bits 0x2800 move the cursor up and 0x5000 down, with wrap-around: index 0 of 7
			// options going up gives (0 + 6) % 7 = 6.
			if ((command & 0x2800) != 0) {
				selectedIndex = (selectedIndex + (optionIds.length - 1))
						% optionIds.length;
			} else if ((command & 0x5000) != 0) {
				selectedIndex = (selectedIndex + 1) % optionIds.length;
			}
			// With cheats on, the key bits above 0x7fff select stage down (262144, never below 0)
			// or stage up (524288).
			if (MainMidlet.cheatsEnabled && (command & (~0x7fff)) == 262144) {
				if (GameScreen.stage != 0) {
					GameScreen.setStage(GameScreen.stage - 1, true);
				}
			} else if (MainMidlet.cheatsEnabled && (command & (~0x7fff)) == 524288) {
				GameScreen.setStage(GameScreen.stage + 1, true);
			}
			// Every screen opened from the main menu can be backed out of through returnState.
			prefetch = true;
			// args is non-null only when the key hit a panel item, so the menu commands below need
			// a selected entry.
			if (args != null) {
				switch (command) {
				case 24:
					return GameScreen.openNextScreen(this);
				case 25:
					// Before stage 4 and without a finished game, start goes to timeTrialLockedState;
					// otherwise to slot selection with effect 1.
					if (GameScreen.stage < 4 && !GameScreen.gameOver) {
						nextState = timeTrialLockedState;
					} else {
						nextState = slotState;
						effect = 1;
					}
					break;
				case 26:
					nextState = soundState;
					break;
				case 27:
					nextState = helpState;
					break;
				case 28:
					nextState = aboutState;
					break;
				case 29:
					nextState = resetConfirmState;
					break;
				case 30:
					nextState = exitState;
					break;
				case 31:
					// In demo mode, once spareCount reaches a positive demoTime the entry leads to
					// demoState instead of slot selection.
					if (MainMidlet.demoTime > 0
							&& MainMidlet.spareCount >= MainMidlet.demoTime) {
						nextState = demoState;
						effect = 1;
					} else {
						nextState = slotState;
					}
					break;
				default:
					break;
				}
			}
		} else if (this == soundState) {
			// A value of -1 leaves that setting untouched; commands 38/39 turn sound on/off and
			// 40/41 turn vibration on/off.
			int vibrationChoice;
			int soundChoice;
			switch (command) {
			case 38:
				vibrationChoice = -1;
				soundChoice = 1;
				break;
			case 39:
				vibrationChoice = -1;
				soundChoice = 0;
				break;
			case 40:
				vibrationChoice = 1;
				soundChoice = -1;
				break;
			case 41:
				vibrationChoice = 0;
				soundChoice = -1;
				break;
			default:
				vibrationChoice = -1;
				soundChoice = -1;
				break;
			}
			if (soundChoice != -1) {
				// Field 0 of record 0 holds sound as 0/1 and field 1 holds vibration, the same
				// layout initStates reads back.
				RecordData.writeField(0, 0, 0, soundChoice);
				MusicPlayer.setSoundEnabled(soundChoice == 1);
				if (soundChoice == 1) {
					MainMidlet.sendEvent(131076);
				} else {
					MusicPlayer.stop();
				}
			}
			if (vibrationChoice != -1) {
				RecordData.writeField(0, 0, 1, vibrationChoice);
				MusicPlayer.setVibrateEnabled(vibrationChoice == 1);
				if (vibrationChoice == 1) {
					// A 500 ms vibration is given as feedback when vibration is switched on.
					MusicPlayer.vibrate(500);
				}
			}
		} else if (this == helpState) {
			if (args != null) {
				switch (command) {
				case 16:
					nextState = helpTopicOneState;
					break;
				case 18:
					nextState = helpTopicTwoState;
					break;
				case 20:
					nextState = helpTopicThreeState;
					break;
				default:
					break;
				}
				// prefetch is set for any selected help entry, even one that matches no topic, in
				// which case nextState stays null and nothing moves.
				prefetch = true;
			}
		} else if (this == resetConfirmState) {
			switch (command) {
			case 32:
				// Setting delay makes the next key run activate(), which resets progress and
				// starts the reset countdown.
				delay = 1;
				resetStatusLabel.setText(Strings.getString(42));
				break;
			case 33:
				return returnState.popState();
			default:
				break;
			}
		} else if (this == exitState) {
			switch (command) {
			// Exit confirmation sets shouldExit and still plays the way back.
			case 32:
				GameCanvas.shouldExit = true;
				return returnState.popState();
			case 33:
				return returnState.popState();
			default:
				break;
			}
		} else if (this == pauseMenuState) {
			// track the number keys against the hidden key sequences
			if ((command & (~0x7fffff)) != 0) {
				// The key bits above bit 22 are shifted down so bit 23 becomes 1 (0x800000 >>> 1 /
				// 4194304 = 1), and the digit is one more than the index highestBitIndex returns
				// for that value.
				int digit = GraphicsUtil.highestBitIndex(((command & (~0x7fffff)) >>> 1) / 4194304) + 1;
				for (int seq = 0; seq < 3; seq++) {
					byte[] pattern = digitSequences[seq];
					// A wrong digit resets the counter to 0 without checking whether it starts the
					// pattern again. On a full match the flag toggles and the message is 178 + 2 *
					// seq when turning on and one more when turning off, e.g. 180 or 181 for the
					// second sequence.
					if (pattern[counters[seq]] == digit) {
						counters[seq]++;
						if (counters[seq] == pattern.length) {
							counters[seq] = 0;
							GameScreen.flags[seq] = !GameScreen.flags[seq];
							GameScreen.showMessage((GameScreen.flags[seq] ? 0 : 1)
									+ (seq * 2 + 178));
						}
					} else {
						counters[seq] = 0;
					}
				}
			}
			switch (command) {
			case 26:
				nextState = soundState;
				prefetch = true;
				break;
			case 27:
				nextState = helpState;
				prefetch = true;
				break;
			case 36:
				// Resuming the game uses no prefetch, so gameScreen's returnState is not replaced
				// by this transition.
				nextState = gameScreen;
				prefetch = false;
				break;
			case 37:
				nextState = quitConfirmState;
				prefetch = true;
				break;
			default:
				break;
			}
		} else if (this == quitConfirmState) {
			switch (command) {
			case 32:
				// Quitting resets the running game before returning to the main menu with the
				// effect 1 loader.
				gameScreen.reset(true);
				nextState = mainMenuState;
				effect = 1;
				break;
			case 33:
				return returnState.popState();
			default:
				break;
			}
		} else if (this == petSelectState) {
			switch (command) {
			case 6: {
				int selected = 0;
				// Only 8 pets exist but all 12 chosenPets slots are counted; at most 3 can be set by
				// the SELECT branch.
				for (int i = 0; i < 12; i++) {
					if (chosenPets[i])
						++selected;
				}
				// Fewer than 3 chosen stages asks for confirmation first; 3 go straight to the
				// game with chosenPets as argument.
				return selected < 3
						? createTransition(this, confirmState, 0, true, null)
						: createTransition(this, gameScreen, 1, false, chosenPets);
			}
			default:
				if (args != null) {
					Object[] dims = (Object[]) args;
					Object tag = dims[0];
					if (tag == UiElement.QUAD_TAG) {
						// dims[1][0] is the column and dims[2][0] the row, so with 4 columns, cell
						// (1, 1) is pet 5.
						int stage = ((Integer) ((Object[]) dims[1])[0]).intValue()
								+ ((Integer) ((Object[]) dims[2])[0]).intValue() * columns;
						boolean showInfo;
						// Cells at index 8 and above are empty. The index steps back one, the
						// value of the grid's first odometer is reduced by one, and the labels are
						// refreshed unless the previous cell was already pet 7.
						if (stage >= 8) {
							int previousColumn = ((Integer) ((Object[]) dims[3])[0]).intValue();
							int previousIndex = ((Integer) ((Object[]) dims[4])[0]).intValue()
									* columns + previousColumn;
							--stage;
							showInfo = previousIndex != 7;
							Odometer columnRange = ((Odometer[]) gridPanel.content)[0];
							columnRange.setValue(columnRange.getValue() - 1);
						} else {
							showInfo = true;
						}
						if (showInfo) {
							String title;
							String body;
							// A pet at or beyond the reached stage is locked unless the game is
							// finished, and shows strings 94 and 108 in place of its name and
							// description.
							if (GameScreen.stage <= stage && !GameScreen.gameOver) {
								title = Strings.getString(94);
								body = Strings.getString(108);
							} else {
								title = petNames[stage];
								body = petDescriptions[stage];
							}
							petNameLabel.setText(title);
							petDescriptionLabel.setMarqueeText(body);
						}
					} else if (tag == UiElement.PAIR_TAG) {
						int col = ((Integer) ((Object[]) dims[1])[0]).intValue();
						int idx = ((Integer) ((Object[]) dims[2])[0]).intValue() * columns + col;
						// Locked cells ignore the toggle, chosen ones are cleared, and unchosen
						// ones are set only while fewer than three are chosen.
						if (GameScreen.stage <= idx && !GameScreen.gameOver) {
							// locked stage, nothing to toggle
						} else if (!chosenPets[idx]) {
							int selected = 0;
							for (int i = 0; i < 12; i++) {
								if (chosenPets[i])
									++selected;
							}
							if (selected < 3) {
								chosenPets[idx] = true;
							}
						} else {
							chosenPets[idx] = false;
						}
					}
				}
				break;
			}
		} else if (this == confirmState) {
			switch (command) {
			case 32:
				boolean[] saved = chosenPets;
				// onExit is called by hand here because the transition below exits confirmState,
				// not petSelectState, so the pet-select resources are freed.
				petSelectState.onExit(gameScreen);
				return createTransition(this, gameScreen, 1, false, saved);
			case 33:
				// Cancelling goes back with effect 0; since the source is confirmState, onEnter
				// and keepsPanel keep the current selection and grid state.
				return createTransition(this, petSelectState, 0, false, null);
			default:
				break;
			}
		} else if (this == slotState) {
			switch (command) {
			case 48:
			case 49:
			case 50: {
				// Commands 48 to 50 map to slots 0 to 2. With world 1 and the game not finished,
				// slot 0 opens and slot 1 is ignored.
				int slot = command - 48;
				if (!GameScreen.gameOver && slot >= GameScreen.world) {
					break;
				}
				GameScreen.savedSlot = slot;
				return createTransition(this, petSelectState, 1,
						true, null);
			}
			default:
				break;
			}
			if (args != null) {
				// A focus move in the slot list carries the row in payload[2][0], whose saved
				// score text is then shown in the label.
				Object[] payload = (Object[]) args;
				if (payload[0] == UiElement.QUAD_TAG) {
					int slot = ((Integer) ((Object[]) payload[2])[0])
							.intValue();
					slotNameLabel.setText(slotNames[slot]);
				}
			}
		} else if (this == demoState && MainMidlet.demoMode != 0) {
			if (MainMidlet.demoMode == 1) {
				// Demo mode 1 only leaves on command 10; mode 2 with a URL offers 32 to open the
				// URL and 33 to leave.
				if (command == 10) {
					nextState = mainMenuState;
					effect = 1;
				}
			} else if (MainMidlet.demoMode == 2) {
				if (!MainMidlet.demoUrl.equals("")) {
					switch (command) {
					case 32:
						MainMidlet.instance.launchUrl(MainMidlet.demoUrl);
						break;
					case 33:
						nextState = mainMenuState;
						effect = 1;
						break;
					default:
						break;
					}
				} else if (command == 10) {
					nextState = mainMenuState;
					effect = 1;
				}
			}
		}
		if (nextState != null)
			return createTransition(this, nextState, effect, prefetch, null);
		return this;
	}
	public void onEnter(Object arg, GameState source) {
		// mainMenuState, and petSelectState returning from confirmState, keep their panel state
		// instead of ticking it.
		if (panel != null && !keepsPanel(source)) {
			panel.tick();
		}
		// The intro state sets menuIds and menuFont before initStates, because the menu screens
		// built there read both.
		if ((typeFlags & 0xff) == 2) {
			GameCanvas.initGame();
			menuIds = new int[] { 32, 33 };
			menuFont = GameCanvas.font;
			initStates();
		} else if (this == mainMenuState) {
			// Entering the main menu clears any slot choice and rebuilds the background (gradient
			// plus cached image 4) if onExit freed it.
			GameScreen.savedSlot = -1;
			if (backgroundImage == null) {
				backgroundImage = Image.createImage(
						GameCanvas.screenWidth,
						GameCanvas.screenHeight);
				Graphics bg = backgroundImage.getGraphics();
				Util2.fillGradient(bg, true, 0,
						0, GameCanvas.screenWidth,
						GameCanvas.screenHeight, 255,
						64, 0,
						1, 0, 0);
				bg.drawImage(GraphicsUtil.loadCachedImage(4), 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (gradientImage == null) {
				createGradientImage();
			}
		} else if (this == pauseMenuState) {
			if (gradientImage == null) {
				createGradientImage();
			}
		} else if (this == petSelectState) {
			// Returning from confirmState keeps chosenPets and the images already loaded, so the
			// selection survives.
			if (source != confirmState) {
				// GameCanvas.loadingProgress is bumped through loading: 1,
				// 4, 1, 8 stages and 2, 16 steps in all.
				GameCanvas.loadingProgress++;
				ResourceManager.loadImageArray(null,
						20, 4, 0, false);
				GameCanvas.loadingProgress += 4;
				chosenPets = new boolean[12];
				// Example: with stage 3 and the game not finished, pets 0 to 2 get icons, names 69
				// to 71 and descriptions 82 to 84; pets 3 to 7 get strings 94 and 108 and no
				// icons, which paintCell never reads because it uses the same lock test.
				int totalStages = GameScreen.gameOver
						? 8
						: GameScreen.stage;
				petIcons = new Image[8][];
				petNames = new String[8];
				petDescriptions = new String[8];
				GameCanvas.loadingProgress++;
				for (int s = 0; s < 8; s = s + 1) {
					int nameIdx;
					int descIdx;
					if (s < totalStages) {
						petIcons[s] = GameScreen
								.loadIcons(s);
						nameIdx = s + 69;
						descIdx = s + 82;
					} else {
						nameIdx = 94;
						descIdx = 108;
					}
					petNames[s] = Strings
							.getString(nameIdx);
					petDescriptions[s] = Strings
							.getString(descIdx);
					GameCanvas.loadingProgress++;
				}
				petNameLabel.setText(petNames[0]);
				petDescriptionLabel.setMarqueeText(petDescriptions[0]);
				GameCanvas.loadingProgress += 2;
			}
		} else if (this == resetConfirmState) {
			resetStatusLabel.setText("");
		} else if (this == slotState) {
			// Entering slot selection reads two slots. In demo mode gameOver is forced on, so none
			// are locked.
			slotNames = new String[2];
			if (MainMidlet.demoMode != 0) {
				GameScreen.gameOver = true;
			}
			for (int slot = 0; slot < 2; slot = slot + 1) {
				// A locked slot's entry shows command 52, so selecting it never yields 48 + slot.
				slotChoices[slot] = !GameScreen.gameOver && GameScreen.world <= slot
						? 52
						: slot + 48;
				int score = RecordData.readField(
						2, slot, 0);
				// A stored score of 0 leaves the slot label empty; otherwise it is string 53
				// formatted with the score.
				slotNames[slot] = (score == 0)
						? ""
						: Strings.formatWith(53,
								Integer.toString(score));
			}
			slotNameLabel.setText(slotNames[0]);
		} else if (this == demoState) {
			try {
				// If /demo.png cannot be loaded, demoImage keeps its previous value and drawScene
				// skips it when that is null.
				demoImage = Image.createImage("/demo.png");
			} catch (Exception ex) {}
		}
		System.gc();
	}
	public void drawScene(Graphics g) {
		if (this == mainMenuState) {
			g.drawImage(backgroundImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			GameScreen.drawParticles(particles, g);
		} else if (color == -5) {
			if (gradientImage == null) {
				createGradientImage();
			}
			g.drawImage(gradientImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else if (this == demoState && MainMidlet.spareFlag
				&& demoImage != null) {
			g.drawImage(demoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	@Override
	public final void onScrollUpdate(Timeline src) {
		// For the intro, segment 1 swaps in cached image 3 and a new background colour. On the
		// main menu each tick of the particle timer spawns particles with a 1 in 6 chance, at a
		// random x along the bottom row.
		int kind = typeFlags & 0xff;
		int segment = src.segmentIndex;
		switch (kind) {
		case 2:
			if (segment == 1) {
				((UiElement) panel).content = GraphicsUtil.loadCachedImage(3);
				color = 13434880;
			}
			break;
		default:
			if (this == mainMenuState && src == particleTimer && Util2.randomBelow(6) == 0) {
				GameScreen.spawnParticles(particles,
						Util2.randomBelow(width - 10),
						height - 1, 0, 1);
			}
			break;
		}
	}
	public Object onScrollQuery(Timeline src) {
		switch (typeFlags & 0xff) {
		case 2:
			// Leaving the intro at its last segment drops the image before the effect 0 transition
			// to the main menu.
			if (scroller.segmentIndex == scroller.segmentCount - 1) {
				((UiElement) panel).content = null;
				System.gc();
				MainMidlet.sendEvent(131073);
				return createTransition(this, mainMenuState, 0, false, null);
			}
			return null;
		case 3:
			// A forward transition ends on its destination at the last segment; a backward one
			// ends on its source at segment 0.
			if (metric == 1) {
				if (scroller.segmentIndex == scroller.segmentCount - 1) {
					return (GameState) itemData;
				}
			} else if (scroller.segmentIndex == 0) {
				return (GameState) content;
			}
			break;
		default:
			break;
		}
		// Timeline queries on the reset screen, whose 1500 ms timeline activate starts after a
		// confirmed reset, play the way back to the screen that opened it.
		if (this == resetConfirmState) {
			return returnState.popState();
		}
		return null;
	}
	public final void onExit(GameState next) {
		if (this == mainMenuState) {
			// Leaving the menu for the game or pet select frees both background images; onEnter
			// rebuilds them.
			if (next == gameScreen | next == petSelectState) {
				backgroundImage = null;
				gradientImage = null;
			}
		} else if (this == pauseMenuState && next == gameScreen) {
			gradientImage = null;
		} else if (this == resetConfirmState) {
			// Clearing the scroller ends the reset lock checked by isResetActive and resetRunning.
			resetConfirmState.scroller = null;
		} else if (this == petSelectState) {
			// Going to confirmState keeps the pet-select resources because the player may
			// return.
			if (next != confirmState) {
				ResourceManager.releaseResources(1, 20,
						4);
				petIcons = null;
				chosenPets = null;
			}
		} else if (this == slotState) {
			slotNames = null;
		}
		System.gc();
	}
	public boolean paintPanel(Graphics g, UiElement list) {
		return false;
	}
	public boolean paintCell(Graphics g, UiElement list, int column, int row,
			boolean focused, int cellWidth, int cellHeight) {
		if (this == slotState) {
			// The row's command id from slotChoices selects the label, so a locked slot shows
			// string 52.
			String label = Strings.getString(((int[]) list.itemData)[row]);
			TextUtil.drawText(list.font, g, 65280, label, cellWidth
					/ 2, 0, Graphics.TOP | Graphics.HCENTER, 0);
			if (focused) {
				boolean unlocked;
				// Locked slots get a grey frame only. Unlocked ones get an outer frame 1 px wider
				// on each side: with cellHeight 20 the rectangles are 37 and 39 px tall.
				if (!GameScreen.gameOver && GameScreen.world <= row) {
					unlocked = false;
				} else {
					unlocked = true;
				}
				g.setColor(unlocked
						? 13434876
						: 8421504);
				int frameHeight = cellHeight + 12;
				g.drawRect(-3, -9, cellWidth + 6 - 1, frameHeight
						+ 6 - 1);
				if (unlocked) {
					g.setColor(9092562);
					frameHeight += 8;
					g.drawRect(-4, -10, cellWidth + 8 - 1,
							frameHeight - 1);
				}
			}
			return true;
		}
		if (this == petSelectState) {
			int stage = columns * row + column;
			// Grid cells past the eighth pet are painted as empty but still reported as handled.
			if (stage >= 8) return true;
			if (GameScreen.stage <= stage && !GameScreen.gameOver) {
				g.drawImage(ResourceManager.getImage(20), 0, 0, 0);
			} else {
				int iconIdx;
				if (chosenPets[stage]) {
					iconIdx = 22;
				} else {
					iconIdx = 21;
				}
				g.drawImage(ResourceManager.getImage(iconIdx), 0, 0, 0);
				g.setColor(16711680);
				int frame;
				// The looping 300 ms timeline animates only the focused pet. While offset stays
				// below segmentLength the frame is 0 in the first half and 1 from the midpoint,
				// e.g. offset 150 of 300 gives frame 1.
				if (focused) {
					frame = scroller.offset * 2
							/ scroller.segmentLength;
				} else {
					frame = 0;
				}
				g.drawImage(petIcons[stage][frame],
						cellWidth / 2, cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (focused) {
				g.drawImage(ResourceManager.getImage(23), 0, 0,
						0);
			}
			return true;
		}
		return false;
	}
	public final boolean keepsPanel(GameState next) {
		return this == mainMenuState
				|| this == petSelectState && next == confirmState;
	}
	/**
	 * For splash, intro and transition kinds, an effect with bit 0 set starts a thread on the
	 * destination's run(), which reads GameCanvas.state, and any scroller is started in the
	 * direction held in metric. On the reset screen a confirmed reset clears progress and starts
	 * its countdown.
	 */
	public final GameState activate() {
		if ((typeFlags & 3) != 0) {
			if ((typeFlags >>> 8 & 1) != 0) {
				Thread loader = new Thread((GameState) itemData);
				loader.start();
			}
			if (scroller != null) {
				scroller.start(metric);
			}
		} else if (this == resetConfirmState) {
			GameScreen.setStage(0, false);
			GameScreen.gameOver = false;
			// Stores 1 to 3 are reset; store 0, which holds the sound and vibration settings, is
			// kept.
			for (int s = 0; s < 4; s = s + 1) {
				if (s != 0) {
					RecordData.resetStore(s);
				}
			}
			resetStatusLabel.setText(Strings.getString(43));
			resetConfirmState.scroller = new Timeline(resetConfirmState,
					new int[] { 1500 }, false);
			scroller.start(1);
		}
		return this;
	}
	public final GameState handleKey(int token, int action) {
		if (transitioning) {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException ex) {}
		}
		// Actions 5, 7 and 8 are folded into one action code, 32768, before any lookup.
		if (action == 5 || action == 7 || action == 8) {
			action = 32768;
		}
		if (delay > 0) {
			GameState next = this.activate();
			--delay;
			return next;
		}
		// fallbackState gets first refusal; in this class it always returns null.
		if (overlay != null) {
			GameState next = this.fallbackState(token, action);
			if (next != null) return next;
			// an overlay without alignment swallows unhandled keys
			boolean blocking = overlay.alignment == 0;
			next = (GameState) overlay.lookup(token, action);
			if (next != null) return next;
			if (blocking) return this;
		}
		return (GameState) lookup(token, action);
	}
	public final void paintAll(Graphics g) {
		int kind = typeFlags & 0xff;
		// Kind 3 transitions paint only their overlay effect on top of the background; other
		// screens paint scene, panel, HUD and a sliding overlay.
		int effect = typeFlags >>> 8;
		paintBackground(g);
		switch (kind) {
		case 3:
			this.paintOverlay(g, effect);
			break;
		default:
			this.drawScene(g);
			if (panel != null) {
				panel.paint(g);
			}
			this.paintHud(g);
			if (overlay != null) {
				int layer = overlay.metric;
				Timeline slide = overlay.scroller;
				switch (layer) {
				case 1:
				case 2: {
					int ox = (width - overlay.width) / 2;
					// The overlay slides from above the screen to its centre. Example: height 320
					// and overlay height 100 give bottom 210 and travel 420; ty is -310 at offset
					// 0, -100 halfway and 110 at the end, which is (320 - 100) / 2.
					int bottom = (height - overlay.height) / 2 + overlay.height;
					int travel = bottom * 2;
					int ty = (slide != null ? travel * slide.offset
							/ slide.segmentLength : travel) - overlay.height - bottom;
					g.translate(ox, ty);
					overlay.paint(g);
					g.translate(-ox, -ty);
					break;
				}
				default:
					break;
				}
			}
			break;
		}
	}
	public final void paintHud(Graphics g) {
		if (MainMidlet.cheatsEnabled && this == mainMenuState) {
			g.setFont(GameCanvas.font);
			g.setColor(16777215);
			// With cheats on, the main menu shows world and sub-stage counted from 1, plus a
			// second line when the game is finished.
			String text = Strings.formatString(142,
					new String[] { Integer.toString(GameScreen.world + 1),
							Integer.toString(GameScreen.subStage + 1) });
			g.drawString(text, width, 0, Graphics.TOP | Graphics.RIGHT);
			if (GameScreen.gameOver) {
				g.drawString("passed", width, GameCanvas.font.getHeight(), Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	@Override
	public final void run() {
		try {
			// Runs on the loader thread. It reads the current transition from GameCanvas.state and
			// enters its destination (itemData when going forward, content when going back),
			// passing the swapData argument and the other end as source.
			UiElement current = GameCanvas.state;
			int direction = current.metric;
			GameState source = (GameState) (direction == 1 ? current.content : current.itemData);
			((GameState) (direction == 1 ? current.itemData : current.content)).onEnter(current.swapData, source);
		} catch (Throwable ex) {
		} finally {
			// Cleared even if onEnter throws; otherwise keys stay delayed.
			transitioning = false;
		}
	}
	private static void initStates() {
		// panelX and panelY are 6/7 of the screen width and HUD height, the latter shifted down by
		// 15.
		panelX = GameCanvas.screenWidth * 6 / 7;
		panelY = GameCanvas.hudY * 6 / 7 + 15;
		pauseMenuState = createMenuState(
				9, null, -1, new int[] { 36, 27,
						26, 37 },
				null, 7, 12, -5, null, null);
		digitSequences = new byte[3][];
		for (int i = 0; i < 3; i = i + 1) {
			String s = Strings.getString(i + 185);
			digitSequences[i] = new byte[s.length()];
			for (int c = 0; c < s.length(); c = c + 1) {
				digitSequences[i][c] = (byte) (s.charAt(c) - 48);
			}
		}
		counters = new byte[3];
		// gameScreen's parentState is the pause menu, and the saved stage and finished flag come
		// from fields 1 and 2 of record 0 in store 1.
		gameScreen = new GameScreen();
		gameScreen.parentState = pauseMenuState;
		gameScreen.pinned = true;
		gameScreen.persistent = true;
		GameScreen.setStage(RecordData.readField(1, 0, 1), false);
		GameScreen.gameOver = RecordData.readField(1, 0,
				2) == 1;
		quitConfirmState = createMenuState(
				-1, null, 47, menuIds, null, 7, 11, -5, null, null);
		Panel levelTitle = UiElement.createText(
				Strings.getString(109), menuFont, 16776960,
				GameCanvas.screenWidth, 7);
		petNameLabel = UiElement.createText("", menuFont,
				16776960, GameCanvas.screenWidth, 3);
		petDescriptionLabel = UiElement.createMarquee("", menuFont,
				16752640, GameCanvas.screenWidth, 4, 0, null);
		// Seven pixels of margin on each side are taken off first. Example: width 240 gives availW
		// 226, 4 columns, wRem 34 and (3 + 8) / 4 = 2 rows, and visRows caps the rows at what
		// availH can show.
		int availW = GameCanvas.screenWidth - 14;
		int availH = GameCanvas.hudY
				- (levelTitle.height + petDescriptionLabel.height + petNameLabel.height + 20 + 14);
		columns = availW / 48;
		int wRem = availW % 48;
		int rows = (columns - 1 + 8) / columns;
		int visRows = Math.min(rows, availH / 48);
		int hRem = availH % 48;
		int panelW = columns * 48;
		UiElement grid = new UiElement(panelW, visRows * 48);
		grid.typeFlags = 1031;
		Odometer odoCol = Odometer.ofTwo(columns, 1);
		Odometer odoRow = Odometer.ofThree(rows, visRows);
		grid.content = new Odometer[] { odoCol, odoRow };
		grid.metric = 3145776;
		Vector gridRow = new Vector();
		UiElement btnLeft = UiElement.createImage(0, panelW, 10);
		btnLeft.metric = 255;
		btnLeft.alignment = 64;
		btnLeft.content = odoRow;
		UiElement btnRight = UiElement.createImage(1, panelW, 10);
		btnRight.metric = 255;
		btnRight.alignment = 64;
		btnRight.content = odoRow;
		gridRow.addElement(btnLeft);
		gridRow.addElement(grid);
		gridRow.addElement(btnRight);
		UiElement gridWrap = UiElement.createVerticalBox(gridRow, panelW);
		gridWrap.margin = (7 << 16) | 7;
		gridWrap.width += 14;
		gridWrap.height += 14;
		// Half of each leftover is put into the padding, horizontal in the high 16 bits and
		// vertical in the low bits, and the full leftover is added to the size, so the grid sits
		// centred.
		gridWrap.padding = ((wRem / 2) << 16) | (hRem / 2);
		gridWrap.width = wRem + gridWrap.width;
		gridWrap.height += hRem;
		gridWrap.color = -3;
		Vector stageCol = new Vector();
		stageCol.addElement(levelTitle);
		stageCol.addElement(gridWrap);
		stageCol.addElement(petNameLabel);
		stageCol.addElement(petDescriptionLabel);
		Panel stageColumn = UiElement.createVerticalBox(stageCol,
				GameCanvas.screenWidth);
		GameState stageState = new GameState(stageColumn, 6, 11);
		stageState.color = -2;
		// paintCell has branches for exactly the two screens set as skin here, petSelectState and
		// slotState.
		grid.skin = stageState;
		// This looping 300 ms timeline drives the focused pet's two-frame animation in paintCell.
		stageState.scroller = new Timeline(stageState,
				new int[] { 300 }, true);
		stageState.scroller.start(1);
		gridPanel = grid;
		petSelectState = stageState;
		confirmState = createMenuState(
				-1, null, 110, menuIds, null, 7, 11, -2, null, null);
		slotChoices = new int[2];
		UiElement[] cursorHolder = new UiElement[1];
		int slotRemaining = GameCanvas.hudY;
		UiElement slotHero = UiElement.createText(Strings.getString(51), menuFont,
				16776960, GameCanvas.screenWidth, 8);
		slotHero.itemData = new Integer(0);
		slotRemaining -= slotHero.height;
		slotNameLabel = UiElement.createText("", menuFont,
				16776960, GameCanvas.screenWidth, 4);
		slotRemaining -= slotNameLabel.height;
		Panel slotListBox = UiElement.createList(
				1, slotChoices, null, slotChoices.length, menuFont, 262154, slotRemaining,
				GameCanvas.screenWidth, 1048576, 14716948,
				15516288, cursorHolder);
		slotRemaining -= slotListBox.height;
		Vector slotCol = new Vector();
		slotCol.addElement(slotListBox);
		slotCol.addElement(slotNameLabel);
		UiElement.distributeSpacing(slotCol, true, slotRemaining,
				GameCanvas.screenWidth);
		slotCol.insertElementAt(slotHero, 0);
		Panel slotPanel = UiElement.createVerticalBox(slotCol,
				GameCanvas.screenWidth);
		GameState slotStateLocal = new GameState(slotPanel,
				7, 11);
		slotList = cursorHolder[0];
		slotList.skin = slotStateLocal;
		slotStateLocal.color = -5;
		slotState = slotStateLocal;
		timeTrialLockedState = createMenuState(
				-1, null, 54, null, null, 12, 11, -5, null, null);
		if (MainMidlet.demoMode == 0) {
			// The full game offers seven main menu entries and demo mode five, with 31 in place of
			// 24, 25 and 29.
			optionIds = new int[] { 24, 25, 29, 26, 27, 28, 30 };
		} else {
			optionIds = new int[] { 31, 26, 27, 28, 30 };
		}
		int optRemaining = GameCanvas.hudY - 70;
		int maxW = 0;
		for (int i = 0; i < optionIds.length; i = i + 1) {
			int textWidth = TextUtil.getTextWidth(menuFont,
					Strings.getString(optionIds[i]));
			if (textWidth > maxW) {
				maxW = textWidth;
			}
		}
		// The list is as wide as its longest label plus 24 px. The 70 px panel inserted above it
		// fills the space that optRemaining leaves out.
		maxW += 24;
		Panel optionsBox = UiElement.createList(
				1, optionIds, null, optionIds.length,
				menuFont, 786434, optRemaining, maxW,
				0, 14716948, 15516288,
				null);
		int innerW = optionsBox.width;
		int innerH = optionsBox.height;
		Vector row1 = new Vector();
		row1.addElement(optionsBox);
		UiElement.distributeSpacing(row1, false,
				GameCanvas.screenWidth - innerW, innerH);
		UiElement hRow1 = UiElement.createHorizontalBox(row1, innerH);
		Vector col0 = new Vector();
		col0.addElement(hRow1);
		UiElement.distributeSpacing(col0, true,
				optRemaining - innerH, GameCanvas.screenWidth);
		col0.insertElementAt(new Panel(GameCanvas.screenWidth, 70), 0);
		Panel col0Widget = UiElement.createVerticalBox(col0,
				GameCanvas.screenWidth);
		mainMenuState = new GameState(col0Widget, 7, 12);
		particles = new Vector();
		particleTimer = new Timeline(mainMenuState,
				new int[] { 200 }, true);
		particleTimer.start(1);
		boolean audioOn = RecordData.readFlag(0, 0, 0);
		// The single sound entry offers the opposite of the stored state: with audio on it shows
		// 39, which dispatch turns into sound off.
		int[] soundMsgs = new int[] { audioOn ? 39 : 38 };
		int[] soundNav = new int[] { audioOn ? 38 : 39 };
		UiElement[] soundCursor = new UiElement[1];
		GameState soundMenu = createMenuState(26,
				null, -1, soundMsgs, soundNav, 8, 11, -5, null, soundCursor);
		soundToggle = soundCursor[0];
		soundState = soundMenu;
		helpState = createMenuState(
				27, null, -1, new int[] { 16, 18, 20 }, null, 7, 11,
				-5, null, null);
		helpTopicOneState = createMenuState(
				16, null, 17, null, null, 12, 11, -5, null, null);
		helpTopicTwoState = createMenuState(
				18, null, 19, null, null, 12, 11, -5, null, null);
		helpTopicThreeState = createMenuState(
				20, null, 21, null, null, 12, 11, -5, null, null);
		aboutState = createMenuState(
				28, null, 15, null, null, 12, 11, -5, null, null);
		resetStatusLabel = UiElement.createText("", GameCanvas.font,
				16711680, GameCanvas.screenWidth, 2);
		resetStatusLabel.itemData = new Integer(0);
		resetConfirmState = createMenuState(
				-1, null, 44, menuIds, null, 7, 11, -5, resetStatusLabel, null);
		exitState = createMenuState(
				-1, null, 46, menuIds, null, 7, 11, -5, null, null);
		try {
			// /demo.png is loaded here only to set spareFlag; the demo screen's onEnter loads it
			// again when needed.
			demoImage = Image.createImage("/demo.png");
			if (demoImage != null) {
				MainMidlet.spareFlag = true;
				demoImage = null;
				System.gc();
			}
		} catch (Exception ex) {}
		if (MainMidlet.demoMode != 0) {
			if (MainMidlet.demoMode == 1) {
				if (!MainMidlet.spareFlag) {
					if (MainMidlet.demoUrl.equals("")) {
						demoState = createMenuState(
								31, null, 202, null, null, 12, 10, -5,
								null, null);
					} else {
						demoState = createMenuState(
								31, null, 203, null, null, 12, 10, -5,
								null, null);
					}
				} else if (MainMidlet.demoUrl.equals("")) {
					// With spareFlag set the demo screen has no text and color -1, so drawScene
					// shows the demo image alone.
					demoState = createMenuState(-1,
							null, -1, null, null, 12, 10, -1,
							null, null);
				} else {
					demoState = createMenuState(-1,
							null, -1, null, null, 12, 10, -1,
							null, null);
				}
			} else if (MainMidlet.demoMode == 2) {
				if (!MainMidlet.spareFlag) {
					if (MainMidlet.demoUrl.equals("")) {
						demoState = createMenuState(
								31, null, 202, null, null, 12, 10, -5,
								null, null);
					} else {
						// Mode 2 with a URL gets soft keys 32 and 33, the commands dispatch maps
						// to opening the URL and going back.
						demoState = createMenuState(
								31, null, 203, null, null, 32, 33, -5,
								null, null);
					}
				} else if (MainMidlet.demoUrl.equals("")) {
					demoState = createMenuState(-1,
							null, -1, null, null, 12, 10, -1,
							null, null);
				} else {
					demoState = createMenuState(-1,
							null, -1, null, null, 32, 33, -1,
							null, null);
				}
			}
		}
	}
}
