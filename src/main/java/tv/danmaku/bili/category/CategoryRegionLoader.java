package tv.danmaku.bili.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import retrofit2.Response;

/**
 * Loads the region tree: the copy kept in memory, else the copy saved under the app's files
 * (dir/fileName), else the region index from the API (/x/v2/region/index), which is then saved.
 * The root that it gives holds the top regions as its children.
 */
final class CategoryRegionLoader {
    private final String dir;
    private final String fileName;
    @Nullable
    private volatile CategoryMeta region;

    CategoryRegionLoader(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    /** The loaded region, or null before the first load. */
    @Nullable
    CategoryMeta get() {
        return region;
    }

    @NonNull
    synchronized CategoryMeta load(Context context) {
        CategoryMeta loaded = region;
        if (loaded == null) {
            loaded = read(file(context));
            if (loaded == null) {
                loaded = fetch(context);
            }
            if (loaded == null) {
                // Nothing saved and no answer: an empty tree, tried again on the next load.
                return root(null);
            }
            region = loaded;
        }
        return loaded;
    }

    /** Asks the API again; the new tree replaces the loaded one when it comes. */
    void reload(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            CategoryMeta fetched = fetch(app);
            if (fetched != null) {
                region = fetched;
            }
        }, "region-reload").start();
    }

    private File file(Context context) {
        return new File(new File(context.getFilesDir(), dir), fileName);
    }

    @Nullable
    private static CategoryMeta read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return root(JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), CategoryMeta.class));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Nullable
    private CategoryMeta fetch(Context context) {
        try {
            Response<CategoryMeta> response = ServiceGenerator.createService(CategoryRegionApi.class)
                    .getRegionV2List(versionName(context))
                    .setParser(body -> {
                        GeneralResponse<List<CategoryMeta>> answer = JSON.parseObject(body.string(),
                                new TypeReference<GeneralResponse<List<CategoryMeta>>>() {});
                        return answer == null || !answer.isSuccess() || answer.data == null ? null : root(answer.data);
                    })
                    .execute();
            CategoryMeta fetched = response.body();
            if (!response.isSuccessful() || fetched == null) {
                return null;
            }
            File file = file(context);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(JSON.toJSONString(fetched.mChildren).getBytes(StandardCharsets.UTF_8));
            }
            return fetched;
        } catch (IOException | BiliApiParseException | RuntimeException e) {
            return null;
        }
    }

    @Nullable
    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    private static CategoryMeta root(@Nullable List<CategoryMeta> regions) {
        CategoryMeta root = new CategoryMeta();
        root.mChildren = regions == null ? new java.util.ArrayList<>() : regions;
        return root;
    }
}
