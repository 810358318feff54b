package app.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.model.BiliComment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Folded replies: the online switch decides whether an up's folded comment can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class FoldingReplyConfigTest {

    @After
    public void forgetConfig() {
        RemoteConfig.instance = null;
    }

    /** The up's own thread (a moderator's context) with one folded first-level comment. */
    private static CommentItemViewModel foldedComment(String foldingSwitch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the online config as the app keeps it after an update
        Files.write(new File(app.getFilesDir(), "bili_params.dat").toPath(),
                ("{\"__ver__\":\"1\",\"comment_folding_reply\":\"" + foldingSwitch + "\"}").getBytes(StandardCharsets.UTF_8));
        RemoteConfig.init(app);
        CommentContext context = new CommentContext(77, 1, 0);
        context.setVip(true);
        BiliComment comment = JSON.parseObject("{\"rpid\":501,\"oid\":77,\"type\":1,\"mid\":9,\"root\":0,\"parent\":0,"
                + "\"member\":{\"mid\":9,\"uname\":\"Ann\"},\"content\":{\"message\":\"hidden for now\"}}", BiliComment.class);
        CommentItemViewModel model = new CommentItemViewModel(app, context, new CommentViewModel.WatchDog(), comment);
        model.state.isRoot.set(true);
        model.state.isFolded.set(true);
        return model;
    }

    @Test
    public void aFoldedCommentCanBeDeletedOnlyWhileFoldingIsOn() throws Exception {
        assertTrue(new ModeratorCommentState(foldedComment("1")).isDeletable());
        RemoteConfig.instance = null;
        assertFalse(new ModeratorCommentState(foldedComment("0")).isDeletable());
    }
}
