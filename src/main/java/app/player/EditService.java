package app.player;

/**
 * 编辑需要提供的各项功能
 *
 */
public interface EditService {
}
