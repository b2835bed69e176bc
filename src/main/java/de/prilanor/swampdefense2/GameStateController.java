/*
 * Runs the shop screen shown between levels, where the player picks towers and items, unlocks
 * them, buys upgrades and buys coin products, and it keeps the save record up to date. Ownership
 * lives only in widget visibility: a visible zone or button means owned, and its lock overlay
 * means the reverse, and saveGame and loadGame turn that state into XML attributes and back. Taps
 * and pad input both go through selectButton, which sets selectedButton and has updateSelection
 * rebuild the menu. Purchases go through confirmBuild or the upgrade methods, which spend
 * gamerScore and save straight away. Pad focus is carried by the paused flag; update runs every
 * frame and drawScene draws the result.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Color;
import com.b.sprite.Position;
import com.b.sprite.Rect;
import com.b.sprite.Renderer;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;
import com.b.sprite.XmlDocument;
import com.b.sprite.XmlWriter;
import java.io.StringReader;

import org.w3c.dom.Element;

public final class GameStateController {
	/* system */
	SwampDefense2Activity activity;
	/**
	 * Batch taken from the activity at construction; drawScene draws the selection marker and the
	 * stat pips straight through it.
	 */
	private Renderer renderer;

	/* touch mode stuff */
	GameScene buyCoinsButton, infoButton, buyButton, menuButton, 
	 playButton, gunZone, bombZone, laserZone, fireZone, 
	 empZone, canonZone, rocketZone, flakZone, artilleryZone, 
	 efieldZone, wallButton, mineButton, supportDamageButton, supportRangeButton,
	 rangeUpgradeButton, fireRateUpgradeButton, damageUpgradeButton, splashSpecialButton, airSpecialButton, atomSpecialButton;

	/* LOCK OVERLAYS */
	Widget gunLockOverlay, bombLockOverlay, laserLockOverlay, fireLockOverlay, empLockOverlay, 
		canonLockOverlay, rocketLockOverlay, flakLockOverlay, artilleryLockOverlay, efieldLockOverlay,
		wallLockOverlay, mineLockOverlay, supportDamageLockOverlay, supportRangeLockOverlay;
	/**
	 * Each upgrade lock overlay mirrors its button through setRangeUpgradeEnabled and its two
	 * siblings: the overlay shows exactly when the button is disabled.
	 */
	Widget rangeUpgradeLockOverlay, fireRateUpgradeLockOverlay, damageUpgradeLockOverlay;

	
	/* INDICATORS */
	Widget gunIndicator, bombIndicator, laserIndicator, fireIndicator, empIndicator, 
		canonIndicator, rocketIndicator, flakIndicator, artilleryIndicator, efieldIndicator,
		wallIndicator, mineIndicator, supportDamageIndicator, supportRangeIndicator,
		splashIndicator, airIndicator, atomIndicator;
	
	/*HUD weapon slots */
	GameScene skuButton1, skuButton2, skuButton3, skuButton4, skuButton5, skuButton6;
	/*HUD MENU LABELS */
	Widget damageText, firerateText, rangeText, buyDisabledButton, purchaseCoinsText, doubleCoinsText, splashSpecialInactive;
	
	// menu elements
	Widget costLabel, previewSprite, 
		airSpecialInactive, atomSpecialInactive, sku1Cost, pathText, groundText;
	Widget coinsLabel, sku2Cost, sku3Cost, sku4Cost, sku5Cost, sku6Cost;
	/**
	 * Towers show both panels. Mine, wall, efield and both support items hide upgradePanel only,
	 * the three specials hide both, and toggleTowerDescription hides both while the description is
	 * shown.
	 */
	Widget upgradePanel, infoPanel;

	// shop dialog and its close button
	Widget purchasePanel, purchaseCloseButton;
	
	/* TOWER INFO STUFF */
	Widget fireRateUpgradeFrame, damageUpgradeFrame, rangeUpgradeFrame, damageBar, fireRateBar, rangeBar;

	/* ITEM COUNTER LABEL */
	Widget atomCountLabel, splashCountLabel, airCountLabel;
	

	/* marker drawn above the selected button and filled upgrade pip */
	Texture selectionMarker, filledPip;

	/* tower sprites */
	Texture laserSprite, fireSprite, empSprite, canonSprite, rocketSprite, 
		flakSprite, artillerySprite, bombSprite, mineSprite, wallSprite,
		efieldSprite, supportDamageSprite, supportRangeSprite, gunSprite;

	/* tower icon sprites */
	Texture laserIcon, fireIcon, empIcon, canonIcon, rocketIcon, 
		flakIcon, artilleryIcon, bombIcon, mineIcon, wallIcon,
		efieldIcon, supportDamageIcon, supportRangeIcon, gunIcon;
	/**
	 * buySound fires after each successful build or upgrade and wrongSound after each refused one;
	 * update advances both by the frame delta.
	 */
	Cooldown wrongSound, buySound;
	
	/**
	 * Stock of the three specials. Each starts at 2 and loadGame replaces it from specialAir,
	 * specialAtom and specialSplash. It grows by one per purchase in confirmBuild, and saveGame
	 * writes it back.
	 */
	int airSpecialCount = 2, atomSpecialCount = 2, splashSpecialCount = 2;

	/**
	 * Full description image for the selected item. While it is visible drawScene skips the stat
	 * pips, and every selectButton call hides it again.
	 */
	Widget towerDescription;
	
	// world gfx
	GameScene layout;
	
	// gamer score indicator
	int gamerScore = 0;


	/* vectors */
	Vector2 touchPoint = new Vector2();

	/**
	 * Each saveGame assigns the writer returned by createXmlWriter, so this holds only the record
	 * from the most recent save.
	 */
	XmlWriter saveData = null;

	/* misc stuff */
	private Widget selectedButton;
	
	/**
	 * Rating record of the selected tower, taken by reference from activity.gameScreen, so
	 * upgrades made here change the same object saveGame reads. It is null for mine, wall, efield,
	 * both support items and the three specials; drawScene, update and updateSelection check for
	 * null before reading it.
	 */
	private TowerType selectedTowerStats;

	/**
	 * Price from the last checkAffordable call. Branches that never call it can leave an older
	 * value here, but they also hide buyButton, so confirmBuild never charges that value.
	 */
	private int selectedCost = 0;

	/**
	 * Only links the activity and its renderer. No widget or texture field is set here, and
	 * drawScene, update, loadGame and the other methods read them without null checks, so they
	 * must be assigned before any of those run.
	 */
	public GameStateController(final SwampDefense2Activity activity) {
		new Rect(0, 0, 2048, 1536);
		this.activity = activity;
		this.renderer = activity.batch;
	}

	/**
	 * Draws one frame in this order: the layout, the marker over the selected item, the stat pips,
	 * and the shop dialog last. The touchPoint field is reused as the scratch position for every
	 * draw here, so it carries nothing from one frame to the next.
	 */
	public final void drawScene(final Color color) {
		renderer.begin();

		// the shop dialog is drawn last, on top of everything else
		boolean purchasePanelShown = purchasePanel.visible;
		// Clearing the flag keeps the layout pass from drawing the dialog in its normal order; the
		// saved value restores it at the end.
		if (purchasePanelShown) {
			purchasePanel.visible = false;
		}

		// Everything drawn after this call sits on top of the layout, so the marker and the pips
		// cover the buttons beneath them.
		layout.draw(color);
		
		
		// The marker is placed relative to the selected widget: 16 is subtracted from x, and 78 is
		// added to y for the three specials against 250 for every other item. For example, a tower
		// at (600, 300) gets its marker at (584, 550).
		if (selectedButton != null) {
			touchPoint.x = selectedButton.position.x-16;
			if(selectedButton == atomSpecialButton || selectedButton == airSpecialButton
					|| selectedButton == splashSpecialButton){
				touchPoint.y = selectedButton.position.y+78;
			} else {
				touchPoint.y = selectedButton.position.y+250;
			}
			
			renderer.draw(selectionMarker, touchPoint, color);
		}
		
		// Pips are only drawn while the tower description is hidden, so they do not overlap it.
		if (!towerDescription.visible) {
			/** dynamic tower stats indication */
			TowerType towerStats = selectedTowerStats;

			// Each stat row draws its unfilled pips first and its filled pips over them. Pip i
			// sits at bar.x + i * (widthPx + 5), and offset stays 0. With the bar at x 100,
			// widthPx 20, a cap of 4 and a rating of 2, unfilled pips land at 125, 150 and 175 and
			// filled pips at 100 and 125.
			if (towerStats != null) {
				int rangeUpgrades = towerStats.rangeRating;
				int dmgUpgrades = towerStats.damageRating;
				int fireUpgrades = towerStats.speedRating;
				int rangeCap = towerStats.rangeRatingMax;
				int fireRateCap = towerStats.speedRatingMax;
				int damageCap = towerStats.damageRatingMax;
				int offset = 0;


				// Unfilled pips start at index 1, so nothing unfilled is drawn at the bar's own
				// position, and a cap of 1 or less draws none.
				for (int i = 1; i < fireRateCap; i++) {
					touchPoint.x = (fireRateBar.position.x) + (offset * 5)
							+ (i * fireRateBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (fireRateBar.position.y);
					renderer.draw(fireRateBar.sprite, touchPoint, color);
				}

				// Filled pips start at index 0 and are drawn after the unfilled row, so they cover
				// it; a rating of 0 draws none.
				for (int i = 0; i < fireUpgrades; i++) {
					touchPoint.x = (fireRateBar.position.x) + (offset * 5)
							+ (i * fireRateBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (fireRateBar.position.y);
					renderer.draw(filledPip, touchPoint, color);
				}

				// The damage row uses the same spacing, with damageRating against damageRatingMax.
				for (int i = 1; i < damageCap; i++) {
					touchPoint.x = (damageBar.position.x) + (offset * 5)
							+ (i * damageBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (damageBar.position.y);
					renderer.draw(damageBar.sprite, touchPoint, color);
				}

				for (int i = 0; i < dmgUpgrades; i++) {
					touchPoint.x = (damageBar.position.x) + (offset * 5)
							+ (i * damageBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (damageBar.position.y);
					renderer.draw(filledPip, touchPoint, color);
				}


				// The range row uses the same spacing, with rangeRating against rangeRatingMax.
				for (int i = 1; i < rangeCap; i++) {
					touchPoint.x = (rangeBar.position.x) + (offset * 5)
							+ (i * rangeBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (rangeBar.position.y);
					renderer.draw(rangeBar.sprite, touchPoint, color);
				}
				for (int i = 0; i < rangeUpgrades; i++) {
					touchPoint.x = (rangeBar.position.x) + (offset * 5)
							+ (i * rangeBar.sprite.widthPx) + (i * 5);
					touchPoint.y = (rangeBar.position.y);
					renderer.draw(filledPip, touchPoint, color);
				}
			}
		}

		// draw the shop dialog on top
		if (purchasePanelShown) {
			// Restores the flag cleared before layout.draw and draws the dialog on its own, so it
			// covers the marker and the pips.
			purchasePanel.visible = true;
			purchasePanel.draw(color);
		}
	}

	
	/**
	 * Ownership is stored only as visibility: the zone shows when the tower is owned and the lock
	 * overlay shows when it is not. saveGame writes the gun flag straight from gunZone.visible.
	 */
	final void setGunUnlocked(boolean enabled) {
		gunZone.visible = enabled;
		gunLockOverlay.visible = !enabled;
	}

	/**
	 * Restores gamerScore, the tower ratings, the unlock flags and the special counts. A non-null
	 * array is read as XML text; null loads stlock.bin, the file saveGame writes. Every attribute
	 * name must match the one saveGame uses. The menu is not rebuilt here, so the screen reflects
	 * the load only after the next selectButton.
	 */
	public final void loadGame(byte[] data) {
		XmlDocument xml = null;
		if (data != null) {
			// The String(byte[]) constructor decodes the bytes with the platform default charset.
			StringReader sr = new StringReader(new String(data));
			xml = Animation2.parseXml(sr);
		} else {
			xml = Animation2.loadXml("stlock.bin");
		}

		// A null document, from a failed parse or load, leaves every field as it was.
		if (xml != null) {
			Element root = Animation2.getRootElement(xml);

			// This balance is what checkAffordable compares against, and what confirmBuild and the
			// upgrade methods subtract from.
			gamerScore = Animation2.getIntAttr(root, "gamerScore");
			
			// Ratings are read only for towers flagged as owned, so a locked tower keeps whatever
			// its TowerType already holds. This matches saveGame, which writes no ratings for
			// locked towers.
			if (Animation2.getBoolAttr(root, "gun")) {
				activity.gameScreen.gunTower.damageRating = (Animation2
						.getIntAttr(root, "gundamage"));
				activity.gameScreen.gunTower.speedRating = (Animation2
						.getIntAttr(root, "gunfirerate"));
				activity.gameScreen.gunTower.rangeRating = (Animation2
						.getIntAttr(root, "gunrange"));

				setGunUnlocked(true);
			} else {
				setGunUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "bomb")) {
				activity.gameScreen.bombTower.damageRating = (Animation2
						.getIntAttr(root, "bombdamage"));
				activity.gameScreen.bombTower.speedRating = (Animation2
						.getIntAttr(root, "bombfirerate"));
				activity.gameScreen.bombTower.rangeRating = (Animation2
						.getIntAttr(root, "bombrange"));

				setBombUnlocked(true);
			} else {
				setBombUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "laser")) {
				activity.gameScreen.laserTower.damageRating = (Animation2
						.getIntAttr(root, "laserdamage"));
				activity.gameScreen.laserTower.speedRating = (Animation2
						.getIntAttr(root, "laserfirerate"));
				activity.gameScreen.laserTower.rangeRating = (Animation2
						.getIntAttr(root, "laserrange"));

				setLaserUnlocked(true);
			} else {
				setLaserUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "fire")) {
				activity.gameScreen.fireTower.damageRating = (Animation2
						.getIntAttr(root, "firedamage"));
				activity.gameScreen.fireTower.speedRating = (Animation2
						.getIntAttr(root, "firefirerate"));
				activity.gameScreen.fireTower.rangeRating = (Animation2
						.getIntAttr(root, "firerange"));

				setFireUnlocked(true);
			} else {
				setFireUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "emp")) {
				activity.gameScreen.empTower.damageRating = (Animation2
						.getIntAttr(root, "empdamage"));
				activity.gameScreen.empTower.speedRating = (Animation2
						.getIntAttr(root, "empfirerate"));
				activity.gameScreen.empTower.rangeRating = (Animation2
						.getIntAttr(root, "emprange"));

				setEmpUnlocked(true);
			} else {
				setEmpUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "canon")) {
				activity.gameScreen.canonTower.damageRating = (Animation2
						.getIntAttr(root, "canondamage"));
				activity.gameScreen.canonTower.speedRating = (Animation2
						.getIntAttr(root, "canonfirerate"));
				activity.gameScreen.canonTower.rangeRating = (Animation2
						.getIntAttr(root, "canonrange"));

				setCanonUnlocked(true);
			} else {
				setCanonUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "rocket")) {
				activity.gameScreen.rocketTower.damageRating = (Animation2
						.getIntAttr(root, "rocketdamage"));
				activity.gameScreen.rocketTower.speedRating = (Animation2
						.getIntAttr(root, "rocketfirerate"));
				activity.gameScreen.rocketTower.rangeRating = (Animation2
						.getIntAttr(root, "rocketrange"));

				setRocketUnlocked(true);
			} else {
				setRocketUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "flak")) {
				activity.gameScreen.flakTower.damageRating = (Animation2
						.getIntAttr(root, "flakdamage"));
				activity.gameScreen.flakTower.speedRating = (Animation2
						.getIntAttr(root, "flakfirerate"));
				activity.gameScreen.flakTower.rangeRating = (Animation2
						.getIntAttr(root, "flakrange"));

				setFlakUnlocked(true);
			} else {
				setFlakUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "artillery")) {
				activity.gameScreen.artilleryTower.damageRating = (Animation2
						.getIntAttr(root, "artillerydamage"));
				activity.gameScreen.artilleryTower.speedRating = (Animation2
						.getIntAttr(root, "artilleryfirerate"));
				activity.gameScreen.artilleryTower.rangeRating = (Animation2
						.getIntAttr(root, "artilleryrange"));

				setArtilleryUnlocked(true);
			} else {
				setArtilleryUnlocked(false);
			}

			// Mine, efield, wall and both support items have no ratings, so only their flags are
			// read.
			if (Animation2.getBoolAttr(root, "mine")) {
				setMineUnlocked(true);
			} else {
				setMineUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "efield")) {
				setEfieldUnlocked(true);
			} else {
				setEfieldUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "wall")) {
				setWallUnlocked(true);
			} else {
				setWallUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "supportdamage")) {
				setSupportDamageUnlocked(true);
			} else {
				setSupportDamageUnlocked(false);
			}

			if (Animation2.getBoolAttr(root, "supportrange")) {
				setSupportRangeUnlocked(true);
			} else {
				setSupportRangeUnlocked(false);
			}
			
			// The special counts are read whatever the flags say, and they replace the starting
			// value of 2.
			airSpecialCount = Animation2
					.getIntAttr(root, "specialAir");
			atomSpecialCount = Animation2
					.getIntAttr(root, "specialAtom");
			splashSpecialCount = Animation2
					.getIntAttr(root, "specialSplash");
			
			// Closed once every attribute has been read; root is not used after this point.
			Animation2.closeXml(xml);
		}
	}

	/**
	 * Refreshes the three item counters, selects the gun and clears pad focus. When the pad is in
	 * use, the gun button gets pad focus.
	 */
	public final void resetGame() {

		activity.gameScreen.updateAtomCount();
		activity.gameScreen.updateAirCount();
		activity.gameScreen.updateSplashCount();

		// selectButton also hides the description and runs updateSelection, so the whole menu is
		// rebuilt from the current unlock flags.
		selectButton(gunZone);
		clearNavFlags();

		// This must come after clearNavFlags, which has just cleared every focus flag. Without a
		// pad every flag stays clear, and update's navigation chain, which only acts on a focused
		// widget, does nothing.
		if (activity.padInUse) {
			gunZone.paused = true;
		}
	}

	/**
	 * The remaining towers and items follow the same pattern. The laser, fire, rocket, flak,
	 * artillery, bomb, mine, wall, efield and both support branches of updateSelection read these
	 * flags to choose between the upgrade view and a price.
	 */
	final void setBombUnlocked(boolean enabled) {
			bombZone.visible = enabled;
			bombLockOverlay.visible = !enabled;
	}

	final void setLaserUnlocked(boolean enabled) {
			laserZone.visible = enabled;
			laserLockOverlay.visible = !enabled;
	}

	final void setFireUnlocked(boolean enabled) {
			fireZone.visible = enabled;
			fireLockOverlay.visible = !enabled;
	}

	final void setEmpUnlocked(boolean enabled) {
			empZone.visible = enabled;
			empLockOverlay.visible = !enabled;
	}

	final void setCanonUnlocked(boolean enabled) {
			canonZone.visible = enabled;
			canonLockOverlay.visible = !enabled;
	}

	final void setRocketUnlocked(boolean enabled) {
			rocketZone.visible = enabled;
			rocketLockOverlay.visible = !enabled;
	}

	final void setFlakUnlocked(boolean enabled) {
			flakZone.visible = enabled;
			flakLockOverlay.visible = !enabled;
	}

	final void setArtilleryUnlocked(boolean enabled) {
			artilleryZone.visible = enabled;
			artilleryLockOverlay.visible = !enabled;
	}

	final void setEfieldUnlocked(boolean enabled) {
			efieldZone.visible = enabled;
			efieldLockOverlay.visible = !enabled;
	}

	final void setWallUnlocked(boolean enabled) {
			wallButton.visible = enabled;
			wallLockOverlay.visible = !enabled;
	}

	final void setMineUnlocked(boolean enabled) {
			mineButton.visible = enabled;
			mineLockOverlay.visible = !enabled;
	}

	final void setSupportDamageUnlocked(boolean enabled) {
			supportDamageButton.visible = enabled;
			supportDamageLockOverlay.visible = !enabled;
	}

	final void setSupportRangeUnlocked(boolean enabled) {
			supportRangeButton.visible = enabled;
			supportRangeLockOverlay.visible = !enabled;
	}

	/**
	 * The frame is always shown here. Only the cap checks in updateSelection and update hide it,
	 * so a capped rating removes both the button and its frame.
	 */
	final void setRangeUpgradeEnabled(boolean enabled) {
			rangeUpgradeButton.visible = enabled;
			rangeUpgradeLockOverlay.visible = !enabled;
			rangeUpgradeFrame.visible = true;
	}

	final void setFireRateUpgradeEnabled(boolean enabled) {
			fireRateUpgradeButton.visible = enabled;
			fireRateUpgradeLockOverlay.visible = !enabled;
			fireRateUpgradeFrame.visible = true;
	}

	final void setDamageUpgradeEnabled(boolean enabled) {
			damageUpgradeButton.visible = enabled;
			damageUpgradeLockOverlay.visible = !enabled;
			damageUpgradeFrame.visible = true;
		}

	/**
	 * Records the price, shows it in costLabel, and shows buyButton only if the balance covers it;
	 * no caller in this class uses the return value. With a balance of 500, a price of 600 shows
	 * "600" and hides the button, while a price of 400 shows it.
	 */
	private boolean checkAffordable(final int amount) {
		selectedCost = amount;
		costLabel.text = Integer.toString(selectedCost);
		if (selectedCost <= gamerScore) {
			buyButton.visible = true;
			return true;
		} else {
			buyButton.visible = false;
			return false;
		}
	}

	/**
	 * Hides the tower description if it is still shown, then rebuilds the menu for the new
	 * selection.
	 */
	private void selectButton(Widget button) {
		// Hiding the description first lets drawScene draw the pips again for the new selection.
		towerDescription.visible = false;
		selectedButton = button;
		updateSelection();
	}

		/** shows only the given indicator */
		private void activateOnly(Widget w) {
			// Hides all 17 indicators, then shows w, so exactly one indicator is visible after
			// each call.
			gunIndicator.visible=false;
			bombIndicator.visible=false;
			laserIndicator.visible=false;
			fireIndicator.visible=false;
			empIndicator.visible=false;
			canonIndicator.visible=false;
			rocketIndicator.visible=false;
			flakIndicator.visible=false;
			artilleryIndicator.visible=false;
			efieldIndicator.visible=false;
			wallIndicator.visible=false;
			mineIndicator.visible=false;
			supportDamageIndicator.visible=false;
			supportRangeIndicator.visible=false;
			splashIndicator.visible=false;
			atomIndicator.visible=false;
			airIndicator.visible=false;
			w.visible=true;
		}
	
	/**
	 * Rebuilds the menu for selectedButton. Each branch sets the panels, the preview and the
	 * indicator, then picks either the owned view, with upgrades enabled and no price, or the
	 * locked view, with a price from checkAffordable and upgrades disabled. A selectedButton that
	 * matches no branch leaves the menu as it was, apart from the cap check at the end.
	 */
	private void updateSelection() {

		// Gun, emp and canon have no locked view here: they always show upgrades and no price,
		// even when their zone is hidden.
		if (selectedButton == gunZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			costLabel.text = "";
			buyButton.visible = false;
			setFireRateUpgradeEnabled(true);
			setDamageUpgradeEnabled(true);
			setRangeUpgradeEnabled(true);

			activateOnly(gunIndicator);
			selectedTowerStats = activity.gameScreen.gunTower;
			previewSprite.setSprite(gunSprite);
		} else if (selectedButton == laserZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(laserSprite);
			// A hidden zone means the tower is locked, so it is priced at 400 and its upgrades are
			// disabled.
			if (laserZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				checkAffordable(400);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}
			
			activateOnly(laserIndicator);
			selectedTowerStats = activity.gameScreen.laserTower;
		} else if (selectedButton == fireZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(fireSprite);
			if (fireZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				// A locked fire tower costs 600; with a balance of 500 the label reads 600 and the
				// buy button stays hidden.
				checkAffordable(600);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}
			selectedTowerStats =  activity.gameScreen.fireTower;

			activateOnly(fireIndicator);

		} else if (selectedButton == empZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			costLabel.text = "";
			buyButton.visible = false;
			previewSprite.setSprite(empSprite);
			setFireRateUpgradeEnabled(true);
			setDamageUpgradeEnabled(true);
			setRangeUpgradeEnabled(true);

			activateOnly(empIndicator);
			selectedTowerStats = activity.gameScreen.empTower;
		} else if (selectedButton == canonZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			costLabel.text = "";
			buyButton.visible = false;
			
			previewSprite.setSprite(canonSprite);
			setFireRateUpgradeEnabled(true);
			setDamageUpgradeEnabled(true);
			setRangeUpgradeEnabled(true);

			activateOnly(canonIndicator);
			selectedTowerStats = activity.gameScreen.canonTower;
		} else if (selectedButton == rocketZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(rocketSprite);
			if (rocketZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				// The locked prices rise along the row: rocket 800, flak 1000, artillery 1200.
				checkAffordable(800);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}
			
			activateOnly(rocketIndicator);
			selectedTowerStats = activity.gameScreen.rocketTower;
		} else if (selectedButton == flakZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(flakSprite);
			if (flakZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				checkAffordable(1000);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}
			
			activateOnly(flakIndicator);
			selectedTowerStats = activity.gameScreen.flakTower;
		} else if (selectedButton == artilleryZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(artillerySprite);
			if (artilleryZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				checkAffordable(1200);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}
			
			activateOnly(artilleryIndicator);
			selectedTowerStats = activity.gameScreen.artilleryTower;
		} else if (selectedButton == bombZone) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = true;
			infoPanel.visible = true;
			previewSprite.setSprite(bombSprite);
			if (bombZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;	
				setFireRateUpgradeEnabled(true);
				setDamageUpgradeEnabled(true);
				setRangeUpgradeEnabled(true);
			} else {
				checkAffordable(400);
				setFireRateUpgradeEnabled(false);
				setDamageUpgradeEnabled(false);
				setRangeUpgradeEnabled(false);
			}

			activateOnly(bombIndicator);
			selectedTowerStats = activity.gameScreen.bombTower;
		} else if (selectedButton == mineButton) {
			// Items without ratings get no upgrade panel and a null selectedTowerStats. Mine, wall
			// and efield show pathText instead of groundText.
			infoButton.visible = true;
			groundText.visible = false;
			pathText.visible = true;
			upgradePanel.visible = false;
			infoPanel.visible = true;
			previewSprite.setSprite(mineSprite);
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			if (mineButton.visible) {
				costLabel.text = "";
				buyButton.visible = false;
			} else {
				// Mine, wall and efield each cost 400 while locked.
				checkAffordable(400);
			}

			activateOnly(mineIndicator);
			selectedTowerStats = null;
		} else if (selectedButton == wallButton) {
			infoButton.visible = true;
			groundText.visible = false;
			pathText.visible = true;
			upgradePanel.visible = false;
			infoPanel.visible = true;
			previewSprite.setSprite(wallSprite);
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			if (wallButton.visible) {
				costLabel.text = "";
				buyButton.visible = false;
			} else {
				checkAffordable(400);
			}
			
			activateOnly(wallIndicator);
			selectedTowerStats = null;
		} else if (selectedButton == efieldZone) {
			infoButton.visible = true;
			groundText.visible = false;
			pathText.visible = true;
			upgradePanel.visible = false;
			infoPanel.visible = true;
			previewSprite.setSprite(efieldSprite);
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			if (efieldZone.visible) {
				costLabel.text = "";
				buyButton.visible = false;
			} else {
				checkAffordable(400);
			}
			
			activateOnly(efieldIndicator);
			selectedTowerStats = null;
		} else if (selectedButton == supportDamageButton) {
			// The support items show groundText like the towers but, like the mine, have no
			// upgrades; damage support costs 1000 and range support 800.
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = false;
			infoPanel.visible = true;
			previewSprite.setSprite(supportDamageSprite);
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			if (supportDamageButton.visible) {
				costLabel.text = "";
				buyButton.visible = false;
			} else {
				checkAffordable(1000);
			}
			
			activateOnly(supportDamageIndicator);
			selectedTowerStats = null;
		} else if (selectedButton == supportRangeButton) {
			infoButton.visible = true;
			groundText.visible = true;
			pathText.visible = false;
			upgradePanel.visible = false;
			infoPanel.visible = true;
			previewSprite.setSprite(supportRangeSprite);
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			if (supportRangeButton.visible) {
				costLabel.text = "";
				buyButton.visible = false;
			} else {
				checkAffordable(800);
			}
			
			activateOnly(supportRangeIndicator);
			selectedTowerStats = null;
		} else if (selectedButton == splashSpecialButton) {
			// Specials have no owned view. Their price is always shown (splash 300, air 150, atom
			// 450), and confirmBuild adds to the count instead of unlocking anything.
			infoButton.visible = false;
			groundText.visible = false;
			pathText.visible = false;
			upgradePanel.visible = false;
			infoPanel.visible = false;
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			activateOnly(splashIndicator);
			
			checkAffordable(300);
			previewSprite.setSprite(null);
			selectedTowerStats = null;
		} else if (selectedButton == airSpecialButton) {
			infoButton.visible = false;
			groundText.visible = false;
			pathText.visible = false;
			upgradePanel.visible = false;
			infoPanel.visible = false;
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			activateOnly(airIndicator);
			
			checkAffordable(150);
			previewSprite.setSprite(null);
			selectedTowerStats = null;
		} else if (selectedButton == atomSpecialButton) {
			infoButton.visible = false;
			groundText.visible = false;
			pathText.visible = false;
			upgradePanel.visible = false;
			infoPanel.visible = false;
			setFireRateUpgradeEnabled(false);
			setDamageUpgradeEnabled(false);
			setRangeUpgradeEnabled(false);
			activateOnly(atomIndicator);
			
			checkAffordable(450);
			previewSprite.setSprite(null);
			selectedTowerStats = null;
		}

		// tower is maxed
		if (selectedTowerStats != null) {
			// Runs after the branch, so it overrides the upgrades just enabled: a tower with
			// damageRating 5 and damageRatingMax 5 loses its damage button and frame. update
			// repeats this check every frame.
			if (selectedTowerStats.damageRating >= selectedTowerStats.damageRatingMax) {
				damageUpgradeButton.visible = false;
				damageUpgradeFrame.visible = false;
			}
			if (selectedTowerStats.speedRating >= selectedTowerStats.speedRatingMax) {
				fireRateUpgradeButton.visible = false;
				fireRateUpgradeFrame.visible = false;
			}
			if (selectedTowerStats.rangeRating >= selectedTowerStats.rangeRatingMax) {
				rangeUpgradeButton.visible = false;
				rangeUpgradeFrame.visible = false;
			}
		}
	}

	/**
	 * Clears pad focus on every main-screen control; each navigation move calls it before setting
	 * the next flag. The coin buttons in the shop have their own set, cleared by clearSkuFlags.
	 */
	private void clearNavFlags() {
		buyCoinsButton.paused = false;
		infoButton.paused = false;
		buyButton.paused = false;
		menuButton.paused = false;
		playButton.paused = false;
		gunZone.paused = false;
		bombZone.paused = false;
		laserZone.paused = false;
		fireZone.paused = false;
		empZone.paused = false;
		canonZone.paused = false;
		rocketZone.paused = false;
		flakZone.paused = false;
		artilleryZone.paused = false;
		efieldZone.paused = false;
		wallButton.paused = false;
		mineButton.paused = false;
		supportDamageButton.paused = false;
		supportRangeButton.paused = false;
		rangeUpgradeButton.paused = false;
		fireRateUpgradeButton.paused = false;
		damageUpgradeButton.paused = false;
		splashSpecialButton.paused = false;
		airSpecialButton.paused = false;
		atomSpecialButton.paused = false;
	}

	
	/**
	 * Same as clearNavFlags, but for the six coin buttons.
	 */
	private void clearSkuFlags() {
		skuButton1.paused = false;
		skuButton2.paused = false;
		skuButton3.paused = false;
		skuButton4.paused = false;
		skuButton5.paused = false;
		skuButton6.paused = false;
	}
	
	/**
	 * The visibility of buyButton is the affordability gate set by checkAffordable, so
	 * selectedCost is only charged when it was affordable at selection time.
	 */
	private void confirmBuild() {
		// The button is visible only after checkAffordable found the price covered; owned towers,
		// and the gun, emp and canon branches, always leave it hidden.
		if (buyButton.visible) {
			
			// Example: a balance of 1000 and a fire tower priced at 600 leave 400.
			gamerScore -= selectedCost;
			
			// Making the selected widget visible is what records ownership, and the set call below
			// also hides its lock overlay. For a special the button is made visible, which
			// saveGame does not read.
			selectedButton.visible = true;
			if (selectedButton == gunZone) {
				setGunUnlocked(true);
			} else if (selectedButton == bombZone) {
				setBombUnlocked(true);
			} else if (selectedButton == laserZone) {
				setLaserUnlocked(true);
			} else if (selectedButton == fireZone) {
				setFireUnlocked(true);
			} else if (selectedButton == empZone) {
				setEmpUnlocked(true);
			} else if (selectedButton == canonZone) {
				setCanonUnlocked(true);
			} else if (selectedButton == rocketZone) {
				setRocketUnlocked(true);
			} else if (selectedButton == flakZone) {
				setFlakUnlocked(true);
			} else if (selectedButton == artilleryZone) {
				setArtilleryUnlocked(true);
			} else if (selectedButton == efieldZone) {
				setEfieldUnlocked(true);
			} else if (selectedButton == wallButton) {
				setWallUnlocked(true);
			} else if (selectedButton == mineButton) {
				setMineUnlocked(true);
			} else if (selectedButton == supportDamageButton) {
				setSupportDamageUnlocked(true);
			} else if (selectedButton == supportRangeButton) {
				setSupportRangeUnlocked(true);
			} else if (selectedButton == atomSpecialButton) {
				// Specials are counted rather than unlocked, and gameScreen is asked to refresh
				// the matching counter.
				atomSpecialCount++;
				activity.gameScreen.updateAtomCount();
			} else if (selectedButton == airSpecialButton) {
				airSpecialCount++;
				activity.gameScreen.updateAirCount();
			} else if (selectedButton == splashSpecialButton) {
				splashSpecialCount++;
				activity.gameScreen.updateSplashCount();
			}

			
			
			// Re-running the selection turns a newly owned tower into the upgrade view. For a
			// special it prices the next one against the reduced balance, which hides buyButton if
			// that one is unaffordable.
			updateSelection();
			// Saved at once, so the spend and the unlock or count change are written together.
			saveGame();
			buySound.fire();
		} else {
			wrongSound.fire();
		}
	}

	/**
	 * Each upgrade costs 500 and needs the selected item to be owned: a balance of 700 becomes 200
	 * and the rating rises by one. Callers reach this only through a visible upgrade button. The
	 * menu is not rebuilt afterwards, so a rating that reaches its cap loses its button when
	 * update next runs its cap check.
	 */
	private void upgradeFireRate() {
		if (gamerScore >= 500 && selectedButton.visible) {
			gamerScore -= 500;
			selectedTowerStats.speedRating++;
			saveGame();
			buySound.fire();
		} else {
			wrongSound.fire();
		}
	}

	private void upgradeDamage() {
		if (gamerScore >= 500 && selectedButton.visible) {
			gamerScore -= 500;
			selectedTowerStats.damageRating++;
			saveGame();
			buySound.fire();
		} else {
			wrongSound.fire();
		}
	}

	private void upgradeRange() {
		if (gamerScore >= 500 && selectedButton.visible) {
			gamerScore -= 500;
			selectedTowerStats.rangeRating++;
			saveGame();
			buySound.fire();
		} else {
			wrongSound.fire();
		}
	}
	
	/**
	 * Acts as a toggle. The first call shows the description image of the selected item and
	 * hides the panels. The second call reselects the item, which hides it again. Specials
	 * map to a null icon.
	 */
	private void toggleTowerDescription() {
		// The description's visibility is the toggle state, shared by the touch and pad paths.
		// Hiding the two panels here is undone by the reselect below, which lets updateSelection
		// restore the panels that suit the item.
		if (!towerDescription.visible) {
			upgradePanel.visible=false;
			infoPanel.visible=false;

			towerDescription.setSprite(selectedButton == gunZone ? gunIcon
					: selectedButton == laserZone ? laserIcon : selectedButton == fireZone ? fireIcon
							: selectedButton == empZone ? empIcon : selectedButton == canonZone ? canonIcon
									: selectedButton == rocketZone ? rocketIcon : selectedButton == flakZone ? flakIcon
											 : selectedButton == artilleryZone ? artilleryIcon 
													: selectedButton == bombZone ? bombIcon : selectedButton == mineButton ? mineIcon
																  : selectedButton == wallButton ? wallIcon 
																		  : selectedButton == efieldZone ? efieldIcon 
																				  : selectedButton == supportDamageButton ? supportDamageIcon
																						  : selectedButton == supportRangeButton ? supportRangeIcon 
						: null);
			towerDescription.visible = true;
		} else {
			selectButton(selectedButton);
		}
	}

	/**
	 * Handles a tap while the shop dialog is open. The first coin button containing the point
	 * starts that product's purchase through the activity, and a tap anywhere else closes the
	 * dialog.
	 */
	public final void handleTouch(Vector2 touchPos) {

		// The close button shows only when no pad is in use; update sets it the same way when pad
		// input arrives with the dialog open.
		if (activity.padInUse) {
			purchaseCloseButton.visible = false;
		} else {
			purchaseCloseButton.visible = true;
		}
		
		// attempt to acquire product
		
		if (skuButton1.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.specialMoneyId);
		} else if (skuButton2.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.coins400Id);
		} else if (skuButton3.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.coins800Id);
		} else if (skuButton4.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.coins2400Id);
		} else if (skuButton5.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.coins8000Id);
		} else if (skuButton6.containsPoint(touchPos.x,touchPos.y)) {
			activity.buyProduct(activity.coins24000Id);
		} else {
			// close
			purchasePanel.visible = false;
		}
	}

	/**
	 * Writes the full record to stlock.bin: gamerScore, an owned flag for each tower and item
	 * taken from widget visibility, three ratings for each owned tower, and the three special
	 * counts. loadGame reads the same attribute names, so renaming one means changing both.
	 */
	public final void saveGame() {
		saveData = Animation2.createXmlWriter("data");

		String valueString = Integer.toString(gamerScore);
		Animation2.addAttribute(saveData, "gamerScore", valueString);

		// gun
		if (gunZone.visible) {
			// Ratings go out only for owned towers, so a locked tower's ratings are never stored.
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "gun", valueString);
			valueString = Integer.toString(activity.gameScreen.gunTower.damageRating);
			Animation2.addAttribute(saveData, "gundamage", valueString);
			valueString = Integer.toString(activity.gameScreen.gunTower.speedRating);
			Animation2.addAttribute(saveData, "gunfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.gunTower.rangeRating);
			Animation2.addAttribute(saveData, "gunrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "gun", valueString);
		}

		// laser
		if (laserZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "laser", valueString);
			valueString = Integer.toString(activity.gameScreen.laserTower.damageRating);
			Animation2.addAttribute(saveData, "laserdamage", valueString);
			valueString = Integer.toString(activity.gameScreen.laserTower.speedRating);
			Animation2.addAttribute(saveData, "laserfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.laserTower.rangeRating);
			Animation2.addAttribute(saveData, "laserrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "laser", valueString);
		}

		// fire
		if (fireZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "fire", valueString);
			valueString = Integer.toString(activity.gameScreen.fireTower.damageRating);
			Animation2.addAttribute(saveData, "firedamage", valueString);
			valueString = Integer.toString(activity.gameScreen.fireTower.speedRating);
			Animation2.addAttribute(saveData, "firefirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.fireTower.rangeRating);
			Animation2.addAttribute(saveData, "firerange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "fire", valueString);
		}

		// emp
		if (empZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "emp", valueString);
			valueString = Integer.toString(activity.gameScreen.empTower.damageRating);
			Animation2.addAttribute(saveData, "empdamage", valueString);
			valueString = Integer.toString(activity.gameScreen.empTower.speedRating);
			Animation2.addAttribute(saveData, "empfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.empTower.rangeRating);
			Animation2.addAttribute(saveData, "emprange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "emp", valueString);
		}

		// canon
		if (canonZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "canon", valueString);
			valueString = Integer.toString(activity.gameScreen.canonTower.damageRating);
			Animation2.addAttribute(saveData, "canondamage", valueString);
			valueString = Integer.toString(activity.gameScreen.canonTower.speedRating);
			Animation2.addAttribute(saveData, "canonfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.canonTower.rangeRating);
			Animation2.addAttribute(saveData, "canonrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "canon", valueString);
		}

		// rocket
		if (rocketZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "rocket", valueString);
			valueString = Integer.toString(activity.gameScreen.rocketTower.damageRating);
			Animation2.addAttribute(saveData, "rocketdamage", valueString);
			valueString = Integer.toString(activity.gameScreen.rocketTower.speedRating);
			Animation2.addAttribute(saveData, "rocketfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.rocketTower.rangeRating);
			Animation2.addAttribute(saveData, "rocketrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "rocket", valueString);
		}

		// flak
		if (flakZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "flak", valueString);
			valueString = Integer.toString(activity.gameScreen.flakTower.damageRating);
			Animation2.addAttribute(saveData, "flakdamage", valueString);
			valueString = Integer.toString(activity.gameScreen.flakTower.speedRating);
			Animation2.addAttribute(saveData, "flakfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.flakTower.rangeRating);
			Animation2.addAttribute(saveData, "flakrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "flak", valueString);
		}

		// artillery
		if (artilleryZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "artillery", valueString);
			valueString = Integer.toString(activity.gameScreen.artilleryTower.damageRating);
			Animation2.addAttribute(saveData, "artillerydamage", valueString);
			valueString = Integer.toString(activity.gameScreen.artilleryTower.speedRating);
			Animation2.addAttribute(saveData, "artilleryfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.artilleryTower.rangeRating);
			Animation2.addAttribute(saveData, "artilleryrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "artillery", valueString);
		}

		// bomb
		if (bombZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "bomb", valueString);
			valueString = Integer.toString(activity.gameScreen.bombTower.damageRating);
			Animation2.addAttribute(saveData, "bombdamage", valueString);
			valueString = Integer.toString(activity.gameScreen.bombTower.speedRating);
			Animation2.addAttribute(saveData, "bombfirerate", valueString);
			valueString = Integer.toString(activity.gameScreen.bombTower.rangeRating);
			Animation2.addAttribute(saveData, "bombrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "bomb", valueString);
		}
		// mine
		if (mineButton.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "mine", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "mine", valueString);
		}

		// wall
		if (wallButton.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "wall", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "wall", valueString);
		}

		// efield
		if (efieldZone.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "efield", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "efield", valueString);
		}

		// supportDamage
		if (supportDamageButton.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "supportdamage", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "supportdamage", valueString);
		}

		// supportRange
		if (supportRangeButton.visible) {
			valueString = Boolean.toString(true);
			Animation2.addAttribute(saveData, "supportrange", valueString);
		} else {
			valueString = Boolean.toString(false);
			Animation2.addAttribute(saveData, "supportrange", valueString);
		}
		
		// The special counts are always written.
		valueString = Integer.toString(airSpecialCount);
		Animation2.addAttribute(saveData, "specialAir", valueString);

		valueString = Integer.toString(atomSpecialCount);
		Animation2.addAttribute(saveData, "specialAtom", valueString);
		
		valueString = Integer.toString(splashSpecialCount);
		Animation2.addAttribute(saveData, "specialSplash", valueString);
		
		// The same file name that loadGame reads when it is given no data.
		Animation2.saveFile(saveData, "stlock.bin", "data");

	}

	/**
	 * Runs once per frame. It refreshes the coin-shop button and the capped upgrades, then handles
	 * pad input, then a finished touch, then the cooldowns, the layout and the back key. Pad and
	 * touch can both act in the same frame.
	 */
	public final void update(final float delta) {

		// The coin-shop button shows only while a billing service exists. Pad navigation below
		// checks this flag to decide whether a move onto it lands there or on another control.
		if (activity.billingService == null) {
			buyCoinsButton.visible=false;
		} else {
			buyCoinsButton.visible=true;
		}
		// state check - tower is maxed
		if (selectedTowerStats != null) {
			// Repeats updateSelection's cap check every frame, because the upgrade methods do not
			// rebuild the menu; an upgrade that reaches the cap is hidden by the next frame.
			if (selectedTowerStats.damageRating >= selectedTowerStats.damageRatingMax) {
				damageUpgradeButton.visible = false;
				damageUpgradeFrame.visible = false;
			}
			if (selectedTowerStats.speedRating >= selectedTowerStats.speedRatingMax) {
				fireRateUpgradeButton.visible = false;
				fireRateUpgradeFrame.visible = false;
			}
			if (selectedTowerStats.rangeRating >= selectedTowerStats.rangeRatingMax) {
				rangeUpgradeButton.visible = false;
				rangeUpgradeFrame.visible = false;
			}
		}

		/** pad controls */
		Position input = activity.readInput(delta);

		// A null result from readInput skips all pad handling for this frame.
		if (input != null) {
			// back button handling
			if (input.cancel) {
				// Cancel closes the shop if it is open and otherwise leaves for the level chooser.
				// A cancel that closes the shop then falls into main-screen navigation in the same
				// frame, because purchasePanel.visible is already false by the test below.
				if (purchasePanel.visible) {
					purchasePanel.visible = false;
				} else {
					activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
				}
			}

			// While the shop is open the pad drives only the six coin buttons, whose paused flags
			// are separate from the main-screen ones.
			if (purchasePanel.visible) {
				// cardinal navigation
				if (input != null) {
					// pad use status
					if (activity.padInUse) {
						purchaseCloseButton.visible = false;
					} else {
						purchaseCloseButton.visible = true;
					}
					
					// close the purchase panel
					if (input.cancel) {
					purchasePanel.visible = false;
					}
				 	// Inside the shop, pad focus moves through coin buttons 1 to 6 and wraps around:
				 	// up from 1 goes to 6 and down from 6 goes to 1. confirm buys the focused slot.
				 	if (skuButton1.paused){
				 		// In each slot, confirm starts that product's purchase, y below 0 moves to
				 		// the previous slot and y above 0 to the next. The new flag is only read
				 		// by this else-if chain on the next frame.
				 		if (input.confirm){
							activity.buyProduct(activity.specialMoneyId);
				 		}
				 		 if (input.y < 0) {
				 			clearSkuFlags();
				 			skuButton6.paused = true;
				 		 }
				 		 if (input.y > 0)	 {
				 			clearSkuFlags();
				 			skuButton2.paused = true;
				 		 }
				 	} else if (skuButton2.paused){
				 		if (input.confirm){
							activity.buyProduct(activity.coins400Id);
				 		}
				 		 if (input.y < 0) {
				 			clearSkuFlags();
				 			skuButton1.paused = true;
				 		 }
				 		 if (input.y > 0)	 {
				 			clearSkuFlags();
				 			skuButton3.paused = true;
				 		 }
				 	} else if (skuButton3.paused){
						if (input.confirm) {
							activity.buyProduct(activity.coins800Id);
						}
						if (input.y < 0) {
							clearSkuFlags();
							skuButton2.paused = true;
						}
						if (input.y > 0) {
							clearSkuFlags();
							skuButton4.paused = true;
						}
					} else if (skuButton4.paused) {
						if (input.confirm) {
							activity.buyProduct(activity.coins2400Id);
						}
						if (input.y < 0) {
							clearSkuFlags();
							skuButton3.paused = true;
						}
						if (input.y > 0) {
							clearSkuFlags();
							skuButton5.paused = true;
						}
					} else if (skuButton5.paused) {
						if (input.confirm) {
							activity.buyProduct(activity.coins8000Id);
						}
						if (input.y < 0) {
							clearSkuFlags();
							skuButton4.paused = true;
						}
						if (input.y > 0) {
							clearSkuFlags();
							skuButton6.paused = true;
						}
					}else if (skuButton6.paused) {
						if (input.confirm) {
							activity.buyProduct(activity.coins24000Id);
						}
						if (input.y < 0) {
							clearSkuFlags();
							skuButton5.paused = true;
						}
						if (input.y > 0) {
							clearSkuFlags();
							skuButton1.paused = true;
						}
					}else if (activity.padInUse) {
						// With no slot focused and a pad in use, slot 1 takes focus; a shop opened
						// by touch starts this way.
						skuButton1.paused = true;
					} 
					
					
				}
			}else {

				// cardinal navigation
				if (infoButton.paused) {
					// Confirm here toggles the description, just as a tap on the info button does.
					if (input.confirm) {
						toggleTowerDescription();
					}
					if (input.y < 0) {
						clearNavFlags();
							menuButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						damageUpgradeButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						rocketZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
				} else if (buyCoinsButton.paused) {
				
					if (input.confirm) {
						// Opening the shop by pad focuses slot 1 but leaves buyCoinsButton focused
						// underneath, so closing the shop returns focus there. Slot 1 comes first
						// in the shop chain, so it wins even if another slot flag was left set.
						purchasePanel.visible=true;
						skuButton1.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						atomSpecialButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						canonZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
				} else if (menuButton.paused) {
					
					if (input.confirm) {
						activity.setGameMode(GameMode.GMODE_MENU);
					}
					if (input.y < 0) {
						clearNavFlags();
						rangeUpgradeButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						airSpecialButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						playButton.paused = true;
					}
				} else if (playButton.paused) {
					
					if (input.confirm) {
						activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
					}
					if (input.y < 0) {
						clearNavFlags();
						rangeUpgradeButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						menuButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						supportDamageButton.paused = true;
					}
				} else if (gunZone.paused) {
					// Every branch clears all focus flags before setting one, and the direction
					// tests run in order, so a later one overrides an earlier one. Here, input
					// with y below 0 and x above 0 together ends on laserZone, because the x test
					// runs last.
					if (input.confirm) {
						selectButton(gunZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						// Moving up from here lands on the coin-shop button when it is shown, and
						// on supportDamageButton otherwise.
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							supportDamageButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						bombZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						laserZone.paused = true;
					}
				} else if (bombZone.paused) {
					if (input.confirm) {
						selectButton(bombZone);
					}
					if (input.x < 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						flakZone.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						gunZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						supportDamageButton.paused = true;
					}
				} else if (laserZone.paused) {
					if (input.confirm) {
						selectButton(laserZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							supportRangeButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						flakZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						gunZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						fireZone.paused = true;
					}
				} else if (fireZone.paused) {
					if (input.confirm) {
						selectButton(fireZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							splashSpecialButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						artilleryZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						laserZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						empZone.paused = true;
					}
				} else if (empZone.paused) {
					if (input.confirm) {
						selectButton(empZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							splashSpecialButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						mineButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						fireZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						canonZone.paused = true;
					}
				} else if (canonZone.paused) {
					if (input.confirm) {
						selectButton(canonZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							atomSpecialButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						wallButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						empZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						rocketZone.paused = true;
					}
				} else if (rocketZone.paused) {
					if (input.confirm) {
						selectButton(rocketZone);
					}
					if (input.y < 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							airSpecialButton.paused = true;
						}
					}
					if (input.y > 0) {
						clearNavFlags();
						efieldZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						canonZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						infoButton.paused = true;
					}
				} else if (flakZone.paused) {
					if (input.confirm) {
						selectButton(flakZone);
					}
					if (input.x > 0) {
						clearNavFlags();
						artilleryZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						bombZone.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						laserZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						supportRangeButton.paused = true;
					}
				} else if (artilleryZone.paused) {
					if (input.confirm) {
						selectButton(artilleryZone);
					}
					if (input.x > 0) {
						clearNavFlags();
						mineButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						flakZone.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						fireZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						splashSpecialButton.paused = true;
					}
				} else if (efieldZone.paused) {
					if (input.confirm) {
						selectButton(efieldZone);
					}
					if (input.x > 0) {
						clearNavFlags();
						infoButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						wallButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						rocketZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						airSpecialButton.paused = true;
					}
				} else if (wallButton.paused) {
					if (input.confirm) {
						selectButton(wallButton);
					}
					if (input.x > 0) {
						clearNavFlags();
						efieldZone.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						mineButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						canonZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						atomSpecialButton.paused = true;
					}
				} else if (mineButton.paused) {
					if (input.confirm) {
						selectButton(mineButton);
					}
					if (input.x > 0) {
						clearNavFlags();
						wallButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						artilleryZone.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						empZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						splashSpecialButton.paused = true;
					}
				} else if (supportDamageButton.paused) {
					if (input.confirm) {
						selectButton(supportDamageButton);
					}
					if (input.x < 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						supportRangeButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						bombZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							gunZone.paused = true;
						}
					}
				} else if (supportRangeButton.paused) {
					if (input.confirm) {
						selectButton(supportRangeButton);
					}
					if (input.x < 0) {
						clearNavFlags();
						supportDamageButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						splashSpecialButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						flakZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							laserZone.paused = true;
						}
					}
				} else if (damageUpgradeButton.paused) {
					// Confirm upgrades only while the button is visible, which keeps pad upgrades
					// to enabled, uncapped ratings, as the touch path does.
					if (input.confirm && damageUpgradeButton.visible) {
						upgradeDamage();
					}
					if (input.y < 0) {
						clearNavFlags();
						buyButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						fireRateUpgradeButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						rocketZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						gunZone.paused = true;
					}
				} else if (fireRateUpgradeButton.paused) {
					if (input.confirm && fireRateUpgradeButton.visible) {
						upgradeFireRate();
					}
					if (input.y < 0) {
						clearNavFlags();
						damageUpgradeButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						rangeUpgradeButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						efieldZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						bombZone.paused = true;
					}
				} else if (rangeUpgradeButton.paused) {
					if (input.confirm && rangeUpgradeButton.visible) {
						upgradeRange();
					}
					if (input.y < 0) {
						clearNavFlags();
						fireRateUpgradeButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						playButton.paused = true;
					}
					if (input.x < 0) {
						clearNavFlags();
						efieldZone.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						bombZone.paused = true;
					}
				} else if (splashSpecialButton.paused) {
					if (input.confirm) {
						selectButton(splashSpecialButton);
					}
					if (input.x < 0) {
						clearNavFlags();
						supportRangeButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						atomSpecialButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						mineButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							empZone.paused = true;
						}
					}
				} else if (airSpecialButton.paused) {
					if (input.confirm) {
						selectButton(airSpecialButton);
					}
					if (input.x < 0) {
						clearNavFlags();
						atomSpecialButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						infoButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						efieldZone.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							rocketZone.paused = true;
						}
					}
				} else if (atomSpecialButton.paused) {
					if (input.confirm) {
						selectButton(atomSpecialButton);
					}
					if (input.x < 0) {
						clearNavFlags();
						splashSpecialButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						airSpecialButton.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						wallButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						if (buyCoinsButton.visible) {
						buyCoinsButton.paused = true;
						} else {
							canonZone.paused = true;
						}
					}
				} else if (buyButton.paused) {
					// Confirm on the buy button runs the same purchase as a tap on it.
					if (input.confirm) {
						confirmBuild();
					}
					if (input.x < 0) {
						clearNavFlags();
						infoButton.paused = true;
					}
					if (input.x > 0) {
						clearNavFlags();
						gunZone.paused = true;
					}
					if (input.y < 0) {
						clearNavFlags();
						playButton.paused = true;
					}
					if (input.y > 0) {
						clearNavFlags();
						damageUpgradeButton.paused = true;
					}
				}
			}
		}
	
		
		//scene handling
		if (!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
			// A tap counts on release: the touch was down last frame and is up now, and its
			// position comes from the previous state's first touch, so each tap acts once.
			Vector2 touchPos = activity.previousTouchState.getPosition(0);
			// While the shop is open, taps go only to handleTouch and the main screen ignores
			// them.
			if (purchasePanel.visible) {
				handleTouch(touchPos);
			} else {
				// navigate around
				if (infoButton.containsPoint(touchPos.x, touchPos.y) && infoButton.visible) {
					// Info and coin-shop react only while visible; specials hide the info button,
					// and buyCoinsButton is hidden without a billing service.
					toggleTowerDescription();
				} else if (buyCoinsButton.containsPoint(touchPos.x, touchPos.y) && buyCoinsButton.visible) {
					purchasePanel.visible = true;
				}
		
			// This chain runs even after infoButton or buyCoinsButton matched, so a point that overlaps
			// two zones triggers both.
			if (menuButton.containsPoint(touchPos.x, touchPos.y)) {
				// Menu and play leave the screen, and the rest select an item or act on it. The
				// selection tests do not check visibility, unlike the three upgrade tests, whose
				// check keeps taps on disabled or capped upgrades from spending.
				activity.setGameMode(GameMode.GMODE_MENU);
			} else if (playButton.containsPoint(touchPos.x, touchPos.y)) {
				activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
			} else if (gunZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(gunZone);
			} else if (bombZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(bombZone);
			} else if (laserZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(laserZone);
			} else if (fireZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(fireZone);
			} else if (empZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(empZone);
			} else if (canonZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(canonZone);
			} else if (rocketZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(rocketZone);
			} else if (flakZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(flakZone);
			} else if (artilleryZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(artilleryZone);
			} else if (efieldZone.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(efieldZone);
			} else if (wallButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(wallButton);
			} else if (mineButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(mineButton);
			} else if (supportDamageButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(supportDamageButton);
			} else if (supportRangeButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(supportRangeButton);
			} else if (damageUpgradeButton.containsPoint(touchPos.x, touchPos.y) && damageUpgradeButton.visible) {
				upgradeDamage();
			} else if (fireRateUpgradeButton.containsPoint(touchPos.x, touchPos.y) && fireRateUpgradeButton.visible) {
				upgradeFireRate();
			} else if (rangeUpgradeButton.containsPoint(touchPos.x, touchPos.y) && rangeUpgradeButton.visible) {
				upgradeRange();
			} else if (splashSpecialButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(splashSpecialButton);
			} else if (airSpecialButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(airSpecialButton);
			} else if (atomSpecialButton.containsPoint(touchPos.x, touchPos.y)) {
				selectButton(atomSpecialButton);
			} else if (buyButton.containsPoint(touchPos.x, touchPos.y)) {
				// confirmBuild plays the refusal sound itself when buyButton is hidden.
				confirmBuild();
			}
				
			}
	
		} 
		// update cooldowns
		wrongSound.update(delta);
		// Both cooldowns advance by the frame delta every frame, whatever the input.
		buySound.update(delta);

		// update scenes
		layout.update(delta);

		// The hardware back key follows the same rule as cancel: it closes the shop first,
		// otherwise it leaves to the level chooser.
		if (activity.isBackTapped()) {
			if (purchasePanel.visible) {
				purchasePanel.visible = false;
			} else {
				activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
			}
		}
	}

}
