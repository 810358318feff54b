/*
 * Builds a Typeface from several font candidates by picking the one closest to a requested style
 * and then loading it. The two candidate record types share one scoring routine through a small
 * adapter interface that supplies weight and italic flag. Content-URI fonts and resource fonts are
 * copied into a temporary file because the Typeface is created from a file path. The temporary
 * file is deleted afterwards whether or not loading succeeded. Failures while opening, copying or
 * creating the typeface are swallowed and give a null result.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class FontResolver
{
    /**
     * Adapts a font record type to the weight and italic checks that findBestMatch scores on.
     */
    private interface Candidate<T> {
        boolean matchesItalic(T item);
        int getWeight(T item);
    }

    /**
     * Scores each item as twice its weight distance plus one for an italic mismatch, and keeps the
     * lowest score. On a tie the earlier item stays, because only a strictly lower score replaces
     * it. Example: BOLD|ITALIC targets 700 italic; a 600 italic item scores 200 and a 700 upright
     * item scores 1, so the upright bold wins. An empty array returns null.
     */
    private static <T> T findBestMatch(T[] items, int style, Candidate<T> candidate) {
        int targetWeight = ((style & Typeface.BOLD) == 0) ? 400 : 700;
        boolean targetItalic = (style & Typeface.ITALIC) != 0;

        T bestItem = null;
        int bestMinimumScore = Integer.MAX_VALUE;
        for (T current : items) {
            // Doubling means any weight difference, even of 1, costs at least 2, so the italic
            // penalty only decides between equal weight gaps.
            int weightDelta = Math.abs(candidate.getWeight(current) - targetWeight) * 2;
            int minimumScore = weightDelta +
                (candidate.matchesItalic(current) == targetItalic ? 0 : 1);
            if (bestItem == null || bestMinimumScore > minimumScore) {
                bestItem = current;
                bestMinimumScore = minimumScore;
            }
        }

        return bestItem;
    }

    protected FontsContractHelper.FontInfo selectBestFont(FontsContractHelper.FontInfo[] fonts, int style)
    {
        return findBestMatch(fonts, style, new Candidate<FontsContractHelper.FontInfo>() {
            @Override
            public int getWeight(FontsContractHelper.FontInfo item) {
                return item.getWeight();
            }

            @Override
            public boolean matchesItalic(FontsContractHelper.FontInfo item) {
                return item.isItalic();
            }
        });
    }

    protected Typeface createTypefaceFromStream(Context context, InputStream inputStream)
    {
        Typeface typeface = null;
        // Returns null when no temporary file can be created; the stream is left for the caller to
        // close.
        File tmpFile = FontFileUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return typeface;
        }

        try {
            if (FontFileUtil.copyStream(tmpFile, inputStream)) {
                typeface = Typeface.createFromFile(tmpFile.getPath());
            }
        } catch (RuntimeException e) {
            // pass
        } finally {
            // Runs even when copying or createFromFile throws, so no temporary font file is left
            // behind.
            tmpFile.delete();
        }

        return typeface;
    }

    public Typeface createFromFontInfo(Context context, @Nullable CancellationSignal cancellationSignal,
        @NonNull FontsContractHelper.FontInfo[] fonts, int style)
    {
        Typeface typeface = null;
        // An empty array yields null before selection, so selectBestFont never receives zero items
        // here.
        if (fonts.length < 1) {
            return typeface;
        }

        final FontsContractHelper.FontInfo bestFont = selectBestFont(fonts, style);

        InputStream inputStream = null;
        try {
            // Opening the chosen font's content URI may throw IOException, which leaves typeface
            // null.
            inputStream = context.getContentResolver().openInputStream(bestFont.getUri());
            typeface = createTypefaceFromStream(context, inputStream);
        } catch (IOException e) {
            // pass
        } finally {
            // Also reached with a null stream when opening failed; the typeface has already been
            // built from the temporary copy by this point.
            FontFileUtil.closeQuietly(inputStream);
        }
        return typeface;
    }

    private FontProviderQuery.FontEntry selectBestEntry(FontProviderQuery.FontFamilyRequest request, int style)
    {
        return findBestMatch(request.getFonts(), style, new Candidate<FontProviderQuery.FontEntry>() {
            @Override
            public int getWeight(FontProviderQuery.FontEntry item) {
                return item.getWeight();
            }

            @Override
            public boolean matchesItalic(FontProviderQuery.FontEntry item) {
                return item.isItalic();
            }
        });
    }

    @Nullable
    public Typeface createFromProviderInfo(Context context, FontProviderQuery.FontFamilyRequest request,
                                           Resources resources, int style)
    {
        Typeface typeface = null;
        final FontProviderQuery.FontEntry bestFont = selectBestEntry(request, style);
        // A request with no font entries has no best match and therefore gives null.
        if (bestFont == null) {
            return typeface;
        }

        typeface = ResourceFontLoader.loadFromFile(context, resources, bestFont.getResourceId(),
            bestFont.getFileName(), style);
        return typeface;
    }

    @Nullable
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style)
    {
        Typeface typeface = null;
        File tmpFile = FontFileUtil.createTempFontFile(context);
        if (tmpFile == null) {
            return typeface;
        }

        try {
            // A false return from copyResource leaves typeface null; the temporary file is still
            // deleted.
            if (FontFileUtil.copyResource(tmpFile, resources, id)) {
                typeface = Typeface.createFromFile(tmpFile.getPath());
            }
        } catch (RuntimeException e) {
            // pass
        } finally {
            tmpFile.delete();
        }

        return typeface;
    }
}
