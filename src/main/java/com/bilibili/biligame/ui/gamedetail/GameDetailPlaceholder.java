/*
 * Declares an empty public class with no fields or methods.
 */
package com.bilibili.biligame.ui.gamedetail;

public class GameDetailPlaceholder {

}
