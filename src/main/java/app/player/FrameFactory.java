/*
 * Creates BFrame objects for a clip track. The head and tail frames are each created once and then
 * shared, while every call to createDividerFrame makes a new frame.
 */
package app.player;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;

public class FrameFactory {

    /**
     * The class-load time is appended to each id, so both ids are fixed for the process.
     */
    private static final String FRAME_ID_HEAD = "head" + System.currentTimeMillis();
    private static final String FRAME_ID_TAIL = "tail" + System.currentTimeMillis();

    private static BFrame headFrame;
    private static BFrame tailFrame;

    /**
     * widthStand takes effect only on the first call. Later calls return the cached frame
     * unchanged.
     */
    public static BFrame createHeadFrame(int widthStand) {
        if (headFrame == null) {
            headFrame = new BFrame(FRAME_ID_HEAD);
            headFrame.setWidthStand(widthStand);
            headFrame.isHead = true;
        }
        return headFrame;
    }

    public static BFrame createTailFrame(int widthStand) {
        if (tailFrame == null) {
            tailFrame = new BFrame(FRAME_ID_TAIL);
            tailFrame.setWidthStand(widthStand);
            tailFrame.isTail = true;
        }
        return tailFrame;
    }

    public static BFrame createDividerFrame(int widthStand, BClip clip, BClip propertyView, boolean enabledTheme) {
        BFrame divider = new BFrame("divider:" + System.currentTimeMillis());
        divider.setWidthStand(widthStand);
        divider.isDivider = true;
        // The divider records clip's id as its previous clip id and holds propertyView as its own
        // bClip.
        divider.bClip = propertyView;
        divider.setPreBClipId(clip.id);
        if (enabledTheme) {
            // Theme role 4 is set only when the theme is enabled.
            divider.setRoleInTheme(4);
        }
        return divider;
    }

}
