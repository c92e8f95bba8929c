/*
 * Wraps a native audio-bridge object, whose address is held in swigCPtr, and forwards each audio
 * control call (Bluetooth SCO, speakerphone, interruption and route listeners, processing mode) to
 * androidsdkJNI with that address and this object. Each forwarding method picks one of two native
 * entries by whether the runtime class is exactly IAndroidAudioBridge. swigCMemOwn records whether
 * this Java object must free the native one. delete frees it at most once and zeroes the address,
 * and finalize, swigRelease and swigDirectorDisconnect all end in delete. The public constructor
 * creates and owns a new native object, then registers this Java object with it through
 * director_connect.
 */
package com.lanrodex.sdk.jni;

public class IAndroidAudioBridge {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IAndroidAudioBridge(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so native code receives a zero address instead of a Java
   * exception being thrown here.
   */
  protected static long getCPtr(IAndroidAudioBridge obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to the caller and gives up ownership. Clearing swigCMemOwn before
   * delete means delete only zeroes swigCPtr and does not free the object the caller now holds. A
   * null argument returns 0, and a wrapper that does not own its memory throws.
   */
  protected static long swigRelease(IAndroidAudioBridge obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  public boolean connectBluetoothSco() {
    // An instance of exactly this class takes the plain native entry, and an instance of any
    // subclass takes the SwigExplicit entry; every forwarding method below uses the same test.
    return (getClass() == IAndroidAudioBridge.class) ? androidsdkJNI.IAndroidAudioBridge_connectBluetoothSco(swigCPtr, this) : androidsdkJNI.IAndroidAudioBridge_connectBluetoothScoSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  /**
   * Synchronized, so a direct call racing with finalize cannot free twice. Ownership is cleared
   * before the native delete, and the address is zeroed even when it was not owned, so later calls
   * pass 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        androidsdkJNI.delete_IAndroidAudioBridge(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void disconnectBluetoothSco() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothSco(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_disconnectBluetoothScoSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public void registerAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListener(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void registerAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListeners(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_registerAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void setAudioProcessingMode(VxaAudioProcessingMode mode) {
    // mode must not be null, because mode.swigValue() is called on both paths before anything
    // reaches native code.
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setAudioProcessingMode(swigCPtr, this, mode.swigValue()); else androidsdkJNI.IAndroidAudioBridge_setAudioProcessingModeSwigExplicitIAndroidAudioBridge(swigCPtr, this, mode.swigValue());
  }

  public void setSpeakerphoneEnabled(boolean enable) {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabled(swigCPtr, this, enable); else androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabledSwigExplicitIAndroidAudioBridge(swigCPtr, this, enable);
  }

  /**
   * Clears ownership first, so the following delete only zeroes the address and never frees the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Changes the local flag and the native side together, so a later delete will not free the
   * object.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    androidsdkJNI.IAndroidAudioBridge_change_ownership(this, swigCPtr, true);
  }

  public void unregisterAudioInterruptionListener() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListener(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioInterruptionListenerSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public void unregisterAudioRouteChangeListeners() {
    if (getClass() == IAndroidAudioBridge.class) androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListeners(swigCPtr, this); else androidsdkJNI.IAndroidAudioBridge_unregisterAudioRouteChangeListenersSwigExplicitIAndroidAudioBridge(swigCPtr, this);
  }

  public IAndroidAudioBridge() {
    // Native allocation and ownership come first because director_connect on the next line needs
    // the swigCPtr that this call sets.
    this(androidsdkJNI.new_IAndroidAudioBridge(), true);
    androidsdkJNI.IAndroidAudioBridge_director_connect(this, swigCPtr, true, true);
  }

}
