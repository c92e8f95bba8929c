package loaded;

/**
 * The slot an ad is loaded into; a restricted slot takes only slot configs that allow it.
 */
public class AdSlot {
    public final String slotId;
    public final boolean restricted;

    public AdSlot(String slotId, boolean restricted) {
        this.slotId = slotId;
        this.restricted = restricted;
    }
}
