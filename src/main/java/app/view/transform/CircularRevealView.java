/*
 * Empty subclass of RevealViewBase that adds no members of its own.
 */
package app.view.transform;

import app.view.reveal.custom.RevealViewBase;

public class CircularRevealView extends RevealViewBase {
}
