/*
 * Prepares image lists for the image editor screen, opens that screen through the router, and
 * turns the editor's results back into media objects. Each launch path builds two index-aligned
 * URI lists: one holds an editor input per image and the other an output file to write. It passes
 * them along with a "from" page and a start position. withEditedImages, buildMediaFromUris and
 * applyEditedUris read the same pairing back after the editor returns. fetchCachedImage pulls a
 * URL into the image pipeline's disk cache behind a progress dialog, and saveImageToGallery copies
 * a file into a public pictures folder and registers it with the media store.
 */
package com.bilibili.bplus.following.publish.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.player.DecodeExecutor;
import app.player.DialogFactory2;
import app.player.ErrorLogger2;
import app.player.ImageFiles;
import app.player.ImageRequestBuilder2;
import app.player.SchedulerProvider;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.baseplus.AppResources;
import com.bilibili.bplus.following.publish.model.FollowingImageMedia;
import com.bilibili.bplus.imageviewer.ImageFileUtils;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ImageEditorLauncher {

    /**
     * Launch the image editor for images
     */
    public static void startImageEditor(Activity activity, List<BaseMedia> selectedMedia, int position, int requestCode, String fromPage) {
        // Activity entry point: the bundle is built with the activity as context and the route is
        // started from that context, not from a fragment.
        launchEditorFromContext(activity, selectedMedia, position, fromPage, requestCode);
    }

    public static void startImageEditorFromFragment(Fragment fragment, List<BaseMedia> selectedMedia, int requestCode, String fromPage) {
        // Opens the editor at the first image.
        startImageEditorAt(fragment, selectedMedia, 0, requestCode, fromPage);
    }

    public static void startImageEditorAt(Fragment fragment, List<BaseMedia> selectedMedia, int position, int requestCode, String fromPage) {
        launchEditorFromFragment(fragment, selectedMedia, position, fromPage, requestCode);
    }

    /**
     * Edits a single image. The given URI is passed unchanged as the editor input, and an output
     * URI is created from its path. If creating that output throws an IOException, it propagates
     * and nothing is launched. Without an attached context the call does nothing.
     */
    public static void startImageEditorWithUri(Fragment fragment, Uri selectedUri, int requestCode, String fromPage) throws IOException {
        if (fragment.getContext() != null) {
            ArrayList<Uri> editUriList = new ArrayList<>();
            ArrayList<Uri> filterUriList = new ArrayList<>();
            filterUriList.add(selectedUri);
            editUriList.add(ImageFiles.createEditImageUri(fragment.getContext(), selectedUri.getPath()));
            launchEditor(fragment,
                    filterUriList,
                    editUriList,
                    0,
                    fromPage,
                    requestCode);
        }
    }

    /**
     * Result of fetchCachedImage; the chosen method is called from a task run on DecodeExecutor's
     * IO executor.
     */
    public interface ImageFetchCallback {

        void onSuccess(File file);

        void onFailure();

    }

    public static void fetchCachedImage(Activity activity, String url, ImageFetchCallback callback) {
        // These checks return without calling the callback, so the caller hears nothing back for a
        // null callback, activity or url.
        if (callback == null || activity == null) return;
        if (url == null) return;
        final ProgressDialog dialog = DialogFactory2.createProgressDialog(activity);
        dialog.setMessage(activity.getString(AppResources.ResString.please_wait));
        dialog.show();

        ImageRequest request = ImageRequest.fromUri(url);
        // Prefetches into the pipeline's disk cache; the subscriber runs on the cached executor,
        // so the polling below blocks one of its threads rather than the caller.
        ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new com.facebook.datasource.BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(@NonNull com.facebook.datasource.DataSource<Void> dataSource) {
                File file = ImageLoader.getInstance().getFileForUrl(url);
                int retry = 0;
                // The cached file may appear with a short delay, so poll for it.
                while (retry < 100 && file == null) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ignored) {
                    }
                    file = ImageLoader.getInstance().getFileForUrl(url);
                    retry++;
                }
                final File resultFile = file;
                // The dialog is dismissed unless the activity is already finishing. A file that
                // was found but no longer exists counts as a failure.
                DecodeExecutor.ioExecutor().execute(()-> {
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                    if (resultFile == null || !resultFile.exists()) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess(resultFile);
                    }
                });
            }

            @Override
            protected void onFailureImpl(@NonNull com.facebook.datasource.DataSource<Void> dataSource) {
                // Mirrors the success path: dismiss unless finishing, then report failure.
                DecodeExecutor.ioExecutor().execute(() -> {
                    if (!activity.isFinishing()) {
                        dialog.dismiss();
                    }
                    callback.onFailure();
                });
            }
        }, DecodeExecutor.cachedExecutor());
    }

    /**
     * Rebuilds the media list from the editor's result intent and stores it under "key_images" in
     * that same intent, which is then returned. Both URI extras must be present and index-aligned,
     * since buildMediaFromUris reads the input at each output's index; cache paths are not set
     * here.
     */
    public static Intent withEditedImages(Intent data) {
        ArrayList<Uri> editorInputUriList = data.getParcelableArrayListExtra("bili_image_editor_input_uri_list");
        ArrayList<Uri> editOutputUriList = data.getParcelableArrayListExtra("bili_image_editor_output_uri_list");
        ArrayList<BaseMedia> mediaList = buildMediaFromUris(editorInputUriList, editOutputUriList, false);
        data.putParcelableArrayListExtra("key_images", MediaChooserActivity.toArrayList(mediaList));
        return data;
    }

    /**
     * Launches with ready-made URI lists, routing through the given fragment.
     */
    private static void launchEditor(Fragment anyFragment,
                                     ArrayList<Uri> editorInputList,
                                     ArrayList<Uri> edtorOutputList,
                                     int position,
                                     String fromPage,
                                     int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bili_image_editor_input_uri_list", editorInputList);
        bundle.putParcelableArrayList("bili_image_editor_output_uri_list", edtorOutputList);

        Router.getGlobal()
                .withFragment(anyFragment)
                .withRequestCode(requestCode)
                .withExtras(bundle)
                .withExtra("from", fromPage)
                .withExtra("position", position)
                .getInstance("activity://bplus/imageEditor/");
    }

    /**
     * Null entries are skipped, and so is any media that is neither a FollowingImageMedia nor an
     * ImageMedia. A plain ImageMedia is wrapped with an empty string as the second argument.
     */
    private static Bundle buildEditorBundle(Context context, List<BaseMedia> selectedMedia) {
        ArrayList<Uri> editorInputList = new ArrayList<>();
        ArrayList<Uri> edtorOutputList = new ArrayList<>();

        try {
            for (BaseMedia baseMedia : selectedMedia) {
                if (baseMedia == null) continue;
                FollowingImageMedia media;
                if (baseMedia instanceof FollowingImageMedia) {
                    media = (FollowingImageMedia) baseMedia;
                } else if (baseMedia instanceof ImageMedia) {
                    media = new FollowingImageMedia(((ImageMedia)baseMedia), "");
                }else {
                    continue;
                }
                // The output URI is created before anything is added to either list. If creation
                // throws, neither list gains an entry and the two stay the same length. The
                // IOException ends the loop, so the bundle holds only the images handled up to
                // that point.
                Uri outputUri = ImageFiles.createEditImageUri(context, baseMedia.getPath());
                // An image that was edited before is reopened from its edited copy rather than
                // from the original path.
                if (media.hasEditorImage()) {
                    editorInputList.add(media.getEditUri());
                } else {
                    String path = baseMedia.getPath();
                    String scheme = Uri.parse(path).getScheme();
                    if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                        editorInputList.add(Uri.parse(path));
                    } else {
                        editorInputList.add(Uri.parse("file://" + path));
                    }
                }
                edtorOutputList.add(outputUri);
            }
        } catch (IOException e) {
            ErrorLogger2.log(e);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("bili_image_editor_input_uri_list", editorInputList);
        bundle.putParcelableArrayList("bili_image_editor_output_uri_list", edtorOutputList);
        return bundle;
    }

    private static void launchEditorFromContext(@NonNull Context context,
                                                List<BaseMedia> selectedMedia,
                                                int position,
                                                String fromPage,
                                                int requestCode) {
        Bundle editorBundle = buildEditorBundle(context, selectedMedia);

        Router.getGlobal()
                .withContext(context)
                .withRequestCode(requestCode)
                .withExtras(editorBundle)
                .withExtra("from", fromPage)
                .withExtra("position", position)
                .getInstance("activity://bplus/imageEditor/");
    }

    private static void launchEditorFromFragment(@NonNull Fragment fragment,
                                                 List<BaseMedia> selectedMedia,
                                                 int position,
                                                 String fromPage,
                                                 int requestCode) {
        // Needs the fragment attached, since getActivity() supplies the context used to create the
        // output files.
        Bundle editorBundle = buildEditorBundle(fragment.getActivity(), selectedMedia);
        Router.getGlobal()
                .withFragment(fragment)
                .withRequestCode(requestCode)
                .withExtras(editorBundle)
                .withExtra("from", fromPage)
                .withExtra("position", position)
                .getInstance("activity://bplus/imageEditor/");
    }

    /**
     * Build a list of FollowingImageMedia from editor result URIs.
     * If the edited image exists, it is stored along with the original;
     * otherwise the media holds only the original.
     */
    public static ArrayList<BaseMedia> buildMediaFromUris(ArrayList<Uri> inputList,
                                                           ArrayList<Uri> outputList,
                                                           boolean setCachePath) {
        ArrayList<BaseMedia> result = new ArrayList<>();
        int index = 0;
        for (Uri output : outputList) {
            // Each media gets the current time in milliseconds as its id and the path of the input
            // at the same index.
            ImageMedia.Builder media = new ImageMedia.Builder("" + System.currentTimeMillis(), inputList.get(index).getPath());

            FollowingImageMedia followingImageMedia;
            // An output counts as edited only if its file exists on disk; a null output, or one
            // the editor never wrote, gives a media holding only the original.
            if (output != null && output.getPath() != null && new File(output.getPath()).exists()) {
                followingImageMedia = new FollowingImageMedia(media, output);
            } else {
                followingImageMedia = new FollowingImageMedia(media);
            }
            // With setCachePath, the input path is also recorded as the cache path.
            if (setCachePath) {
                followingImageMedia.setCachePath(inputList.get(index).getPath());
            }
            result.add(followingImageMedia);
            index++;
        }
        return result;
    }

    /**
     * Apply edited image URIs back onto existing media list.
     * Deletes old edited files and sets new ones.
     */
    public static void applyEditedUris(List<BaseMedia> selectedMedia, ArrayList<Uri> editUris) {
        // Nothing is applied unless both lists are present and non-empty and their sizes match, so
        // a result with a different count is ignored as a whole.
        if (selectedMedia == null || selectedMedia.isEmpty() || editUris == null) return;
        if (selectedMedia.size() != editUris.size()) return;

        for (int i = 0; i < selectedMedia.size(); i++) {
            BaseMedia baseMedia = selectedMedia.get(i);
            if (!(baseMedia instanceof FollowingImageMedia)) continue;

            FollowingImageMedia media = (FollowingImageMedia) baseMedia;
            if (i < editUris.size()) {
                Uri uri = editUris.get(i);
                // An entry whose edited file is missing is skipped and keeps its previous edit.
                // Otherwise the old edited file is deleted before the new URI is set.
                if (uri == null || TextUtils.isEmpty(uri.getPath()) || !new File(uri.getPath()).exists()) {
                    continue;
                }
                media.deleteOldEdit();
                media.setEditUri(editUris.get(i));
            }
        }
    }

    /**
     * True as soon as one FollowingImageMedia has an edited image; a null or empty list gives
     * false.
     */
    public static boolean hasEditedImage(List<BaseMedia> selectedMedia) {
        if (selectedMedia != null) {
            for (BaseMedia image : selectedMedia) {
                if (image instanceof FollowingImageMedia && ((FollowingImageMedia) image).hasEditorImage()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clearEditedImages(@NonNull List<BaseMedia> selectedMedia) {
        // forEach subscribes with the work on the IO scheduler, so deletion runs later on that
        // thread and the method returns at once; the list should not change meanwhile.
        Observable.from(selectedMedia)
                .subscribeOn(SchedulerProvider.ioScheduler())
                .filter(new Func1<BaseMedia, Boolean>() {
                    @Override
                    public Boolean call(BaseMedia image) {
                        return image instanceof FollowingImageMedia;
                    }
                })
                .forEach(image -> ((FollowingImageMedia) image).deleteOldEdit());
    }

    public static String saveImageToGallery(Context context, String path) throws IOException {
        // Saves into a "bili" folder under the public Pictures directory, creating it if needed.
        // Returns null if the folder can't be made or the source file is missing. Copy errors
        // propagate as IOException.
        File galleryDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bili");
        if (!galleryDir.exists() && !galleryDir.mkdirs()) {
            return null;
        }
        File sourceFile = new File(path);
        if (!sourceFile.exists()) return null;

        String ext = ImageFileUtils.getFileExtension(sourceFile.getPath());
        String fileName;
        // The name keeps the last path segment with its leading slash, e.g. /sdcard/a/b.jpg gives
        // /b.jpg, which new File(galleryDir, name) places inside galleryDir. A path with no slash,
        // or a slash only at index 0, is named from a millisecond timestamp plus the extension
        // instead.
        int lastSlash = sourceFile.getPath().lastIndexOf("/");
        if (lastSlash > 0) {
            fileName = sourceFile.getPath().substring(lastSlash);
        } else {
            fileName = System.currentTimeMillis() + "." + ext;
        }

        File destFile = new File(galleryDir, fileName);
        ImageFiles.copyFile(sourceFile, destFile);
        // The copy is registered with the media store using the current time and a MIME type
        // looked up from the extension, then a media scan is requested for it.
        ImageFileUtils.insertImageToMediaStore(context,
                destFile,
                System.currentTimeMillis(),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        ImageFileUtils.scanMediaFile(context, destFile);
        return destFile.getPath();
    }
}
