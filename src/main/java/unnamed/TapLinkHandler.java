package unnamed;

/**
 * Callbacks for taps forwarded to a book page.
 */
public interface TapLinkHandler {

    /**
     * Invoked when an internal link tap is forwarded.
     * @param linkIndex Internal link index.
     * @return Value indicating if the tap was handled.
     */
    boolean onLocalLinkTapped(int linkIndex);

    /**
     * Invoked when a switch-by-tap gesture is forwarded.
     *
     * @return Value indicating if the tap was handled.
     */
    boolean onSwitchByTap();

}
