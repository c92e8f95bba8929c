package state;

/**
 * The user-facing flags of an ad: sound, privacy, custom tabs for click-through, opt-out.
 */
public class AdState {
    public final FeatureFlag sound;
    public final FeatureFlag privacy;
    public final FeatureFlag clickThroughCustomTabs;
    public final FeatureFlag optOut;
    /**
     * The privacy check is on; error beacons carry it as "chk".
     */
    public final boolean checkEnabled;

    public AdState(FeatureFlag sound, FeatureFlag privacy, FeatureFlag clickThroughCustomTabs, FeatureFlag optOut) {
        this.sound = sound;
        this.privacy = privacy;
        this.clickThroughCustomTabs = clickThroughCustomTabs;
        this.optOut = optOut;
        this.checkEnabled = privacy == FeatureFlag.ENABLED;
    }

    public boolean isSoundEnabled() {
        return sound == FeatureFlag.ENABLED;
    }
}
