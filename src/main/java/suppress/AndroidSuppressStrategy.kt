/*
 * Adds a suppressed exception by calling Throwable.addSuppressed directly when the Android API
 * level is 19 or higher, and otherwise falls back to the reflective path in SuppressStrategy.
 */
package suppress

import android.annotation.SuppressLint

/**
 * A suppress strategy used on Android devices.
 * From API-19 Android devices natively support exception suppression and provides
 * [Throwable.addSuppressed] and [Throwable.getSuppressed].
 */
open class AndroidSuppressStrategy : SuppressStrategy() {

    private object SdkVersionHolder {

        /**
         * Reads SDK_INT by reflection, once, when the holder is first used; a failure or a
         * non-positive value yields null.
         */
        val sdkInt: Int? = try {
            @SuppressLint("PrivateApi")
            val cls: Class<*> = Class.forName("android.os.Build\$VERSION")
            val result = cls.getField("SDK_INT")[null]

            (result as? Int)?.takeIf { it > 0 }
        } catch (ex: Throwable) {
            null
        }
    }

    @Suppress("ReturnCount")
    private fun isSdkAtLeast(sdk: Int): Boolean {
        // An unknown level counts as new enough, so the direct call is used whenever SDK_INT
        // cannot be read.
        val sdkVersion = SdkVersionHolder.sdkInt ?: return true
        return sdkVersion >= sdk
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            (cause as java.lang.Throwable).addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
