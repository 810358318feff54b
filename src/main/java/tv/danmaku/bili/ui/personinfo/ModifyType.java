package tv.danmaku.bili.ui.personinfo;

/** Which profile field a PersonInfoLoadFragment.ModifyResult tells of. */
public enum ModifyType {
    NAME, SIGNATURE, SEX, BIRTHDAY, AVATAR
}
