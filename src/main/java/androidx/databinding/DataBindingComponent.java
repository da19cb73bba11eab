package androidx.databinding;

/**
 * The binding component that the data-binding compiler writes for an app; this app's layouts bind
 * no adapters of their own, so it has no members.
 */
public interface DataBindingComponent {
}
