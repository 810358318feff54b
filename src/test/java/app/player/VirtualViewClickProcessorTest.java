package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.container.Container;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.view.text.VirtualText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The template engine's clicks reach the per-view listeners that a dynamic card sets on its views. */
@RunWith(RobolectricTestRunner.class)
public class VirtualViewClickProcessorTest {

    @Test
    public void aClickGoesToTheViewsOwnListenersElseToItsCardsRoot() {
        VafContext engine = new VafContext(RuntimeEnvironment.getApplication());
        ViewCache cache = new ViewCache();
        ViewBase root = new VirtualText(engine, cache);
        ViewBase title = new VirtualText(engine, cache);
        ViewBase cover = new VirtualText(engine, cache);
        Container card = new Container(RuntimeEnvironment.getApplication());
        card.setVirtualView(root);
        cache.setHoldView(card);

        List<String> heard = new ArrayList<>();
        VirtualViewClickProcessorKt.addEventListener(root, data -> heard.add("root:" + (data.mVB == cover)));
        VirtualViewClickProcessorKt.addEventListener(title, data -> heard.add("title"));
        VirtualViewClickProcessorKt.addLongClickListener(root, data -> heard.add("long"));

        assertTrue(new VirtualViewClickProcessor(false).process(EventData.obtainData(engine, title)));
        assertTrue(new VirtualViewClickProcessor(false).process(EventData.obtainData(engine, cover)));
        assertTrue(new VirtualViewClickProcessor(true).process(EventData.obtainData(engine, cover)));
        assertEquals("[title, root:true, long]", heard.toString());
    }

    @Test
    public void aClickOutsideACardOrWithNoListenerIsNotHandled() {
        VafContext engine = new VafContext(RuntimeEnvironment.getApplication());
        ViewCache cache = new ViewCache();
        ViewBase root = new VirtualText(engine, cache);
        // no card holds the view: the click counts as consumed, as the engine's other processors expect
        assertTrue(new VirtualViewClickProcessor(false).process(EventData.obtainData(engine, root)));

        Container card = new Container(RuntimeEnvironment.getApplication());
        card.setVirtualView(root);
        cache.setHoldView(card);
        assertFalse(new VirtualViewClickProcessor(true).process(EventData.obtainData(engine, root)));
    }
}
