package tv.danmaku.bili.ui.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.squareup.otto.Subscribe;

import bolts.Task;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.BaseActivity;

/**
 * The signed-in user's profile (activity://personinfo/info): the cached info at once, then the
 * server's. Sex and birthday are edited in their dialogs, the avatar from a picked image, through
 * the viewless PersonInfoLoadFragment, whose results come back on this screen's event bus.
 */
public class PersonInfoActivity extends BaseActivity {
    private static final int REQUEST_AVATAR = 1;
    private PersonInfoLoadFragment loadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_person_info);
        FragmentManager fm = getSupportFragmentManager();
        loadFragment = PersonInfoLoadFragment.findFragment(fm);
        if (loadFragment == null) {
            loadFragment = new PersonInfoLoadFragment();
            PersonInfoLoadFragment.attachFragment(fm, loadFragment);
        }
        findViewById(R.id.avatar).setOnClickListener(v -> {
            PersonInfoReport.reportPersonInfoClick(PersonInfoReport.AccountInfoClicks.clickHead);
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_AVATAR);
        });
        findViewById(R.id.sex).setOnClickListener(v -> {
            PersonInfoReport.reportPersonInfoClick(PersonInfoReport.AccountInfoClicks.clickGender);
            AccountInfo info = AccountInfoHelper.getAccountInfo(this);
            if (info == null) {
                return;
            }
            SexSelectDialog dialog = new SexSelectDialog();
            dialog.selectedSex = info.getSex();
            dialog.show(fm, "SexSelectDialog");
        });
        findViewById(R.id.birthday).setOnClickListener(v -> {
            PersonInfoReport.reportPersonInfoClick(PersonInfoReport.AccountInfoClicks.clickBirth);
            AccountInfo info = AccountInfoHelper.getAccountInfo(this);
            if (info == null) {
                return;
            }
            BirthdayPickerDialog dialog = new BirthdayPickerDialog();
            dialog.parseBirthday(info.getBirthday());
            dialog.show(fm, "BirthdayPickerDialog");
        });
        findViewById(R.id.qrcode).setOnClickListener(v -> {
            PersonInfoReport.reportPersonInfoClick(PersonInfoReport.AccountInfoClicks.clickQrcode);
            Router.getGlobal().withContext(this).open("activity://personinfo/qrcode");
        });
        showInfo(AccountInfoHelper.getAccountInfo(this));
        Task.callInBackground(() -> BiliAccount.get(this).refreshAccountInfo()).continueWith(task -> {
            if (!task.isFaulted() && !isFinishing()) {
                showInfo(task.getResult());
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showInfo(AccountInfo info) {
        if (info == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(info.getAvatar(), (ImageView) findViewById(R.id.avatar));
        ((TextView) findViewById(R.id.name)).setText(info.getUserName());
        ((TextView) findViewById(R.id.uid)).setText(String.valueOf(info.getMid()));
        ((TextView) findViewById(R.id.sex)).setText(info.getSex() == 1 ? R.string.person_info_sex_male
                : info.getSex() == 2 ? R.string.person_info_sex_female : R.string.person_info_sex_secret);
        ((TextView) findViewById(R.id.birthday)).setText(info.getBirthday());
        ((TextView) findViewById(R.id.signature)).setText(info.getSignature());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
            loadFragment.uploadAvatar(PersonInfoLoadFragment.PhotoSource.CHOOSE, data.getData());
        }
    }

    /** A saved edit goes into the cached info and shows; a failed one is told. */
    @Subscribe
    public void onModifyResult(PersonInfoLoadFragment.ModifyResult result) {
        AccountInfo info = AccountInfoHelper.getAccountInfo(this);
        if (result.error != null || info == null) {
            ToastHelper.showShort(this, result.error != null ? result.error.getMessage() : null);
            return;
        }
        switch (result.modifyType) {
            case NAME: info.setUserName((String) result.response); break;
            case SIGNATURE: info.setSignature((String) result.response); break;
            case SEX: info.setSex((Integer) result.response); break;
            case BIRTHDAY: info.setBirthday((String) result.response); break;
            case AVATAR: info.setAvatar((String) result.response); break;
        }
        BiliAccount.get(this).setAccountInfo(info);
        showInfo(info);
    }
}
