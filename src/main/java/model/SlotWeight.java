package model;

/**
 * How often a campaign is drawn for a slot, relative to the others.
 */
public class SlotWeight {
    public final CampaignId campaignId;
    public final int weight;

    public SlotWeight(CampaignId campaignId, int weight) {
        this.campaignId = campaignId;
        this.weight = weight;
    }
}
