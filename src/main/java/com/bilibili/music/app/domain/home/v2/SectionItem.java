/*
 * Header placed before a module's items, copying its title, target, layout and type.
 */
package com.bilibili.music.app.domain.home.v2;

public class SectionItem extends ViewItem {
    public String title;
    public String target;

    public int index;
    public HomePageV2.Layout layout;
    /**
     * The module's own type, kept apart from this item's type, which is always SECTION.
     */
    public HomePageV2.Type type2;

    public SectionItem(HomePageV2.Module module, int index) {
        super(module.id, HomePageV2.Type.SECTION);
        this.index = index;
        this.title = module.title;
        this.target = module.target;
        this.layout = HomePageV2.Module.getLayout(module);
        this.type2 = HomePageV2.Module.getType(module);
    }
}
