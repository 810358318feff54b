package app.player;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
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
        FileCache fileCache = ImagePipelineFactory.getInstance().getMainFileCache();
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
        File file = request.getSourceFile();
        // Falls back to the request's source file unless both checks on the key pass; the entry
        // found is cast to FileBinaryResource.
        return fileCache.hasKey(cacheKey) && fileCache.getResource(cacheKey) != null
                ? ((FileBinaryResource) fileCache.getResource(cacheKey)).getFile()
                : file;
    }
}
