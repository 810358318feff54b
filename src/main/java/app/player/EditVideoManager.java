/*
 * Keeps one shared set of editing services for a video-edit session and hands them out by a string
 * key. init builds the instance from a streaming context and an activity, and creates the asset
 * package installer at once. setEditInfo must then be called to build the player, filter,
 * filter-info, visual-effects and clip services from the edit data and the streaming controller.
 * getService maps a key to the matching field. release drops the instance, and after that
 * getInstance throws until init runs again.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsStreamingContext;

import tv.danmaku.android.log.BLog;

public class EditVideoManager {
    /**
     * Null before init and after release. Every static accessor reads this one field.
     */
    private static EditVideoManager instance;
    private NvsStreamingController videoEditCallback;
    private NvsStreamingContext nvsContext;
    private VideoEditActivity activity;

    //准备阶段的服务
    private AssetPackageInstaller installPackageService;

    private EditPlayerService playerService;
    private EditFilterService filterEditService;
    private EditFilterInfoService filterInfoService;
    private VisualEffectsService visualEffectsService;
    private ThemeRoleService clipEditService;

    private EditVideoManager(NvsStreamingContext context, VideoEditActivity act) {
        nvsContext = context;
        activity = act;

        // Only the installer is built here because it needs nothing but the streaming context. The
        // other services wait for setEditInfo, so until then getService returns null for their
        // keys.
        initInstallPackageService(context);
    }

    public static void init(NvsStreamingContext context, VideoEditActivity activity) {
        // Each call replaces any earlier instance. Services already fetched from the old instance
        // are left as they were.
        instance = new EditVideoManager(context, activity);
    }

    public static void release() {
        instance = null;
    }

    public static EditVideoManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Unchecked, so a call before init or after release fails only at run time.
            throw new RuntimeException("init before usage");
        }
    }

    public void setEditInfo(EditVideoInfo editVideoInfo, NvsStreamingController videoEditCallback) {
        // Both fields must be assigned before initServices runs, because the service constructors
        // read them.
        this.editVideoInfo = editVideoInfo;
        this.videoEditCallback = videoEditCallback;

        // A repeat call builds all five services again. References taken earlier from getService
        // keep pointing at the old objects.
        initServices();
    }

    @Nullable
    public EditService getService(String identity) {
        EditService service = null;

        // A switch on a String throws NullPointerException for a null key. An unknown key matches
        // no case, so null is returned. For example, "edit_clip" yields the ThemeRoleService.
        switch (identity) {
            case "player":
                service = playerService;
                break;
            case "install_package":
                service = installPackageService;
                break;
            case "edit_filter":
                service = filterEditService;
                break;
            case "filter_info":
                service = filterInfoService;
                break;
            case "edit_visual_effects":
                service = visualEffectsService;
                break;
            case "edit_clip":
                service = clipEditService;
                break;
        }

        return service;
    }

    private void initInstallPackageService(NvsStreamingContext context) {
        if (context != null) {
            installPackageService = new AssetPackageInstallerImpl(context.getAssetPackageManager());
        } else {
            // With a null context the installer stays null, so getService("install_package")
            // returns null and the other services are unaffected.
            BLog.e("EditVideoManager","init install package service failed due nvs context null");
        }
    }

    private void initServices() {
        playerService = new EditPlayerServiceImpl(videoEditCallback, activity);
        filterEditService = new EditFilterServiceImpl(videoEditCallback);
        filterInfoService = new EditFilterInfoServiceImpl(editVideoInfo);
        visualEffectsService = new VisualEffectsServiceImpl(videoEditCallback, editVideoInfo);
        clipEditService = new ThemeRoleServiceImpl(videoEditCallback);
    }

    /**
     * Read by initServices for the filter-info and visual-effects services.
     */
    private EditVideoInfo editVideoInfo;
}
