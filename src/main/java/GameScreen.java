/*
 * Runs the main play screen of a 6 by 6 grid game. The constructor builds a fixed UI tree and the
 * static actor lists. onEnter resets the per-stage state and builds actors from a boolean mask. It
 * then starts an UpdateThread and spins until the loaded flag is set at the end of loadAllImages,
 * and starts the timers. Each frame, dispatch advances the timers and every actor and turns the
 * pendingResult and pendingExit flags into dialogs. onScrollQuery reacts to timer segments and to
 * dialogs closing, and onAction handles shop, cursor, cannon and cheat keys. All of this state
 * sits in static fields that these methods share, and reset empties it when the stage is left.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * main gameplay state: board, cannons, enemies, hud.
 */
public final class GameScreen extends GameState {

    /**
     * Board size in cells. The constructor divides the screen by these to get cellWidth and
     * cellHeight, and onAction wraps the keyboard cursor modulo them, so moving left from column 0
     * lands on column 5.
     */
    static final int GRID_ROWS = 6;
    static final int GRID_COLS = 6;

    public static int bannerHeight;
    /**
     * effectTail is where addEffect writes the next entry and effectHead is the oldest live entry
     * in the effects ring. They are equal when the ring is empty, and both are reset to 0 in
     * reset.
     */
    public static int effectTail;
    public static int effectHead;
    public static int cursorCol;
    public static int cursorRow;
    public static int cursorX;
    public static int cursorY;
    /**
     * Holds the stage that was just cleared when stage 7 ends, or -1 after gameOver. Closing
     * dialog 121 uses it to decide between showing one more result dialog and going to the main
     * menu.
     */
    public static int pendingLevel;
    /**
     * Counts the cannon waves spawned this stage. onScrollQuery uses it to pick tutorial dialogs,
     * and from value 3 on, a stage with bit 8 in cannonFlags gets a second cannon.
     */
    public static int cannonWaves;
    /**
     * Average of two ratios against a 320 by 240 base. For a 240 by 320 screen this is (327680/240
     * + 245760/320)/2 = (1365 + 768)/2 = 1066.
     */
    public static int screenScale;
    public static int cellWidth;     // pixels per grid column
    public static int cellHeight;    // pixels per grid row
    public static int boardWidth;
    public static int boardHeight;
    public static int cursorOffsetX; // half a cell, used to center the cursor dot
    public static int boardMaxX;
    public static int boardMaxY;
    public static int boardOrigin;
    public static int boardLeft;
    public static int topBarHeight;
    public static int headerWidth;   // width of the coin counter panel on the top bar
    /**
     * Current coins. Buying a button subtracts its cost, and each pickup drop costs 5. onEnter
     * sets it to 200, and closing dialog 134 sets it to 100.
     */
    public static int coinCount;
    /**
     * Before onEnter this is an index into slotMinutes that selects timed mode, and -1 means
     * normal play. onEnter swaps it with the current stage, so during timed play it holds the
     * stage to return to. reset restores that stage and sets it back to -1.
     */
    public static int savedSlot;
    /**
     * World and subStage are derived from this in setStage. For example, stage 6 gives world 1 and
     * subStage 2, and stage 8 wraps to 0.
     */
    public static int stage;
    public static int world;
    public static int subStage;
    /**
     * Copied from stageCannonFlags[stage] in onEnter. The value -1 means no wave timer and no
     * cannon sprites, and the other bits choose cannon type, misfire and the second cannon.
     */
    public static int cannonFlags;
    public static int selectedCannon; // index into cannons, or -1 in cursor mode
    /**
     * Number of non-gem pickups dropped, compared with extraPellets + 1 before each drop in
     * onAction.
     */
    public static int placedCount;
    public static int foodLevel;
    public static int extraPellets;
    public static int weaponLevel;
    public static int starvedSwimmerHints;
    public static int starvedWalkerHints;
    public static int potionHints;
    public static int hintCount;
    public static int eggPieces;
    public static Enemy bonusCoin;
    /**
     * The text restored by showStatus. In timed mode it is the remaining time, refreshed once per
     * second in dispatch. Otherwise it is the world and sub-stage numbers formatted by string 142.
     */
    public static String statusText;
    public static Vector enemies;
    public static Vector pickups;
    public static Vector swimmers;
    public static Vector props;
    public static Vector cannons;
    public static Vector walkers;
    public static Vector extras;
    public static Vector reserved;
    /**
     * Every swimmer and walker is added here as well as to its own list. checkEmptyWaves treats an
     * empty list as the end of the run.
     */
    public static Vector activeActors;
    /**
     * Each particle is an int[5] built by spawnParticles, moved by updateParticles and drawn by
     * drawParticles.
     */
    public static Vector particles;
    public static Image boardBackground;
    public static Image headerImage;
    public static Creature bonusCreature;
    public static Timeline stageTimer;
    public static Timeline bonusTimer;
    public static Timeline waveTimer;
    public static Timeline idleTimer;
    public static Timeline spawnTimer;
    /**
     * The label currently in the first slot of rootPanel. setLabel compares it against
     * marqueeContainer so that a repeated message does not restart the marquee.
     */
    public static UiElement shownLabel;
    public static UiElement marqueeContainer;
    public static UiElement headerLeft;
    public static UiElement headerPanel;
    public static UiElement headerCounter;
    public static UiElement boardPanel;
    public static UiElement rootPanel;
    public static UiElement titleLabel;
    public static UiElement animatedTitleLabel;
    public static UiElement gridPanel;
    public static UiElement hintLabel;
    public static UiElement messageLabel;
    public static UiElement menuPanel;
    public static UiElement dialogPanel;
    public static UiElement dialogBody;
    public static UiElement cheatPanel;
    public static UiElement iconPanel;
    public static Vehicle pendingWave;
    /**
     * Set when setStage wraps stage 8 to 0. While true, tutorial messages and dialogs are
     * suppressed, and a finished stage shows result dialog 119 instead of the per-stage one.
     */
    public static boolean gameOver;
    public static boolean headerAnimating;
    public static boolean slowCoins;
    public static boolean bonusCoinShown;
    public static boolean potionArmed;
    public static boolean warned;
    public static boolean tutorialShown;
    /**
     * Set by checkEmptyWaves or the cheat panel. dispatch turns it into a dialog on its next pass,
     * but only when pendingResult is not also set.
     */
    public static boolean pendingExit;
    /**
     * Set by the third purchase of button 6 or by the cheat panel. dispatch checks it first,
     * advances the stage and shows the result dialog.
     */
    public static boolean pendingResult;
    /**
     * Cleared at the start of loadAllImages and set at its end. onEnter blocks on it after
     * starting the UpdateThread.
     */
    public static boolean loaded;
    /**
     * One slot per actor index 0..11. Slots 0, 1, 4, 6 and 10 hold Creature objects, and 2, 3, 5,
     * 7, 8, 9 and 11 hold Vehicle objects. A slot is null when the saved mask leaves it out.
     */
    public static Actor[] actors;
    public static boolean[] flags;
    /**
     * Eight shop buttons, each an Object[5]. [0] is an Integer state (0 locked, 1 buyable, 2 at
     * its cap), [1] is the Integer cost, [2] is the description string, [3] is the top-bar icon
     * and [4] is the shop image.
     */
    public static Object[][] buttonData;
    /**
     * Ring of 40 timed sprite effects. Each row holds remaining ms (starting at 300), x, y, frame
     * width, frame height, frame count and image id.
     */
    public static short[][] effects;
    /**
     * Price of button 6 for each stage. Three purchases end the stage, so stage 2 costs 3 × 2000 =
     * 6000 coins in total.
     */
    public static final int[] stageCosts = {150, 500, 2000, 4000, 750, 3000, 5000, 9000};
    /**
     * Cannon flags per stage, with -1 meaning no cannons. For example, 12 sets bits 4 and 8, which
     * gives cannon type 0, misfire, and a second cannon from the fourth wave.
     */
    public static final byte[] stageCannonFlags = {-1, 4, 0, 12, 0, 1, 1, 8};
    /**
     * Timed-mode length in minutes for each savedSlot. Slot 1 gives 10 × 60000 = 600000 ms in the
     * stageTimer.
     */
    public static final byte[] slotMinutes = {5, 10, 10};
    /**
     * Image resource per actor index, used for the vehicle and creature sheets in loadAllImages
     * and for the stage icon in loadIcons. Indexes 8..11 hold -1.
     */
    public static final short[] imageIds = {160, 169, 140, 145, 175, 150, 177, 155, -1, -1, -1, -1};

    public GameScreen() {
        super(null, 9, 12);
        // With the 327680 and 245760 bases above, a 240 by 320 screen yields 1066.
        screenScale = (327680 / width + 245760 / height) / 2;
        titleLabel = UiElement.createText("", GameState.menuFont, 0xFFA000, GameCanvas.screenWidth, 1);
        animatedTitleLabel = UiElement.createAnimatedText("", GameState.menuFont, 0xFFFF00, GameCanvas.screenWidth, 1, 600, 400, 3, this, 1, 0);
        marqueeContainer = UiElement.createMarquee("", GameState.menuFont, 0xFFFF00, GameCanvas.screenWidth, 1, 0, this);
        int iconHeight = titleLabel.height;
        // The 26 pixels are the 18-pixel top bar, the 2 extra pixels of commandRow and the 6-pixel
        // actionRow. With the bottom label's height, the five rows then sum exactly to the screen
        // height. For example, a 320-high screen with a 14-pixel label gives cellRemainder 280,
        // cellHeight 46, boardHeight 276 and a 4-pixel leftover.
        int cellRemainder = GameCanvas.screenHeight - (iconHeight + 26);
        cellWidth = GameCanvas.screenWidth / GRID_COLS;
        cellHeight = cellRemainder / GRID_ROWS;
        boardWidth = cellWidth * GRID_COLS;
        boardHeight = cellHeight * GRID_ROWS;
        // The rounding loss from dividing by GRID_ROWS goes into commandRow above the board, so
        // the board stays an exact multiple of cellHeight.
        int boardBackHeight = cellRemainder - boardHeight;
        headerLeft = UiElement.createGrid(7, 1, 17, 18);
        headerLeft.skin = this;
        Vector iconRow = new Vector();
        headerPanel = UiElement.createImagePanel(null, 2, 18);
        iconRow.addElement(headerPanel);
        iconRow.addElement(headerLeft);
        // headerCounter takes whatever width the image panel and the icon grid leave, so the three
        // top-bar parts fill the screen width. loadAllImages later builds headerImage at this
        // width.
        headerWidth = GameCanvas.screenWidth - (headerPanel.width + headerLeft.width);
        headerCounter = new UiElement(headerWidth, 18);
        headerCounter.skin = this;
        iconRow.addElement(headerCounter);
        UiElement topBar = UiElement.createHorizontalBox(iconRow, 18);
        UiElement commandRow = new UiElement(width, boardBackHeight + 2);
        Vector boardRow = new Vector();
        boardPanel = new UiElement(boardWidth, boardHeight);
        boardPanel.skin = this;
        boardRow.addElement(boardPanel);
        // Pads the board row with the width left over after whole cells, because screen width need
        // not divide by 6.
        UiElement.distributeSpacing(boardRow, false, GameCanvas.screenWidth - boardWidth, boardHeight);
        UiElement boardRows = UiElement.createHorizontalBox(boardRow, boardHeight);
        Panel actionRow = new Panel(width, 6);
        Vector actionRowButtons = new Vector();
        actionRowButtons.addElement(titleLabel);
        // The first content slot of this box is the one setLabel overwrites to switch between
        // titleLabel, animatedTitleLabel and marqueeContainer.
        rootPanel = UiElement.createVerticalBox(actionRowButtons, GameCanvas.screenWidth);
        Vector rootRows = new Vector();
        rootRows.addElement(topBar);
        rootRows.addElement(commandRow);
        rootRows.addElement(boardRows);
        rootRows.addElement(actionRow);
        rootRows.addElement(rootPanel);
        panel = UiElement.createVerticalBox(rootRows, GameCanvas.screenWidth);
        cursorOffsetX = cellWidth / 2;
        boardOrigin = 0;
        boardMaxX = boardWidth - 1;
        boardMaxY = boardHeight - 1;
        bannerHeight = GameCanvas.screenHeight - 18;
        // Stored as fixed point shifted by 9. With cellHeight 46 and boardHeight 276 it is (33 <<
        // 9) / 276 = 61.
        Enemy.slopeNumerator = ((cellHeight - 13) << 9) / boardHeight;
        Vehicle.leftMargin = cursorOffsetX + 5 + 1;
        Walker.baseRow = boardMaxY - 30;
        // Left x that centres the board. On a 240-wide screen the board is 240 wide, so this is (0
        // + 1) / 2 = 0.
        boardLeft = (GameCanvas.screenWidth - boardWidth + 1) / 2;
        topBarHeight = iconHeight;
        // shop menu: button grid, price, description and footer
        Vector infoRows = new Vector();
        // The cells are taller than the 18-pixel icon by one font height, because paintCell writes
        // the button number under the icon at y 18.
        gridPanel = UiElement.createGrid(7, 1, 17, GameCanvas.font.getHeight() + 18);
        gridPanel.skin = this;
        infoRows.addElement(gridPanel);
        hintLabel = UiElement.createText("", GameCanvas.font, 0x6000, 119, 2);
        infoRows.addElement(hintLabel);
        messageLabel = UiElement.createMarquee("", GameCanvas.font, 0xFFFFFF, 119, 2, 0, null);
        infoRows.addElement(messageLabel);
        Panel infoSpacer = new Panel(119, 1);
        infoSpacer.color = 0x303030;
        infoRows.addElement(infoSpacer);
        infoRows.addElement(UiElement.createText(Strings.getString(35), GameCanvas.font, 0x303030, 119, 1));
        menuPanel = UiElement.createVerticalBox(infoRows, 119);
        menuPanel.color = 0xC28728;
        // The same dialogBody element is appended to every dialog that showDialog builds. Its
        // scroller gates the confirm key in onAction.
        dialogBody = UiElement.createAnimatedText(Strings.getString(34), GameCanvas.font, 0x000000, GameState.panelX, 1, 500, 500, 1, null, 0, 1000);
        // dev cheat panel
        if (MainMidlet.cheatsEnabled) {
            cheatPanel = UiElement.createText("cheat", GameCanvas.font, 0xA800, GameState.panelX, 10);
        }
        actors = new Actor[12];
        enemies = new Vector();
        pickups = new Vector();
        swimmers = new Vector();
        props = new Vector();
        cannons = new Vector();
        walkers = new Vector();
        extras = new Vector();
        particles = new Vector();
        reserved = new Vector();
        activeActors = new Vector();
        effects = new short[40][7];
        flags = new boolean[3];
        // idleTimer runs 3000 ms and has no owner. paintPanel uses its offset to slide the board
        // background.
        idleTimer = new Timeline(null, new int[]{3000}, true);
        idleTimer.start(1);
        // spawnTimer has this screen as owner, and its branch in onScrollQuery adds board
        // particles with a 1 in 3 chance.
        spawnTimer = new Timeline(this, new int[]{20000}, true);
        spawnTimer.start(1);
    }

    /**
     * tries to buy shop button `buttonIndex`. returns 0 when bought, 1 when
     * there are not enough coins, 2 or 3 for the button's other states.
     */
    private static int buyButton(int buttonIndex) {
        Object[] button = buttonData[buttonIndex];
        int result;
        // State 0 returns 3, state 2 returns 2 and unknown states return -1. Only state 1 tries to
        // spend coins, and a button stays in state 1 after a purchase unless it reaches its cap.
        switch ((Integer) button[0]) {
            case 0: result = 3; break;
            case 1: {
                int cost = (Integer) button[1];
                // Coins are taken before the button's effect runs. An unaffordable button changes
                // nothing and returns 1, which onAction turns into a price message.
                if (cost <= coinCount) {
                    coinCount -= cost;
                    switch (buttonIndex) {
                        case 0: spawnSwimmer(0, false); break;
                        case 1:
                            // foodLevel also picks the pickup type dropped in onAction and the
                            // frame drawCountedImage shows. The second purchase moves the button
                            // to state 2.
                            foodLevel++;
                            if (foodLevel == 2) {
                                setButtonState(button, 2);
                            }
                            // In world 0, sub-stage 1, buying food unlocks buttons 2 and 6.
                            // triggerAction only acts on locked buttons, so buying again later
                            // does nothing more.
                            if (world == 0 && subStage == 1) { triggerAction(2); triggerAction(6); } break;
                        case 2:
                            // Each purchase raises the drop limit in onAction, which is
                            // extraPellets + 1, so the eighth purchase caps the limit at 9.
                            extraPellets++;
                            if (extraPellets == 8) {
                                setButtonState(button, 2);
                            }
                            break;
                        case 3:
                            // In world 0 this button spawns a swimmer. In other worlds it only arms
                            // the special pickup for the next placement.
                            if (world == 0) {
                                spawnSwimmer(4, false);
                                if (world == 0 && subStage >= 2) { triggerAction(6); triggerAction(5); }
                                break;
                            }
                            // The next drop in onAction uses pickup type 3 instead of foodLevel
                            // and then disarms. While armed, paintPanel draws that pickup's image
                            // on the cursor.
                            potionArmed = true;
                            if (world == 1 && subStage == 0 && !tutorialShown) {
                                tutorialShown = true;
                                if (!gameOver) { showMessage(170); }
                            }
                            break;
                        case 4:
                            // Outside world 1 this case only takes the coins.
                            if (world == 1) {
                                spawnWalker();
                                if (subStage >= 1) { triggerAction(6); triggerAction(5); }
                            } break;
                        case 5:
                            // The fifth purchase caps weaponLevel. drawCountedImage splits that
                            // button's image into five frames indexed by it.
                            weaponLevel++;
                            if (weaponLevel == 5) {
                                setButtonState(button, 2);
                            }
                            break;
                        case 6:
                            eggPieces++;
                            // The third purchase ends the stage. The next dispatch sees
                            // pendingResult and shows the result dialog.
                            switch (eggPieces) {
                                case 1:
                                    if (stage == 0 && !gameOver) { showMessage(152); }
                                    break;
                                case 2:
                                    if (stage == 0 && !gameOver) { showMessage(153); }
                                    break;
                                case 3:
                                    pendingResult = true;
                                    setButtonState(button, 2);
                                    break;
                                default: break;
                            }
                            break;
                        default: break;
                    }
                    // Any successful purchase returns 0, even when the button index has no effect.
                    result = 0;
                    break;
                }
                result = 1;
                break;
            }
            case 2: result = 2; break;
            default: result = -1; break;
        }
        return result;
    }

    /** loads the backdrop image of a world. */
    public static final Image loadBackdrop(int worldIndex) {
        // Backdrop image ids follow the world number, so world 1 loads cached image 6.
        return GraphicsUtil.loadCachedImage(worldIndex + 5);
    }

    /** builds a picture+text column holding `titleTextId`. */
    private static UiElement buildHeader(int titleTextId, Image[] icons) {
        Vector parts = new Vector();
        Image pic = icons[0];
        // Stores the panel in the static iconPanel as a side effect. reset clears it again. Only
        // the first icon is used.
        iconPanel = UiElement.createImagePanel(pic, GameState.panelX, pic.getHeight());
        parts.addElement(iconPanel);
        parts.addElement(UiElement.createText(Strings.getString(titleTextId), GameCanvas.font, 0x40, GameState.panelX, 2));
        return UiElement.createVerticalBox(parts, GameState.panelX);
    }

    /** moves on to the next state; from stage 4 on, or once all stages are done, that is pet select. */
    public static final GameState openNextScreen(GameState prev) {
        // By default the game screen transitions to itself, which replays onEnter for the stage
        // setStage already moved to.
        GameState next = GameState.gameScreen;
        // stage is checked after setStage has already advanced it, so stage 4 onward, or the
        // wrapped stage 0 after gameOver, goes to pet select.
        if (stage >= 4 || gameOver) {
            next = GameState.petSelectState;
        }
        GameState result = GameState.createTransition(prev, next, 1, false, null);
        if (next == GameState.petSelectState) {
            // Backing out of pet select returns to the main menu, not to this screen.
            GameState.petSelectState.returnState = GameState.createTransition(GameState.mainMenuState, GameState.petSelectState, 1, false, null);
        }
        return result;
    }

    public static final void checkEmptyWaves() {
        // Sets pendingExit when nothing is left in activeActors. The next dispatch then shows the
        // loss or retry dialog.
        if (activeActors.size() == 0) {
            pendingExit = true;
        }
    }

    /** shows the message string `textId` on the marquee. */
    public static final void showMessage(int textId) {
        // Type 5 routes to the marquee. The id is kept in imageRef so that onScrollQuery can chain
        // 143 to 151, 144 to 145 and 147 to 148 when the scroll ends.
        setLabel(Strings.getString(textId), 5, false, textId);
    }

    /** teleports the keyboard cursor to (col,row). */
    private static void setCursor(int col, int row) {
        cursorCol = col;
        cursorRow = row;
        // Pixel position of the cell's top-left corner. Column 2 with cellWidth 40 gives x 80.
        // checkHit and the drop position in onAction read these values.
        cursorX = cursorCol * cellWidth;
        cursorY = cursorRow * cellHeight;
    }

    /** drops a pickup at (x,y); pickups not flagged `gem` count as placed. */
    public static final void dropPickup(int x, int y, int pickupType, boolean gem) {
        // Only non-gem pickups count toward the placement limit checked in onAction, which is
        // extraPellets + 1.
        if (!gem) placedCount++;
        pickups.addElement(new Pickup(x, y, pickupType, gem));
    }

    /** spawns a new enemy, collecting it at once when `lanePicked` is set. */
    public static final void addEnemy(int idx, int lane, int variant, boolean swim, boolean lanePicked) {
        // The first enemy of stage 0 shows message 156 once. warned is cleared again in onEnter.
        if (stage == 0 && !warned) {
            warned = true;
            if (!gameOver) {
                showMessage(156);
            }
        }
        Enemy bad = new Enemy(idx, lane, variant, swim);
        enemies.addElement(bad);
        // When set, the enemy is collected immediately after it joins the list.
        if (lanePicked) {
            bad.collect();
        }
    }

    /** shared helper for building + showing a dialog with the given title/body. */
    private static void showDialog(int titleTextId, String bodyText, int autoDismissMs, Panel header) {
        // Height budget for the text list: panelY minus dialogBody minus the two 7-pixel gaps,
        // minus the title and header. With panelY 200, a 20-pixel body and a 16-pixel title, the
        // list gets 150 pixels.
        int innerH = GameState.panelY - dialogBody.height - 14;
        Panel titleRow = UiElement.createText(Strings.getString(titleTextId), GameState.menuFont, 0x800080, GameState.panelX, 4);
        innerH -= titleRow.height;
        if (header != null) innerH -= header.height;
        // Lines are wrapped 14 pixels narrower than the panel and shown in a list whose inner
        // element is given alignment 1.
        String[] lines = TextUtil.wrapText(GameState.menuFont, bodyText, GameState.panelX - 14);
        UiElement[] listOut = new UiElement[1];
        UiElement textView = UiElement.createList(2, lines, null, lines.length, GameState.menuFont, 0, innerH, GameState.panelX, 0x70000, 255, 64, listOut);
        listOut[0].alignment = 1;
        Vector parts = new Vector();
        // The same gap panel is added above and below the content.
        Panel gap = new Panel(GameState.panelX, 7);
        parts.addElement(gap);
        if (titleRow != null) parts.addElement(titleRow);
        if (header != null) parts.addElement(header);
        parts.addElement(textView);
        parts.addElement(dialogBody);
        parts.addElement(gap);
        dialogPanel = UiElement.createVerticalBox(parts, GameState.panelX);
        // The title id is the dialog's identity. onAction and the close branch of onScrollQuery
        // switch on dialogPanel.imageRef to decide what closing does.
        dialogPanel.imageRef = titleTextId;
        dialogPanel.color = -3;
        // Replaces any current overlay. When autoDismissMs is non-zero, dialogBody's scroller gets
        // playbackSpeed 0, and the last branch of onAction checks that value on the overlay's
        // scroller before reversing it on key 32768.
        GameState.gameScreen.overlay = UiElement.createFrame(dialogPanel, 0, autoDismissMs, GameState.gameScreen, 0, -1);
        dialogBody.scroller.start(1);
        if (autoDismissMs != 0) {
            dialogBody.scroller.playbackSpeed = 0;
        }
    }

    /** jumps to `newStage` and optionally persists it. stage 8 wraps to 0 and marks all stages done. */
    public static final void setStage(int newStage, boolean save) {
        // For example, newStage 5 gives world 1 and subStage 1. newStage 8 becomes stage 0 with
        // gameOver set, and with save it also writes 1 to record field (1, 0, 2).
        stage = newStage;
        if (stage == 8) {
            stage = 0;
            gameOver = true;
            if (save) {
                RecordData.writeField(1, 0, 2, 1);
            }
        }
        world = stage / 4;
        subStage = stage % 4;
        if (save) {
            // The stage is saved after wrapping, so a finished run stores 0.
            RecordData.writeField(1, 0, 1, stage);
        }
    }

    /** bounding-box check: if the cursor area overlaps the enemy, collect. */
    private static void checkHit(Enemy bad) {
        // Compares the cursor cell with the enemy's box using strict inequalities, so touching
        // edges do not collide. For example, with cursorX 40 and cellWidth 40, an enemy at posX 80
        // fails 80 > 80.
        if (cursorX + cellWidth > bad.posX && cursorX < bad.posX + bad.width
                && cursorY + cellHeight > bad.posY && cursorY < bad.posY + bad.height) {
            bad.collect();
        }
    }

    /**
     * sets the active bottom-bar label. type 4 uses the title line (the
     * animated one when `loop` is set), anything else the marquee.
     */
    private static void setLabel(String s, int type, boolean loop, int textId) {
        UiElement target = null;
        // Type 4 shows on the title line, and its animated version starts its scroller so that
        // onScrollQuery can restore the status at the last segment.
        if (type == 4) {
            if (loop) {
                animatedTitleLabel.setText(s);
                animatedTitleLabel.scroller.start(1);
                target = animatedTitleLabel;
            } else {
                titleLabel.setText(s);
                target = titleLabel;
            }
        } else if (shownLabel != marqueeContainer || !marqueeContainer.content.equals(s)) {
            marqueeContainer.setMarqueeText(s);
            marqueeContainer.scroller.loop = loop;
            target = marqueeContainer;
        }
        if (target != null) {
            // The text id becomes the label's imageRef. dispatch uses 14 on titleLabel to know the
            // status is shown, and the marquee handler uses it for chaining.
            target.imageRef = textId;
            ((Panel[]) rootPanel.content)[0] = target;
            shownLabel = target;
        }
    }

    /** moves particles up by a speed that grows with their speed slot,
     * and removes those that passed their target height. */
    public static final void updateParticles(Vector list, int ticks) {
        for (int i = 0; i < list.size(); i++) {
            int[] e = (int[]) list.elementAt(i);
            // y is fixed point shifted by 9. The speed is (slot × 5 + 40) pixels per second, so
            // slot 2 over 100 ms moves (50 × 100 << 9) / 1000 = 2560, which is 5 pixels up.
            e[1] -= ((e[3] * 5 + 40) * ticks << 9) / 1000;
            // A particle is dropped once its whole-pixel y is above its target height e[2].
            if (e[1] >> 9 < e[2]) {
                list.removeElementAt(i);
            }
        }
    }

    /** adds `count` particles around x, starting at baseY and rising to targetY. */
    public static final void spawnParticles(Vector list, int x, int baseY, int targetY, int count) {
        for (int i = 0; i < count; i++) {
            // The fields are x offset by randomBelow(11) - 5, fixed-point y, target y, speed slot
            // from randomBelow(5), and sprite cell from randomBelow(3).
            list.addElement(new int[]{Util2.randomBelow(11) - 5 + x, baseY << 9, targetY, Util2.randomBelow(5), Util2.randomBelow(3)});
        }
    }

    /** draws the particles from their sprite sheet. */
    public static final void drawParticles(Vector list, Graphics canvas) {
        for (int i = 0; i < list.size(); i++) {
            int[] e = (int[]) list.elementAt(i);
            int y = e[1] >> 9;
            int x = e[0];
            int cell = e[4];
            // Image 7 is a vertical strip of 10 by 10 cells, and cell e[4] is read from y offset
            // cell × 10.
            GraphicsUtil.drawImageClipped(canvas, ResourceManager.getImage(7), x, y, 10, 10, 0, cell * 10);
        }
    }

    /** draws the four corner brackets of a cell box with filled rects. */
    private static void drawFrame(Graphics canvas, int x, int y, int w, int h, int cw, int ch) {
        // Each corner of a cw by ch box gets a horizontal run of length w and a vertical run of
        // length h. paintPanel calls it twice, the second time 1 pixel inset, to outline the
        // cursor cell.
        canvas.fillRect(x, y, w, 1);
        canvas.fillRect(x, y, 1, h);
        canvas.fillRect(x, ch - 1 + y, w, 1);
        canvas.fillRect(x, ch - h + y, 1, h);
        canvas.fillRect(cw - w + x, y, w, 1);
        canvas.fillRect(cw - 1 + x, y, 1, h);
        canvas.fillRect(cw - w + x, ch - 1 + y, w, 1);
        canvas.fillRect(cw - 1 + x, ch - h + y, 1, h);
    }

    /** renders every actor in a list. */
    private void drawLayers(Graphics canvas, Vector layers) {
        for (int i = 0; i < layers.size(); i++) {
            Actor a = (Actor) layers.elementAt(i);
            a.draw(canvas);
        }
    }

    /**
     * draws a shop button image centered in (areaW, areaH) offset by x2. for
     * buttons with upgrade levels the image is a vertical strip and only the
     * frame of the current level is drawn.
     */
    private void drawCountedImage(Image img, int buttonIndex, Graphics canvas, int areaW, int areaH, int x2) {
        // The image is a vertical strip with one frame per level. Button 1 has 2 frames, button 2
        // has 8, button 5 has 5 and button 6 has 3. For example, eggPieces 1 on a 54-high strip
        // draws the 18-high frame at source y 18.
        int frameHeight = img.getHeight();
        int topY;
        switch (buttonIndex) {
            case 1:
                topY = foodLevel * (frameHeight / 2);
                frameHeight /= 2;
                break;
            case 2:
                topY = extraPellets * (frameHeight / 8);
                frameHeight /= 8;
                break;
            case 5:
                topY = weaponLevel * (frameHeight / 5);
                frameHeight /= 5;
                break;
            case 6:
                topY = eggPieces * (frameHeight / 3);
                frameHeight /= 3;
                break;
            default:
                frameHeight = -1;
                topY = -1;
                break;
        }
        // Buttons without levels set topY to -1 and draw the whole image centred instead of
        // clipping one frame.
        if (topY != -1) {
            int imgW = img.getWidth();
            GraphicsUtil.drawImageClipped(canvas, img, (areaW - imgW) / 2 + x2, (areaH - frameHeight) / 2, imgW, frameHeight, 0, topY);
        } else {
            canvas.drawImage(img, areaW / 2 + x2, areaH / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * spawns particles under the cannon. when no cannons are left, returns to
     * cursor mode on the cannon's cell and releases caught swimmers at the
     * pending vehicle.
     */
    public static final void addEffect(Cannon cannon) {
        // Particles start at the bottom centre of the cannon.
        spawnParticles(particles, cannon.posX + cannon.width / 2, cannon.posY + cannon.height, 0, 5);
        // With no cannons left, the wave timer restarts and the board goes back to cursor mode.
        // The cursor lands on the cell holding the cannon's top-left corner, so posX 85 with
        // cellWidth 40 gives column 2.
        if (cannons.size() == 0) {
            selectedCannon = -1;
            waveTimer.start(1);
            showStatus();
            setCursor(cannon.posX / cellWidth, cannon.posY / cellHeight);
            if (pendingWave != null) {
                // Each caught swimmer is released at the fixed position of the vehicle in actor
                // slot 8.
                for (int i = swimmers.size() - 1; i >= 0; i--) {
                    Swimmer swimmer = (Swimmer) swimmers.elementAt(i);
                    if (swimmer.caught) {
                        swimmer.fixedX = pendingWave.fixedX;
                        swimmer.fixedY = pendingWave.fixedY;
                        swimmer.syncPosition();
                        swimmer.caught = false;
                    }
                }
            }
        } else {
            // Otherwise selection moves to the last cannon so that selectedCannon stays a valid
            // index.
            selectedCannon = cannons.size() - 1;
        }
    }

    /** records one timed sprite effect in the 40-slot ring buffer; dropped when the ring is full. */
    public static final void addEffect(short imgX, short imgY, short frameWidth, short frameHeight, short frameCount, short imageId) {
        // The ring counts as full when the tail is one step behind the head, so at most 39 effects
        // are queued at once.
        if ((effectTail + 1) % 40 != effectHead) {
            short[] e = effects[effectTail];
            // Each effect lives 300 ms. paintPanel picks frame (300 - e[0]) × e[5] / 300, so an
            // entry with 150 ms left and 6 frames shows frame 3.
            e[0] = 300;
            e[1] = imgX;
            e[2] = imgY;
            e[3] = frameWidth;
            e[4] = frameHeight;
            e[5] = frameCount;
            e[6] = imageId;
            effectTail = (effectTail + 1) % 40;
        }
    }

    /** stores a new state in a shop button. */
    private static void setButtonState(Object[] button, int newValue) {
        button[0] = new Integer(newValue);
    }

    /** loads the two-frame icon of a stage. */
    public static final Image[] loadIcons(int slotIndex) {
        // Builds a two-image ping-pong from the stage's entry in imageIds. It is called with a
        // cleared stage index for the result dialog header.
        return GraphicsUtil.buildPingPong(ResourceManager.loadImageArray(null, imageIds[slotIndex], 2, 0, true), 0, 2, true);
    }

    public static final void reload() {
        // Runs the whole loading sequence. The loaded flag set at its end is what onEnter waits
        // for.
        loadAllImages();
    }

    /** unlocks a locked shop button and shows its tutorial texts. */
    public static final void triggerAction(int action) {
        // While a stageTimer exists, meaning timed mode, unlocking button 6 is ignored here.
        if (action != 6 || stageTimer == null) {
            Object[] button = buttonData[action];
            // Only a locked button is unlocked and gets its texts. A second call for the same
            // button does nothing, so buyButton can trigger the same action on every purchase.
            if (((Integer) button[0]).intValue() == 0) {
                setButtonState(button, 1);
                int dialogText;
                int dialogTitle;
                int messageId;
                switch (action) {
                    case 0:
                        if (stage == 0) {
                            dialogTitle = 136;
                            dialogText = 137;
                        } else if (stage == 1) {
                            dialogTitle = 132;
                            dialogText = 133;
                        } else {
                            dialogText = -1;
                            dialogTitle = -1;
                        }
                        // Button 0 also shows message 176 when the stage is 1 or 4.
                        if (stage != 1 && stage != 4 && stage != 8) {
                            messageId = -1;
                            break;
                        }
                        messageId = 176;
                        break;
                    case 1:
                        dialogText = -1;
                        dialogTitle = -1;
                        messageId = stage == 1 ? 159 : -1;
                        break;
                    case 2:
                        dialogText = -1;
                        dialogTitle = -1;
                        messageId = stage == 1 ? 155 : -1;
                        break;
                    case 6:
                        if (stage == 0) {
                            dialogText = 139;
                            dialogTitle = 138;
                        } else {
                            dialogText = -1;
                            dialogTitle = -1;
                        }
                        messageId = -1;
                        break;
                    default:
                        dialogText = -1;
                        dialogTitle = -1;
                        messageId = -1;
                        break;
                }
                // All unlock dialogs and messages are skipped once gameOver is set, although the
                // button still unlocks.
                if (dialogTitle != -1 && !gameOver) {
                    showDialog(dialogTitle, Strings.getString(dialogText), 0, null);
                }
                if (messageId != -1 && !gameOver) {
                    showMessage(messageId);
                }
            }
        }
    }

    /** spawns a swimmer of the given subtype; `placed` starts it in swim mode 2 instead of the drop-in modes 3 and 4. */
    private static void spawnSwimmer(int subtype, boolean placed) {
        Swimmer child = new Swimmer(subtype);
        // A swimmer joins its own list: swimmers, or props for level 4.
        child.ownList.addElement(child);
        activeActors.addElement(child);
        if (placed) {
            child.mode = 2;
        }
        // Particles start at the swimmer's centre x, one twelfth of the board height down. A
        // 276-high board gives y 23.
        spawnParticles(particles, child.centerX(), boardHeight / 12, 0, 5);
    }

    /** calls update(ticks) on every actor in a list. */
    private static void tickList(Vector list, int ticks) {
        for (int i = 0; i < list.size(); i++) {
            ((Actor) list.elementAt(i)).update(ticks);
        }
    }

    /** unloads the cached sprite sheets, and the backdrop when `dropBackground` is set. */
    private void releaseImages(boolean dropBackground) {
        // Only these three caches are dropped. Enemy, pickup, swimmer and walker frames are left
        // set, so the null checks in loadAllImages skip reloading them on the next stage.
        Cannon.cannonFrames = null;
        Vehicle.frameImages = null;
        Creature.images = null;
        if (dropBackground) {
            boardBackground = null;
        }
        System.gc();
    }

    /** repaints hint + message for shop button `i` based on its current state. */
    private static void showButtonInfo(int i) {
        Object[] button = buttonData[i];
        int state = (Integer) button[0];
        int cost = (Integer) button[1];
        // The price appears only for a buyable button with a non-zero cost. Button 7 costs 0 and
        // so shows an empty hint.
        hintLabel.setText(state == 1 ? (cost == 0 ? "" : GraphicsUtil.formatCurrency(cost)) : "");
        String msg;
        switch (state) {
            case 0:
                msg = Strings.getString(66);
                break;
            case 1:
                // A buyable button that costs more than coinCount shows string 65 instead of its
                // own description.
                msg = (cost > coinCount) ? Strings.getString(65) : (String) button[2];
                break;
            case 2:
                msg = Strings.getString(67);
                break;
            default:
                msg = null;
                break;
        }
        messageLabel.setMarqueeText(msg);
    }

    /** puts the status text back on the title line. */
    private static void showStatus() {
        // Text id 14 tags the title as the status line, and dispatch only refreshes the time while
        // that tag is showing.
        setLabel(statusText, 4, false, 14);
    }

    /** adds a new walker to the board. */
    private static void spawnWalker() {
        Walker g = new Walker();
        walkers.addElement(g);
        activeActors.addElement(g);
    }

    /** opens the shop menu on its first button. */
    private static void openShop() {
        // The info rows are filled for button 0 before the menu frame opens, so the first view is
        // not blank.
        showButtonInfo(0);
        GameState.gameScreen.overlay = UiElement.createFrame(menuPanel, 1, 0, GameState.gameScreen, 0, 0);
    }

    /** loads every per-stage asset: sprite sheets, the button images. */
    private static void loadAllImages() {
        // Runs eight steps and counts each one, skipped or not, into loadingProgress, so the
        // progress display always reaches loadingTotal.
        loaded = false;
        GameCanvas.loadingTitle = Strings.getString(2);
        GameCanvas.loadingProgress = 0;
        // Eight loading steps. GameCanvas.loadingProgress counts them for the progress display.
        GameCanvas.loadingTotal = 8;
        int i = 0;
        while (i < 8) {
            boolean enabled = true;
            switch (i) {
                case 3:
                    // Step 3 (walkers) runs only in world 1. Step 4 (cannons) runs only when the
                    // stage has cannons.
                    enabled = world == 1;
                    break;
                case 4:
                    enabled = cannonFlags != -1;
                    break;
                case 7:
                    enabled = true;
                    break;
                default: break;
            }
            if (enabled) {
                Image[] all;
                int cursor;
                switch (i) {
                    case 0:
                        // The 17 enemy images are split in order by Enemy.frameCounts. A type
                        // whose count is 0 keeps a null entry and uses no images.
                        if (Enemy.frames == null) {
                            all = ResourceManager.loadImageArray(null, 32, 17, 0, true);
                            Enemy.frames = new Image[7][];
                            cursor = 0;
                            for (int j = 0; j < 7; j++) {
                                int count = Enemy.frameCounts[j];
                                if (count != 0) {
                                    Enemy.frames[j] = GraphicsUtil.buildPingPong(all, cursor, count, true);
                                    cursor += count;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (Pickup.images == null) {
                            all = ResourceManager.loadImageArray(null, 49, 8, 0, true);
                            Pickup.images = new Image[4][];
                            cursor = 0;
                            for (int j = 0; j < 4; j++) {
                                int count = Pickup.frameCounts[j];
                                Pickup.images[j] = GraphicsUtil.buildPingPong(all, cursor, count, true);
                                cursor += count;
                            }
                        }
                        break;
                    case 2:
                        if (Swimmer.images == null) {
                            // Sheets are kept per swimmer type 0..4 and per variant k. Type 5 is
                            // left empty.
                            Swimmer.images = new Image[6][2][][][];
                            for (int j = 0; j < 6; j++) {
                                for (int k = 0; k < 2; k++) {
                                    if (j != 5) {
                                        int startRow;
                                        int sheetVariant;
                                        switch (j) {
                                            case 0: startRow = 57; sheetVariant = k == 0 ? 0 : 1; break;
                                            case 1: startRow = 72; sheetVariant = k == 0 ? 0 : 1; break;
                                            case 2: startRow = 85; sheetVariant = k == 0 ? 0 : 1; break;
                                            case 3: startRow = 85; sheetVariant = k == 0 ? 2 : 1; break;
                                            case 4: startRow = 100; sheetVariant = k == 0 ? 0 : 3; break;
                                            default: startRow = -1; sheetVariant = -1; break;
                                        }
                                        // Rows 0, 2 and 3 take two groups of 2 images and row 1
                                        // takes one group of 3. Four rows use 4 + 3 + 4 + 4 = 15
                                        // images, and three rows use 11.
                                        int rows = 4;
                                        int frameRows;
                                        if (k != 1 && j != 3) {
                                            frameRows = 15;
                                        } else {
                                            if (k == 1) {
                                                rows = 3;
                                            }
                                            frameRows = 15 - 4;
                                        }
                                        Image[] row = ResourceManager.loadImageArray(null, startRow, frameRows, sheetVariant, true);
                                        Image[][][] parts = new Image[rows][][];
                                        cursor = 0;
                                        for (int l = 0; l < rows; l++) {
                                            int period;
                                            int subVariants = 2;
                                            boolean pingpong;
                                            switch (l) {
                                                case 0: period = 2; pingpong = true; break;
                                                case 1: period = 3; subVariants = 1; pingpong = false; break;
                                                case 2: period = 2; pingpong = false; break;
                                                case 3: period = 2; pingpong = false; break;
                                                default: period = -1; pingpong = false; break;
                                            }
                                            // Type 3's last row reuses type 2's row 3 instead of
                                            // loading it, so type 2 must be built earlier in the j
                                            // loop. That is why its sheet is only 11 images long.
                                            if (j == 3 && l == 3) {
                                                parts[l] = Swimmer.images[2][k][3];
                                            } else {
                                                parts[l] = new Image[subVariants][];
                                                for (int m = 0; m < subVariants; m++) {
                                                    parts[l][m] = GraphicsUtil.buildPingPong(row, cursor, period, pingpong);
                                                    cursor += period;
                                                }
                                            }
                                        }
                                        Swimmer.images[j][k] = parts;
                                        System.gc();
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        if (Walker.frames == null) {
                            Walker.frames = new Image[2][][];
                            for (int j = 0; j < 2; j++) {
                                int rows = ((j == 0) ? 2 : 0) + 2;
                                // Walker set 0 loads 4 images from variant 0 as two groups. Set 1
                                // loads 2 images from variant 5 as one group.
                                Image[] sheet = ResourceManager.loadImageArray(null, 136, rows, j == 0 ? 0 : 5, true);
                                int groups = (j == 0) ? 2 : 1;
                                Walker.frames[j] = new Image[groups][];
                                cursor = 0;
                                for (int l = 0; l < groups; l++) {
                                    int period = Walker.frameCounts[l];
                                    boolean mirrored = l == 0;
                                    Walker.frames[j][l] = GraphicsUtil.buildPingPong(sheet, cursor, period, mirrored);
                                    cursor += period;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (Cannon.cannonFrames == null) {
                            // Sheets are loaded only for the cannon type in bits 0-1, plus type 3
                            // when bit 16 is set. cannonFlags 12 gives mask 1, which loads sheet 0
                            // only.
                            int mask = 1 << (cannonFlags & 3);
                            if ((cannonFlags & 16) != 0) {
                                mask |= 8;
                            }
                            Cannon.windupFrames = ResourceManager.loadImageArray(null, 134, 2, 0, true);
                            Cannon.cannonFrames = new Image[4][][][][];
                            for (int j = 0; j < 4; j++) {
                                if ((1 << j & mask) != 0) {
                                    Image[] sheet = ResourceManager.loadImageArray(null, Cannon.imageIds[j], 9, 0, true);
                                    Cannon.cannonFrames[j] = new Image[1][][][];
                                    cursor = 0;
                                    for (int k = 0; k < 1; k++) {
                                        // Each 9-image sheet is cut into two groups of 4 and one
                                        // group of 1, which is 9 images.
                                        int superTypes = (k == 2) ? 1 : 2;
                                        Cannon.cannonFrames[j][k] = new Image[superTypes][][];
                                        for (int m = 0; m < superTypes; m++) {
                                            int period = (k == 2) ? 0 : ((m == 0) ? 4 : 1);
                                            int groups = (m == 0) ? 2 : 1;
                                            boolean mirrored = m == 0;
                                            Cannon.cannonFrames[j][k][m] = new Image[groups][];
                                            for (int n = 0; n < groups; n++) {
                                                Cannon.cannonFrames[j][k][m][n] = GraphicsUtil.buildPingPong(sheet, cursor, period, mirrored);
                                                cursor += period;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 5:
                        if (Vehicle.frameImages == null) {
                            Vehicle.frameImages = new Image[12][][][];
                            for (int j = 0; j < 12; j++) {
                                // Only slots whose actor has kind 5 get sheets. Slot 8 uses a
                                // third frame set.
                                if (actors[j] != null && actors[j].kind == 5) {
                                    int superTypes = (j == 8) ? 3 : 2;
                                    Vehicle.frameImages[j] = new Image[superTypes][][];
                                    Image[] sheet = ResourceManager.loadImageArray(null, imageIds[j], 5, 0, true);
                                    cursor = 0;
                                    for (int k = 0; k < superTypes; k++) {
                                        int period = Vehicle.frameCounts[k];
                                        int groups = (k == 1) ? 1 : 2;
                                        boolean mirrored = k == 0;
                                        Vehicle.frameImages[j][k] = new Image[groups][];
                                        for (int m = 0; m < groups; m++) {
                                            Vehicle.frameImages[j][k][m] = GraphicsUtil.buildPingPong(sheet, cursor, period, mirrored);
                                            cursor += period;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 6:
                        // Unlike the other steps, creature sheets are rebuilt on every load
                        // without a null check.
                        Creature.images = new Image[12][][][];
                        for (int j = 0; j < 12; j++) {
                            if (actors[j] == null || actors[j].kind != 6) continue;
                            int superTypes;
                            byte[] counts = null;
                            int frameRows = 0;
                            switch (j) {
                                case 0:
                                    counts = Creature.type0Frames;
                                    superTypes = 3;
                                    frameRows = 0 + 4;
                                    break;
                                case 1:
                                    counts = Creature.type1Frames;
                                    superTypes = 4;
                                    break;
                                case 4:
                                    counts = Creature.type4Frames;
                                    superTypes = 1;
                                    break;
                                case 6:
                                    counts = Creature.type6Frames;
                                    superTypes = 2;
                                    break;
                                case 10:
                                    counts = Creature.type10Frames;
                                    superTypes = 2;
                                    break;
                                default:
                                    superTypes = -1;
                                    break;
                            }
                            // The sheet length is the sum of the frame counts for that creature,
                            // plus 4 for creature 0, whose non-middle sets have two groups each.
                            for (int l = 0; l < counts.length; l++) {
                                frameRows += counts[l];
                            }
                            Creature.images[j] = new Image[superTypes][][];
                            Image[] sheet = ResourceManager.loadImageArray(null, imageIds[j], frameRows, 0, true);
                            int rows = 0;
                            for (int k = 0; k < superTypes; k++) {
                                int period = counts[k];
                                int groups = (j == 0 && k != 1) ? 2 : 1;
                                boolean mirrored = k == 0;
                                Creature.images[j][k] = new Image[groups][];
                                for (int m = 0; m < groups; m++) {
                                    Creature.images[j][k][m] = GraphicsUtil.buildPingPong(sheet, rows, period, mirrored);
                                    rows += period;
                                }
                            }
                        }
                        break;
                    case 7: {
                        if (boardBackground == null) {
                            boardBackground = loadBackdrop(world);
                        }
                        // The shop table is rebuilt each load from the current world and stage,
                        // which resets every button to its starting state.
                        buttonData = new Object[8][5];
                        Image[] sheet = ResourceManager.loadImageArray(null, 24, 9, 0, true);
                        cursor = 0;
                        for (int j = 0; j < 8; j++) {
                            boolean hasIcon = true;
                            int state;
                            int skip;
                            int msg;
                            boolean hasPrice;
                            int slot;
                            int cost;
                            switch (j) {
                                case 0:
                                    state = 0; skip = 0; msg = 55; hasPrice = true; slot = 0; cost = 100;
                                    break;
                                case 1:
                                    state = 0; skip = 0; msg = 56; hasPrice = true; slot = 0; cost = 200;
                                    break;
                                case 2:
                                    state = 0; skip = 0; msg = 57; hasPrice = true; slot = 0; cost = 300;
                                    break;
                                case 3:
                                    if (world == 0) {
                                        state = 0; skip = 1 + 1; msg = 58; hasPrice = true; slot = 0; cost = 1000;
                                        break;
                                    }
                                    state = 0; skip = 0; msg = 59; hasPrice = true; slot = 1; cost = 250;
                                    break;
                                case 4:
                                    if (world == 0) {
                                        hasIcon = false; state = 0; skip = 0; msg = -1; hasPrice = false; slot = 0; cost = 0;
                                        break;
                                    }
                                    state = 0; skip = 0; msg = 61; hasPrice = true; slot = 0; cost = 750;
                                    break;
                                case 5: {
                                    // Button 5 costs 1000, or 5000 in world 2.
                                    int mult = (world == 2) ? 5 : 1;
                                    state = 0; skip = 0; msg = 62; hasPrice = true; slot = 0; cost = mult * 1000;
                                    break;
                                }
                                case 6:
                                    cost = stageCosts[stage];
                                    state = 0; skip = 0; msg = 63; hasPrice = true; slot = 0;
                                    break;
                                case 7:
                                    hasIcon = false; state = 1; skip = 0; msg = 64; hasPrice = true; slot = 0; cost = 0;
                                    break;
                                default:
                                    state = 0; skip = 0; msg = -1; hasPrice = true; slot = 0; cost = 0;
                                    break;
                            }
                            buttonData[j][0] = new Integer(state);
                            buttonData[j][1] = new Integer(cost);
                            if (msg != -1) {
                                buttonData[j][2] = Strings.getString(msg);
                            }
                            // Each button reads image cursor + slot and then moves past it, plus
                            // skip. In world 1, button 3 has slot 1, so it takes image 4 and skips
                            // image 3.
                            int imgIdx = cursor + slot;
                            if (hasIcon) {
                                buttonData[j][3] = sheet[imgIdx];
                            }
                            if (hasPrice) {
                                buttonData[j][4] = sheet[imgIdx];
                                imgIdx++;
                            }
                            cursor = imgIdx + skip;
                        }
                        Image[] lhs = ResourceManager.loadImageArray(null, 16, 4, 0, true);
                        headerImage = Image.createImage(headerWidth, 18);
                        Graphics g = headerImage.getGraphics();
                        // The header is stitched from a left cap at x 0, a middle image tiled from
                        // x 11 across headerWidth - 15 pixels, and a right cap at 11 + stretchW. A
                        // 150-wide header puts the right cap at 146.
                        g.drawImage(lhs[0], 0, 0, 0);
                        int stretchW = headerWidth - 4 - 7 - 4;
                        GraphicsUtil.drawTiledRow(g, lhs[1], 11, 0, stretchW, 1, false);
                        g.drawImage(lhs[2], 11 + stretchW, 0, 0);
                        headerPanel.content = lhs[3];
                        break;
                    }
                    default: break;
                }
            }
            // Memory is collected and the canvas repainted after every step so that the loading
            // display moves forward during the load.
            System.gc();
            GameCanvas.loadingProgress++;
            MainMidlet.gameCanvas.repaint();
            i++;
        }
        loaded = true;
    }

    @Override
    public final Object onScrollQuery(Timeline scroller) {
        // This branch handles timers and labels, not the open overlay. Timer branches return null
        // except for the wave skip below.
        if (overlay == null || scroller != overlay.scroller) {
            if (scroller == stageTimer) {
                // The best coin count per world is kept in record field (2, world, 0). A score of
                // 900 against a best of 600 writes 900, and both numbers are shown.
                int best = RecordData.readField(2, world, 0);
                if (coinCount > best) {
                    best = coinCount;
                    RecordData.writeField(2, world, 0, coinCount);
                }
                showDialog(123, Strings.getString(124) + "\n" + Integer.toString(coinCount) + "\n\n" + Strings.getString(125) + "\n" + Integer.toString(best), 2000, null);
            } else if (scroller == waveTimer) {
                // waveTimer has segments of 76000, 7500 and 500 ms. Index 0 shows the looping
                // title 171, index 1 shows stage tutorials and index 2 adds cannons. Each earlier
                // index marks its segmentVisited entry.
                int segment = waveTimer.segmentIndex;
                if (segment == 0) {
                    setLabel(Strings.getString(171), 4, true, 171);
                    waveTimer.segmentVisited[0] = true;
                } else if (segment == 1) {
                    if (stage == 1) {
                        if (cannonWaves == 0) {
                            if (!gameOver) {
                                showDialog(128, Strings.getString(129), 0, null);
                            }
                        } else if (cannonWaves == 1 && !gameOver) {
                            showDialog(130, Strings.getString(131), 0, null);
                        }
                    } else if (stage == 3 && cannonWaves == 3 && !gameOver) {
                        showDialog(140, Strings.getString(141), 0, null);
                    }
                    waveTimer.segmentVisited[1] = true;
                } else if (segment == 2) {
                    // When index 2 comes without both earlier handlers having run, the timer is
                    // moved to its segment boundary and no cannon is added on this call.
                    if (!waveTimer.segmentVisited[0] || !waveTimer.segmentVisited[1]) {
                        waveTimer.position = waveTimer.segmentBoundary;
                        waveTimer.segmentVisited[0] = true;
                        waveTimer.segmentVisited[1] = true;
                        return waveTimer;
                    }
                    // cannonFlags bits: 0-1 are the cannon type, 4 is misfire, and 8 gives a
                    // second cannon from the fourth wave on.
                    int cannonType = cannonFlags & 3;
                    if (selectedCannon == -1) {
                        selectedCannon = 0;
                    }
                    boolean misfire = (cannonFlags & 4) != 0;
                    boolean twoShot = (cannonFlags & 8) != 0;
                    cannons.addElement(new Cannon(cannonType, misfire));
                    // cannonWaves is read before it is increased, so the value 3 means the fourth
                    // wave.
                    if (twoShot && cannonWaves >= 3) {
                        cannons.addElement(new Cannon(cannonType, misfire));
                    }
                    cannonWaves++;
                }
            } else if (bonusCreature != null && scroller == bonusTimer) {
                // bonusTimer has segments of 34000, 200, 6000 and 200 ms. Index 1 creates a type-5
                // enemy 2 pixels above the creature, and index 2 removes it if it was shown.
                if (scroller.segmentIndex == 1) {
                    bonusCoin = new Enemy(bonusCreature.posX, bonusCreature.posY - 2, 5, false);
                    bonusCoinShown = true;
                } else if (scroller.segmentIndex == 2 && bonusCoinShown) {
                    bonusCoin.remove();
                }
            } else if (scroller == animatedTitleLabel.scroller) {
                if (scroller.segmentIndex == scroller.segmentCount - 1) {
                    showStatus();
                }
            } else if (scroller == spawnTimer) {
                // randomBelow(3) == 0 adds particles at x 25 on the board's bottom row on roughly
                // one pass in three.
                if (Util2.randomBelow(3) == 0) {
                    spawnParticles(particles, 25, boardMaxY, 0, 5);
                }
            } else if (scroller == marqueeContainer.scroller && scroller.segmentIndex == scroller.segmentCount - 1) {
                int type = marqueeContainer.imageRef;
                if (type == 144) {
                    if (!gameOver) {
                        showMessage(145);
                    }
                } else if (type == 143) {
                    if (!gameOver) {
                        showMessage(151);
                    }
                } else if (type == 147) {
                    showMessage(148);
                } else if (!scroller.loop) {
                    showStatus();
                }
            }
            return null;
        }
        // For the overlay's own scroller, direction 1 restarts dialogBody's scroll. Any other
        // direction drops the overlay, and the closed dialog's id chooses what happens next.
        if (scroller.direction == 1) {
            dialogBody.scroller.start(1);
        } else {
            UiElement content = (UiElement) overlay.content;
            overlay = null;
            if (content == dialogPanel) {
                switch (dialogPanel.imageRef) {
                    case 113:
                    case 119:
                        // The stage has already moved forward by the time this dialog closes, so
                        // stage 0 here means the run wrapped after the last stage.
                        if (stage == 0) {
                            reset(true);
                            return GameState.createTransition(this, GameState.mainMenuState, 1, false, null);
                        }
                        reset(true);
                        return openNextScreen(this);
                    case 117:
                    case 123:
                        reset(true);
                        // The loss dialog and the timed-result dialog both leave the stage, going
                        // to the main menu or, in demo mode, to the demo state.
                        return MainMidlet.demoMode == 0
                                ? GameState.createTransition(this, GameState.mainMenuState, 0, false, null)
                                : GameState.createTransition(this, GameState.demoState, 0, false, null);
                    case 121:
                        // When stage 7 was cleared outside gameOver, its result dialog 113
                        // follows. With pendingLevel 7 that uses text 89 and header title 103.
                        // Closing it then takes the stage 0 path to the main menu.
                        if (pendingLevel != -1) {
                            showDialog(113, Strings.getString(pendingLevel + 82), 2000, buildHeader(pendingLevel + 96, loadIcons(pendingLevel)));
                            return null;
                        }
                        reset(true);
                        return GameState.createTransition(this, GameState.mainMenuState, 1, false, null);
                    default: break;
                }
            }
        }
        return null;
    }

    @Override
    public final Object onAction(UiElement element, int prevKey, int key) {
        if (element == menuPanel) {
            // Every key is passed to the description marquee first.
            messageLabel.lookup(prevKey, key);
            if (key != 0) {
                int action;
                boolean isResult;
                // Keys without direction bits and other than 32768 act directly. 1048576 selects
                // action 7, which only closes the shop.
                if ((key & 0xF0000) == 0 && key != 32768) {
                    if (key == 1048576) {
                        isResult = true;
                        action = 7;
                    } else if ((key & 0x3F800000) != 0) {
                        // Number keys are bits 23-29. Shifting down to the lowest bit and taking
                        // the index of the highest bit gives the button index 0..6.
                        action = GraphicsUtil.highestBitIndex((key & 0x3F800000) / 8388608);
                        isResult = true;
                    } else {
                        isResult = false;
                        action = -1;
                    }
                } else {
                    // Direction keys and 32768 go to the grid. The item it returns is a selection
                    // when item[0] is PAIR_TAG and a hover otherwise, and both carry the button
                    // index in item[1].
                    Object[] item = (Object[]) gridPanel.lookup(prevKey, key);
                    if (item != null) {
                        isResult = (item[0] == UiElement.PAIR_TAG);
                        action = (Integer) ((Object[]) item[1])[0];
                    } else {
                        isResult = false;
                        action = -1;
                    }
                }
                if (action != -1) {
                    if (isResult) {
                        // The shop closes after action 7 or a purchase that returns 0. An
                        // unaffordable or locked button leaves it open.
                        if (action == 7 || buyButton(action) == 0) overlay = null;
                    } else {
                        showButtonInfo(action);
                    }
                }
            }
            return UiElement.PAIR_TAG;
        }

        if (element == boardPanel) {
            // The low 15 bits are cleared so that only the key flags are compared below.
            int vec = key & ~0x7FFF;
            if ((vec & 0x3F800000) != 0) {
                int action = GraphicsUtil.highestBitIndex((vec & 0x3F800000) / 8388608);
                // On the board, number keys buy without opening the shop. A shortfall shows
                // message 154 with the button's formatted price.
                if (buyButton(action) == 1) {
                    setLabel(Strings.formatWith(154, GraphicsUtil.formatCurrency(((Integer) buttonData[action][1]).intValue())), 5, false, 154);
                }
            } else if (selectedCannon != -1) {
                if ((vec & 0xF0000) != 0) {
                    int dx;
                    int dy;
                    // Directions map to unit steps that are passed to fire with y first, then x.
                    switch (vec) {
                        case 65536:  dx = -1; dy = 0;  break;
                        case 131072: dx = 1;  dy = 0;  break;
                        case 262144: dx = 0;  dy = -1; break;
                        case 524288: dx = 0;  dy = 1;  break;
                        default:     dx = 0;  dy = 0;  break;
                    }
                    ((Cannon) cannons.elementAt(selectedCannon)).fire(dy, dx);
                } else if (vec == 32768 || vec == 4194304) {
                    if (stage == 1 && !gameOver) {
                        showMessage(175);
                    }
                    // Cycles through the cannons. cannons is non-empty here, since selectedCannon
                    // is -1 whenever it is empty.
                    selectedCannon = (selectedCannon + 1) % cannons.size();
                }
            } else if ((vec & 0xF0000) != 0) {
                int col = cursorCol;
                int row = cursorRow;
                switch (vec) {
                    // In cursor mode, 65536 and 131072 move the row and the other two keys move
                    // the column, wrapping around. From row 0, a 65536 press gives (0 + 6 - 1) % 6
                    // = 5.
                    case 65536:  row = (cursorRow + GRID_ROWS - 1) % GRID_ROWS; break;
                    case 131072: row = (cursorRow + 1) % GRID_ROWS; break;
                    case 262144: col = (cursorCol + GRID_COLS - 1) % GRID_COLS; break;
                    case 524288: col = (cursorCol + 1) % GRID_COLS; break;
                    default: break;
                }
                setCursor(col, row);
            } else if (vec == 32768 || vec == 4194304) {
                // A drop needs both room under the limit and 5 coins. The pickup is centred in the
                // cursor cell, so a 10-wide pickup in a 40-wide cell sits 15 pixels in.
                if (placedCount < extraPellets + 1) {
                    if (coinCount >= 5) {
                        int type = potionArmed ? 3 : foodLevel;
                        int px = cursorX + (cellWidth - Pickup.widths[type]) / 2;
                        int py = cursorY + (cellHeight - Pickup.heights[type]) / 2;
                        dropPickup(px, py, type, false);
                        potionArmed = false;
                        coinCount -= 5;
                    }
                } else if (hintCount == 0) {
                    if (stage == 0) {
                        hintCount++;
                        if (!gameOver) {
                            showMessage(149);
                        }
                    }
                    if (stage == 1 && ((Integer) buttonData[2][0]).intValue() == 1) {
                        hintCount++;
                        if (!gameOver) {
                            showMessage(150);
                        }
                    }
                }
            }
        } else if (overlay != null && element == dialogPanel && overlay.scroller == null) {
            // The dialog can be confirmed only after dialogBody's scroller has left segment 0.
            // Dialog 126 then adds a swimmer and dialog 134 sets coins to 100.
            if (key == 32768 && dialogBody.scroller.segmentIndex != 0) {
                switch (dialogPanel.imageRef) {
                    case 126: spawnSwimmer(0, true); break;
                    case 134: coinCount = 100; break;
                    default: break;
                }
                overlay = null;
            }
            // Key 1048576 on dialog 136 opens the shop on top of it.
            if (dialogPanel.imageRef == 136 && key == 1048576) {
                openShop();
            }
        } else if (MainMidlet.cheatsEnabled && element == cheatPanel) {
            if (key != 0) {
                overlay = null;
                // Clearing the low 20 bits leaves only the high key flags to match. Any key first
                // closes the cheat overlay.
                switch (~0xFFFFF & key) {
                    case -2147483648: pendingExit = true; break;
                    case 4194304: coinCount += 5000; break;
                    case 8388608: spawnSwimmer(0, false); break;
                    case 16777216: spawnSwimmer(1, false); break;
                    case 33554432: spawnSwimmer(2, false); break;
                    case 67108864: if (world == 1) spawnSwimmer(3, false); break;
                    case 134217728: if ((world == 0 && subStage > 1) || world == 2) spawnSwimmer(4, false);
                        else if (world == 1 && subStage > 0) spawnWalker(); break;
                    // In timed mode this moves the stage timer to 3 seconds before its boundary.
                    // Otherwise it ends the stage through pendingResult.
                    case 536870912: if (stageTimer != null) stageTimer.position = stageTimer.segmentBoundary - 3000; else pendingResult = true; break;
                    case 1073741824: if (waveTimer != null) waveTimer.position = waveTimer.segmentBoundary; break;
                    default: break;
                }
            }
        } else if (key == 32768 && overlay != null && overlay.scroller != null
                && overlay.scroller.playbackSpeed == 0 && dialogBody.scroller.segmentIndex != 0) {
            dialogBody.scroller.playbackSpeed = 0;
            overlay.scroller.start(-1);
        }
        return null;
    }

    @Override
    public final GameState fallbackState(int prevKey, int key) {
        // Key 9 pushes the pause menu. Every other key returns null.
        return key == 9 ? GameState.createTransition(this, GameState.pauseMenuState, 0, true, null) : null;
    }

    @Override
    public final GameState dispatch(int ms, int input, Object subResult) {
        if (input == 9) {
            // The pause transition is returned before any timer advances, so paused time does not
            // count.
            return GameState.createTransition(this, GameState.pauseMenuState, 0, true, null);
        }
        if (input == 1048576) {
            openShop();
        } else if (MainMidlet.cheatsEnabled && input == 2097152) {
            overlay = UiElement.createFrame(cheatPanel, 1, 0, this, 0, 0);
        }
        if (stageTimer != null) {
            // Whole seconds left before and after advancing. The text changes only when the second
            // changes, so with a total of 300000 ms, going from position 1500 to 2100 turns 298
            // into 297.
            int previousRemaining = (stageTimer.totalLength - stageTimer.position) / 1000;
            stageTimer.advance(ms);
            int remaining = (stageTimer.totalLength - stageTimer.position) / 1000;
            if (previousRemaining != remaining) {
                statusText = Util2.formatTime(remaining);
                if (shownLabel == titleLabel && titleLabel.imageRef == 14) {
                    showStatus();
                }
            }
        }
        if (waveTimer != null) {
            waveTimer.advance(ms);
        }
        idleTimer.advance(ms);
        spawnTimer.advance(ms);
        // Enemies are collected by the cursor only in cursor mode. Enemies in state 6 are skipped.
        if (selectedCannon == -1) {
            for (int i = 0; i < enemies.size(); i++) {
                Enemy e = (Enemy) enemies.elementAt(i);
                if (e.state != 6) {
                    checkHit(e);
                }
            }
            if (bonusCoin != null) {
                checkHit(bonusCoin);
            }
        }
        for (int i = 0; i < 12; i++) {
            Actor a = actors[i];
            if (a != null) a.update(ms);
        }
        tickList(enemies, ms);
        tickList(pickups, ms);
        tickList(swimmers, ms);
        tickList(props, ms);
        tickList(cannons, ms);
        tickList(walkers, ms);
        tickList(extras, ms);
        int removed = 0;
        // Each queued effect loses ms of life, and an expired entry moves effectHead forward one
        // slot.
        for (int i = 0, queued = (effectTail - effectHead + 40) % 40; i < queued; i++) {
            short[] e = effects[(effectHead - removed + i) % 40];
            e[0] -= ms;
            if (e[0] <= 0) { effectHead = (effectHead + 1 + 40) % 40; removed++; }
        }
        updateParticles(particles, ms);
        // A pending result wins over a pending exit, and only one of them turns into a dialog per
        // pass.
        if (pendingResult) {
            pendingResult = false;
            MainMidlet.sendEvent(131074);
            // The stage index before advancing, or -1 after gameOver, which picks the generic
            // result text.
            int cleared = !gameOver ? stage : -1;
            String body;
            int dialogId;
            UiElement header;
            // Finishing stage 7 calls setStage(8), which wraps to 0 and sets gameOver. Dialog 121
            // then shows, and pendingLevel remembers 7 for the follow-up dialog.
            if (stage == 7) {
                pendingLevel = cleared;
                setStage(stage + 1, true);
                body = Strings.getString(122);
                dialogId = 121;
                header = null;
            } else {
                setStage(stage + 1, true);
                if (cleared != -1) {
                    body = Strings.getString(cleared + 82);
                    header = buildHeader(cleared + 96, loadIcons(cleared));
                    dialogId = 113;
                } else {
                    body = Strings.getString(120);
                    dialogId = 119;
                    header = null;
                }
            }
            showDialog(dialogId, body, 2000, header);
        } else if (pendingExit) {
            pendingExit = false;
            // Outside gameOver, stage 0 offers dialog 126, which restarts with a swimmer when
            // confirmed. Every other case is the loss dialog 117, which returns to a menu when
            // closed.
            if (!gameOver && stage == 0) {
                showDialog(126, Strings.getString(127), 0, null);
            } else {
                MainMidlet.sendEvent(131075);
                showDialog(117, Strings.getString(118), 2000, null);
            }
        } else if (coinCount == 0 && stage == 0 && overlay == null && !gameOver) {
            showDialog(134, Strings.getString(135), 0, null);
        }
        return this;
    }

    @Override
    public final void onEnter(Object param, GameState from) {
        // Coming back from pause keeps every list, timer and counter as they were.
        if (from == GameState.pauseMenuState) return;

        boolean[] savedActors = (boolean[]) param;
        // In timed mode, the stage jumps to the last sub-stage of world savedSlot, so slot 1 gives
        // stage 7. The old stage is stored in savedSlot for reset to restore. A demo uses
        // demoDuration seconds instead of slotMinutes.
        if (savedSlot != -1) {
            if (MainMidlet.demoMode != 0) {
                stageTimer = new Timeline(GameState.gameScreen, new int[]{MainMidlet.demoDuration * 1000}, false);
            } else {
                stageTimer = new Timeline(GameState.gameScreen, new int[]{slotMinutes[savedSlot] * 60000}, false);
            }
            int tmp = stage;
            setStage((savedSlot + 1) * 4 - 1, false);
            savedSlot = tmp;
            statusText = Util2.formatTime(stageTimer.totalLength / 1000);
            coinCount = 200;
        } else {
            statusText = Strings.formatString(142, new String[]{Integer.toString(world + 1), Integer.toString(subStage + 1)});
            coinCount = 200;
        }
        cannonFlags = stageCannonFlags[stage];
        if (cannonFlags != -1) {
            // Only stages with cannons get a wave timer, with segments of 76000, 7500 and 500 ms.
            waveTimer = new Timeline(this, new int[]{76000, 7500, 500}, false);
        }
        cannonWaves = 0;
        weaponLevel = 0;
        // With no mask passed in, actors 0..stage-1 are enabled, so stage 3 starts with actors 0,
        // 1 and 2.
        if (savedActors == null) {
            savedActors = new boolean[12];
            for (int i = 0; i < stage; i++) savedActors[i] = true;
        }
        showStatus();
        overlay = null;
        placedCount = 0;
        potionArmed = false;
        hintCount = 0;
        extraPellets = 0;
        foodLevel = 0;
        eggPieces = 0;
        selectedCannon = -1;
        warned = false;
        tutorialShown = false;
        starvedSwimmerHints = 0;
        starvedWalkerHints = 0;
        potionHints = 0;
        headerAnimating = false;
        pendingWave = null;
        slowCoins = false;
        bonusTimer = null;
        bonusCreature = null;
        bonusCoin = null;
        bonusCoinShown = false;
        pendingResult = false;
        pendingExit = false;
        if (savedActors != null) {
            for (int i = 0; i < 12; i++) {
                if (!savedActors[i]) continue;
                Actor a;
                switch (i) {
                    case 0:
                    case 1:
                    case 4:
                    case 6:
                    case 10:
                        a = new Creature(i);
                        break;
                    case 2:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                        a = new Vehicle(i);
                        break;
                    default:
                        a = null;
                        break;
                }
                actors[i] = a;
                switch (i) {
                    case 1:
                        // Actor 1 drives the bonus coin through bonusTimer, actor 8 is the target
                        // where addEffect releases caught swimmers, and actor 9 sets slowCoins.
                        bonusCreature = (Creature) a;
                        bonusTimer = new Timeline(GameState.gameScreen, new int[]{34000, 200, 6000, 200}, true);
                        break;
                    case 8:
                        pendingWave = (Vehicle) a;
                        break;
                    case 9:
                        slowCoins = true;
                        break;
                    default: break;
                }
            }
        }
        loaded = false;
        new UpdateThread(this).start();
        // Busy-waits in 25 ms steps until the canvas is running and loadAllImages has set loaded,
        // because the code below needs the sprite sheets and buttonData.
        while (!GameCanvas.running || !loaded) {
            try { Thread.sleep(25L); } catch (Exception ignored) {}
        }
        // Record field (3, 0, 0) counts stage entries and is increased and written on each entry.
        MainMidlet.spareCount = RecordData.readField(3, 0, 0) + 1;
        RecordData.writeField(3, 0, 0, MainMidlet.spareCount);
        setCursor(1, 1);
        for (int i = 0; i < 2; i++) {
            // The two starting swimmers begin in mode 2, not dropped in.
            spawnSwimmer(0, true);
        }
        spawnParticles(particles, 25, boardMaxY, 0, 5);
        if (waveTimer != null) {
            waveTimer.start(1);
            if (stage == 1) {
                // Stage 1 starts its wave timer 34000 ms in, so the first wave segment ends after
                // 76000 - 34000 = 42000 ms.
                waveTimer.position += 34000;
            }
        }
        if (stageTimer != null) {
            stageTimer.start(1);
        }
        if (bonusTimer != null) {
            bonusTimer.start(1);
        }
        // The opening marquee depends on the stage: 143 for stage 0, 144 for 1, 146 for 4, and 147
        // for stage 3 in timed mode.
        int msg = (stage == 0) ? 143 : ((stage == 1) ? 144 : ((stage == 4) ? 146 : ((stage == 3 && stageTimer != null) ? 147 : -1)));
        if (msg != -1 && !gameOver) {
            showMessage(msg);
        }
        // Dialog 111 shows on the first entry ever, because the flag in record field (1, 0, 0) is
        // written before it appears.
        if (!RecordData.readFlag(1, 0, 0)) {
            RecordData.writeField(1, 0, 0, 1);
            showDialog(111, Strings.getString(112), 2000, null);
        }
    }

    @Override
    public final void drawScene(Graphics g) {
        // With flags[0] set, a black band bannerHeight tall is drawn. Otherwise the world backdrop
        // is anchored to the bottom-left corner.
        if (flags[0]) {
            g.setColor(0);
            g.fillRect(0, height - 1 - bannerHeight, width, bannerHeight);
        } else {
            g.drawImage(boardBackground, 0, height, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /** frees the stage state and the sprite sheets; `dropBackground` also
     * frees the backdrop. */
    public final void reset(boolean dropBackground) {
        try {
            for (int i = 0; i < 12; i++) {
                actors[i] = null;
            }
            enemies.removeAllElements();
            pickups.removeAllElements();
            swimmers.removeAllElements();
            props.removeAllElements();
            cannons.removeAllElements();
            walkers.removeAllElements();
            extras.removeAllElements();
            particles.removeAllElements();
            reserved.removeAllElements();
            activeActors.removeAllElements();
            buttonData = null;
            // A non-null stageTimer marks timed mode. The stage held in savedSlot is restored and
            // savedSlot goes back to -1, so the next onEnter runs a normal stage.
            if (stageTimer != null) {
                stageTimer = null;
                setStage(savedSlot, false);
                savedSlot = -1;
            }
            waveTimer = null;
            overlay = null;
            effectHead = 0;
            effectTail = 0;
            for (int i = 0; i < 3; i++) flags[i] = false;
            iconPanel = null;
            // Which sprite caches are dropped is decided in releaseImages. dropBackground also
            // clears the backdrop so the next world loads its own.
            releaseImages(dropBackground);
            MusicPlayer.stop();
        } catch (Exception ignored) {}
    }

    @Override
    public final boolean paintPanel(Graphics g, UiElement element) {
        if (element == headerLeft) {

            return false;

        }

        if (element == headerCounter) {
            g.drawImage(headerImage, 0, 0, 0);
            // Digits are drawn right to left from 2 pixels inside the right edge, 6 pixels apart,
            // each taken from an 8-pixel-high row of image 11. 205 draws 5, 0 and 2, and the
            // do-while still draws a single 0 when coins are 0.
            int v = coinCount;
            int rightX = element.width - 1 - 1;
            Image digits = ResourceManager.getImage(11);
            do {
                int digit = v % 10;
                v /= 10;
                rightX -= 6;
                GraphicsUtil.drawImageClipped(g, digits, rightX, 5, 6, 8, 0, digit * 8);
            } while (v != 0);
            return true;
        }

        if (element == boardPanel) {
            Image bg = ResourceManager.getImage(15);
            // The background is offset by up to 50 pixels as idleTimer runs through its 3000 ms
            // segment.
            GraphicsUtil.drawImageClipped(g, bg, 0, 0, width, bg.getHeight(), idleTimer.offset * 50 / idleTimer.segmentLength, 0);
            if (bonusCreature != null) {
                bonusCreature.draw(g);
                if (bonusCoin != null) bonusCoin.draw(g);
            }
            // Layers go bottom to top: walkers, pickups, swimmers, props, extras, cannons, slot
            // actors, enemies, effects and particles.
            drawLayers(g, walkers);
            drawLayers(g, pickups);
            drawLayers(g, swimmers);
            drawLayers(g, props);
            drawLayers(g, extras);
            drawLayers(g, cannons);
            for (int i = 0; i < 12; i++) {
                Actor a = actors[i];
                // The bonus creature was already drawn under the other layers.
                if (a != null && a != bonusCreature) a.draw(g);
            }
            drawLayers(g, enemies);
            for (int i = 0; i < (effectTail - effectHead + 40) % 40; i++) {
                short[] e = effects[(effectHead + i) % 40];
                int fIdx = (300 - e[0]) * e[5] / 300;
                GraphicsUtil.drawImageClipped(g, ResourceManager.getImage(e[6]), e[1], e[2], e[3], e[4], 0, fIdx * e[4]);
            }
            drawParticles(particles, g);
            // The cursor frame, centre dot and armed potion appear only in cursor mode.
            if (selectedCannon == -1) {
                int x = cursorX;
                int y = cursorY;
                int w = cellWidth / 3;
                int h = cellHeight / 3;
                g.setColor(0x626262);
                drawFrame(g, x, y, w, h, cellWidth, cellHeight);
                g.setColor(0xFFFFFF);
                drawFrame(g, x + 1, y + 1, w - 1, h - 1, cellWidth - 2, cellHeight - 2);
                int bx = cursorOffsetX + x - 1;
                int by = cellHeight / 2 + y - 1;
                // The centre dot is 2 pixels per side, or 3 when the cell size on that axis is
                // odd.
                g.fillRect(bx, by, cellWidth % 2 + 2, cellHeight % 2 + 2);
                if (potionArmed) {
                    g.drawImage(Pickup.images[3][0], bx, by, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public final boolean paintCell(Graphics g, UiElement list, int index, int sel, boolean highlight, int cell_w, int cell_h) {
        if (list == gridPanel) {
            if (index != -1) {
                Object[] btn = buttonData[index];
                // Buyable buttons use the lower 18-pixel band of image 8 and show their icon.
                // Locked or capped buttons use the upper band with no icon.
                boolean available = ((Integer) btn[0]).intValue() == 1;
                int srcY = available ? 18 : 0;
                GraphicsUtil.drawImageClipped(g, ResourceManager.getImage(8), 0, 0, cell_w, 18, 0, srcY);
                g.setFont(GameCanvas.font);
                g.setColor(0xFFFFFF);
                // Button numbers are shown starting at 1 below the icon, matching the number keys
                // that buy index 0..6.
                g.drawString(Integer.toString(index + 1), cell_w / 2, 18, Graphics.TOP | Graphics.HCENTER);
                if (available) {
                    drawCountedImage((Image) btn[4], index, g, cell_w, 18, 0);
                }
                if (highlight) {
                    g.drawImage(ResourceManager.getImage(9), 0, 0, 0);
                }
            }
        } else if (list == headerLeft) {
            // Top-bar cells use the same background bands but draw the icon stored in slot 3.
            Object[] btn = buttonData[index];
            boolean available = ((Integer) btn[0]).intValue() == 1;
            int srcY = available ? 18 : 0;
            GraphicsUtil.drawImageClipped(g, ResourceManager.getImage(8), 0, 0, cell_w, cell_h, 0, srcY);
            if (available) {
                drawCountedImage((Image) btn[3], index, g, cell_w, cell_h, 0);
            }
        }
        return true;
    }
}
