/*
 * Mirrors a native enum as a typed class. Each constant pairs a name with the integer passed
 * across the native boundary, and swigToEnum maps such an integer back to its constant.
 */
package com.lanrodex.sdk.jni;

/**
 * Typed enumeration of native audio processing modes: Normal for media playback, Communication
 * for voice chat.
 */
public final class VxaAudioProcessingMode {
  public final static VxaAudioProcessingMode Normal = new VxaAudioProcessingMode("Normal", 0);
  public final static VxaAudioProcessingMode Communication = new VxaAudioProcessingMode("Communication", 1);
  public final int swigValue() {
    return swigValue;
  }
  public String toString() {
    return swigName;
  }
  /**
   * Tries the value as an array index first, so swigToEnum(1) returns Communication directly. If
   * that fails it scans every constant, and an unmatched value such as 5 throws
   * IllegalArgumentException.
   */
  public static VxaAudioProcessingMode swigToEnum(int swigValue) {
    VxaAudioProcessingMode[] swigValues = VxaAudioProcessingMode.swigValues;
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VxaAudioProcessingMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VxaAudioProcessingMode.class + " with value " + swigValue);
  }
  private VxaAudioProcessingMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
  }
  /**
   * Static fields initialise in text order, so this array must come after both constants; declared
   * earlier, it would hold nulls.
   */
  private static VxaAudioProcessingMode[] swigValues = { Normal, Communication };
  private final int swigValue;
  private final String swigName;
}
