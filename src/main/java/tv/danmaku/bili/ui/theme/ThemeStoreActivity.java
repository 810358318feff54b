package tv.danmaku.bili.ui.theme;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.player.CallbackRegistry;

/**
 * The theme store of the drawer's theme entry (activity://navigation/theme): the themes that
 * ThemeManager names, the current one checked; picking one makes it the current theme
 * and tells the open screens, as ThemeManager's switches do.
 */
public class ThemeStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int count = ThemeManager.themeNames.size();
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ThemeManager.themeNames.valueAt(i);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        list.setItemChecked(ThemeManager.themeNames.indexOfKey(ThemeManager.getCurrentTheme(this)), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            ThemeManager.setCurrentTheme(this, ThemeManager.themeNames.keyAt(position));
            CallbackRegistry.getInstance().notifyListeners();
            finish();
        });
        setContentView(list);
    }
}
