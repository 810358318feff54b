package com.bilibili.studio.videoeditor.editor.editdata;

public class EditDataConverter {
}
