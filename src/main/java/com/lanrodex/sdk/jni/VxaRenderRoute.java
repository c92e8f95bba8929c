/*
 * Enum-like set of audio output routes, each constant pairing a display name with an integer code
 * that swigValue returns and toString reports by name. swigToEnum maps a code back to its
 * constant. It first tries the array slot at that index and then scans the whole array, throwing
 * IllegalArgumentException if no constant has the code.
 */
package com.lanrodex.sdk.jni;

public final class VxaRenderRoute {
  public final static VxaRenderRoute Unknown = new VxaRenderRoute("Unknown", -1);
  public final static VxaRenderRoute Speakerphone = new VxaRenderRoute("Speakerphone", 0);
  public final static VxaRenderRoute BluetoothSCO = new VxaRenderRoute("BluetoothSCO", 1);
  public final static VxaRenderRoute BluetoothA2DP = new VxaRenderRoute("BluetoothA2DP", 2);
  public final static VxaRenderRoute Wired = new VxaRenderRoute("Wired", 3);
  public final static VxaRenderRoute Earpiece = new VxaRenderRoute("Earpiece", 4);
  public final static VxaRenderRoute USB = new VxaRenderRoute("USB", 5);
  public final static VxaRenderRoute HDMI = new VxaRenderRoute("HDMI", 6);
  public final int swigValue() {
    return swigValue;
  }
  public String toString() {
    return swigName;
  }
  /**
   * Because Unknown (-1) sits at index 0, every constant is one slot after its code, so the index
   * shortcut never matches here and the scan does the work. For example, 3 checks swigValues[3],
   * which is BluetoothA2DP with code 2, then the scan finds Wired. An input of 7 throws.
   */
  public static VxaRenderRoute swigToEnum(int swigValue) {
    VxaRenderRoute[] swigValues = VxaRenderRoute.swigValues;
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VxaRenderRoute swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VxaRenderRoute.class + " with value " + swigValue);
  }
  @SuppressWarnings("unused")
  private VxaRenderRoute(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }
  @SuppressWarnings("unused")
  private VxaRenderRoute(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }
  @SuppressWarnings("unused")
  private VxaRenderRoute(String swigName, VxaRenderRoute swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }
  /**
   * Listed in declaration order, which is the order the scan in swigToEnum checks.
   */
  private static VxaRenderRoute[] swigValues = { Unknown, Speakerphone, BluetoothSCO, BluetoothA2DP, Wired, Earpiece, USB, HDMI };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
