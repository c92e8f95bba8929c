/*
 * Holds one SDK configuration: a fixed app id, a test-mode switch, three targeting flags and a
 * content rating. The targeting flags may stay null, and their getters return UNSPECIFIED in that
 * case. copy, equals and hashCode all read the flags through those getters, so a null flag and an
 * explicit UNSPECIFIED copy, compare and hash alike. The deprecated extras set is neither copied
 * nor compared.
 */
package ad.sdk;

import java.util.EnumSet;

import rating.ContentRating;

public class AdConfig {
    public final String appId;
    public ContentRating contentRating;
    public boolean testMode = false;

    /**
     * {@link AdConfig}を構築する。
     */
    public AdConfig(String appId) {
        this.appId = appId;
        // contentRating starts as UNSPECIFIED, whereas the three targeting flags stay null until a
        // caller assigns them.
        this.contentRating = ContentRating.UNSPECIFIED;
    }

    public ContentRating getContentRating() {
        return contentRating;
    }

    public AdConfig copy() {
        AdConfig c = new AdConfig(appId);
        c.testMode = testMode;
        // Reading through the getters turns a null flag here into an explicit UNSPECIFIED on the
        // copy. extras is not carried over, so the copy starts with an empty set.
        c.targetType = getTargetType();
        c.targetGender = getTargetGender();
        c.ageRestriction = getAgeRestriction();
        c.contentRating = contentRating;
        return c;
    }

    /**
     * 年齢制限フラグ
     */
    public AgeRestriction ageRestriction;

    /**
     * 属性フラグ。未設定の場合は {@link TargetType#UNSPECIFIED}が適用される。
     */
    public TargetType targetType;

    /**
     * 視聴者の性別フラグ。未設定の場合は{@link TargetGender#UNSPECIFIED}が適用される。
     */
    public TargetGender targetGender;

    @Deprecated
    public EnumSet<Extra> extras = EnumSet.noneOf(Extra.class);

    /**
     * 設定済の属性flagを返す。未設定の場合は{@link TargetType#UNSPECIFIED}を返す。
     *
     * @return 設定済み属性flag
     */
    public TargetType getTargetType() { return targetType == null ? TargetType.UNSPECIFIED : targetType; }

    /**
     * 視聴者の設定済みの性別flagを返す。未設定の場合は {@link TargetGender#UNSPECIFIED}を返す。
     *
     * @return 設定済み性別flag
     */
    public TargetGender getTargetGender() { return targetGender == null ? TargetGender.UNSPECIFIED : targetGender; }

    /**
     * 設定済み年齢flag。未設定の場合は {@link AgeRestriction#UNSPECIFIED}を返す。
     *
     * @return 設定済み年齢flag
     */
    public AgeRestriction getAgeRestriction() { return ageRestriction == null ? AgeRestriction.UNSPECIFIED : ageRestriction; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AdConfig adConfig = (AdConfig) o;

        if (testMode != adConfig.testMode) return false;
        if (appId != null ? !appId.equals(adConfig.appId) : adConfig.appId != null) return false;
        // Enum constants are singletons, so != is enough, and going through the getters makes null
        // on one side equal to UNSPECIFIED on the other.
        if (getTargetType() != adConfig.getTargetType()) return false;
        if (getTargetGender() != adConfig.getTargetGender()) return false;
        if (getAgeRestriction() != adConfig.getAgeRestriction()) return false;
        return contentRating == adConfig.contentRating;
    }

    @Override
    public int hashCode() {
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (testMode ? 1 : 0);
        // Each flag contributes its int value through the getter, so a null flag hashes exactly
        // like UNSPECIFIED (value 0), matching equals.
        result = 31 * result + getTargetType().value;
        result = 31 * result + getTargetGender().value;
        result = 31 * result + getAgeRestriction().value;
        // A null contentRating is hashed as UNSPECIFIED, so this line never dereferences null.
        result = 31 * result + (contentRating == null ? ContentRating.UNSPECIFIED : contentRating).value;
        return result;
    }
}
