/*
 * Makes a whole container view pass its touches to a TextView by installing a TouchDelegate over
 * the container's hit rectangle. The rectangle reflects the view's current layout, so before
 * layout it is empty.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

public class TextTouchAreaExpander implements Runnable {

    public final TextView textView;
    public final View view;

    public TextTouchAreaExpander(BaseFragment baseFragment, View view2, TextView textView2) {
        view = view2;
        textView = textView2;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        view.getHitRect(rect);
        view.setTouchDelegate(new TouchDelegate(rect, textView));
    }
}
