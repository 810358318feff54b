/*
 * Shows the latest notice as a one-row banner with its redirect text underlined, and lets the user
 * open the notice's link or close the banner. getCount5 shows the row only for a non-empty notice
 * that has not been dismissed. The inner NoticeViewHolder sets the section's dismissed flag on
 * close and then calls the NoticeDismissListener. Show, close and click events are reported with
 * the notice id read from the section rather than from the bound data.
 */
package app.player;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.upper.api.bean.LatestNotice;

@SuppressWarnings("ConstantConditions")
public class NoticeSection extends RenderableSection {

    public interface NoticeDismissListener {
        void onDismiss();
    }

    private final int viewType;
    private final NoticeDismissListener listener;

    /**
     * Assigned by the caller; the holder reads this field directly for reporting and redirects.
     */
    public LatestNotice notice;

    /**
     * Set only by the close button and never reset here, so once the notice is closed this section
     * reports zero rows for the rest of its life.
     */
    private boolean dismissed = false;

    public static NoticeSection create(int viewType, NoticeDismissListener listener) {
        return new NoticeSection(viewType, listener);
    }

    public NoticeSection(int viewType, NoticeDismissListener listener) {
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {
            return new NoticeViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.bili_app_layout_upper_main_notice, parent, false),
                    listener);
        }
        return null;
    }

    @Override
    public Object getItem2(int position) {
        return notice;
    }

    @Override
    public int getCount5() {
        return !dismissed && notice != null && !TextUtils.isEmpty(notice.content) ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Non-static so that clicks can set the outer dismissed flag and read the outer notice.
     */
    private class NoticeViewHolder extends RecyclerAdapterBase.ViewHolderBase
            implements View.OnClickListener {

        private final NoticeDismissListener dismissListener;
        private final TextView contentView;
        private final View closeButton;

        NoticeViewHolder(View itemView, NoticeDismissListener dismissListener) {
            super(itemView);
            this.contentView = itemView.findViewById(R.id.content);
            this.closeButton = itemView.findViewById(R.id.close);

            // Selecting the TextView is what lets marquee ellipsizing scroll, if the layout
            // configures it.
            this.contentView.setSelected(true);

            // The whole row and the close button share this listener, and onClick tells them apart
            // by id and by identity.
            itemView.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            this.dismissListener = dismissListener;
        }

        @Override
        public void bindData(final Object data) {
            if (data == null) {
                return;
            }
            LatestNotice apply = (LatestNotice) data;
            if (!TextUtils.isEmpty(apply.content)) {
                final SpannableString spannableString = new SpannableString(apply.content);

                if (!TextUtils.isEmpty(apply.redirect_text)) {
                    // The last occurrence is underlined. For content "Read more here" and redirect
                    // text "here", start is 10 and the span covers 10 to 14. No match (-1)
                    // gets no underline.
                    int start = apply.content.lastIndexOf(apply.redirect_text);
                    if (start >= 0) {
                        spannableString.setSpan(new UnderlineSpan(),
                                start, start + apply.redirect_text.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

                contentView.setText(spannableString);
            } else {
                contentView.setText("");
            }
            // Reports against the section's notice rather than the bound data; the two are the
            // same object when getItem2 supplied the data.
            if (NoticeSection.this.notice != null) {
                UploadReporter.reportNoticeShow(NoticeSection.this.notice.id);
            }
        }

        @Override
        public void onClick(View v) {
            // Closing only sets the flag; the row disappears once the list is refreshed, because
            // getCount5 then returns 0.
            if (v.getId() == R.id.close) {
                dismissed = true;
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (NoticeSection.this.notice != null) {
                    UploadReporter.reportNoticeClose(NoticeSection.this.notice.id);
                }
            } else if (v == itemView) {
                // A row tap with no redirect_url does nothing and is not reported.
                if (NoticeSection.this.notice != null &&
                        !TextUtils.isEmpty(NoticeSection.this.notice.redirect_url)) {
                    MainRouteLauncher.openUri(contentView.getContext(), NoticeSection.this.notice.redirect_url);
                    UploadReporter.reportNoticeClick(NoticeSection.this.notice.id);
                }
            }
        }
    }
}
