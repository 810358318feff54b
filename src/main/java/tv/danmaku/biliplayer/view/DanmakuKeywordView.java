/*
 * Shows the user's blocked danmaku keywords in a two-column grid, with an empty-state text when
 * there are none, and lets the user delete a keyword or retry one that has not been synced. The
 * host passes the list to setKeywords and attaches the root view it returns; addKeyword,
 * deleteKeyword and syncKeywords then edit that same list in place and notify the adapter. All
 * network work goes through the KeywordListener. This view only records in mSyncingKeywords which
 * keywords are in flight, and bindKeyword reads that set to show either a spinning "syncing" state
 * or a "sync failed" retry state.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AppResources14;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class DanmakuKeywordView {
	private KeywordListener mListener;

	private View mRootView;
	private RecyclerView mKeywordsList;
	private TextView mEmptyView;

	/**
	 * After setKeywords this is the caller's own list object, so adds and removes made here also
	 * change the caller's list.
	 */
	private List<UserKeywordItem> mKeywords;

	private KeywordAdapter mKeywordAdapter;
	/**
	 * Holds the items that syncKeywords handed to the listener and that have not yet reported a
	 * result; it is created lazily on the first batch sync.
	 */
	private List<UserKeywordItem> mSyncingKeywords;

	private PlayerAdapter mHost;

	/**
	 * Rebinds every row so the retry labels match the current mSyncingKeywords. Each sync callback
	 * removes any pending copy before posting it with a one-second delay, so a burst of results
	 * causes one rebind, one second after the last result.
	 */
	private Runnable mNotifyRunnable = new Runnable() {
		@Override
		public void run() {
			if(mKeywordAdapter != null){
				mKeywordAdapter.notifyItemRangeChanged(0, mKeywords.size());
			}
		}
	};

	public void setEmptyText(@StringRes int resId) {
		if(mEmptyView != null){
			mEmptyView.setText(resId);
		}
	}

	public DanmakuKeywordView(@NonNull Context context, ViewGroup parent, KeywordListener listener, PlayerAdapter host) {
		// The layout is inflated with attachToRoot false, so the caller adds the returned view to
		// its own hierarchy.
		mRootView = LayoutInflater.from(context).inflate(AppResources14.Layouts.bili_app_layout_danmaku_keywords, parent, false);

		mKeywordsList = (RecyclerView) mRootView.findViewById(AppResources14.Ids.keywords_list);
		mEmptyView = (TextView) mRootView.findViewById(AppResources14.Ids.emptyView);

		mKeywords = new ArrayList<>();

		mListener = listener;
		mHost = host;

		setupRecyclerView();
	}

	/**
	 * Keeps the given reference rather than copying it, then rebinds everything and updates the
	 * empty state before handing back the root view.
	 */
	public View setKeywords(@NonNull List<UserKeywordItem> keywords){
		mKeywords = keywords;
		refresh();
		return mRootView;
	}

	public void addKeyword(UserKeywordItem keywordItem){
		// Null items and items with empty text are ignored, so the list never gains a blank chip
		// this way.
		if(keywordItem != null && !TextUtils.isEmpty(keywordItem.keywordText)){
			mKeywords.add(0, keywordItem);

			notifyKeywordInserted(0);
			// The new item sits at index 0, so scrolling to the top keeps it visible after the
			// insert.
			mKeywordsList.scrollToPosition(0);
			updateEmptyState();
		}
	}

	/**
	 * After the insert every later row has a new index, so the range from position to the end is
	 * also rebound. For example, inserting at 0 into a list that now holds 4 items rebinds the
	 * range (0, 4).
	 */
	public void notifyKeywordInserted(int position){
		if(mKeywords != null && position >=0 && position < mKeywords.size()){
			mKeywordAdapter.notifyItemInserted(position);
			mKeywordAdapter.notifyItemRangeChanged(position, mKeywords.size() - position);
		}
	}

	public void refresh() {
		if(mKeywordAdapter != null){
			mKeywordAdapter.notifyDataSetChanged();
		}

		updateEmptyState();
	}

	/**
	 * Batch sync: does nothing when the list is empty or no listener is set; otherwise it gathers
	 * every keyword still carrying the pending id and sends them to the listener in a single call.
	 */
	public void syncKeywords(Context context) {
		if(mKeywords == null || mKeywords.isEmpty() || mListener == null){
			return;
		}

		if(mSyncingKeywords == null){
			// The same list is passed to the listener and is then changed by the callbacks; a
			// copy-on-write list lets any iteration already in progress keep its snapshot while
			// items are removed.
			mSyncingKeywords = new CopyOnWriteArrayList<>();
		}
		mSyncingKeywords.clear();
		for(int i = 0; i< mKeywords.size(); i++){
			UserKeywordItem item = mKeywords.get(i);
			// keywords that still need syncing carry this id
			if(item.keywordId == -2024L){
				mSyncingKeywords.add(item);
			}
		}

		// Rebinding before the listener is called makes every gathered row show the spinning
		// "syncing" state at once.
		refresh();

		if(!mSyncingKeywords.isEmpty()){
			mListener.syncKeywords(mSyncingKeywords, new KeywordBlockManager.BatchAddCallback() {
				@Override
				public void onBatchDone(int succNum, int failNum) {
					// Whatever was not reported one by one leaves the syncing set here, so those
					// rows fall back to the "sync failed" retry state at the next rebind.
					mSyncingKeywords.clear();

					if(mKeywordsList != null){
						mKeywordsList.removeCallbacks(mNotifyRunnable);
						mKeywordsList.postDelayed(mNotifyRunnable, 1000);
					}
				}

				@Override
				public void onAddSucceeded(UserKeywordItem itemBlock) {
					// Removing the item takes its row out of the syncing state; the debounced
					// rebind then redraws it from the item's current id.
					mSyncingKeywords.remove(itemBlock);

					if(mKeywordsList != null){
						mKeywordsList.removeCallbacks(mNotifyRunnable);
						mKeywordsList.postDelayed(mNotifyRunnable, 1000);
					}
				}

				@Override
				public void onAddFailed(int errorCode, String errorMsg, UserKeywordItem itemBlock) {
					mSyncingKeywords.remove(itemBlock);

					if(mKeywordsList != null){
						mKeywordsList.removeCallbacks(mNotifyRunnable);
						mKeywordsList.postDelayed(mNotifyRunnable, 1000);
					}
				}
			});
		}
	}

	/**
	 * Builds a two-column grid. The adapter and the spacing decoration exist only if the layout
	 * contains the list view.
	 */
	private void setupRecyclerView() {
		if(mKeywordsList != null){
			Context context = mKeywordsList.getContext();

			GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
			mKeywordsList.setLayoutManager(layoutManager);

			mKeywordAdapter = new KeywordAdapter();

			mKeywordsList.setAdapter(mKeywordAdapter);

			mKeywordsList.addItemDecoration(new KeywordItemDecoration());
		}
	}

	/**
	 * Toggles between the list and the empty text. The list becomes INVISIBLE rather than GONE,
	 * while the empty text becomes GONE when items exist.
	 */
	private void updateEmptyState(){
		if(mKeywords == null || mKeywords.isEmpty()){
			mKeywordsList.setVisibility(View.INVISIBLE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mKeywordsList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the row at once without waiting for the server. The listener gets the position and
	 * the item before the local removal, so both still refer to the state the user tapped on.
	 */
	private void deleteKeyword(final int position) {
		if(position < 0 || position >= mKeywords.size() || mListener == null){
			return;
		}

		UserKeywordItem item = mKeywords.get(position);
		// The delete result is ignored, so the row stays removed even if the remote delete fails.
		mListener.removeKeyword(position, item, new KeywordBlockManager.DeleteCallback() {
			@Override
			public void onDeleteResult(boolean success) {

			}
		});

		mKeywords.remove(position);
		mKeywordAdapter.notifyItemRemoved(position);

		// Posted so that it runs after the removal notice has been handled; it rebinds the rows
		// that moved up. For example, deleting index 1 from 5 items leaves 4 and rebinds the range
		// (1, 3).
		mKeywordsList.post(new Runnable() {
			@Override
			public void run() {
				mKeywordAdapter.notifyItemRangeChanged(position, mKeywords.size() - position);
			}
		});

		updateEmptyState();
	}

	/**
	 * Looks up the item for a single retry and hands it with the holder's callback to the
	 * listener; out-of-range positions and a missing listener are silently ignored.
	 */
	private void syncKeyword(int position, KeywordBlockManager.ItemAddCallback callback) {
		if(position < 0 || position >= mKeywords.size() || mListener == null){
			return;
		}

		UserKeywordItem item = mKeywords.get(position);

		mListener.syncKeyword(position, item, callback);
	}

	private class KeywordAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			KeywordViewHolder viewHolder = (KeywordViewHolder) holder;

			bindKeyword(viewHolder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createKeywordHolder(parent, viewType);
		}

		public KeywordViewHolder createKeywordHolder(ViewGroup parent, int viewType) {
			View rootView = LayoutInflater.from(parent.getContext()).inflate(
					AppResources14.Layouts.bili_app_list_item_player_keywords_block,
					parent, false);

			return new KeywordViewHolder(rootView);
		}

		/**
		 * Rows with the pending id show the retry area. It spins and reads "syncing" only while
		 * the item is in mSyncingKeywords, and otherwise it is still and reads "sync failed". All
		 * other rows hide the retry area.
		 */
		public void bindKeyword(KeywordViewHolder holder, int position) {
			if(position < 0 || position >= mKeywords.size()){
				return;
			}

			UserKeywordItem item = mKeywords.get(position);

			final String text = item.keywordText;
			holder.keywordText.setText(text);
			holder.keywordText.requestLayout();
			if(item.keywordId == -2024L){
				holder.retryContainer.setVisibility(View.VISIBLE);
				// Set visible again on every bind because the single-retry success handler hides
				// this text and holders are reused for other items.
				holder.retryText.setVisibility(View.VISIBLE);

				if(mSyncingKeywords != null && mSyncingKeywords.contains(item)){
					holder.startRotate();
					holder.retryText.setText(AppResources14.Strings.syncing);
				} else {
					holder.stopRotate();
					holder.retryText.setText(AppResources14.Strings.sync_failed);
				}
			} else {
				holder.retryContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			if(mKeywords == null){
				return 0;
			}

			return mKeywords.size();
		}
	}

	private class KeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public View deleteButton;
		public ViewGroup retryContainer;
		public TextView retryText;
		public ImageView retryIcon;
		public TextView keywordText;
		public Animation rotateAnimation;

		public KeywordViewHolder(View itemView) {
			super(itemView);

			deleteButton = itemView.findViewById(AppResources14.Ids.delete);
			retryContainer = (ViewGroup) itemView.findViewById(AppResources14.Ids.retry);
			// Expects the retry container's first child to be the text and its second child to be
			// the icon.
			retryText = (TextView) retryContainer.getChildAt(0);
			retryIcon = (ImageView) retryContainer.getChildAt(1);
			keywordText = (TextView) itemView.findViewById(AppResources14.Ids.keywords);

			rotateAnimation = AnimationUtils.loadAnimation(retryIcon.getContext(), AppResources14.Anims.bplayer_rotate);

			if(deleteButton != null){
				deleteButton.setOnClickListener(this);
			}

			if(retryContainer != null){
				retryContainer.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {
			// This can be RecyclerView.NO_POSITION while the adapter is changing; the delete path
			// relies on deleteKeyword rejecting negative positions.
			int position = getAdapterPosition();

			if(v == deleteButton){
				deleteKeyword(position);
			} else if(v == retryContainer || v == retryText){
				if(position == RecyclerView.NO_POSITION){
					return;
				}
				// The controls stay disabled until one of the callbacks below runs, which blocks
				// repeated taps while a retry is in flight.
				retryContainer.setEnabled(false);
				retryText.setEnabled(false);
				retryText.setText(AppResources14.Strings.syncing);

				startRotate();

				syncKeyword(position, new KeywordBlockManager.ItemAddCallback() {
					@Override
					public void onAddSucceeded(UserKeywordItem itemBlock) {
						stopRotate();

						PlayerToastFactory.postShow(
								mHost,
								PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_add_success));

						// On success the label is hidden and its text is reset to the failed
						// wording, so a later rebind that shows it again displays the retry
						// prompt.
						retryText.setVisibility(View.INVISIBLE);

						retryText.setEnabled(true);
						retryContainer.setEnabled(true);

						retryText.setText(AppResources14.Strings.sync_failed);
					}

					@Override
					public void onAddFailed(int errorCode, String errorMsg, UserKeywordItem itemBlock) {
						stopRotate();

						// The server's message is shown when there is one; otherwise a generic
						// sync-failed toast is used.
						if(TextUtils.isEmpty(errorMsg)){
							PlayerToastFactory.postShow(
									mHost,
									PlayerToastFactory.createTopToastFromRes(AppResources14.Strings.Player_danmaku_keyword_sync_failed));
						} else {
							PlayerToastFactory.postShow(
									mHost,
									PlayerToastFactory.createTopToast(errorMsg));
						}

						retryText.setEnabled(true);
						retryContainer.setEnabled(true);

						retryText.setText(AppResources14.Strings.sync_failed);
					}
				});
			}
		}

		public void startRotate() {
			retryIcon.startAnimation(rotateAnimation);
		}

		public void stopRotate() {
			retryIcon.clearAnimation();
		}
	}

	/**
	 * Splits a gap between the two grid columns, draws a one-pixel divider line in that gap and
	 * adds space below every row except the last. Both spacings are read lazily from resources on
	 * the first offset request.
	 */
	private static class KeywordItemDecoration extends RecyclerView.ItemDecoration {
		private float mHorizontalSpacing = 0;
		private float mVerticalSpacing = 0;
		private Paint mDividerPaint;

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);

			if(mHorizontalSpacing <= 0){
				// The gap is twice the configured horizontal spacing plus one pixel, leaving room
				// for the one-pixel divider; each side of the column boundary gets half of it.
				mHorizontalSpacing = parent.getResources().getDimension(
						AppResources14.Dimens.player_keywords_horizon_spacing) * 2 + 1;
			}

			if(mVerticalSpacing <= 0){
				mVerticalSpacing = parent.getResources().getDimension(
						AppResources14.Dimens.player_keywords_vertical_spacing);
			}

			int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
			int totalNum = parent.getAdapter().getItemCount();

			// Even positions are in the left column and pad on their right; odd positions pad on
			// their left.
			if(position % 2 == 0){
				outRect.right = (int) (mHorizontalSpacing/2);
			} else {
				outRect.left = (int) (mHorizontalSpacing/2);
			}

			// Leaves out the last row: with 5 items only positions 0–3 get bottom space, and with
			// 6 items positions 0–3 get it while 4 and 5 do not.
			if(position >= 0 && position < totalNum - (totalNum % 2 == 0 ? 2 : 1)){
				outRect.bottom = (int) mVerticalSpacing;
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);

			if(mDividerPaint == null){
				mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mDividerPaint.setColor(parent.getResources().getColor(AppResources14.Colors.white_alpha40));
			}

			// The divider's x position comes from the first visible child's right edge plus half
			// the gap; it spans the full height of the list, and nothing is drawn when no child is
			// laid out.
			View view = parent.getChildAt(0);
			if(view != null){
				int firstColumnRight = (int) (view.getRight() + mHorizontalSpacing/2);
				c.drawRect(firstColumnRight, 0, firstColumnRight + 1, parent.getHeight(), mDividerPaint);
			}
		}
	}

	/**
	 * Implemented by the host to do the actual server work; each method reports back through the
	 * callback that is passed in.
	 */
	public interface KeywordListener {
		void syncKeywords(List<UserKeywordItem> keywords, KeywordBlockManager.BatchAddCallback callback);

		void syncKeyword(int position, UserKeywordItem itemBlock, KeywordBlockManager.ItemAddCallback callback);

		void removeKeyword(int position, UserKeywordItem itemBlock, KeywordBlockManager.DeleteCallback callback);
	}
}
