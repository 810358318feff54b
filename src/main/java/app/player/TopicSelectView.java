/*
 * Lets the user pick a topic from a list loaded over the network or type a custom one that an API
 * check must accept, and reports the chosen text to one listener. The choice is kept as an index:
 * list positions from 0, -1 for the custom input and -2 for none. selectTopic changes it and
 * redraws the old and new entries, then dispatchTopic turns the index into a string. Subclasses
 * can add an empty-topic entry at position 0 through hasEmptyTopic and restyle by overriding
 * initViews. The last custom topic dispatched is saved and put back into the input on the next
 * construction.
 */
package app.player;

import com.bilibili.okretro.ApiCallback;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.bilibililive.api.entity.LiveTopicList;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;

import java.util.ArrayList;
import java.util.List;

public class TopicSelectView extends FrameLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    protected RecyclerView topicList;
    protected ProgressBar loading;

    protected View inputLayout;
    protected ImageView icon;
    protected EditText editText;
    protected ProgressBar checkProgress;
    protected View touchBlocker;

    // -1: the custom topic from the input field, -2: nothing selected
    private int selectedIndex;
    private TopicAdapter adapter;
    private OnTopicChangedListener topicListener;
    private TopicPrefs prefs;


    public TopicSelectView(Context context) {
        this(context,null);
    }

    public TopicSelectView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Order matters: views are looked up only after the layout is inflated, and loadTopics needs
     * the adapter, the input and the prefs set up by the two calls before it.
     */
    public TopicSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_topic_select,this);

        setupPrefs();
        initViews();
        loadTopics();
    }

    private void setupPrefs(){
        prefs = new TopicPrefs(getContext());
        // With an empty-topic entry the starting choice is that entry at 0; otherwise nothing is
        // selected.
        selectedIndex = hasEmptyTopic() ? 0 : -2;
    }

    /**
     * Overrides must call this first, because the fields they restyle are assigned here.
     */
    protected void initViews(){
        topicList = (RecyclerView) findViewById(R.id.recycler_view);
        loading = (ProgressBar) findViewById(R.id.progress_bar);

        inputLayout = findViewById(R.id.input_layout);
        icon = (ImageView) findViewById(R.id.icon);
        editText = (EditText) findViewById(R.id.edit);
        checkProgress = (ProgressBar) findViewById(R.id.check_topic_progress);

        touchBlocker = findViewById(R.id.touch_blocker);

        editText.setOnEditorActionListener(this);
        // onClick acts only for the input layout, so taps on the blocker are swallowed while it is
        // shown.
        touchBlocker.setOnClickListener(this);
        inputLayout.setOnClickListener(this);

        topicList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TopicAdapter();
        topicList.setAdapter(adapter);
    }

    /**
     * Called from the constructor before subclass fields are initialized, so overrides must answer
     * without instance state.
     */
    protected boolean hasEmptyTopic(){
        return false;
    }

    public void setTopicTextChangedListener(OnTopicChangedListener listener){
        this.topicListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_layout) {
            submitCustomTopic();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the done action or an Enter key-down; returning true marks the event consumed.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            submitCustomTopic();
            return true;
        }
        return false;
    }

    private void submitCustomTopic(){
        // Only empty text is rejected here; text of spaces passes and is trimmed to an empty topic
        // later in dispatchTopic.
        if (!TextUtils.isEmpty(editText.getText())) {
            checkProgress.setVisibility(View.VISIBLE);
            // The blocker and spinner stay shown until the check answers, covering the view
            // against further taps.
            touchBlocker.setVisibility(View.VISIBLE);
            LiveStreamApi.getInstance().checkTopic(editText.getText().toString(), new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void rsp) {
                    touchBlocker.setVisibility(View.INVISIBLE);
                    checkProgress.setVisibility(View.INVISIBLE);
                    selectTopic(-1);
                }

                @Override
                public boolean isCancel() {
                    // Callbacks are dropped once the view is detached; isAttachedToWindow exists
                    // only from KitKat, so older devices never cancel.
                    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isAttachedToWindow());
                }

                @Override
                public void onError(Throwable e) {
                    touchBlocker.setVisibility(View.INVISIBLE);
                    checkProgress.setVisibility(View.INVISIBLE);
                    showError(e.getMessage());
                }
            });
            editText.clearFocus();
            KeyboardUtils.hideKeyboard(editText);
        } else {
            ToastHelper.showShort(getContext(),R.string.please_input_custom_topic);
        }
    }

    private void showError(String err){
        ToastHelper.showShort(getContext(),err);
        // Example: a rejected custom topic that was selected falls back to 0 when there is an
        // empty-topic entry, else to -2, and the fallback is dispatched; if the custom topic was
        // not selected, the selection is left alone.
        if (selectedIndex == -1) {
            selectTopic(hasEmptyTopic() ? 0 : -2);
        }
    }

    private void loadTopics(){
        LiveStreamApi.getInstance().fetchTopicList(new ApiCallback<LiveTopicList>() {
            @Override
            public void onSuccess(@Nullable LiveTopicList liveTopicList) {
                adapter.topics.clear();
                if (hasEmptyTopic()) {
                    // The empty-topic entry goes first, so server topics start at position 1 in
                    // that case.
                    adapter.topics.add(getContext().getString(R.string.topic_empty));
                }
                if (liveTopicList != null) {
                    adapter.topics.addAll(liveTopicList.topicList);
                }
                loading.setVisibility(View.INVISIBLE);
                topicList.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                // On error only the spinner is hidden; the list keeps whatever visibility the
                // layout gave it.
                loading.setVisibility(View.INVISIBLE);
            }
        });

        // Runs at once rather than in the callback, restoring the saved custom topic with the
        // cursor at its end.
        editText.setText(prefs.getCustomTopic());
        editText.setSelection(editText.getText().length());
    }

    private void selectTopic(int index){
        // Re-picking the custom input dispatches again, since its text may have changed;
        // re-picking the same list entry does nothing.
        if (selectedIndex == index){
            if (selectedIndex == -1) {
                dispatchTopic(selectedIndex);
            }
        }else {
            int oldSelectedIndex = selectedIndex;
            selectedIndex = index;
            // Both entries are redrawn after the index changes, because drawing reads
            // selectedIndex.
            refreshItem(oldSelectedIndex);
            refreshItem(selectedIndex);
            dispatchTopic(selectedIndex);
        }
    }

    private void refreshItem(int index){
        // -2 has no row to redraw; -1 toggles the check icon beside the input.
        if (index == -2) {
            return;
        }
        if (index == -1) {
            icon.setVisibility(selectedIndex == -1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            adapter.notifyItemChanged(index);
        }
    }

    private void dispatchTopic(int topicIndex){
        String topic;
        // The empty-topic entry and the no-selection state both send an empty string.
        if ((hasEmptyTopic() && topicIndex == 0) || topicIndex == -2) {
            topic = "";
        } else if (topicIndex == -1) {
            topic = editText.getText().toString().trim();
            // The trimmed text is written back to the field and saved, so it reappears next time.
            editText.setText(topic);
            prefs.setCustomTopic(topic);
        }else {
            topic = adapter.topics.get(topicIndex);
        }

        // A listener must be set before any selection is dispatched.
        topicListener.onTopicChanged(topic);
    }

    public interface OnTopicChangedListener{
        void onTopicChanged(String topic);
    }


    class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder>{
        private List<String> topics;

        public TopicAdapter(){
            topics = new ArrayList<>();
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeId) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_item,parent,false);
            return new TopicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int pos) {
            String topic = topics.get(pos);
            // The row at selectedIndex gets the check icon and the highlight text color; other
            // rows get white text and no icon.
            holder.checkIcon.setVisibility(pos == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            holder.nameText.setText(topic);
            holder.nameText.setTextColor(pos == selectedIndex ? 0xff00bcff : 0xffffffff);
        }

        @Override
        public int getItemCount() {
            return topics == null ? 0 : topics.size();
        }


        class TopicViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            ImageView checkIcon;
            TextView nameText;

            public TopicViewHolder(View view) {
                super(view);
                checkIcon = (ImageView) view.findViewById(R.id.icon);
                nameText = (TextView) view.findViewById(R.id.text);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                // NO_POSITION means the row is mid-update and has no current position; such taps
                // are ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    selectTopic(pos);
                }
            }
        }
    }

}
