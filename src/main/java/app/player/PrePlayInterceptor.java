package app.player;

import com.bilibili.lib.media.resource.MediaResource;

/** Looks at a resolved video before it plays; true holds the play back (an upgrade tip, a limit...). */
public interface PrePlayInterceptor {
    boolean intercept(MediaResource resource);
}
