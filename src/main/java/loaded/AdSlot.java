package loaded;

import ad.sdk.AdFormat;

/**
 * The slot an ad is loaded into; a restricted slot takes only slot configs that allow it.
 */
public class AdSlot {
    public final String slotId;
    public final AdFormat format;
    public final boolean restricted;

    public AdSlot(String slotId, AdFormat format, boolean restricted) {
        this.slotId = slotId;
        this.format = format;
        this.restricted = restricted;
    }
}
