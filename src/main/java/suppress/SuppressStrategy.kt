/*
 * Attaches suppressed exceptions through a Throwable method found once by reflection and supplies
 * a Random instance; the file-level suppression lets it reach Kotlin's internal
 * FallbackThreadLocalRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package suppress

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

@Suppress("ConstructorParameterNaming")
open class SuppressStrategy {

  private object SuppressMethods {

    private val methods = Throwable::class.java.methods

    /**
     * Only an overload with a single Throwable parameter matches; when none is found,
     * addSuppressed does nothing.
     */
    val addSuppressedMethod: Method? = methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
    val getSuppressedMethod: Method? = methods.firstOrNull { it.name == "getSuppressed" }
  }

  fun createRandom(): Random = FallbackThreadLocalRandom()

  /**
   * Appends the specified exception to the exceptions that were suppressed
   * in order to deliver this exception.
   */
  @Suppress("TooGenericExceptionCaught")
  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    // Does nothing when the method was not found.
    SuppressMethods.addSuppressedMethod?.invoke(cause, exception)
  }
}
