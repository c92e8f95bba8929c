package com.lanrodex.sdk.jni;

/**
 * Module functions of the voice SDK's native library.
 */
public class androidsdk {
  public static VxaRenderRoute vxa_get_current_render_route() {
    return VxaRenderRoute.swigToEnum(androidsdkJNI.vxa_get_current_render_route());
  }

  public static void vxa_recover_from_audio_interruption() {
    androidsdkJNI.vxa_recover_from_audio_interruption();
  }
}
