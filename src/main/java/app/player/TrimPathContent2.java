/*
 * Lottie content for a trim path that holds its name, its type and three float keyframe
 * animations, start, end and offset, taken from a ShapeTrimPath. Each animation is passed to the
 * layer and observed by this object, so a value change in any of them is forwarded to every
 * listener added through addListener.
 */
package app.player;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.util.ArrayList;
import java.util.List;

public class TrimPathContent2 implements Content, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final ShapeTrimPath.Type type;
    private final BaseKeyframeAnimation<?, Float> start;
    private final BaseKeyframeAnimation<?, Float> end;
    private final BaseKeyframeAnimation<?, Float> offset;
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();

    public TrimPathContent2(com.airbnb.lottie.model.layer.a_2 layer, ShapeTrimPath trimPath) {
        name = trimPath.a();
        type = trimPath.b();

        start = trimPath.d().a();
        end = trimPath.c().a();
        offset = trimPath.e().a();

        layer.a(start);
        layer.a(end);
        layer.a(offset);

        // Listening to all three means a change in any one of them produces its own onValueChanged
        // call on each listener.
        start.addListener(this);
        end.addListener(this);
        offset.addListener(this);
    }

    @Override
    public void onValueChanged() {
        // Listeners are notified in the order they were added.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
    }

    @Override
    public String getName() {
        return name;
    }

    void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    ShapeTrimPath.Type getType() {
        return type;
    }

    public BaseKeyframeAnimation<?, Float> getStart() {
        return start;
    }

    public BaseKeyframeAnimation<?, Float> getEnd() {
        return end;
    }

    public BaseKeyframeAnimation<?, Float> getOffset() {
        return offset;
    }
}
