package com.mall.ui.base;

import com.mall.base.context.MallWebFragmentLoaderActivity;

/** The mall's web page in a task of its own (launchMode singleTask): a search opens its result here. */
public class MallSigalTaskWebFragmentLoadActivity extends MallWebFragmentLoaderActivity {
}
