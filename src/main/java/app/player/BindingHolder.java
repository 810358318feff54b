/*
 * Pairs a data-binding layout with a view model and tracks whether that model is attached.
 * bindViewModel stores the model, calls bindData, then onAttached. The bound flag makes
 * onViewModelBound fire only once per model. onDetached, or a switch to a different model, runs
 * onViewModelUnbound first.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.CallSuper;

public abstract class BindingHolder<VB extends ViewDataBinding, VVM extends CommentAction> extends BaseCommentHolder {
    private boolean bound = false;

    private VB binding;
    private VVM viewModel;

    public BindingHolder(VB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public abstract void bindData(VB binding, VVM viewModel);

    public final void bindViewModel(VVM viewModel) {
        // A different model replaces a bound one only after the old one is detached. Rebinding the
        // same model skips this and just refreshes the views, since onAttached then finds bound
        // already true.
        if (bound && this.viewModel != viewModel) {
            onViewModelUnbound();
        }
        this.viewModel = viewModel;
        bindData(binding, viewModel);
        onAttached();
    }

    @Override
    public final void onAttached() {
        super.onAttached();
        if (!bound && viewModel != null) {
            bound = true;
            onViewModelBound();
        }
    }

    @CallSuper
    public void onViewModelBound() {
        if (viewModel != null) {
            viewModel.onAttach();
        }
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        if (bound) {
            onViewModelUnbound();
        }
    }

    @CallSuper
    public void onViewModelUnbound() {
        if (viewModel != null) {
            viewModel.onDetach();
        }
        // Once cleared, a later onAttached binds nothing until bindViewModel runs again. Overrides
        // must read getViewModel before calling super.
        viewModel = null;
        bound = false;
    }

    public final VB getBinding() {
        return binding;
    }

    public final VVM getViewModel() {
        return viewModel;
    }
}
