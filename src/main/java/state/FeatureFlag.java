/*
 * Two-state switch used for each user-facing flag that AdState keeps.
 */
package state;

public enum FeatureFlag {
    ENABLED,
    DISABLED
}
