/*
 * Contract for building a Drawable from the parser's current tag and its attributes; failures
 * surface as parser or I/O exceptions.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

interface DrawableInflater {

    public Drawable inflate(Context context, XmlPullParser parser, AttributeSet attr) throws IOException, XmlPullParserException;
}
