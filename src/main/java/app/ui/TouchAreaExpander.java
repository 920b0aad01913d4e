/*
 * Makes a whole container view pass its touches to an ImageButton by installing a TouchDelegate
 * over the container's hit rectangle. The rectangle reflects the view's current layout, so before
 * layout it is empty.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;

public class TouchAreaExpander implements Runnable {

    public final ImageButton button;
    public final View view;

    public TouchAreaExpander(BaseFragment baseFragment, View view2, ImageButton imageButton) {
        view = view2;
        button = imageButton;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        view.getHitRect(rect);
        view.setTouchDelegate(new TouchDelegate(rect, button));
    }
}
