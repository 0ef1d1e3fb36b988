/*
 * Marking the menu view clickable makes it consume the touches that land on it, so they stop there
 * instead of reaching views below.
 */
package west.view;

import android.app.Activity;
import android.view.View;

/**
 * The home screen's side menu, laid over the screen's content. The menu's layout holds its own
 * entries; the panel makes the menu take the touches that land on it, so while it is open they
 * don't reach the list underneath.
 */
public class MenuPanel {

    public MenuPanel(Activity activity, View menuView) {
        menuView.setClickable(true);
    }
}
