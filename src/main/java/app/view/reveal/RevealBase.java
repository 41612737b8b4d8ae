/*
 * Lets code create Material reveal info without arguments; the centre and radius stay 0 until set.
 */
package app.view.reveal;

import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * Material's reveal info (centre and radius) with a public no-argument constructor, which starts
 * with all three values at 0 like the library's own.
 */
public class RevealBase extends CircularRevealWidget.RevealInfo {

    public RevealBase() {
        super(0f, 0f, 0f);
    }
}
