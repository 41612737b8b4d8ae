/*
 * Empty subclass of RevealBase that adds nothing to it.
 */
package app.view.transform;

import app.view.reveal.RevealBase;

public class CircularRevealInfo extends RevealBase {
}
