package app.view.reveal;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Material's circular reveal widget under the name the transform listeners use; RevealInfo,
 * getRevealInfo, setRevealInfo and setCircularRevealOverlayDrawable are inherited from it.
 */
public interface RevealWidget extends CircularRevealWidget {
}
