/*
 * Backs a username dropdown with two lists: names from earlier logins, loaded once from
 * preferences as a JSON array, and mail addresses built from the typed text up to '@' plus each
 * configured suffix. filterSuggestions rebuilds the adapter contents and then runs the
 * ArrayAdapter filter on the typed text. getView hides the clear icon for suggestions, and
 * clicking the icon removes that saved name, rewrites preferences through saveName(null) and
 * notifies the listener.
 */
package tv.danmaku.bili.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.player.AppResources15;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供自动补全邮箱功能和保存过的曾经登录的邮箱的显示和删除
 * 需显示两种邮箱, 邮箱1:自动补全邮箱 邮箱2:曾经登录过的邮箱
 * 邮箱1是输入框中有@符的提示
 *
 */
public class AccountNameAdapter extends ArrayAdapter<String> implements View.OnClickListener{

	/** 此前登录过的 */
	List<String> savedNames;
	/** 为用户补全的 */
	List<String> suggestedNames;

	/** 邮箱后缀列表 */
	final String[] mailSuffixes;

	PreferenceStore preferences;

	public AccountNameAdapter(Context context) {
		super(context, AppResources15.layout.bili_app_list_item_login_autocomplete,AppResources15.id.text);

		savedNames = new ArrayList<>();
		suggestedNames = new ArrayList<>();
		mailSuffixes = context.getResources().getStringArray(AppResources15.array.mail_filter);

		preferences = BiliPreferences.getInstance(context);
		loadSavedNames();
		refreshNames();
	}

	/**
	 * 重新显示此前保存的用户名
	 */
	void refreshNames() {
		// Drops any suggestions from the adapter, so they reappear only when filterSuggestions
		// adds them again.
		clear();
		addAll(savedNames);
	}

	/**
	 * 显示下拉框中的曾经保存过的用户名和为用户提供邮箱自动补全
	 */
	void filterSuggestions(String username) {
		refreshNames();
		suggestedNames.clear();

		// Example: typing ab@q gives atPos 2 and prefix ab@, so each suffix is appended to ab@ and
		// anything after the @ is ignored here; the filter below then narrows the list against
		// ab@q. An input starting with @ gets no suggestions.
		if (username.contains("@")) {//只有含@符时才进行邮箱补全
			int atPos = username.indexOf("@");
			if(atPos>0){//@符不在第一位
				String prefix = username.substring(0, atPos + 1);
				for (String suffix : mailSuffixes) {
					String mailname = prefix + suffix;
					//避免显示重名
					if (!savedNames.contains(mailname)) {
						suggestedNames.add(mailname);
					}
				}
				this.addAll(suggestedNames);//补全不在历史中的邮箱添加到ADAPTER
			}
		}

		getFilter().filter(username);
	}

	/**
	 * X控件点击时的回调
	 */
	OnNameRemovedListener onNameRemovedListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		String username = getItem(position);

		View delete = convertView.findViewById(AppResources15.id.clear);
		delete.setVisibility(View.VISIBLE);
		if (suggestedNames.contains(username)) {
			delete.setVisibility(View.GONE);//自动补全的, 不显示关闭图标
		}
		if (savedNames.contains(username)) {
			delete.setVisibility(View.VISIBLE);//保存过的, 显示关闭图标
		}

		// The tag carries the name so onClick knows which entry to remove.
		delete.setTag(getItem(position));
		delete.setOnClickListener(this);

		return convertView;
	}

	private void loadSavedNames() {
		// A missing, empty or unparseable value leaves the saved list empty.
		String origin = preferences.getString2("account_login_names", null);
		if(!TextUtils.isEmpty(origin)) {
			try {
                List<String> names = JSON.parseArray(origin, String.class);
                if (names!=null) {
                    savedNames.addAll(names);
                }
			} catch(Exception e) {
				// ignore json exception, may data corrupted
			}
		}
	}

	/**
	 * An empty, null or already saved name is not added, but preferences are rewritten on every
	 * call, which onClick relies on to persist a removal.
	 */
	public void saveName(String username) {
		if (!TextUtils.isEmpty(username)&&!savedNames.contains(username)) {
			savedNames.add(username);
		}
		preferences.putString2("account_login_names", JSON.toJSONString(savedNames));
	}

	public void setOnNameRemovedListener(OnNameRemovedListener listener) {
		this.onNameRemovedListener = listener;
	}

	@Override
	public void onClick(View v) {
		String clearName = (String) v.getTag();
		savedNames.remove(clearName);
		refreshNames();
		saveName(null);
		if (onNameRemovedListener != null) {
			onNameRemovedListener.onNameRemoved();
		}
	}

	public static interface OnNameRemovedListener {
		void onNameRemoved();
	}


}
