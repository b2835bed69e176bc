/*
 * Runs the whole game as one Android activity. onCreate sets up store settings, view scale, ads
 * and the cloud client. loadAssets then loads content in numbered steps, and onUpdate and onDraw
 * drive one screen per GameMode. Every mode change goes through setGameMode, which stores the old
 * mode in previousMode and sets screenTint to full. The old screen is then drawn over the new one
 * and faded out, and handleModeTimeout frees its resources. Progress lives in the levels arrays,
 * the shop's coin total and the purchase flags; saveGameState and loadGameState write and read
 * them as XML, onPause stores a running match in svdGame.bin, and saveToCloud joins three XML
 * outputs into one snapshot.
 */
package de.prilanor.swampdefense2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.Xml;
import android.view.WindowManager;
import android.widget.Toast;

import com.b.sprite.Animation2;
import com.b.sprite.BitmapFont;
import com.b.sprite.Color;
import com.b.sprite.FrameListener;
import com.b.sprite.GameActivity;
import com.b.sprite.GamepadState;
import com.b.sprite.Position;
import com.b.sprite.Rect;
import com.b.sprite.SoundEffect;
import com.b.sprite.Sprite;
import com.b.sprite.SpriteCache;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;
import com.b.sprite.XmlDocument;
import com.b.sprite.XmlWriter;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import plugin.runtime.core.PluginLoader;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serves as the sprite framework's frame listener and is also passed to the Google API client
 * builder as both listener types. The three a(...) overloads near the end receive those callbacks
 * and only update connected and the sign-in flow.
 */
public class SwampDefense2Activity extends GameActivity implements FrameListener, com.google.android.gms.common.api.g,
		com.google.android.gms.common.c
{
	/**
	 * Prefix for localized textures. onCreate switches it by device language; "jp" and "ja" share
	 * one folder and any other language keeps the English one. loadAssets and setGameMode build
	 * names such as gfxRoot + "buttonRate.png" from it, so it must be settled before loadAssets
	 * runs.
	 */
	public String gfxRoot = "gfx/en/";
	
	/**
	 * onCreate's switch on this value picks the store and more-games URLs, the ad units and the
	 * billing path. EMARKET_ANDROID is the only case that turns billingViaMarket off, so it is the
	 * only store type that binds the billing service.
	 */
	public StoreType storeType = StoreType.EMARKET_ANDROID;
	
	String bannerAdUnit = "YOUR_BANNER_AD_UNIT_ID";
	private String interstitialAdUnit = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	/**
	 * When false, onCreate binds the billing service through billingConnection and onDestroy
	 * unbinds that same connection.
	 */
	private boolean billingViaMarket = true;
	public String marketUrl = "market://details?id=com.example.swampdefense2";
	private String moreGamesUrl = "http://www.games.example/gameslist.php";
	
	Texture btnMainMedium;
	Texture btnMainPlay;
	Texture btnMainSmall;
	Texture btnLevelChooser;
	Texture btnDifficulty;
	Texture btnShopBuy;
	Texture btnShopHome;
	Texture btnShopPlay;
	Texture btnShopInfo;
	Texture btnShopUpgrade;
	Texture btnPurchaseCoins;
	String purchaseStringSale;
	
	/**
	 * The screen that onUpdate steps and onDraw draws first. Change it only through setGameMode,
	 * so that previousMode, the fade, the music and the ads stay in step with it.
	 */
	GameMode currentMode = GameMode.GMODE_SPLASHSCREEN;
	/**
	 * The screen drawn with screenTint over the current one while a fade runs. When the fade ends,
	 * handleModeTimeout frees this screen's resources.
	 */
	private GameMode previousMode = GameMode.GMODE_SPLASHSCREEN;
	/**
	 * True only from API 11 up with a maxMemory of 64 or more. Only such devices get an
	 * interstitial ad in onCreate.
	 */
	private boolean highMemory = false;
	/**
	 * Set only around the setGameMode call in loadGameState. It stops a restored match from
	 * requesting ads when it enters GMODE_GAME.
	 */
	private boolean loadingFromSave = false;

	/**
	 * While true, onUpdate skips every screen update and onDraw paints the back and exit textures
	 * over everything. A touch release or a back tap clears it and removes the ad view.
	 */
	boolean adShowing;
	ShopButton menuScreen;
	GameStateController shopScreen;
	StatsStore stats;
	LevelSelectScreen levelChooserScreen;
	GameWorld gameScreen;
	StateController loadingScreen;

	public Texture backTexture;
	private Texture exitTexture;
	private Vector2 exitSize;
	private FrameAnimator howToPlayScreen;
	public ProgressDialog progressDialog;
	/**
	 * Seconds since the last mode change. setGameMode resets it to zero, and onUpdate counts it up
	 * until it reaches 10, after which it stops growing.
	 */
	float modeTimer;
	/**
	 * Fade colour for the previous screen. setGameMode sets all four channels to 255 and onUpdate
	 * lowers them together, so the grey level always equals alpha and alpha 0 means no fade is
	 * running.
	 */
	Color screenTint;
	private SplashScreen splashScreen;

	/**
	 * initLevels fills this with 54 normal levels, and bonusLevels with 9. saveGameState,
	 * loadGameState, submitLeaderboardScore and unlockAchievements use these fixed counts rather
	 * than the array lengths.
	 */
	public Level[] levels;
	public Level[] bonusLevels;
	/**
	 * The level last selected. Its index is meaningful only together with its bonus flag, because
	 * normal and bonus levels both number from 0.
	 */
	public Level currentLevel;
	
	public Vector2 tileSize;
	public Vector2 mapTiles;
	public Vector2 mapSize;
	public BitmapFont font;
	public Vector2 drawPosition = new Vector2();
	public Color drawColor = new Color();
	boolean ratedAlready = false;
	/**
	 * Filled by saveGameState. saveToCloud reads its output, so saveGameState must run before that
	 * read.
	 */
	private XmlWriter gameStateWriter = null;
	private float moneyTimer = 0.0f;
	/**
	 * The coin value shown on the level chooser and shop labels. animateCoins moves it toward
	 * shopScreen.gamerScore, one step each time moneyTimer runs out.
	 */
	private int displayedMoney = 0;
	private Cooldown coinsSound;
	
	/**
	 * Stays null until set elsewhere. onUpdate waits for it before it fills the price labels, and
	 * restorePurchases does nothing while it is null.
	 */
	com.a.a.a.a billingService = null;
	private ServiceConnection billingConnection = null;
	/**
	 * Product ids that restorePurchases compares against the item list. Each coin id adds its own
	 * amount to gamerScore, from 400 up to 24000.
	 */
	String removeAdsId = "id_removead";
	String specialMoneyId = "id_specialmoney";
	String coins400Id = "id_400coins";
	String coins800Id = "id_800coins";
	String coins2400Id = "id_2400coins";
	String coins8000Id = "id_8000coins";
	String coins24000Id = "id_24000coins";

	/**
	 * Shown as text on the shop's six purchase buttons by onUpdate, price1 on sku1 through price6
	 * on sku6.
	 */
	String price1 = "1.29";
	String price2 = "2.29";
	String price3 = "2.99";
	String price4 = "6.99";
	String price5 = "2.99";
	String price6 = "2.99";
	/**
	 * Set when onCreate writes the first-start marker. The first update after loading then calls
	 * toggleSignIn, unless a saved match is being resumed.
	 */
	private boolean firstStartPending = false;

	String storeName = "android";
	/**
	 * Any consumed coin pack sets this flag. Together with disabled it suppresses ads and the
	 * remove-ads button, and saveGameState stores it as allreadyCoinsPurchased.
	 */
	boolean coinsPurchased = false;
	boolean specialMoneyPurchased = false;
	/**
	 * False until onUpdate has run the start-up load of stats and game state. Before that, onPause
	 * saves nothing and onResize leaves layout to onUpdate.
	 */
	private boolean started = false;
	/**
	 * Set at the end of initLevels. It gates per-frame media updates, the one-time start-up load
	 * and the pausing and resuming of music on focus changes.
	 */
	private boolean gameReady = false;
	/**
	 * One-shot latch for placing the price labels. onResume clears it, so the labels are placed
	 * again after every resume once the billing service exists.
	 */
	private boolean guiBuilt = false;
	/**
	 * Counts calls to loadAssets. Each value from 1 to 6 selects one chunk of loading.
	 */
	private int loadStep = 0;
	/**
	 * Used as the log tag for cloud-save messages in resolveSnapshotConflicts.
	 */
	private String gameSaveName = "swampdefense2";
	
	/**
	 * Prepared in onCreate with a notice that Google games is unsupported. It is not shown
	 * anywhere in this class.
	 */
	private AlertDialog.Builder dialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Lays out the game at a fixed width on a 2048x1536 design canvas with a 45 Hz frame step.
		// It also stores this activity in the static GameActivity.scene, which onCreate reads back
		// when it builds the interstitial ad.
		enableFixedWidth(true);
		setDesignSize(2048.0f, 1536.0f);
		frameTime = 1.0f / 45.0f;
		GameActivity.scene = this;
		setContentView(de.prilanor.swampdefence2ml.R.layout.main);

		super.onCreate(savedInstanceState);
		// Sensor landscape lets the screen follow the device into either landscape orientation.
		// The request is only made from API 9 up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// maxMemory is compared against 64 to decide whether this device counts as
			// high-memory. The flag is only considered from API 11 up.
			if (maxMemory >= 64)
				highMemory = true;
		}
		
		// Alpha 0 means no cross-fade is running when the first frames are drawn.
		screenTint = new Color(0,0,0,0);

		// custom configuration section
		switch (storeType)
		{
		// Each case overrides the defaults from the field initializers. Cases that do not set a
		// URL, ad unit or store name keep the initializer value, and the default case changes
		// nothing.
		case EMARKET_AMAZON:
			moreGamesUrl = "amzn://apps/android?p=" + getPackageName() + "&showAll=1";
			marketUrl = "market://details?id=" + getPackageName();
			break;
		case EMARKET_ANDROID:
			marketUrl = "market://details?id=" + getPackageName();
			moreGamesUrl = "market://search?q=pub:ExampleGames";
			billingViaMarket = false;
			break;
		case EMARKET_APIT:
			marketUrl = "appcenter://package/" + getPackageName();
			break;
		case EMARKET_YANDEX:
			moreGamesUrl = "market://search?q=pub:ExampleGames";
			marketUrl = "market://details?id=" + getPackageName();
			storeName = "yandex";
			bannerAdUnit = "YOUR_YANDEX_BANNER_AD_UNIT_ID";
			interstitialAdUnit = "YOUR_YANDEX_INTERSTITIAL_AD_UNIT_ID";
			billingViaMarket = true;
			break;
		// This store case also caps maxSounds at 8, and the scale check below forces its view
		// scale to 2.
		case EMARKET_BLACKBERRY:
			moreGamesUrl = "http://appworld.blackberry.com/webstore/vendor/00000";
			marketUrl = "http://appworld.blackberry.com/webstore/content/00000000";
			storeName = "blackberry";
			bannerAdUnit = "YOUR_BLACKBERRY_BANNER_AD_UNIT_ID";
			interstitialAdUnit = "YOUR_BLACKBERRY_INTERSTITIAL_AD_UNIT_ID";
			maxSounds = 8;
			billingViaMarket = true;
			break;
		default:
			break;
		}

		currentMode = GameMode.GMODE_SPLASHSCREEN;
		previousMode = GameMode.GMODE_SPLASHSCREEN;
		
		// configure view scale
		float scaleFactor = viewScale;
		// Snaps viewScale down to 8, 4 or 2, raises anything below 1 to 1, and leaves values from
		// 1 up to just under 2 unchanged. For example, 3.1 becomes 2 and gives uiScale 0.5, while
		// 1.5 stays 1.5 and gives uiScale of about 0.667.
		if (scaleFactor >= 8.0f)
			scaleFactor = 8.0f;
		else if (scaleFactor >= 4.0f)
			scaleFactor = 4.0f;
		else if (scaleFactor >= 2.0f)
			scaleFactor = 2.0f;
		else if (scaleFactor < 1.0f)
			scaleFactor = 1.0f;
		// The store case that caps sounds, or a device with maxMemory under 64 and a scale below
		// 2, is forced to scale 2. For example, a viewScale of 0.7 is first raised to 1 and then
		// forced to 2, giving uiScale 0.5.
		if (storeType == StoreType.EMARKET_BLACKBERRY || (maxMemory < 64 && scaleFactor < 2.0f))
			scaleFactor = 2.0f;
		uiScale = 1.0f / scaleFactor;
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try
		{
			// A failure to get the vibrator service is ignored, so vibrator may stay unset on
			// devices without one.
			vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		}
		catch (Exception e)
		{
			// no vibrator support
		}
		
		if (billingViaMarket == false)
		{
			// Android 5 and later reject implicit intents in bindService, so the store package is
			// set explicitly. The connection object is kept so that onDestroy can unbind it.
			billingConnection = new BillingConnection(this);
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		}
		
		new GamesConnectionCallbacks(this);
		new ConnectionFailedHandler(this);
		
		// The client is built only when com.google.android.gms.common.f.a(this) returns 0.
		// Otherwise googleApiClient stays null and connected stays false, and the cloud methods
		// below test one of the two before use.
		if (com.google.android.gms.common.f.a(this) == 0)
		{
			googleApiClient = new com.google.android.gms.common.api.f(this)
				.a(49)
				.a(com.google.android.gms.drive.a.b)
				.a(Games.c)
				.a(Games.b)
				.a(com.google.android.gms.drive.a.a)
				.a((com.google.android.gms.common.api.g) this)
				.a((com.google.android.gms.common.c) this)
				.a();
		}
		// Seeds connected from the client's d(), so the flag has a value before the first callback
		// arrives.
		if (googleApiClient != null)
			connected = googleApiClient.d();

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("sorry");
		dialogBuilder.setMessage("your device does'nt support google games");
		dialogBuilder.setPositiveButton("damn", new NoOpClickListener(this));

		// Only high-memory devices get an interstitial. The purchase flags are read as they stand
		// in onCreate, before loadGameState restores them, and setGameMode checks them again
		// before it queues an ad load.
		if (highMemory)
		{
			if (disabled == true || coinsPurchased == true)
			{
				
			}
			else
			{
				interstitialAd = new com.google.android.gms.ads.f((Activity)GameActivity.scene);
				interstitialAd.a(interstitialAdUnit);
			}
		}

		try
		{
			// Only Wi-Fi or mobile connectivity counts. A null NetworkInfo for either type, as on
			// a device without that radio, counts as not connected.
			boolean hasInternetConnection = false;
			ConnectivityManager conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean wifiConnected = wifiInfo == null ? false : wifiInfo.isConnected();
			boolean mobileConnected = mobileInfo == null ? false : mobileInfo.isConnected();
			if (wifiConnected || mobileConnected)
				hasInternetConnection = true;

			if (hasInternetConnection)
			{
				// The marker file holds the single byte 1 once written. A missing file or any
				// other byte leaves firstStart false, so the marker is written, firstStartPending
				// is set and NewsFetcher starts on its own thread. This only happens with a
				// connection, so an offline first launch leaves the marker unwritten and tries
				// again on the next launch.
				boolean firstStart = false;
				try
				{
					FileInputStream stream = openFileInput("firstStart");
					if (stream.read() == 1)
						firstStart = true;
					stream.close();
				}
				catch (Exception e)
				{
					firstStart = false;
				}
				if (firstStart == false)
				{
					try
					{
						firstStartPending = true;
						FileOutputStream stream = openFileOutput("firstStart", 0);
						stream.write(1);
						stream.close();
						new Thread(new NewsFetcher(this)).start();
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
		catch (Exception e)
		{
			// nothing to worry about, no connnection at all
		}

		// check for localized language graphics
		if (language.compareToIgnoreCase("de") == 0)
			gfxRoot = "gfx/de/";
		else if (language.compareToIgnoreCase("ko") == 0)
			gfxRoot = "gfx/ko/";
		else if (language.compareToIgnoreCase("ru") == 0)
			gfxRoot = "gfx/ru/";
		else if (language.compareToIgnoreCase("jp") == 0)
			gfxRoot = "gfx/jp/";
		else if (language.compareToIgnoreCase("ja") == 0)
			gfxRoot = "gfx/jp/";

		// Runs last, after gfxRoot, the store settings and the cloud client are all set.
		PluginLoader.init(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// billingConnection is non-null only when onCreate bound the billing service, so this
		// unbind always matches that bind.
		if (billingConnection != null)
			unbindService(billingConnection);
	}
	
	@Override
	public final void closeGame()
	{
		finish();
	}
	
	@Override
	public final boolean isBackTapped()
	{
		// True only when backTapped is set and backPressed is not. isConfirmPressed, the
		// how-to-play screen and the ad overlay all use this test.
		if (backTapped && !backPressed)
		{
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Forces onUpdate to lay out the price labels again after every resume.
		guiBuilt = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Nothing is saved until onUpdate has finished the start-up load and set started.
		if (started == false)
			return;
		// Only a match still in progress is written, because a finished level has nothing to
		// resume.
		if (currentMode == GameMode.GMODE_GAME && gameScreen.levelOver == false)
		{
			// maxWave is raised before saving so the best wave reached is kept even if the match
			// is never resumed. The next saveGameState writes it out.
			if (gameScreen.wave > currentLevel.maxWave)
				currentLevel.maxWave = gameScreen.wave;
			// store the running game
			GameWorld world = gameScreen;
			XmlWriter writer = Animation2.createXmlWriter("SaveGame");
			Animation2.addAttribute(writer, "money", Integer.toString(world.money));
			Animation2.addAttribute(writer, "spentMoney", Integer.toString(world.spentMoney));
			Animation2.addAttribute(writer, "cGamerscore", Integer.toString(world.bossCredits));
			Animation2.addAttribute(writer, "lives", Integer.toString(world.lives));
			Animation2.addAttribute(writer, "killedEnemy", Integer.toString(world.killCount));
			Animation2.addAttribute(writer, "lostEnemy", Integer.toString(world.leakCount));
			Animation2.addAttribute(writer, "gameTime", Float.toString(world.gameTime));
			Animation2.addAttribute(writer, "wave", Integer.toString(world.wave));
			Animation2.addAttribute(writer, "newWaveTimer", Float.toString(world.newWaveTimer));
			Animation2.addAttribute(writer, "neededSpawnedEnemies", Integer.toString(world.pendingSpawns));
			Animation2.addAttribute(writer, "currentLevelArrayIndex", Integer.toString(world.spawnIndex));
			// Only placed towers are written. Unused slots in the fixed-size towers array are
			// skipped.
			for (int i = 0; i < world.maxTowers; i++)
			{
				if (world.towers[i].placed)
				{
					// Maps the tower's type object to a code from 1 to 14 by comparing it with the
					// world's tower type fields in this order. For example, a rocket tower is
					// written as 6, and a type that matches none of them is written as 0.
					int towerType = world.towers[i].type == world.gunTower ? 1
							: world.towers[i].type == world.laserTower ? 2
							: world.towers[i].type == world.fireTower ? 3
							: world.towers[i].type == world.empTower ? 4
							: world.towers[i].type == world.canonTower ? 5
							: world.towers[i].type == world.rocketTower ? 6
							: world.towers[i].type == world.flakTower ? 7
							: world.towers[i].type == world.artilleryTower ? 8
							: world.towers[i].type == world.bombTower ? 9
							: world.towers[i].type == world.mineTower ? 10
							: world.towers[i].type == world.blockWallTower ? 11
							: world.towers[i].type == world.eFieldTower ? 12
							: world.towers[i].type == world.rangeSupportTower ? 13
							: world.towers[i].type == world.damageSupportTower ? 14 : 0;
					Animation2.startTag(writer, "Tower");
					Animation2.addAttribute(writer, "type", Integer.toString(towerType));
					Animation2.addAttribute(writer, "level", Integer.toString(world.towers[i].level));
					Animation2.addAttribute(writer, "lifeTime", Float.toString(world.towers[i].lifeTime));
					// Tower positions are truncated to whole pixels, so 300.7 is stored as 300.
					// Enemy positions below keep their fractions.
					Animation2.addAttribute(writer, "XPos", Integer.toString((int) world.towers[i].position.x));
					Animation2.addAttribute(writer, "YPos", Integer.toString((int) world.towers[i].position.y));
					Animation2.addAttribute(writer, "rotation", Float.toString(world.towers[i].targetAngle));
					Animation2.addAttribute(writer, "currentRotation", Float.toString(world.towers[i].currentAngle));
					Animation2.endTag(writer, "Tower");
				}
			}
			// Only living enemies are written, each with its health, shield, slow timer, rotation,
			// waypoint segment and exact position.
			for (int i = 0; i < world.enemyCount; i++)
			{
				if (world.enemies[i].alive)
				{
					Animation2.startTag(writer, "Enemy");
					Animation2.addAttribute(writer, "health", Float.toString(world.enemies[i].health));
					Animation2.addAttribute(writer, "currentShield", Float.toString(world.enemies[i].shield));
					Animation2.addAttribute(writer, "index", Integer.toString(world.enemies[i].spawnIndex));
					Animation2.addAttribute(writer, "slowtime", Float.toString(world.enemies[i].freezeTimer));
					Animation2.addAttribute(writer, "rotation", Float.toString(world.enemies[i].targetAngle));
					Animation2.addAttribute(writer, "currentRotation", Float.toString(world.enemies[i].angle));
					Animation2.addAttribute(writer, "waypoint", Integer.toString(world.enemies[i].segment));
					Animation2.addAttribute(writer, "XPos", Float.toString(world.enemies[i].position.x));
					Animation2.addAttribute(writer, "YPos", Float.toString(world.enemies[i].position.y));
					Animation2.endTag(writer, "Enemy");
				}
			}
			// Written as svdGame.bin, the name that onUpdate's start-up path passes to
			// gameScreen.loadGame. The world is then paused, so a resumed session waits for the
			// player.
			Animation2.saveFile(writer, "svdGame.bin", "SaveGame");
			gameScreen.paused = true;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
	        // The system bars are hidden again on every focus gain from API 11 up.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	hideSystemUi();
	        // Music is paused and resumed only after initLevels has set gameReady.
	        if (gameReady == true)
	        	resumeMusic();
	    }
		else if (gameReady == true)
			pauseMusic();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// a() here and b() in onStop are called in pairs over the activity's visible lifetime.
		// Both are skipped when no client was built.
		if (googleApiClient != null)
			googleApiClient.a();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (googleApiClient != null)
			googleApiClient.b();
	}

	@Override
	public final void onLoad(SpriteCache assets)
	{
		// Loads only what the splash screen and the ad overlay need; loadAssets loads the rest
		// later.
		exitSize = new Vector2(1800.0f, 300.0f);
		exitTexture = assets.loadTexture("gfx/AdExit");
		// 16 by 12 tiles of 128 pixels exactly cover the 2048 by 1536 map.
		tileSize = new Vector2(128.0f, 128.0f);
		mapTiles = new Vector2(16.0f, 12.0f);
		mapSize = new Vector2(2048.0f, 1536.0f);
		new Rect(0, 0, 1024, 768);
		font = BitmapFont.load(this, assets, "Font");
		splashScreen = new SplashScreen(this);
		SplashScreen splash = splashScreen;
		splash.assets = assets;
		splash.texture = assets.loadTexture("gfx/splashScreen");
		// The mode is already GMODE_SPLASHSCREEN here, so setGameMode starts no fade and changes
		// no music.
		setGameMode(GameMode.GMODE_SPLASHSCREEN);
	}

	public final void initLevels(SpriteCache assets)
	{
		// Normal levels get indices 0 to 53 and bonus levels 0 to 8 with the bonus flag set.
		// saveGameState relies on this split when it writes currentlevel and currentbonuslevel.
		levels = new Level[54];
		bonusLevels = new Level[9];
		for (int i = 0; i < 54; i++)
		{
			levels[i] = new Level(this, i, false);
		}
		for (int i = 0; i < 9; i++)
		{
			bonusLevels[i] = new Level(this, i, true);
			bonusLevels[i].bonus = true;
		}
		// Only the first level starts unlocked. loadGameState later resets the unlock state and
		// applies the saved flags.
		levels[0].locked = false;
		currentLevel = levels[0];
		// The level chooser must exist before loadGameState runs, because it reads levelButtons
		// and specialButtons for its initial scroll.
		levelChooserScreen = new LevelSelectScreen(this);
		levelChooserScreen.load(assets);
		// From here on, onUpdate runs the one-time start-up load and updates media every frame.
		gameReady = true;
	}

	public final boolean loadAssets(SpriteCache assets)
	{
		// Each call advances loadStep by one and runs only that step, so loading spreads over six
		// calls. It returns true only on the call that reaches step 6, and false on every other
		// call, including any later ones.
		loadStep++;
		
		if (loadStep == 1)
		{
			musicInterrupted = false;
			backTexture = assets.loadTexture("gfx/standardBack");

			// read the default configuration
			try {
				// noSound is read into musicInterrupted and noMusic into muted, matching the
				// attributes saveConfig writes. Absent attributes come back as empty strings and
				// are skipped, and a missing file is caught, leaving musicInterrupted false and
				// muted unchanged.
				FileInputStream stream = openFileInput("configaliendefense");
				FileInputStream configStream = new FileInputStream(stream.getFD());
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(configStream);
				Element rootElement = doc.getDocumentElement();
				String attrValue = rootElement.getAttribute("noSound");
				if (attrValue.length() > 0)
					musicInterrupted = Boolean.parseBoolean(attrValue);
				attrValue = rootElement.getAttribute("noMusic");
				if (attrValue.length() > 0)
					muted = Boolean.parseBoolean(attrValue);
				rootElement.getAttribute("autosync");
				configStream.close();
				stream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Created here but only loaded later, by the start-up path in onUpdate.
			stats = new StatsStore("aliendefencestats", this);
		}
		else if (loadStep == 2)
		{
			// Highlight textures that later steps assign to menu and shop buttons. They must be
			// fetched before steps 2 and 4 read them.
			btnMainMedium = assets.getTexture("gfx/buttonMainMediumActive");
			btnMainPlay = assets.getTexture("gfx/buttonMainPlayActive");
			btnMainSmall = assets.getTexture("gfx/buttonMainSmallActive");
			btnLevelChooser = assets.getTexture("gfx/buttonLevelChooserActive");
			btnDifficulty = assets.getTexture("gfx/buttonDifficultyActive");
			btnShopBuy = assets.getTexture("gfx/buttonShopBuyActive");
			btnShopHome = assets.getTexture("gfx/buttonShopHomeActive");
			btnShopPlay = assets.getTexture("gfx/buttonShopPlayActive");
			btnShopInfo = assets.getTexture("gfx/buttonShopInfoActive");
			btnShopUpgrade = assets.getTexture("gfx/buttonShopUpgradeActive");
			btnPurchaseCoins = assets.getTexture("gfx/purchaseCoinsActive");
			btnMenu = assets.getTexture("gfx/buttonMenuActive");
			ShopButton menu;
			menuScreen = new ShopButton(this);
			SpriteCache textures = assets;
			menu = menuScreen;
			menu.menuLayout = new MenuScreen(menu.activity);
			// Only the store case that caps sounds uses its own main menu layout.
			if (menu.activity.storeType == StoreType.EMARKET_BLACKBERRY)
				menu.menuLayout.loadLayout("mainMenuBlackberry.xml", 0, 0, 0.0f, 0.0f);
			else
				menu.menuLayout.loadLayout("mainMenu.xml", 0, 0, 0.0f, 0.0f);
			// Small and medium menu buttons share one highlight texture per size, and the play
			// button has its own.
			menu.removeAdsButton.highlight = menu.activity.btnMainSmall;
			menu.musicOnButton.highlight = menu.activity.btnMainSmall;
			menu.soundOffOverlay.highlight = menu.activity.btnMainSmall;
			menu.musicOffButton.highlight = menu.activity.btnMainSmall;
			menu.helpButton.highlight = menu.activity.btnMainSmall;
			menu.rateButton.highlight = menu.activity.btnMainSmall;
			menu.facebookButton.highlight = menu.activity.btnMainSmall;
			menu.moreGamesButton.highlight = menu.activity.btnMainSmall;
			menu.playButton.highlight = menu.activity.btnMainPlay;
			menu.shopButton.highlight = menu.activity.btnMainMedium;
			menu.highscoreButton.highlight = menu.activity.btnMainMedium;
			menu.cloudConnectButton.highlight = menu.activity.btnMainSmall;
			menu.cloudLoadButton.highlight = menu.activity.btnMainSmall;
			menu.cloudSaveButton.highlight = menu.activity.btnMainSmall;
			// Buttons that carry text use the variant of their sprite under the localized gfxRoot.
			menu.moreGamesButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonMainMore.png"));
			menu.rateButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonRate.png"));
			menu.removeAdsButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonMainRemoveAds.png"));
			menu.cloudConnectButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonConnect.png"));
			menu.cloudText = menu.menuLayout.findChild("textCloudGamestate");
			menu.cloudText.setSprite(textures.getTexture(menu.activity.gfxRoot + "textCloudGamestate.png"));
			menu.cloudLoadButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonCloudLoad.png"));
			menu.cloudSaveButton.setSprite(textures.getTexture(menu.activity.gfxRoot + "buttonCloudSave.png"));
			// The remove-ads button is hidden for buyers, using the purchase flags as they are at
			// load time.
			if (menu.activity.disabled == true || menu.activity.coinsPurchased == true)
				menu.removeAdsButton.visible = false;
			// There are three states. With sound and music on, the music-on button shows. With
			// sound on and music muted, the music-off button shows. With sound off, the music-on
			// button shows with soundOffOverlay over it, whatever muted is.
			if (menu.activity.musicInterrupted == false && menu.activity.muted == false)
			{
				menu.musicOffButton.visible = false;
				menu.musicOnButton.visible = true;
				menu.soundOffOverlay.visible = false;
			}
			else if (menu.activity.musicInterrupted == false && menu.activity.muted == true)
			{
				menu.musicOffButton.visible = true;
				menu.musicOnButton.visible = false;
				menu.soundOffOverlay.visible = false;
			}
			else
			{
				menu.musicOffButton.visible = false;
				menu.musicOnButton.visible = true;
				menu.soundOffOverlay.visible = true;
			}
			
			menu.playButton.active = true;
		}
		else if (loadStep == 3)
		{
			// The game world and its content are built before the shop, whose later steps read the
			// activity's textures.
			gameScreen = new GameWorld(this);
			gameScreen.loadContent(assets);
		}
		else if (loadStep == 4)
		{
			shopScreen = new GameStateController(this);
			GameStateController shop = shopScreen;
			shop.layout = new GameScene(shop.activity);
			// Tower name sprites and info icons are numbered 1 to 14 in their file names. Number
			// 13 goes to the damage-support fields and 14 to the range-support fields.
			shop.filledPip = shop.activity.textures.getTexture("gfx/dot1");
			shop.selectionMarker = shop.activity.textures.getTexture("gfx/shopSelector");
			shop.gunSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower1text.png");
			shop.laserSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower2text.png");
			shop.fireSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower3text.png");
			shop.empSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower4text.png");
			shop.canonSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower5text.png");
			shop.rocketSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower6text.png");
			shop.flakSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower7text.png");
			shop.artillerySprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower8text.png");
			shop.bombSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower9text.png");
			shop.mineSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower10text.png");
			shop.wallSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower11text.png");
			shop.efieldSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower12text.png");
			shop.supportDamageSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower13text.png");
			shop.supportRangeSprite = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower14text.png");
			shop.gunIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower1info.png");
			shop.laserIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower2info.png");
			shop.fireIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower3info.png");
			shop.empIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower4info.png");
			shop.canonIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower5info.png");
			shop.rocketIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower6info.png");
			shop.flakIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower7info.png");
			shop.artilleryIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower8info.png");
			shop.bombIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower9info.png");
			shop.mineIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower10info.png");
			shop.wallIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower11info.png");
			shop.efieldIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower12info.png");
			shop.supportDamageIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower13info.png");
			shop.supportRangeIcon = shop.activity.textures.getTexture(shop.activity.gfxRoot + "tower14info.png");
			// shop.xml must be loaded before any findChild lookup below, since each lookup
			// resolves a named element of that layout.
			shop.layout.loadLayout("shop.xml", 0, 0, 0.0f, 0.0f);
			// Elements that receive a highlight are cast to GameScene. The others are kept as
			// plain elements.
			shop.infoButton = (GameScene) shop.layout.findChild("infobutton");
			shop.infoButton.highlight = shop.activity.btnShopInfo;
			shop.towerDescription = shop.layout.findChild("towerdescription");
			shop.coinsLabel = shop.layout.findChild("coins");
			shop.layout.findChild("iconStar");
			shop.menuButton = (GameScene) shop.layout.findChild("levelchooser");
			shop.menuButton.highlight = shop.activity.btnShopHome;
			shop.damageText = shop.layout.findChild("textDamage");
			shop.damageText.setSprite(shop.activity.textures.getTexture(shop.activity.gfxRoot + "textShopDamage.png"));
			shop.firerateText = shop.layout.findChild("textFirerate");
			shop.firerateText.setSprite(shop.activity.textures.getTexture(shop.activity.gfxRoot + "textShopFirerate.png"));
			shop.rangeText = shop.layout.findChild("textRange");
			shop.rangeText.setSprite(shop.activity.textures.getTexture(shop.activity.gfxRoot + "textShopRange.png"));
			shop.gunZone = (GameScene) shop.layout.findChild("gun");
			shop.gunZone.highlight = shop.activity.btnShopUpgrade;
			shop.bombZone = (GameScene) shop.layout.findChild("bomb");
			shop.bombZone.highlight = shop.activity.btnShopUpgrade;
			shop.laserZone = (GameScene) shop.layout.findChild("laser");
			shop.laserZone.highlight = shop.activity.btnShopUpgrade;
			shop.fireZone = (GameScene) shop.layout.findChild("fire");
			shop.fireZone.highlight = shop.activity.btnShopUpgrade;
			shop.empZone = (GameScene) shop.layout.findChild("emp");
			shop.empZone.highlight = shop.activity.btnShopUpgrade;
			shop.canonZone = (GameScene) shop.layout.findChild("canon");
			shop.canonZone.highlight = shop.activity.btnShopUpgrade;
			shop.rocketZone = (GameScene) shop.layout.findChild("rocket");
			shop.rocketZone.highlight = shop.activity.btnShopUpgrade;
			shop.flakZone = (GameScene) shop.layout.findChild("flak");
			shop.flakZone.highlight = shop.activity.btnShopUpgrade;
			shop.artilleryZone = (GameScene) shop.layout.findChild("artillery");
			shop.artilleryZone.highlight = shop.activity.btnShopUpgrade;
			shop.efieldZone = (GameScene) shop.layout.findChild("efield");
			shop.efieldZone.highlight = shop.activity.btnShopUpgrade;
			shop.wallButton = (GameScene) shop.layout.findChild("wall");
			shop.wallButton.highlight = shop.activity.btnShopUpgrade;
			shop.mineButton = (GameScene) shop.layout.findChild("mine");
			shop.mineButton.highlight = shop.activity.btnShopUpgrade;
			shop.supportDamageButton = (GameScene) shop.layout.findChild("supportdamage");
			shop.supportDamageButton.highlight = shop.activity.btnShopUpgrade;
			shop.supportRangeButton = (GameScene) shop.layout.findChild("supportrange");
			shop.supportRangeButton.highlight = shop.activity.btnShopUpgrade;
			shop.buyCoinsButton = (GameScene) shop.layout.findChild("buyCoins");
			shop.buyCoinsButton.highlight = shop.activity.btnShopBuy;
			shop.buyCoinsButton.setSprite(assets.getTexture(shop.activity.gfxRoot + "buttonShopBuyCoins.png"));
			shop.layout.findChild("textSpecials")
					.setSprite(assets.getTexture(shop.activity.gfxRoot + "textShopSpecials.png"));
			shop.gunIndicator = shop.layout.findChild("gunthumb");
			shop.bombIndicator = shop.layout.findChild("bombthumb");
			shop.laserIndicator = shop.layout.findChild("laserthumb");
			shop.fireIndicator = shop.layout.findChild("firethumb");
			shop.empIndicator = shop.layout.findChild("empthumb");
			shop.canonIndicator = shop.layout.findChild("canonthumb");
			shop.rocketIndicator = shop.layout.findChild("rocketthumb");
			shop.flakIndicator = shop.layout.findChild("flakthumb");
			shop.artilleryIndicator = shop.layout.findChild("artillerythumb");
			shop.efieldIndicator = shop.layout.findChild("efieldthumb");
			shop.wallIndicator = shop.layout.findChild("wallthumb");
			shop.mineIndicator = shop.layout.findChild("minethumb");
			shop.supportDamageIndicator = shop.layout.findChild("supportdamagethumb");
			shop.supportRangeIndicator = shop.layout.findChild("supportrangethumb");
			shop.splashIndicator = shop.layout.findChild("splashthumb");
			shop.atomIndicator = shop.layout.findChild("atomthumb");
			shop.airIndicator = shop.layout.findChild("airthumb");
			// Each lock overlay is the tower's element name with a trailing 0.
			shop.gunLockOverlay = shop.layout.findChild("gun0");
			shop.bombLockOverlay = shop.layout.findChild("bomb0");
			shop.laserLockOverlay = shop.layout.findChild("laser0");
			shop.fireLockOverlay = shop.layout.findChild("fire0");
			shop.empLockOverlay = shop.layout.findChild("emp0");
			shop.canonLockOverlay = shop.layout.findChild("canon0");
			shop.rocketLockOverlay = shop.layout.findChild("rocket0");
			shop.flakLockOverlay = shop.layout.findChild("flak0");
			shop.artilleryLockOverlay = shop.layout.findChild("artillery0");
			shop.efieldLockOverlay = shop.layout.findChild("efield0");
			shop.wallLockOverlay = shop.layout.findChild("wall0");
			shop.mineLockOverlay = shop.layout.findChild("mine0");
			shop.supportDamageLockOverlay = shop.layout.findChild("supportdamage0");
			shop.supportRangeLockOverlay = shop.layout.findChild("supportrange0");
			shop.rangeUpgradeButton = (GameScene) shop.layout.findChild("poweruprange");
			shop.rangeUpgradeButton.highlight = shop.activity.btnShopUpgrade;
			shop.fireRateUpgradeButton = (GameScene) shop.layout.findChild("powerupfirerate");
			shop.fireRateUpgradeButton.highlight = shop.activity.btnShopUpgrade;
			shop.damageUpgradeButton = (GameScene) shop.layout.findChild("powerupdamage");
			shop.damageUpgradeButton.highlight = shop.activity.btnShopUpgrade;
			shop.rangeUpgradeLockOverlay = shop.layout.findChild("poweruprange0");
			shop.fireRateUpgradeLockOverlay = shop.layout.findChild("powerupfirerate0");
			shop.damageUpgradeLockOverlay = shop.layout.findChild("powerupdamage0");
			shop.damageUpgradeFrame = shop.layout.findChild("costDamage");
			shop.fireRateUpgradeFrame = shop.layout.findChild("costFirerate");
			shop.rangeUpgradeFrame = shop.layout.findChild("costRange");
			shop.splashSpecialButton = (GameScene) shop.layout.findChild("specialsplash");
			shop.splashSpecialButton.highlight = shop.activity.btnShopUpgrade;
			shop.airSpecialButton = (GameScene) shop.layout.findChild("specialair");
			shop.airSpecialButton.highlight = shop.activity.btnShopUpgrade;
			shop.atomSpecialButton = (GameScene) shop.layout.findChild("specialatom");
			shop.atomSpecialButton.highlight = shop.activity.btnShopUpgrade;
			shop.splashSpecialInactive = shop.layout.findChild("specialsplash0");
			shop.airSpecialInactive = shop.layout.findChild("specialair0");
			shop.atomSpecialInactive = shop.layout.findChild("specialatom0");
			shop.layout.findChild("towerthumb");
			shop.fireRateBar = shop.layout.findChild("fireratestart");
			shop.damageBar = shop.layout.findChild("damagestart");
			shop.rangeBar = shop.layout.findChild("rangestart");
			shop.groundText = shop.layout.findChild("pathouter");
			shop.pathText = shop.layout.findChild("pathinner");
			shop.splashCountLabel = shop.layout.findChild("splashcount");
			shop.airCountLabel = shop.layout.findChild("aircount");
			shop.atomCountLabel = shop.layout.findChild("atomcount");
			shop.previewSprite = shop.layout.findChild("infotext");
			shop.previewSprite.setSprite(shop.gunSprite);
			shop.buyDisabledButton = shop.layout.findChild("buy0");
			shop.buyDisabledButton.setSprite(assets.getTexture(shop.activity.gfxRoot + "buttonShopBuy0.png"));
			shop.buyButton = (GameScene) shop.layout.findChild("buy1");
			shop.buyButton.highlight = shop.activity.btnShopBuy;
			shop.buyButton.setSprite(assets.getTexture(shop.activity.gfxRoot + "buttonShopBuy.png"));
			shop.playButton = (GameScene) shop.layout.findChild("levelchooser2");
			shop.playButton.highlight = shop.activity.btnShopPlay;
			shop.costLabel = shop.layout.findChild("cost");
			shop.upgradePanel = shop.layout.findChild("towerinfo1");
			shop.infoPanel = shop.layout.findChild("towerinfo2");
			shop.layout.findChild("black").noOffset = true;
			shop.purchasePanel = shop.layout.findChild("purchasePanel");
			shop.purchasePanel.visible = false;
			shop.purchaseCoinsText = shop.purchasePanel.findChild("textPurchaseCoins");
			shop.purchaseCoinsText.setSprite(assets.getTexture(shop.activity.gfxRoot + "textPurchaseCoins.png"));
			shop.doubleCoinsText = shop.purchasePanel.findChild("textDoubleCoins");
			shop.doubleCoinsText.setSprite(assets.getTexture(shop.activity.gfxRoot + "textDoubleCoins.png"));
			// All six purchase buttons are set up the same way: no additive blend, no pulsing, not
			// centred, and the highlight shifted by (-523, -29).
			shop.skuButton1 = (GameScene) shop.purchasePanel.findChild("sku1");
			shop.skuButton1.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton1.additive = false;
			shop.skuButton1.pulsing = false;
			shop.skuButton1.centred = false;
			shop.skuButton1.activeOffset.y = -29.0f;
			shop.skuButton1.activeOffset.x = -523.0f;
			shop.skuButton2 = (GameScene) shop.purchasePanel.findChild("sku2");
			shop.skuButton2.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton2.additive = false;
			shop.skuButton2.pulsing = false;
			shop.skuButton2.centred = false;
			shop.skuButton2.activeOffset.y = -29.0f;
			shop.skuButton2.activeOffset.x = -523.0f;
			shop.skuButton3 = (GameScene) shop.purchasePanel.findChild("sku3");
			shop.skuButton3.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton3.additive = false;
			shop.skuButton3.pulsing = false;
			shop.skuButton3.centred = false;
			shop.skuButton3.activeOffset.y = -29.0f;
			shop.skuButton3.activeOffset.x = -523.0f;
			shop.skuButton4 = (GameScene) shop.purchasePanel.findChild("sku4");
			shop.skuButton4.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton4.additive = false;
			shop.skuButton4.pulsing = false;
			shop.skuButton4.centred = false;
			shop.skuButton4.activeOffset.y = -29.0f;
			shop.skuButton4.activeOffset.x = -523.0f;
			shop.skuButton5 = (GameScene) shop.purchasePanel.findChild("sku5");
			shop.skuButton5.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton5.additive = false;
			shop.skuButton5.pulsing = false;
			shop.skuButton5.centred = false;
			shop.skuButton5.activeOffset.y = -29.0f;
			shop.skuButton5.activeOffset.x = -523.0f;
			shop.skuButton6 = (GameScene) shop.purchasePanel.findChild("sku6");
			shop.skuButton6.highlight = shop.activity.btnPurchaseCoins;
			shop.skuButton6.additive = false;
			shop.skuButton6.pulsing = false;
			shop.skuButton6.centred = false;
			shop.skuButton6.activeOffset.y = -29.0f;
			shop.skuButton6.activeOffset.x = -523.0f;
			// Text elements that onUpdate fills with price1 to price6 and centres on the matching
			// sku button.
			shop.sku1Cost = shop.purchasePanel.findChild("sku1Cost");
			shop.sku2Cost = shop.purchasePanel.findChild("sku2Cost");
			shop.sku3Cost = shop.purchasePanel.findChild("sku3Cost");
			shop.sku4Cost = shop.purchasePanel.findChild("sku4Cost");
			shop.sku5Cost = shop.purchasePanel.findChild("sku5Cost");
			shop.sku6Cost = shop.purchasePanel.findChild("sku6Cost");
			shop.purchaseCloseButton = shop.purchasePanel.findChild("close");
			// Default unlock state before loadGame runs. The gun, EMP and cannon towers are open
			// and the other eleven are locked, all three upgrades are enabled and all three
			// specials are shown.
			shop.setGunUnlocked(true);
			shop.setBombUnlocked(false);
			shop.setLaserUnlocked(false);
			shop.setFireUnlocked(false);
			shop.setEmpUnlocked(true);
			shop.setCanonUnlocked(true);
			shop.setRocketUnlocked(false);
			shop.setFlakUnlocked(false);
			shop.setArtilleryUnlocked(false);
			shop.setEfieldUnlocked(false);
			shop.setWallUnlocked(false);
			shop.setMineUnlocked(false);
			shop.setSupportDamageUnlocked(false);
			shop.setSupportRangeUnlocked(false);
			shop.setRangeUpgradeEnabled(true);
			shop.setFireRateUpgradeEnabled(true);
			shop.setDamageUpgradeEnabled(true);
			shop.splashSpecialButton.visible = true;
			shop.splashSpecialInactive.visible = false;
			shop.airSpecialButton.visible = true;
			shop.airSpecialInactive.visible = false;
			shop.atomSpecialButton.visible = true;
			shop.atomSpecialInactive.visible = false;
			shop.wrongSound = new Cooldown(new SoundEffect(shop.activity, "snd/wrong"));
			shop.buySound = new Cooldown(new SoundEffect(shop.activity, "snd/pickAmmo"));
			// The coins label shows gamerScore as it stands after loadGame(null) and resetGame.
			shop.loadGame(null);
			shop.resetGame();
			shop.coinsLabel.text = Integer.toString(shop.gamerScore);
		}
		else if (loadStep == 5)
		{
			howToPlayScreen = new FrameAnimator(this);
			FrameAnimator howToPlay = howToPlayScreen;
			howToPlay.textures = assets;
			// The frames array is sized by frameStep, but only frames[0] is filled, by setGameMode
			// on first entry to how-to-play.
			howToPlay.frames = new Texture[howToPlay.frameStep];
		}
		else if (loadStep == 6)
		{
			// displayedMoney starts equal to the loaded coins, so the counter does not count up
			// from zero on first display.
			displayedMoney = shopScreen.gamerScore;
			coinsSound = new Cooldown(new SoundEffect(this, "snd/coinsAdd"));
			coinsSound.interval = 0.894f;
			return true;
		}
		return false;
	}

	@Override
	public final void onDraw()
	{
		// Each mode draws its screen at full white. A mode without a case draws nothing here.
		switch (currentMode)
		{
		case GMODE_GAME:
			gameScreen.render(Color.WHITE);
			break;
		case GMODE_STATISTICS:
			stats.render(Color.WHITE);
			break;
		case GMODE_MENU:
			menuScreen.render(Color.WHITE);
			break;
		case GMODE_HOWTOPLAY:
			howToPlayScreen.draw(Color.WHITE);
			break;
		case GMODE_LEVELCHOOSER:
			levelChooserScreen.render(Color.WHITE);
			break;
		case GMODE_SHOP:
			shopScreen.drawScene(Color.WHITE);
			break;
		case GMODE_SPLASHSCREEN:
			splashScreen.render(Color.WHITE);
			break;
		case GMODE_LOADINGSCREEN:
			loadingScreen.draw(Color.WHITE);
			break;
		default:
			break;
		}
		// While a fade runs, the previous screen is drawn a second time on top with screenTint. As
		// onUpdate lowers alpha, it fades out over the new screen.
		if (screenTint.alpha > 0)
		{
			switch (previousMode)
			{
			case GMODE_GAME:
				gameScreen.render(screenTint);
				break;
			case GMODE_STATISTICS:
				stats.render(screenTint);
				break;
			case GMODE_MENU:
				menuScreen.render(screenTint);
				break;
			case GMODE_HOWTOPLAY:
				howToPlayScreen.draw(screenTint);
				break;
			case GMODE_LEVELCHOOSER:
				levelChooserScreen.render(screenTint);
				break;
			case GMODE_SHOP:
				shopScreen.drawScene(screenTint);
				break;
			case GMODE_SPLASHSCREEN:
				splashScreen.render(screenTint);
				break;
			case GMODE_LOADINGSCREEN:
				loadingScreen.draw(screenTint);
				break;
			default:
				break;
			}
		}

		// The ad overlay is drawn after both screens, so it covers them. The exit texture is
		// placed at exitSize, which is (1800, 300).
		if (adShowing == true)
		{
			batch.begin();
			batch.draw(backTexture, Vector2.ZERO, Color.WHITE);
			batch.draw(exitTexture, exitSize, Color.WHITE);
		}
	}
	
	@Override
	public final void onResize()
	{
		// layoutPending is always set. After start-up the layout is updated at once here and the
		// flag is cleared on the next update; before start-up only onUpdate's branch applies it,
		// on the first update after started is set.
		layoutPending = true;
		if (started == true)
		{
			if (gameScreen != null)
				gameScreen.updateLayout();
			if (levelChooserScreen != null)
				levelChooserScreen.repositionHud();
		}
	}
	
	private void animateCoins(float timeStep)
	{
		// Counts up in steps when the player gained coins. For example, going from 50 to 300 shows
		// 150 and 250 (+100 while more than 100 below), then 260, 270, 280 and 290 (+10 while more
		// than 10 below), then +1 up to 300, with one step every 0.04 seconds.
		if (displayedMoney < shopScreen.gamerScore)
		{
			coinsSound.fire();
			coinsSound.update(timeStep);
			moneyTimer -= timeStep;
			if (moneyTimer <= 0.0f)
			{
				if (displayedMoney < shopScreen.gamerScore - 100)
					displayedMoney += 100;
				else if (displayedMoney < shopScreen.gamerScore - 10)
					displayedMoney += 10;
				else
					displayedMoney += 1;
				levelChooserScreen.coinsLabel.text = Integer.toString(displayedMoney);
				shopScreen.coinsLabel.text = Integer.toString(displayedMoney);
				moneyTimer = 0.04f;
			}
		}
		else
		{
			// A drop, such as coins just spent, snaps straight to the new value instead of
			// counting down.
			displayedMoney = shopScreen.gamerScore;
			levelChooserScreen.coinsLabel.text = Integer.toString(displayedMoney);
			shopScreen.coinsLabel.text = Integer.toString(displayedMoney);
		}		
	}

	// release modal resources of the previous screen once the fade has finished
	private void handleModeTimeout()
	{
		// The splash texture is released unconditionally. How-to-play and level chooser resources
		// are freed only if the player has not already gone back to that screen.
		switch (previousMode)
		{
		case GMODE_SPLASHSCREEN:
			splashScreen.assets.releaseSprite(splashScreen.texture);
			break;
		case GMODE_HOWTOPLAY:
			if (currentMode != GameMode.GMODE_HOWTOPLAY)
				howToPlayScreen.textures.deactivate(howToPlayScreen.frames[0]);
			break;
		case GMODE_LEVELCHOOSER:
			if (currentMode != GameMode.GMODE_LEVELCHOOSER)
				levelChooserScreen.disposeLevelSprites();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public final void onUpdate(float timeStep)
	{
		// Runs once per resume, after both the billing service and the start-up load exist. It
		// writes the six prices and centres each label on its button.
		if (billingService != null && guiBuilt == false && started == true)
		{
			guiBuilt = true; // lock for one time execution
			
			// show the store prices centered on the purchase buttons
			GameStateController shop = shopScreen;
			shop.sku1Cost.setText(shop.activity.price1);
			shop.sku2Cost.setText(shop.activity.price2);
			shop.sku3Cost.setText(shop.activity.price3);
			shop.sku4Cost.setText(shop.activity.price4);
			shop.sku5Cost.setText(shop.activity.price5);
			shop.sku6Cost.setText(shop.activity.price6);
			// Centres the label inside the button sprite and lowers it by 5 pixels. For example, a
			// 400-pixel-wide button with a 100-pixel label puts the label 150 pixels in from the
			// button's x.
			shop.touchPoint.x = shop.skuButton1.x + (shop.skuButton1.sprite.widthPx - shop.sku1Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton1.y + (shop.skuButton1.sprite.heightPx - shop.sku1Cost.height) / 2 + 5;
			shop.sku1Cost.setPosition(shop.touchPoint);
			shop.touchPoint.x = shop.skuButton2.x + (shop.skuButton2.sprite.widthPx - shop.sku2Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton2.y + (shop.skuButton2.sprite.heightPx - shop.sku2Cost.height) / 2 + 5;
			shop.sku2Cost.setPosition(shop.touchPoint);
			shop.touchPoint.x = shop.skuButton3.x + (shop.skuButton3.sprite.widthPx - shop.sku3Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton3.y + (shop.skuButton3.sprite.heightPx - shop.sku3Cost.height) / 2 + 5;
			shop.sku3Cost.setPosition(shop.touchPoint);
			shop.touchPoint.x = shop.skuButton4.x + (shop.skuButton4.sprite.widthPx - shop.sku4Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton4.y + (shop.skuButton4.sprite.heightPx - shop.sku4Cost.height) / 2 + 5;
			shop.sku4Cost.setPosition(shop.touchPoint);
			shop.touchPoint.x = shop.skuButton5.x + (shop.skuButton5.sprite.widthPx - shop.sku5Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton5.y + (shop.skuButton5.sprite.heightPx - shop.sku5Cost.height) / 2 + 5;
			shop.sku5Cost.setPosition(shop.touchPoint);
			shop.touchPoint.x = shop.skuButton6.x + (shop.skuButton6.sprite.widthPx - shop.sku6Cost.width) / 2;
			shop.touchPoint.y = shop.skuButton6.y + (shop.skuButton6.sprite.heightPx - shop.sku6Cost.height) / 2 + 5;
			shop.sku6Cost.setPosition(shop.touchPoint);
			// Started together with the price layout, so it too runs once per resume.
			new Thread(new DeferredCallRunnable(this)).start();
		}

	    if (touchState.isPressed() == true)
	    {
	        // A touch hands input back to touch. readInput sets padInUse again when a pad or key
	        // produces input.
	        padInUse = false;
	    }
	    
	    // The fade drops alpha by timeStep / 0.002 per frame. At the 1/45 second frame step that
	    // is about 11.1, so a full 255 fades out in about 23 frames, or roughly half a second.
	    double transitionStep = timeStep / 0.002;
	    if (this.modeTimer < 10.0f)
	    	modeTimer += timeStep;
	    
	    double aTmp = screenTint.alpha;
	    if (aTmp > 0)
	    {
	    	aTmp = aTmp - transitionStep;
	    	// Alpha reaches zero on exactly one frame per fade, because the block is skipped once
	    	// alpha is 0. That makes handleModeTimeout run once per mode change.
	    	if (aTmp <= 0)
	    	{
	    		// release modal memory of previous screen
	    		handleModeTimeout();
	    	}
	    	
		    if (aTmp >= 255)
		    	screenTint.blue = screenTint.green = screenTint.red = screenTint.alpha = 255;
		    else if (aTmp <= 0)
		    	screenTint.blue = screenTint.green = screenTint.red = screenTint.alpha = 0;
		    else
		    	screenTint.blue = screenTint.green = screenTint.red = screenTint.alpha = (int)aTmp;
	    }

	    if (gameReady)
	    {
			GameScene.updateMedia(timeStep);
			MenuScreen.updateMedia(timeStep);
			
			// One-time start-up load. It reads stats and the game state, which may switch the mode
			// to GMODE_GAME or GMODE_MENU, then tries to resume a saved match.
			if (started == false)
			{
				stats.load(null);
				loadGameState(null);
		        if (currentMode == GameMode.GMODE_GAME)
		        {
					try
					{
						gameScreen.reset();
						// A restored match starts paused. If svdGame.bin is missing or throws, the
						// menu is shown instead, and previousMode is set so the fade draws the
						// loading screen rather than the unrestored game.
						if (gameScreen.loadGame("svdGame.bin"))
							gameScreen.paused = true;
						else
						{
							setGameMode(GameMode.GMODE_MENU);
							previousMode = GameMode.GMODE_LOADINGSCREEN;
						}
					}
					catch (Exception e)
					{
						setGameMode(GameMode.GMODE_MENU);
						previousMode = GameMode.GMODE_LOADINGSCREEN;
					}
		        }
		        else if (firstStartPending == true && googleApiClient != null)
		        	toggleSignIn();
				started = true;
			}
			else if (layoutPending == true)
			{
				gameScreen.updateLayout();
				levelChooserScreen.repositionHud();
				layoutPending = false;
			}
	
			// Ticked every frame once loading is done, whichever mode is active.
			gameScreen.mineExplosionSound.update(timeStep);
	    }

	    if (adShowing == false)
	    {
			switch (currentMode)
			{
			case GMODE_SPLASHSCREEN:
				splashScreen.timer += timeStep;
				// After more than one second, the splash creates the loading screen, aims it at
				// GMODE_START and switches to it. handleModeTimeout frees the splash texture once
				// the fade ends.
				if (splashScreen.timer > 1)
				{
					splashScreen.activity.loadingScreen = new StateController(splashScreen.activity);
					splashScreen.activity.loadingScreen.texture = splashScreen.activity.textures.loadTexture("gfx/loadingScreen");
					splashScreen.activity.loadingScreen.setMode(GameMode.GMODE_START);
					splashScreen.activity.setGameMode(GameMode.GMODE_LOADINGSCREEN);
				}
				break;
			case GMODE_GAME:
				gameScreen.update(timeStep);
				break;
			case GMODE_STATISTICS:
				stats.update();
				break;
			case GMODE_MENU:
				menuScreen.update(timeStep);
				break;
			case GMODE_HOWTOPLAY:
				// frameTime decays at twice real time and stops at 0, so a fresh page's value of 1
				// reaches 0 after half a second.
				if (howToPlayScreen.frameTime > 0)
					howToPlayScreen.frameTime -= timeStep * 2;
				if (howToPlayScreen.frameTime < 0)
					howToPlayScreen.frameTime = 0;
				// Each touch release turns the page. Going past the last page, frameStep - 1,
				// resets the page index and returns to the menu.
				if (howToPlayScreen.activity.touchState.isPressed() == false && howToPlayScreen.activity.previousTouchState.isPressed() == true)
				{
					howToPlayScreen.frameIndex++;
					howToPlayScreen.frameTime = 1.0f;
					if (howToPlayScreen.frameIndex > howToPlayScreen.frameStep - 1)
					{
						howToPlayScreen.frameTime = 0;
						howToPlayScreen.frameIndex = 0;
						howToPlayScreen.activity.setGameMode(GameMode.GMODE_MENU);
					}
				}
				if (howToPlayScreen.activity.isBackTapped() == true)
				{
					howToPlayScreen.frameTime = 0;
					howToPlayScreen.activity.setGameMode(GameMode.GMODE_MENU);
				}
				break;
			case GMODE_LEVELCHOOSER:
				levelChooserScreen.update(timeStep);
				// The coin counter animates only on the two screens that show coinsLabel.
				if (displayedMoney != shopScreen.gamerScore)
					animateCoins(timeStep);
				break;
			case GMODE_SHOP:
				shopScreen.update(timeStep);
				if (displayedMoney != shopScreen.gamerScore)
					animateCoins(timeStep);
				break;
			case GMODE_LOADINGSCREEN:
				loadingScreen.update(timeStep);
				break;
			default:
				break;
			}
	    }    
	    if (adShowing == true)
	    {
		    // Any touch release or back tap closes the ad overlay. removeAdView does the view work
		    // on the UI thread.
		    if ((touchState.isPressed() == false && previousTouchState.isPressed() == true) || isBackTapped())
		    {
		    	removeAdView();
		    	adShowing = false;
		    }
	    }
	}

	/**
	 * Repeats until the open result's status is settled. Status 0 or 4002 returns c(), any status
	 * other than 4004 returns null, and 4004 is treated as a conflict to resolve and re-check.
	 */
	final Snapshot resolveSnapshotConflicts(Snapshots.OpenSnapshotResult snapshotData, int tries) 
	{
		int status;
		Snapshot result;
		while (true)
		{
			// tries counts every pass through the loop, including the first. A call that starts at
			// 0 therefore gives up after the tenth resolution attempt.
			tries = tries + 1;
			status = snapshotData.b().f();
		    Log.i(gameSaveName, "Save Result status: " + status);
		    if (status == 0)
		    {
		    	result = snapshotData.c();
		    	break;
		    }
		    if (status == 4002)
		    {
		    	result = snapshotData.c();
		    	break;
		    }
		    if (status != 4004)
		    {
		    	result = null;
		    	break;
		    }
		    Snapshot current = snapshotData.c();
		    Snapshot conflicting = snapshotData.e();
		    // Compares a().j() of the two snapshots. A tie keeps c(), the snapshot the result was
		    // opened with.
		    if (current.a().j() >= conflicting.a().j())
		    {
		    	conflicting = current;
		    }
		    // resolve the conflict with whichever snapshot is more recent
		    snapshotData = Games.Snapshots.a(googleApiClient, snapshotData.d(), conflicting).a();
		    if (tries < 10)
		    	continue;
		    else
		    {
		    	Log.e(gameSaveName, "Could not resolve snapshot conflicts");
		    	// status is reused only as the toast duration; after this the loop always breaks
		    	// with null.
		    	status = Toast.LENGTH_LONG;
		    	CharSequence text = "Could not resolve snapshot conflicts";
		    	Toast.makeText(getBaseContext(), text, status).show();
		    	result = null;
		    	break;
		    }
		}
		return result;
	}

	
	// game saving
	String saveBuffer = "";
	/**
	 * When true, onActivityResult shows a download progress runnable before it loads the chosen
	 * snapshot.
	 */
	boolean showSaveProgress = false;
	/**
	 * When true, the next saveToCloud shows upload progress and a done message, then clears the
	 * flag.
	 */
	boolean saveRequested = false;
	
	private void openSnapshot(String title)
	{
		// Passes the title to Games.Snapshots.a with true and hands the pending result to a
		// SnapshotWriter built on this activity.
		Games.Snapshots.a(googleApiClient, title, true).a(new SnapshotWriter(this));
	}
	
	public final void saveToCloud()
	{
		// Does nothing unless the client exists and its d() returns true.
		if (googleApiClient != null && googleApiClient.d() == true)
		{
			if (saveRequested == true)
				runOnUiThread(new UploadProgressRunnable(this));
			// The three save methods must run first, because each refills the writer whose output
			// is joined below.
			shopScreen.saveGame();
			saveGameState();
			stats.save();

			saveBuffer = shopScreen.saveData.output.toString();
			saveBuffer += "|-|";
			saveBuffer += gameStateWriter.output.toString();
			saveBuffer += "|-|";
			saveBuffer += stats.writer.output.toString();
			// A random 281-bit number written in base 13 gives each snapshot a name that is very
			// unlikely to repeat.
			openSnapshot("snapshotTemp-" + new BigInteger(281, new Random()).toString(13));

			if (saveRequested == true)
			{
				runOnUiThread(new SaveDoneRunnable(this));
				saveRequested = false;
			}
		}
	}

	public final void saveGameState()
	{
		gameStateWriter = Animation2.createXmlWriter("GameState");
		// A match that has just ended is stored as the level chooser, so reloading never lands in
		// a finished match.
		if (currentMode == GameMode.GMODE_GAME && gameScreen.levelOver == true)
		{
			Animation2.addAttribute(gameStateWriter, "GameMode", Integer.toString(GameMode.GMODE_LEVELCHOOSER.ordinal()));
		}
		else
			Animation2.addAttribute(gameStateWriter, "GameMode", Integer.toString(currentMode.ordinal()));
		// -1 marks the unused index. For example, bonus level 4 is stored as currentlevel -1 and
		// currentbonuslevel 4.
		if (currentLevel.bonus)
		{
			Animation2.addAttribute(gameStateWriter, "currentlevel", Integer.toString(-1));
			Animation2.addAttribute(gameStateWriter, "currentbonuslevel", Integer.toString(currentLevel.index));
		}
		else
		{
			Animation2.addAttribute(gameStateWriter, "currentlevel", Integer.toString(currentLevel.index));
			Animation2.addAttribute(gameStateWriter, "currentbonuslevel", Integer.toString(-1));
		}
		Animation2.addAttribute(gameStateWriter, "allreadyCoinsPurchased", Boolean.toString(coinsPurchased));
		Animation2.addAttribute(gameStateWriter, "isAdRemoverPurchased", Boolean.toString(disabled));
		Animation2.addAttribute(gameStateWriter, "specialMoney", Boolean.toString(specialMoneyPurchased));
		Animation2.addAttribute(gameStateWriter, "bAllreadyRated", Boolean.toString(ratedAlready));
		// The completed flag is stored under the attribute name nextLevelUnlocked, which
		// loadGameState reads back into completed.
		for (int i = 0; i < 54; i++)
		{
			Animation2.startTag(gameStateWriter, "Level");
			Animation2.addAttribute(gameStateWriter, "locked", Boolean.toString(levels[i].locked));
			Animation2.addAttribute(gameStateWriter, "hard", Boolean.toString(levels[i].hard));
			Animation2.addAttribute(gameStateWriter, "nextLevelUnlocked", Boolean.toString(levels[i].completed));
			Animation2.addAttribute(gameStateWriter, "maxWave", Integer.toString(levels[i].maxWave));
			Animation2.addAttribute(gameStateWriter, "highscore", Integer.toString(levels[i].highscore));
			Animation2.endTag(gameStateWriter, "Level");
		}
		for (int i = 0; i < 9; i++)
		{
			Animation2.startTag(gameStateWriter, "BonusLevel");
			Animation2.addAttribute(gameStateWriter, "hard", Boolean.toString(bonusLevels[i].hard));
			Animation2.addAttribute(gameStateWriter, "maxWave", Integer.toString(bonusLevels[i].maxWave));
			Animation2.addAttribute(gameStateWriter, "highscore", Integer.toString(bonusLevels[i].highscore));
			Animation2.endTag(gameStateWriter, "BonusLevel");
		}
		// Written as AlienDefenseGameState, the same name loadGameState passes to loadXml when it
		// has no byte data.
		Animation2.saveFile(gameStateWriter, "AlienDefenseGameState", "GameState");
	}
	

	public final void setGameMode(GameMode mode)
	{
		// Any real change resets modeTimer and starts a full fade. Setting the current mode again
		// does neither, but still runs the switches below.
		if (mode != currentMode)
		{
			modeTimer = 0.0f;
			screenTint.blue = screenTint.green = screenTint.red = screenTint.alpha = 255; 
		}

		switch (currentMode)
		{
		// Leaving a match switches the music back to the menu track unless music is muted.
		case GMODE_GAME:
			if (muted == false)
			{
				pauseMusic();
				playMusic("menu");
				resumeMusic();
			}
			break;
		default:
			break;
		}

		switch (mode)
		{
		case GMODE_GAME:
			if (muted == false)
			{
				pauseMusic();
				playMusic("0");
				resumeMusic();
			}
			// Ads are requested only for matches entered normally, and only when neither purchase
			// flag is set. The interstitial load also needs the ad object that onCreate may have
			// built.
			if (loadingFromSave == false)
			{
				if (disabled == false && coinsPurchased == false)
				{
					if (interstitialAd != null)
						runOnUiThread(new AdLoadRunnable(this));
					runOnUiThread(new AdViewCreator(this));
				}
			}
			break;
		case GMODE_HOWTOPLAY:
			// The first entry loads the page texture; later entries re-activate it after
			// handleModeTimeout deactivated it.
			if (howToPlayScreen.frames[0] == null)
				howToPlayScreen.frames[0] = howToPlayScreen.textures.loadTexture(howToPlayScreen.activity.gfxRoot + "howToPlay");
			else
				howToPlayScreen.textures.activate(howToPlayScreen.frames[0]);
			howToPlayScreen.frameTime = 1.0f;
			howToPlayScreen.frameIndex = 0;
			break;
		case GMODE_LEVELCHOOSER:
			// Any entry except from the loading screen goes through the loading screen first.
			// Leaving a match also queues the ad visibility change.
			if (currentMode != GameMode.GMODE_LOADINGSCREEN)
			{
				if (currentMode == GameMode.GMODE_GAME)
				{
					if (disabled == false && coinsPurchased == false)
						runOnUiThread(new AdVisibilityRunnable(this));
				}

				// go through the loading screen first
				loadingScreen.setMode(mode);
				setGameMode(GameMode.GMODE_LOADINGSCREEN);
				return;
			}
			{
				LevelSelectScreen chooser;
				chooser=levelChooserScreen;
				// Entering the chooser deactivates the marker and every marker in markers, then
				// empties both marker lists so no marker carries over.
				chooser.marker.active = false;
				for (Iterator<ShotSprite> it = chooser.markers.iterator(); it.hasNext();)
				{
					ShotSprite m = it.next();
					m.active = false;
				}
				chooser.markers.clear();
				chooser.finishedMarkers.clear();				
			}
			break;
		case GMODE_SHOP:
			shopScreen.resetGame();
			break;
		default:
			break;
		}
		// previousMode must take the old mode before currentMode changes, so onDraw and
		// handleModeTimeout know which screen to fade and free.
		previousMode = currentMode;
		currentMode = mode;
		resetFrameTimer();
	}

	final void removeAdView()
	{
		// The ad view is removed on the UI thread, because onUpdate may call this off that thread.
		runOnUiThread(new RemoveAdRunnable(this));
	}
	
	public final boolean isConfirmPressed()
	{
		// The confirm action uses the same back-tap test.
		return isBackTapped();
	}
	
	/**
	 * Merges gamepad and key input into one direction per axis (-1, 0 or 1) plus confirm and
	 * cancel flags. It returns null when there is nothing to report.
	 */
	public final Position readInput(float timeStep)
	{
		boolean leftFire = false;
		boolean rightFire = false;
		float xDir = 0.0f;
		float yDir = 0.0f;
		if (gamepads[0].changed == true)
		{
			// process gamepad input here
			float axisX = gamepads[0].getValue(GamepadState.AXIS_X);
			float axisY = gamepads[0].getValue(GamepadState.AXIS_Y);
			// Any held shoulder button, L1, R1, L2 or R2, sets confirm on every frame it is held,
			// not just on release.
			leftFire = gamepads[0].isActive(GamepadState.BUTTON_L1);
			if (gamepads[0].isActive(GamepadState.BUTTON_R1))
				leftFire = true;
			if (gamepads[0].isActive(GamepadState.BUTTON_L2))
				leftFire = true;
			if (gamepads[0].isActive(GamepadState.BUTTON_R2))
				leftFire = true;
			// A stick value must go beyond 0.8 either way to count as a direction. For example,
			// 0.79 gives 0 and -0.85 gives -1.
			if (axisX > -0.8f && axisX < 0.8f)
				xDir = 0.0f;
			else
			{
				if (axisX > 0.0f)
					xDir = 1;
				else
					xDir = -1;
			}
			if (axisY > -0.8f && axisY < 0.8f)
				yDir = 0.0f;
			else
			{
				if (axisY > 0.0f)
					yDir = 1;
				else
					yDir = -1;
			}
			// right, left, down, up
			if (gamepads[0].isActive(GamepadState.DPAD_RIGHT))
				xDir = 1.0f;
			// Each d-pad check overwrites the stick result, and a later check wins, so holding
			// right and left together gives -1.
			if (gamepads[0].isActive(GamepadState.DPAD_LEFT))
				xDir = -1.0f;
			if (gamepads[0].isActive(GamepadState.DPAD_DOWN))
				yDir = 1.0f;
			if (gamepads[0].isActive(GamepadState.DPAD_UP))
				yDir = -1.0f;
			
			// Face buttons act on release: A confirms and B cancels.
			if (gamepads[0].isActive(GamepadState.BUTTON_A) == false && previousGamepads[0].isActive(GamepadState.BUTTON_A) == true)
				leftFire = true;
			if (gamepads[0].isActive(GamepadState.BUTTON_B) == false && previousGamepads[0].isActive(GamepadState.BUTTON_B) == true)
				rightFire = true;
			// Releasing Start confirms only when nothing else fired this frame and Select was not
			// held on the previous frame.
			if (rightFire == false && leftFire == false && previousGamepads[0].isActive(GamepadState.BUTTON_SELECT) == false)
				if (gamepads[0].isActive(GamepadState.BUTTON_START) == false && previousGamepads[0].isActive(GamepadState.BUTTON_START) == true)
				{
					leftFire = true; // releasing the start button also fires
				}
		}

		// Keys follow the same rules. Releasing key 0 or MENU cancels, and releasing FIRE or START
		// confirms.
		if (controllers[0].changed)
		{
			if (controllers[0].isKeyDown(Sprite.RIGHT))
				xDir = 1.0f;
			if (controllers[0].isKeyDown(Sprite.LEFT))
				xDir = -1.0f;
			if (controllers[0].isKeyDown(Sprite.UP))
				yDir = -1.0f;
			if (controllers[0].isKeyDown(Sprite.DOWN))
				yDir = 1.0f;
			if (!controllers[0].isKeyDown(0) && previousControllers[0].isKeyDown(0))
				rightFire = true;
			
			if (!controllers[0].isKeyDown(Sprite.MENU) && previousControllers[0].isKeyDown(Sprite.MENU))
				rightFire = true;
			if (!controllers[0].isKeyDown(Sprite.FIRE) && previousControllers[0].isKeyDown(Sprite.FIRE))
				leftFire = true;
			if (!controllers[0].isKeyDown(Sprite.START) && previousControllers[0].isKeyDown(Sprite.START))
				leftFire = true;
		}
		// repeat a held direction only every 0.1 seconds after a 0.5 second delay
		boolean axisIdle = false;
		if (xDir == 0.0f)
			axisIdle = true;
		// At a 1/45 second step: the first frame of a hold passes through because the hold timer
		// is still 0. Frames up to 0.5 seconds are zeroed. Around frame 23 the repeat counter has
		// also passed 0.1, so one step passes and the counter resets. After that a step passes
		// every 5 frames, about every 0.11 seconds.
		if (xDir == 1.0f || xDir == -1.0f)
		{
			if (stickHoldTimeX > 0.5f)
			{
				if (stickHoldX > 0.0f)
				{
					if (stickHoldX < 0.1f)
						xDir = 0.0f;
					else
					{
						stickHoldX = 0.0f;
					}
				}
			}
			else
			{
				if (stickHoldTimeX != 0.0f)
					xDir = 0.0f;
			}
		}
		// Timers advance after the decision and reset whenever the axis is idle, so each new hold
		// starts with an immediate step.
		stickHoldX += timeStep;
		stickHoldTimeX += timeStep;
		if (axisIdle)
		{
			stickHoldX = 0.0f;
			stickHoldTimeX = 0.0f;
		}

		axisIdle = false;
		if (yDir == 0.0f)
			axisIdle = true;
		if (yDir == 1.0f || yDir == -1.0f)
		{
			if (stickHoldTimeY > 0.5f)
			{
				if (stickHoldY > 0.0f)
				{
					if (stickHoldY < 0.1f)
						yDir = 0.0f;
					else
					{
						stickHoldY = 0.0f;
					}
				}
			}
			else
			{
				if (stickHoldTimeY != 0.0f)
					yDir = 0.0f;
			}
		}
		stickHoldY += timeStep;
		stickHoldTimeY += timeStep;
		if (axisIdle)
		{
			stickHoldY = 0.0f;
			stickHoldTimeY = 0.0f;
		}
		
		// Directions are only -1, 0 or 1 at this point, so this is a test for no direction and no
		// button.
		if (xDir > -0.3f && xDir < 0.3f && yDir > -0.3f && yDir < 0.3f && !leftFire && !rightFire)
			return null;
		padInUse = true;
		Position newPos = new Position();
		newPos.x = xDir;
		newPos.y = yDir;
		newPos.confirm = leftFire;
		newPos.cancel = rightFire;
		return newPos;
	}

	/**
	 * Per-axis hold timers for readInput's repeat logic. The TimeX and TimeY fields measure the
	 * whole hold, and the others the time since the last repeated step.
	 */
	private float stickHoldTimeX = 0.0f;
	private float stickHoldX = 0;
	
	private float stickHoldTimeY = 0.0f;
	private float stickHoldY = 0;
	private int frameCounter = 0;
	
	// Google Cloud Stuff
	
	com.google.android.gms.common.api.e googleApiClient = null;
	/**
	 * When set, a failed connection may start a resolution with request code 9001. It is cleared
	 * after any failure.
	 */
	boolean signInRequested = false;
	/**
	 * Read before submitting scores and achievements. The three connection callbacks below keep it
	 * up to date.
	 */
	boolean connected = false;
	/**
	 * Built only in onCreate, and only on high-memory devices.
	 */
	com.google.android.gms.ads.f interstitialAd = null;
	com.google.android.gms.ads.AdView adView = null;
	boolean adLoaded = false;
	/**
	 * Set by onResize and cleared by onUpdate once gameScreen and the level chooser have been laid
	 * out again.
	 */
	private boolean layoutPending = false;
	
	/**
	 * True while the last input came from a pad or keys rather than touch.
	 */
	boolean padInUse = false;
	boolean busy = false;
	public Texture btnMenu;

	// connection suspended
	@Override
	public final void a(int cause)
	{
		// Any suspension clears connected, so scores and achievements are not sent until the next
		// connected callback.
		connected = false;
	}

	// connected
	@Override
	public final void a(Bundle connectionHint)
	{
		connected = true;
	}

	// connection failed
	@Override
	public final void a(com.google.android.gms.common.a result)
	{
		connected = false;
		if (signInRequested)
		{
			// Only a sign-in the player asked for starts a resolution; other failures just clear
			// connected. Request code 9001 returns to onActivityResult, which calls a() on the
			// client again if d() is false.
			if (result.a())
			{
				try
				{
					result.a(this, 9001);
				}
				catch (IntentSender.SendIntentException e)
				{
					e.printStackTrace();
				}
			}
			signInRequested = false;
		}
	}

	final boolean hasApiClient()
	{
		// True when the client was built, whether or not it is connected.
		return googleApiClient != null;
	}

	public final void submitLeaderboardScore()
	{
		// Submits the sum of all 54 normal-level high scores. For example, scores of 100, 250 and
		// 0 with the rest 0 give 350; bonus levels do not count.
		int totalScore = 0;
		for (int i = 0; i < 54; i++)
		{
			totalScore += levels[i].highscore;
		}
		if (googleApiClient != null && connected == true)
			Games.Leaderboards.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.leaderboard), totalScore);
	}

	/**
	 * With null it reads the AlienDefenseGameState file; otherwise it parses the bytes as the same
	 * XML. It first resets all progress, applies the saved data, scrolls the level chooser to the
	 * current level and then switches to the menu or the saved match.
	 */
	public final void loadGameState(byte[] savegameData)
	{
		XmlDocument saveData = null;
		int currentLevelIndex = 0;
		int currentBonusLevelIndex = 0;
		// The default scroll target is the first level's button, which is also used when there is
		// no save.
		Widget scrollMarker = levelChooserScreen.levelButtons[0];
		currentLevel = levels[0];
		// Every level is relocked and zeroed first, so the saved data only needs to record what is
		// unlocked.
		for (int i = 0; i < 54; i++)
		{
			levels[i].maxWave = 0;
			levels[i].highscore = 0;
			levels[i].locked = true;
		}
		levels[0].locked = false;
		for (int i = 0; i < 9; i++)
		{
			bonusLevels[i].maxWave = 0;
			bonusLevels[i].highscore = 0;
			bonusLevels[i].locked = true;
		}
		if (savegameData != null)
		{
			StringReader sr = new StringReader(new String(savegameData));
			saveData = Animation2.parseXml(sr);
		}
		else
			saveData = Animation2.loadXml("AlienDefenseGameState");
		GameMode loadMode = GameMode.GMODE_START;
		if (saveData != null)
		{
			int i;
			Element rootElement = Animation2.getRootElement(saveData);
			// Interprets the stored integer with its own table. Values 0, 5 and 8 all open the
			// menu, and unknown values keep GMODE_START.
			switch (Animation2.getIntAttr(rootElement, "GameMode"))
            {
			case 0:
				loadMode = GameMode.GMODE_MENU;
				break;
			case 1:
				loadMode = GameMode.GMODE_GAME;
				// A saved match needs the level assets, so they are loaded here if the game world
				// has not loaded its content yet.
				if (gameScreen.contentLoaded == false)
					gameScreen.loadLevelAssets(textures);
				break;
			case 2:
				loadMode = GameMode.GMODE_LEVELCHOOSER;
				break;
			case 3:
				loadMode = GameMode.GMODE_STATISTICS;
				break;
			case 4:
				loadMode = GameMode.GMODE_SHOP;
				break;
			case 5:
				loadMode = GameMode.GMODE_MENU;
				break;
			case 6:
				loadMode = GameMode.GMODE_GAMEOVER;
				break;
			case 7:
				loadMode = GameMode.GMODE_HOWTOPLAY;
				break;
			case 8:
				loadMode = GameMode.GMODE_MENU;
				break;
			default:
				break;
            }
			currentLevelIndex = Animation2.getIntAttr(rootElement, "currentlevel");
			currentBonusLevelIndex = Animation2.getIntAttr(rootElement, "currentbonuslevel");
			// currentlevel -1 selects the bonus level unless that is also -1, which falls back to
			// level 0. A normal index is used only when the bonus index is -1; a pair with both
			// set keeps levels[0].
			if (currentLevelIndex == -1)
			{
				if (currentBonusLevelIndex == -1)
					currentLevel = levels[0];
				else
					currentLevel = bonusLevels[currentBonusLevelIndex];
			}
			else
			{
				if (currentBonusLevelIndex == -1)
				{
					if (currentLevelIndex == -1)
						currentLevel = levels[0];
					else
						currentLevel = levels[currentLevelIndex];
				}
			}
			// The button of the selected level becomes the scroll target, from the bonus row or
			// the normal row.
			if (currentLevel.bonus)
				scrollMarker = levelChooserScreen.specialButtons[currentLevel.index];
			else
				scrollMarker = levelChooserScreen.levelButtons[currentLevel.index];
			coinsPurchased = Animation2.getBoolAttr(rootElement, "allreadyCoinsPurchased");
			disabled = Animation2.getBoolAttr(rootElement, "isAdRemoverPurchased");
			specialMoneyPurchased = Animation2.getBoolAttr(rootElement, "specialMoney");
			ratedAlready = Animation2.getBoolAttr(rootElement, "bAllreadyRated");
			NodeList root = rootElement.getElementsByTagName("Level");
			for (i = 0; i < root.getLength() && i < 54; i++)
			{
				NamedNodeMap child = root.item(i).getAttributes();
				
				// Saved data can only unlock a level, because every level was relocked above.
				if (Animation2.getBoolAttr(child,"locked") == false)
					levels[i].locked = false;
				levels[i].maxWave = Animation2.getIntAttr(child,"maxWave");
				levels[i].hard = Animation2.getBoolAttr(child,"hard");
				levels[i].completed = Animation2.getBoolAttr(child,"nextLevelUnlocked");
				levels[i].highscore = Animation2.getIntAttr(child,"highscore");
				// Unlocking level 13, 25 or 47 also unlocks and completes the bonus trio 0 to 2, 3
				// to 5 or 6 to 8.
				if (i == 13)
				{
					if (levels[i].locked == false)
					{
						bonusLevels[0].locked = false;
						bonusLevels[0].completed = true;
						bonusLevels[1].locked = false;
						bonusLevels[1].completed = true;
						bonusLevels[2].locked = false;
						bonusLevels[2].completed = true;
					}  
				}
				else if (i == 25)
				{
					if (levels[i].locked == false)
					{
						bonusLevels[3].locked = false;
						bonusLevels[3].completed = true;
						bonusLevels[4].locked = false;
						bonusLevels[4].completed = true;
						bonusLevels[5].locked = false;
						bonusLevels[5].completed = true;
					}
				}
				else if (i == 47)
				{
					if (levels[i].locked == false)
					{
						bonusLevels[6].locked = false;
						bonusLevels[6].completed = true;
						bonusLevels[7].locked = false;
						bonusLevels[7].completed = true;
						bonusLevels[8].locked = false;
						bonusLevels[8].completed = true;
					}
				}
			}
			root = rootElement.getElementsByTagName("BonusLevel");
			for (i = 0; i < root.getLength() && i < 54; i++)
			{
				NamedNodeMap child = root.item(i).getAttributes();
				bonusLevels[i].maxWave = Animation2.getIntAttr(child,"maxWave");
				bonusLevels[i].hard = Animation2.getBoolAttr(child,"hard");
				bonusLevels[i].highscore = Animation2.getIntAttr(child,"highscore");
			}
			// Each completed level unlocks the next one. Level 53 has no successor.
			for (i = 0; i < 54; i++)
			{
				if (levels[i].completed)
				{
					if (i < 53)
						levels[i + 1].locked = false;
				}
			}
			// Runs after all unlocks are applied, so every unlocked level's achievement is sent.
			unlockAchievements(); // unlock achievements
			// Centres the target button on the 2048 by 1536 canvas. For example, a button at x
			// 1500 gives scrollX -476, which lies within the allowed -1024 to 0; scrollY is kept
			// between -viewRect.y and viewRect.y.
			levelChooserScreen.scrollY = 768 - scrollMarker.position.y;
			levelChooserScreen.scrollX = 1024 - scrollMarker.position.x;
			if (levelChooserScreen.scrollX < -1024)
				levelChooserScreen.scrollX = -1024;
			else if (levelChooserScreen.scrollX > 0)
				levelChooserScreen.scrollX = 0;
			if (levelChooserScreen.scrollY > viewRect.y)
				levelChooserScreen.scrollY = viewRect.y;
			else if (levelChooserScreen.scrollY < -viewRect.y)
				levelChooserScreen.scrollY = -viewRect.y;
			// Moves the chooser's element tree to the clamped scroll position. Setting the targets
			// to the same values stops the chooser from animating toward another position.
			Widget.translateTree(levelChooserScreen.levelChooserRoot, levelChooserScreen.scrollX, levelChooserScreen.scrollY);
			levelChooserScreen.targetScrollX = levelChooserScreen.scrollX;
			levelChooserScreen.targetScrollY = levelChooserScreen.scrollY;
			levelChooserScreen.updateLevelDotTextures();
			// loadingFromSave is set only around this call, so restoring a match skips the ad
			// requests in setGameMode.
			if (loadMode == GameMode.GMODE_GAME)
			{
				loadingFromSave = true;
				setGameMode(GameMode.GMODE_GAME);
				loadingFromSave = false;
				return;
			}
			else
				setGameMode(GameMode.GMODE_MENU);
		}
		else
		{
			// first start we are at the mainmenu
			levelChooserScreen.scrollY = 768 - scrollMarker.position.y;
			// Without a save, the chooser is centred on level 0's button with the same clamping,
			// and the menu is shown.
			levelChooserScreen.scrollX = 1024 - scrollMarker.position.x;
			if (levelChooserScreen.scrollX < -1024)
				levelChooserScreen.scrollX = -1024;
			else if (levelChooserScreen.scrollX > 0)
				levelChooserScreen.scrollX = 0;
			if (levelChooserScreen.scrollY > viewRect.y)
				levelChooserScreen.scrollY = viewRect.y;
			else if (levelChooserScreen.scrollY < -viewRect.y)
				levelChooserScreen.scrollY = -viewRect.y;
			Widget.translateTree(levelChooserScreen.levelChooserRoot, levelChooserScreen.scrollX, levelChooserScreen.scrollY);
			levelChooserScreen.targetScrollX = levelChooserScreen.scrollX;
			levelChooserScreen.targetScrollY = levelChooserScreen.scrollY;
			setGameMode(GameMode.GMODE_MENU);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Snapshot results are handled only when the client exists and the result carries an
		// intent.
		if (googleApiClient != null && intent != null)
		{
	    	// Loads the chosen snapshot by the name from its metadata's g(). A SnapshotLoader
	    	// built on this activity receives the result.
	    	if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) 
	    	{
	    		// Load a snapshot.
	    		SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
	    		String currentSaveName = snapshotMetadata.g();
	    		if (showSaveProgress == true)
	    			runOnUiThread(new DownloadProgressRunnable(this));
	    		Games.Snapshots.a(googleApiClient, currentSaveName, true).a(new SnapshotLoader(this));
	    	}
	    	else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) 
	    	{
	    		// Create a new snapshot named with a unique string
	    		openSnapshot("snapshotTemp-" + new BigInteger(281, new Random()).toString(13));
	    	}
		}
	    // 9001 is the request code used by the connection-failed callback. A successful result
	    // calls a() on the client again if d() is still false.
	    if (requestCode == 9001 && resultCode == Activity.RESULT_OK) 
	    {
	    	if (googleApiClient != null)
	    		if (googleApiClient.d() == false)
	    			googleApiClient.a();
	    }
	}
	
	final void restorePurchases()
	{
		int response;
		try
		{
	        // With no billing service the method returns without changes.
	        if(billingService != null) {
	        Bundle ownedItems;
			ownedItems = billingService.a(3, getPackageName(), "inapp", null);
	        response = ownedItems.getInt("RESPONSE_CODE");
	        if (response == 0) {
	           ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	           ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	           
	           // The data list and the item list are read in parallel, with the item id at index i
	           // naming the JSON purchase record at the same index.
	           for (int i = 0; i < ownedSkus.size(); ++i) {
	              String purchaseData = ownedSkus.get(i);
                String purchaseId = purchaseDataList.get(i);
	              JSONObject jo = new JSONObject(purchaseData);
                if (purchaseId.compareTo(removeAdsId) == 0)
                {
                	// Remove-ads adds 400 coins only the first time disabled is set, so repeated
                	// restores do not add them again.
                	if (disabled == false)
                	{
	             		disabled = true;
	                	shopScreen.gamerScore += 400;
                	}
                }
                else if (purchaseId.compareTo(specialMoneyId) == 0)
                	specialMoneyPurchased = true;
                else if (purchaseId.compareTo(coins400Id) == 0)
                {
                    // A coin pack is credited only after billingService.b on its purchase token
                    // returns 0, so each purchase is credited at most once by this method.
                    String token = jo.getString("purchaseToken");
                    int consumeResponse = billingService.b(3, getPackageName(), token);
                    if (consumeResponse == 0)
                    {
	             		coinsPurchased = true;
	                	shopScreen.gamerScore += 400;
                    }
                }
                else if (purchaseId.compareTo(coins800Id) == 0)
	              {
	                  String token = jo.getString("purchaseToken");
	                  int consumeResponse = billingService.b(3, getPackageName(), token);
	                  if (consumeResponse == 0)
	                  {
		             		coinsPurchased = true;
		                	shopScreen.gamerScore += 800;
	                  }
	              }
                else if (purchaseId.compareTo(coins2400Id) == 0)
                {
                    String token = jo.getString("purchaseToken");
                    int consumeResponse = billingService.b(3, getPackageName(), token);
                    if (consumeResponse == 0)
                    {
	             		coinsPurchased = true;
	                	shopScreen.gamerScore += 2400;
                    }
                }
                else if (purchaseId.compareTo(coins8000Id) == 0)
                {
                    String token = jo.getString("purchaseToken");
                    int consumeResponse = billingService.b(3, getPackageName(), token);
                    if (consumeResponse == 0)
                    {
	             		coinsPurchased = true;
	                	shopScreen.gamerScore += 8000;
                    }
                }
                else if (purchaseId.compareTo(coins24000Id) == 0)
                {
                    String token = jo.getString("purchaseToken");
                    int consumeResponse = billingService.b(3, getPackageName(), token);
                    if (consumeResponse == 0)
                    {
	             		coinsPurchased = true;
	                	shopScreen.gamerScore += 24000;
                    }
                }
	           }
	   		   // Coins and flags are saved only after a successful listing. A failure partway
	   		   // through, such as a missing JSON key, skips this save.
	   		   shopScreen.saveGame();
	           saveGameState();
	           return;
	        }
	        }
        }
        catch (Exception e)
        {
        	e.fillInStackTrace();
        }
	}
	
	public final void toggleSignIn()
	{
		// The sign-in change runs on the UI thread.
		runOnUiThread(new SignInToggleRunnable(this));
	}

	public final void showLeaderboard()
	{
		// The leaderboard is shown from the UI thread.
		runOnUiThread(new LeaderboardRunnable(this));
	}
	
	/**
	 * synchronized because wait needs this object's monitor. It calls a() on a client whose d() is
	 * false and polls e() every 100 ms before it builds the intent.
	 */
	public final synchronized void showSnapshots()
	{
		if (googleApiClient != null)
		{
			if (!googleApiClient.d())
			{
				googleApiClient.a();
				while (googleApiClient.e())
				{
					try {
						wait(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Intent snapshotIntent = Games.Snapshots.a(googleApiClient, "SnapShots", true, true, -1);
			// Request code 0 brings the result back to onActivityResult, which reads the snapshot
			// extras.
			startActivityForResult(snapshotIntent, 0);
		}
	}

	public final void unlockAchievements()
	{
		try
		{
			// Only runs while connected. Levels 1 to 53 each map to one achievement when unlocked,
			// and level 0 has none.
			if (connected)
			{
				if (levels[1].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_2_unlocked));
				if (levels[2].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_3_unlocked));
				if (levels[3].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_4_unlocked));
				if (levels[4].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_5_unlocked));
				if (levels[5].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_6_unlocked));
				if (levels[6].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_7_unlocked));
				if (levels[7].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_8_unlocked));
				if (levels[8].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_9_unlocked));
				if (levels[9].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_10_unlocked));
				if (levels[10].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_11_unlocked));
				if (levels[11].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_12_unlocked));
				if (levels[12].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_13_unlocked));
				if (levels[13].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_14_unlocked));
				if (levels[14].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_15_unlocked));
				if (levels[15].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_16_unlocked));
				if (levels[16].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_17_unlocked));
				if (levels[17].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_18_unlocked));
				if (levels[18].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_19_unlocked));
				if (levels[19].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_20_unlocked));
				if (levels[20].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_21_unlocked));
				if (levels[21].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_22_unlocked));
				if (levels[22].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_23_unlocked));
				if (levels[23].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_24_unlocked));
				if (levels[24].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_25_unlocked));
				if (levels[25].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_26_unlocked));
				if (levels[26].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_27_unlocked));
				if (levels[27].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_28_unlocked));
				if (levels[28].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_29_unlocked));
				if (levels[29].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_30_unlocked));
				if (levels[30].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_31_unlocked));
				if (levels[31].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_32_unlocked));
				if (levels[32].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_33_unlocked));
				if (levels[33].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_34_unlocked));
				if (levels[34].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_35_unlocked));
				if (levels[35].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_36_unlocked));
				if (levels[36].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_37_unlocked));
				if (levels[37].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_38_unlocked));
				if (levels[38].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_39_unlocked));
				if (levels[39].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_40_unlocked));
				if (levels[40].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_41_unlocked));
				if (levels[41].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_42_unlocked));
				if (levels[42].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_43_unlocked));
				if (levels[43].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_44_unlocked));
				if (levels[44].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_45_unlocked));
				if (levels[45].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_46_unlocked));
				if (levels[46].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_47_unlocked));
				if (levels[47].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_48_unlocked));
				if (levels[48].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_49_unlocked));
				if (levels[49].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_50_unlocked));
				if (levels[50].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_51_unlocked));
				if (levels[51].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_52_unlocked));
				if (levels[52].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_53_unlocked));
				if (levels[53].locked == false)
					Games.d.a(googleApiClient, getString(de.prilanor.swampdefence2ml.R.string.achievement_map_54_unlocked));
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	public final void saveConfig()
	{
		// Writes the two sound flags in the format that loadAssets reads back in step 1, replacing
		// the file each time.
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter(); 
	    try
	    {
	      serializer.setOutput(writer);
	      serializer.startDocument("UTF-8", true);
	
	      serializer.startTag("", "Config");
	      serializer.attribute("", "noSound", Boolean.toString(musicInterrupted));
	      serializer.attribute("", "noMusic", Boolean.toString(muted));
	      serializer.endTag("", "Config");
	
	      serializer.endDocument();
	      
	      FileOutputStream stream = openFileOutput("configaliendefense", 0);
			stream.write(writer.toString().getBytes());
			stream.close();
	    } catch (Exception e) {
	      // Unlike the other file operations here, a failure is rethrown as a RuntimeException.
	      throw new RuntimeException(e); 
	    } 
	}
	
	public final void openMarketPage()
	{
		try 
		{
			// Opens moreGamesUrl, not marketUrl, and ignores any failure such as no app to handle
			// the link.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreGamesUrl));
			startActivity(intent);
		}
		catch (Exception e)
		{
			
		}
	}

	public final void buyProduct(String sku)
	{
		try 
		{
			int response;
		        Bundle buyIntentBundle;
				// On response 0, the bundle's BUY_INTENT is launched with request code 1001. A
				// null billing service or any other failure is caught, so the call then does
				// nothing.
				buyIntentBundle = billingService.a(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		        response = buyIntentBundle.getInt("RESPONSE_CODE");
		        if (response == 0) 
		        {
		        	PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
		        }
		}
		catch (Exception e)
		{
			
		}
	}
}
