package tv.danmaku.biliplayer.view;

public class GestureView {
}
