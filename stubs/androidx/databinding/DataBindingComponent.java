/*
 * Stand-in for the androidx data-binding runtime's DataBindingComponent, which is not served as a library.
 */
package androidx.databinding;

/** Supplies binding adapter instances; the project's adapters are static, so it has no members. */
public interface DataBindingComponent {
}
