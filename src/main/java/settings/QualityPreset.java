package settings;

/** Recording quality; the engine passes the index into values(). */
public enum QualityPreset {
    QUALITY_MATCH_SCREEN_SIZE,
    QUALITY_1080P,
    QUALITY_720P,
    QUALITY_480P
}
