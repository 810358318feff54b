/*
 * Full-screen dialog that hosts a topic selection view above a spacer whose tap dismisses the
 * dialog. The hosted view is either taken over from another dialog by the copy constructor or,
 * when none was given, created in onCreate as a default variant with an empty-topic entry, a white
 * input and a 50-character limit. A global layout listener on the window compares the visible
 * height between passes to notice the soft keyboard closing and then clears the input's focus.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TopicSelectDialog extends Dialog implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private TopicSelectView topicView;
    private FrameLayout topicContainer;
    private View spaceView;

    /**
     * The parent must already be created, since its container is used; the view is detached there
     * so this dialog can add it to its own container with its state and listener intact.
     */
    public TopicSelectDialog(TopicSelectDialog parent){
        this(parent.getContext());
        parent.topicContainer.removeView(parent.topicView);
        this.topicView = parent.topicView;
    }

    public TopicSelectDialog(Context context){
        super(context, R.style.LiveStreaming_Dialog_Fullscreen);
        // Static, recomputed on each construction as 75 dp converted to pixels.
        keyboardThreshold = DensityUtils.dpToPx(context,75f);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        getWindow().setWindowAnimations(R.style.LiveStreaming_topicSelectDialogAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_topic);
        initViews();

    }

    private void initViews(){
        spaceView = findViewById(R.id.space);
        spaceView.setOnClickListener(this);
        topicContainer = (FrameLayout) findViewById(R.id.topic_select_layout);
        if (topicView == null) {
            topicView = new DefaultTopicSelectView(getContext());
        }
        topicContainer.addView(topicView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        topicView.topicList.requestFocus();
    }


    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The hosted view must exist: before onCreate that holds only for a dialog built from a
     * parent.
     */
    public void setOnTopicChangedListener(TopicSelectView.OnTopicChangedListener listener){
        this.topicView.setTopicTextChangedListener(listener);
    }

    public Rect getVisibleRect(){
        Rect rect = new Rect();
        spaceView.getLocalVisibleRect(rect);
        return rect;
    }


    static class DefaultTopicSelectView extends TopicSelectView{
        public DefaultTopicSelectView(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            super.initViews();
            inputLayout.setBackground(new ColorDrawable(Color.WHITE));
            editText.setTextColor(getContext().getResources().getColor(R.color.blue_theme));

            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            editText.setFilters(filters);
        }

        @Override
        protected boolean hasEmptyTopic() {
            return true;
        }
    }

    private static int keyboardThreshold;
    private Rect visibleRect = new Rect();
    private int lastHeight;

    @Override
    public void onGlobalLayout() {
        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // Example: with a 150-pixel threshold, a height jump from 1000 to 1800 exceeds 1150 and
        // clears focus; the first pass only records a height because lastHeight is still 0.
        int currentHeight = visibleRect.height();
        // the visible area grew noticeably: the keyboard was hidden
        if (lastHeight != 0 && lastHeight + keyboardThreshold < currentHeight) {
            topicView.editText.clearFocus();
        }
        // Updated on shrinking too, so the next growth is measured from the keyboard-open height.
        lastHeight = currentHeight;
    }
}
