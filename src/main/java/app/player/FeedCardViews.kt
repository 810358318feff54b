package app.player

import android.widget.FrameLayout
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.NativeViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

/**
 * The feed's own template components, which FeedEngine registers under the ids 2001-2012 (2004 is
 * the header). A template names one by its id; each is a native frame that the card's template
 * lays out and fills.
 */
open class FeedCardView(context: VafContext, viewCache: ViewCache) : NativeViewBase(context, viewCache) {
    init {
        __mNative = FrameLayout(context.forViewConstruction())
    }
}

class Card2001View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2001Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2001View(context, viewCache)
    }
}

class Card2002View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2002Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2002View(context, viewCache)
    }
}

class Card2003View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2003Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2003View(context, viewCache)
    }
}

class HeaderCardView(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class HeaderCardFactory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = HeaderCardView(context, viewCache)
    }
}

class Card2005View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2005Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2005View(context, viewCache)
    }
}

class Card2006View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2006Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2006View(context, viewCache)
    }
}

class Card2007View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2007Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2007View(context, viewCache)
    }
}

class Card2008View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2008Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2008View(context, viewCache)
    }
}

class Card2009View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2009Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2009View(context, viewCache)
    }
}

class Card2010View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2010Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2010View(context, viewCache)
    }
}

class Card2011View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2011Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2011View(context, viewCache)
    }
}

class Card2012View(context: VafContext, viewCache: ViewCache) : FeedCardView(context, viewCache) {
    class Card2012Factory : ViewBase.IBuilder {
        override fun build(context: VafContext, viewCache: ViewCache): ViewBase = Card2012View(context, viewCache)
    }
}
