package com.bilibili.studio.videoeditor;

public class BaseEditorFragment {
}
