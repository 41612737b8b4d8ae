/*
 * Invalidates the given view on every animation frame, so the view redraws with the current
 * animated values each time the ValueAnimator updates.
 */
package app.view.transform;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class RevealInvalidateListener
    implements ValueAnimator.AnimatorUpdateListener
{
    public final View view;

    public RevealInvalidateListener(FabTransformationBehavior behavior, View view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator paramValueAnimator)
    {
        this.view.invalidate();
    }
}
