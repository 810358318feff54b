package app.player;

import com.bilibili.base.ModuleBootstrap;

/**
 * The following module's bootstrap (ModuleFollowing hands it in). Nothing of the following part
 * starts with the process: its pages set themselves up when opened.
 */
public class FollowingModuleInit extends ModuleBootstrap {
}
