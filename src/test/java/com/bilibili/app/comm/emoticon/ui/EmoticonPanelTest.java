package com.bilibili.app.comm.emoticon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel.PayStatus;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.R;

/**
 * The emoticon panel of a scene shows the user's packages from the API as tabs; a package's page
 * shows its emotes, and a paid package that the user doesn't own stays behind its pay layer until
 * a payment goes through (the cashier answers unpaid unless the test pays).
 */
@RunWith(RobolectricTestRunner.class)
public class EmoticonPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private ApiServer server;
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        BiliContext.attach(app);
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        CashierActivity.setAnswer(PayStatus.FAIL_USER_CANCEL);
    }

    private void write(String path, String json) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** A package of the given type, access and emotes, as the API gives it. */
    private static String pack(String id, String name, int type, boolean noAccess, String emotes) {
        return "{\"id\":\"" + id + "\",\"text\":\"" + name + "\",\"type\":" + type + ",\"item_id\":\"item" + id + "\","
                + "\"flags\":{\"added\":true,\"no_access\":" + noAccess + "}" + (emotes == null ? "" : ",\"emote\":[" + emotes + "]") + "}";
    }

    private static String emote(long id, String name) {
        return "{\"id\":" + id + ",\"text\":\"" + name + "\",\"url\":\"http://127.0.0.1/" + id + ".png\"}";
    }

    /** The scene's panel, bound into an activity's content the way the input windows do it. */
    private TabLayout openPanel(Activity host, String scene) throws Exception {
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        EmoticonCallbacks panel = EmoticonCallbacks.forContext(host).enableTabs(true).scene(scene);
        panel.setEmoticonClickListener(new EmoticonCallbacks.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(@NonNull Emote emote) {
                clicked.add(emote.name);
            }

            @Override
            public void onEmoticonClick(@NonNull String text, int position) {
                clicked.add(text);
            }
        });
        panel.bindTo(container);
        TabLayout tabs = find(container, TabLayout.class);
        waitFor(() -> tabs.getTabCount() > 1);
        return tabs;
    }

    /** Selects a package's tab and waits until its page has its emotes. */
    private static RecyclerView openPackage(TabLayout tabs, int position) throws Exception {
        tabs.getTabAt(position).select();
        ViewGroup content = (ViewGroup) ((ViewGroup) tabs.getParent()).getChildAt(1);
        RecyclerView emotes = find(content.getChildAt(position), RecyclerView.class);
        waitFor(() -> emotes.getAdapter() != null && emotes.getAdapter().getItemCount() > 0);
        emotes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        emotes.layout(0, 0, 1080, 800);
        return emotes;
    }

    @Test
    public void theScenesPackagesShowAsTabsAndATappedEmoteGoesToTheListener() throws Exception {
        write("x/emote/user/panel.json", "{\"code\":0,\"data\":{\"packages\":[" + pack("11", "Tv heads", 1, false, null) + "]}}");
        write("x/emote/package.json", "{\"code\":0,\"data\":{\"packages\":["
                + pack("11", "Tv heads", 1, false, emote(1, "[tv_smile]") + "," + emote(2, "[tv_cry]")) + "]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TabLayout tabs = openPanel(host, "reply");
        assertEquals("Tv heads", tabs.getTabAt(1).getText().toString());

        RecyclerView emotes = openPackage(tabs, 1);
        assertEquals(2, emotes.getAdapter().getItemCount());
        emotes.getChildAt(1).performClick();
        assertEquals("[tv_cry]", clicked.get(0));
    }

    @Test
    public void aPaidPackageStaysLockedUntilThePaymentGoesThrough() throws Exception {
        String locked = pack("31", "Cat paws", 3, true, emote(7, "[cat_paw]"));
        write("x/emote/user/panel.json", "{\"code\":0,\"data\":{\"packages\":[" + pack("31", "Cat paws", 3, true, null) + "]}}");
        write("x/emote/package.json", "{\"code\":0,\"data\":{\"packages\":[" + locked + "]}}");
        write("x/emote/pay/info.json", "{\"code\":0,\"data\":{\"price\":\"6.00\",\"desc\":\"Twelve paws\",\"suit_item_id\":\"suit31\"}}");
        write("x/emote/order/create.json", "{\"code\":0,\"data\":{\"order_id\":\"o31\",\"pay_data\":\"{\\\"orderId\\\":\\\"o31\\\"}\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TabLayout tabs = openPanel(host, "dynamic");
        openPackage(tabs, 1);
        TextView price = host.findViewById(R.id.pay_emoticon_price);
        waitFor(() -> price != null && "6.00".contentEquals(price.getText()));
        View payLayer = host.findViewById(R.id.pay_emoticon_layout);
        assertEquals(View.VISIBLE, payLayer.getVisibility());

        price.performClick();
        waitFor(() -> !server.posted("/x/emote/order/create").isEmpty() && shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("suit31", server.posted("/x/emote/order/create").get(0).get("item_id"));
        Intent cashier = shadowOf(host).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        Robolectric.buildActivity(CashierActivity.class, cashier).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(host.getString(R.string.emoticon_pay_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, payLayer.getVisibility());

        // the test pays: the order is confirmed, the package loads again with access, the layer goes
        CashierActivity.setAnswer(PayStatus.SUC);
        write("x/emote/order/state.json", "{\"code\":0,\"data\":{\"state\":\"paid\"}}");
        write("x/emote/package.json", "{\"code\":0,\"data\":{\"packages\":[" + locked.replace("\"no_access\":true", "\"no_access\":false") + "]}}");
        price.performClick();
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Robolectric.buildActivity(CashierActivity.class, shadowOf(host).getNextStartedActivity()).create();
        waitFor(() -> payLayer.getVisibility() == View.GONE);
    }

    @Test
    public void aVipPackageOffersVipToAnAccountWithoutIt() throws Exception {
        String vip = pack("21", "Big heads", 2, true, emote(9, "[big_head]"));
        write("x/emote/user/panel.json", "{\"code\":0,\"data\":{\"packages\":[" + vip + "]}}");
        write("x/emote/package.json", "{\"code\":0,\"data\":{\"packages\":[" + vip + "]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        openPackage(openPanel(host, "story"), 1);
        assertEquals(View.VISIBLE, host.findViewById(R.id.vip_buy_layout).getVisibility());
        assertEquals("Big heads", ((TextView) host.findViewById(R.id.vip_buy_title)).getText().toString());
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        assertNotNull(view);
        return null;
    }
}
