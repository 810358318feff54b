package app.player;

import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * 缓存文件工具类
 */
public class CachedImageFiles {

    /**
     * 获取已缓存文件
     *
     * @param request 图片请求
     * @return 缓存文件，未缓存时返回请求的源文件
     */
    public static File getCachedFile(ImageRequest request) {
        com.facebook.cache.disk.h fileCache = FrescoFacade.getInstance().getFileCache();
        com.facebook.cache.common.b_2 cacheKey = CacheKeyFactoryHolder.getInstance().getCacheKey(request, false);
        File file = request.getSourceFile();
        // Falls back to the request's source file unless both checks on the key pass; the entry
        // found is cast to FileCacheEntry.
        return fileCache.d(cacheKey) && fileCache.a(cacheKey) != null
                ? ((FileCacheEntry) fileCache.a(cacheKey)).getFile()
                : file;
    }
}
