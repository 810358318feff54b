/*
 * Edit service that reports a single integer theme role.
 */
package app.player;

public interface ThemeRoleService extends EditService {
    int getThemeRole();
}
