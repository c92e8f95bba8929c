package model;

/**
 * The campaign an ad belongs to; equal ids are the same campaign.
 */
public final class CampaignId {
    public final String value;

    public CampaignId(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CampaignId && value.equals(((CampaignId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
