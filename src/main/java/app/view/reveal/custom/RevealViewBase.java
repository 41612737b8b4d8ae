package app.view.reveal.custom;

/**
 * Base of the custom reveal view. Its subclass uses no member of it, so it declares none.
 */
public class RevealViewBase {
}
