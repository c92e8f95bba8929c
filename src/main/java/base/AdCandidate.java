package base;

/**
 * A cached ad considered for a slot: available from {@link #availableFrom} (epoch ms), drawn with
 * {@link #weight}.
 */
public class AdCandidate {
    public final ResolvedAd resolved;
    public final long availableFrom;
    public final int weight;

    public AdCandidate(ResolvedAd resolved, long availableFrom, int weight, boolean deliverable) {
        this.resolved = resolved;
        this.availableFrom = availableFrom;
        this.weight = weight;
    }
}
