/*
 * When an animation ends, sets the reveal view's radius to Float.MAX_VALUE, the value
 * CircularRevealWidget uses as its invalid radius, so the view is drawn without circular clipping.
 * The RevealInfo is read, changed and passed back through setRevealInfo so the widget applies the
 * new radius.
 */
package app.view.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.circularreveal.CircularRevealWidget;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealEndListener extends AnimatorListenerAdapter
{
    public final CircularRevealWidget revealView;

    public RevealEndListener(FabTransformationBehavior behavior, CircularRevealWidget revealView) {
        this.revealView = revealView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        CircularRevealWidget.RevealInfo infoBounded = revealView.getRevealInfo();
        infoBounded.radius = Float.MAX_VALUE;
        revealView.setRevealInfo(infoBounded);
    }
}
