package ad.sdk;

/**
 * Puts a player's view into a host view.
 */
public class ViewBinder {
    public final PlayerController player;

    public ViewBinder(PlayerController player) {
        this.player = player;
    }

    /**
     * Adds the player below anything else in the host and starts loading its creative.
     */
    public void bind(AdHostView host) {
        ViewUtils.removeFromParent(player);
        host.addView(player, 0);
        player.load();
    }
}
