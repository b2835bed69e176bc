package de.prilanor.swampdefense2;

import android.content.Intent;
import android.net.Uri;

import com.b.sprite.Color;
import com.b.sprite.Position;
import com.b.sprite.Vector2;
import com.b.sprite.Widget;

/**
 * The main menu: its layout, its buttons (MenuCallbacks fills them in while the layout loads) and
 * what each button does when tapped or pressed on the pad.
 */
public final class ShopButton
{
	SwampDefense2Activity activity;
	MenuScreen menuLayout;
	Widget cloudText;
	MenuScreen playButton, shopButton, highscoreButton, helpButton, moreGamesButton, musicOnButton, musicOffButton,
		soundOffOverlay, facebookButton, rateButton, removeAdsButton, cloudConnectButton, cloudLoadButton, cloudSaveButton;

	/* pad focus order; soundOffOverlay lies on musicOnButton and is not focused by itself */
	private MenuScreen[] focusOrder;

	public ShopButton(final SwampDefense2Activity activity) {
		this.activity = activity;
	}

	public final void render(final Color color) {
		activity.batch.begin();
		menuLayout.draw(color);
	}

	public final void update(final float delta) {
		menuLayout.update(delta);
		// the purchase state is read (and restored) after the menu is built
		if (activity.disabled || activity.coinsPurchased)
			removeAdsButton.visible = false;
		if (focusOrder == null) {
			// Built on first update because the button fields are filled while the layout loads.
			focusOrder = new MenuScreen[] { playButton, shopButton, highscoreButton, helpButton, moreGamesButton,
					facebookButton, rateButton, removeAdsButton, musicOnButton, musicOffButton, cloudConnectButton,
					cloudLoadButton, cloudSaveButton };
		}
		// Back closes the game before any pad or touch input is looked at.
		if (activity.isBackTapped()) {
			activity.closeGame();
			return;
		}

		// Pad input takes the whole update, so a tap released in the same frame is not handled.
		Position input = activity.readInput(delta);
		if (input != null) {
			int focused = -1;
			// If several buttons are active, the last one in focus order wins.
			for (int i = 0; i < focusOrder.length; i++) {
				if (focusOrder[i].active) {
					focused = i;
				}
			}
			if (input.cancel) {
				activity.closeGame();
			} else if (input.confirm && focused != -1 && focusOrder[focused].visible) {
				press(focusOrder[focused]);
			} else if (input.x != 0 || input.y != 0) {
				// moves the focus to the next (right/down) or previous (left/up) visible button
				int step = (input.x > 0 || input.y > 0) ? 1 : -1;
				int next = focused;
				// Tries each button at most once, so the loop ends even when none is visible. With
				// nothing focused, right or down starts at index 0.
				for (int i = 0; i < focusOrder.length; i++) {
					next = (next + step + focusOrder.length) % focusOrder.length;
					if (focusOrder[next].visible) {
						break;
					}
				}
				if (focused != -1) {
					focusOrder[focused].active = false;
				}
				focusOrder[next].active = true;
			}
			return;
		}

		// a tap is handled on release, at the last touched position
		if (!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) {
			Vector2 point = activity.previousTouchState.getPosition(0);
			// Tested first because it lies on musicOnButton, which would otherwise take the tap.
			if (soundOffOverlay.visible && soundOffOverlay.containsPoint(point.x, point.y)) {
				press(soundOffOverlay);
				return;
			}
			for (int i = 0; i < focusOrder.length; i++) {
				if (focusOrder[i].visible && focusOrder[i].containsPoint(point.x, point.y)) {
					press(focusOrder[i]);
					return;
				}
			}
		}
	}

	private void press(final MenuScreen button) {
		if (button == playButton) {
			activity.setGameMode(GameMode.GMODE_LEVELCHOOSER);
		} else if (button == shopButton) {
			activity.setGameMode(GameMode.GMODE_SHOP);
		} else if (button == helpButton) {
			activity.setGameMode(GameMode.GMODE_HOWTOPLAY);
		} else if (button == highscoreButton) {
			// the leaderboard when signed in to the games service, else the own statistics screen
			if (activity.connected) {
				activity.showLeaderboard();
			} else {
				activity.setGameMode(GameMode.GMODE_STATISTICS);
			}
		} else if (button == moreGamesButton) {
			activity.openMarketPage();
		} else if (button == facebookButton) {
			activity.openProjectPage();
		} else if (button == rateButton) {
			// A failed store launch is ignored, and the game is still marked as rated.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.marketUrl)));
			} catch (Exception e) {
			}
			activity.ratedAlready = true;
			activity.saveGameState();
		} else if (button == removeAdsButton) {
			activity.buyProduct(activity.removeAdsId);
		} else if (button == cloudConnectButton) {
			// Sign-in is toggled on the UI thread.
			activity.runOnUiThread(new SignInToggleRunnable(activity));
		} else if (button == cloudLoadButton) {
			if (activity.hasApiClient()) {
				activity.showSaveProgress = true;
				activity.showSnapshots();
			}
		} else if (button == cloudSaveButton) {
			activity.saveRequested = true;
			activity.saveToCloud();
		} else if (button == musicOnButton || button == musicOffButton || button == soundOffOverlay) {
			toggleSound();
		}
	}

	/**
	 * Steps through the three sound states the menu shows: all on, music off (musicOffButton),
	 * all sound off (musicOnButton with soundOffOverlay), and back to all on.
	 */
	private void toggleSound() {
		// musicInterrupted set means all sound off; muted alone means music off; neither means all
		// on.
		if (activity.musicInterrupted) {
			activity.musicInterrupted = false;
			activity.muted = false;
		} else if (activity.muted) {
			activity.musicInterrupted = true;
		} else {
			activity.muted = true;
		}
		musicOffButton.visible = activity.muted && !activity.musicInterrupted;
		musicOnButton.visible = !musicOffButton.visible;
		soundOffOverlay.visible = activity.musicInterrupted;
		// Focus moves to whichever sound button is now visible, but only if one of them had focus.
		if (musicOffButton.active || musicOnButton.active) {
			musicOffButton.active = musicOffButton.visible;
			musicOnButton.active = musicOnButton.visible;
		}
		activity.saveConfig();
		if (activity.muted) {
			activity.pauseMusic();
		} else {
			activity.pauseMusic();
			activity.playMusic("menu");
			activity.resumeMusic();
		}
	}
}
