/*
 * Shows a popup listing the user's attention tags so the author in authorId can be added to the
 * checked ones, plus a second full-screen popup for naming a new tag. show() starts the tag
 * request, then builds the list popup with a spinner. TagListCallback fills TagAdapter when the
 * answer arrives, and TagAdapter reports each change in the selection count back so the finish
 * button's label follows it. Finish sends the selected tags through
 * AttentionHelper.addUsersToTags, and a newly created tag is appended already checked. Each of the
 * three request callbacks reports isCancel as true while loadingView is null, which holds until
 * show() inflates the layout for a non-null anchor.
 */
package tv.danmaku.bili.ui.video.player.endpage.attention;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.AnimationComposer;
import app.player.DensityUtils8;
import app.player.KeyboardUtils2;
import app.player.ShakeConfig;
import app.player.ShakeInterpolator;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.magicasakura.widgets.TintCheckBox;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionHelper;
import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionList;
import tv.danmaku.bili.ui.video.player.endpage.attention.api.AttentionTag;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.RecyclerView;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;

/* Popup for adding the followed author to attention tags */
class AttentionWindow implements OnClickListener {
	private PopupWindow tagPopup;
	private RecyclerView recyclerView;
	private TagAdapter adapter;
	private LoadingImageView loadingView;
	private TextView finishView;
	private String authorId;
	private JoinTagCallback joinCallback;
	private TagListCallback tagListCallback;
	private CreateTagCallback createTagCallback;
	private View anchorView;
	private PopupWindow folderPopup;
	private EditText folderNameInput;
	private OnNewFolderClickListener clickListener;
	private Context context;
	
	/**
	 * The three callbacks are created once here and reused for every request this window makes.
	 */
	AttentionWindow(Context context, String aid) {
		this.context = context;
		adapter = new TagAdapter();
		authorId = aid;
		joinCallback = new JoinTagCallback();
		createTagCallback = new CreateTagCallback();
		tagListCallback = new TagListCallback();
	}
	
	/**
	 * An empty authorId only shows a toast, so no request is sent and no popup appears. A null
	 * anchor still starts the tag request but builds and shows nothing.
	 */
	public void show(View anchor, PlayerScreenMode screenMode) {
		if (TextUtils.isEmpty(authorId)) {
			ToastHelper.showShort(getContext(), getContext().getString(R.string.endpage_illegal_authorid));
			return;
		}
		anchorView = anchor;
		loadTags();
		
		if (anchor != null) {
			LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
			View view = inflater.inflate(R.layout.bili_player_layout_author_attention, null);
			loadingView = (LoadingImageView) view.findViewById(R.id.loading_view);
					
			recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
			view.findViewById(R.id.cancel).setOnClickListener(this);
			finishView = (TextView) view.findViewById(R.id.finish);
			finishView.setOnClickListener(this);
			view.findViewById(R.id.new_folder).setOnClickListener(this);
			recyclerView.setLayoutManager(new LinearLayoutManager(anchor.getContext(), LinearLayoutManager.VERTICAL, false));
			// The count listener is attached only here because finishView exists only after the
			// layout is inflated.
			adapter.countListener = new TagCountListener();
			recyclerView.setAdapter(adapter);

			// The list popup is created once and reused. Each show() gives it a freshly inflated
			// content view, so loadingView, recyclerView and finishView always point at the newest
			// layout.
			if (tagPopup == null) {
				tagPopup = PlayerPopupHelper.createPopupWindow(screenMode);
				tagPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
			tagPopup.setContentView(view);
			tagPopup.setFocusable(true);
		}
		
		if (anchor != null) {
			// The popup is full height except in vertical fullscreen, where it is limited to 380
			// dp scaled for the screen density.
			int height = WindowManager.LayoutParams.MATCH_PARENT;
			if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) {
				int dp = (int) DensityUtils8.scaleByDensity(anchor.getContext(), 380);
				height = dp;
			}
            PlayerPopupHelper.showPopupWindowLimited(tagPopup, screenMode, anchor, height);
            // The spinner starts after the popup is shown; TagListCallback hides it when the tags
            // arrive or the request fails.
            showLoading();
		}
	}
	
	/**
	 * Clearing the adapter drops both the rows and the selection, so a later show() starts with
	 * nothing checked.
	 */
	public void dismiss() {
		if (adapter != null) {adapter.clear();}
		if (tagPopup != null) {tagPopup.dismiss();}
		if (folderPopup != null) {folderPopup.dismiss();}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.finish) {
			submitSelectedTags();
		} else if (id == R.id.cancel) {
			dismiss();
		} else if (id == R.id.new_folder) {
			// The folder popup is built on first use, and folderNameInput is assigned only there,
			// so this must run before the hint is set below.
			if (folderPopup == null) {
				createFolderPopup(view.getContext());
			}
			// Landscape gets the full hint text; any other orientation gets the short one.
			if (folderNameInput.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				folderNameInput.setHint(R.string.endpage_create_tag_hint);
			} else {
				folderNameInput.setHint(R.string.endpage_create_tag_hint_mini);
			}
			folderPopup.showAtLocation(anchorView, Gravity.TOP, 0, 0);
			folderNameInput.setText("");
			folderNameInput.requestFocus();
			// The keyboard is requested 100 ms later on the anchor's handler rather than at once,
			// after the popup has been shown and the input focused.
			Runnable action = new Runnable() {
				
				@Override
				public void run() {
					KeyboardUtils2.showSoftInput(anchorView.getContext(), folderNameInput, 0);
				}
			};
			anchorView.getHandler().postDelayed(action, 100l);
			if (clickListener != null) {
				clickListener.onNewFolderClick(view);
			}
		} else if (id == R.id.folder_finish) {
			// An empty name only shakes the input. Otherwise the name is stored on the callback
			// before the request so onSuccess can label the new row with it.
			String name = folderNameInput.getText().toString();
			if (TextUtils.isEmpty(name)) {
				bindInputWatcher();
			} else {
				createTagCallback.name = name;
				AttentionHelper.createTag(view.getContext(), name, createTagCallback);
			}
		} else if (id == R.id.new_folder_dimiss) {
			dismissFolderPopup();
		} else if (id == R.id.new_folder_dimiss_layout) {
			dismissFolderPopup();
		}
	}
	
	public void setListener(OnNewFolderClickListener listener) {
		this.clickListener = listener;
	}
	
	/**
	 * Plays a 500 ms shake animation on the name input; nothing else is bound.
	 */
	private void bindInputWatcher() {
		ShakeConfig sc = new ShakeConfig();
		AnimationComposer.with(sc).setDuration(500).setInterpolator(new ShakeInterpolator()).into(folderNameInput);
	}
	
	/**
	 * With no tag checked, finish just closes the window without a request; the count listener has
	 * relabelled the button for this case.
	 */
	private void submitSelectedTags() {
		Collection<AttentionTag> tags = adapter.getSelectedTags().values();
		int size = tags.size();
		if (size > 0) {
			AttentionHelper.addUsersToTags(getContext(), authorId, tags, joinCallback);
		} else {
			dismiss();
		}
	}
	
	private void dismissFolderPopup() {
		if (folderPopup != null && folderPopup.isShowing()) {
			folderPopup.dismiss();
		}
	}
	
	/**
	 * The folder popup covers the whole screen with a transparent background. Its finish button
	 * and both dismiss targets route back to this class's onClick.
	 */
	private void createFolderPopup(Context context) {
		folderPopup = new PopupWindow(anchorView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.bili_app_player_new_tag_folder, null);
		view.findViewById(R.id.folder_finish).setOnClickListener(this);
		view.findViewById(R.id.new_folder_dimiss).setOnClickListener(this);
		view.findViewById(R.id.new_folder_dimiss_layout).setOnClickListener(this);
		folderNameInput = (EditText) view.findViewById(R.id.input);
		folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		folderPopup.setOutsideTouchable(true);
		folderPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		folderPopup.setContentView(view);
		folderPopup.setFocusable(true);
		folderPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		folderPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
	}
	
	private void loadTags() {
		AttentionHelper.loadTags(getContext(), tagListCallback);
	}
	
	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startLoading();
		}
	}
	
	private void hideLoading() {
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the loading view visible if it is hidden, then switches it to the empty tip with the
	 * no-tags text.
	 */
	private void showEmptyState() {
		if (loadingView != null) {
			if (!loadingView.isShown()) {
				loadingView.setVisibility(View.VISIBLE);
			}
			loadingView.showEmptyTips();
			loadingView.setTipsText(R.string.endpage_empty_tag);
			loadingView.showEmptyTips();
		}
	}
	
	private Context getContext() {
		return context;
	}
	
	/**
	 * True when either list has at least one entry; for example, empty specials and tags [a] give
	 * true, and a null list gives false.
	 */
	private boolean hasTags(AttentionList list) {
		return list != null  && ((list.specials != null && list.specials.size() > 0) 
				|| (list.tags != null && list.tags.size() > 0));
	}
	
	private class TagListCallback extends ApiCallback<AttentionList> {
		@Override
		public boolean isCancel() {
			return loadingView == null;
		}

		@Override
		public void onSuccess(AttentionList list) {
			hideLoading();
			// An empty answer shows the empty tip and leaves the list with no rows.
			if (!hasTags(list)) {
				showEmptyState();
				adapter.setData(null);
			} else {
				adapter.setData(list);
			}
		}

		@Override
		public void onError(Throwable t) {
			Context context = loadingView.getContext();
			hideLoading();
			showEmptyState();
			adapter.setData(null);
			String message = t.getMessage();
			if (t instanceof BiliApiException && !TextUtils.isEmpty(message)) {
				ToastHelper.showShort(context, message);
			} else {
				ToastHelper.showShort(context, context.getString(R.string.endpage_get_tag_id_fail));
			}
		}
	}
	
	private class TagCountListener implements TagAdapter.OnCountChangedListener {
		
		@Override
		public void onCountChanged(int count) {
			// Zero checked tags shows the add-default label; one or more shows the finish label.
			if (count > 0) {
				finishView.setText(R.string.endpage_finish);
			} else {
				finishView.setText(R.string.endpage_add_default_tag);
			}
		}
	}
	
	/**
	 * On success it toasts and dismisses the window, which also clears the selection. On a
	 * BiliApiException with a message, two toasts follow: the server text and then the generic
	 * join failure.
	 */
	private class JoinTagCallback extends ApiCallback<Void> {
		@Override
		public boolean isCancel() {
			return loadingView == null;
		}

		@Override
		public void onSuccess(Void result) {
			ToastHelper.showShort(loadingView.getContext(), R.string.endpage_join_tag_suc);
			dismiss();
		}

		@Override
		public void onError(Throwable t) {
			Context context = loadingView.getContext();
			if (t instanceof BiliApiException) {
				String message = ((BiliApiException) t).getMessage();
				if (!TextUtils.isEmpty(message)) {
					ToastHelper.showShort(context, message);
				}
			}
			ToastHelper.showShort(context, R.string.endpage_join_tag_fail);
		}
	}
	
	/**
	 * name is set by onClick before each create request. The success body is a JSON string that
	 * must hold a non-empty "tagid".
	 */
	private class CreateTagCallback extends ApiCallback<String> {
		String name;
		
		@Override
		public boolean isCancel() {
			return loadingView == null;
		}
		
		@Override
		public void onSuccess(String tagId) {
			Context context = getContext();
			if (TextUtils.isEmpty(tagId)) {
				ToastHelper.showShort(context, context.getString(R.string.endpage_create_tag_fail));
				return;
			}
			// An unparsable or tagid-less body gets the same failure toast as an empty one.
			JSONObject json = JSONObject.parseObject(tagId);
			if (json == null || TextUtils.isEmpty(json.getString("tagid"))) {
				ToastHelper.showShort(context, context.getString(R.string.endpage_create_tag_fail));
				return;
			}
			ToastHelper.showShort(context, R.string.endpage_new_tag_suc);
			// The new row is appended checked and added to the selection, which updates the finish
			// label, and the list scrolls to that last row.
			adapter.addNewTag(name, json.getString("tagid"), true);
			recyclerView.smoothScrollToPosition(adapter.tags.size() - 1);
			hideLoading();
			dismissFolderPopup();
		}
		
		/**
		 * Uses the context of the current loadingView, not the window's stored context.
		 */
		Context getContext() {
			return loadingView.getContext();
		}

		@Override
		public void onError(Throwable t) {
			Context context = loadingView.getContext();
			hideLoading();
			// With no rows shown, the failure only shows the empty tip; with rows, a toast reports
			// it, using the server's message when one is given.
			if (adapter.tags == null || adapter.tags.size() <= 0) {
				showEmptyState();
				adapter.setData(null);
			} else {
				String message = t.getMessage();
				if (t instanceof BiliApiException && !TextUtils.isEmpty(message)) {
					ToastHelper.showShort(context, message);
				} else {
					ToastHelper.showShort(context, context.getString(R.string.endpage_create_tag_fail));
				}
			}
		}

	}
	
	public interface OnNewFolderClickListener {
		public void onNewFolderClick(View view);
	}
	
	/**
	 * tags holds the rows in display order, and selectedTags maps a tagid to each checked row.
	 * Every change to the selection reports the new map size to countListener.
	 */
	private static class TagAdapter extends android.support.v7.widget.RecyclerView.Adapter<TagViewHolder> implements OnClickListener {
		
		List<AttentionTag> tags;
		Map<String, AttentionTag> selectedTags;
		OnCountChangedListener countListener;
		
		TagAdapter() {
			tags = new ArrayList<AttentionTag>(2);
			selectedTags = new HashMap<String, AttentionTag>(1);
		}
		
		@Override
		public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return TagViewHolder.create(parent);
		}
		
		@Override
		public void onBindViewHolder(TagViewHolder holder, int position) {
			AttentionTag tag = tags.get(position);
			holder.itemView.setOnClickListener(this);
			holder.titleView.setText(tag.name);
			// The special description appears only on row 0 when that row is special; setData puts
			// the single special tag there.
			if (position == 0 && tag.isSpecial) {
				holder.specialView.setVisibility(View.VISIBLE);
				holder.specialView.setText(holder.specialView.getResources().getString(R.string.endpage_special_tag_discript));
			} else {
				holder.specialView.setVisibility(View.GONE);
			}
			// The row's position, checkbox and tag object are stored on the item view so the
			// shared onClick can find them, with the ids R.id.favoured and R.id.title used as tag
			// keys.
			holder.itemView.setTag(position);
			holder.itemView.setTag(R.id.favoured, holder.checkBox);
			holder.itemView.setTag(R.id.title, tag);
			
			// The checkbox state comes from selectedTags, so a recycled view shows only what is
			// really selected.
			AttentionTag ta = selectedTags.get(tag.tagid);
			holder.checkBox.setChecked(ta != null && ta.checked);
			holder.checkBox.setTag(tag);
		}
		
		@Override
		public int getItemCount() {
			return tags == null ? 0 : tags.size();
		}
		
		/**
		 * Clears first, then keeps only the first special tag, marked special, followed by all
		 * regular tags. For example, specials [s1, s2] and tags [a, b] give the rows s1, a, b.
		 */
		void setData(AttentionList list) {
			clear();
			if (list != null) {
				if (list.specials != null && list.specials.size() > 0) {
					AttentionTag t = list.specials.get(0);
					t.isSpecial = true;
					tags.add(t);
				}
				if (list.tags != null) {
					tags.addAll(list.tags);
				}
			}
			notifyDataSetChanged();
		}
		
		Map<String, AttentionTag> getSelectedTags() {
			return selectedTags;
		}
		
		/**
		 * The row is added with checked set to isAdd, and the selection map is updated to match
		 * before the count is reported.
		 */
		void addNewTag(String name, String tagId, boolean isAdd) {
			if (tags != null)  {
				AttentionTag t = new AttentionTag(tagId, name);
				t.checked = isAdd;
				tags.add(t);
				notifyItemInserted(tags.size() - 1);
				if (isAdd) {
					selectedTags.put(tagId, t);
				} else {
					selectedTags.remove(tagId);
				}
				if (countListener != null) {
					countListener.onCountChanged(selectedTags.size());
				}
			}
		}

		@Override
		public void onClick(View view) {
			TintCheckBox checkBox = (TintCheckBox) view.getTag(R.id.favoured);
			// The new state is the opposite of what the checkbox shows; the id is looked up from
			// the row position stored on the view.
			boolean checked = !checkBox.isChecked();
			AttentionTag tag = (AttentionTag) view.getTag(R.id.title);
			tag.checked = checked;
			String id = getTagId(((Integer) view.getTag()).intValue());
			if (checked) {
				selectedTags.put(id, tag);
			} else {
				selectedTags.remove(id);
			}
			checkBox.setChecked(checked);
			if (countListener != null) {
				countListener.onCountChanged(selectedTags.size());
			}
		}
		
		private String getTagId(int position) {
			AttentionTag tag =  tags.get(position);
			return tag == null ? null : tag.tagid;
		}
		
		interface OnCountChangedListener {
			public void onCountChanged(int count);
		}
		
		/**
		 * Neither collection is null after construction; no change is notified here, so the list
		 * updates on the next setData or insert.
		 */
		public void clear() {
			if (tags != null) {
				tags.clear();
			}
			if (selectedTags != null) {
				selectedTags.clear();
			}
		}
	}
	
	/**
	 * Holds the title, the special description and the checkbox of one tag row.
	 */
	private static class TagViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
		TextView titleView;
		TextView specialView;
		TintCheckBox checkBox;
		
		public static TagViewHolder create(ViewGroup parent) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext())
        			.inflate(R.layout.bili_player_author_attention_tag, parent, false));
        }

		TagViewHolder(View view) {
			super(view);
			titleView = (TextView) view.findViewById(R.id.title);
			specialView = (TextView) view.findViewById(R.id.text);
			checkBox = (TintCheckBox) view.findViewById(R.id.favoured);
		}
	}
}
