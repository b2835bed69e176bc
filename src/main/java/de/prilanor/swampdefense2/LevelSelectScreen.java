/*
 * Runs the level chooser screen. `load` builds the scene from `levelChooser.xml`, finds the 54
 * level dots and 9 bonus dots, and caches the dot textures. `show` re-selects the current level
 * and aims the camera at it. Each frame, `update` eases or drags the camera, reveals newly
 * unlocked dots, blinks the highlight and handles pad and touch input, and `render` draws the
 * scene, the markers and the highlight. `selectedLevel` is the shared selection: the two select
 * methods set it, and the detail panel, camera target and pad navigation read it. `load` must run
 * before `show`, `update` or `render`, since they use the widgets and textures it fills.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Color;
import com.b.sprite.Position;
import com.b.sprite.SpriteCache;
import com.b.sprite.Texture;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;
import com.b.sprite.Renderer;
import java.util.ArrayList;
import java.util.List;

public final class LevelSelectScreen {
	/**
	 * Layout y of the shop button before `viewRect.y` is added; kept so repositioning starts from
	 * the original value each time.
	 */
	private int shopOffsetY;
	private GameScene playButton;
	private GameScene normalButton;
	private Widget normalButtonBackground;
	private Widget hardButtonBackground;
	private GameScene hardButton;
	private Widget hardLockedButton;
	private Texture activeDotTexture;
	private Texture unlockedDotTexture;
	private Texture extraDotTexture;
	private Texture lockedDotTexture;
	/**
	 * Pulsing particle drawn over the selected dot; `update` restarts it after it dies.
	 */
	private Particle dotHighlight;
	GameScene levelChooserRoot;
	Widget coinsLabel;
	GameScene[] levelButtons;
	GameScene[] specialButtons;
	ShotSprite marker;
	private int coinsY;
	private GameScene menuButton;
	private GameScene shopButton;
	private int menuY;
	private Widget starIcon;
	private int starIconY;
	private Widget levelTitleText;
	private Widget levelThumb;
	private Widget wavesText;
	private Widget scoreText;
	private Widget detailPanel;
	private Widget closeButton;
	/**
	 * Current camera offset added to scene positions; drag and `updateCameraBounds` both keep it
	 * within [-1024, 0].
	 */
	float scrollX = 0;
	float scrollY = 0;
	private boolean dragging = false;
	/**
	 * Scratch vector reused for centres, tap offsets and draw positions; its value does not carry
	 * meaning between calls.
	 */
	private Vector2 touchPoint = new Vector2();
	private Vector2 touchStart = new Vector2();
	/**
	 * Screen position where the current touch went down, used to detect the start of a drag.
	 */
	private Vector2 pressPoint = new Vector2();
	private Level selectedLevel = null;
	List<ShotSprite> markers = new ArrayList<ShotSprite>();
	/**
	 * Markers that finished this frame; they are removed after the loop so `markers` is not
	 * changed while being iterated.
	 */
	List<ShotSprite> finishedMarkers = new ArrayList<ShotSprite>();
	/**
	 * Camera position that `update` eases `scrollX`/`scrollY` toward.
	 */
	float targetScrollX = 0, targetScrollY = 0;
	/**
	 * Seconds left before the next locked-to-unlocked dot reveal may happen.
	 */
	private float transitionTimer = 0;
	/**
	 * Index of the highest unlocked level reached so far; the reveal scan starts from here instead
	 * of 0.
	 */
	private int levelCursor = 0;
	private float blinkTimer = 0;
	private SwampDefense2Activity activity;
	private Renderer renderer;

	public LevelSelectScreen(SwampDefense2Activity activity) {
		this.activity = activity;
		this.renderer = activity.batch;
	}

	/**
	 * Restores the previously active dot, marks dot `i` active and restarts the highlight at its
	 * centre. It then fills the detail panel from `activity.levels[i]`. `i` must be 0..53.
	 */
	private void selectLevel(int i) {
		updateActiveDotTextures();
		levelButtons[i].setSprite(activeDotTexture);
		// Centre of the dot: its corner plus half the active texture's size.
		touchPoint.x = levelButtons[i].x + activeDotTexture.halfWidth;
		touchPoint.y = levelButtons[i].y + activeDotTexture.halfHeight;
		dotHighlight.start(touchPoint, 1, activeDotTexture.widthPx,
				activeDotTexture.heightPx, 1);
		// Thumbnails load lazily; `disposeLevelSprites` nulls them, so the next selection loads
		// again.
		if (activity.levels[i].thumbnail == null) {
			activity.levels[i].loadThumbnail();
		}
		levelThumb.setSprite(activity.levels[i].thumbnail);
		selectedLevel = activity.levels[i];
		levelTitleText.text = "Level " + selectedLevel.levelNumber;
		// The waves text is built from maxWave and waveCount, and the score text from highscore.
		wavesText.text = Integer.toString(selectedLevel.maxWave) + "/"
				+ Integer.toString(selectedLevel.waveCount);
		scoreText.text = Integer.toString(selectedLevel.highscore);
	}

	/**
	 * Restarts the single marker sprite at the point and queues it, so `update` animates it and
	 * `render` draws it.
	 */
	private void spawnEffect(Vector2 touchPoint) {
		marker.start(touchPoint, 1, 128, 128, 2);
		markers.add(marker);
	}

	/**
	 * Same as `selectLevel` but for `bonusLevels[i]` (`i` in 0..8); the title always reads
	 * "Bonus".
	 */
	private void selectSpecialLevel(int i) {
		updateActiveDotTextures();
		specialButtons[i].setSprite(activeDotTexture);
		touchPoint.x = specialButtons[i].x + activeDotTexture.halfWidth;
		touchPoint.y = specialButtons[i].y + activeDotTexture.halfHeight;
		dotHighlight.start(touchPoint, 1, activeDotTexture.widthPx,
				activeDotTexture.heightPx, 1);
		if (activity.bonusLevels[i].thumbnail == null) {
			activity.bonusLevels[i].loadThumbnail();
		}
		levelThumb.setSprite(activity.bonusLevels[i].thumbnail);
		selectedLevel = activity.bonusLevels[i];
		levelTitleText.text = "Bonus";
		wavesText.text = Integer.toString(selectedLevel.maxWave) + "/"
				+ Integer.toString(selectedLevel.waveCount);
		scoreText.text = Integer.toString(selectedLevel.highscore);
	}

	/**
	 * Sets the camera target so the selected dot moves toward (1024, 768), then clamps it. For a
	 * dot at x 1800, the target is 1024 - 1800 = -776 and is kept; for x 300 it is 724, clamped to
	 * 0. Requires `selectedLevel` to be non-null.
	 */
	private void updateCameraBounds() {
		Widget child = null;

		// A bonus level indexes specialButtons, otherwise levelButtons; the same flag picks the
		// list in show and in keyboard navigation.
		if (selectedLevel.bonus) {
			child = specialButtons[selectedLevel.index];
		} else {
			child = levelButtons[selectedLevel.index];
		}
		targetScrollY = 768 - child.position.y;
		targetScrollX = 1024 - child.position.x;

		if (targetScrollX < -1024) {
			targetScrollX = -1024;
		} else if (targetScrollX > 0) {
			targetScrollX = 0;
		}
		// Y is clamped to ±`viewRect.y`, the same range drag uses.
		if (targetScrollY > activity.viewRect.y) {
			targetScrollY = activity.viewRect.y;
		} else if (targetScrollY < -activity.viewRect.y) {
			targetScrollY = -activity.viewRect.y;
		}
	}

	/**
	 * The hard flag is read from `hardButton.visible`, which only `showHardPrompt` turns on. The
	 * method then deletes `svdGame.bin` and switches to the loading screen set to enter game mode.
	 */
	private void startLevel() {
		selectedLevel.hard = hardButton.visible;
		activity.currentLevel = selectedLevel;
		activity.loadingScreen.setMode(GameMode.GMODE_GAME);
		activity.deleteFile("svdGame.bin");

		activity.setGameMode(GameMode.GMODE_LOADINGSCREEN);
		// Hides the panel, so it is closed when the screen is shown again.
		detailPanel.visible = false;
	}

	/**
	 * Sets which detail-panel buttons show, based on the selected level: locked shows only the
	 * normal background and the locked hard button with no play; not completed shows play and
	 * normal with hard locked; completed also offers the hard background. Does nothing when no
	 * level is selected.
	 */
	private void updateMenuButtons() {

		if (selectedLevel != null) {
			if (selectedLevel.locked) {
				normalButtonBackground.visible = true;
				normalButton.visible = false;
				hardLockedButton.visible = true;
				hardButtonBackground.visible = false;
				hardButton.visible = false;
				playButton.visible = false;
			} else if (!selectedLevel.completed) {
				normalButtonBackground.visible = false;
				normalButton.visible = true;
				hardLockedButton.visible = true;
				hardButtonBackground.visible = false;
				hardButton.visible = false;
				playButton.visible = true;
			} else {
				normalButtonBackground.visible = false;
				normalButton.visible = true;
				hardLockedButton.visible = false;
				hardButtonBackground.visible = true;
				hardButton.visible = false;
				playButton.visible = true;
			}
			detailPanel.visible = true;
		}
	}

	/**
	 * Marks hard as the chosen difficulty: normal shows its background, and the hard button shows
	 * instead of its background. `startLevel` reads this state.
	 */
	private void showHardPrompt() {
		normalButtonBackground.visible = true;
		normalButton.visible = false;
		hardLockedButton.visible = false;
		hardButtonBackground.visible = false;
		hardButton.visible = true;
	}

	/**
	 * Marks normal as chosen again; the hard slot returns to the locked image until the level is
	 * completed, then to the hard background.
	 */
	private void showNormalPrompt() {
		normalButtonBackground.visible = false;
		normalButton.visible = true;
		if (!selectedLevel.completed) {
			hardLockedButton.visible = true;
			hardButtonBackground.visible = false;
		} else {
			hardLockedButton.visible = false;
			hardButtonBackground.visible = true;
		}
		hardButton.visible = false;
	}

	/**
	 * Gives any dot still holding the active sprite its normal sprite back: unlocked or extra when
	 * locked is false, locked otherwise.
	 */
	private void updateActiveDotTextures() {
		// Dots are compared by reference with the shared active texture to find the one to
		// restore.
		for (int i = 0; i < 54; i++) {
			if (levelButtons[i].sprite == activeDotTexture) {
				if (!activity.levels[i].locked) {
					levelButtons[i].setSprite(unlockedDotTexture);
				} else {
					levelButtons[i].setSprite(lockedDotTexture);
				}
			}
		}
		for (int i = 0; i < 9; i++) {
			if (specialButtons[i].sprite == activeDotTexture) {
				if (!activity.bonusLevels[i].locked) {
					specialButtons[i].setSprite(extraDotTexture);
				} else {
					specialButtons[i].setSprite(lockedDotTexture);
				}
			}
		}
	}

	/**
	 * Releases cached thumbnails, then re-selects the current level (which reloads only its own
	 * thumbnail) and aims the camera there. The marker is created on the first show from the game
	 * screen's explosion animation.
	 */
	public final void show() {
		disposeLevelSprites();
		if (activity.currentLevel.bonus) {
			selectSpecialLevel(activity.currentLevel.index);
		} else {
			selectLevel(activity.currentLevel.index);
		}
		updateCameraBounds();
		if (marker == null) {
			marker = new ShotSprite(activity.gameScreen.explosionAnimation4, 0, 0);
		}
	}

	public final void update(float delta) {
		// While the activity is busy, the whole frame is skipped, input included.
		if (activity.busy) {
			return;
		}

		// Back closes the detail panel first; only a back press with the panel closed leaves to
		// the menu.
		if (activity.isBackTapped()) {
			if (detailPanel.visible) {
				detailPanel.visible = false;
			} else {
				activity.setGameMode(GameMode.GMODE_MENU);
			}
		}

		levelChooserRoot.update(delta);

		// Eases toward the target at a speed equal to the remaining distance per second, never
		// below 200. For example, 600 px away with delta 0.016 moves 9.6 px; 50 px away moves 3.2
		// px. Each axis snaps to the target rather than overshooting.
		if (targetScrollX != scrollX || targetScrollY != scrollY) {
			float cameraVelX = 0, cameraVelY = 0;
			cameraVelX = Math.max(targetScrollX, scrollX)
					- Math.min(targetScrollX, scrollX);
			cameraVelY = Math.max(targetScrollY, scrollY)
					- Math.min(targetScrollY, scrollY);
			if (cameraVelX < 200) {
				cameraVelX = 200;
			}
			if (cameraVelY < 200) {
				cameraVelY = 200;
			}
			if (targetScrollY < scrollY) {
				scrollY -= (cameraVelY * delta);
				if (targetScrollY > scrollY) {
					scrollY = targetScrollY;
				}
			} else if (targetScrollY > scrollY) {
				scrollY += (cameraVelY * delta);
				if (targetScrollY < scrollY) {
					scrollY = targetScrollY;
				}
			}
			if (targetScrollX < scrollX) {
				scrollX -= (cameraVelX * delta);
				if (targetScrollX > scrollX) {
					scrollX = targetScrollX;
				}
			} else if (targetScrollX > scrollX) {
				scrollX += (cameraVelX * delta);
				if (targetScrollX < scrollX) {
					scrollX = targetScrollX;
				}
			}
			// Applies the new offset to the whole scene tree.
			GameScene.translateTree(levelChooserRoot, scrollX, scrollY);
		}
		if (activity.padInUse) {
			closeButton.visible = false;
		} else {
			closeButton.visible = true;
		}

		// Reveal newly unlocked level dots one at a time; bonus levels open
		// after levels 13, 25 and 47
		if (transitionTimer > 0) {
			transitionTimer -= delta;
		} else {
			// Reveals at most one dot per second: the first unlocked level whose dot still shows
			// locked is switched, and the method returns. At cursor 13, 25 or 47, that group's
			// three bonus dots are revealed one by one first. Locked levels are skipped without
			// stopping the scan.
			for (int i = levelCursor; i < 54; i++) {
				if (!activity.levels[i].locked) {
					levelCursor = i;
					if (levelCursor == 13) {
						for (int k = 0; k < 3; k++) {
							if (specialButtons[k].sprite == lockedDotTexture) {
								specialButtons[k]
										.setSprite(extraDotTexture);
								transitionTimer = 1;
								touchPoint.x = specialButtons[k].position.x
										+ specialButtons[k].sprite.halfWidth;
								touchPoint.y = specialButtons[k].position.y
										+ specialButtons[k].sprite.halfHeight;
								spawnEffect(touchPoint);

								return;
							}
						}
					} else if (levelCursor == 25) {
						for (int k = 3; k < 6; k++) {
							if (specialButtons[k].sprite == lockedDotTexture) {
								specialButtons[k]
										.setSprite(extraDotTexture);
								transitionTimer = 1;
								touchPoint.x = specialButtons[k].position.x
										+ specialButtons[k].sprite.halfWidth;
								touchPoint.y = specialButtons[k].position.y
										+ specialButtons[k].sprite.halfHeight;
								spawnEffect(touchPoint);

								return;
							}
						}
					} else if (levelCursor == 47) {
						for (int k = 6; k < 9; k++) {
							if (specialButtons[k].sprite == lockedDotTexture) {
								specialButtons[k]
										.setSprite(extraDotTexture);
								transitionTimer = 1;
								touchPoint.x = specialButtons[k].position.x
										+ specialButtons[k].sprite.halfWidth;
								touchPoint.y = specialButtons[k].position.y
										+ specialButtons[k].sprite.halfHeight;
								spawnEffect(touchPoint);

								return;
							}
						}
					}

					// After its bonus dots are done, the level's own dot switches to unlocked and
					// gets a marker effect.
					if (levelButtons[i].sprite == lockedDotTexture) {
						levelButtons[i].setSprite(unlockedDotTexture);
						transitionTimer = 1;
						touchPoint.x = levelButtons[i].position.x
								+ levelButtons[i].sprite.halfWidth;
						touchPoint.y = levelButtons[i].position.y
								+ levelButtons[i].sprite.halfHeight;
						spawnEffect(touchPoint);

						return;
					}

				}
			}
		}

		// When the highlight dies, it is restarted fully opaque at base scale and rotation 0. The
		// first restart is immediate (`blinkTimer` starts at 0); later ones wait 0.5 s.
		dotHighlight.update(delta);
		if (!dotHighlight.active) {
			blinkTimer -= delta;
			if (blinkTimer <= 0) {
				blinkTimer = 0.5f;
				dotHighlight.active = true;
				dotHighlight.color.red = dotHighlight.color.green = dotHighlight.color.blue = dotHighlight.color.alpha = 255;
				dotHighlight.timeLeft = dotHighlight.lifeTime;
				dotHighlight.rotation = 0;
				dotHighlight.scale = dotHighlight.baseScale;
			}
		}

		Position input = activity.readInput(delta);
		if (input != null) {
			// With the panel closed, the `paused` flag on menu or shop acts as pad focus; when
			// neither is set, focus is on the dots.
			if (!detailPanel.visible) {

				if (input.cancel) {
					activity.setGameMode(GameMode.GMODE_MENU);
				}

				// Confirm with focus on the dots opens the panel for the selected level and
				// focuses play when it is visible.
				if (input.confirm) {
					if (menuButton.paused) {
						activity.setGameMode(GameMode.GMODE_MENU);
					} else if (shopButton.paused) {
						activity.setGameMode(GameMode.GMODE_SHOP);
					} else {
						updateMenuButtons();
						if (playButton.visible) {
							playButton.paused = true;
						}
					}
				}

				// Up returns focus from menu or shop to the dots; down from the dots focuses shop.
				if (input.y > 0) {
					if (menuButton.paused) {
						menuButton.paused = false;
					} else if (shopButton.paused) {
						shopButton.paused = false;
					}
				} else if (input.y < 0) {
					if (!menuButton.paused && !shopButton.paused) {
						shopButton.paused = true;
					}
				} else if (input.x > 0) {
					if (menuButton.paused) {
						menuButton.paused = false;
						shopButton.paused = true;
					} else if (shopButton.paused) {
						menuButton.paused = true;
						shopButton.paused = false;
					} else {
						// Right walks levels 0..12, bonus 0..2, levels 13..24, bonus 3..5, levels
						// 25..46, bonus 6..8, levels 47..53, then wraps to level 0.
						int index = selectedLevel.index;
						if (!selectedLevel.bonus) {
							if (index == 12) {
								selectSpecialLevel(0);
								updateCameraBounds();
							} else if (index == 24) {
								selectSpecialLevel(3);
								updateCameraBounds();
							} else if (index == 46) {
								selectSpecialLevel(6);
								updateCameraBounds();
							} else if (index == 53) {
								selectLevel(0);
								updateCameraBounds();
							} else {
								index++;
								selectLevel(index);
								updateCameraBounds();
							}
						} else {
							if (index == 2) {
								selectLevel(13);
								updateCameraBounds();
							} else if (index == 5) {
								selectLevel(25);
								updateCameraBounds();
							} else if (index == 8) {
								selectLevel(47);
								updateCameraBounds();
							} else {
								index++;
								selectSpecialLevel(index);
								updateCameraBounds();
							}
						}
					}
				} else if (input.x < 0) {
					if (menuButton.paused) {
						menuButton.paused = false;
						shopButton.paused = true;
					} else if (shopButton.paused) {
						menuButton.paused = true;
						shopButton.paused = false;
					} else {
						// Left walks the same order backwards: level 13 goes to bonus 2, bonus 0
						// goes to level 12, and level 0 wraps to level 53. Indices 13, 25 and 47
						// can only be regular levels, so they are tested before the bonus flag.
						int index = selectedLevel.index;
						if (index == 13) {
							selectSpecialLevel(2);
							updateCameraBounds();
						} else if (index == 25) {
							selectSpecialLevel(5);
							updateCameraBounds();
						} else if (index == 47) {
							selectSpecialLevel(8);
							updateCameraBounds();
						} else {
							if (!selectedLevel.bonus) {
								if (index == 0) {
									selectLevel(53);
									updateCameraBounds();
								} else {
									index--;
									selectLevel(index);
									updateCameraBounds();
								}
							} else {
								if (index == 0) {
									selectLevel(12);
									updateCameraBounds();
								} else if (index == 3) {
									selectLevel(24);
									updateCameraBounds();
								} else if (index == 6) {
									selectLevel(46);
									updateCameraBounds();
								} else {
									index--;
									selectSpecialLevel(index);
									updateCameraBounds();
								}
							}
						}
					}
				}
			} else {
				// With the panel open, focus moves between play, normal and hard; confirm acts on
				// the focused one, and cancel closes the panel and clears all three.
				if (input.confirm) {
					if (playButton.paused) {
						startLevel();
					} else if (normalButton.paused) {
						showNormalPrompt();
					} else if (hardButton.paused) {
						showHardPrompt();
					}
				}
				if (input.cancel) {
					detailPanel.visible = false;
					playButton.paused = false;
					normalButton.paused = false;
					hardButton.paused = false;
				}

				if (playButton.paused) {
					if (input.y != 0) {
						playButton.paused = false;
						normalButton.paused = true;
					}
				} else if (normalButton.paused) {
					if (input.y != 0) {
						playButton.paused = true;
						normalButton.paused = false;
					}
					// Sideways moves from normal to hard only when the hard button is not shown as
					// locked.
					if (input.x != 0) {
						if (!hardLockedButton.visible) {
							normalButton.paused = false;
							hardButton.paused = true;
						}
					}
				} else if (hardButton.paused) {
					if (input.y != 0) {
						playButton.paused = true;
						hardButton.paused = false;
					}
					if (input.x != 0) {
						hardButton.paused = false;
						normalButton.paused = true;
					}
				}
			}
		}

		// While dragging, finger movement is added to the scroll and clamped to the same ranges as
		// the camera target. The targets are set equal so easing does not pull back. Release ends
		// the drag and returns, so it is not read as a tap.
		if (dragging) {
			if (!activity.touchState.isPressed()) {
				dragging = false;
				return;
			} else {
				scrollY += activity.touchState.getPosition(0).y - activity.previousTouchState.getPosition(0).y;
				if (scrollY > activity.viewRect.y) {
					scrollY = activity.viewRect.y;
				} else if (scrollY < -activity.viewRect.y) {
					scrollY = -activity.viewRect.y;
				}
				scrollX += activity.touchState.getPosition(0).x - activity.previousTouchState.getPosition(0).x;
				if (scrollX < -1024) {
					scrollX = -1024;
				} else if (scrollX > 0) {
					scrollX = 0;
				}
				GameScene.translateTree(levelChooserRoot, scrollX, scrollY);
				targetScrollX = scrollX;
				targetScrollY = scrollY;
			}
		} else if (activity.touchState.isPressed() && !activity.previousTouchState.isPressed()) {
			// A drag starts once the touch is more than 10 pixels from where it went down.
			pressPoint.x = activity.touchState.getPosition(0).x;
			pressPoint.y = activity.touchState.getPosition(0).y;
		} else if (activity.touchState.isPressed() && activity.previousTouchState.isPressed() && !detailPanel.visible) {
			// Both points are shifted by the same scroll, so only the finger's travel remains.
			// Press (100,100) and now (107,108) gives length about 10.6, which starts a drag;
			// (106,108) gives exactly 10, which does not.
			touchPoint.y = activity.touchState.getPosition(0).y;
			touchPoint.y -= scrollY;
			touchPoint.x = activity.touchState.getPosition(0).x;
			touchPoint.x -= scrollX;
			touchStart.y = pressPoint.y;
			touchStart.y -= scrollY;
			touchStart.x = pressPoint.x;
			touchStart.x -= scrollX;

			touchPoint.subtract(touchStart);
			float length = touchPoint.length();
			if (Math.abs(length) > 10) {
				dragging = true;
			}
		} else if (!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
			// A release that was not a drag is a tap at the last pressed position.
			Vector2 point = activity.previousTouchState.getPosition(0);

			if (detailPanel.visible) {
				if (playButton.containsPoint(point.x, point.y)
						&& playButton.visible) {
					startLevel();
				} else if (normalButton.containsPoint(point.x, point.y)
						&& !selectedLevel.locked) {
					showNormalPrompt();
				} else if (hardButton.containsPoint(point.x, point.y)
						&& selectedLevel.completed) {
					showHardPrompt();
				} else {
					// A tap outside the panel's buttons closes it.
					detailPanel.visible = false;
				}
			} else if (menuButton.containsPoint(point.x, point.y)) {
				activity.setGameMode(GameMode.GMODE_MENU);
			} else if (shopButton.containsPoint(point.x, point.y)) {
				activity.setGameMode(GameMode.GMODE_SHOP);
			} else {
				// Each dot is hit-tested against a 100×100 square centred on the tap; a bonus-dot
				// hit is tested after and overrides a level hit. `selectedLevel` is nulled first,
				// so `updateMenuButtons` opens the panel only when a dot was hit.
				Level highlighted = selectedLevel;
				selectedLevel = null;
				for (int i = 0; i < 54; i++) {
					if (levelButtons[i].hitTestArea(point.x - 50,
							point.y - 50, 100, 100)) {
						selectLevel(i);
						break;
					}
				}
				for (int i = 0; i < 9; i++) {
					if (specialButtons[i].hitTestArea(point.x - 50,
							point.y - 50, 100, 100)) {
						selectSpecialLevel(i);
						break;
					}
				}
				updateMenuButtons();
				// After a miss the pad's left/right (which read selectedLevel) go on from the dot
				// that is still highlighted.
				if (selectedLevel == null) {
					selectedLevel = highlighted;
				}
			}
		}
		// Advances every marker's motion and animation, and collects inactive ones for removal.
		for (ShotSprite marker : markers) {
			marker.update(delta);
			marker.animation.advance(delta);
			if (!marker.active) {
				finishedMarkers.add(marker);
			}
		}
		for (ShotSprite s : finishedMarkers) {
			markers.remove(s);
		}
		finishedMarkers.clear();
	}

	/**
	 * Draws the scene, then the markers, then the blinking highlight, all shifted by the current
	 * scroll.
	 */
	public final void render(final Color rgb) {
		renderer.begin();
		levelChooserRoot.draw(rgb);

		for (ShotSprite marker : markers) {
			// Caps all four channels at the fade colour's alpha, so markers fade and darken with
			// the screen.
			if (marker.color.alpha > rgb.alpha) {
				marker.color.red = marker.color.green = marker.color.blue = marker.color.alpha = rgb.alpha;
			}

			touchPoint.x = marker.position.x + scrollX;
			touchPoint.y = marker.position.y + scrollY;

			renderer.draw(marker.animation.getCurrentFrame(), touchPoint,
					null, marker.color,
					marker.rotation, marker.origin, marker.scale,
					0);
		}
		// The highlight is hidden while the panel is open or the pad focuses menu or shop.
		if (!detailPanel.visible && !shopButton.paused
				&& !menuButton.paused) {
			touchPoint.x = dotHighlight.position.x + scrollX;
			touchPoint.y = dotHighlight.position.y + scrollY;
			renderer.draw(activeDotTexture, touchPoint,
					null, dotHighlight.color,
					dotHighlight.rotation, dotHighlight.origin, dotHighlight.scale,
					0);
		}
	}

	/**
	 * Builds the scene from `levelChooser.xml` and looks up widgets by name: level dots
	 * "level1".."level54" and bonus dots "levelSpecial1".."levelSpecial9". The HUD y values
	 * (coins, star, menu, shop) are recorded before being moved down by `viewRect.y`. It ends with
	 * `selectLevel(0)`, which needs `dotHighlight` and both button arrays, so they are created
	 * first.
	 */
	public final void load(SpriteCache cache) {
		levelChooserRoot = new GameScene(activity);

		levelChooserRoot.loadLayout("levelChooser.xml", 0, 0, 0, 0);

		coinsLabel = levelChooserRoot.findChild("coins");
		// Base y is stored before repositioning, so `repositionHud` adds `viewRect.y` to the
		// original instead of accumulating.
		coinsY = coinsLabel.y;

		starIcon = levelChooserRoot.findChild("iconStar");
		starIconY = starIcon.y;
		menuButton = (GameScene) levelChooserRoot.findChild("menu");

		menuButton.highlight = activity.btnLevelChooser;

		menuY = menuButton.y;

		touchPoint.x = coinsLabel.x;
		touchPoint.y = coinsY + activity.viewRect.y;
		coinsLabel.setPosition(touchPoint);

		touchPoint.x = starIcon.x;
		touchPoint.y = starIconY + activity.viewRect.y;
		starIcon.setPosition(touchPoint);

		touchPoint.x = menuButton.x;
		touchPoint.y = menuY + activity.viewRect.y;
		menuButton.setPosition(touchPoint);
		levelTitleText = levelChooserRoot.findChild("textMap");
		levelThumb = levelChooserRoot.findChild("levelthumb");
		wavesText = levelChooserRoot.findChild("textWaves");
		scoreText = levelChooserRoot.findChild("textScore");
		detailPanel = levelChooserRoot.findChild("detailPanel");
		closeButton = levelChooserRoot.findChild("close");

		shopButton = (GameScene) levelChooserRoot.findChild("shop");
		shopButton.highlight = activity.btnLevelChooser;
		shopOffsetY = shopButton.y;

		playButton = (GameScene) levelChooserRoot.findChild("play");
		playButton.highlight = activity.btnLevelChooser;

		touchPoint.x = shopButton.x;
		touchPoint.y = shopOffsetY + activity.viewRect.y;
		shopButton.setPosition(touchPoint);

		normalButton = (GameScene) levelChooserRoot.findChild("normal");
		normalButton.highlight = activity.btnDifficulty;

		normalButton.setSprite(cache.getTexture(activity.gfxRoot + "buttonNormal1.png"));
		normalButtonBackground = levelChooserRoot.findChild("normal0");
		normalButtonBackground.setSprite(cache.getTexture(activity.gfxRoot + "buttonNormal0.png"));
		hardButtonBackground = levelChooserRoot.findChild("hard0");
		hardButtonBackground.setSprite(cache.getTexture(activity.gfxRoot + "buttonHard0.png"));
		hardButton = (GameScene) levelChooserRoot.findChild("hard1");
		hardButton.highlight = activity.btnDifficulty;
		hardButton.setSprite(cache.getTexture(activity.gfxRoot + "buttonHard1.png"));

		hardLockedButton = levelChooserRoot.findChild("hardLocked");

		hardLockedButton.setSprite(cache.getTexture(activity.gfxRoot
				+ "buttonHardLocked.png"));

		activeDotTexture = cache.getTexture("gfx/levelDotActive.png");
		dotHighlight = new Particle(0.5f, 0);
		unlockedDotTexture = cache.getTexture("gfx/levelDotUnlocked.png");
		extraDotTexture = cache
				.getTexture("gfx/levelDotExtraUnlocked.png");
		lockedDotTexture = cache.getTexture("gfx/levelDotLocked.png");
		levelButtons = new GameScene[54];

		for (int i = 0; i < 54; i++) {
			levelButtons[i] = (GameScene) levelChooserRoot
					.findChild("level" + Integer.toString(i + 1));

		}

		specialButtons = new GameScene[9];

		for (int i = 0; i < 9; i++) {
			specialButtons[i] = (GameScene) levelChooserRoot
					.findChild("levelSpecial" + Integer.toString(i + 1));

		}
		// Coins show the shop screen's score as loaded here; this method is the only place in this
		// class that sets the text.
		coinsLabel.text = Integer.toString(activity.shopScreen.gamerScore);

		detailPanel.visible = false;
		selectLevel(0);
	}

	/**
	 * Releases each regular level's thumbnail through the activity's texture cache and nulls it,
	 * so the next selection reloads it. Bonus thumbnails are not touched here.
	 */
	public final void disposeLevelSprites() {
		for (int i = 0; i < 54; i++) {
			Level level = activity.levels[i];
			if (level.thumbnail != null) {
				level.activity.textures.releaseSprite(level.thumbnail);
			}
			level.thumbnail = null;
		}
	}

	/**
	 * Resets every dot from its level's locked flag, without the one-per-second reveal animation.
	 */
	public final void updateLevelDotTextures() {

		// This also overwrites the active sprite on the selected dot.
		for (int i = 0; i < 54; i++) {
			if (!activity.levels[i].locked) {
				levelButtons[i].setSprite(unlockedDotTexture);
			} else {
				levelButtons[i].setSprite(lockedDotTexture);
			}
		}

		for (int i = 0; i < 9; i++) {
			if (!activity.bonusLevels[i].locked) {
				specialButtons[i].setSprite(extraDotTexture);
			} else {
				specialButtons[i].setSprite(lockedDotTexture);
			}
		}
	}

	/**
	 * Recomputes the HUD y values from the stored bases plus the current `viewRect.y`, so repeated
	 * calls do not drift.
	 */
	public final void repositionHud() {
		touchPoint.x = shopButton.x;
		touchPoint.y = shopOffsetY + activity.viewRect.y;
		shopButton.setPosition(touchPoint);
		touchPoint.x = coinsLabel.x;
		touchPoint.y = coinsY + activity.viewRect.y;
		coinsLabel.setPosition(touchPoint);

		touchPoint.x = starIcon.x;
		touchPoint.y = starIconY + activity.viewRect.y;
		starIcon.setPosition(touchPoint);

		touchPoint.x = menuButton.x;
		touchPoint.y = menuY + activity.viewRect.y;
		menuButton.setPosition(touchPoint);
	}

}
