/*
 * Runs the game's front-end menus as one state machine: main menu, sound and volume settings, text
 * pages, team picker, the season hub with round menu, standings and tactics, match speed, kickoff
 * confirmation, match result, season end, save dialog and popups. switchState builds a state's
 * widgets, tick polls their keys each frame and calls goToState, and goToState tears down the
 * current state, storing any menu values, before building the next. The constructor reads sound,
 * volume and speed from a record in the same order saveState writes them, and the game itself is
 * saved and loaded through a second record. onShow must run before any state is built, since it
 * creates the message box and fonts that every state uses; onHide releases them again.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen whose integer state selects which widgets are built and which keys are polled; most
 * transitions pass through goToState so teardown always precedes the next build.
 */
public final class ConfigScreen extends Screen {
    // Whether the game data has been created
    private boolean initialized = false;

    /**
     * Title strip at the top of the screen. States set its text, and items[1] is read back as the
     * current title, both for the dialog frame title and as the match title. It is created in
     * onShow before switchState runs and removed in onHide.
     */
    private TextBox messageBox;
    /**
     * Left soft key. It is null after removeCancelMenu, so only states that called addCancelMenu
     * may poll it.
     */
    private SoftKey cancelMenu;
    /**
     * Right soft key, created by addConfirmMenu and nulled by removeConfirmMenu.
     */
    private SoftKey confirmMenu;
    /**
     * Actors added by addWidget. All of them are detached together by clearWidgets and updated
     * together by updateWidgets.
     */
    private Vector widgets;
    /**
     * Team index of the current round's opponent, set by selectRound. It is used as the badge
     * sprite frame and passed to setupMatch.
     */
    private int opponentIndex;
    private Team opponentTeam;
    /**
     * 0 or 1, the chosen entry of the two-item sound option. 1 makes the constructor switch sound
     * off at startup.
     */
    int soundOff;
    /**
     * Index 0..9 into the volume options "1".."10". The player volume is (volumeLevel + 1) * 10,
     * so the default 5 gives 60.
     */
    private int volumeLevel;
    /**
     * Main menu cursor kept across visits so state 0 reopens on the last chosen item.
     */
    private int menuCursor;
    /**
     * Chooses what state 14 shows: 0 records and displays the result, 1 goes straight to the save
     * dialog with its two-option variant.
     */
    public int subState;
    public int homeGoals;
    public int awayGoals;
    /**
     * Team chosen in state 5, or -1 when the picker was cancelled. Phase 1 of state 8 reads it.
     */
    private int selectedIndex;
    /**
     * Team entry to disable in the picker. When it is 0 or more, the picker preselects the next
     * team, wrapping: with 20 teams and lastPick 19 the preselection is 0.
     */
    private int lastPick;
    /**
     * Step within state 8: 0 loads the league and opens the picker, 1 shows the new-season intro,
     * 2 shows the round menu, 4 shows the intro after loading a save.
     */
    private int phase;
    private int roundMenuCursor;
    private League league;
    private int tacticY;
    /**
     * Round title captured from the message box when a match is started, reused as the heading of
     * the speed panel.
     */
    private String pendingTitle;
    /**
     * Index 0..4 into both the five speed options and speedSteps.
     */
    private int matchSpeed;
    private static int[] speedSteps;
    /**
     * Counts confirms in state 13, which needs two: the first shows a second page, the second
     * starts the match.
     */
    private int confirmCount;
    /**
     * Value handed to changeScreen when the match starts; state 8 sets it to 14.
     */
    private int nextState;
    /**
     * Guards state 14 so its result is recorded and the round advanced once, even if the state is
     * rebuilt, for example by onShow.
     */
    private boolean resultRecorded;
    /**
     * Step of the season-end state 18: 0 shows the final message, 1 shows a one-item menu.
     */
    private int tabPhase;
    private int lastMenuPos;
    /**
     * Row of the save dialog's option table: 0 has three options including a return to the round
     * menu, 1 has only two.
     */
    private int variant;
    /**
     * State the popup returns to on confirm.
     */
    private int returnState;
    private int panelWidth;
    private int panelHeight;
    private int padX;
    private int padY;
    /**
     * Font and wrapped lines for the popup's text box, set by showPopup and cleared when state 26
     * is left.
     */
    private Object[] popupArgs;

    public ConfigScreen() throws IOException {
        this.widgets = new Vector();
        this.menuCursor = 0;
        this.soundOff = 0;
        this.volumeLevel = 5;
        this.matchSpeed = 2;
        DataInputStream stream = null;
        try {
            // A missing record gives null and keeps the defaults.
            stream = readRecord("ch_LFP2009CFG");
            if (stream != null) {
                // The read order must match saveState. Any exception leaves the defaults in place:
                // sound on, volume level 5, speed 2.
                this.soundOff = stream.readInt();
                this.volumeLevel = stream.readInt();
                this.matchSpeed = stream.readInt();
            }
        } catch (Exception ex) {
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        if (MainCanvas.world != null) {
            // Sound is assumed on at startup, so it is toggled only when the stored setting is off
            // and the player is active.
            if (this.soundOff == 1 && MainCanvas.world.active) {
                MainCanvas.world.toggle();
            }
            MainCanvas.world.setVolume((this.volumeLevel + 1) * 10);
        }
    }

    /**
     * Writes the three settings in the order the constructor reads them back; any change here must
     * be mirrored there.
     */
    public final void saveState(final DataOutputStream stream) throws IOException {
        stream.writeInt(this.soundOff);
        stream.writeInt(this.volumeLevel);
        stream.writeInt(this.matchSpeed);
    }

    // Builds the widgets of the given state
    private void switchState(final int newState) {
        // Collects garbage before building, since the previous state's widgets were just released.
        System.gc();
        this.state = newState;
        // Label used by state 8's inner switch to leave both switches and still reach the redraw
        // flag at the end.
        outer:
        switch (this.state) {
            // Main menu. Game data, opponent and league are reset so a new or loaded game starts
            // clean. Items map to tick choices 0..5: new season, load, settings, a text page, the
            // text page of state 4, and exit.
            case 0: {
                this.clearScene();
                data.reset();
                this.opponentTeam = null;
                this.league = null;
                this.redraw(true);
                (this.menu = new Menu(this, new String[]{this.text(15), this.text(16), this.text(0), this.text(1), this.text(17), this.text(12)}, this.font(7), 143)).cursor = this.menuCursor;
                this.menu.setPosition(88, 108, 3);
                this.menu.show();
                this.messageBox.setText(this.text(13));
                break;
            }
            case 2: {
                // drawFrame records the frame bounds that frameY below reads, so it must come
                // first.
                this.drawFrame(10, 56, 154, 82, this.text(0));
                (this.menu = new Menu(this, new String[]{this.text(39), this.text(42)}, new String[][]{{this.text(40), this.text(41)}, {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}}, this.font(7), 71)).setValue(0, this.soundOff);
                this.menu.setValue(1, this.volumeLevel);
                this.menu.setPosition(88, frameY + 37, 17);
                this.menu.show();
                this.addWidget(this.menu);
                this.addConfirmMenu();
                break;
            }
            // Shows whatever text the caller queued with TextBox.addText before entering this
            // state, titled with the current message box text.
            case 3: {
                this.showDialog(TextBox.build());
                this.addConfirmMenu();
                break;
            }
            // Unlike state 3, this state queues its own text before building the dialog.
            case 4: {
                TextBox.addText(this.loadText(0), 125);
                this.showDialog(TextBox.build());
                this.addConfirmMenu();
                break;
            }
            // Team picker: one column holding every team name, confirmed or cancelled by soft
            // keys.
            case 5: {
                final int count = data.teamCount;
                final String[][] names = new String[1][count];
                for (int i = 0; i < count; ++i) {
                    names[0][i] = data.teams[i].name;
                }
                (this.menu = new Menu(this, -1, 0, new String[]{null}, names, this.font(7))).setPosition(88, 98, 17);
                // Disabling the last pick and moving the preselection past it keeps a disabled
                // entry from being the starting choice.
                if (this.lastPick >= 0) {
                    this.menu.columns[0].enabled[this.lastPick] = false;
                    this.menu.setValue(0, (this.lastPick + 1) % count);
                }
                this.menu.show();
                this.addConfirmMenu();
                this.addCancelMenu();
                break;
            }
            case 7: {
                this.messageBox.setText(this.text(3));
                // Vertical position shared by prepareTacticArea and drawTactic, and reused when
                // onSelect redraws the tactic.
                this.tacticY = 118;
                this.loadImages(9, 10);
                this.prepareTacticArea(this.tacticY);
                this.drawTactic(119, this.tacticY, gfx);
                break;
            }
            // Season hub. It first checks for a finished season: when the round counter has
            // reached roundCount, a sound plays, the season-end steps are reset and state 18 takes
            // over.
            case 8: {
                try {
                    if (this.league != null && this.league.round == this.league.roundCount) {
                        if (MainCanvas.world != null) {
                            MainCanvas.world.play(2, 1);
                        }
                        this.tabPhase = 0;
                        this.lastMenuPos = 0;
                        this.goToState(18);
                        return;
                    }
                    switch (this.phase) {
                        case 0: {
                            // Phase 0: loads the league, then opens the picker with resumeState 8
                            // so that confirming there returns here in phase 1.
                            canvas.fullRedraw = false;
                            canvas.beginLoading();
                            this.loadPack("1d");
                            data.loadLeague("1d_league.bin", "ch_LFP2009_1D_LEAGUE");
                            this.league = data.competition;
                            canvas.endLoading();
                            ++this.phase;
                            this.roundMenuCursor = 0;
                            this.lastPick = -1;
                            this.resumeState = this.state;
                            this.goToState(5);
                            return;
                        }
                        case 1: {
                            // -1 means the picker was cancelled, so the season is abandoned for
                            // the main menu.
                            if (this.selectedIndex == -1) {
                                this.goToState(0);
                                break;
                            }
                            // Fixes the player's team before the intro text reads its name and
                            // goal.
                            selectTeam(this.selectedIndex);
                            this.messageBox.setText(this.text(15));
                            TextBox.add(this.wrap(fill(format(23, this.league.title), data.myTeam.name), bodyFont, 125));
                            TextBox.newLine();
                            TextBox.add(this.wrap(this.league.description, bodyFont, 125));
                            TextBox.newLine();
                            TextBox.add(this.wrap(format(24, describeGoal()), bodyFont, 125));
                            TextBox.add(labelFont);
                            TextBox.newLine();
                            TextBox.add(this.text(28));
                            this.showMessage(this.text(22), TextBox.build());
                            this.addConfirmMenu();
                            break outer;
                        }
                        case 2: {
                            // Phase 2: the round menu. Its five items map to standings, tactics,
                            // play, settings and a text page.
                            this.menu = new Menu(this, 0, new String[]{this.text(19), this.text(3), this.text(18), this.text(0), this.text(1)}, this.font(7));
                            // Sets the opponent and the player's side, and puts the round title
                            // into the message box, which starting a match later captures.
                            this.selectRound(this.league.round);
                            this.menu.cursor = this.roundMenuCursor;
                            this.menu.setPosition(88, 108, 3);
                            this.menu.show();
                            this.addCancelMenu();
                            break outer;
                        }
                        // Phase 4: resume intro after loading. round is zero-based, so a saved
                        // round of 3 is shown as 4.
                        case 4: {
                            this.roundMenuCursor = 0;
                            this.messageBox.setText(this.league.title);
                            TextBox.add(this.wrap(fill(fill(format(30, this.league.title), "" + (this.league.round + 1)), data.myTeam.name), bodyFont, 125));
                            TextBox.newLine();
                            TextBox.add(this.wrap(this.league.description, bodyFont, 125));
                            TextBox.newLine();
                            TextBox.add(this.wrap(format(24, describeGoal()), bodyFont, 125));
                            TextBox.add(labelFont);
                            TextBox.newLine();
                            TextBox.add(this.text(28));
                            this.showMessage(this.text(29), TextBox.build());
                            this.addConfirmMenu();
                            break outer;
                        }
                        default:
                            break outer;
                    }
                    // Reached only after cancelling the picker: goToState has already built the
                    // main menu, so nothing else is done here.
                    return;
                }
                catch (Exception ignore) {
                    // An exception skips the rest of the phase but still marks the canvas dirty
                    // below. A failed load in phase 0 leaves no league: the loading screen ends
                    // and the main menu comes back.
                    if (this.league == null) {
                        canvas.endLoading();
                        this.goToState(0);
                        return;
                    }
                    break;
                }
            }
            // Standings list with the cursor scrolled to the player's row, so the player's own
            // position is visible at once.
            case 10: {
                this.messageBox.setText(this.text(19));
                (this.menu = new Menu(this, this.league.standingsText(), this.font(7), 143)).cursor = this.league.standings[data.myTeamIndex].position;
                this.menu.scrollToCursor();
                this.menu.setPosition(88, 112, 3);
                this.menu.show();
                this.addCancelMenu();
                break;
            }
            case 12: {
                // Goals of -1 draw the pre-match layout with both badges and names.
                this.drawMatchPanel(this.pendingTitle, -1, -1, 57);
                this.drawFrame(17, 110, 140, 73, null);
                this.menu = new Menu(this, new String[]{this.text(43)}, new String[][]{{this.text(44), this.text(45), this.text(46), this.text(47), this.text(48)}}, this.font(7), 41);
                this.centerMenu();
                this.menu.setValue(0, this.matchSpeed);
                this.menu.show();
                this.addWidget(this.menu);
                this.addCancelMenu();
                this.addConfirmMenu();
                break;
            }
            case 13: {
                // Reset so each kickoff starts on the first of its two pages.
                this.confirmCount = 0;
                TextBox.add(labelFont);
                TextBox.addText(this.loadText(3), 125);
                this.showMessage(this.text(63), TextBox.build());
                this.addConfirmMenu();
                break;
            }
            // Result screen. Because the round is advanced before the title is built, formatRound
            // gets the 1-based number: playing round 0 makes round 1, and "1" is shown.
            case 14: {
                switch (this.subState) {
                    case 0: {
                        if (!this.resultRecorded) {
                            this.league.recordResult(this, this.homeGoals, this.awayGoals);
                            ++this.league.round;
                            this.resultRecorded = true;
                        }
                        this.drawMatchPanel(this.text(20) + " " + formatRound(this.league.round), this.homeGoals, this.awayGoals, 90);
                        this.addConfirmMenu();
                        break;
                    }
                    case 1: {
                        this.variant = 1;
                        this.goToState(19);
                        return;
                    }
                    default:
                        break;
                }
                break;
            }
            // Season end. position is zero-based, so it is shown plus one. A position at or under
            // the team's goal picks title 33, otherwise title 34: with goal 3, a position of 2
            // earns title 33.
            case 18: {
                this.messageBox.setText(this.text(31));
                switch (this.tabPhase) {
                    case 0: {
                        final byte position = this.league.standings[data.myTeamIndex].position;
                        TextBox.add(this.wrap(fill(format(32, describeGoal()), "" + (position + 1)), bodyFont, 125));
                        TextBox.newLine();
                        TextBox.add(this.wrap(this.text(33), bodyFont, 125));
                        TextBox.newLine();
                        TextBox.add(labelFont);
                        TextBox.add(this.wrap(this.text(35), labelFont, 125));
                        if (position <= data.myTeam.goal) {
                            this.showMessage(this.text(33), TextBox.build());
                            break;
                        }
                        this.showMessage(this.text(34), TextBox.build());
                        break;
                    }
                    case 1: {
                        // Tab 1: a one-item menu leading to the standings.
                        this.drawFrame(26, 61, 123, 92, this.text(0));
                        (this.menu = new Menu(this, new String[]{this.text(19)}, this.font(7), 51)).setPosition(88, frameY + 37, 17);
                        this.menu.cursor = this.lastMenuPos;
                        this.menu.show();
                        this.addWidget(this.menu);
                        break;
                    }
                    default:
                        break;
                }
                this.addConfirmMenu();
                break;
            }
            // Save dialog. The frame height adds the text height, one font height per option, 10
            // between them and 12 padding top and bottom, and the frame is centred on y 109: a
            // height of 80 gives a top of 69.
            case 19: {
                final GameFont wrapFont = bodyFont;
                final String[][] options = {{this.text(9), this.text(10), this.text(11)}, {this.text(9), this.text(10)}};
                final String[] lines = this.wrapResource(8, wrapFont, 112);
                final int height = wrapFont.measureHeight(lines) + options[this.variant].length * this.font(7).getHeight() + 10 + 12 + 12;
                this.drawFrame(22, 109 - (height >> 1), 132, height, null);
                // Text box inset 10 pixels at the sides and 12 at top and bottom, matching the
                // padding in the height.
                this.addWidget(new TextBox(this, frameX + 10, frameY + 12, frameWidth - 10 - 10, frameHeight - 12 - 12, 17, 0, new Object[]{wrapFont, lines}));
                this.menu = new Menu(this, 0, options[this.variant], this.font(7));
                // The menu sits 12 pixels above the frame bottom, under the text.
                this.menu.setPosition(88, frameY + frameHeight - this.menu.height - 12, 17);
                this.menu.show();
                this.addWidget(this.menu);
                break;
            }
            case 26: {
                // Centres the panel in a 176 by 205 area, since subtraction binds tighter than the
                // shift: 132 by 79 gives x 22 and y 63.
                this.drawFrame(176 - this.panelWidth >> 1, 205 - this.panelHeight >> 1, this.panelWidth, this.panelHeight, null);
                final TextBox box;
                (box = new TextBox(this, frameX + this.padX, frameY + this.padY, frameWidth - this.padX - this.padX, frameHeight - this.padY - this.padY, 17, 0, this.popupArgs)).center();
                this.addWidget(box);
                this.addConfirmMenu();
                break;
            }
            default:
                break;
        }
        // Every build path that reaches here asks the canvas for a full repaint.
        canvas.fullRedraw = true;
        System.gc();
    }

    /**
     * Polls the current state's widgets once per frame. Each state checks its inputs in a fixed
     * order, and the first one that fires triggers a transition and returns.
     */
    public final void tick() {
        switch (this.state) {
            case 0: {
                final int choice;
                // update returns the chosen index, or a negative value when nothing was chosen
                // this frame.
                if ((choice = this.menu.update()) >= 0) {
                    this.menuCursor = this.menu.cursor;
                }
                switch (choice) {
                    case 0: {
                        this.phase = 0;
                        this.goToState(8);
                        return;
                    }
                    // Load: reads the saved game, loads the league pack and opens the season hub
                    // in phase 4. A missing record or any failure ends loading and falls through
                    // to popup 71, which returns to this menu.
                    case 1: {
                        try {
                            final DataInputStream dataInputStream;
                            if ((dataInputStream = readRecord("ch_LFP2009GAM")) != null) {
                                canvas.beginLoading();
                                this.loadPack("1d");
                                data.load(dataInputStream);
                                this.league = data.competition;
                                dataInputStream.close();
                                canvas.endLoading();
                                drawTeamBadge();
                                this.phase = 4;
                                this.goToState(8);
                                return;
                            }
                        }
                        catch (Exception ex) {
                            canvas.endLoading();
                        }
                        this.showPopup(71, this.state);
                        return;
                    }
                    case 2: {
                        this.goToState(2);
                        return;
                    }
                    case 3: {
                        // Queues text 1 for state 3 to display.
                        TextBox.addText(this.loadText(1), 125);
                        this.goToState(3);
                        return;
                    }
                    case 4: {
                        this.goToState(4);
                        return;
                    }
                    case 5: {
                        // Exit ends the application.
                        canvas.midlet.destroyApp(false);
                        return;
                    }
                    default:
                        return;
                }
            }
            case 2: {
                this.updateWidgets();
                // Confirm leaves the settings. goToState stores the menu values on the way out.
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            case 3: {
                this.updateWidgets();
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            case 4: {
                this.updateWidgets();
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            // The picker reports the chosen team to resumeState on confirm, and -1 to
            // previousState on cancel. Both are state 8 when it comes from phase 0.
            case 5: {
                this.menu.update();
                if (this.confirmMenu.update() >= 0) {
                    this.selectedIndex = this.menu.getValue(0);
                    this.goToState(this.resumeState);
                    return;
                }
                if (this.cancelMenu.update() >= 0) {
                    this.selectedIndex = -1;
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            case 7: {
                if (this.menu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            case 8: {
                // Round menu choices are handled only when a menu is present.
                if (this.menu != null) {
                    final int choice;
                    if ((choice = this.menu.update()) >= 0) {
                        this.roundMenuCursor = choice;
                    }
                    switch (choice) {
                        case 0: {
                            this.goToState(10);
                            return;
                        }
                        case 1: {
                            this.goToState(7);
                            return;
                        }
                        case 2: {
                            // Starting a match: phase 2 is kept so the hub reopens on the round
                            // menu after the result.
                            this.phase = 2;
                            this.pendingTitle = (String) this.messageBox.items[1];
                            // resumeState 13 makes confirming the speed in state 12 go on to the
                            // kickoff confirmation. resultRecorded is cleared so that state 14
                            // records this match's result.
                            this.nextState = 14;
                            this.resumeState = 13;
                            this.resultRecorded = false;
                            this.goToState(12);
                            return;
                        }
                        case 3: {
                            this.goToState(2);
                            return;
                        }
                        case 4: {
                            TextBox.addText(this.loadText(2), 125);
                            this.goToState(3);
                            return;
                        }
                        default:
                            break;
                    }
                }
                // In the intro phases, confirm moves to the round menu by rebuilding state 8
                // through goToState, which first clears the message.
                if (this.phase == 1 || this.phase == 4) {
                    this.updateWidgets();
                    if (this.confirmMenu.update() >= 0) {
                        this.phase = 2;
                        this.goToState(this.state);
                        return;
                    }
                }
                // Cancel on the round menu remembers the cursor and opens the three-option save
                // dialog. The menu and cancel key are released before goToState, whose own
                // teardown checks for null.
                if (this.cancelMenu != null && this.cancelMenu.update() >= 0) {
                    this.roundMenuCursor = this.menu.cursor;
                    this.disposeMenu();
                    this.phase = 2;
                    this.removeCancelMenu();
                    this.variant = 0;
                    this.goToState(19);
                    return;
                }
                break;
            }
            case 10: {
                this.menu.update();
                // Back to the state that opened the standings: the hub or the season end.
                if (this.cancelMenu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                break;
            }
            case 12: {
                this.updateWidgets();
                // Cancel returns to the hub, confirm goes on to resumeState. goToState stores the
                // speed in both cases.
                if (this.cancelMenu.update() >= 0) {
                    this.goToState(this.previousState);
                    return;
                }
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(this.resumeState);
                    return;
                }
                break;
            }
            case 13: {
                this.updateWidgets();
                if (this.confirmMenu.update() >= 0) {
                    // The first confirm swaps the page for text 5 and stays in this state.
                    if (this.confirmCount == 0) {
                        ++this.confirmCount;
                        this.clearWidgets(true);
                        TextBox.addText(this.loadText(5), 125);
                        this.showMessage(this.text(63), TextBox.build());
                        return;
                    }
                    final MatchScreen match = (MatchScreen) canvas.screens[3];
                    // side 0 means the player is home: the player's index and flags come first.
                    // Otherwise the order is swapped.
                    if (data.side == 0) {
                        // matchSpeed 0..4 indexes speedSteps; the default 2 gives 7.
                        match.setupMatch(data.myTeamIndex, this.opponentIndex, 0, 1, ConfigScreen.speedSteps[this.matchSpeed]);
                    }
                    else {
                        match.setupMatch(this.opponentIndex, data.myTeamIndex, 1, 0, ConfigScreen.speedSteps[this.matchSpeed]);
                    }
                    // Hands control to the match with nextState, so the match can later come back
                    // to the result state.
                    this.changeScreen(this.nextState);
                    return;
                }
                break;
            }
            case 14: {
                // Back to the hub, which either shows the next round or finds the season finished.
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(8);
                    return;
                }
                break;
            }
            case 18: {
                switch (this.tabPhase) {
                    case 0: {
                        this.updateWidgets();
                        // Confirming the final message rebuilds this state as tab 1.
                        if (this.confirmMenu.update() >= 0) {
                            ++this.tabPhase;
                            this.goToState(this.state);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        final int choice;
                        if ((choice = this.menu.update()) >= 0) {
                            // The cursor is kept so returning from the standings restores it. The
                            // standings go back to previousState, which is 18, with tabPhase still
                            // 1.
                            this.lastMenuPos = this.menu.cursor;
                            switch (choice) {
                                case 0: {
                                    this.goToState(10);
                                    return;
                                }
                                default:
                                    break;
                            }
                        }
                        if (this.confirmMenu.update() >= 0) {
                            this.goToState(0);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 19: {
                // Choice 0 saves then leaves, 1 leaves without saving, 2 (variant 0 only) goes
                // back to the hub. Without a choice nothing happens.
                switch (this.menu.update()) {
                    case 0: {
                        boolean saved = false;
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                        try {
                            // The game is serialized into memory first, then stored with one
                            // record write. saved stays false if any step throws.
                            data.save(dataOutputStream);
                            saved = saveRecord("ch_LFP2009GAM", byteArrayOutputStream.toByteArray());
                        }
                        catch (Exception ex) {
                            // a failed save is reported below
                        }
                        finally {
                            try {
                                byteArrayOutputStream.close();
                            }
                            catch (Exception ex) {}
                            try {
                                dataOutputStream.close();
                            }
                            catch (Exception ex) {}
                        }
                        if (!saved) {
                            // A failed save shows popup 72, which returns to the main menu.
                            this.showPopup(72, 0);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        break;
                    }
                    case 2: {
                        this.goToState(8);
                        return;
                    }
                    default:
                        return;
                }
                this.goToState(0);
                return;
            }
            case 26: {
                // Confirming a popup goes to the state recorded by showPopup.
                if (this.confirmMenu.update() >= 0) {
                    this.goToState(this.returnState);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    // Tears down the current state, then builds the next one
    private void goToState(final int next) {
        System.gc();
        switch (this.state) {
            case 8: {
                this.clearWidgets(true);
                this.removeConfirmMenu();
                this.removeCancelMenu();
            }
            // fall through
            case 0: {
                this.disposeMenu();
                break;
            }
            case 2: {
                // Settings are kept however the state is left, before the menu holding them is
                // disposed.
                this.soundOff = this.menu.getValue(0);
                this.volumeLevel = this.menu.getValue(1);
                this.disposeMenu();
            }
            // fall through
            case 3:
            case 4: {
                this.clearWidgets(true);
                this.removeConfirmMenu();
                break;
            }
            case 5: {
                this.disposeMenu();
                this.removeConfirmMenu();
                this.removeCancelMenu();
                break;
            }
            case 7: {
                // Frees the tactic images and repaints the background and badge over the tactic
                // area.
                this.unloadImages(9, 10);
                this.disposeMenu();
                this.redraw(true);
                drawTeamBadge();
                break;
            }
            case 10: {
                this.disposeMenu();
                this.clearWidgets(true);
                this.removeCancelMenu();
                break;
            }
            case 12: {
                // Match speed is stored on both confirm and cancel. It is read before clearWidgets
                // disposes the menu, which state 12 added as a widget.
                this.matchSpeed = this.menu.getValue(0);
                this.clearWidgets(true);
                this.removeCancelMenu();
                this.removeConfirmMenu();
                break;
            }
            case 13: {
                this.clearWidgets(true);
                this.removeConfirmMenu();
                break;
            }
            case 14: {
                // Repaints the background to erase the result panel.
                this.redraw(true);
                drawTeamBadge();
                this.removeConfirmMenu();
                break;
            }
            case 18: {
                this.removeConfirmMenu();
            }
            // fall through
            case 19: {
                this.disposeMenu();
                this.clearWidgets(true);
                break;
            }
            case 26: {
                this.clearWidgets(true);
                this.removeConfirmMenu();
                this.popupArgs = null;
                break;
            }
            default:
                break;
        }
        System.gc();
        // previousState is set after teardown and before the build. goToState(this.state)
        // therefore makes previousState equal to the rebuilt state.
        this.previousState = this.state;
        this.switchState(next);
    }

    /**
     * Called back by widgets when the player changes or selects a value, so settings and tactics
     * take effect before the state is left.
     */
    public final void onSelect(final Actor source, final int key) {
        switch (this.state) {
            case 2: {
                final int value = this.menu.getValue(this.menu.cursor);
                switch (this.menu.cursor) {
                    case 0: {
                        // Sound is toggled only for key 1, so the player's state follows each
                        // switch of the option.
                        if (key == 1 && MainCanvas.world != null) {
                            MainCanvas.world.toggle();
                            return;
                        }
                        break;
                    }
                    case 1: {
                        if (MainCanvas.world != null) {
                            // Volume applies at once with the same scale as the constructor:
                            // option "3" (value 2) gives 30.
                            MainCanvas.world.setVolume((value + 1) * 10);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            case 5: {
                return;
            }
            case 7: {
                // The tactic menu's cursor is stored as the team's tactic, then redrawn at once.
                data.myTeam.tactic = (byte) ((Menu) source).cursor;
                this.drawTactic(119, this.tacticY, gfx);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the player's team, then draws its badge.
     */
    private static void selectTeam(final int index) {
        data.chooseTeam(index);
        drawTeamBadge();
    }

    /**
     * Draws the player's team badge at (9, 1). The sprite takes coordinates with 10 fractional
     * bits, so 9216 and 1024 are 9 and 1. Nothing is drawn before a team is chosen or while the
     * sprite is not loaded.
     */
    private static void drawTeamBadge() {
        final Sprite sprite;
        if (data != null && data.myTeamIndex >= 0 && (sprite = (Sprite) Resources.sprites[4]) != null) {
            sprite.draw(9216, 1024, data.myTeamIndex, 0, gfx);
            canvas.fullRedraw = true;
        }
    }

    /**
     * Phrases the team's zero-based target position. 0 gets text 25, a goal below three quarters
     * of the league gets text 26 with the 1-based place, and the rest get text 27. With 20 teams
     * the limit is 15, so goal 4 reads "5" and goal 15 takes text 27. The division is by integer,
     * so 18 teams give 12.
     */
    private static String describeGoal() {
        final byte goal;
        String s;
        if ((goal = data.myTeam.goal) == 0) {
            s = text(25);
        }
        else if (goal < data.teamCount / 4 * 3) {
            s = format(26, "" + (goal + 1));
        }
        else {
            s = text(27);
        }
        return s;
    }

    /**
     * Draws both teams' badges and names, with a score when goals are given. -1 selects the
     * pre-match scoreboard and wider badge spacing. opponentTeam must already be set by
     * selectRound.
     */
    private void drawMatchPanel(final String title, final int homeGoals, final int awayGoals, final int y) {
        if (title != null) {
            this.messageBox.setText(title);
        }
        this.drawBackground();
        final Sprite sprite;
        final int halfWidth = (sprite = (Sprite) Resources.sprites[4]).width >> 1;
        final int halfHeight = sprite.height >> 1;
        int leftX;
        int rightX;
        if (homeGoals == -1) {
            leftX = 44;
            rightX = 132;
            this.drawScoreBoard(gfx, 70, y, 35);
        }
        else {
            leftX = 41;
            rightX = 134;
            this.drawScoreBoard(gfx, 85, y, 5);
            titleFont.drawString("" + homeGoals, 77, y, 3, false, gfx, 0);
            titleFont.drawText("" + awayGoals, 98, y, 3, false, gfx);
        }
        // The player's team is drawn on the side it plays, so an away game swaps the two columns.
        if (data.side != 0) {
            final int swap = leftX;
            leftX = rightX;
            rightX = swap;
        }
        this.commitDraw(gfx);
        // Badges sit 3 pixels above the board's centre line; positions are shifted left by 10 bits
        // for the sprite's fixed-point coordinates.
        final int spriteY = y - (halfHeight + 3);
        sprite.draw(leftX - halfWidth << 10, spriteY << 10, data.myTeamIndex, 0, gfx);
        sprite.draw(rightX - halfWidth << 10, spriteY << 10, this.opponentIndex, 0, gfx);
        // Names go 7 pixels below the badge bottom.
        final int nameY = spriteY + (halfHeight + halfHeight + 7);
        titleFont.drawString(data.myTeam.name, leftX, nameY, 17, false, gfx, 0);
        titleFont.drawText(this.opponentTeam.name, rightX, nameY, 17, false, gfx);
    }

    // Finds the player's match of the round, its opponent and the side the player plays on
    private void selectRound(final int round) {
        this.league.round = round;
        for (int i = 0; i < this.league.matchesPerRound; ++i) {
            if (this.league.data.teams[this.league.fixtures[round][i][0]].id == this.league.data.myTeam.id) {
                this.league.matchIndex = i;
                this.league.opponent = this.league.fixtures[round][i][1];
                break;
            }
            if (this.league.data.teams[this.league.fixtures[round][i][1]].id == this.league.data.myTeam.id) {
                this.league.matchIndex = i;
                this.league.opponent = this.league.fixtures[round][i][0];
                break;
            }
        }
        this.opponentIndex = this.league.opponent;
        this.opponentTeam = data.teams[this.opponentIndex];
        final byte mine = (byte) data.myTeamIndex;
        final byte[][] matches = this.league.fixtures[this.league.round];
        int match;
        for (match = 0; match < this.league.matchesPerRound && matches[match][0] != mine && matches[match][1] != mine; match++) {}
        data.side = this.league.fixtures[this.league.round][match][0] == mine ? 0 : 1;
        this.messageBox.setText(format(5, "" + (this.league.round + 1)));
    }

    /**
     * Formats the round number exactly as given. Callers pass an already incremented round to get
     * a 1-based number.
     */
    private static String formatRound(final int round) {
        return format(5, "" + round);
    }

    /**
     * Opens a fixed 132 by 79 popup with 10-pixel padding, so the message wraps to 112 pixels.
     * Confirm returns to returnTo.
     */
    private void showPopup(final int textId, final int returnTo) {
        final String message = text(textId);
        this.panelWidth = 132;
        this.panelHeight = 79;
        this.padX = 10;
        this.padY = 10;
        this.popupArgs = new Object[] { labelFont, this.wrap(message, labelFont, this.panelWidth - this.padX - this.padX) };
        this.returnState = returnTo;
        this.goToState(26);
    }

    /**
     * Centres the menu in the frame set by the last drawFrame.
     */
    private void centerMenu() {
        this.menu.setPosition(frameX + (frameWidth >> 1), frameY + (frameHeight >> 1), 3);
    }

    /**
     * setFrame records the bounds read back as frameX, frameY, frameWidth and frameHeight, and the
     * painter gets a title width of 80 percent: 154 gives 123.
     */
    private void drawFrame(final int x, final int y, final int width, final int height, final String title) {
        super.setFrame(x, y, width, height);
        FramePainter.draw(x, y, width, height, title, width * 80 / 100, 0xFF0B2139, 0xFF235487, gfx);
    }

    /**
     * Large message frame with a text box inset 13 at the sides, 42 at the top below the title and
     * 15 at the bottom: the 153-high frame leaves 96.
     */
    private void showMessage(final String title, final Object[] content) {
        this.drawFrame(12, 30, 151, 153, title);
        this.addWidget(new TextBox(this, frameX + 13, frameY + 27 + 15, frameWidth - 13 - 13, frameHeight - 27 - 15 - 15, 17, 0, content));
    }

    private void showDialog(final Object[] content) {
        this.showMessage((String) this.messageBox.items[1], content);
    }

    private void addWidget(final Actor widget) {
        this.widgets.addElement(widget);
    }

    /**
     * Detaches every widget and empties the list. With redrawAll the background and badge are
     * repainted; onHide passes false because the screen is going away.
     */
    private void clearWidgets(final boolean redrawAll) {
        for (int size = this.widgets.size(), i = 0; i < size; ++i) {
            ((Actor) this.widgets.elementAt(i)).removeFromGroup();
        }
        this.widgets.removeAllElements();
        if (redrawAll) {
            this.redraw(true);
            drawTeamBadge();
        }
    }

    private void updateWidgets() {
        for (int size = this.widgets.size(), i = 0; i < size; ++i) {
            ((Actor) this.widgets.elementAt(i)).update();
        }
    }

    private void addCancelMenu() {
        // Side 0 with font 5; the confirm key uses side 1 with font 6.
        this.cancelMenu = new SoftKey(this, 0, this.font(5));
    }

    private void removeCancelMenu() {
        if (this.cancelMenu != null) {
            this.cancelMenu.removeFromGroup();
            this.cancelMenu = null;
        }
    }

    private void addConfirmMenu() {
        this.confirmMenu = new SoftKey(this, 1, this.font(6));
    }

    private void removeConfirmMenu() {
        if (this.confirmMenu != null) {
            this.confirmMenu.removeFromGroup();
            this.confirmMenu = null;
        }
    }

    /**
     * Prepares the screen each time it is shown. Game data is created only on the first show.
     * Fonts, images, the swatch strip and the message box are rebuilt, then the current state is
     * rebuilt, so returning from a match resumes where it left off.
     */
    @Override
    public final void onShow() {
        super.onShow();
        canvas.fullRedraw = false;
        canvas.beginLoading();
        if (!this.initialized) {
            data = new GameData();
            MainCanvas.resetKeys();
            Animations.reset();
            canvas.screens[2].resetState(0);
            this.initialized = true;
        }
        this.playMusic("bg");
        this.redraw(false);
        switch (this.state) {
            // The hub and result states first restore their saved scene behind the new widgets.
            case 8:
            case 14: {
                this.restoreScene();
                break;
            }
            default:
                break;
        }
        drawTeamBadge();
        // One small system font serves as title, label and body font, with 1 pixel of letter
        // spacing for titles.
        final GameFont gameFont = new GameFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 18);
        titleFont = gameFont;
        labelFont = gameFont;
        bodyFont = gameFont;
        titleFont.spacing = 1;
        this.loadImages(5, 8);
        final int cellWidth = bodyFont.getHeight();
        final int cellHeight = bodyFont.getHeight();
        final int[] fills = fillColors;
        final int[] borders = borderColors;
        // Builds the strip of colour swatches once
        if (Swatches.image == null) {
            Swatches.cellWidth = cellWidth;
            Swatches.cellHeight = cellHeight;
            final int imageWidth;
            final Graphics graphics;
            // The strip is two cells wide per colour because the multiply binds before the shift:
            // a 12-pixel cell and 4 colours give 96 pixels, four 24-pixel swatches.
            if ((graphics = (Swatches.image = Image.createImage(imageWidth = cellWidth * fills.length << 1, Swatches.cellHeight)).getGraphics()) != null) {
                final int step;
                // Each swatch is one pixel short of its step, so adjacent outlines do not overlap.
                final int rectWidth = (step = cellWidth + cellWidth) - 1;
                final int rectHeight = Swatches.cellHeight - 1;
                int x = 0;
                int index = 0;
                while (x < imageWidth) {
                    graphics.setColor(borders[index]);
                    graphics.drawRect(x, 0, rectWidth, rectHeight);
                    graphics.setColor(fills[index]);
                    graphics.fillRect(x, 0, rectWidth, rectHeight);
                    x += step;
                    index++;
                }
            }
        }
        this.setMode(1);
        // Must exist before switchState, since every state sets or reads its text.
        this.messageBox = new TextBox(this, 45, 4, 123, titleFont.getHeight(), 20, 1, new Object[] { titleFont, this.text(13) });
        MainCanvas.resetKeys();
        this.switchState(this.state);
        canvas.endLoading();
        if (MainCanvas.world != null) {
            MainCanvas.world.stop();
            MainCanvas.world.play(1, 0);
        }
    }

    /**
     * Stops music and releases everything onShow created: widgets, soft keys, fonts, images and
     * the swatch strip. The state number is kept so the next show can rebuild it.
     */
    @Override
    public final void onHide() {
        if (MainCanvas.world != null) {
            MainCanvas.world.stop();
        }
        super.onHide();
        layers.removeAllElements();
        if (this.messageBox != null) {
            this.messageBox.removeFromGroup();
            this.messageBox = null;
        }
        this.disposeMenu();
        this.clearWidgets(false);
        this.removeCancelMenu();
        this.removeConfirmMenu();
        this.popupArgs = null;
        labelFont = null;
        titleFont = null;
        overlay = null;
        this.releaseImages();
        this.unloadImages(5, 8);
        Swatches.image = null;
        System.gc();
        System.gc();
    }

    static {
        // Indexed by matchSpeed 0..4.
        ConfigScreen.speedSteps = new int[] { 3, 5, 7, 10, 15 };
    }
}
