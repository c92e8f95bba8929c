package common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import model.AdInfo;

/**
 * The ads fetched by {@link ad.sdk.AdLoader}, by slot id; a later fetch replaces the earlier ad.
 */
public class AdStorage {
    public final Map<String, AdInfo> ads = new ConcurrentHashMap<>();
}
