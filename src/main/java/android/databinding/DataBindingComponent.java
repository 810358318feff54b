package android.databinding;

/**
 * The app's binding component, which the data binding compiler writes: a getter for each binding
 * adapter that needs an instance. The app's binding adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
