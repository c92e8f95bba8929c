package spec;

/**
 * A request for one ad for a slot.
 */
public class AdRequest {
    public final String slotId;

    public AdRequest(String slotId) {
        this.slotId = slotId;
    }
}
