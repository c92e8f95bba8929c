package com.lanrodex.sdk.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the voice SDK's native library, which cannot be had here: its JNI class with the same
 * static methods, in Java instead of native ones. It hands out bridge handles and keeps the Java
 * bridge each handle's director is connected to; a plain call on a handle is the native side's
 * virtual call and reaches the Java override, an explicit call is the native base, which does
 * nothing. For the module calls it keeps the current render route and counts the recoveries.
 * Plain: no audio is produced.
 */
public class androidsdkJNI {
  /** The route the native side renders to (a VxaRenderRoute value). */
  public static volatile int renderRoute = VxaRenderRoute.Unknown.swigValue();
  /** How often vxa_recover_from_audio_interruption was called. */
  public static volatile int recoveries;

  private static final Map<Long, IAndroidAudioBridge> directors = new ConcurrentHashMap<>();
  private static long lastHandle;

  public static int vxa_get_current_render_route() { return renderRoute; }
  public static synchronized void vxa_recover_from_audio_interruption() { recoveries++; }

  public static synchronized long new_IAndroidAudioBridge() { return ++lastHandle; }
  public static void delete_IAndroidAudioBridge(long cPtr) { directors.remove(cPtr); }
  public static void IAndroidAudioBridge_director_connect(IAndroidAudioBridge self, long cPtr, boolean memOwn, boolean weakGlobal) { directors.put(cPtr, self); }
  public static void IAndroidAudioBridge_change_ownership(IAndroidAudioBridge self, long cPtr, boolean takeOrRelease) {}

  /** The Java bridge that overrides the native methods for this handle, or null. */
  private static IAndroidAudioBridge director(long cPtr) {
    IAndroidAudioBridge self = directors.get(cPtr);
    return self == null || self.getClass() == IAndroidAudioBridge.class ? null : self;
  }

  public static boolean IAndroidAudioBridge_connectBluetoothSco(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); return director != null && director.connectBluetoothSco(); }
  public static boolean IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) { return false; }
  public static void IAndroidAudioBridge_disconnectBluetoothSco(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.disconnectBluetoothSco(); }
  public static void IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) {}
  public static void IAndroidAudioBridge_registerAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.registerAudioInterruptionListener(); }
  public static void IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) {}
  public static void IAndroidAudioBridge_unregisterAudioInterruptionListener(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.unregisterAudioInterruptionListener(); }
  public static void IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) {}
  public static void IAndroidAudioBridge_registerAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.registerAudioRouteChangeListeners(); }
  public static void IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) {}
  public static void IAndroidAudioBridge_unregisterAudioRouteChangeListeners(long cPtr, IAndroidAudioBridge self) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.unregisterAudioRouteChangeListeners(); }
  public static void IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self) {}
  public static void IAndroidAudioBridge_setAudioProcessingMode(long cPtr, IAndroidAudioBridge self, int mode) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.setAudioProcessingMode(VxaAudioProcessingMode.swigToEnum(mode)); }
  public static void IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, int mode) {}
  public static void IAndroidAudioBridge_setSpeakerphoneEnabled(long cPtr, IAndroidAudioBridge self, boolean enable) { IAndroidAudioBridge director = director(cPtr); if (director != null) director.setSpeakerphoneEnabled(enable); }
  public static void IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(long cPtr, IAndroidAudioBridge self, boolean enable) {}
}
