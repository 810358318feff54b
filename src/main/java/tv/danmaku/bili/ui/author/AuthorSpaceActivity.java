package tv.danmaku.bili.ui.author;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.danmaku.bili.ui.BiliRouter;

/**
 * An uploader's space (bilibili://author/:mid, bilibili://space/:mid, activity://main/authorspace/,
 * AuthorSpaceIntents): the user's name (his mid when none is given) over the space's tabs. The extras
 * are those AuthorSpaceIntents and the routes give: mid (a number or its text), name, defaultTab (a tab's
 * name, or a route's number that AuthorSpaceIntents.getSpaceTabName names). The pages' "more" links call
 * selectTab; a contribute_* name selects the contribute tab.
 */
public class AuthorSpaceActivity extends AppCompatActivity {
    private static final String[] TABS = {"main", "dynamic", "contribute", "favorite", "bangumi", "shop"};

    private long mid;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? Bundle.EMPTY : getIntent().getExtras();
        Object midValue = extras.get("mid");
        mid = midValue instanceof Number ? ((Number) midValue).longValue()
                : midValue instanceof String && TextUtils.isDigitsOnly((String) midValue) && !((String) midValue).isEmpty()
                ? Long.parseLong((String) midValue) : 0;
        String name = extras.getString("name");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(name) ? String.valueOf(mid) : name);
        root.addView(title);
        tabs = new TabLayout(this);
        for (String tab : TABS) {
            tabs.addTab(tabs.newTab().setText(tab).setTag(tab));
        }
        root.addView(tabs);
        setContentView(root);

        Object defaultTab = extras.get("defaultTab");
        selectTab(defaultTab instanceof Integer ? AuthorSpaceIntents.getSpaceTabName((Integer) defaultTab) : extras.getString("defaultTab"));
    }

    public long getMid() {
        return mid;
    }

    public void selectTab(String name) {
        if (name == null) {
            return;
        }
        String tabName = name.startsWith("contribute") ? "contribute" : name;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabName.equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
                return;
            }
        }
    }

    public void openWebUrl(String url) {
        BiliRouter.openUrl(this, url);
    }
}
