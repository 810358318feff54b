/*
 * Shows a grid of picked images, each with a delete button, plus an add tile that opens a
 * multi-image picker and an optional hint item while nothing is picked. The arguments set the
 * column count, the image limit and the hint flag. They are read in onCreate before the adapter is
 * built, because the adapter copies the limit and the flag. The adapter's list is the selection
 * state: view holders read and change it through a weak reference to the fragment, and the
 * fragment saves it across recreation. The picker is started through the report fragment set by
 * setEditorListener.
 */
package com.bilibili.column.ui.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BoxingPicker;
import app.player.ColumnResources;
import app.player.TaskExecutors2;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.app.imagepicker.LocalViewerActivity;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.lib.ui.PermissionHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageEditorFragment extends LoadingRecyclerFragment {
    private static final String BUNDLE_ARGUMENT_SPAN_COUNT = "image_editor_span_count";
    private static final String BUNDLE_ARGUMENT_MAX_COUNT = "image_editor_max_count";
    private static final String BUNDLE_ARGUMENT_ENABLE_EMPTY_DESC = "image_editor_enable_empty_desc";
    /**
     * This key is written in onSaveInstanceState and read back in onCreate to restore the
     * selection.
     */
    private static final String BUNDLE_ARGUMENT_SELECTED = "images_editor_selected";
    private static final String FRAGMENT_TAG = "ImageEditor";
    /**
     * The first request code is for the storage prompt on restore; the second is for the picker
     * started through the report fragment.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSIONS = 16;
    private static final int REQUEST_CODE_PHOTO_PICKER = 1;

    /**
     * Defaults used when no arguments are set; loadArguments falls back to the same values.
     */
    private int spanCount = 3;
    private int maxCount = 9;
    private boolean enableEmptyDesc;
    /**
     * The report fragment the picker is started from; while it is null, tapping the add tile does
     * nothing.
     */
    private ReportFragment editorListener;
    private ImageEditorAdapter adapter;
    private Activity activity;

    @Nullable
    public static ImageEditorFragment findByTag(FragmentManager manager) {
        return (ImageEditorFragment) manager.findFragmentByTag(FRAGMENT_TAG);
    }

    /**
     * Replaces whatever is in the container with this fragment, under the tag that findByTag looks
     * up, and commits the transaction, which cannot be reused afterwards.
     */
    public void attachTo(@IdRes int viewGroupContainer, FragmentTransaction transaction) {
        transaction.replace(viewGroupContainer, this, FRAGMENT_TAG).commit();
    }

    /**
     * Builds the bundle to pass to setArguments; loadArguments reads the same keys back with
     * defaults of 3, 9 and false.
     */
    public static Bundle createArguments(int spanCount, int maxCount, boolean enableEmptyDesc) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ARGUMENT_SPAN_COUNT, spanCount);
        bundle.putInt(BUNDLE_ARGUMENT_MAX_COUNT, maxCount);
        bundle.putBoolean(BUNDLE_ARGUMENT_ENABLE_EMPTY_DESC, enableEmptyDesc);

        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the adapter is created, because the adapter's constructor copies
        // maxCount and enableEmptyDesc.
        loadArguments();
        activity = getActivity();
        adapter = new ImageEditorAdapter(this, maxCount, enableEmptyDesc);
        // Storage permission is requested only when a recreated instance has a non-empty saved
        // selection; otherwise the grid starts empty.
        if (savedInstanceState != null) {
            final ArrayList<ImageMedia> selectedImages = savedInstanceState.getParcelableArrayList(BUNDLE_ARGUMENT_SELECTED);
            if (selectedImages != null && selectedImages.size() > 0) {
                // Thumbnails are read from files, so the restored images are set only after
                // permission is granted. If the request is cancelled or fails, the host activity
                // is finished instead.
                PermissionHelper.requestPermissions(this,
                                              PermissionHelper.STORAGE_PERMISSIONS,
                                              REQUEST_CODE_STORAGE_PERMISSIONS,
                                              ColumnResources.StringRes2.dialog_msg_request_storage_permissions_for_pictures)
                                    .continueWith(new Continuation() {
                                        @Override
                                        public Object then(Task task) throws Exception {
                                            return onPermissionResult(task);
                                        }


                                        public Void onPermissionResult(Task<Void> task) throws Exception {
                                            if (task.isCancelled() || task.isFaulted()) {
                                                getActivity().finish();
                                                return null;
                                            }
                                            // The continuation runs on the UI executor because
                                            // setImages notifies the adapter.
                                            setImages(selectedImages);
                                            return null;
                                        }
                                    }, TaskExecutors2.uiExecutor());
            }
        }
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            spanCount = bundle.getInt(BUNDLE_ARGUMENT_SPAN_COUNT, 3);
            maxCount = bundle.getInt(BUNDLE_ARGUMENT_MAX_COUNT, 9);
            enableEmptyDesc = bundle.getBoolean(BUNDLE_ARGUMENT_ENABLE_EMPTY_DESC, false);
        }
    }

    @Override
    public void onViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);
        // Converts 8dp to pixels, for example 16px at density 2. Each item gets half of this on
        // every side, so neighbouring items end up one full spacing apart.
        final int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The description item spans every column but one, so it fills the row beside the
                // one-column add tile. With 3 columns, the add tile takes 1 and the description
                // takes 2.
                int type = recyclerView.getAdapter().getItemViewType(position);
                if (type == ImageEditorAdapter.ITEM_TYPE_DESC) {
                    return spanCount - 1;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Negative margins of half the spacing cancel the half-spacing offsets on the outer edges,
        // so the grid lines up with its container while inner gaps stay at full spacing. With 16px
        // spacing, each margin is -8.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.leftMargin = -spacing / 2;
            marginParams.rightMargin = -spacing / 2;
            marginParams.topMargin = -spacing / 2;
            marginParams.bottomMargin = -spacing / 2;
        }

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's own list, not a copy, so later deletions in the grid show through it.
     */
    public List<ImageMedia> getSelectedImages() {
        return adapter.selectedMedia;
    }

    /**
     * Replaces the whole selection; passing null empties it.
     */
    public void setImages(List<ImageMedia> selectedMedia) {
        adapter.setMedia(selectedMedia);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved list comes back in onCreate, where it is applied again only after storage
        // permission is granted.
        outState.putParcelableArrayList(BUNDLE_ARGUMENT_SELECTED, adapter.selectedMedia);
    }

    public void setEditorListener(ReportFragment reportFragment) {
        editorListener = reportFragment;
    }


    /**
     * Base class for every holder in the grid. The weak reference lets a holder reach the
     * fragment's adapter without keeping the fragment alive, and setEditor returns the holder so
     * that creation can chain the call.
     */
    abstract class EditorViewHolder extends RecyclerView.ViewHolder {
        WeakReference<ImageEditorFragment> editorRef;

        public EditorViewHolder(View view) {
            super(view);
        }

        public EditorViewHolder setEditor(ImageEditorFragment editor) {
            this.editorRef = new WeakReference<>(editor);
            return this;
        }
    }


    public class ImageViewHolder extends EditorViewHolder {
        private ScalableImageView imageView;
        private View deleteView;

        public ImageViewHolder(final View itemView) {
            super(itemView);
            imageView = (ScalableImageView) itemView.findViewById(ColumnResources.IdRes2.image);
            deleteView = itemView.findViewById(ColumnResources.IdRes2.delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the media bound most recently by bindImage, so the button deletes
                    // whichever image this recycled view currently shows.
                    Object tag = itemView.getTag();
                    if (editorRef.get() != null && tag instanceof BaseMedia) {
                        editorRef.get().adapter.removeMedia((BaseMedia) tag);
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = itemView.getTag();
                    if (editorRef.get() != null && tag instanceof ImageMedia) {
                        // The viewer receives the full selection for both list arguments and the
                        // index of the tapped image, which indexOf finds by equality.
                        ArrayList<ImageMedia> data = editorRef.get().adapter.selectedMedia;
                        int index = data.indexOf(tag);

                        ImageEditorFragment editor = editorRef.get();
                        startActivity(LocalViewerActivity.createIntent(getActivity().getApplicationContext(), (ArrayList) data, (ArrayList) data, index));
                    }
                }
            });

        }

        public void bindImage(ImageMedia media, int index) {
            // A missing thumbnail file is not loaded, so the view is cleared instead.
            File file = new File(media.getThumbnailPath());
            if (file.exists()) {
                // Thumbnails are decoded down to about 360 by 360 pixels.
                ImageLoader.getInstance().loadFile(file, imageView,
                                                                         new com.facebook.imagepipeline.common.ResizeOptions(360, 360));

            } else {
                imageView.setImageDrawable(null);
            }

            // The delete and preview listeners read this tag to find their image.
            itemView.setTag(media);
        }
    }

    public class AddViewHolder extends EditorViewHolder {
        private ImageView addView;

        public AddViewHolder(View view) {
            super(view);
            addView = (ImageView) view.findViewById(ColumnResources.IdRes2.add);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageEditorFragment editor = editorRef.get();
                    // The router resolves the picker class. If no class is returned or no listener
                    // is set, the tap is ignored.
                    Class clazz = (Class) Router.getGlobal().withContext(getActivity()).open("action://main/picker");

                    if (clazz != null && editorListener != null) {
                        // Opens the picker in multi-image mode with the camera enabled, capped at
                        // maxCount, and passes the current selection into the intent.
                        BoxingPicker.of(new PickerConfig(PickerConfig.Mode.MULTI_IMG)
                                                       .enableCamera()
                                                       .setMaxImageCount(maxCount))
                                             .withIntent(getActivity(), clazz, editor.adapter.selectedMedia)
                                             .start(editorListener, REQUEST_CODE_PHOTO_PICKER);
                    }
                }
            });
        }
    }

    public class DescViewHolder extends EditorViewHolder {
        private TextView descView;


        public DescViewHolder(View view) {
            super(view);
            descView = (TextView) view.findViewById(ColumnResources.IdRes2.desc);
        }

        /**
         * Fills the hint text with the image limit, for example 9.
         */
        public void bindDesc(int maxCount) {
            Context context = descView.getContext();
            if (context != null) {
                descView.setText(context.getString(ColumnResources.StringRes2.column_report_picker_desc, maxCount));
            }
        }
    }

    public class ImageEditorAdapter extends RecyclerView.Adapter {
        /**
         * Ordered list of picked images. It fills grid positions 0 to size-1, followed by the add
         * tile and then the description.
         */
        private ArrayList<ImageMedia> selectedMedia = new ArrayList<>();
        private int maxCount = 9;
        private static final int ITEM_TYPE_NORMAL = 1;
        private static final int ITEM_TYPE_ADD = 2;
        private static final int ITEM_TYPE_DESC = 3;
        private boolean allowEmptyDesc;

        private WeakReference<ImageEditorFragment> editorRef;

        /**
         * The limit and the hint flag are copied once here, so later changes to the fragment's
         * fields do not reach the adapter.
         */
        public ImageEditorAdapter(ImageEditorFragment editorFragment, int maxCount, boolean allowEmptyDesc) {
            editorRef = new WeakReference<>(editorFragment);
            this.maxCount = maxCount;
            this.allowEmptyDesc = allowEmptyDesc;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((EditorViewHolder) holder, position);
        }

        /**
         * Inflates the layout that matches the view type and gives the holder a weak link to the
         * fragment; an unknown type yields null.
         */
        public EditorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            EditorViewHolder holder = null;

            switch (viewType) {
                case ITEM_TYPE_NORMAL:
                    holder = new ImageViewHolder(LayoutInflater.from(parent.getContext())
                                                               .inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_edit_image_style2, parent, false));
                    break;
                case ITEM_TYPE_ADD:
                    holder = new AddViewHolder(LayoutInflater.from(parent.getContext())
                                                             .inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_edit_image_empty_style2, parent, false));
                    break;
                case ITEM_TYPE_DESC:
                    holder = new DescViewHolder(LayoutInflater.from(parent.getContext())
                                                              .inflate(ColumnResources.LayoutRes2.bili_column_layout_list_item_post_edit_image_desc, parent, false));
                    break;
            }
            return holder == null ? null : holder.setEditor(editorRef.get());
        }

        public void bindItemViewHolder(EditorViewHolder holder, int position) {
            // Image holders use the position directly as an index into the list, which works
            // because images fill the first positions. The add tile needs no binding.
            if (holder instanceof ImageViewHolder) {
                ((ImageViewHolder) holder).bindImage(selectedMedia.get(position), position);
            } else if (holder instanceof AddViewHolder) {

            } else if (holder instanceof DescViewHolder) {
                ((DescViewHolder) holder).bindDesc(maxCount);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With the hint on and no images, position 0 is the add tile and position 1 is the
            // description. With 4 of 9 images, positions 0 to 3 are images and position 4 is the
            // add tile. At 9 of 9, every position is an image.
            if (allowEmptyDesc && selectedMedia.isEmpty() && position == 1) {
                return ITEM_TYPE_DESC;
            } else if (selectedMedia.size() < maxCount && position == selectedMedia.size()) {
                return ITEM_TYPE_ADD;
            } else {
                return ITEM_TYPE_NORMAL;
            }
        }

        // images plus the add slot while below the limit, plus the description when empty
        @Override
        public int getItemCount() {
            int count = selectedMedia.size();
            if (count == 0) {
                if (allowEmptyDesc) {
                    return count + 2;
                }
                return count + 1;
            } else if (count < maxCount) {
                return count + 1;
            }
            // At the limit, for example 9 of 9, the add slot disappears and the count equals the
            // number of images.
            return count;
        }

        public void setMedia(List<ImageMedia> data) {
            // The given items are copied into the adapter's own list, so later changes to the
            // caller's list are not seen.
            selectedMedia.clear();
            if (data != null) {
                selectedMedia.addAll(data);
            }
            // A full refresh is used because the add and description slots move when the size
            // changes.
            notifyDataSetChanged();
        }

        /**
         * Entries are matched with equals, not by identity. The adapter refreshes only when an
         * entry was removed, and a removal can bring back the add tile or the description.
         */
        public void removeMedia(BaseMedia media) {
            int removeIndex = -1;
            for (int i = 0; i < selectedMedia.size(); ++i) {
                ImageMedia current = selectedMedia.get(i);
                if (current.equals(media)) {
                    selectedMedia.remove(i);
                    removeIndex = i;
                }
            }
            if (removeIndex != -1) {
                notifyDataSetChanged();
            }
        }
    }
}
