/*
 * Turns the cache document into a CacheState holding the ads, each campaign's availability time,
 * per-slot weights and the media config, every part optional in the JSON. CacheRefresher calls
 * parse with the fetch time, and EMPTY stands for the state before any fetch.
 */
package cache;

import com.five_corp.ad.internal.exception.AdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import base.AdInventory;
import config.MediaConfig;
import model.AdInfo;
import model.CampaignId;
import model.SlotWeight;

/**
 * One version of the ad cache: the media config (null until the cache is filled), the ads and when
 * it was fetched (epoch ms).
 */
public class CacheState {
    /**
     * No ads and no availability times, null slot weights and media config, and updatedAt 0.
     */
    public static final CacheState EMPTY = new CacheState(new AdInventory(Collections.<AdInfo>emptyList(),
            Collections.<CampaignId, Long>emptyMap(), null), null, 0L);

    public final AdInventory inventory;
    public final MediaConfig mediaConfig;
    public final long updatedAt;

    public CacheState(AdInventory inventory, MediaConfig mediaConfig, long updatedAt) {
        this.inventory = inventory;
        this.mediaConfig = mediaConfig;
        this.updatedAt = updatedAt;
    }

    /**
     * Reads the cache document (README, "Ad data").
     */
    public static CacheState parse(JSONObject json, long updatedAt) throws JSONException, AdException {
        List<AdInfo> ads = new ArrayList<>();
        JSONArray adArray = json.optJSONArray("ads");
        // A missing "ads" array gives an empty list, and one malformed entry throws, which fails
        // the whole parse.
        for (int i = 0; adArray != null && i < adArray.length(); i++) {
            ads.add(new AdInfo(adArray.getJSONObject(i)));
        }
        Map<CampaignId, Long> availableFrom = new HashMap<>();
        JSONObject times = json.optJSONObject("availableFrom");
        for (Iterator<String> it = times == null ? Collections.<String>emptyIterator() : times.keys(); it.hasNext(); ) {
            String campaign = it.next();
            // Each key of "availableFrom" is a campaign id with its epoch-ms time as the value; a
            // non-numeric value throws.
            availableFrom.put(new CampaignId(campaign), times.getLong(campaign));
        }
        // Stays null unless at least one slot key exists: {"s1": [{"campaignId": "c1", "weight":
        // 3}]} gives s1 → [c1 weight 3], while {} leaves null.
        Map<String, List<SlotWeight>> slotWeights = null;
        JSONObject weights = json.optJSONObject("slotWeights");
        for (Iterator<String> it = weights == null ? Collections.<String>emptyIterator() : weights.keys(); it.hasNext(); ) {
            String slotId = it.next();
            JSONArray entries = weights.getJSONArray(slotId);
            List<SlotWeight> list = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                list.add(new SlotWeight(new CampaignId(entry.getString("campaignId")), entry.getInt("weight")));
            }
            slotWeights = slotWeights == null ? new HashMap<String, List<SlotWeight>>() : slotWeights;
            slotWeights.put(slotId, list);
        }
        // Without a "media" object the config is null, as in EMPTY.
        JSONObject media = json.optJSONObject("media");
        return new CacheState(new AdInventory(ads, availableFrom, slotWeights), media == null ? null : new MediaConfig(media), updatedAt);
    }
}
