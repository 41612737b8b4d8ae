/*
 * Animator listener that shows an overlay drawable on a circular-reveal view only while an
 * animation runs. onAnimationStart sets the stored drawable as the view's reveal overlay and
 * onAnimationEnd sets it to null. A cancelled animation also reports its end, so the overlay is
 * cleared in that case as well.
 */
package app.view.transform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;

import com.google.android.material.transformation.FabTransformationBehavior;

public class OverlayDrawableListener extends AnimatorListenerAdapter {

    public final CircularRevealWidget revealView;
    public final Drawable overlayDrawable;


    public OverlayDrawableListener(FabTransformationBehavior behavior, CircularRevealWidget revealView, Drawable overlayDrawable) {
        this.revealView = revealView;
        this.overlayDrawable = overlayDrawable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        revealView.setCircularRevealOverlayDrawable(null);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        revealView.setCircularRevealOverlayDrawable(overlayDrawable);
    }
}
