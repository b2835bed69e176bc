/*
 * Runs a delayed, one-time entry step for each game mode. setMode stores a target mode and
 * restarts the timer. Once more than 0.5 has accumulated, update performs that mode's entry work a
 * single time, guarded by modeEntered. The start mode polls asset loading, then starts menu music
 * and builds the levels. The game mode prepares the world, places preset towers on bonus levels,
 * switches the activity's mode and saves state. The level-chooser mode shows its screen, while
 * draw renders the texture at the origin through the activity's batch.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;

public final class StateController
{
    /**
     * Every branch of update and draw goes through this activity to reach textures, screens,
     * music, the current level and the batch.
     */
    private SwampDefense2Activity activity;
    
    /**
     * Starts in GMODE_START with a zero timer and no entry done, so asset loading is first polled
     * on the update that pushes the timer past 0.5.
     */
    public StateController(final SwampDefense2Activity game) {
        super();
        this.mode = GameMode.GMODE_START;
        this.modeTime = 0.0f;
        this.modeEntered = false;
        this.activity = game;
    }
    
    /**
     * The timer keeps growing after entry and is only reset by setMode. With a delta of 0.016 per
     * call, the 32nd call reaches 0.512 and is the first to pass the check.
     */
    public final void update(float delta) {
        this.modeTime += delta;
        // the mode switch only runs after a short delay, and only once per mode
        if (this.modeTime > 0.5f) {
            switch (this.mode) {
                case GMODE_START: {
                    // loadAssets is evaluated before the modeEntered test, so it is called on
                    // every update past the delay, even after entry. The entry block runs once, on
                    // the first call that returns true.
                    if (this.activity.loadAssets(this.activity.textures) && !this.modeEntered) {
                        // Only the music depends on the mute flag, so initLevels runs whether or
                        // not the game is muted.
                        if (!this.activity.muted) {
                            this.activity.playMusic("menu.mp3");
                            this.activity.resumeMusic();
                        }
                        this.activity.initLevels(this.activity.textures);
                        this.modeEntered = true;
                        break;
                    }
                    break;
                }
                case GMODE_GAME: {
                    // The game-mode entry runs once per setMode, in this order: load level assets
                    // if needed, reset, set the level, start wave 1, place preset towers, switch
                    // mode, save.
                    if (!this.modeEntered) {
                        // Level assets are loaded only while contentLoaded is false, so entering
                        // the game mode again reuses what was already loaded.
                        if (!this.activity.gameScreen.contentLoaded) {
                            this.activity.gameScreen.loadLevelAssets(this.activity.textures);
                        }
                        // Preset towers are placed only after this reset, level selection and
                        // first wave have run.
                        this.activity.gameScreen.reset();
                        this.activity.gameScreen.setLevel(this.activity.currentLevel);
                        this.activity.gameScreen.startWave(1);
                        // some levels start with towers already placed
                        if (this.activity.currentLevel.bonus) {
                            final GameWorld world = this.activity.gameScreen;
                            // Only indexes 3, 4, 0, 7, 6 and 1 have presets, so a bonus level with
                            // any other index starts with no placed towers.
                            switch (this.activity.currentLevel.index) {
                                case 3: {
                                    // Each preset repeats the same steps: take a tower from
                                    // findFreeTower, give it a type from the world, set its grid
                                    // cell, set level 1, zero lifeTime and set a rotation in
                                    // radians (3.1415927 is a half turn, 1.5707964 a quarter
                                    // turn). When findFreeTower returns null, only that tower is
                                    // skipped and the next one is still requested.
                                    final Tower rocket = world.findFreeTower();
                                    if (rocket != null) {
                                        rocket.setType(world.rocketTower);
                                        rocket.setGridPosition(6, 4);
                                        rocket.setLevel(1);
                                        rocket.lifeTime = 0.0f;
                                        rocket.setRotation(3.1415927f);
                                    }
                                    // The support tower sits at (5, 4), next to the rocket tower
                                    // at (6, 4). It keeps rotation 0, while the rocket faces a
                                    // half turn.
                                    final Tower support = world.findFreeTower();
                                    if (support != null) {
                                        support.setType(world.rangeSupportTower);
                                        support.setGridPosition(5, 4);
                                        support.setLevel(1);
                                        support.lifeTime = 0.0f;
                                        support.setRotation(0.0f);
                                        break;
                                    }
                                    break;
                                }
                                case 4: {
                                    // Level 4 places a single artillery tower, so no free tower
                                    // means the level starts empty.
                                    final Tower arti = world.findFreeTower();
                                    if (arti != null) {
                                        arti.setType(world.artilleryTower);
                                        arti.setGridPosition(9, 2);
                                        arti.setLevel(1);
                                        arti.lifeTime = 0.0f;
                                        arti.setRotation(3.1415927f);
                                        break;
                                    }
                                    break;
                                }
                                case 0: {
                                    // Level 0 places a laser tower at (2, 7) turned a quarter
                                    // turn, then a fire tower at (3, 5) turned a half turn.
                                    final Tower laser = world.findFreeTower();
                                    if (laser != null) {
                                        laser.setType(world.laserTower);
                                        laser.setGridPosition(2, 7);
                                        laser.setLevel(1);
                                        laser.lifeTime = 0.0f;
                                        laser.setRotation(1.5707964f);
                                    }
                                    final Tower fire = world.findFreeTower();
                                    if (fire != null) {
                                        fire.setType(world.fireTower);
                                        fire.setGridPosition(3, 5);
                                        fire.setLevel(1);
                                        fire.lifeTime = 0.0f;
                                        fire.setRotation(3.1415927f);
                                        break;
                                    }
                                    break;
                                }
                                case 7: {
                                    // Level 7 requests nine towers: an e-field, a flak, a range
                                    // support, then six mines. If the free towers run out, the
                                    // last-requested mines are the ones dropped.
                                    final Tower efield = world.findFreeTower();
                                    if (efield != null) {
                                        efield.setType(world.eFieldTower);
                                        efield.setGridPosition(6, 2);
                                        efield.setLevel(1);
                                        efield.lifeTime = 0.0f;
                                        efield.setRotation(0.0f);
                                    }
                                    final Tower flak = world.findFreeTower();
                                    if (flak != null) {
                                        flak.setType(world.flakTower);
                                        flak.setGridPosition(4, 4);
                                        flak.setLevel(1);
                                        flak.lifeTime = 0.0f;
                                        flak.setRotation(1.5707964f);
                                    }
                                    final Tower support = world.findFreeTower();
                                    if (support != null) {
                                        support.setType(world.rangeSupportTower);
                                        support.setGridPosition(5, 4);
                                        support.setLevel(1);
                                        support.lifeTime = 0.0f;
                                        support.setRotation(0.0f);
                                    }
                                    // The six mines m6 to m11 fill one line at second coordinate
                                    // 6, first coordinates 7 through 12, all with rotation 0.
                                    final Tower m6 = world.findFreeTower();
                                    if (m6 != null) {
                                        m6.setType(world.mineTower);
                                        m6.setGridPosition(7, 6);
                                        m6.setLevel(1);
                                        m6.lifeTime = 0.0f;
                                        m6.setRotation(0.0f);
                                    }
                                    final Tower m7 = world.findFreeTower();
                                    if (m7 != null) {
                                        m7.setType(world.mineTower);
                                        m7.setGridPosition(8, 6);
                                        m7.setLevel(1);
                                        m7.lifeTime = 0.0f;
                                        m7.setRotation(0.0f);
                                    }
                                    final Tower m8 = world.findFreeTower();
                                    if (m8 != null) {
                                        m8.setType(world.mineTower);
                                        m8.setGridPosition(9, 6);
                                        m8.setLevel(1);
                                        m8.lifeTime = 0.0f;
                                        m8.setRotation(0.0f);
                                    }
                                    final Tower m9 = world.findFreeTower();
                                    if (m9 != null) {
                                        m9.setType(world.mineTower);
                                        m9.setGridPosition(10, 6);
                                        m9.setLevel(1);
                                        m9.lifeTime = 0.0f;
                                        m9.setRotation(0.0f);
                                    }
                                    final Tower m10 = world.findFreeTower();
                                    if (m10 != null) {
                                        m10.setType(world.mineTower);
                                        m10.setGridPosition(11, 6);
                                        m10.setLevel(1);
                                        m10.lifeTime = 0.0f;
                                        m10.setRotation(0.0f);
                                    }
                                    final Tower m11 = world.findFreeTower();
                                    if (m11 != null) {
                                        m11.setType(world.mineTower);
                                        m11.setGridPosition(12, 6);
                                        m11.setLevel(1);
                                        m11.lifeTime = 0.0f;
                                        m11.setRotation(0.0f);
                                        break;
                                    }
                                    break;
                                }
                                case 6: {
                                    // Level 6 puts a bomb tower and an EMP tower side by side at
                                    // (3, 4) and (4, 4), both turned a quarter turn.
                                    final Tower bomb = world.findFreeTower();
                                    if (bomb != null) {
                                        bomb.setType(world.bombTower);
                                        bomb.setGridPosition(3, 4);
                                        bomb.setLevel(1);
                                        bomb.lifeTime = 0.0f;
                                        bomb.setRotation(1.5707964f);
                                    }
                                    final Tower emp = world.findFreeTower();
                                    if (emp != null) {
                                        emp.setType(world.empTower);
                                        emp.setGridPosition(4, 4);
                                        emp.setLevel(1);
                                        emp.lifeTime = 0.0f;
                                        emp.setRotation(1.5707964f);
                                        break;
                                    }
                                    break;
                                }
                                case 1: {
                                    // Level 1 requests eleven towers in this order: mines at
                                    // (2..5, 4), then (5, 5) and (5, 6), then (11, 4), (12, 4),
                                    // (13, 4), (10, 4), and finally a wall. A shortage of free
                                    // towers therefore drops the wall first.
                                    final Tower mine = world.findFreeTower();
                                    if (mine != null) {
                                        mine.setType(world.mineTower);
                                        mine.setGridPosition(2, 4);
                                        mine.setLevel(1);
                                        mine.lifeTime = 0.0f;
                                        mine.setRotation(0.0f);
                                    }
                                    final Tower mine2 = world.findFreeTower();
                                    if (mine2 != null) {
                                        mine2.setType(world.mineTower);
                                        mine2.setGridPosition(3, 4);
                                        mine2.setLevel(1);
                                        mine2.lifeTime = 0.0f;
                                        mine2.setRotation(0.0f);
                                    }
                                    final Tower mine3 = world.findFreeTower();
                                    if (mine3 != null) {
                                        mine3.setType(world.mineTower);
                                        mine3.setGridPosition(4, 4);
                                        mine3.setLevel(1);
                                        mine3.lifeTime = 0.0f;
                                        mine3.setRotation(0.0f);
                                    }
                                    final Tower mine4 = world.findFreeTower();
                                    if (mine4 != null) {
                                        mine4.setType(world.mineTower);
                                        mine4.setGridPosition(5, 4);
                                        mine4.setLevel(1);
                                        mine4.lifeTime = 0.0f;
                                        mine4.setRotation(0.0f);
                                    }
                                    final Tower mine5 = world.findFreeTower();
                                    if (mine5 != null) {
                                        mine5.setType(world.mineTower);
                                        mine5.setGridPosition(5, 5);
                                        mine5.setLevel(1);
                                        mine5.lifeTime = 0.0f;
                                        mine5.setRotation(0.0f);
                                    }
                                    final Tower mine6 = world.findFreeTower();
                                    if (mine6 != null) {
                                        mine6.setType(world.mineTower);
                                        mine6.setGridPosition(5, 6);
                                        mine6.setLevel(1);
                                        mine6.lifeTime = 0.0f;
                                        mine6.setRotation(0.0f);
                                    }
                                    // These four mines form a second line at second coordinate 4.
                                    // The leftmost one, at first coordinate 10, is requested last.
                                    final Tower mineTR1 = world.findFreeTower();
                                    if (mineTR1 != null) {
                                        mineTR1.setType(world.mineTower);
                                        mineTR1.setGridPosition(11, 4);
                                        mineTR1.setLevel(1);
                                        mineTR1.lifeTime = 0.0f;
                                        mineTR1.setRotation(0.0f);
                                    }
                                    final Tower mineTR2 = world.findFreeTower();
                                    if (mineTR2 != null) {
                                        mineTR2.setType(world.mineTower);
                                        mineTR2.setGridPosition(12, 4);
                                        mineTR2.setLevel(1);
                                        mineTR2.lifeTime = 0.0f;
                                        mineTR2.setRotation(0.0f);
                                    }
                                    final Tower mineTR3 = world.findFreeTower();
                                    if (mineTR3 != null) {
                                        mineTR3.setType(world.mineTower);
                                        mineTR3.setGridPosition(13, 4);
                                        mineTR3.setLevel(1);
                                        mineTR3.lifeTime = 0.0f;
                                        mineTR3.setRotation(0.0f);
                                    }
                                    final Tower mineTR4 = world.findFreeTower();
                                    if (mineTR4 != null) {
                                        mineTR4.setType(world.mineTower);
                                        mineTR4.setGridPosition(10, 4);
                                        mineTR4.setLevel(1);
                                        mineTR4.lifeTime = 0.0f;
                                        mineTR4.setRotation(0.0f);
                                    }
                                    // The wall at (10, 5) is adjacent to the mine at (10, 4) and
                                    // is the only level-1 tower turned a quarter turn.
                                    final Tower wall = world.findFreeTower();
                                    if (wall != null) {
                                        // Unlike the other placements, this block wall never
                                        // resets lifeTime.
                                        wall.setType(world.blockWallTower);
                                        wall.setGridPosition(10, 5);
                                        wall.setLevel(1);
                                        wall.setRotation(1.5707964f);
                                        break;
                                    }
                                    break;
                                }
                            }
                        }
                        // Mode switching and the state save happen after the towers are placed, and
                        // they run even when the level is no bonus level and no towers were placed.
                        this.activity.setGameMode(GameMode.GMODE_GAME);
                        this.activity.saveGameState();
                        // Without this flag, every later update would reset the world, place the
                        // towers again and save again.
                        this.modeEntered = true;
                        break;
                    }
                    break;
                }
                case GMODE_LEVELCHOOSER: {
                    // Showing the chooser screen and switching the activity's mode happen once per
                    // setMode.
                    if (!this.modeEntered) {
                        this.activity.levelChooserScreen.show();
                        this.activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
                        this.modeEntered = true;
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Begins the activity's batch and draws the texture at the origin, tinted by the given color,
     * regardless of the current mode.
     */
    public final void draw(final Color color) {
        this.activity.batch.begin();
        this.activity.batch.draw(this.texture, Vector2.ZERO, color);
    }
    
    /**
     * Target mode whose entry step update runs, changed only through setMode.
     */
    private GameMode mode;
    /**
     * Accumulated delta since construction or the last setMode, compared against 0.5.
     */
    private float modeTime;
    /**
     * Becomes true once the current mode's entry step has run, so it is never repeated until
     * setMode clears it.
     */
    private boolean modeEntered;
    /**
     * Package-private and never assigned in this class, so other code in the package must set it
     * before draw uses it.
     */
    Texture texture;
    
    /**
     * Clears the timer and the entry flag together, so the new mode's entry runs after another 0.5
     * has passed. Calling it again with the same mode repeats the entry, which for the game mode
     * means another reset and another round of preset towers.
     */
    final void setMode(final GameMode mode) {
        this.modeTime = 0.0f;
        this.mode = mode;
        this.modeEntered = false;
    }
}
