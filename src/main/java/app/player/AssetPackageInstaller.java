package app.player;

/**
 * 安装一个素材包
 */
public interface AssetPackageInstaller extends EditService {
    /**
     * installPackage 安装素材包
     *
     * @param packagePath 素材包路径
     * @param packageName 素材名称
     * @param packageType 素材类型
     * @return 安装得到的包 id，失败时为空字符串
     */
    String installPackage(String packagePath, String packageName,
                          int packageType);
}
