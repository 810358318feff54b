package app.player;

import android.content.Context;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;

/** Hands each image view its own ControllerBuilder over Fresco's drawee controllers. */
public class ControllerBuilderSupplier implements Supplier<ControllerBuilder> {
    private final PipelineDraweeControllerBuilderSupplier draweeSupplier;

    public ControllerBuilderSupplier(Context context) {
        draweeSupplier = new PipelineDraweeControllerBuilderSupplier(context);
    }

    @Override
    public ControllerBuilder get() {
        return new ControllerBuilder(draweeSupplier.get());
    }
}
