/*
 * Runs a tower-defence level frame by frame. update() ticks sound cooldowns, reads input and
 * menus, then runs one or two simulation passes over particles, spawning, enemies and towers,
 * while render() draws everything through drawWorld() plus the pause and end screens. Towers,
 * particles and effects live in fixed pools of 100, 30 and 50 entries, and a new one always takes
 * the first inactive slot; the enemy array is instead rebuilt by startWave() for each wave from
 * the wave lists that setLevel() has filtered to known ids. Finished effects, particles and
 * strikes are gathered in side lists and removed after each loop, so the live lists never change
 * during iteration. When the last wave clears or lives hit zero, finishLevel() scores the level,
 * and update() then plays the credit tally before the victory or defeat menu. Many methods share
 * the tmpVector scratch vectors, so nothing left in them survives the next call.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.GeometryUtil;
import com.b.sprite.Position;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.SoundEffect;
import com.b.sprite.SpriteCache;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;
import com.b.sprite.XmlDocument;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Owns one level's play: the fixed tower pool, the enemies of the current wave, pooled particles
 * and effects, special strikes, the HUD and the end-of-level scoring. update() and render() are
 * called once per frame, and loadLevelAssets() and loadContent() must run before setLevel(),
 * reset() or startWave().
 */
public final class GameWorld {
   /**
    * Circle texture whose pixel width drawWorld() divides by to size a tower's minimum-range ring;
    * towers reach it through activity.gameScreen, so it has to stay public and loaded.
    */
   public Texture rangeCircleTexture;
   /**
    * Length of the enemies array for the current wave, set by startWave() from the size of the
    * wave's entry list; every loop over enemies stops here rather than at enemies.length.
    */
   public int enemyCount;
   /**
    * Enemies of the current wave still to spawn: startWave() sets it to the wave size, each spawn
    * lowers it by one, and a wave only ends when it is 0 and no enemy is alive.
    */
   int pendingSpawns;
   /**
    * Current money; building and upgrading subtract costs, kills add reward times moneyMultiplier,
    * and selling adds the tower's sell value.
    */
   public int money;
   public int spentMoney;
   public boolean levelOver;
   /**
    * Enemies killed this level, counted in onEnemyRemoved(); finishLevel() scores 20 points for
    * each, and the end screen shows it.
    */
   int killCount;
   /**
    * Enemies that leaked this level; finishLevel() takes one score point off per leak.
    */
   int leakCount;
   /**
    * Play time in scaled seconds (delta times 1.2), advanced only while the level runs past the
    * intro scroll and not paused; it feeds the time bonus and the end screen.
    */
   float gameTime;
   /**
    * Fixed pool of maxTowers Tower objects created in loadContent(); a slot is in use while its
    * placed flag is set, and building or loading takes the first unplaced slot.
    */
   Tower[] towers;
   /**
    * Enemy objects of the current wave, replaced by a fresh array in every startWave(); a slot
    * holds an active enemy only while its alive flag is set.
    */
   public Enemy2[] enemies;
   /**
    * Per-tile build info indexed [column][row], the same array as level.grid: type 0 is buildable
    * ground, 1 is locked and 2 is path, and on path cells angle holds the path direction.
    */
   public PointerState[][] pathGrid;
   Cooldown atomExplosionSound;
   /**
    * Three explosion sounds, one picked at random for each kill in onEnemyRemoved(); like every
    * Cooldown here they are ticked from update() each frame.
    */
   Cooldown[] explosionSounds;
   Cooldown mineExplosionSound;
   public Animation2 explosionAnimation;
   private Texture stampHardTexture;
   private Texture difficultyNormalTexture;
   private Texture difficultyHardTexture;
   /**
    * Pool of effectCount Effect objects created in loadLevelAssets(); addAnimatedEffect() takes
    * the first inactive one and drops the request when none is free.
    */
   private Effect[] effectPool;
   private Vector2 aimOrigin;
   private EnemyType enemyType1;
   private EnemyType enemyType2;
   private EnemyType enemyType3;
   private EnemyType enemyType4;
   private EnemyType enemyType5;
   private EnemyType enemyType6;
   private EnemyType enemyType7;
   private EnemyType enemyType8;
   private EnemyType enemyType9;
   private EnemyType enemyType10;
   private EnemyType enemyType11;
   private EnemyType bossType4;
   /**
    * Build menu icons in fixed slot order 0 to 13: gunTower, laserTower, fireTower, empTower,
    * canonTower, rocketTower, flakTower, artilleryTower, bombTower, mineTower, blockWallTower,
    * eFieldTower, rangeSupportTower, damageSupportTower. The slot index is the option number the
    * build switch in update() handles.
    */
   private Texture[] towerIcons;
   private Texture[] towerOptionIcons;
   private Animation2 explosionAnimation1;
   private Animation2 explosionAnimation3;
   /**
    * Pool of particleCount ShotSprite objects used for explosions and hit splashes;
    * spawnExplosion() and spawnHitSplash() take the first inactive entry.
    */
   private ShotSprite[] particlePool;
   /**
    * Value startWave() derives from the level's wave settings for each new wave; it is public so
    * other classes can read it.
    */
   public float waveMultiplier;
   private Texture airTexture;
   private Texture detailFrameTexture;
   private Vector2 detailFramePos;
   private Texture lifePanelTexture;
   private Texture continueButtonTexture;
   /**
    * Tap area around the heart icon that opens the buy-lives panel; updateLayout() keeps its y 36
    * pixels above heartPos.
    */
   private Rect livesButtonRect;
   private Texture creditsBossKillTexture;
   private Texture numCreditBossNormal;
   private Texture numCreditBossHard;
   private Texture creditsLevelUnlockedTexture;
   private Texture numCreditsLevelUnlocked;
   private Texture creditsSavedLivesTexture;
   private Texture numCreditSavedNormal;
   private Texture numCreditSavedHard;
   private Texture stampCreditBack;
   public Animation2 hitSplashAnimation;
   private Vector2 airCountPos;
   private Vector2 atomIconPos;
   private Vector2 atomCountPos;
   private Vector2 splashIconPos;
   private Vector2 splashCountPos;
   /**
    * Cached count strings drawn under the special strike icons; updateAirCount(),
    * updateAtomCount() and updateSplashCount() rebuild them and re-centre their positions whenever
    * a count changes.
    */
   private String airCountText;
   private String atomCountText;
   private String splashCountText;
   private Animation2 glueAnimation;
   private Animation2 bossGlueAnimation;
   private Texture pointerTexture;
   private Vector2 pointerOrigin;
   private Texture gameOverTexture;
   private Texture victoryTexture;
   private Texture pauseTexture;
   private Texture stopIcon;
   private Vector2 stopPos;
   /**
    * Opacity of the stop icon shown after tapping a locked cell; it is set to 1 there and lowered
    * by 2 per scaled second, so it fades out in half a scaled second.
    */
   private float stopAlpha;
   private Texture positionCircleTexture;
   private ButtonMenu pauseMenu;
   private ButtonMenu defeatMenu;
   private ButtonMenu victoryMenu;
   /**
    * Wave count of the level, copied from level.waveCount in setLevel(); clearing that wave with
    * nothing left to spawn wins the level.
    */
   private int totalWaves;
   /**
    * Build menu that opens on a tapped free cell; its icons are refreshed every frame while
    * visible so affordable towers light up as money arrives.
    */
   private OptionPanel buildMenu;
   private Texture hitTexture;
   private Texture aimTexture;
   private Texture sellIcon;
   private Texture upgradeIcon;
   private Texture noUpgradeIcon;
   private Texture maxUpgradeIcon;
   private Texture speedIcon0;
   private Texture speedIcon1;
   private Texture heartIcon;
   private Texture plusTexture;
   private Vector2 plusOrigin;
   private Vector2 heartOrigin;
   private Texture moneyIcon;
   private Texture wavesIcon;
   private Texture airIcon0;
   private Texture airIcon1;
   private Texture atomIcon0;
   private Texture atomIcon1;
   private Texture splashIcon0;
   private Texture splashIcon1;
   private Vector2 airIconPos;
   public Animation2 explosionAnimation5;
   private Vector2 wavesIconPos;
   private Vector2 heartPos;
   private Vector2 moneyTextPos;
   private Vector2 wavesTextPos;
   private Vector2 livesTextPos;
   private Vector2 nextWaveCountPos;
   private Vector2 nextWavePos;
   private Texture nextWaveText;
   private Vector2 speedButtonPos;
   private Rect speedButtonRect;
   private Texture pauseIcon;
   private Vector2 pauseIconPos;
   private Rect pauseRect;
   private Texture positionSquareIcon;
   /**
    * Scratch colour shared by the stop icon, the life warning and the credit stamps; every use
    * sets it right before drawing, so no value carries over.
    */
   private Color drawColor;
   private Vector2 pauseTextPos;
   private String specialCountdownText;
   private Texture specialPositionerTexture;
   private Texture targetPlacingText;
   /**
    * Enemy type for each spawn slot of the current wave, filled by startWave() in wave-list order
    * and read at spawnIndex when spawning or loading.
    */
   private EnemyType[] waveEnemyTypes;
   private Vector2 gameOverPos;
   private Vector2 victoryPos;
   private Vector2 difficultyNormalPos;
   private Vector2 difficultyHardPos;
   private Texture endKilledText;
   private Texture endWavesText;
   private Texture endTimeText;
   private Texture endSpendText;
   private Texture endHighscoreText;
   private Texture endCreditsText;
   private Vector2 endKilledPos;
   private Vector2 endWavesPos;
   private Vector2 endTimePos;
   private Vector2 endSpendPos;
   private Vector2 endHighscorePos;
   private Vector2 endCreditsPos;
   private Vector2 endKilledValuePos;
   private Vector2 endWavesValuePos;
   private Vector2 endTimeValuePos;
   private Vector2 endSpendValuePos;
   private Vector2 endCreditsValuePos;
   private Vector2 endHighscoreValuePos;
   private Vector2 moneyIconPos;
   public Animation2 explosionAnimation4;
   /**
    * Score computed by finishLevel() and shown on the victory screen; it also raises the level's
    * highscore.
    */
   private int finalScore;
   private Cooldown artilleryShotSound;
   private Cooldown canonShotSound;
   private Cooldown slurpSound;
   private Cooldown fireShotSound;
   private Cooldown flakShotSound;
   private Cooldown gunShotSound;
   private Cooldown laserShotSound;
   private Cooldown rocketShotSound;
   /**
    * Tower types built once in loadContent(); setLevel() recomputes their range, damage and speed
    * factors from their ratings each time a level starts.
    */
   TowerType gunTower;
   TowerType laserTower;
   TowerType fireTower;
   TowerType empTower;
   TowerType canonTower;
   TowerType rocketTower;
   TowerType flakTower;
   TowerType artilleryTower;
   TowerType bombTower;
   TowerType mineTower;
   TowerType blockWallTower;
   TowerType eFieldTower;
   TowerType rangeSupportTower;
   TowerType damageSupportTower;
   /**
    * Boss enemy types; killing any of these four adds boss credits in onEnemyRemoved().
    */
   EnemyType bossType1;
   EnemyType bossType2;
   EnemyType bossType3;
   /**
    * Two-button menu (sell, upgrade) opened next to a tower; while visible, its labels and upgrade
    * icon are refreshed every frame from selectedTowerIndex.
    */
   OptionPanel towerMenu;
   /**
    * Texture for enemy health bars; enemies reach it through activity.gameScreen in drawWorld().
    */
   public Texture healthBarTexture;
   /**
    * Fixed screen layout of the buy-lives panel; buyOneLifeRect and buyFiveLivesRect are the tap
    * areas update() tests on release.
    */
   private Vector2 lifePanelPos = new Vector2(647.0F, 470.0F);
   private Vector2 lifePanelScorePos = new Vector2(780.0F, 512.0F);
   private Vector2 continueButtonPos = new Vector2(817.0F, 935.0F);
   private Rect buyOneLifeRect = new Rect(659, 603, 730, 131);
   private Rect buyFiveLivesRect = new Rect(659, 739, 730, 131);
   /**
    * Effects currently playing; finishedEffects collects the ones to release, and update() removes
    * them only after the update loop over activeEffects.
    */
   private List<Effect> activeEffects = new ArrayList<>();
   public List<Effect> finishedEffects = new ArrayList<>();
   /**
    * Size of effectPool; with all effects busy, addAnimatedEffect() shows nothing.
    */
   private int effectCount = 50;
   private Rect touchRect = new Rect();
   /**
    * Tower whose aim point is being dragged by a long press; while it is set, a held touch moves
    * dragTarget instead of scrolling, and the release only ends the drag.
    */
   Tower draggedTower = null;
   /**
    * Time the current press has been held over a tower range or menu button; a drag starts once it
    * reaches 0.2 scaled seconds, and any frame without a held touch resets it.
    */
   private float dragTimer = 0.0F;
   /**
    * Aim point of draggedTower in map coordinates, clamped inside the tower's effective range and
    * outside its minimum range.
    */
   Vector2 dragTarget = new Vector2();
   /**
    * Size of particlePool; explosions and hit splashes beyond it are skipped.
    */
   private int particleCount = 30;
   private List<ShotSprite> activeParticles = new ArrayList<>();
   private List<ShotSprite> finishedParticles = new ArrayList<>();
   /**
    * Phase of the heart warning while lives are 2 or fewer: it runs from 2 down to -1 and
    * restarts, and the extra heart is drawn only while it is above 0.
    */
   private float lifeWarningTimer = 0.0F;
   private boolean draggingSpecial = false;
   /**
    * Blink phase of the arrow marking the path start during the pre-wave countdown; it restarts at
    * 1 once below 0 and the arrow shows only at 0.5 or less, i.e. half of each cycle.
    */
   private float pointerBlinkTimer = 0.0F;
   /**
    * Money at level start, applied by loadLevelAssets() and reset().
    */
   private int startMoney = 300;
   /**
    * Size of the tower pool; loops over towers use it instead of towers.length.
    */
   int maxTowers = 100;
   /**
    * Index into waveEnemyTypes of the next enemy to spawn; it is also handed to Enemy2.spawn() and
    * stored in saves as currentLevelArrayIndex.
    */
   int spawnIndex = 0;
   public int lives = 10;
   public int wave = 1;
   private int initialEnemyCount = 10;
   /**
    * Scaled seconds between a cleared wave and the next wave's first spawn; newWaveTimer is reset
    * to it.
    */
   private float waveDelay = 5.0F;
   /**
    * Countdown before the current wave starts spawning; while above 0 the HUD shows its whole
    * seconds and the blinking start arrow, and enemies are not updated.
    */
   float newWaveTimer = 5.0F;
   /**
    * Set by update() after ten consecutive frames whose delta equals activity.frameTime; only
    * reset() clears it again.
    */
   public boolean slowDevice = false;
   /**
    * Placement countdown for a special strike: prepareSpecial() sets 6, any value above 1 means
    * the target is being placed, and at 1 the strike launches and the value stays at 1.
    */
   private float specialCountdown = 0.0F;
   /**
    * Last whole second shown for specialCountdown, or -1 after a launch; the countdown string is
    * rebuilt only when the whole second changes.
    */
   private int specialCountdownSeconds = -1;
   /**
    * Enemy strength factor chosen by setLevel() from the level index and hard mode.
    */
   float difficulty = 1.5F;
   /**
    * Target of the pending special strike in map coordinates; prepareSpecial() moves it back to
    * (1024, 768) for every new strike.
    */
   private Vector2 specialTarget = new Vector2(1024.0F, 768.0F);
   private Vector2 specialPositionerOrigin = new Vector2();
   private List<SpecialAttack> specialAttacks = new ArrayList<>();
   List<SpecialAttack> finishedSpecialAttacks = new ArrayList<>();
   /**
    * Strike kind set by prepareSpecial(): 1 builds an AirStrike, 2 an AtomStrike, 3 a
    * SplashStrike.
    */
   private int specialType = 4;
   /**
    * Credits earned from boss kills this level, 40 per boss on normal and 60 on hard;
    * finishLevel() divides it back into a number of boss stamps for the tally.
    */
   int bossCredits = 0;
   /**
    * Credits shown on the victory screen; finishLevel() zeroes it and updateCredits() adds each
    * tallied item as its stamp appears.
    */
   private int earnedCredits = 0;
   /**
    * Set by startWave() when the wave contains a boss id (100 or more) and cleared when the
    * following pre-wave countdown reaches 0.
    */
   private boolean bossWave = false;
   /**
    * Guards loadLevelAssets() so its assets and menus are built only once.
    */
   boolean contentLoaded = false;
   /**
    * Level being played, set by setLevel(); its hard flag, path, grid and bonus index are read
    * throughout.
    */
   private Level level = null;
   /**
    * Time until the next spawn; it counts down only on frames where no enemy spawned.
    */
   private float spawnTimer = 0.0F;
   private float spawnInterval = 1.0F;
   /**
    * True once a held touch has moved more than 10 pixels vertically between frames outside any
    * tower range or menu button; the map then follows the finger until release.
    */
   private boolean scrolling = false;
   /**
    * Vertical map offset added to world y when drawing and subtracted from touch y when
    * hit-testing map objects; manual scrolling clamps it to plus or minus viewRect.y.
    */
   float scrollY = 0.0F;
   float scrollX = 0.0F;
   /**
    * Result of the last enemy pass: true when no enemy of the current wave was alive in it.
    */
   private boolean waveCleared = false;
   private Vector2 creditsPos = new Vector2(874.0F, 864.0F);
   /**
    * Countdown between credit tally steps, normally 1 and 2 for the first-completion stamp; it
    * runs twice as fast while the screen is held, and the current stamp fades with it during its
    * last second.
    */
   private float creditsTimer = 1.0F;
   /**
    * Boss-kill stamps still to show in the tally.
    */
   private int bossCreditCount = 0;
   /**
    * Saved-life stamps still to show in the tally, one per remaining life.
    */
   private int livesCreditCount = 0;
   /**
    * Set after the last item of a tally group so the next tick shows no stamp before the next
    * group starts.
    */
   private boolean creditsStepDone = false;
   /**
    * True when the tally is done; only then does the victory menu take input.
    */
   private boolean creditsFinished = false;
   private Texture creditsLabel = null;
   private Texture creditsValue = null;
   /**
    * True from reset() until the intro scroll has brought scrollY to 0; no gameplay runs before
    * that.
    */
   private boolean introScrolling = true;
   /**
    * Time part of the score computed in finishLevel(); 0 after a defeat.
    */
   private int timeBonus = 0;
   /**
    * Index into towers of the selected tower whose menu may be open, -1 for none; the tower menu
    * code in update() indexes towers with it, so it must be valid whenever towerMenu is visible.
    */
   private int selectedTowerIndex = -1;
   /**
    * Runs two simulation passes per frame instead of one; a leaked enemy switches it off.
    */
   boolean fastForward = false;
   public boolean paused = false;
   /**
    * True while the buy-lives panel is shown; update() then handles only that panel and the game
    * doesn't advance.
    */
   private boolean buyingLives = false;
   /**
    * Consecutive frames counted toward slowDevice, capped at 10.
    */
   private int slowFrameCount = 0;
   /**
    * Set by unlockNextLevel() when a locked next level was opened; finishLevel() and
    * updateCredits() grant 100 credits for it.
    */
   private boolean levelUnlocked = false;
   /**
    * Set by unlockNextLevel() when this regular level was finished for the first time; the tally
    * then ends with the stampHardTexture stamp if no level was unlocked.
    */
   private boolean firstCompletion = false;
   private SwampDefense2Activity activity;
   private Renderer renderer;
   /**
    * Scratch vectors shared by drawing, input handling and the enemy searches; none of them holds
    * a value across method calls.
    */
   Vector2 tmpVector;
   private Vector2 tmpVector2;
   private Vector2 tmpVector3;
   /**
    * Factor on enemy rewards: setLevel() makes it 1.2 when activity.specialMoneyPurchased is set
    * and 1 otherwise.
    */
   private float moneyMultiplier;

   /**
    * Only stores the activity and its renderer and creates scratch vectors; loadContent(),
    * loadLevelAssets() and setLevel() must run before any update or drawing.
    */
   public GameWorld(SwampDefense2Activity activity) {
      this.activity = activity;
      renderer = this.activity.batch;
      tmpVector = new Vector2();
      tmpVector2 = new Vector2();
      tmpVector3 = new Vector2();
      moneyMultiplier = 1.0F;
   }

   /**
    * Halves the damage, truncating, when the enemy's type lists this exact TowerConfig among its
    * resistances, and returns it unchanged when the type has no resistances or the config isn't
    * listed; 45 becomes 22. The match is by object identity, so each tower level's TowerConfig
    * object must be listed on its own to be resisted.
    */
   public static int applyResistance(Enemy2 enemy, TowerConfig config, int damage) {
      if (enemy.type.resistances != null) {
         for (int i = 0; i < enemy.type.resistances.length; i++) {
            if (enemy.type.resistances[i] == config) {
               damage = (int) (damage / 2.0F);
               return damage;
            }
         }
         return damage;
      }
      return damage;
   }

   /**
    * Lowers the placement countdown and launches the strike once it reaches 1. The text is rebuilt
    * only when the truncated second changes, so from 6 it reads 6, 5, 4 and so on. Resetting to 1
    * rather than 0 makes the specialCountdown > 1 test used by update() and drawWorld() false,
    * ending placement mode, and because update() calls this only while that test holds, the
    * countdown then stays at 1 until the next prepareSpecial().
    */
   private void updateSpecialCountdown(float delta) {
      specialCountdown -= delta;
      if ((int) specialCountdown != specialCountdownSeconds) {
         specialCountdownSeconds = (int) specialCountdown;
         specialCountdownText = Integer.toString(specialCountdownSeconds);
      }
      if (specialCountdown <= 1.0F) {
         specialCountdown = 1.0F;
         specialCountdownSeconds = -1;
         Vector2 target = this.specialTarget;
         SpecialAttack attack = null;
         switch (specialType) {
            case 1:
               attack = new AirStrike(activity, target, airTexture);
               break;
            case 2:
               attack = new AtomStrike(activity, target);
               break;
            case 3:
               attack = new SplashStrike(activity, target);
               break;
            default:
               break;
         }
         specialAttacks.add(attack);
      }
   }

   /**
    * Puts the strike target back at (1024, 768) and sets a 6-second countdown, leaving about 5
    * scaled seconds to drag the positioner before the launch at 1.
    */
   private void prepareSpecial(int type) {
      specialTarget.x = 1024.0F;
      specialTarget.y = 768.0F;
      specialCountdown = 6.0F;
      this.specialType = type;
   }

   /**
    * Draws one frame in layers: the map's lower part, range rings of selected towers, ground-level
    * towers, enemies with status overlays, the remaining towers and aura rings, trails and
    * bullets, the drag aim marker, pooled particles and effects, health bars, the map's upper
    * part, then strikes, menus and the HUD. World y positions get scrollY added; HUD elements use
    * fixed screen positions. Every layer gets the same tint so render() can dim the whole world by
    * passing a darker colour.
    */
   private void drawWorld(Color tint) {
      activity.currentLevel.map.draw(tint, true);
      // range circles of selected towers
      for (int i = 0; i < maxTowers; i++) {
         Tower tower = towers[i];
         if (tower.placed && tower.selected) {
            // The scale makes the ring's diameter twice the effective range: with a 256-pixel
            // texture, range 175 and multiplier 1 it is 175 × 2 / 256 ≈ 1.37, and it is further
            // multiplied by fadeAlpha so the ring size follows that value.
            float rangeScale = 1.0F / tower.rangeTexture.widthPx;
            tower.drawPosition.x = tower.position.x + 0.0F;
            tower.drawPosition.y = tower.position.y + tower.activity.gameScreen.scrollY;
            float scale = rangeScale * tower.range * tower.rangeMultiplier * 2.0F;
            tower.renderer.draw(tower.rangeTexture, tower.drawPosition, null, tint, 0.0F, tower.rangeOrigin,
                  tower.fadeAlpha * scale, 0);
            // Towers with a minimum range also get an inner ring from rangeCircleTexture sized to
            // 2 × minRange; flakTower and artilleryTower set minRange to 200 in loadContent().
            if (tower.type.minRange > 0.0F) {
               float minRangeScale = 1.0F / tower.activity.gameScreen.rangeCircleTexture.widthPx;
               float minScale = minRangeScale * tower.type.minRange * 2.0F;
               tower.renderer.draw(tower.activity.gameScreen.rangeCircleTexture, tower.drawPosition, null, tint, 0.0F,
                     tower.rangeOrigin, tower.fadeAlpha * minScale, 0);
            }
         }
      }
      // ground towers below the enemies
      for (int i = 0; i < maxTowers; i++) {
         // First tower pass, before enemies so enemies are drawn over these: towers without
         // targeting whose current level deals DAMAGE or enhances power or range, which in
         // loadContent() are mineTower and the two support towers.
         Tower tower = towers[i];
         if (tower.placed) {
            tower.drawPosition.x = tower.position.x + 0.0F;
            tower.drawPosition.y = tower.position.y + tower.activity.gameScreen.scrollY;
            if (tower.type.targetMode == TargetMode.NONE
                  && (tower.type.projectiles[tower.level - 1].type == PowerType.DAMAGE
                        || tower.type.projectiles[tower.level - 1].type == PowerType.POWERENHANCER
                        || tower.type.projectiles[tower.level - 1].type == PowerType.RANGEENHANCER)) {
               if (tower.type.shadow != null) {
                  tower.renderer.draw(tower.type.shadow, tower.drawPosition, null, tint, 0.0F, tower.shadowCenter, 1.0F, 0);
               }
               tower.renderer.draw(tower.sprites[tower.level - 1].getCurrentFrame(), tower.drawPosition, null, tint,
                     -tower.currentAngle, tower.spriteCenter, 1.0F, 0);
            }
         }
      }
      // Enemies come between the two tower passes; each sprite frame is rotated by -angle about
      // halfSize, the same rotation used for every overlay below.
      for (int i = 0; i < enemyCount; i++) {
         if (enemies[i].alive) {
            Enemy2 enemy = enemies[i];
            if (enemy.alive) {
               enemy.drawPosition.x = enemy.position.x + 0.0F;
               enemy.drawPosition.y = enemy.position.y + enemy.activity.gameScreen.scrollY;
               Texture frame = enemy.sprite.getCurrentFrame();
               enemy.renderer.draw(frame, enemy.drawPosition, null, tint, -enemy.angle, enemy.halfSize, 1.0F, 0);
               // A frozen enemy gets the glue overlay, drawn with that animation's own blend mode
               // when it has one; the mode is reset right after so later draws use the default.
               if (enemy.freezeTimer > 0.0F) {
                  if (enemy.glueEffect.hasBlendMode) {
                     enemy.renderer.setBlendMode(enemy.glueEffect.blendMode);
                     enemy.renderer.draw(enemy.glueEffect.getCurrentFrame(), enemy.drawPosition, null, tint, -enemy.angle,
                           enemy.glueHalfSize, 1.0F, 0);
                     enemy.renderer.resetBlendMode();
                  } else {
                     enemy.renderer.draw(enemy.glueEffect.getCurrentFrame(), enemy.drawPosition, null, tint, -enemy.angle,
                           enemy.glueHalfSize, 1.0F, 0);
                  }
               }
               // Poison overlays are always drawn additively while poisonTimer runs.
               if (enemy.poisonTimer > 0.0F) {
                  enemy.renderer.setBlendMode(BlendMode.Additive);
                  enemy.renderer.draw(enemy.poisonEffect.getCurrentFrame(), enemy.drawPosition, null, tint, -enemy.angle,
                        enemy.poisonHalfSize, 1.0F, 0);
                  enemy.renderer.resetBlendMode();
               }
               // An enemy with a running blast timer shows the bomb tower's first-level projectile
               // on top of it, centred on that projectile's origin.
               if (enemy.blastTimer > 0.0F) {
                  enemy.renderer.draw(enemy.activity.gameScreen.bombTower.projectiles[0].body.getCurrentFrame(),
                        enemy.drawPosition, null, tint, -enemy.angle,
                        enemy.activity.gameScreen.bombTower.projectiles[0].origin, 1.0F, 0);
               }
            }
         }
      }
      // Second tower pass, over enemies: every tower the first pass skipped, i.e. all aiming
      // towers plus walls (STOPWALL) and e-fields (SPEEDREDUCER).
      for (int i = 0; i < maxTowers; i++) {
         Tower tower = towers[i];
         if (tower.placed) {
            tower.drawPosition.x = tower.position.x + 0.0F;
            tower.drawPosition.y = tower.position.y + tower.activity.gameScreen.scrollY;
            if (tower.type.targetMode != TargetMode.NONE
                  || tower.type.projectiles[tower.level - 1].type != PowerType.DAMAGE
                        && tower.type.projectiles[tower.level - 1].type != PowerType.POWERENHANCER
                        && tower.type.projectiles[tower.level - 1].type != PowerType.RANGEENHANCER) {
               if (tower.type.shadow != null) {
                  tower.renderer.draw(tower.type.shadow, tower.drawPosition, null, tint, 0.0F, tower.shadowCenter, 1.0F, 0);
               }
               // Walls and e-fields show a state image instead of a level sprite: frontImages[0]
               // while lifeTime is above 0.15, then frontImages[1] for exactly one frame because
               // damageState flips to 1, and frontImages[2] from then on.
               if (tower.type.targetMode == TargetMode.NONE && tower.type.projectiles[tower.level - 1].type == PowerType.STOPWALL
                     || tower.type.targetMode == TargetMode.NONE
                           && tower.type.projectiles[tower.level - 1].type == PowerType.SPEEDREDUCER) {
                  if (tower.lifeTime > 0.15F) {
                     tower.renderer.draw(tower.type.frontImages[0].getCurrentFrame(), tower.drawPosition, null, tint,
                           -tower.currentAngle, tower.spriteCenter, 1.0F, 0);
                  } else if (tower.damageState == 0) {
                     tower.renderer.draw(tower.type.frontImages[1].getCurrentFrame(), tower.drawPosition, null, tint,
                           -tower.currentAngle, tower.spriteCenter, 1.0F, 0);
                     tower.damageState = 1;
                  } else {
                     tower.renderer.draw(tower.type.frontImages[2].getCurrentFrame(), tower.drawPosition, null, tint,
                           -tower.currentAngle, tower.spriteCenter, 1.0F, 0);
                  }
               } else {
                  tower.renderer.draw(tower.sprites[tower.level - 1].getCurrentFrame(), tower.drawPosition, null, tint,
                        -tower.currentAngle, tower.spriteCenter, 1.0F, 0);
               }
            }
            // The aura ring is drawn for every placed tower with a running auraTimer and an aura
            // effect, whichever pass drew its body.
            if (tower.auraTimer > 0.0F && tower.auraEffect != null) {
               // The ring is drawn at the tower, turning about the frame's centre.
               Vector2 auraCenter = new Vector2(tower.auraEffect.getCurrentFrame().widthPx / 2,
                     tower.auraEffect.getCurrentFrame().heightPx / 2);
               // Alpha falls as the ring grows: 1.5 at auraTimer 0, 1.0 at half the range, 0.5 at
               // the full range. Scaling by auraTimer / halfWidth makes the ring's radius equal
               // auraTimer pixels, e.g. 128 on a 64-pixel half width gives scale 2.
               float alpha = 1.0F - tower.auraTimer / tower.range + 0.5F;
               Animation2.lerpColor(tint, tower.auraColor, alpha);
               tower.renderer.draw(tower.auraEffect.getCurrentFrame(), tower.drawPosition, null, tower.auraColor, 0.0F,
                     auraCenter, tower.auraTimer * (1.0F / tower.auraEffect.getCurrentFrame().halfWidth), 0);
            }
         }
      }
      // Third tower pass: trail particles and live bullets, each tower holding 5 bullet slots with
      // particlesPerBullet trail particles per slot, and then the tower's back image.
      for (int i = 0; i < maxTowers; i++) {
         if (towers[i].placed) {
            Tower tower = towers[i];
            if (tower.placed) {
               if (tower.type.projectiles != null) {
                  if (tower.type.projectiles[tower.level - 1].trail != null) {
                     for (int j = 0; j < 5; j++) {
                        for (int k = 0; k < tower.particlesPerBullet; k++) {
                           if (tower.particles[j][k].active) {
                              // When the scene tint is more transparent than a trail particle, the
                              // particle colour's red, blue and alpha are lowered to the tint's
                              // alpha; the colour object is changed in place, so the lowered value
                              // stays on the particle afterwards.
                              if (tower.particles[j][k].color.alpha > tint.alpha) {
                                 Color color = tower.particles[j][k].color;
                                 int alpha = tint.alpha;
                                 color.red = alpha;
                                 color.blue = alpha;
                                 color.alpha = alpha;
                              }
                              tower.drawPosition.x = tower.particles[j][k].position.x + 0.0F;
                              tower.drawPosition.y = tower.particles[j][k].position.y + tower.activity.gameScreen.scrollY;
                              tower.renderer.draw(tower.type.projectiles[tower.level - 1].trail.getCurrentFrame(),
                                    tower.drawPosition, null, tower.particles[j][k].color, tower.particles[j][k].rotation,
                                    tower.particles[j][k].origin, tower.particles[j][k].scale, 0);
                           }
                        }
                     }
                  }
                  for (int j = 0; j < 5; j++) {
                     if (tower.bullets[j].active) {
                        Projectile projectile = tower.bullets[j];
                        if (projectile.active) {
                           // Bullets are drawn with their own angle and origin, switching to the
                           // animation's blend mode only around this one draw.
                           projectile.drawPosition.x = projectile.position.x + 0.0F;
                           projectile.drawPosition.y = projectile.position.y + projectile.activity.gameScreen.scrollY;
                           if (projectile.animation.hasBlendMode) {
                              projectile.renderer.setBlendMode(projectile.animation.blendMode);
                              projectile.renderer.draw(projectile.animation.getCurrentFrame(), projectile.drawPosition, null, tint,
                                    projectile.angle, projectile.origin, 1.0F, 0);
                              projectile.renderer.resetBlendMode();
                           } else {
                              projectile.renderer.draw(projectile.animation.getCurrentFrame(), projectile.drawPosition, null, tint,
                                    projectile.angle, projectile.origin, 1.0F, 0);
                           }
                        }
                     }
                  }
               }
               // For e-field towers (SPEEDREDUCER without targeting) the back image sits at
               // muzzleOffset rotated by the tower angle plus a quarter turn, so the offset turns
               // with the tower; other towers draw it only until the levelSprite animation
               // finishes.
               if (tower.type.backImages != null) {
                  if (tower.type.targetMode == TargetMode.NONE
                        && tower.type.projectiles[tower.level - 1].type == PowerType.SPEEDREDUCER) {
                     GeometryUtil.rotate(-tower.currentAngle + 1.5707964F, tower.muzzleOffset, tower.drawPosition);
                     tower.drawPosition.add(tower.position);
                     tower.drawPosition.x += 0.0F;
                     tower.drawPosition.y += tower.activity.gameScreen.scrollY;
                     tower.renderer.draw(tower.levelSprite.getCurrentFrame(), tower.drawPosition, null, tint, -tower.currentAngle,
                           tower.levelSpriteCenter, 1.0F, 0);
                  } else if (!tower.levelSprite.isFinished()) {
                     tower.drawPosition.x = tower.position.x + 0.0F;
                     tower.drawPosition.y = tower.position.y + tower.activity.gameScreen.scrollY;
                     tower.renderer.draw(tower.levelSprite.getCurrentFrame(), tower.drawPosition, null, tint, -tower.currentAngle,
                           tower.levelSpriteCenter, 1.0F, 0);
                  }
               }
            }
         }
      }
      // While a tower's aim is being dragged the aim marker is drawn at dragTarget; right after a
      // drag starts that is (4000, 4000), far from any tower, until the next held frame moves it.
      if (draggedTower != null) {
         tmpVector.x = dragTarget.x + 0.0F;
         tmpVector.y = dragTarget.y + scrollY;
         this.renderer.draw(aimTexture, tmpVector, null, tint, 0.0F, aimOrigin, 1.0F, 0);
      }
      // Pooled explosion and hit particles, with the same alpha limiting as trail particles; kind
      // 1 marks a hit splash, drawn with the static hitTexture instead of an animation frame.
      for (ShotSprite particle : activeParticles) {
         if (particle.color.alpha > tint.alpha) {
            Color color = particle.color;
            int alpha = tint.alpha;
            color.red = alpha;
            color.blue = alpha;
            color.alpha = alpha;
         }
         tmpVector.x = particle.position.x + 0.0F;
         tmpVector.y = particle.position.y + scrollY;
         if (particle.kind == 1) {
            this.renderer.draw(hitTexture, tmpVector, null, particle.color, particle.rotation, particle.origin, particle.scale, 0);
            continue;
         }
         this.renderer.draw(particle.animation.getCurrentFrame(), tmpVector, null, particle.color, particle.rotation,
               particle.origin, particle.scale, 0);
      }
      // Effects using additive blending switch the renderer mode around their own draw only.
      for (Effect effect : activeEffects) {
         if (effect.blendMode == BlendMode.Additive) {
            this.renderer.setBlendMode(BlendMode.Additive);
         }
         tmpVector.x = effect.position.x + 0.0F;
         tmpVector.y = effect.position.y + scrollY;
         this.renderer.draw(effect.sprite.getCurrentFrame(), tmpVector, null, tint, 0.0F, effect.origin, effect.scale, 0);
         if (effect.blendMode == BlendMode.Additive) {
            this.renderer.resetBlendMode();
         }
      }
      // health bars
      for (int i = 0; i < enemyCount; i++) {
         // Health bars are drawn after all units and only while an enemy's flashTimer is above 0;
         // their colour is blended from the tint by flashTimer, so they fade as it runs out.
         if (enemies[i].alive) {
            Enemy2 enemy = enemies[i];
            if (enemy.alive && enemy.flashTimer > 0.0F) {
               enemy.healthBarScreenRect.x = (int) (enemy.healthBarRect.x + 0.0F);
               enemy.healthBarScreenRect.y = (int) (enemy.healthBarRect.y + enemy.activity.gameScreen.scrollY);
               enemy.healthBarScreenRect.width = enemy.healthBarRect.width;
               enemy.healthBarScreenRect.height = enemy.healthBarRect.height;
               Animation2.lerpColor(tint, enemy.color, enemy.flashTimer);
               enemy.renderer.draw(enemy.activity.gameScreen.healthBarTexture, enemy.healthBarScreenRect, enemy.color);
            }
         }
      }
      // Upper map part, drawn over all units and effects but under the HUD.
      activity.currentLevel.map.draw(tint, false);
      // The stop icon's colour is white scaled by stopAlpha times the tint alpha, fading all four
      // channels together.
      if (stopAlpha > 0.0F) {
         this.drawColor.alpha = (int) (tint.alpha * stopAlpha);
         int alpha = this.drawColor.alpha;
         this.drawColor.blue = alpha;
         this.drawColor.green = alpha;
         this.drawColor.red = alpha;
         tmpVector.x = stopPos.x + 0.0F;
         tmpVector.y = stopPos.y + scrollY;
         this.renderer.draw(stopIcon, tmpVector, this.drawColor);
      }
      for (SpecialAttack attack : specialAttacks) {
         attack.draw(tint);
      }
      buildMenu.draw(tint);
      towerMenu.draw(tint);
      // Special icons show their counts and active look only when no strike is running and none is
      // being placed; otherwise all three show the inactive icon.
      if (specialAttacks.size() == 0 && !(specialCountdown > 1.0F)) {
         if (activity.shopScreen.airSpecialCount > 0) {
            this.renderer.draw(airIcon1, airIconPos, tint);
            this.renderer.drawString(activity.font, airCountText, airCountPos, tint);
         } else {
            this.renderer.draw(airIcon0, airIconPos, tint);
         }
         if (activity.shopScreen.atomSpecialCount > 0) {
            this.renderer.draw(atomIcon1, atomIconPos, tint);
            this.renderer.drawString(activity.font, atomCountText, atomCountPos, tint);
         } else {
            this.renderer.draw(atomIcon0, atomIconPos, tint);
         }
         if (activity.shopScreen.splashSpecialCount > 0) {
            this.renderer.draw(splashIcon1, splashIconPos, tint);
            this.renderer.drawString(activity.font, splashCountText, splashCountPos, tint);
         } else {
            this.renderer.draw(splashIcon0, splashIconPos, tint);
         }
      } else {
         this.renderer.draw(airIcon0, airIconPos, tint);
         this.renderer.draw(atomIcon0, atomIconPos, tint);
         this.renderer.draw(splashIcon0, splashIconPos, tint);
      }
      this.renderer.draw(moneyIcon, moneyIconPos, tint);
      this.renderer.drawString(activity.font, Integer.toString(money), moneyTextPos, tint);
      this.renderer.draw(wavesIcon, wavesIconPos, tint);
      // Wave progress reads current/total, e.g. 3/20.
      this.renderer.drawString(activity.font, Integer.toString(wave) + "/" + Integer.toString(totalWaves), wavesTextPos, tint);
      // During the pre-wave countdown the HUD shows the whole seconds left (4 for a newWaveTimer
      // of 4.7) and the blinking start arrow.
      if (newWaveTimer > 0.0F) {
         this.renderer.draw(nextWaveText, nextWavePos, tint);
         this.renderer.drawString(activity.font, Integer.toString((int) newWaveTimer), nextWaveCountPos, tint);
         if (pointerBlinkTimer <= 0.5F) {
            // arrow pointing along the first path segment
            Vector2.subtract(level.path.pointAt(1), level.path.pointAt(0), tmpVector2);
            // Only near-axis directions choose an arrow angle: a first segment pointing mostly up
            // (y below -0.9) gives minus pi, down gives 0, right minus half pi and left half pi; a
            // diagonal segment keeps 0.
            tmpVector2.normalize();
            float angle = 0.0F;
            if (tmpVector2.y < -0.9F) {
               angle = -3.1415927F;
            } else if (tmpVector2.y > 0.9F) {
               angle = 0.0F;
            } else if (tmpVector2.x > 0.9F) {
               angle = -1.5707964F;
            } else if (tmpVector2.x < -0.9F) {
               angle = 1.5707964F;
            }
            // The arrow is clamped into the visible band so it stays on screen when the path
            // starts outside the view, with x kept between pointerOrigin.x and mapSize.x minus
            // twice that.
            tmpVector.y = GeometryUtil.clamp(level.path.pointAt(0).y, pointerOrigin.y + activity.viewRect.y,
                  activity.viewRect.height + activity.viewRect.y - pointerOrigin.y);
            tmpVector.x = GeometryUtil.clamp(level.path.pointAt(0).x, pointerOrigin.x,
                  activity.mapSize.x - pointerOrigin.x * 2.0F);
            tmpVector.x += 0.0F;
            tmpVector.y += scrollY;
            this.renderer.draw(pointerTexture, tmpVector, null, tint, angle, pointerOrigin, 1.0F, 0);
         }
      }
      // The base heart is always drawn; the warning copy with the plus sign follows.
      this.renderer.draw(heartIcon, heartPos, tint);
      // Warning cycle: from timer 2 down to 1 the heart and plus shrink from scale 2 to 1 at full
      // opacity, from 1 to 0 they fade out at scale 1, and from 0 to -1 nothing is drawn before
      // update() restarts at 2.
      if (lifeWarningTimer > 0.0F) {
         tmpVector.x = heartPos.x + heartOrigin.x;
         tmpVector.y = heartPos.y + heartOrigin.y;
         float alpha = lifeWarningTimer > 1.0F ? 1.0F : lifeWarningTimer;
         float scale;
         if (2.0F - lifeWarningTimer > 1.0F) {
            scale = 1.0F;
         } else {
            scale = lifeWarningTimer;
         }
         Animation2.lerpColor(tint, this.drawColor, alpha);
         this.renderer.draw(heartIcon, tmpVector, null, this.drawColor, 0.0F, heartOrigin, scale, 0);
         this.renderer.draw(plusTexture, tmpVector, null, this.drawColor, 0.0F, plusOrigin, scale, 0);
      }
      this.renderer.drawString(activity.font, Integer.toString(lives), livesTextPos, tint);
      // The speed button shows speedIcon1 while fast forward is on.
      if (fastForward) {
         this.renderer.draw(speedIcon1, speedButtonPos, tint);
      } else {
         this.renderer.draw(speedIcon0, speedButtonPos, tint);
      }
      this.renderer.draw(pauseIcon, pauseIconPos, tint);
      // While a strike target is being placed, the instruction text is centred horizontally on x
      // 1024 near the top of the view, and the positioner is drawn at specialTarget with the whole
      // seconds left 14 pixels left and 33 up from its centre.
      if (specialCountdown > 1.0F) {
         tmpVector.x = 1024 - targetPlacingText.halfWidth;
         tmpVector.y = activity.viewRect.y + 200;
         this.renderer.draw(targetPlacingText, tmpVector, tint);
         tmpVector.x = specialTarget.x + 0.0F;
         tmpVector.y = specialTarget.y + scrollY;
         this.renderer.draw(specialPositionerTexture, tmpVector, null, tint, 0.0F, specialPositionerOrigin, 1.0F, 0);
         tmpVector2.x = tmpVector.x - 14.0F;
         tmpVector2.y = tmpVector.y - 33.0F;
         this.renderer.drawString(activity.font, specialCountdownText, tmpVector2, tint);
      }
   }

   /**
    * Runs the victory credit tally, one item per tick of creditsTimer: first a stamp per boss kill
    * (40 credits, 60 on hard), then one per saved life (10, or 15 on hard), then a level-unlocked
    * stamp worth 100. Each group is followed by a blank tick. earnedCredits grows with each item,
    * mirroring the gamerScore finishLevel() already added, and creditsFinished ends the tally.
    */
   private void updateCredits(float delta) {
      // Holding a finger on the screen doubles the tally speed.
      if (activity.touchState.isPressed()) {
         creditsTimer -= delta * 2.0F;
      } else {
         creditsTimer -= delta;
      }
      if (creditsTimer <= 0.0F) {
         // A finished group spends one tick with no stamp before the next group begins.
         if (creditsStepDone) {
            creditsLabel = null;
            creditsValue = null;
            creditsStepDone = false;
         } else if (bossCreditCount > 0) {
            // Each boss stamp plays the gun shot sound and consumes one boss item; the last one
            // marks the group done.
            creditsLabel = creditsBossKillTexture;
            bossCreditCount--;
            if (!level.hard) {
               earnedCredits += 40;
               creditsValue = numCreditBossNormal;
            } else {
               creditsValue = numCreditBossHard;
               earnedCredits += 60;
            }
            gunShotSound.sound.play();
            if (bossCreditCount == 0) {
               creditsStepDone = true;
            }
         } else if (livesCreditCount > 0) {
            // Saved-life stamps work the same way, one per life left at the end.
            creditsLabel = creditsSavedLivesTexture;
            livesCreditCount--;
            if (!level.hard) {
               earnedCredits += 10;
               creditsValue = numCreditSavedNormal;
            } else {
               earnedCredits += 15;
               creditsValue = numCreditSavedHard;
            }
            gunShotSound.sound.play();
            if (livesCreditCount == 0) {
               creditsStepDone = true;
            }
         } else {
            // Final step: without an unlocked level, a first completion shows stampHardTexture for
            // one 2-second tick and the following tick ends the tally; a repeat completion ends it
            // at once.
            if (!levelUnlocked) {
               if (firstCompletion) {
                  if (creditsLabel == stampHardTexture) {
                     creditsLabel = null;
                     creditsValue = null;
                     creditsFinished = true;
                     return;
                  }
                  creditsLabel = stampHardTexture;
                  gunShotSound.sound.play();
                  creditsTimer = 2.0F;
                  return;
               }
               creditsLabel = null;
               creditsValue = null;
               creditsFinished = true;
               return;
            }
            // Clearing levelUnlocked lets the ticks after the blank one fall through to the
            // first-completion check and the end of the tally, so the unlock stamp appears only
            // once.
            levelUnlocked = false;
            creditsValue = numCreditsLevelUnlocked;
            creditsLabel = creditsLevelUnlockedTexture;
            earnedCredits += 100;
            gunShotSound.sound.play();
            creditsStepDone = true;
         }
         // Every branch that doesn't return waits one second before the next tick.
         creditsTimer = 1.0F;
      }
   }

   /**
    * Enters placement for an air strike; the zero-delta call only fills the countdown text with 6
    * without advancing the countdown.
    */
   private void startAirStrike() {
      prepareSpecial(1);
      updateSpecialCountdown(0.0F);
   }

   /**
    * Enters placement for an atom strike, like startAirStrike() with strike type 2.
    */
   private void startAtomStrike() {
      prepareSpecial(2);
      updateSpecialCountdown(0.0F);
   }

   /**
    * Enters placement for a splash strike, like startAirStrike() with strike type 3.
    */
   private void startSplashStrike() {
      prepareSpecial(3);
      updateSpecialCountdown(0.0F);
   }

   /**
    * Puts every build slot back to its tower's inactive icon; update() then swaps in active icons
    * only for towers that are unlocked and affordable, and the build code refuses any slot still
    * showing its inactive icon.
    */
   private void resetTowerIcons() {
      towerIcons[0] = gunTower.inactiveIcon;
      towerIcons[1] = laserTower.inactiveIcon;
      towerIcons[2] = fireTower.inactiveIcon;
      towerIcons[3] = empTower.inactiveIcon;
      towerIcons[4] = canonTower.inactiveIcon;
      towerIcons[5] = rocketTower.inactiveIcon;
      towerIcons[6] = flakTower.inactiveIcon;
      towerIcons[7] = artilleryTower.inactiveIcon;
      towerIcons[8] = bombTower.inactiveIcon;
      towerIcons[9] = mineTower.inactiveIcon;
      towerIcons[10] = blockWallTower.inactiveIcon;
      towerIcons[11] = eFieldTower.inactiveIcon;
      towerIcons[12] = rangeSupportTower.inactiveIcon;
      towerIcons[13] = damageSupportTower.inactiveIcon;
   }

   /**
    * Formats gameTime as minutes and seconds with no zero padding: 125.7 seconds gives 2:5.
    */
   private String formatGameTime() {
      int seconds = (int) gameTime;
      int minutes = seconds / 60;
      return String.valueOf(minutes) + ":" + (seconds - minutes * 60);
   }

   /**
    * Ends the level after the last wave or at zero lives. On a win it prepares the credit tally
    * and adds the same credits to the shop's gamerScore at once, then saves the shop; in both
    * cases it computes finalScore, raises the level highscore and maxWave, submits the score to
    * the leaderboard and saves game state and stats.
    */
   private void finishLevel() {
      levelOver = true;
      int killScore = killCount * 20;
      if (lives > 0) {
         creditsFinished = false;
         creditsTimer = 1.0F;
         creditsStepDone = false;
         // bossCredits grew by 40 (60 on hard) per boss kill, so dividing gives the number of boss
         // stamps: 120 on normal means 3.
         bossCreditCount = bossCredits / (!level.hard ? 40 : 60);
         livesCreditCount = lives;
         if (levelUnlocked) {
            activity.shopScreen.gamerScore += 100;
            activity.unlockAchievements();
         }
         creditsLabel = null;
         // gamerScore receives boss credits plus 10 per life (15 on hard), plus 100 when a level
         // was unlocked, matching what updateCredits() will tally.
         activity.shopScreen.gamerScore += bossCredits;
         if (level.hard) {
            activity.shopScreen.gamerScore += lives * 15;
         } else {
            activity.shopScreen.gamerScore += lives * 10;
         }
         activity.shopScreen.saveGame();
         earnedCredits = 0;
      }
      // Score is kills × 20 minus leaks plus time bonus plus wave × 600 × lives / 10. Example: 30
      // kills, 2 leaks, 600 s, wave 10 and 8 lives give 600 − 2 + 6000 + 4800 = 11398, and on hard
      // (int)(11398 × 1.7) = 19376.
      int leakPenalty = -leakCount;
      if (lives > 0) {
         // The time bonus is the whole part of 3600 / gameTime times 1000: 600 s gives 6, so 6000,
         // and any game longer than 3600 s gives 0. A defeat gets no time bonus.
         timeBonus = (int) (3600.0F / gameTime);
         if (timeBonus < 0) {
            timeBonus = 0;
         }
         timeBonus *= 1000;
      } else {
         timeBonus = 0;
      }
      // lives / 10.0F scales the wave bonus by the share of the starting 10 lives kept; lives
      // bought during the level can push it above wave × 600.
      int livesScore = (int) (wave * 600 * (lives / 10.0F));
      finalScore = leakPenalty + killScore + timeBonus + livesScore;
      if (level.hard) {
         finalScore = (int) (finalScore * 1.7F);
      }
      if (finalScore > activity.currentLevel.highscore) {
         activity.currentLevel.highscore = finalScore;
      }
      activity.submitLeaderboardScore();
      if (wave > activity.currentLevel.maxWave) {
         activity.currentLevel.maxWave = wave;
      }
      activity.saveGameState();
      activity.stats.save();
   }

   /**
    * Marks this regular level completed and unlocks the next one; bonus levels clear both flags
    * and unlock nothing. levelUnlocked ends true only when the next level was still locked,
    * firstCompletion only on the first win, and updateCredits() reads both. Unlocking level 13, 25
    * or 47 also opens and marks completed bonus levels 0 to 2, 3 to 5 or 6 to 8. Index 53 and
    * above has no next level.
    */
   private void unlockNextLevel() {
      int bonusEnd = 6;
      int bonusStart = 3;
      if (activity.currentLevel.bonus) {
         firstCompletion = false;
         levelUnlocked = false;
      } else {
         if (!activity.currentLevel.completed) {
            activity.currentLevel.completed = true;
            firstCompletion = true;
         } else {
            firstCompletion = false;
         }
         int index = activity.currentLevel.index;
         if (index < 53) {
            int next = activity.currentLevel.index + 1;
            // An already unlocked next level leaves levelUnlocked false, so replaying a level
            // earns no unlock credits.
            if (activity.levels[next].locked) {
               activity.levels[next].locked = false;
               if (next == 13) {
                  for (int i = 0; i < 3; i++) {
                     activity.bonusLevels[i].locked = false;
                     activity.bonusLevels[i].completed = true;
                  }
               } else if (next == 25) {
                  for (; bonusStart < 6; bonusStart++) {
                     activity.bonusLevels[bonusStart].locked = false;
                     activity.bonusLevels[bonusStart].completed = true;
                  }
               } else if (next == 47) {
                  for (; bonusEnd < 9; bonusEnd++) {
                     activity.bonusLevels[bonusEnd].locked = false;
                     activity.bonusLevels[bonusEnd].completed = true;
                  }
               }
               levelUnlocked = true;
               return;
            }
         }
         levelUnlocked = false;
      }
   }

   /**
    * Returns the alive enemy farthest from location but strictly closer than maxDistance, or null
    * if none. farthest starts at 0, so an enemy exactly at location is never chosen; each pass
    * carries the best distance forward through the local distance, and on equal distances the
    * earlier enemy is kept.
    */
   public final Enemy2 findFarthestEnemy(Vector2 location, float maxDistance) {
      Enemy2 result = null;
      float farthest = 0.0F;
      int i = 0;
      while (i < enemyCount) {
         float distance;
         if (enemies[i].alive) {
            // The enemy position plus zero is written into tmpVector, so the subtraction below
            // works on the scratch vector.
            Vector2.add(enemies[i].position, Vector2.ZERO, tmpVector);
            tmpVector.subtract(location);
            distance = tmpVector.length();
            if (distance > farthest && distance < maxDistance) {
               result = enemies[i];
            } else {
               distance = farthest;
            }
         } else {
            distance = farthest;
         }
         i++;
         farthest = distance;
      }
      return result;
   }

   /**
    * Among alive enemies whose distance from location lies within [minDistance, maxDistance], this
    * returns the one closest to aimPoint, which is compared as a
    * position. A candidate is only considered if it is nearer to location than the nearest one
    * accepted so far, so the result depends on enemy order. It returns null when no enemy
    * qualifies.
    */
   public final Enemy2 findNearestEnemy(Vector2 location, float minDistance, float maxDistance, Vector2 aimPoint) {
      // nearest limits which enemies are examined and bestScore which one wins; both start at 1E09
      // so the first qualifying enemy is accepted.
      float nearest = 1E09F;
      Enemy2 result = null;
      int i = 0;
      float bestScore = 1E09F;
      while (i < enemyCount) {
         float distance;
         float score;
         if (enemies[i].alive) {
            Vector2.add(enemies[i].position, Vector2.ZERO, tmpVector);
            tmpVector.subtract(location);
            distance = tmpVector.length();
            // nearest drops to an enemy's distance whenever it lies within the band and is nearer
            // than before, even when its aim score loses, because only score falls back in that
            // branch.
            if (distance < nearest) {
               if (distance <= maxDistance && distance >= minDistance) {
                  // The score is the squared distance from aimPoint, enough for comparing without
                  // a square root.
                  Vector2.subtract(aimPoint, enemies[i].position, tmpVector);
                  score = tmpVector.lengthSquared();
                  if (score < bestScore) {
                     result = enemies[i];
                  } else {
                     score = bestScore;
                  }
               } else {
                  distance = nearest;
                  score = bestScore;
               }
            } else {
               distance = nearest;
               score = bestScore;
            }
         } else {
            distance = nearest;
            score = bestScore;
         }
         i++;
         bestScore = score;
         nearest = distance;
      }
      return result;
   }

   /**
    * Refreshes the air strike count text and centres it under the HUD icon: with a 128-pixel icon
    * and 20-pixel text, x is the icon's x plus 54. The shop's count label gets the same text and
    * is centred on the shop button, so both screens agree after a purchase or use.
    */
   final void updateAirCount() {
      airCountText = Integer.toString(activity.shopScreen.airSpecialCount);
      airCountPos.x = (airIcon0.widthPx - activity.font.measureString(airCountText).x) / 2.0F;
      airCountPos.x += airIconPos.x;
      Widget label = activity.shopScreen.airCountLabel;
      label.setText(airCountText);
      Widget button = activity.shopScreen.airSpecialButton;
      tmpVector.x = (button.sprite.widthPx - label.width) / 2 + button.x;
      tmpVector.y = label.y;
      label.setPosition(tmpVector);
   }

   /**
    * Advances the game by one frame. Sound cooldowns always tick, then input is handled in
    * priority order: buy-lives panel, back key and pause menu, pause button, intro scroll. While
    * the level runs, menus, strikes and touches are processed before one or two simulation passes;
    * once the level is over, the credit tally and the victory or defeat menu take over. Many
    * branches return early, so a step further down only runs when no earlier one consumed the
    * frame.
    */
   public final void update(float delta) {
      boolean built = false;
      if (!introScrolling) {
         // Slow-device detection starts after the intro scroll: ten consecutive frames whose delta
         // equals activity.frameTime set slowDevice; any other delta before the tenth restarts the
         // count, and afterwards the flag stays set.
         if (delta == activity.frameTime) {
            if (slowFrameCount < 10) {
               slowFrameCount++;
            }
         } else if (slowFrameCount < 10) {
            slowFrameCount = 0;
         }
         if (slowFrameCount >= 10) {
            slowDevice = true;
         }
      }
      Position input = activity.readInput(delta);
      // Game time runs 1.2 times faster than real time, and every timer below uses step rather
      // than delta; a delta of 1/60 s gives a step of 0.02.
      float step = delta * 1.2F;
      artilleryShotSound.update(step);
      canonShotSound.update(step);
      slurpSound.update(step);
      fireShotSound.update(step);
      flakShotSound.update(step);
      gunShotSound.update(step);
      laserShotSound.update(step);
      rocketShotSound.update(step);
      atomExplosionSound.update(step);
      for (int i = 0; i < 3; i++) {
         explosionSounds[i].update(step);
      }
      // While activity.modeTimer is below 0.1 only the sounds tick, so nothing reacts to input
      // right after a mode switch.
      if (activity.modeTimer < 0.1) {
         return;
      }
      // The buy-lives panel always runs unpaused.
      if (buyingLives) {
         paused = false;
      }
      if (buyingLives) {
         if (!activity.isBackTapped() && (input == null || !input.cancel)) {
            // Buttons react on release, when the touch was down last frame and is up now; the
            // position comes from the previous state because the current one is no longer pressed.
            if (!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
               Vector2 touch = activity.previousTouchState.getPosition(0);
               // With the purchase panel closed, Continue leaves the panel, one life costs 200
               // gamerScore and five cost 500, saved right away. Without enough score the purchase
               // panel opens, but only when a billing service exists.
               if (!activity.shopScreen.purchasePanel.visible) {
                  touchRect.x = (int) continueButtonPos.x;
                  touchRect.y = (int) continueButtonPos.y;
                  touchRect.width = continueButtonTexture.widthPx;
                  touchRect.height = continueButtonTexture.heightPx;
                  if (touchRect.contains(touch)) {
                     buyingLives = false;
                  } else if (buyOneLifeRect.contains(touch)) {
                     if (activity.shopScreen.gamerScore >= 200) {
                        activity.shopScreen.gamerScore -= 200;
                        activity.shopScreen.saveGame();
                        lives++;
                        buyingLives = false;
                     } else if (activity.billingService != null) {
                        activity.shopScreen.purchasePanel.visible = true;
                     }
                  } else if (buyFiveLivesRect.contains(touch)) {
                     if (activity.shopScreen.gamerScore >= 500) {
                        activity.shopScreen.gamerScore -= 500;
                        activity.shopScreen.saveGame();
                        lives += 5;
                        buyingLives = false;
                     } else if (activity.billingService != null) {
                        activity.shopScreen.purchasePanel.visible = true;
                     }
                  }
               } else {
                  // While the purchase panel is open, taps go to the shop screen instead.
                  activity.shopScreen.handleTouch(touch);
               }
            }
         } else if (activity.shopScreen.purchasePanel.visible) {
            // Back first closes the purchase panel; a second back closes the life panel.
            activity.shopScreen.purchasePanel.visible = false;
         } else {
            buyingLives = false;
         }
         // The game does not advance while the life panel is shown.
         return;
      }
      // Back toggles pause, except on the end screens where the menus handle it.
      if ((activity.isBackTapped() || input != null && input.cancel) && !levelOver) {
         paused = !paused;
      }
      if (paused) {
         pauseMenu.update(step, input);
         // A menu choice is acted on only once the menu reports itself idle with a slot chosen.
         if (pauseMenu.activeSlot != -1 && pauseMenu.isIdle) {
            switch (pauseMenu.activeSlot) {
               // Quitting records the best wave reached and saves state and stats before switching
               // to the level chooser.
               case 0:
                  pauseMenu.reset();
                  if (wave > activity.currentLevel.maxWave) {
                     activity.currentLevel.maxWave = wave;
                  }
                  activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
                  activity.saveGameState();
                  activity.stats.save();
                  break;
               case 1:
                  pauseMenu.reset();
                  paused = false;
                  break;
               default:
                  break;
            }
         }
         return;
      }
      // The warning cycle only runs with 2 lives or fewer; above that the timer is held at 0 so
      // nothing is drawn.
      if (lives <= 2) {
         lifeWarningTimer -= step;
         if (lifeWarningTimer <= -1.0F) {
            lifeWarningTimer = 2.0F;
         }
      } else {
         lifeWarningTimer = 0.0F;
      }
      // A release on the pause button pauses; the pause menu takes input from the next frame on.
      if (!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
         Vector2 touch = activity.previousTouchState.getPosition(0);
         if (pauseRect.contains(touch)) {
            paused = true;
            return;
         }
      }
      // scroll the view down to the map at level start
      if (introScrolling) {
         // scrollY starts at viewRect.y after reset() and falls by 250 per scaled second: with
         // viewRect.y at 128 that takes 0.512 scaled seconds, about 0.43 real seconds. A view at y
         // 0 skips the scroll.
         if (activity.viewRect.y > 0) {
            scrollY -= 250.0F * step;
            if (scrollY <= 0.0F) {
               introScrolling = false;
               scrollY = 0.0F;
            }
            return;
         }
         introScrolling = false;
      }
      if (!levelOver) {
         activity.stats.update(step);
         // Time only advances here, so pausing, the life panel, the intro scroll and the end
         // screens don't count toward the time bonus.
         gameTime += step;
         for (Effect effect : activeEffects) {
            effect.update(step);
         }
         // Finished effects are released and removed after the update loop, so activeEffects is
         // not changed while it is iterated.
         for (Effect effect : finishedEffects) {
            effect.release();
            activeEffects.remove(effect);
         }
         finishedEffects.clear();
         towerMenu.update(step);
         buildMenu.update(step);
         // While the tower menu is open, the sell label, the upgrade price and the upgrade icon
         // follow current money every frame: maximum level, unaffordable, or available.
         if (towerMenu.visible) {
            towerMenu.setLabel(0, Integer.toString(towers[selectedTowerIndex].getSellValue()));
            if (towers[selectedTowerIndex].level < towers[selectedTowerIndex].type.levelCount) {
               towerMenu.setLabel(1,
                     Integer.toString(towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level]));
            }
            if (towers[selectedTowerIndex].level == towers[selectedTowerIndex].type.levelCount) {
               towerMenu.icons[1] = maxUpgradeIcon;
            } else if (money < towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level]) {
               towerMenu.icons[1] = noUpgradeIcon;
            } else {
               towerMenu.icons[1] = upgradeIcon;
            }
         }
         // Build icons turn active as soon as money allows but only turn inactive again when the
         // menu is reopened through resetTowerIcons(). Cell type 0 offers the ground towers and
         // type 2 mineTower, blockWallTower and eFieldTower; towers besides gunTower, empTower and
         // canonTower also need their shop widget to be visible.
         if (buildMenu.visible) {
            if (buildMenu.cellType == 0) {
               if (gunTower.costs[0] <= money) {
                  buildMenu.icons[0] = gunTower.activeIcon;
               }
               if (activity.shopScreen.laserZone.visible && laserTower.costs[0] <= money) {
                  buildMenu.icons[1] = laserTower.activeIcon;
               }
               if (activity.shopScreen.fireZone.visible && fireTower.costs[0] <= money) {
                  buildMenu.icons[2] = fireTower.activeIcon;
               }
               if (empTower.costs[0] <= money) {
                  buildMenu.icons[3] = empTower.activeIcon;
               }
               if (canonTower.costs[0] <= money) {
                  buildMenu.icons[4] = canonTower.activeIcon;
               }
               if (activity.shopScreen.rocketZone.visible && rocketTower.costs[0] <= money) {
                  buildMenu.icons[5] = rocketTower.activeIcon;
               }
               if (activity.shopScreen.flakZone.visible && flakTower.costs[0] <= money) {
                  buildMenu.icons[6] = flakTower.activeIcon;
               }
               if (activity.shopScreen.artilleryZone.visible && artilleryTower.costs[0] <= money) {
                  buildMenu.icons[7] = artilleryTower.activeIcon;
               }
               if (activity.shopScreen.bombZone.visible && bombTower.costs[0] <= money) {
                  buildMenu.icons[8] = bombTower.activeIcon;
               }
               if (activity.shopScreen.supportRangeButton.visible && rangeSupportTower.costs[0] <= money) {
                  buildMenu.icons[12] = rangeSupportTower.activeIcon;
               }
               if (activity.shopScreen.supportDamageButton.visible && damageSupportTower.costs[0] <= money) {
                  buildMenu.icons[13] = damageSupportTower.activeIcon;
               }
            } else if (buildMenu.cellType == 2) {
               if (activity.shopScreen.mineButton.visible && mineTower.costs[0] <= money) {
                  buildMenu.icons[9] = mineTower.activeIcon;
               }
               if (activity.shopScreen.wallButton.visible && blockWallTower.costs[0] <= money) {
                  buildMenu.icons[10] = blockWallTower.activeIcon;
               }
               if (activity.shopScreen.efieldZone.visible && eFieldTower.costs[0] <= money) {
                  buildMenu.icons[11] = eFieldTower.activeIcon;
               }
            }
         }
         // In placement mode, a press that starts inside the 256-pixel square around the
         // positioner starts dragging it and letting go stops; the countdown only advances in this
         // mode.
         if (specialCountdown > 1.0F) {
            if (!activity.previousTouchState.isPressed() && activity.touchState.isPressed()) {
               // The square is computed in screen space: target y plus scrollY, offset by the
               // positioner origin so the square starts at its top-left corner.
               touchRect.x = (int) (specialTarget.x - specialPositionerOrigin.x + 0.0F);
               touchRect.y = (int) (specialTarget.y - specialPositionerOrigin.y + scrollY);
               touchRect.width = 256;
               touchRect.height = 256;
               if (touchRect.contains(activity.touchState.getPosition(0))) {
                  draggingSpecial = true;
               }
            } else if (!activity.previousTouchState.isPressed()) {
               draggingSpecial = false;
            }
            updateSpecialCountdown(step);
         } else {
            draggingSpecial = false;
         }
         // Strikes update every frame, and those that ended are removed through
         // finishedSpecialAttacks afterwards.
         for (SpecialAttack attack : specialAttacks) {
            attack.update(step);
         }
         for (SpecialAttack attack : finishedSpecialAttacks) {
            specialAttacks.remove(attack);
         }
         finishedSpecialAttacks.clear();
         // Map scrolling follows the finger's vertical movement, clamped to plus or minus
         // viewRect.y; the release that ends scrolling returns at once, so it is never treated as
         // a tap.
         if (scrolling) {
            if (!activity.touchState.isPressed()) {
               scrolling = false;
               return;
            }
            scrollY += activity.touchState.getPosition(0).y - activity.previousTouchState.getPosition(0).y;
            if (scrollY > activity.viewRect.y) {
               scrollY = activity.viewRect.y;
            } else if (scrollY < -activity.viewRect.y) {
               scrollY = -activity.viewRect.y;
            }
         } else if (draggingSpecial) {
            // The strike target follows the finger, converted to map coordinates by removing
            // scrollY.
            specialTarget.x = activity.touchState.getPosition(0).x;
            specialTarget.y = activity.touchState.getPosition(0).y - scrollY;
         } else if (activity.previousTouchState.isPressed() && !activity.touchState.isPressed()) {
            // touch released
            if (draggedTower != null) {
               // Releasing after a drag only ends the drag and deselects the tower; the release is
               // not treated as a tap.
               draggedTower.deselect();
               draggedTower = null;
               dragTimer = 0.0F;
               return;
            }
            if (speedButtonRect.contains(activity.touchState.getPosition(0))) {
               this.fastForward = !this.fastForward;
               return;
            }
            if (livesButtonRect.contains(activity.touchState.getPosition(0))) {
               buyingLives = true;
               return;
            }
            // Tile coordinates are in map space with scrollY removed; the HUD hit tests below use
            // raw screen positions.
            int touchX = (int) activity.previousTouchState.getPosition(0).x;
            int touchY = (int) (activity.previousTouchState.getPosition(0).y - scrollY);
            // Special icons accept taps when no strike is active or while one is being placed.
            // Using one spends a shop charge, refreshes the count texts, starts placement and
            // saves; a tap on an icon with no charges is swallowed.
            if (specialAttacks.size() == 0 || specialCountdown > 1.0F) {
               touchRect.x = (int) airIconPos.x;
               touchRect.y = (int) airIconPos.y;
               touchRect.width = 128;
               touchRect.height = 128;
               if (touchRect.contains(activity.previousTouchState.getPosition(0))) {
                  if (activity.shopScreen.airSpecialCount > 0) {
                     activity.shopScreen.airSpecialCount--;
                     updateAirCount();
                     startAirStrike();
                     activity.shopScreen.saveGame();
                  }
                  return;
               }
               touchRect.x = (int) atomIconPos.x;
               touchRect.y = (int) atomIconPos.y;
               if (touchRect.contains(activity.previousTouchState.getPosition(0))) {
                  if (activity.shopScreen.atomSpecialCount > 0) {
                     activity.shopScreen.atomSpecialCount--;
                     updateAtomCount();
                     startAtomStrike();
                     activity.shopScreen.saveGame();
                  }
                  return;
               }
               touchRect.x = (int) splashIconPos.x;
               touchRect.y = (int) splashIconPos.y;
               if (touchRect.contains(activity.previousTouchState.getPosition(0))) {
                  if (activity.shopScreen.splashSpecialCount > 0) {
                     activity.shopScreen.splashSpecialCount--;
                     updateSplashCount();
                     startSplashStrike();
                     activity.shopScreen.saveGame();
                  }
                  return;
               }
            }
            // With the tower menu open, option 0 sells (refunding getSellValue() and freeing the
            // pool slot), option 1 upgrades if affordable and below the top level, and a tap
            // anywhere else closes the menu and deselects, then falls through to the checks below.
            if (towerMenu.visible) {
               tmpVector.x = activity.previousTouchState.getPosition(0).x;
               tmpVector.y = activity.previousTouchState.getPosition(0).y;
               tmpVector.y -= scrollY;
               int option = towerMenu.getButtonAt(tmpVector);
               if (option == 0) {
                  money += towers[selectedTowerIndex].getSellValue();
                  towerMenu.close();
                  towers[selectedTowerIndex].deactivate();
                  selectedTowerIndex = -1;
                  return;
               }
               if (option == 1) {
                  // The next level's price is costs[level] because level counts from 1: a level-1
                  // tower pays costs[1], and a tower at levelCount cannot upgrade.
                  if (towers[selectedTowerIndex].level < towers[selectedTowerIndex].type.levelCount
                        && money >= towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level]) {
                     money -= towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level];
                     activity.stats.addSpent(towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level]);
                     spentMoney += towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level];
                     towers[selectedTowerIndex].upgrade();
                     // The label shows the following upgrade price, or none once the tower reaches
                     // its top level.
                     if (towers[selectedTowerIndex].level != towers[selectedTowerIndex].type.levelCount) {
                        towerMenu.setLabel(1,
                              Integer.toString(towers[selectedTowerIndex].type.costs[towers[selectedTowerIndex].level]));
                     } else {
                        towerMenu.setLabel(1, null);
                     }
                     towerMenu.close();
                  }
                  return;
               }
               towerMenu.close();
               towers[selectedTowerIndex].deselect();
               selectedTowerIndex = -1;
            } else if (buildMenu.visible) {
               // A tap with the build menu open always closes it; if the tap hit a button, the
               // first free tower slot is built with that type.
               buildMenu.close();
               tmpVector.x = activity.previousTouchState.getPosition(0).x;
               tmpVector.y = activity.previousTouchState.getPosition(0).y;
               int option = buildMenu.getButtonAt(tmpVector);
               if (option != -1) {
                  // Only the first unplaced slot is considered, and the method returns after it
                  // whether or not building succeeded; with all maxTowers slots placed nothing is
                  // built.
                  for (int t = 0; t < maxTowers; t++) {
                     if (!towers[t].placed) {
                        switch (option) {
                           case 0:
                              // The icon check refuses types that were locked or unaffordable when
                              // the icons were last refreshed, and the cost is checked again
                              // against current money before paying.
                              if (buildMenu.icons[option] != gunTower.inactiveIcon && gunTower.costs[0] <= money) {
                                 towers[t].setType(gunTower);
                                 money -= gunTower.costs[0];
                                 activity.stats.addSpent(gunTower.costs[0]);
                                 spentMoney += gunTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 1:
                              if (buildMenu.icons[option] != laserTower.inactiveIcon && laserTower.costs[0] <= money) {
                                 towers[t].setType(laserTower);
                                 money -= laserTower.costs[0];
                                 activity.stats.addSpent(laserTower.costs[0]);
                                 spentMoney += laserTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 2:
                              if (buildMenu.icons[option] != fireTower.inactiveIcon && fireTower.costs[0] <= money) {
                                 towers[t].setType(fireTower);
                                 money -= fireTower.costs[0];
                                 activity.stats.addSpent(fireTower.costs[0]);
                                 spentMoney += fireTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 3:
                              if (buildMenu.icons[option] != empTower.inactiveIcon && empTower.costs[0] <= money) {
                                 towers[t].setType(empTower);
                                 money -= empTower.costs[0];
                                 activity.stats.addSpent(empTower.costs[0]);
                                 spentMoney += empTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 4:
                              if (buildMenu.icons[option] != canonTower.inactiveIcon && canonTower.costs[0] <= money) {
                                 towers[t].setType(canonTower);
                                 money -= canonTower.costs[0];
                                 activity.stats.addSpent(canonTower.costs[0]);
                                 spentMoney += canonTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 5:
                              if (buildMenu.icons[option] != rocketTower.inactiveIcon && rocketTower.costs[0] <= money) {
                                 towers[t].setType(rocketTower);
                                 money -= rocketTower.costs[0];
                                 activity.stats.addSpent(rocketTower.costs[0]);
                                 spentMoney += rocketTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 6:
                              if (buildMenu.icons[option] != flakTower.inactiveIcon && flakTower.costs[0] <= money) {
                                 towers[t].setType(flakTower);
                                 money -= flakTower.costs[0];
                                 activity.stats.addSpent(flakTower.costs[0]);
                                 spentMoney += flakTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 7:
                              if (buildMenu.icons[option] != artilleryTower.inactiveIcon && artilleryTower.costs[0] <= money) {
                                 towers[t].setType(artilleryTower);
                                 money -= artilleryTower.costs[0];
                                 activity.stats.addSpent(artilleryTower.costs[0]);
                                 spentMoney += artilleryTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 8:
                              if (buildMenu.icons[option] != bombTower.inactiveIcon && bombTower.costs[0] <= money) {
                                 towers[t].setType(bombTower);
                                 money -= bombTower.costs[0];
                                 activity.stats.addSpent(bombTower.costs[0]);
                                 spentMoney += bombTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 9:
                              if (buildMenu.icons[option] != mineTower.inactiveIcon && mineTower.costs[0] <= money) {
                                 towers[t].setType(mineTower);
                                 // Mines, walls and e-fields take the cell's path angle that the
                                 // build menu received when it opened.
                                 towers[t].currentAngle = buildMenu.rotation;
                                 money -= mineTower.costs[0];
                                 activity.stats.addSpent(mineTower.costs[0]);
                                 spentMoney += mineTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 10:
                              if (buildMenu.icons[option] != blockWallTower.inactiveIcon && blockWallTower.costs[0] <= money) {
                                 towers[t].setType(blockWallTower);
                                 towers[t].currentAngle = buildMenu.rotation;
                                 money -= blockWallTower.costs[0];
                                 activity.stats.addSpent(blockWallTower.costs[0]);
                                 spentMoney += blockWallTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 11:
                              if (buildMenu.icons[option] != eFieldTower.inactiveIcon && eFieldTower.costs[0] <= money) {
                                 towers[t].setType(eFieldTower);
                                 towers[t].currentAngle = buildMenu.rotation;
                                 money -= eFieldTower.costs[0];
                                 activity.stats.addSpent(eFieldTower.costs[0]);
                                 spentMoney += eFieldTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 12:
                              if (buildMenu.icons[option] != rangeSupportTower.inactiveIcon
                                    && rangeSupportTower.costs[0] <= money) {
                                 towers[t].setType(rangeSupportTower);
                                 money -= rangeSupportTower.costs[0];
                                 activity.stats.addSpent(rangeSupportTower.costs[0]);
                                 spentMoney += rangeSupportTower.costs[0];
                                 built = true;
                              }
                              break;
                           case 13:
                              if (buildMenu.icons[option] != damageSupportTower.inactiveIcon
                                    && damageSupportTower.costs[0] <= money) {
                                 towers[t].setType(damageSupportTower);
                                 money -= damageSupportTower.costs[0];
                                 activity.stats.addSpent(damageSupportTower.costs[0]);
                                 spentMoney += damageSupportTower.costs[0];
                                 built = true;
                              }
                              break;
                           default:
                              break;
                        }
                        if (built) {
                           towers[t].place(buildMenu.position.x, buildMenu.position.y);
                           // Aiming towers are selected right after building, so their range ring
                           // shows at once; towers without targeting stay unselected.
                           if (towers[t].type.targetMode != TargetMode.NONE) {
                              towers[t].select();
                              selectedTowerIndex = t;
                              return;
                           }
                        }
                        return;
                     }
                  }
                  return;
               }
            } else {
               // Snap to the top-left of the tapped tile: with 128-pixel tiles, a touch at x 300
               // gives 256, which is column 2.
               int tileX = touchX - touchX % (int) activity.tileSize.x;
               int tileY = touchY - touchY % (int) activity.tileSize.y;
               // Only unoccupied cells inside the map react to a tap.
               if (tileY / activity.tileSize.x < activity.mapTiles.y && tileX / activity.tileSize.y < activity.mapTiles.x
                     && tileY / activity.tileSize.y >= 0.0F && tileX / activity.tileSize.x >= 0.0F
                     && !pathGrid[tileX / (int) activity.tileSize.x][tileY / (int) activity.tileSize.y].occupied) {
                  int cellType = pathGrid[tileX / (int) activity.tileSize.x][tileY / (int) activity.tileSize.y].type;
                  // Locked cells (type 1) show the fading stop icon centred on the tile; other
                  // cells open the build menu with freshly reset icons, 14 slots and the cell's
                  // path angle, and then light up affordable types.
                  if (cellType != 1) {
                     resetTowerIcons();
                     buildMenu.open(cellType, towerIcons, 14, tileX, tileY,
                           level.grid[tileX / (int) activity.tileSize.x][tileY / (int) activity.tileSize.y].angle);
                     buildMenu.setButtonOffset(9, 20.0F, 0.0F);
                     buildMenu.setButtonOffset(12, 20.0F, 0.0F);
                     if (cellType == 0) {
                        if (gunTower.costs[0] <= money) {
                           buildMenu.icons[0] = gunTower.activeIcon;
                        }
                        if (activity.shopScreen.laserZone.visible && laserTower.costs[0] <= money) {
                           buildMenu.icons[1] = laserTower.activeIcon;
                        }
                        if (activity.shopScreen.fireZone.visible && fireTower.costs[0] <= money) {
                           buildMenu.icons[2] = fireTower.activeIcon;
                        }
                        if (empTower.costs[0] <= money) {
                           buildMenu.icons[3] = empTower.activeIcon;
                        }
                        if (canonTower.costs[0] <= money) {
                           buildMenu.icons[4] = canonTower.activeIcon;
                        }
                        if (activity.shopScreen.rocketZone.visible && rocketTower.costs[0] <= money) {
                           buildMenu.icons[5] = rocketTower.activeIcon;
                        }
                        if (activity.shopScreen.flakZone.visible && flakTower.costs[0] <= money) {
                           buildMenu.icons[6] = flakTower.activeIcon;
                        }
                        if (activity.shopScreen.artilleryZone.visible && artilleryTower.costs[0] <= money) {
                           buildMenu.icons[7] = artilleryTower.activeIcon;
                        }
                        if (activity.shopScreen.bombZone.visible && bombTower.costs[0] <= money) {
                           buildMenu.icons[8] = bombTower.activeIcon;
                        }
                        if (activity.shopScreen.supportRangeButton.visible && rangeSupportTower.costs[0] <= money) {
                           buildMenu.icons[12] = rangeSupportTower.activeIcon;
                        }
                        if (activity.shopScreen.supportDamageButton.visible && damageSupportTower.costs[0] <= money) {
                           buildMenu.icons[13] = damageSupportTower.activeIcon;
                        }
                     } else if (cellType == 2) {
                        if (activity.shopScreen.mineButton.visible && mineTower.costs[0] <= money) {
                           buildMenu.icons[9] = mineTower.activeIcon;
                        }
                        if (activity.shopScreen.wallButton.visible && blockWallTower.costs[0] <= money) {
                           buildMenu.icons[10] = blockWallTower.activeIcon;
                        }
                        if (activity.shopScreen.efieldZone.visible && eFieldTower.costs[0] <= money) {
                           buildMenu.icons[11] = eFieldTower.activeIcon;
                        }
                     }
                  } else {
                     stopPos.x = tileX + activity.tileSize.x / 2.0F - stopIcon.widthPx / 2;
                     stopPos.y = tileY + activity.tileSize.y / 2.0F - stopIcon.heightPx / 2;
                     stopAlpha = 1.0F;
                  }
               }
            }
            // A tap on an already selected tower opens its menu with the upgrade price, or none at
            // the top level; a tap elsewhere deselects it.
            for (int t = 0; t < maxTowers; t++) {
               if (towers[t].placed && towers[t].selected) {
                  tmpVector.x = activity.previousTouchState.getPosition(0).x;
                  tmpVector.y = activity.previousTouchState.getPosition(0).y;
                  tmpVector.y -= scrollY;
                  if (towers[t].isTouched(tmpVector)) {
                     towerMenu.open(0, towerOptionIcons, 2, (int) towers[t].position.x, (int) towers[t].position.y, 0.0F);
                     if (towers[t].level != towers[t].type.levelCount) {
                        towerMenu.setLabel(1, Integer.toString(towers[t].type.costs[towers[t].level]));
                        return;
                     }
                     towerMenu.setLabel(1, null);
                     return;
                  }
                  towers[t].deselect();
                  selectedTowerIndex = -1;
               }
            }
            // A tap on an aiming tower or a support tower selects it and opens its menu, closing
            // the build menu; mines, walls and e-fields are not selectable here. Matching towers
            // checked before the tapped one are deselected on the way.
            for (int t = 0; t < maxTowers; t++) {
               if (towers[t].placed && (towers[t].type.targetMode != TargetMode.NONE
                     || towers[t].type.projectiles[0].type == PowerType.POWERENHANCER
                     || towers[t].type.projectiles[0].type == PowerType.RANGEENHANCER)) {
                  tmpVector.x = activity.previousTouchState.getPosition(0).x;
                  tmpVector.y = activity.previousTouchState.getPosition(0).y;
                  tmpVector.y -= scrollY;
                  if (towers[t].isTouched(tmpVector)) {
                     towerMenu.open(0, towerOptionIcons, 2, (int) towers[t].position.x, (int) towers[t].position.y, 0.0F);
                     if (towers[t].level != towers[t].type.levelCount) {
                        towerMenu.setLabel(1, Integer.toString(towers[t].type.costs[towers[t].level]));
                     } else {
                        towerMenu.setLabel(1, null);
                     }
                     towers[t].select();
                     selectedTowerIndex = t;
                     if (buildMenu.visible) {
                        buildMenu.close();
                     }
                     return;
                  }
                  towers[t].deselect();
               }
            }
         } else if (activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
            // touch held: scroll the map or drag a tower's aim point
            boolean touchingUi;
            // On a held touch, a position inside any tower's range area or over a visible menu
            // button counts as UI: it can start an aim drag but never scrolling.
            if (draggedTower == null) {
               tmpVector.x = activity.touchState.getPosition(0).x;
               tmpVector.y = activity.touchState.getPosition(0).y;
               tmpVector2.x = activity.previousTouchState.getPosition(0).x;
               tmpVector2.y = activity.previousTouchState.getPosition(0).y;
               tmpVector.y -= scrollY;
               tmpVector2.y -= scrollY;
               // Both touch points are already in map coordinates here, so the moved distance
               // below doesn't depend on scrollY.
               touchingUi = false;
               for (int t = 0; t < maxTowers; t++) {
                  if (towers[t].placed && towers[t].rangeArea.contains(tmpVector)) {
                     touchingUi = true;
                  }
               }
               if (!touchingUi) {
                  if (buildMenu.visible && buildMenu.getButtonAt(tmpVector) != -1) {
                     touchingUi = true;
                  }
                  if (towerMenu.visible && towerMenu.getButtonAt(tmpVector) != -1) {
                     touchingUi = true;
                  }
               }
            } else {
               touchingUi = false;
            }
            // Outside UI, moving more than 10 pixels between two frames starts scrolling.
            if (!touchingUi && draggedTower == null) {
               float moved = tmpVector.y - tmpVector2.y;
               if (Math.abs(moved) > 10.0F) {
                  scrolling = true;
               }
            } else if (dragTimer >= 0.2F) {
               // After the press has lasted 0.2 scaled seconds, the first placed tower whose range
               // area contains the touch and that aims (target mode neither NONE nor ETERNALLY)
               // becomes draggedTower; open menus and the selection are closed and the device
               // vibrates for 30.
               if (draggedTower == null) {
                  tmpVector.x = activity.touchState.getPosition(0).x;
                  tmpVector.y = activity.touchState.getPosition(0).y - scrollY;
                  for (int t = 0; t < maxTowers; t++) {
                     if (towers[t].rangeArea.contains(tmpVector) && towers[t].placed
                           && towers[t].type.targetMode != TargetMode.NONE
                           && towers[t].type.targetMode != TargetMode.ETERNALLY) {
                        if (selectedTowerIndex != -1) {
                           towers[selectedTowerIndex].deselect();
                           if (!towerMenu.closed) {
                              towerMenu.close();
                           }
                           selectedTowerIndex = -1;
                        }
                        if (!buildMenu.closed) {
                           buildMenu.close();
                        }
                        draggedTower = towers[t];
                        dragTarget.x = 4000.0F;
                        dragTarget.y = 4000.0F;
                        towers[t].select();
                        activity.vibrate(30);
                        return;
                     }
                  }
               }
               if (draggedTower != null) {
                  tmpVector.x = activity.touchState.getPosition(0).x;
                  tmpVector.y = activity.touchState.getPosition(0).y - scrollY;
                  Vector2.subtract(tmpVector, draggedTower.position, tmpVector3);
                  // The aim point is pulled back inside the effective range and pushed out to
                  // minRange: a tower at (500, 500) with range 175 and a touch at (800, 500) aims
                  // at (675, 500), and a flak tower touched 100 pixels away aims 200 pixels out in
                  // that direction.
                  float maxRange = draggedTower.range * draggedTower.rangeMultiplier;
                  float distance = tmpVector3.length();
                  if (distance > maxRange) {
                     tmpVector3.normalize();
                     tmpVector3.scale(maxRange);
                  }
                  if (draggedTower.type.minRange > 0.0F && distance < draggedTower.type.minRange) {
                     tmpVector3.normalize();
                     tmpVector3.scale(draggedTower.type.minRange);
                  }
                  tmpVector3.add(draggedTower.position);
                  dragTarget.x = tmpVector3.x;
                  dragTarget.y = tmpVector3.y;
               }
            } else {
               // dragTimer only grows on held frames over UI before a drag has started.
               dragTimer += step;
            }
         } else {
            dragTimer = 0.0F;
         }
         // one simulation step, two when fast forward is on
         for (int pass = this.fastForward ? 2 : 3; pass < 4; pass++) {
            // The pass loop starts at 2 with fast forward and 3 without, so this body runs twice
            // or once, both times with the same step. Particles are updated and, except hit
            // splashes (kind 1), their animations advanced; inactive ones are collected and
            // removed after the loop.
            for (ShotSprite particle : activeParticles) {
               particle.update(step);
               if (particle.kind != 1) {
                  particle.animation.advance(step);
               }
               if (!particle.active) {
                  finishedParticles.add(particle);
               }
            }
            for (ShotSprite particle : finishedParticles) {
               activeParticles.remove(particle);
            }
            finishedParticles.clear();
            if (stopAlpha > 0.0F) {
               stopAlpha -= 2.0F * step;
               if (stopAlpha < 0.0F) {
                  stopAlpha = 0.0F;
               }
            }
            // Once the countdown has ended the wave runs. waveCleared here is the result of the
            // previous pass, so a wave ends one pass after its last enemy dies with nothing left
            // to spawn.
            if (newWaveTimer <= 0.0F) {
               if (waveCleared && pendingSpawns == 0) {
                  // After the last wave the level is won; otherwise the next wave is built and its
                  // countdown starts. The return skips the lives check, the tower update and any
                  // remaining pass of this frame.
                  if (wave == totalWaves) {
                     unlockNextLevel();
                     finishLevel();
                  } else {
                     wave++;
                     newWaveTimer = waveDelay;
                     startWave(wave);
                  }
                  activity.stats.waveCompleted();
                  return;
               }
               // One enemy spawns per interval into the first dead slot; an enemyType10 spawn is
               // followed by a 0.5-second gap instead of spawnInterval.
               if (pendingSpawns > 0) {
                  if (spawnTimer <= 0.0F) {
                     for (int e = 0; e < enemyCount; e++) {
                        if (!enemies[e].alive) {
                           enemies[e].spawn(waveEnemyTypes[spawnIndex], spawnIndex);
                           // The first enemy of wave 1 on bonus level index 1 gets five times its
                           // health.
                           if (level.bonus && level.index == 1 && wave == 1 && spawnIndex == 0) {
                              enemies[e].health = enemies[e].maxHealth = enemies[e].maxHealth * 5;
                           }
                           if (waveEnemyTypes[spawnIndex] == enemyType10) {
                              spawnTimer = 0.5F;
                           } else {
                              spawnTimer = spawnInterval;
                           }
                           spawnIndex++;
                           pendingSpawns--;
                           break;
                        }
                     }
                  } else {
                     spawnTimer -= step;
                  }
               }
               // Every alive enemy is updated and keeps waveCleared false for the next pass.
               waveCleared = true;
               for (int e = 0; e < enemyCount; e++) {
                  if (enemies[e].alive) {
                     waveCleared = false;
                     enemies[e].update(step);
                  }
               }
            } else {
               // Between waves only the countdown and the arrow blink advance; when the countdown
               // hits 0 the boss-wave flag is cleared.
               newWaveTimer -= step;
               if (newWaveTimer <= 0.0F) {
                  newWaveTimer = 0.0F;
                  if (bossWave) {
                     bossWave = false;
                  }
               }
               if (pointerBlinkTimer < 0.0F) {
                  pointerBlinkTimer = 1.0F;
               }
               pointerBlinkTimer -= step;
            }
            // Losing the last life ends the level at once; lives are clamped to 0, which render()
            // uses to choose the defeat screen.
            if (lives <= 0) {
               lives = 0;
               activity.stats.gameLost();
               finishLevel();
               return;
            }
            // Towers update after enemies in every pass, also during the pre-wave countdown.
            for (int t = 0; t < maxTowers; t++) {
               towers[t].update(step);
            }
         }
         return;
      }
      // After a win the tally runs first; then the victory menu's single button or the confirm key
      // returns to the level chooser. A defeat goes straight to the defeat menu.
      if (lives > 0) {
         if (!creditsFinished) {
            updateCredits(step);
         } else {
            victoryMenu.update(step, input);
            if (victoryMenu.activeSlot != -1 && victoryMenu.isIdle) {
               switch (victoryMenu.activeSlot) {
                  case 0:
                     victoryMenu.reset();
                     activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
                     break;
                  default:
                     break;
               }
            }
            if (activity.isConfirmPressed()) {
               activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
            }
         }
      } else {
         defeatMenu.update(step, input);
         if (defeatMenu.activeSlot != -1 && defeatMenu.isIdle) {
            switch (defeatMenu.activeSlot) {
               case 0:
                  defeatMenu.reset();
                  activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
                  break;
               default:
                  break;
            }
         }
         if (activity.isConfirmPressed()) {
            activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
         }
      }
   }

   /**
    * Prepares wave waveNumber: picks its entry list, allocates a fresh enemies array of that size
    * filled with new Enemy2 objects, maps each id to an enemy type and resets spawnIndex. Waves
    * past the level's count wrap around: with 20 waves, wave 23 uses list 3. The caller sets
    * newWaveTimer.
    */
   public final void startWave(int waveNumber) {
      int typeIndex = 0;
      wave = waveNumber;
      int waveIndex = (waveNumber - 1) % activity.currentLevel.waveCount + 1;
      enemyCount = activity.currentLevel.map.waves.elementAt(waveIndex - 1).size();
      pendingSpawns = enemyCount;
      Level currentLevel = activity.currentLevel;
      float multiplier;
      // As the branches stand, waveMultiplier becomes 1 for a level without wave settings and 0
      // for one with settings, because the exit for a negative waveIndex is not taken when
      // waveIndex is 0 or more.
      computeMultiplier: {
         if (currentLevel.waveSettings.size() > 0) {
            currentLevel.waveSettings.elementAt(0);
            if (waveIndex >= 0) {
               for (int i = 0; i < currentLevel.waveSettings.size(); i++) {
                  currentLevel.waveSettings.elementAt(i);
                  if (waveIndex < 0) {
                     multiplier = 0.0F;
                     break computeMultiplier;
                  }
                  currentLevel.waveSettings.elementAt(i);
               }
               multiplier = 0.0F;
            } else {
               multiplier = 1.0F;
            }
         } else {
            multiplier = 1.0F;
         }
      }
      waveMultiplier = multiplier;
      // Replacing the array drops the previous wave's Enemy2 objects along with their state.
      enemies = new Enemy2[enemyCount];
      spawnIndex = 0;
      waveEnemyTypes = new EnemyType[enemyCount];
      for (int i = 0; i < enemyCount; i++) {
         enemies[i] = new Enemy2(activity);
      }
      Vector<Integer> waveEntries = activity.currentLevel.map.waves.elementAt(waveIndex - 1);
      for (Integer entry : waveEntries) {
         // Any id of 100 or more marks the wave as a boss wave.
         if (entry.intValue() >= 100) {
            bossWave = true;
            break;
         }
      }
      // setLevel() has already removed unknown ids, so typeIndex fills exactly enemyCount entries;
      // ids 1 to 11 map to the regular types and 100 to 103 to the four boss types.
      Iterator<Integer> iterator = waveEntries.iterator();
      while (iterator.hasNext()) {
         switch (iterator.next().intValue()) {
            case 1:
               waveEnemyTypes[typeIndex] = enemyType1;
               typeIndex++;
               continue;
            case 2:
               waveEnemyTypes[typeIndex] = enemyType2;
               typeIndex++;
               continue;
            case 3:
               waveEnemyTypes[typeIndex] = enemyType3;
               typeIndex++;
               continue;
            case 4:
               waveEnemyTypes[typeIndex] = enemyType4;
               typeIndex++;
               continue;
            case 5:
               waveEnemyTypes[typeIndex] = enemyType5;
               typeIndex++;
               continue;
            case 6:
               waveEnemyTypes[typeIndex] = enemyType6;
               typeIndex++;
               continue;
            case 7:
               waveEnemyTypes[typeIndex] = enemyType7;
               typeIndex++;
               continue;
            case 8:
               waveEnemyTypes[typeIndex] = enemyType8;
               typeIndex++;
               continue;
            case 9:
               waveEnemyTypes[typeIndex] = enemyType9;
               typeIndex++;
               continue;
            case 10:
               waveEnemyTypes[typeIndex] = enemyType10;
               typeIndex++;
               continue;
            case 11:
               waveEnemyTypes[typeIndex] = enemyType11;
               typeIndex++;
               continue;
            case 100:
               waveEnemyTypes[typeIndex] = bossType1;
               typeIndex++;
               continue;
            case 101:
               waveEnemyTypes[typeIndex] = bossType2;
               typeIndex++;
               continue;
            case 102:
               waveEnemyTypes[typeIndex] = bossType3;
               typeIndex++;
               continue;
            case 103:
               waveEnemyTypes[typeIndex] = bossType4;
               typeIndex++;
               continue;
            default:
               continue;
         }
      }
   }

   /**
    * Starts an explosion from the first free particle, scaled so the frame spans size pixels: with
    * a 128-pixel frame, size 96 gives scale 0.75. The position is jittered by randomRange(-10, 10)
    * on each axis; with all particleCount particles busy nothing is shown.
    */
   public final void spawnExplosion(int size, Vector2 location) {
      int i = 0;
      ShotSprite particle;
      while (true) {
         if (i >= particleCount) {
            particle = null;
            break;
         }
         if (!particlePool[i].active) {
            particle = particlePool[i];
            break;
         }
         i++;
      }
      if (particle != null) {
         float scale = 1.0F / particle.animation.getCurrentFrame().widthPx * size;
         tmpVector.x = location.x + activity.randomRange(-10, 10);
         tmpVector.y = location.y + activity.randomRange(-10, 10);
         particle.start(tmpVector, -1.0F, particle.animation.getCurrentFrame().widthPx, particle.animation.getCurrentFrame().heightPx, scale);
         activeParticles.add(particle);
         particle.animation.playOnce(1);
      }
   }

   /**
    * Starts a short hit splash from the first free particle, unscaled and jittered like an
    * explosion, with a lifetime of 0.25; kind 1 makes drawWorld() draw hitTexture and update()
    * skip the animation.
    */
   public final void spawnHitSplash(Vector2 location) {
      int i = 0;
      while (i < particleCount) {
         if (particlePool[i].active) {
            i++;
            continue;
         }
         tmpVector.x = location.x + activity.randomRange(-10, 10);
         tmpVector.y = location.y + activity.randomRange(-10, 10);
         particlePool[i].start(tmpVector, 0.25F, hitTexture.widthPx, hitTexture.heightPx, 1.0F);
         particlePool[i].kind = 1;
         activeParticles.add(particlePool[i]);
         break;
      }
   }

   /**
    * Plays a one-shot animation centred on location using the effect pool, scaled so the frame
    * width equals 2 × size, i.e. size is a radius: 64 on a 128-pixel frame gives scale 1. Each
    * effect gets a new Animation2 built from the given one, and playOnce() runs on that instance,
    * not on the template. With all effectCount effects busy nothing is shown.
    */
   public final void addAnimatedEffect(Vector2 location, float size, Animation2 animation, BlendMode blendMode) {
      int i = 0;
      Effect effect;
      while (true) {
         if (i >= effectCount) {
            effect = null;
            break;
         }
         if (!effectPool[i].active) {
            effect = effectPool[i];
            break;
         }
         i++;
      }
      if (effect == null) {
         return;
      }
      float scale = 1.0F / animation.getCurrentFrame().widthPx * (2.0F * size);
      effect.position.x = location.x;
      effect.position.y = location.y;
      effect.blendMode = blendMode;
      effect.sprite = new Animation2(animation, effect.activity);
      effect.origin.x = effect.sprite.getCurrentFrame().halfWidth;
      effect.origin.y = effect.sprite.getCurrentFrame().halfHeight;
      effect.scale = scale;
      effect.sprite.playOnce(1);
      effect.active = true;
      activeEffects.add(effect);
   }

   /**
    * Draws the frame: the world at full tint while playing, or dimmed under the pause, life-panel
    * and end screens, then those overlays. The end screen shows game over or victory, the
    * difficulty, kills, waves, time and money spent; a win adds earned credits, the score, and the
    * current credit stamp.
    */
   public final void render(Color tint) {
      float maxAlpha = 1.0F;
      // Blend mode is reset first so drawing starts in the default mode.
      this.renderer.resetBlendMode();
      if (!levelOver && !paused) {
         drawWorld(tint);
      } else {
         // dim the world behind menus
         Color dimmed = new Color(tint);
         // All three colour channels take half the tint's red value, while alpha stays as copied
         // from the tint.
         int half = tint.red / 2;
         dimmed.green = half;
         dimmed.blue = half;
         dimmed.red = half;
         drawWorld(dimmed);
      }
      // The buy-lives panel draws over the world with the current gamerScore, and the purchase
      // panel over that when open.
      if (buyingLives) {
         this.renderer.draw(lifePanelTexture, lifePanelPos, tint);
         this.renderer.draw(continueButtonTexture, continueButtonPos, tint);
         this.renderer.drawString(activity.font, Integer.toString(activity.shopScreen.gamerScore), lifePanelScorePos, tint);
         if (activity.shopScreen.purchasePanel.visible) {
            activity.shopScreen.purchasePanel.draw(tint);
         }
      }
      if (paused) {
         this.renderer.draw(pauseTexture, pauseTextPos, tint);
         pauseMenu.draw(tint);
      }
      if (levelOver) {
         this.renderer.draw(detailFrameTexture, detailFramePos, tint);
         // lives is clamped to 0 on a defeat, so 0 selects the defeat layout here.
         if (lives == 0) {
            this.renderer.draw(gameOverTexture, gameOverPos, tint);
            if (!level.hard) {
               this.renderer.draw(difficultyNormalTexture, difficultyNormalPos, tint);
            } else {
               this.renderer.draw(difficultyHardTexture, difficultyHardPos, tint);
            }
            this.renderer.draw(endKilledText, endKilledPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(killCount), endKilledValuePos, tint);
            this.renderer.draw(endWavesText, endWavesPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(wave), endWavesValuePos, tint);
            this.renderer.draw(endTimeText, endTimePos, tint);
            this.renderer.drawString(activity.font, formatGameTime(), endTimeValuePos, tint);
            this.renderer.draw(endSpendText, endSpendPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(spentMoney), endSpendValuePos, tint);
         } else {
            this.renderer.draw(victoryTexture, victoryPos, tint);
            if (!level.hard) {
               this.renderer.draw(difficultyNormalTexture, difficultyNormalPos, tint);
            } else {
               this.renderer.draw(difficultyHardTexture, difficultyHardPos, tint);
            }
            this.renderer.draw(endKilledText, endKilledPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(killCount), endKilledValuePos, tint);
            this.renderer.draw(endWavesText, endWavesPos, tint);
            // On a win the waves line shows the level's wave count twice, e.g. 20/20.
            this.renderer.drawString(activity.font,
                  String.valueOf(activity.currentLevel.waveCount) + "/" + activity.currentLevel.waveCount, endWavesValuePos,
                  tint);
            this.renderer.draw(endTimeText, endTimePos, tint);
            this.renderer.drawString(activity.font, formatGameTime(), endTimeValuePos, tint);
            this.renderer.draw(endSpendText, endSpendPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(spentMoney), endSpendValuePos, tint);
            this.renderer.draw(endCreditsText, endCreditsPos, tint);
            this.renderer.drawString(activity.font, Integer.toString(earnedCredits), endCreditsValuePos, tint);
            this.renderer.draw(endHighscoreText, endHighscorePos, tint);
            this.renderer.drawString(activity.font, Integer.toString(finalScore), endHighscoreValuePos, tint);
            if (creditsLabel != null) {
               // The stamp fades with creditsTimer during its last second and is fully opaque
               // while the timer is above 1, as during the 2-second first-completion stamp.
               Animation2.lerpColor(tint, drawColor, !(creditsTimer > 1.0F) ? creditsTimer : maxAlpha);
               // Regular stamps draw the backing plate, the value centred on it at y 1005 and the
               // label centred just below; the first-completion stamp is drawn alone at (771,
               // 864).
               if (creditsLabel != stampHardTexture) {
                  this.renderer.draw(stampCreditBack, creditsPos, drawColor);
                  if (creditsValue != null) {
                     tmpVector.x = creditsPos.x + stampCreditBack.halfWidth - creditsValue.halfWidth;
                     tmpVector.y = 1005.0F;
                     this.renderer.draw(creditsValue, tmpVector, drawColor);
                  }
                  tmpVector.x = creditsPos.x + stampCreditBack.halfWidth - creditsLabel.halfWidth;
                  tmpVector.y = creditsPos.y + stampCreditBack.heightPx;
                  this.renderer.draw(creditsLabel, tmpVector, drawColor);
               } else {
                  tmpVector.x = 771.0F;
                  tmpVector.y = 864.0F;
                  this.renderer.draw(creditsLabel, tmpVector, drawColor);
               }
            }
         }
         // The victory and defeat menus draw last so their buttons sit on top of the summary.
         if (lives > 0) {
            victoryMenu.draw(tint);
         } else {
            defeatMenu.draw(tint);
         }
      }
   }

   /**
    * Builds everything that doesn't depend on a level: HUD and credit textures, the fourteen tower
    * types with their animations, configs, sounds and ratings, the tower pool, glue animations,
    * special icons, HUD positions and the particle pool. It must run before loadLevelAssets(),
    * which reads tower icons and glue animations created here. HUD positions use viewRect.y at
    * this moment; updateLayout() moves them later.
    */
   public final void loadContent(SpriteCache content) {
      // enemyCount starts at 10 before any wave; the enemies array itself is created only by
      // startWave().
      enemyCount = initialEnemyCount;
      lifePanelTexture = content.getTexture("gfx/lifePanel");
      creditsBossKillTexture = content.getTexture(activity.gfxRoot + "creditsBossKill");
      creditsLevelUnlockedTexture = content.getTexture(activity.gfxRoot + "creditsLevelunlocked");
      creditsSavedLivesTexture = content.getTexture(activity.gfxRoot + "creditsSavedLives");
      stampHardTexture = content.getTexture(activity.gfxRoot + "stampHard");
      difficultyNormalTexture = content.getTexture(activity.gfxRoot + "textDifficultyNormal");
      difficultyHardTexture = content.getTexture(activity.gfxRoot + "textDifficultyHard");
      numCreditBossNormal = content.getTexture("gfx/numCreditBossNormal");
      numCreditBossHard = content.getTexture("gfx/numCreditBossHard");
      numCreditsLevelUnlocked = content.getTexture("gfx/numCreditsLevelUnlocked");
      numCreditSavedNormal = content.getTexture("gfx/numCreditSavedNormal");
      numCreditSavedHard = content.getTexture("gfx/numCreditsSavedHard");
      stampCreditBack = content.getTexture("gfx/stampCreditBack");
      positionCircleTexture = content.getTexture("gfx/positionCircle");
      rangeCircleTexture = content.getTexture("gfx/tower8/circle");
      hitTexture = content.getTexture("gfx/particle/hit");
      aimTexture = content.getTexture("gfx/aim");
      aimOrigin = new Vector2(aimTexture.widthPx / 2, aimTexture.heightPx / 2);
      towers = new Tower[maxTowers];
      Animation2 gunLevel1 = new Animation2(activity);
      Animation2 gunLevel2 = new Animation2(activity);
      Animation2 gunLevel3 = new Animation2(activity);
      Animation2 gunBullet = new Animation2(activity);
      new Animation2(activity);
      new Animation2(activity);
      gunLevel1.loadFrames("gfx/tower1/1", 15, 0);
      gunLevel2.loadFrames("gfx/tower1/2", 15, 0);
      gunLevel3.loadFrames("gfx/tower1/3", 15, 0);
      gunBullet.setFrames(new Texture[]{content.getTexture("gfx/tower1/bullet1_1")}, 1, 5, -1);
      TowerConfig gunConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 13, 40, gunBullet, 500.0F, false, 0.0F, null, 0.0F);
      gunConfig1.hitFactor = 1.0F;
      TowerConfig gunConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 43, 40, gunBullet, 500.0F, false, 0.0F, null, 0.0F);
      gunConfig2.hitFactor = 1.0F;
      TowerConfig gunConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 56, 40, gunBullet, 500.0F, false, 0.0F, null, 0.0F);
      gunConfig3.hitFactor = 1.0F;
      // Each shot sound is wrapped in a Cooldown that update() ticks every frame; bombTower reuses
      // canonShotSound.
      gunShotSound = new Cooldown(new SoundEffect(activity, "snd/gunShot"));
      gunTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 35, 0.5F, 0.0F, 1.4F, 0.1F,
            new Animation2[]{gunLevel1, gunLevel2, gunLevel3}, null, gunShotSound, 175.0F, new int[]{150, 200, 250},
            new TowerConfig[]{gunConfig1, gunConfig2, gunConfig3}, content.getTexture("gfx/icons/iconGun1"),
            content.getTexture("gfx/icons/iconGun0"), null);
      // Every rating is kept three below its maximum, which setLevel() turns into factors of 1.0.
      gunTower.damageRating = 2;
      gunTower.damageRatingMax = 5;
      gunTower.speedRating = 7;
      gunTower.speedRatingMax = 10;
      gunTower.rangeRating = 3;
      gunTower.rangeRatingMax = 6;
      laserShotSound = new Cooldown(new SoundEffect(activity, "snd/laserShot"));
      Animation2 laserLevel1 = new Animation2(activity);
      Animation2 laserLevel2 = new Animation2(activity);
      Animation2 laserLevel3 = new Animation2(activity);
      laserLevel1.loadFrames("gfx/tower2/1", 15, 0);
      laserLevel2.loadFrames("gfx/tower2/2", 15, 0);
      laserLevel3.loadFrames("gfx/tower2/3", 15, 0);
      Animation2 laserBullet = new Animation2(activity);
      laserBullet.setFrames(new Texture[]{content.getTexture("gfx/tower2/bullet1_1")}, 1, 5, -1);
      TowerConfig laserConfig1 = new TowerConfig(PowerType.LEADING, 0, 0, 25, 25, laserBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig laserConfig2 = new TowerConfig(PowerType.LEADING, 0, 0, 25, 25, laserBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig laserConfig3 = new TowerConfig(PowerType.LEADING, 0, 0, 25, 25, laserBullet, 400.0F, false, 0.0F, null, 0.0F);
      laserTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 4, 2.0F, 0.8F, 1.2F, 0.1F,
            new Animation2[]{laserLevel1, laserLevel2, laserLevel3}, null, laserShotSound, 175.0F, new int[]{200, 300, 400},
            new TowerConfig[]{laserConfig1, laserConfig2, laserConfig3}, content.getTexture("gfx/icons/iconLaser1"),
            content.getTexture("gfx/icons/iconLaser0"), null);
      laserTower.damageRating = 4;
      laserTower.damageRatingMax = 7;
      laserTower.speedRating = 3;
      laserTower.speedRatingMax = 6;
      laserTower.rangeRating = 3;
      laserTower.rangeRatingMax = 6;
      fireShotSound = new Cooldown(new SoundEffect(activity, "snd/fireShot"));
      Animation2 fireLevel1 = new Animation2(activity);
      Animation2 fireLevel2 = new Animation2(activity);
      Animation2 fireLevel3 = new Animation2(activity);
      fireLevel1.loadFrames("gfx/tower3/1", 15, 0);
      fireLevel2.loadFrames("gfx/tower3/2", 15, 0);
      fireLevel3.loadFrames("gfx/tower3/3", 15, 0);
      Animation2 fireBullet = new Animation2(activity);
      fireBullet.setFrames(new Texture[]{content.getTexture("gfx/tower3/bullet1_1")}, 1, 5, -1);
      TowerConfig fireConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, fireBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig fireConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, fireBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig fireConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, fireBullet, 400.0F, false, 0.0F, null, 0.0F);
      this.fireTower = new TowerType(TargetMode.NEAREST_NOTFLAME_FLAMER, 34, 3, 30, 2.0F, 0.8F, 1.2F, 0.1F,
            new Animation2[]{fireLevel1, fireLevel2, fireLevel3}, null, fireShotSound, 175.0F, new int[]{250, 375, 500},
            new TowerConfig[]{fireConfig1, fireConfig2, fireConfig3}, content.getTexture("gfx/icons/iconFire1"),
            content.getTexture("gfx/icons/iconFire0"), null);
      this.fireTower.damageRating = 3;
      this.fireTower.damageRatingMax = 6;
      this.fireTower.speedRating = 2;
      this.fireTower.speedRatingMax = 5;
      this.fireTower.rangeRating = 3;
      this.fireTower.rangeRatingMax = 6;
      Animation2 empLevel1 = new Animation2(activity);
      Animation2 empLevel2 = new Animation2(activity);
      Animation2 empLevel3 = new Animation2(activity);
      empLevel1.loadFrames("gfx/tower4/1", 15, 0);
      empLevel2.loadFrames("gfx/tower4/2", 15, 0);
      empLevel3.loadFrames("gfx/tower4/3", 15, 0);
      Animation2 empBullet = new Animation2(activity);
      empBullet.setFrames(new Texture[]{content.getTexture("gfx/tower4/bullet1_1")}, 1, 5, -1);
      TowerConfig empConfig1 = new TowerConfig(PowerType.SPEEDREDUCER, 0, 0, 20, 50, empBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig empConfig2 = new TowerConfig(PowerType.SPEEDREDUCER, 0, 0, 40, 42, empBullet, 400.0F, false, 0.0F, null, 0.0F);
      TowerConfig empConfig3 = new TowerConfig(PowerType.SPEEDREDUCER, 0, 0, 48, 48, empBullet, 400.0F, false, 0.0F, null, 0.0F);
      slurpSound = new Cooldown(new SoundEffect(activity, "snd/slurpSnd"));
      empTower = new TowerType(TargetMode.FAREST, 34, 3, 7, 1.0F, 0.1F, 1.1F, 0.1F,
            new Animation2[]{empLevel1, empLevel2, empLevel3}, null, slurpSound, 175.0F, new int[]{150, 225, 300},
            new TowerConfig[]{empConfig1, empConfig2, empConfig3}, content.getTexture("gfx/icons/iconEmp1"),
            content.getTexture("gfx/icons/iconEmp0"), null);
      empTower.damageRating = 1;
      empTower.damageRatingMax = 4;
      empTower.speedRating = 2;
      empTower.speedRatingMax = 5;
      empTower.rangeRating = 3;
      empTower.rangeRatingMax = 6;
      canonShotSound = new Cooldown(new SoundEffect(activity, "snd/canonShot"));
      Animation2 canonLevel1 = new Animation2(activity);
      Animation2 canonLevel2 = new Animation2(activity);
      Animation2 canonLevel3 = new Animation2(activity);
      canonLevel1.loadFrames("gfx/tower5/1", 15, 0);
      canonLevel2.loadFrames("gfx/tower5/2", 15, 0);
      canonLevel3.loadFrames("gfx/tower5/3", 15, 0);
      Animation2 canonBullet = new Animation2(activity);
      canonBullet.setFrames(new Texture[]{content.getTexture("gfx/tower5/bullet1")}, 1, 5, -1);
      TowerConfig canonConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 48, 48, canonBullet, 400.0F, false, 1.5F, null, 50.0F);
      TowerConfig canonConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 48, 48, canonBullet, 400.0F, false, 1.5F, null, 70.0F);
      TowerConfig canonConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 48, 48, canonBullet, 400.0F, false, 1.5F, null, 100.0F);
      this.canonTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 120, 1.0F, 0.5F, 1.2F, 0.2F,
            new Animation2[]{canonLevel1, canonLevel2, canonLevel3}, null, canonShotSound, 175.0F, new int[]{300, 450, 600},
            new TowerConfig[]{canonConfig1, canonConfig2, canonConfig3}, content.getTexture("gfx/icons/iconCanon1"),
            content.getTexture("gfx/icons/iconCanon0"), null);
      this.canonTower.damageRating = 5;
      this.canonTower.damageRatingMax = 8;
      this.canonTower.speedRating = 4;
      this.canonTower.speedRatingMax = 7;
      this.canonTower.rangeRating = 3;
      this.canonTower.rangeRatingMax = 6;
      rocketShotSound = new Cooldown(new SoundEffect(activity, "snd/rocketShot"));
      Animation2 rocketLevel1 = new Animation2(activity);
      Animation2 rocketLevel2 = new Animation2(activity);
      Animation2 rocketLevel3 = new Animation2(activity);
      rocketLevel1.loadFrames("gfx/tower6/1", 15, 0);
      rocketLevel2.loadFrames("gfx/tower6/2", 15, 0);
      rocketLevel3.loadFrames("gfx/tower6/3", 15, 0);
      Animation2 rocketBullet = new Animation2(activity);
      rocketBullet.setFrames(new Texture[]{content.getTexture("gfx/tower6/bullet1_1")}, 1, 5, -1);
      Animation2 rocketTrail = new Animation2(activity);
      rocketTrail.setFrames(new Texture[]{content.getTexture("gfx/tower6/particle")}, 1, 5, -1);
      TowerConfig rocketConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, rocketBullet, 300.0F, true, 0.0F, rocketTrail, 100.0F);
      TowerConfig rocketConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, rocketBullet, 300.0F, true, 0.0F, rocketTrail, 100.0F);
      TowerConfig rocketConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 60, 60, rocketBullet, 300.0F, true, 0.0F, rocketTrail, 100.0F);
      rocketTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 155, 1.1F, 0.8F, 1.2F, 0.3F,
            new Animation2[]{rocketLevel1, rocketLevel2, rocketLevel3}, null, rocketShotSound, 220.0F, new int[]{400, 600, 800},
            new TowerConfig[]{rocketConfig1, rocketConfig2, rocketConfig3}, content.getTexture("gfx/icons/iconRocket1"),
            content.getTexture("gfx/icons/iconRocket0"), null);
      rocketTower.damageRating = 5;
      rocketTower.damageRatingMax = 8;
      rocketTower.speedRating = 4;
      rocketTower.speedRatingMax = 7;
      rocketTower.rangeRating = 6;
      rocketTower.rangeRatingMax = 9;
      flakShotSound = new Cooldown(new SoundEffect(activity, "snd/flakShot"));
      Animation2 flakLevel1 = new Animation2(activity);
      Animation2 flakLevel2 = new Animation2(activity);
      Animation2 flakLevel3 = new Animation2(activity);
      flakLevel1.loadFrames("gfx/tower7/1", 25, 0);
      flakLevel2.loadFrames("gfx/tower7/2", 25, 0);
      flakLevel3.loadFrames("gfx/tower7/3", 25, 0);
      Animation2 flakBullet = new Animation2(activity);
      flakBullet.setFrames(new Texture[]{content.getTexture("gfx/tower7/bullet1_1")}, 1, 5, -1);
      TowerConfig flakConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 40, 40, flakBullet, 700.0F, false, 0.0F, null, 200.0F);
      TowerConfig flakConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 40, 40, flakBullet, 700.0F, false, 0.0F, null, 200.0F);
      TowerConfig flakConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 40, 40, flakBullet, 700.0F, false, 0.0F, null, 200.0F);
      flakConfig1.hitFactor = 1.0F;
      flakConfig2.hitFactor = 1.0F;
      flakConfig3.hitFactor = 1.0F;
      this.flakTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 15, 0.5F, 0.8F, 1.2F, 0.1F,
            new Animation2[]{flakLevel1, flakLevel2, flakLevel3}, null, flakShotSound, 350.0F, new int[]{600, 900, 1200},
            new TowerConfig[]{flakConfig1, flakConfig2, flakConfig3}, content.getTexture("gfx/icons/iconFlak1"),
            content.getTexture("gfx/icons/iconFlak0"), null);
      // Flak and artillery have a minimum range of 200: drawWorld() draws it as an inner ring and
      // aim dragging keeps the target outside it.
      this.flakTower.minRange = 200.0F;
      this.flakTower.damageRating = 2;
      this.flakTower.damageRatingMax = 5;
      this.flakTower.speedRating = 7;
      this.flakTower.speedRatingMax = 10;
      this.flakTower.rangeRating = 6;
      this.flakTower.rangeRatingMax = 9;
      artilleryShotSound = new Cooldown(new SoundEffect(activity, "snd/artilleryShot"));
      Animation2 artilleryLevel1 = new Animation2(activity);
      Animation2 artilleryLevel2 = new Animation2(activity);
      Animation2 artilleryLevel3 = new Animation2(activity);
      artilleryLevel1.loadFrames("gfx/tower8/1", 15, 0);
      artilleryLevel2.loadFrames("gfx/tower8/2", 15, 0);
      artilleryLevel3.loadFrames("gfx/tower8/3", 15, 0);
      Animation2 artilleryBullet = new Animation2(activity);
      artilleryBullet.setFrames(new Texture[]{content.getTexture("gfx/tower8/bullet1_1")}, 1, 15, -1);
      Animation2 artilleryTrail = new Animation2(activity);
      artilleryTrail.setFrames(new Texture[]{content.getTexture("gfx/tower8/particle")}, 1, 5, -1);
      TowerConfig artilleryConfig1 = new TowerConfig(PowerType.DAMAGE, 0, 0, 100, 100, artilleryBullet, 1500.0F, false, 0.0F, artilleryTrail, 80.0F);
      TowerConfig artilleryConfig2 = new TowerConfig(PowerType.DAMAGE, 0, 0, 100, 100, artilleryBullet, 1500.0F, false, 0.0F, artilleryTrail, 80.0F);
      TowerConfig artilleryConfig3 = new TowerConfig(PowerType.DAMAGE, 0, 0, 100, 100, artilleryBullet, 1500.0F, false, 0.0F, artilleryTrail, 80.0F);
      artilleryConfig1.hitFactor = 1.0F;
      artilleryConfig2.hitFactor = 1.0F;
      artilleryConfig3.hitFactor = 1.0F;
      artilleryTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 1500, 4.0F, 0.8F, 1.0F, 0.1F,
            new Animation2[]{artilleryLevel1, artilleryLevel2, artilleryLevel3}, null, artilleryShotSound, 400.0F,
            new int[]{800, 1200, 1600}, new TowerConfig[]{artilleryConfig1, artilleryConfig2, artilleryConfig3},
            content.getTexture("gfx/icons/iconArtillery1"), content.getTexture("gfx/icons/iconArtillery0"), null);
      artilleryTower.particleInterval = 0.01F;
      artilleryTower.particleLifeTime = 5.0F;
      artilleryTower.minRange = 200.0F;
      artilleryTower.damageRating = 7;
      artilleryTower.damageRatingMax = 10;
      artilleryTower.speedRating = 1;
      artilleryTower.speedRatingMax = 4;
      artilleryTower.rangeRating = 7;
      artilleryTower.rangeRatingMax = 10;
      Animation2 bombLevel1 = new Animation2(activity);
      Animation2 bombLevel2 = new Animation2(activity);
      Animation2 bombLevel3 = new Animation2(activity);
      bombLevel1.loadFrames("gfx/tower9/1", 15, 0);
      bombLevel2.loadFrames("gfx/tower9/2", 15, 0);
      bombLevel3.loadFrames("gfx/tower9/3", 15, 0);
      Animation2 bombBullet = new Animation2(activity);
      bombBullet.setFrames(new Texture[]{content.getTexture("gfx/tower9/bullet1_1")}, 1, 15, -1);
      TowerConfig bombConfig1 = new TowerConfig(PowerType.ADHESIVEBOMB, 0, 0, 60, 60, bombBullet, 200.0F, false, 1.5F, null, 250.0F);
      TowerConfig bombConfig2 = new TowerConfig(PowerType.ADHESIVEBOMB, 0, 0, 60, 60, bombBullet, 200.0F, false, 1.5F, null, 250.0F);
      TowerConfig bombConfig3 = new TowerConfig(PowerType.ADHESIVEBOMB, 0, 0, 60, 60, bombBullet, 200.0F, false, 1.5F, null, 250.0F);
      this.bombTower = new TowerType(TargetMode.NEAREST_TILLDEATH, 34, 3, 150, 2.0F, 0.8F, 1.2F, 0.15F,
            new Animation2[]{bombLevel1, bombLevel2, bombLevel3}, null, canonShotSound, 180.0F, new int[]{200, 300, 400},
            new TowerConfig[]{bombConfig1, bombConfig2, bombConfig3}, content.getTexture("gfx/icons/iconBomb1"),
            content.getTexture("gfx/icons/iconBomb0"), null);
      this.bombTower.damageRating = 7;
      this.bombTower.damageRatingMax = 10;
      this.bombTower.speedRating = 1;
      this.bombTower.speedRatingMax = 4;
      this.bombTower.rangeRating = 7;
      this.bombTower.rangeRatingMax = 10;
      Animation2 mineAnimation = new Animation2(activity);
      mineAnimation.setFrames(new Texture[]{content.getTexture("gfx/companion1/1"), content.getTexture("gfx/companion1/2")}, 2, 5, -1);
      // Three explosion variants, plus separate sounds for atom strikes and mines.
      explosionSounds = new Cooldown[3];
      explosionSounds[0] = new Cooldown(new SoundEffect(activity, "snd/explosion"));
      explosionSounds[1] = new Cooldown(new SoundEffect(activity, "snd/explosion2"));
      explosionSounds[2] = new Cooldown(new SoundEffect(activity, "snd/explosion3"));
      atomExplosionSound = new Cooldown(new SoundEffect(activity, "snd/explosionAtom"));
      mineExplosionSound = new Cooldown(new SoundEffect(activity, "snd/realExplosion"));
      TowerConfig mineConfig = new TowerConfig(PowerType.DAMAGE, 0, 0, 20, 50, null, 0.0F, false, 0.0F, null, 250.0F);
      // Mines, walls and e-fields use TargetMode.NONE and the same TowerConfig in all three level
      // slots; the build menu offers them only on path cells (type 2).
      mineTower = new TowerType(TargetMode.NONE, 34, 1, 1500, 3.0F, 0.8F, 1.2F, 0.3F,
            new Animation2[]{mineAnimation, mineAnimation, mineAnimation}, null, mineExplosionSound, 250.0F, new int[]{50},
            new TowerConfig[]{mineConfig, mineConfig, mineConfig}, content.getTexture("gfx/icons/iconMine1"),
            content.getTexture("gfx/icons/iconMine0"), null);
      TowerConfig wallConfig = new TowerConfig(PowerType.STOPWALL, 0, 0, 20, 50, null, 0.0F, false, 0.0F, null, 0.0F);
      Animation2 wallState1 = new Animation2(activity);
      Animation2 wallState2 = new Animation2(activity);
      Animation2 wallState3 = new Animation2(activity);
      wallState1.setFrames(new Texture[]{content.getTexture("gfx/companion2/1")}, 1, 5, -1);
      wallState2.setFrames(new Texture[]{content.getTexture("gfx/companion2/2")}, 1, 5, -1);
      wallState3.setFrames(new Texture[]{content.getTexture("gfx/companion2/3")}, 1, 5, -1);
      blockWallTower = new TowerType(TargetMode.NONE, 34, 1, 1500, 3.0F, 0.8F, 1.2F, 0.3F,
            new Animation2[]{wallState1, wallState2, wallState3}, null, null, 250.0F, new int[]{50},
            new TowerConfig[]{wallConfig, wallConfig, wallConfig}, content.getTexture("gfx/icons/iconBlockWall1"),
            content.getTexture("gfx/icons/iconBlockWall0"), null);
      blockWallTower.lifeTime = 5.0F;
      TowerConfig fieldConfig = new TowerConfig(PowerType.SPEEDREDUCER, 0, 0, 20, 50, null, 0.0F, false, 0.0F, null, 0.0F);
      Animation2 fieldState1 = new Animation2(activity);
      Animation2 fieldState2 = new Animation2(activity);
      Animation2 fieldState3 = new Animation2(activity);
      fieldState1.setFrames(new Texture[]{content.getTexture("gfx/companion3/1")}, 1, 5, -1);
      fieldState2.setFrames(new Texture[]{content.getTexture("gfx/companion3/2")}, 1, 5, -1);
      fieldState3.setFrames(new Texture[]{content.getTexture("gfx/companion3/3")}, 1, 5, -1);
      Animation2 fieldMuzzle = new Animation2(activity);
      fieldMuzzle.setFrames(new Texture[]{content.getTexture("gfx/companion3/muzzle")}, 1, 5, -1);
      eFieldTower = new TowerType(TargetMode.NONE, 34, 1, 12, 3.0F, 0.1F, 1.2F, 0.3F,
            new Animation2[]{fieldState1, fieldState2, fieldState3}, new Animation2[]{fieldMuzzle}, null, 1.0F, new int[]{50},
            new TowerConfig[]{fieldConfig, fieldConfig, fieldConfig}, content.getTexture("gfx/icons/iconEField1"),
            content.getTexture("gfx/icons/iconEField0"), null);
      eFieldTower.lifeTime = 5.0F;
      TowerConfig rangeSupportConfig = new TowerConfig(PowerType.RANGEENHANCER, 0, 0, 20, 50, null, 0.0F, false, 0.0F, null, 0.0F);
      Animation2 rangeSupportStand = new Animation2(activity);
      rangeSupportStand.setFrames(new Texture[]{content.getTexture("gfx/supportTower2/stand")}, 1, 5, -1);
      rangeSupportTower = new TowerType(TargetMode.NONE, 34, 1, 12, 3.0F, 0.1F, 1.2F, 0.3F,
            new Animation2[]{rangeSupportStand, rangeSupportStand, rangeSupportStand}, null, null, 175.0F, new int[]{1000},
            new TowerConfig[]{rangeSupportConfig, rangeSupportConfig, rangeSupportConfig},
            content.getTexture("gfx/icons/iconSupportRange1"), content.getTexture("gfx/icons/iconSupportRange0"), null);
      TowerConfig damageSupportConfig = new TowerConfig(PowerType.POWERENHANCER, 0, 0, 20, 50, null, 0.0F, false, 0.0F, null, 0.0F);
      Animation2 damageSupportStand = new Animation2(activity);
      damageSupportStand.setFrames(new Texture[]{content.getTexture("gfx/supportTower1/stand")}, 1, 5, -1);
      damageSupportTower = new TowerType(TargetMode.NONE, 34, 1, 12, 3.0F, 0.1F, 1.2F, 0.3F,
            new Animation2[]{damageSupportStand, damageSupportStand, damageSupportStand}, null, null, 175.0F, new int[]{1000},
            new TowerConfig[]{damageSupportConfig, damageSupportConfig, damageSupportConfig},
            content.getTexture("gfx/icons/iconSupportDamage1"), content.getTexture("gfx/icons/iconSupportDamage0"), null);
      healthBarTexture = content.getTexture("gfx/healthBar");
      // The pool is filled after all types exist; every Tower shares positionCircleTexture.
      for (int i = 0; i < maxTowers; i++) {
         towers[i] = new Tower(activity, positionCircleTexture);
      }
      glueAnimation = new Animation2(activity);
      bossGlueAnimation = new Animation2(activity);
      glueAnimation.setFrames(new Texture[]{content.getTexture("gfx/tower4/glue1")}, 1, 10, -1);
      bossGlueAnimation.setFrames(new Texture[]{content.getTexture("gfx/tower4/glue2")}, 1, 10, -1);
      airIcon0 = content.getTexture("gfx/icons/iconSpecialAir0");
      airIcon1 = content.getTexture("gfx/icons/iconSpecialAir1");
      atomIcon0 = content.getTexture("gfx/icons/iconSpecialAtom0");
      atomIcon1 = content.getTexture("gfx/icons/iconSpecialAtom1");
      splashIcon0 = content.getTexture("gfx/icons/iconSpecialSplash0");
      splashIcon1 = content.getTexture("gfx/icons/iconSpecialSplash1");
      // HUD anchors sit at fixed offsets below viewRect.y; updateLayout() re-applies these offsets
      // when the view moves.
      airIconPos = new Vector2(1752.0F, activity.viewRect.y + 20);
      atomIconPos = new Vector2(1900.0F, activity.viewRect.y + 20);
      splashIconPos = new Vector2(1604.0F, activity.viewRect.y + 20);
      airCountPos = new Vector2(0.0F, activity.viewRect.y + 118);
      atomCountPos = new Vector2(0.0F, activity.viewRect.y + 118);
      splashCountPos = new Vector2(0.0F, activity.viewRect.y + 118);
      moneyIconPos = new Vector2(240.0F, activity.viewRect.y + 28);
      wavesIconPos = new Vector2(500.0F, activity.viewRect.y + 36);
      heartPos = new Vector2(870.0F, activity.viewRect.y + 36);
      // The lives button covers 256 × 128 pixels starting 36 above the heart icon.
      livesButtonRect = new Rect(heartPos.x, heartPos.y - 36.0F, 256.0F, 128.0F);
      moneyTextPos = new Vector2(308.0F, activity.viewRect.y + 40);
      wavesTextPos = new Vector2(596.0F, activity.viewRect.y + 40);
      livesTextPos = new Vector2(960.0F, activity.viewRect.y + 40);
      nextWaveText = content.loadTexture(activity.gfxRoot + "textNextWave");
      nextWavePos = new Vector2(60.0F, activity.viewRect.y + 120);
      // The countdown number sits 35 pixels right of the next-wave text.
      nextWaveCountPos = new Vector2(nextWaveText.widthPx + 60 + 35, activity.viewRect.y + 110);
      pauseIconPos = new Vector2(60.0F, activity.viewRect.y + 40);
      // Tapping anywhere in the top-left 128 × 168 area pauses the game.
      pauseRect = new Rect(0, activity.viewRect.y, 128, 168);
      speedButtonPos = new Vector2(1120.0F, activity.viewRect.y + 20);
      // The speed button's tap area extends 20 pixels beyond its icon on the top and left.
      speedButtonRect = new Rect((int) speedButtonPos.x - 20, (int) speedButtonPos.y - 20, 167, 108);
      explosionAnimation1 = new Animation2(activity);
      explosionAnimation1.loadFrames("gfx/particle/explosion1", 20, -1);
      explosionAnimation3 = new Animation2(activity);
      explosionAnimation3.loadFrames("gfx/particle/explosion3", 20, -1);
      particlePool = new ShotSprite[particleCount];
      for (int i = 0; i < particleCount; i++) {
         // Pool particles alternate between explosion1 in even slots and explosion3 in odd slots,
         // each with its own Animation2 built from the template.
         Animation2 animation = new Animation2(i % 2 == 0 ? explosionAnimation1 : explosionAnimation3, activity);
         particlePool[i] = new ShotSprite(animation, 0.0F, 0.0F);
      }
      explosionAnimation = new Animation2(activity);
      explosionAnimation.loadFrames("gfx/particle/explosion2", 20, -1);
      explosionAnimation4 = new Animation2(activity);
      explosionAnimation4.loadFrames("gfx/particle/explosion4", 20, -1);
   }

   /**
    * Handles an enemy leaving play, killed or leaked. A kill pays reward × moneyMultiplier,
    * truncated (15 at 1.2 gives 18), counts boss credits and plays one of three explosion sounds;
    * a leak is counted and stops fast forward. Either way towers drop the enemy as target,
    * tracking bullets aimed at it switch to homing with no target, and an explosion 1.5 times the
    * enemy's width is spawned.
    */
   public final void onEnemyRemoved(Enemy2 enemy, boolean leaked) {
      if (!leaked) {
         money = (int) (money + enemy.reward * moneyMultiplier);
         activity.stats.killedEnemies++;
         if (enemy.type == bossType1 || enemy.type == bossType2 || enemy.type == bossType3 || enemy.type == bossType4) {
            if (level.hard) {
               bossCredits += 60;
            } else {
               bossCredits += 40;
            }
         }
         killCount++;
         // nextRandom(100) picks the sound: above 66 the first, above 33 the second, otherwise the
         // third.
         int roll = activity.nextRandom(100);
         if (roll > 66) {
            explosionSounds[0].fire();
         } else if (roll > 33) {
            explosionSounds[1].fire();
         } else {
            explosionSounds[2].fire();
         }
      } else {
         leakCount++;
         fastForward = false;
         activity.stats.lostEnemies++;
      }
      // Clearing references here stops towers and bullets from acting on an enemy whose slot may
      // be reused by a later spawn.
      for (int i = 0; i < maxTowers; i++) {
         if (towers[i].placed) {
            Tower tower = towers[i];
            if (enemy == tower.target) {
               tower.target = null;
            }
            for (int j = 0; j < 5; j++) {
               if (tower.bullets[j].active && tower.bullets[j].tracking) {
                  Projectile projectile = tower.bullets[j];
                  if (enemy == projectile.target) {
                     projectile.homing = true;
                     projectile.target = null;
                  }
               }
            }
         }
      }
      spawnExplosion((int) (enemy.bounds.width * 1.5F), enemy.position);
   }

   /**
    * Prepares a level for play. The map, path polyline, build grid and filtered wave lists are
    * built only the first time and cached on the Level; every call then sets the money multiplier,
    * tower factors, difficulty, grid and wave count, and gives each enemy type a path from
    * level.path. It must run after loadContent() and loadLevelAssets(), whose tower and enemy
    * types it changes.
    */
   public final void setLevel(Level level) {
      this.level = level;
      if (level.map == null) {
         level.map = new MapLoader(activity);
         level.map.loadMap(level.mapPath);
         MapLoader map = level.map;
         Polyline path = new Polyline();
         path.init(map.activity, map.activity.tileSize.x, map.activity.tileSize.y);
         for (LevelData layer : map.layers) {
            // The path joins the polylines of all objects in the Waypoints layers, in layer and
            // object order.
            if (layer.wave != null && layer.wave.name.compareTo("Waypoints") == 0) {
               for (EnemyGroup object : layer.wave.groups) {
                  if (object.path != null) {
                     for (Vector2 point : object.path) {
                        path.addPoint((int) point.x, (int) point.y);
                     }
                  }
               }
            }
         }
         level.path = path;
         // The grid is indexed [column][row], and every cell starts as buildable ground with type
         // 0 and angle 0.
         int[] dimensions = new int[2];
         dimensions[0] = (int) map.activity.mapTiles.x;
         dimensions[1] = (int) map.activity.mapTiles.y;
         level.grid = (PointerState[][]) Array.newInstance(PointerState.class, dimensions);
         for (int row = 0; row < map.activity.mapTiles.y; row++) {
            for (int col = 0; col < map.activity.mapTiles.x; col++) {
               level.grid[col][row] = new PointerState();
               level.grid[col][row].type = 0;
               level.grid[col][row].angle = 0.0F;
            }
         }
         // cellRect is shrunk by 1 pixel on each side so an area that only touches a cell's border
         // doesn't claim it: with 128-pixel tiles, column 2 is tested from x 257 up to 383.
         map.cellRect.height = (int) map.activity.tileSize.y - 2;
         map.cellRect.width = (int) map.activity.tileSize.x - 2;
         for (LevelData layer : map.layers) {
            if (layer.wave != null) {
               // cells covered by a "Locked" area cannot be built on
               if (layer.wave.name.compareTo("Locked") == 0) {
                  for (EnemyGroup object : layer.wave.groups) {
                     map.areaRect.x = (int) object.position.x;
                     map.areaRect.y = (int) object.position.y;
                     map.areaRect.width = (int) object.size.x;
                     map.areaRect.height = (int) object.size.y;
                     for (int row = 0; row < map.activity.mapTiles.y; row++) {
                        for (int col = 0; col < map.activity.mapTiles.x; col++) {
                           map.cellRect.x = (int) (col * map.activity.tileSize.x) + 1;
                           map.cellRect.y = (int) (row * map.activity.tileSize.y) + 1;
                           if (map.cellRect.intersects(map.areaRect)) {
                              level.grid[col][row].type = 1;
                           }
                        }
                     }
                  }
               }
               // Object layers other than Locked don't change the grid.
               continue;
            }
            // cells on the path get the direction of the path segment crossing them
            if (layer.layer != null && (layer.layer.name.compareTo("path1") == 0
                  || layer.layer.name.compareTo("path2") == 0)) {
               // Every non-empty tile of path1 or path2 marks the grid cells it overlaps as path
               // (type 2) and stores the angle of the first path segment that crosses the cell.
               int tileIndex = 0;
               for (int tileY = 0; tileY < layer.layer.pixelHeight; tileY += map.tileHeight) {
                  for (int tileX = 0; tileX < layer.layer.pixelWidth; tileX += map.tileWidth) {
                     Stats[] tiles = layer.layer.ground;
                     if (tiles[tileIndex++].tileId > 0) {
                        map.areaRect.x = tileX;
                        map.areaRect.y = tileY;
                        map.areaRect.height = map.tileWidth;
                        map.areaRect.width = map.tileHeight;
                        for (int row = 0; row < map.activity.mapTiles.y; row++) {
                           for (int col = 0; col < map.activity.mapTiles.x; col++) {
                              map.cellRect.x = (int) (col * map.activity.tileSize.x) + 1;
                              map.cellRect.y = (int) (row * map.activity.tileSize.y) + 1;
                              if (map.cellRect.intersects(map.areaRect)) {
                                 Polyline levelPath = level.path;
                                 Rect cell = new Rect((int) (col * map.activity.tileSize.x), (int) (row * map.activity.tileSize.y),
                                       (int) map.activity.tileSize.x, (int) map.activity.tileSize.y);
                                 int segment = 0;
                                 float angle;
                                 while (true) {
                                    // A cell that no path segment crosses gets the angle 360.
                                    if (segment >= levelPath.count - 1) {
                                       angle = 360.0F;
                                       break;
                                    }
                                    if (GeometryUtil.intersects(levelPath.points.elementAt(segment),
                                          levelPath.points.elementAt(segment + 1), cell)) {
                                       Vector2.subtract(levelPath.points.elementAt(segment + 1), levelPath.points.elementAt(segment),
                                             map.direction);
                                       map.direction.normalize();
                                       // atan2(-dy, dx) measures counter-clockwise with screen y
                                       // pointing down: a segment heading right gives 0, one
                                       // heading up gives half pi.
                                       angle = (float) Math.atan2(-map.direction.y, map.direction.x);
                                       break;
                                    }
                                    segment++;
                                 }
                                 level.grid[col][row].type = 2;
                                 level.grid[col][row].angle = angle;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         // drop unknown enemy ids from the waves
         Vector<Integer> unknownIds = new Vector<>();
         // Unknown ids are gathered per wave and removed after the scan, so the list isn't changed
         // while iterated; Vector.remove(Object) removes one occurrence per call and each
         // occurrence was recorded once, so all of them go. startWave() relies on this to fill
         // every waveEnemyTypes slot.
         for (Vector<Integer> waveEntries : level.map.waves) {
            for (Integer enemyId : waveEntries) {
               switch (enemyId) {
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 100:
                  case 101:
                  case 102:
                  case 103:
                     continue;
                  default:
                     unknownIds.add(enemyId);
                     continue;
               }
            }
            for (Integer enemyId : unknownIds) {
               waveEntries.remove(enemyId);
            }
            unknownIds.clear();
         }
         unknownIds.clear();
         level.waveCount = level.map.waves.size();
      }
      if (activity.specialMoneyPurchased) {
         moneyMultiplier = 1.2F;
      } else {
         moneyMultiplier = 1.0F;
      }
      // Factor = 1.3 − 0.1 × (maximum − rating) for range and damage and 1.15 − 0.05 × gap for
      // speed, so a gap of 3 gives 1.0 and each rating point closer to the maximum adds 0.1 or
      // 0.05. empTower's damage uses the speed formula.
      gunTower.rangeFactor = 1.3F - 0.1F * (gunTower.rangeRatingMax - gunTower.rangeRating);
      gunTower.damageFactor = 1.3F - 0.1F * (gunTower.damageRatingMax - gunTower.damageRating);
      gunTower.speedFactor = 1.15F - 0.05F * (gunTower.speedRatingMax - gunTower.speedRating);
      laserTower.rangeFactor = 1.3F - 0.1F * (laserTower.rangeRatingMax - laserTower.rangeRating);
      laserTower.damageFactor = 1.3F - 0.1F * (laserTower.damageRatingMax - laserTower.damageRating);
      laserTower.speedFactor = 1.15F - 0.05F * (laserTower.speedRatingMax - laserTower.speedRating);
      fireTower.rangeFactor = 1.3F - 0.1F * (fireTower.rangeRatingMax - fireTower.rangeRating);
      fireTower.damageFactor = 1.3F - 0.1F * (fireTower.damageRatingMax - fireTower.damageRating);
      fireTower.speedFactor = 1.15F - 0.05F * (fireTower.speedRatingMax - fireTower.speedRating);
      empTower.rangeFactor = 1.3F - 0.1F * (empTower.rangeRatingMax - empTower.rangeRating);
      empTower.damageFactor = 1.15F - 0.05F * (empTower.damageRatingMax - empTower.damageRating);
      empTower.speedFactor = 1.15F - 0.05F * (empTower.speedRatingMax - empTower.speedRating);
      canonTower.rangeFactor = 1.3F - 0.1F * (canonTower.rangeRatingMax - canonTower.rangeRating);
      canonTower.damageFactor = 1.3F - 0.1F * (canonTower.damageRatingMax - canonTower.damageRating);
      canonTower.speedFactor = 1.15F - 0.05F * (canonTower.speedRatingMax - canonTower.speedRating);
      rocketTower.rangeFactor = 1.3F - 0.1F * (rocketTower.rangeRatingMax - rocketTower.rangeRating);
      rocketTower.damageFactor = 1.3F - 0.1F * (rocketTower.damageRatingMax - rocketTower.damageRating);
      rocketTower.speedFactor = 1.15F - 0.05F * (rocketTower.speedRatingMax - rocketTower.speedRating);
      flakTower.rangeFactor = 1.3F - 0.1F * (flakTower.rangeRatingMax - flakTower.rangeRating);
      flakTower.damageFactor = 1.3F - 0.1F * (flakTower.damageRatingMax - flakTower.damageRating);
      flakTower.speedFactor = 1.15F - 0.05F * (flakTower.speedRatingMax - flakTower.speedRating);
      artilleryTower.rangeFactor = 1.3F - 0.1F * (artilleryTower.rangeRatingMax - artilleryTower.rangeRating);
      artilleryTower.damageFactor = 1.3F - 0.1F * (artilleryTower.damageRatingMax - artilleryTower.damageRating);
      artilleryTower.speedFactor = 1.15F - 0.05F * (artilleryTower.speedRatingMax - artilleryTower.speedRating);
      bombTower.rangeFactor = 1.3F - 0.1F * (bombTower.rangeRatingMax - bombTower.rangeRating);
      bombTower.damageFactor = 1.3F - 0.1F * (bombTower.damageRatingMax - bombTower.damageRating);
      bombTower.speedFactor = 1.15F - 0.05F * (bombTower.speedRatingMax - bombTower.speedRating);
      // difficulty = tier × scale, with scale 0.8 on normal and 1.7 on hard; regular levels step
      // the tier from 1.5 up to 3.3 by index, bonus levels use 1.7, 2.1 or 3.0. Example: regular
      // index 30 on hard gives 2.3 × 1.7 = 3.91.
      float difficultyScale = 0.8F;
      if (level.hard) {
         difficultyScale = 1.7F;
      }
      this.difficulty = 1.5F * difficultyScale;
      if (!activity.currentLevel.bonus) {
         if (activity.currentLevel.index >= 49) {
            this.difficulty = 3.3F * difficultyScale;
         } else if (activity.currentLevel.index >= 44) {
            this.difficulty = 3.0F * difficultyScale;
         } else if (activity.currentLevel.index >= 29) {
            this.difficulty = 2.3F * difficultyScale;
         } else if (activity.currentLevel.index >= 24) {
            this.difficulty = 2.1F * difficultyScale;
         } else if (activity.currentLevel.index >= 19) {
            this.difficulty = 1.9F * difficultyScale;
         } else if (activity.currentLevel.index >= 14) {
            this.difficulty = 1.8F * difficultyScale;
         } else if (activity.currentLevel.index >= 9) {
            this.difficulty = 1.7F * difficultyScale;
         } else if (activity.currentLevel.index >= 4) {
            this.difficulty = 1.6F * difficultyScale;
         }
      } else if (activity.currentLevel.index >= 6) {
         this.difficulty = 3.0F * difficultyScale;
      } else if (activity.currentLevel.index >= 3) {
         this.difficulty = 2.1F * difficultyScale;
      } else {
         this.difficulty = 1.7F * difficultyScale;
      }
      this.pathGrid = level.grid;
      this.totalWaves = level.waveCount;
      this.levelOver = false;
      // Every enemy type receives the result of its own translated(0, 0) call on level.path.
      Polyline path1 = level.path.translated(0.0F, 0.0F);
      Polyline path2 = level.path.translated(0.0F, 0.0F);
      Polyline path3 = level.path.translated(0.0F, 0.0F);
      Polyline path4 = level.path.translated(0.0F, 0.0F);
      Polyline path5 = level.path.translated(0.0F, 0.0F);
      Polyline path6 = level.path.translated(0.0F, 0.0F);
      Polyline path7 = level.path.translated(0.0F, 0.0F);
      Polyline path8 = level.path.translated(0.0F, 0.0F);
      Polyline path9 = level.path.translated(0.0F, 0.0F);
      Polyline path10 = level.path.translated(0.0F, 0.0F);
      Polyline path11 = level.path.translated(0.0F, 0.0F);
      Polyline path12 = level.path.translated(0.0F, 0.0F);
      Polyline path13 = level.path.translated(0.0F, 0.0F);
      Polyline path14 = level.path.translated(0.0F, 0.0F);
      Polyline path15 = level.path.translated(0.0F, 0.0F);
      enemyType1.path = path1;
      enemyType2.path = path2;
      enemyType3.path = path3;
      enemyType4.path = path4;
      enemyType5.path = path5;
      enemyType6.path = path6;
      enemyType7.path = path7;
      enemyType8.path = path8;
      enemyType9.path = path9;
      enemyType10.path = path10;
      enemyType11.path = path11;
      bossType1.path = path12;
      bossType2.path = path13;
      bossType3.path = path14;
      bossType4.path = path15;
   }

   /**
    * Restores a saved level from XML text and returns false when the text doesn't parse.
    * setLevel() runs first so types and grid are ready; towers then fill free pool slots in
    * document order, startWave() rebuilds the saved wave, and saved timers, spawn progress and
    * enemies are laid over what startWave() reset.
    */
   public final boolean loadGame(String saveData) {
      XmlDocument document = Animation2.loadXml(saveData);
      if (document != null) {
         Element root = Animation2.getRootElement(document);
         setLevel(activity.currentLevel);
         money = Animation2.getIntAttr(root, "money");
         spentMoney = Animation2.getIntAttr(root, "spentMoney");
         // Boss credits are stored under the cGamerscore attribute.
         bossCredits = Animation2.getIntAttr(root, "cGamerscore");
         lives = Animation2.getIntAttr(root, "lives");
         wave = Animation2.getIntAttr(root, "wave");
         killCount = Animation2.getIntAttr(root, "killedEnemy");
         leakCount = Animation2.getIntAttr(root, "lostEnemy");
         gameTime = Animation2.getFloat(root, "gameTime");
         spawnIndex = Animation2.getIntAttr(root, "currentLevelArrayIndex");
         NodeList towerNodes = root.getElementsByTagName("Tower");
         for (int i = 0; i < towerNodes.getLength(); i++) {
            NamedNodeMap attributes = towerNodes.item(i).getAttributes();
            int t = 0;
            // Each Tower element fills the first unplaced slot and then stops the search; with the
            // pool full the element is skipped.
            while (t < maxTowers) {
               if (towers[t].placed) {
                  t++;
                  continue;
               }
               // Saved type ids 1 to 14 follow the same order as the build slots 0 to 13.
               switch (Animation2.getIntAttr(attributes, "type")) {
                  case 1:
                     towers[t].setType(gunTower);
                     break;
                  case 2:
                     towers[t].setType(laserTower);
                     break;
                  case 3:
                     towers[t].setType(fireTower);
                     break;
                  case 4:
                     towers[t].setType(empTower);
                     break;
                  case 5:
                     towers[t].setType(canonTower);
                     break;
                  case 6:
                     towers[t].setType(rocketTower);
                     break;
                  case 7:
                     towers[t].setType(flakTower);
                     break;
                  case 8:
                     towers[t].setType(artilleryTower);
                     break;
                  case 9:
                     towers[t].setType(bombTower);
                     break;
                  case 10:
                     towers[t].setType(mineTower);
                     break;
                  case 11:
                     towers[t].setType(blockWallTower);
                     break;
                  case 12:
                     towers[t].setType(eFieldTower);
                     break;
                  case 13:
                     towers[t].setType(rangeSupportTower);
                     break;
                  case 14:
                     towers[t].setType(damageSupportTower);
                     break;
                  default:
                     break;
               }
               // XPos/YPos hold the saved tower centre; place() takes the cell's top-left corner.
               int x = Animation2.getIntAttr(attributes, "XPos") - (int) activity.tileSize.x / 2;
               int y = Animation2.getIntAttr(attributes, "YPos") - (int) activity.tileSize.y / 2;
               towers[t].place(x, y);
               towers[t].setLevel(Animation2.getIntAttr(attributes, "level"));
               towers[t].lifeTime = Animation2.getFloatAttribute(attributes, "lifeTime");
               towers[t].setRotation(Animation2.getFloatAttribute(attributes, "rotation"));
               towers[t].currentAngle = Animation2.getFloatAttribute(attributes, "currentRotation");
               break;
            }
         }
         // startWave() needs the restored wave number and creates the enemies array the Enemy
         // elements are written into.
         startWave(wave);
         newWaveTimer = Animation2.getFloat(root, "newWaveTimer");
         pendingSpawns = Animation2.getIntAttr(root, "neededSpawnedEnemies");
         // startWave() also resets spawnIndex, so the saved value is read again here.
         spawnIndex = Animation2.getIntAttr(root, "currentLevelArrayIndex");
         NodeList enemyNodes = root.getElementsByTagName("Enemy");
         for (int i = 0; i < enemyNodes.getLength(); i++) {
            NamedNodeMap attributes = enemyNodes.item(i).getAttributes();
            int e = 0;
            // Each Enemy element fills the first dead slot; spawn() gets the saved index into
            // waveEnemyTypes, then freeze time, waypoint segment, position, angles, health and
            // shield are overwritten with the saved values.
            while (e < enemyCount) {
               if (enemies[e].alive) {
                  e++;
                  continue;
               }
               float health = Animation2.getFloatAttribute(attributes, "health");
               float shield = Animation2.getFloatAttribute(attributes, "currentShield");
               int index = Animation2.getIntAttr(attributes, "index");
               float slowTime = Animation2.getFloatAttribute(attributes, "slowtime");
               float targetRotation = Animation2.getFloatAttribute(attributes, "rotation");
               float rotation = Animation2.getFloatAttribute(attributes, "currentRotation");
               int waypoint = Animation2.getIntAttr(attributes, "waypoint");
               float x = Animation2.getFloatAttribute(attributes, "XPos");
               float y = Animation2.getFloatAttribute(attributes, "YPos");
               enemies[e].spawn(waveEnemyTypes[index], index);
               enemies[e].freezeTimer = slowTime;
               enemies[e].segment = waypoint;
               Enemy2 enemy = enemies[e];
               enemy.position.x = x;
               enemy.position.y = y;
               // Bounds are recomputed around the restored position using halfSize, and the
               // 64-pixel health bar is centred on the frame width.
               enemy.bounds.x = (int) (enemy.position.x - enemy.halfSize.x);
               enemy.bounds.y = (int) (enemy.position.y - enemy.halfSize.y);
               enemy.healthBarRect.x = (int) enemy.position.x + (enemy.sprite.getCurrentFrame().widthPx - 64) / 2;
               enemy.healthBarRect.y = (int) enemy.position.y;
               enemy.flashTimer = 0.0F;
               enemies[e].targetAngle = targetRotation;
               enemies[e].angle = rotation;
               Enemy2 restored = enemies[e];
               restored.health = health;
               // Bar width follows the restored health: 30 of 120 gives 16 pixels.
               restored.healthBarRect.width = (int) (restored.health / restored.maxHealth * 64.0F);
               enemies[e].shield = shield;
               break;
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Returns the alive enemy with the least remainingDistance. rangeSquared is compared with the squared
    * distance, so callers pass a squared radius. It returns null when no enemy is in range.
    */
   public final Enemy2 findFirstEnemy(Vector2 location, float rangeSquared) {
      // Starts from a very large value so the first in-range enemy is always taken.
      float shortest = 9.999999E06F;
      Enemy2 result = null;
      for (int i = 0; i < enemyCount; i++) {
         if (enemies[i].alive) {
            Vector2.add(enemies[i].position, Vector2.ZERO, tmpVector);
            tmpVector.subtract(location);
            // Only enemies inside the squared radius compete; on equal remaining distance the
            // earlier enemy is kept.
            if (tmpVector.lengthSquared() <= rangeSquared && enemies[i].remainingDistance < shortest) {
               shortest = enemies[i].remainingDistance;
               result = enemies[i];
            }
         }
      }
      return result;
   }

   /**
    * Same layout as updateAirCount() for the splash strike: HUD text centred under splashIcon0 and
    * the shop label centred on its button.
    */
   final void updateSplashCount() {
      splashCountText = Integer.toString(activity.shopScreen.splashSpecialCount);
      splashCountPos.x = (splashIcon0.widthPx - activity.font.measureString(splashCountText).x) / 2.0F;
      splashCountPos.x += splashIconPos.x;
      Widget label = activity.shopScreen.splashCountLabel;
      label.setText(splashCountText);
      Widget button = activity.shopScreen.splashSpecialButton;
      tmpVector.x = (button.sprite.widthPx - label.width) / 2 + button.x;
      tmpVector.y = label.y;
      label.setPosition(tmpVector);
   }

   /**
    * Loads, once per GameWorld, the enemy and boss types, HUD and menu textures, the pause,
    * victory and defeat menus, the build and tower menus and the effect pool; later calls do
    * nothing because contentLoaded is set. It reads tower icons and glue animations, so
    * loadContent() must have run. It also sets money to startMoney.
    */
   final void loadLevelAssets(SpriteCache content) {
      if (!contentLoaded) {
         Animation2 enemyAnimation1 = new Animation2(activity);
         enemyAnimation1.loadFrames("gfx/enemy1", 10, -1);
         // Regular enemies use glueAnimation as their frozen overlay; bosses below use
         // bossGlueAnimation.
         enemyType1 = new EnemyType(1, 75, 0.35F, 128.0F, enemyAnimation1, glueAnimation, 15, null);
         Animation2 enemyAnimation2 = new Animation2(activity);
         enemyAnimation2.loadFrames("gfx/enemy2", 10, -1);
         enemyType2 = new EnemyType(1, 50, 0.35F, 240.0F, enemyAnimation2, glueAnimation, 15, null);
         Animation2 enemyAnimation3 = new Animation2(activity);
         enemyAnimation3.loadFrames("gfx/enemy3", 10, -1);
         enemyType3 = new EnemyType(1, 540, 0.35F, 128.0F, enemyAnimation3, glueAnimation, 20, null);
         Animation2 enemyAnimation4 = new Animation2(activity);
         enemyAnimation4.loadFrames("gfx/enemy4", 10, -1);
         enemyType4 = new EnemyType(1, 200, 0.35F, 160.0F, enemyAnimation4, glueAnimation, 15, null);
         Animation2 enemyAnimation5 = new Animation2(activity);
         enemyAnimation5.loadFrames("gfx/enemy5", 10, -1);
         enemyType5 = new EnemyType(1, 150, 0.35F, 112.0F, enemyAnimation5, glueAnimation, 15, null);
         Animation2 enemyAnimation6 = new Animation2(activity);
         enemyAnimation6.loadFrames("gfx/enemy6", 10, -1);
         enemyType6 = new EnemyType(1, 720, 0.35F, 136.0F, enemyAnimation6, glueAnimation, 20, null);
         Animation2 enemyAnimation7 = new Animation2(activity);
         enemyAnimation7.loadFrames("gfx/enemy7", 10, -1);
         enemyType7 = new EnemyType(1, 100, 0.35F, 144.0F, enemyAnimation7, glueAnimation, 15, null);
         Animation2 enemyAnimation8 = new Animation2(activity);
         enemyAnimation8.loadFrames("gfx/enemy8", 10, -1);
         enemyType8 = new EnemyType(1, 1000, 0.35F, 104.0F, enemyAnimation8, glueAnimation, 20, null);
         Animation2 enemyAnimation9 = new Animation2(activity);
         enemyAnimation9.loadFrames("gfx/enemy9", 10, -1);
         enemyType9 = new EnemyType(1, 300, 0.35F, 120.0F, enemyAnimation9, glueAnimation, 15, null);
         Animation2 enemyAnimation10 = new Animation2(activity);
         enemyAnimation10.loadFrames("gfx/enemy10", 10, -1);
         enemyType10 = new EnemyType(1, 10, 0.35F, 96.0F, enemyAnimation10, glueAnimation, 2, null);
         Animation2 enemyAnimation11 = new Animation2(activity);
         enemyAnimation11.loadFrames("gfx/enemy11", 10, -1);
         enemyType11 = new EnemyType(1, 220, 0.35F, 152.0F, enemyAnimation11, glueAnimation, 15, null);
         Animation2 bossAnimation1 = new Animation2(activity);
         bossAnimation1.loadFrames("gfx/boss1", 10, -1);
         bossType1 = new EnemyType(1, 2070, 0.17F, 64.0F, bossAnimation1, bossGlueAnimation, 100, null);
         Animation2 bossAnimation2 = new Animation2(activity);
         bossAnimation2.loadFrames("gfx/boss2", 10, -1);
         bossType2 = new EnemyType(1, 2430, 0.17F, 80.0F, bossAnimation2, bossGlueAnimation, 120, null);
         Animation2 bossAnimation3 = new Animation2(activity);
         bossAnimation3.loadFrames("gfx/boss3", 10, -1);
         bossType3 = new EnemyType(1, 2700, 0.17F, 80.0F, bossAnimation3, bossGlueAnimation, 150, null);
         Animation2 bossAnimation4 = new Animation2(activity);
         bossAnimation4.loadFrames("gfx/boss4", 10, -1);
         bossType4 = new EnemyType(1, 2430, 0.17F, 96.0F, bossAnimation4, bossGlueAnimation, 120, null);
         positionSquareIcon = content.getTexture("gfx/icons/positionSquare");
         pauseIcon = content.getTexture("gfx/icons/iconPause");
         sellIcon = content.getTexture("gfx/icons/iconSell");
         upgradeIcon = content.getTexture("gfx/icons/iconUpgrade");
         noUpgradeIcon = content.getTexture("gfx/icons/iconNoUpgrade");
         maxUpgradeIcon = content.getTexture("gfx/icons/iconMaxUpgrade");
         speedIcon0 = content.getTexture("gfx/icons/iconMaxSpeed0");
         speedIcon1 = content.getTexture("gfx/icons/iconMaxSpeed1");
         heartIcon = content.getTexture("gfx/icons/iconHeart");
         heartOrigin = new Vector2(heartIcon.halfWidth, heartIcon.halfHeight);
         plusTexture = content.getTexture("gfx/plus");
         plusOrigin = new Vector2(plusTexture.halfWidth, plusTexture.halfHeight);
         moneyIcon = content.getTexture("gfx/icons/iconMoney");
         wavesIcon = content.getTexture("gfx/icons/iconWaves");
         specialPositionerTexture = content.getTexture("gfx/specialPositioner");
         specialPositionerOrigin.x = specialPositionerTexture.widthPx / 2;
         specialPositionerOrigin.y = specialPositionerTexture.heightPx / 2;
         targetPlacingText = content.getTexture(activity.gfxRoot + "targetPlacingText");
         pointerTexture = content.getTexture("gfx/pointer");
         pointerOrigin = new Vector2(pointerTexture.widthPx / 2, pointerTexture.heightPx / 2);
         gameOverTexture = content.getTexture(activity.gfxRoot + "textGameOver");
         victoryTexture = content.getTexture(activity.gfxRoot + "textVictory");
         pauseTexture = content.getTexture(activity.gfxRoot + "textPause");
         pauseTextPos = new Vector2((activity.mapSize.x - pauseTexture.widthPx) / 2.0F, 519.0F);
         stopIcon = content.getTexture("gfx/icons/stop");
         stopPos = new Vector2(0.0F, 0.0F);
         stopAlpha = 0.0F;
         // Initial build icons in the same slot order as resetTowerIcons() and the build switch in
         // update().
         towerIcons = new Texture[]{gunTower.inactiveIcon, laserTower.inactiveIcon, fireTower.inactiveIcon,
               empTower.inactiveIcon, canonTower.inactiveIcon, rocketTower.inactiveIcon, flakTower.inactiveIcon,
               artilleryTower.inactiveIcon, bombTower.inactiveIcon, mineTower.inactiveIcon, blockWallTower.inactiveIcon,
               eFieldTower.inactiveIcon, rangeSupportTower.inactiveIcon, damageSupportTower.inactiveIcon};
         towerOptionIcons = new Texture[]{sellIcon, upgradeIcon};
         money = startMoney;
         continueButtonTexture = content.getTexture(activity.gfxRoot + "buttonContinue");
         // Pause menu slot 0 quits to the level chooser and slot 1 resumes; the victory and defeat
         // menus each have a single continue slot at the same position.
         pauseMenu = new ButtonMenu(activity, 2);
         pauseMenu.placeSlot(0, new Vector2(526.0F, 760.0F), content.getTexture(activity.gfxRoot + "buttonQuitLevel"), 1.7F,
               activity.btnMenu);
         pauseMenu.placeSlot(1, new Vector2(1080.0F, 760.0F), continueButtonTexture, 1.7F, activity.btnMenu);
         victoryMenu = new ButtonMenu(activity, 1);
         victoryMenu.placeSlot(0, new Vector2(807.0F, 1050.0F), continueButtonTexture, 1.7F, activity.btnMenu);
         defeatMenu = new ButtonMenu(activity, 1);
         defeatMenu.placeSlot(0, new Vector2(807.0F, 1050.0F), continueButtonTexture, 1.7F, activity.btnMenu);
         gameOverPos = new Vector2((activity.mapSize.x - gameOverTexture.widthPx) / 2.0F, 328.0F);
         victoryPos = new Vector2((activity.mapSize.x - victoryTexture.widthPx) / 2.0F, 328.0F);
         difficultyHardPos = new Vector2((activity.mapSize.x - difficultyHardTexture.widthPx) / 2.0F, 509.0F);
         difficultyNormalPos = new Vector2((activity.mapSize.x - difficultyNormalTexture.widthPx) / 2.0F, 509.0F);
         endKilledText = content.getTexture(activity.gfxRoot + "textEndKilled");
         endWavesText = content.getTexture(activity.gfxRoot + "textEndWaves");
         endTimeText = content.getTexture(activity.gfxRoot + "textEndTimePlayed");
         endSpendText = content.getTexture(activity.gfxRoot + "textEndSpendMoney");
         endHighscoreText = content.getTexture(activity.gfxRoot + "textEndHighscore");
         endCreditsText = content.getTexture(activity.gfxRoot + "textEndCredits");
         endKilledPos = new Vector2(752.0F, 597.0F);
         endWavesPos = new Vector2(752.0F, 671.0F);
         endTimePos = new Vector2(752.0F, 740.0F);
         endSpendPos = new Vector2(752.0F, 813.0F);
         endKilledValuePos = new Vector2(1150.0F, 597.0F);
         endWavesValuePos = new Vector2(1150.0F, 671.0F);
         endTimeValuePos = new Vector2(1150.0F, 740.0F);
         endSpendValuePos = new Vector2(1150.0F, 813.0F);
         endCreditsPos = new Vector2(752.0F, 889.0F);
         endCreditsValuePos = new Vector2(1150.0F, 889.0F);
         endHighscorePos = new Vector2(752.0F, 958.0F);
         endHighscoreValuePos = new Vector2(1150.0F, 958.0F);
         detailFrameTexture = content.loadTexture("gfx/detailBackFrame.png");
         detailFramePos = new Vector2(647.0F, 301.0F);
         new Vector2(-1.0F, -1.0F);
         // buildMenu uses positionSquareIcon to mark the chosen cell; towerMenu is the smaller
         // sell and upgrade menu.
         buildMenu = new OptionPanel(activity, 128, 300, positionSquareIcon, null, true);
         towerMenu = new OptionPanel(activity, 128, 128);
         drawColor = new Color(Color.WHITE);
         hitSplashAnimation = new Animation2(activity);
         hitSplashAnimation.loadFrames("gfx/particle/hitSplash", 20, -1);
         explosionAnimation5 = new Animation2(activity);
         explosionAnimation5.loadFrames("gfx/particle/explosion5", 20, -1);
         airTexture = content.getTexture("gfx/air/1");
         // The effect pool is created here, so addAnimatedEffect() depends on this method having
         // run.
         effectPool = new Effect[effectCount];
         for (int i = 0; i < effectCount; i++) {
            effectPool[i] = new Effect(activity);
         }
         contentLoaded = true;
         return;
      }
   }

   /**
    * Same layout as updateAirCount() for the atom strike: HUD text centred under atomIcon0 and the
    * shop label centred on its button.
    */
   final void updateAtomCount() {
      atomCountText = Integer.toString(activity.shopScreen.atomSpecialCount);
      atomCountPos.x = (atomIcon0.widthPx - activity.font.measureString(atomCountText).x) / 2.0F;
      atomCountPos.x += atomIconPos.x;
      Widget label = activity.shopScreen.atomCountLabel;
      label.setText(atomCountText);
      Widget button = activity.shopScreen.atomSpecialButton;
      tmpVector.x = (button.sprite.widthPx - label.width) / 2 + button.x;
      tmpVector.y = label.y;
      label.setPosition(tmpVector);
   }

   /**
    * Returns the level state to a fresh start: input and drag state, effects, particles, strikes,
    * counters, money at startMoney, 10 lives and the pre-wave timer. All towers are deactivated,
    * which frees the pool. wave is set to 0 and no enemies are created here; startWave() does
    * that.
    */
   public final void reset() {
      slowFrameCount = 0;
      slowDevice = false;
      buyingLives = false;
      lifeWarningTimer = 0.0F;
      introScrolling = true;
      // Starting scrollY at viewRect.y makes update() run the intro scroll down to 0.
      scrollY = activity.viewRect.y;
      scrolling = false;
      draggedTower = null;
      dragTimer = 0.0F;
      bossCredits = 0;
      // Active effects are released before their lists are cleared so their pool slots become
      // free.
      for (Effect effect : activeEffects) {
         effect.release();
      }
      activeEffects.clear();
      finishedEffects.clear();
      // Particles are marked inactive so spawnExplosion() and spawnHitSplash() can reuse them.
      Iterator<ShotSprite> iterator = activeParticles.iterator();
      while (iterator.hasNext()) {
         iterator.next().active = false;
      }
      activeParticles.clear();
      finishedParticles.clear();
      for (SpecialAttack attack : specialAttacks) {
      }
      specialAttacks.clear();
      finishedSpecialAttacks.clear();
      specialCountdown = 0.0F;
      specialCountdownSeconds = -1;
      // The first wave waits the full waveDelay before spawning.
      newWaveTimer = waveDelay;
      wave = 0;
      lives = 10;
      money = startMoney;
      spentMoney = 0;
      killCount = 0;
      leakCount = 0;
      gameTime = 0.0F;
      buildMenu.visible = false;
      resetTowerIcons();
      towerMenu.visible = false;
      paused = false;
      levelOver = false;
      fastForward = false;
      // Deactivating every tower frees the whole pool for the next level.
      for (int i = 0; i < maxTowers; i++) {
         towers[i].deactivate();
      }
   }

   /**
    * Moves every HUD anchor and tap rectangle to the current viewRect.y; only y values change, and
    * the x positions set in loadContent() stay.
    */
   public final void updateLayout() {
      airIconPos.y = activity.viewRect.y + 20;
      atomIconPos.y = activity.viewRect.y + 20;
      splashIconPos.y = activity.viewRect.y + 20;
      airCountPos.y = activity.viewRect.y + 118;
      atomCountPos.y = activity.viewRect.y + 118;
      splashCountPos.y = activity.viewRect.y + 118;
      moneyIconPos.y = activity.viewRect.y + 28;
      wavesIconPos.y = activity.viewRect.y + 36;
      heartPos.y = activity.viewRect.y + 36;
      // The lives button stays 36 pixels above the heart icon, as in loadContent().
      livesButtonRect.y = (int) (heartPos.y - 36.0F);
      nextWavePos.y = activity.viewRect.y + 120;
      nextWaveCountPos.y = activity.viewRect.y + 115;
      moneyTextPos.y = activity.viewRect.y + 40;
      wavesTextPos.y = activity.viewRect.y + 40;
      livesTextPos.y = activity.viewRect.y + 40;
      pauseIconPos.y = activity.viewRect.y + 40;
      // The pause tap area starts 64 pixels above the pause icon.
      pauseRect.y = (int) pauseIconPos.y - 64;
      speedButtonPos.y = activity.viewRect.y + 20;
      speedButtonRect.y = (int) speedButtonPos.y - 20;
   }

   /**
    * Returns the first unplaced tower of the pool, or null when all maxTowers slots are placed.
    */
   final Tower findFreeTower() {
      for (int i = 0; i < maxTowers; i++) {
         if (!towers[i].placed) {
            return towers[i];
         }
      }
      return null;
   }
}
