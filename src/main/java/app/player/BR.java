package app.player;

/**
 * The bindable property ids of the app's bindings, which the data binding compiler writes: _all
 * stands for every property; a part adds the ids its bindings notify. The ids that BindingIds
 * also names keep its values.
 */
public class BR {
    public static final int _all = 0;
    public static final int comment = 1;
    public static final int flag = 2;
    public static final int text = 3;
    public static final int followed = 4;
    public static final int data = 5;
    public static final int holder = 6;
    public static final int title = 7;
    public static final int viewModel = 8;
    public static final int item = 9;
}
