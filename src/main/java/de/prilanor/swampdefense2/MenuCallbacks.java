/*
 * Listener for menu buttons. create builds a MenuScreen, and onLoaded stores each loaded button in
 * the matching slot of the activity's menuScreen object, chosen by the button's name. onDrawn then
 * draws a pulsing additive highlight over any active button that has a highlight texture.
 */
package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.BlendMode;
import com.b.sprite.Color;
import com.b.sprite.GameActivity;
import com.b.sprite.Stage;
import com.b.sprite.Widget;

final class MenuCallbacks implements Stage
{
	MenuCallbacks(MenuScreen menuObject) {
	}
	
	public Widget create(GameActivity activity) {
		return new MenuScreen(activity);
	}
	
	public void onLoaded(final Widget widget) {

        String name = widget.name;
        MenuScreen menu = (MenuScreen)widget;
        // The slots live on the activity's menuScreen field, so every button loaded by this
        // listener is registered on that one shared object.
        ShopButton buttons = ((SwampDefense2Activity) widget.game).menuScreen;
        
        // Matching is exact and case-sensitive through compareTo; a null, empty or unknown name
        // stores nothing, and a repeated name replaces the button stored earlier.
        if (name != null && name.length() > 0) {
          if (name.compareTo( "play") == 0) buttons.playButton = menu;
          else if (name.compareTo( "shop") == 0) buttons.shopButton = menu;
          else if (name.compareTo( "highscore") == 0) buttons.highscoreButton = menu;
          else if (name.compareTo( "help") == 0) buttons.helpButton = menu;
          else if (name.compareTo( "moregames") == 0) buttons.moreGamesButton = menu;
          else if (name.compareTo( "soundon") == 0) buttons.musicOnButton = menu;
          else if (name.compareTo( "soundoff") == 0) buttons.musicOffButton = menu;
          else if (name.compareTo( "soundfx") == 0) buttons.soundOffOverlay = menu;
          else if (name.compareTo( "facebook") == 0) buttons.facebookButton = menu;
          else if (name.compareTo( "rate") == 0) buttons.rateButton = menu;
          else if (name.compareTo( "removeads") == 0) buttons.removeAdsButton = menu;
          else if (name.compareTo( "cloudconnect") == 0) buttons.cloudConnectButton = menu;
          else if (name.compareTo( "cloudload") == 0) buttons.cloudLoadButton = menu;
          else if (name.compareTo( "cloudsave") == 0) buttons.cloudSaveButton = menu;
        }
	}
	
	public void onDrawn(final Widget widget, final Color color) {
		MenuScreen screen = (MenuScreen)widget;
		
		if (screen != null && screen.active && screen.highlight != null) {
            // The blend factor rises with MenuScreen.time from 0 to 1, then falls back to 0 as
            // time goes from 1 to 2; for example, time 1.25 gives 0.75.
            Animation2.lerpColor(color, screen.activity.drawColor, MenuScreen.time > 1.0f ? 1.0f - (MenuScreen.time - 1.0f) : MenuScreen.time);
			// Centre the highlight on the sprite using the difference of half sizes: a sprite 64
			// wide with a highlight 80 wide shifts x by 32 minus 40, which is -8.
			screen.activity.drawPosition.x = screen.x + screen.positionX + (screen.sprite.halfWidth - screen.highlight.halfWidth);
			screen.activity.drawPosition.y = screen.y + screen.positionY + (screen.sprite.halfHeight - screen.highlight.halfHeight);
		    // The additive batch is begun and ended around this single highlight draw.
		    screen.activity.batch.begin(BlendMode.Additive);
		    // activeOffset is applied after centring, so it moves the highlight away from the
		    // sprite's centre.
		    screen.activity.drawPosition.x += screen.activeOffset.x;
		    screen.activity.drawPosition.y += screen.activeOffset.y;
		    screen.activity.batch.draw(screen.highlight, screen.activity.drawPosition, screen.activity.drawColor);
		    screen.activity.batch.end();
		}
	}

}
