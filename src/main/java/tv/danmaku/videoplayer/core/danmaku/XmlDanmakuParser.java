/*
 * Reads danmaku XML from a StreamSource with a SAX reader and collects the items into a
 * DanmakuList. parseDocument drives a SaxHandler: startElement turns each d element's
 * comma-separated p attribute into a new item, and characters either records header values such as
 * oid, ps, pe and pc or fills the open item's text. endElement then scales the text size, adds the
 * item and counts it per time bucket. Header values go into this parser's fields, DanmakuManager
 * and the data store, and a range DanmakuManager already holds aborts the parse. Motion and path
 * data use scaleX and scaleY, which setConfig assigns.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import app.player.ColorUtils;
import app.player.DanmakuAlpha;
import app.player.DanmakuCache;
import app.player.DanmakuContainer;
import app.player.DanmakuDuration;
import app.player.DanmakuItem;
import app.player.DanmakuParser2;
import app.player.DanmakuTextHelper;
import app.player.LongSparseArray2;
import app.player.SpecialDanmakuItem;
import app.player.StreamSource;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

import tv.danmaku.android.log.BLog;

public class XmlDanmakuParser extends DanmakuParser2 {

	static {
		// Set when the class loads so that XMLReaderFactory.createXMLReader in parseDocument
		// returns the XmlPull SAX2 driver.
		System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
	}

	/**
	 * Picks a pool of 1 to 10 for non-legacy items whose time has no entry in the handler's time
	 * filter.
	 */
	private Random random = new Random();

	/**
	 * Receives the "closed_by_server" and "real_name" flags read from the document.
	 */
	DanmakuDataStore dataStore;

	/**
	 * Counts random pool assignments; reset to zero at each document start.
	 */
	int randomColorCount = 0;

	/**
	 * startPs and endPs come from the ps and pe elements and bound the range reported to
	 * DanmakuManager on success or failure.
	 */
	protected int startPs;

	protected int endPs;

	/**
	 * Read from pc and passed with endPs - startPs to DanmakuManager.setPieceInfo.
	 */
	protected int pieceCount;

	protected int pageNumber;

	/**
	 * Set from the oid element; the ps and pe duplicate checks use whatever value this holds when
	 * they run, so oid has to come before them in the document.
	 */
	protected long cid;
	/**
	 * Compared with cid when oid is read; a mismatch is only logged.
	 */
	protected long bangumiCid;
	/**
	 * Stays below zero until the first item with a type under 7 reaches endElement, then keeps
	 * that value for this parser.
	 */
	protected int minSpacing = -1;

	public XmlDanmakuParser(DanmakuDataStore dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public DanmakuContainer parse() {
		return parseDocument();
	}

	/**
	 * Returns the shadow color to pair with rgb: opaque white (-1) when the item is not type 7 and
	 * rgb is dark, otherwise opaque black (-16777216), so type 7 items always get black.
	 */
	private static int getTextColor(DanmakuItem danmakuItem, int rgb) {
		if (danmakuItem.getType() != 7 && ColorUtils.isDarkColor(rgb)) {
			rgb = -1;
		} else {
			rgb = -16777216;
		}
		return rgb;
	}

	/**
	 * Ratio of baseWidth to a 682-unit reference width, set by setConfig; scaleY does the same for
	 * height against 438.
	 */
	protected float scaleX;

	protected float scaleY;

	/**
	 * Computes min(screenHeight, screenWidth) * (2 + paramInt) * paramFloat2, truncated, and
	 * caches it under paramInt in DanmakuConfig.cache; a later call with the same paramInt returns
	 * the stored value. Example: a 1080x1920 screen, scale 1/380 and size 25 give 1080 * 27 / 380
	 * = 76.
	 */
	protected static int getCachedScaledValue(float paramFloat1,
			float paramFloat2, int paramInt) {

		Integer localInteger = DanmakuConfig.cache.get(paramInt);
		if (localInteger != null) {
			 return localInteger.intValue();
		}
		localInteger = Integer.valueOf((int) ((float) Math.min(
				DanmakuConfig.screenHeight, DanmakuConfig.screenWidth)
				* (2 + paramInt) * paramFloat2));
		DanmakuConfig.cache.put(paramInt, localInteger);
		return localInteger.intValue();
	}

	/**
	 * Shrinks the cached scaled size by 20 percent, truncated: 76 becomes 76 - 15 = 61.
	 */
	protected static int getScaledLineHeight(int paramInt1, int paramInt2) {
		paramInt1 = getCachedScaledValue(paramInt2,
				DanmakuConfig.textSizeScale, paramInt1);
		return paramInt1 - (int) (0.2F * paramInt1);
	}

	/**
	 * Returns the handler's list after a full parse, or null when there is no source or parsing
	 * fails; source is cast to StreamSource.
	 */
	public master.flame.danmaku.danmaku.model.android.DanmakuList parseDocument() {
		if (source != null) {
			StreamSource param = (StreamSource) source;
			try {
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();
				SaxHandler saxHandler = createSaxHandler();
				xmlReader.setContentHandler(saxHandler);
				xmlReader.parse(new InputSource(param.getStream()));

				return saxHandler.getDanmakuList();
			} catch (SAXException | IOException e) {
				BLog.e("DanmakuDFM", "parse error:" + e.getMessage());

				// Also reached through the duplicate-range SAXException thrown from characters, so
				// the range read so far is still marked.
				DanmakuManager.getInstance().markRange(this.cid, this.startPs, this.endPs);

			}
		}
		return null;
	}

	/**
	 * Returning false makes startDocument choose the legacy p-attribute layout; a subclass can
	 * override it to switch layouts.
	 */
	protected boolean isLiveStream() {

		return false;
	}

	/**
	 * Overridable so a subclass can give parseDocument its own handler.
	 */
	@NonNull
	protected SaxHandler createSaxHandler() {
		return new SaxHandler();
	}

	/**
	 * Used by parseJsonComment to treat a coordinate like "0.5" as a fraction and "100" as an
	 * absolute value; null gives false.
	 */
	private boolean hasDecimalPoint(String paramString) {
		return (paramString != null) && (paramString.contains("."));
	}


	/**
	 * Derives scaleX and scaleY from the base size kept by the superclass; a base width of 1364
	 * gives scaleX 2.0.
	 */
	@Override
	public DanmakuParser2 setConfig(DanmakuCache danmakuCache) {
		super.setConfig(danmakuCache);
		this.scaleX = (this.baseWidth / 682.0F);
		this.scaleY = (this.baseHeight / 438.0F);
		return this;
	}

	/**
	 * SAX callbacks for one document: startElement creates an item, characters fills its text or
	 * records header values, and endElement finishes and stores it. Per-element state sits in
	 * currentDanmaku, tagName, currentElement and params, so elements are handled strictly in
	 * order.
	 */
	public class SaxHandler extends DefaultHandler {

		public master.flame.danmaku.danmaku.model.android.DanmakuList danmakuList = new master.flame.danmaku.danmaku.model.android.DanmakuList();

		public DanmakuItem currentDanmaku = null;

		public master.flame.danmaku.danmaku.model.android.DanmakuList getDanmakuList() {
			return this.danmakuList;
		}

		/**
		 * The p attribute split on commas; what each index means depends on legacyFormat.
		 */
		protected String[] params;

		protected String tagName;

		protected boolean legacyFormat;

		public boolean finished = false;

		/**
		 * Incremented on each characters call that fills an item, giving that item its index.
		 */
		public int danmakuIndex = 0;

		String serverState;

		/**
		 * Taken from the factory duration; bucket width is this value but at least 5000 ms.
		 */
		public long durationMs = 0;

		/**
		 * Number of accepted items per time bucket; reads and writes synchronize on the handler.
		 */
		public SparseArray<Integer> countsByBucket = new SparseArray();

		/**
		 * Name of the open element, which characters uses to route text; cleared in endElement.
		 */
		private String currentElement;

		public void setDanmakuList(
				master.flame.danmaku.danmaku.model.android.DanmakuList danmakuList) {
			this.danmakuList = danmakuList;
		}

		/**
		 * Looks up the bucket holding time paramInt with the same width endElement uses: time
		 * 12500 with durationMs 4000 uses width 5000 and bucket 2.
		 */
		public int getCountAt(int paramInt) {
			synchronized (this) {
				paramInt = (int) (paramInt / Math.max(this.durationMs, 5000L));
				int i = this.countsByBucket.get(paramInt, Integer.valueOf(0)).intValue();

				return i;
			}
		}

		/**
		 * Maps a whole-number time to a pool value; the default empty map leaves pools to the
		 * random or carried-over choice.
		 */
		private LongSparseArray2<Integer> timeFilter = new LongSparseArray2<>();

		public void setTimeFilter(LongSparseArray2<Integer> timeFilter) {
			this.timeFilter = timeFilter;
		}

		/**
		 * At -1 every finished item is added without pausing; any other value makes endElement
		 * skip items that are neither timed out nor outside, and pause on large lists.
		 */
		private long frameTimeLimit = -1;

		/**
		 * Pool for the next item, not reset between d elements, so a legacy item with no filter
		 * entry keeps the previous item's pool, starting from "2".
		 */
		protected String pool = "2";

		@Override
		public void startDocument() throws SAXException {

			// Resets the random-pool count and fixes the p layout for this document.
			randomColorCount = 0;
			legacyFormat = !isLiveStream();
		}

		@Override
		public void endDocument() throws SAXException {
			// Marks the parsed range and records piece count and span once the whole document has
			// been read.
			this.finished = true;
			DanmakuManager.getInstance().markRange(XmlDanmakuParser.this.cid, XmlDanmakuParser.this.startPs,
					XmlDanmakuParser.this.endPs);
			DanmakuManager.getInstance().setPieceInfo(XmlDanmakuParser.this.cid, XmlDanmakuParser.this.pieceCount,
					(long) (XmlDanmakuParser.this.endPs - XmlDanmakuParser.this.startPs));
		}

		@Override
		public void startElement(String paramString1, String paramString2,
								 String paramString3, Attributes paramAttributes)
				throws SAXException {

			// Any element opened inside a d element clears its item here, so endElement then has
			// nothing to add.
			this.currentDanmaku = null;
			this.tagName = paramString2.toLowerCase(Locale.getDefault()).trim();
			this.currentElement = this.tagName;

			if ("d".equals(this.tagName)) {

				// Legacy p: time in seconds, type, size, color. The other layout has time in
				// milliseconds at index 2, then type, size and color at 3 to 5. Example legacy
				// "12.5,1,25,16777215" gives time 12500, type 1, size 25 and opaque white.
				this.params = paramAttributes.getValue("p").split(",");
				if (this.params.length > 0) {

					// The filter key is params[0] as a long, so a decimal such as "12.5" gives 0.
					Long poolTimeStamp = Long.valueOf(parseLongSafe(this.params[0]));

					Integer poolType = timeFilter.get(poolTimeStamp);
					long timeStamp = this.legacyFormat ? ((long) (parseFloatSafe(this.params[0]) * 1000.0F))
							: parseLongSafe(this.params[2]);
					int danmakuType = parseIntSafe(this.params[this.legacyFormat ? 1 : 3]);
					// A filter entry wins; otherwise non-legacy items get a random pool and legacy
					// items keep the current one.
					if (poolType != null) {
						pool = String.valueOf(poolType);
					} else if (!legacyFormat) {
						pool = String.valueOf(random.nextInt(10) + 1);
						randomColorCount++;
					}

					float f = parseFloatSafe(this.params[(this.legacyFormat ? 2
							: 4)]);

					long longValue = parseLongSafe(this.params[(!this.legacyFormat ? 5
							: 3)]);
					// Forces full alpha onto the RGB value: 16777215 becomes -1 (opaque white) and
					// 0 becomes -16777216 (opaque black).
					int color = (int) ((longValue | 0xFF000000) & 0xFFFFFFFF);

					this.currentDanmaku = danmakuContext.factory.createDanmaku(danmakuType,
							danmakuContext);
					if (this.currentDanmaku != null) {
						this.currentDanmaku.setTime(timeStamp);
						this.currentDanmaku.textSize = f;
						this.currentDanmaku.textColor = color;
						// With alpha forced, only pure black equals -16777216 and gets a white
						// shadow; every other color gets black.
						int textColor = color <= -16777216 ? -1 : -16777216;
						this.currentDanmaku.textShadowColor = textColor;
					}
					// Taken from the factory only until a positive value is set.
					if ((this.durationMs <= 0)
							&& (XmlDanmakuParser.this.danmakuContext.factory.duration != null)) {
						this.durationMs = XmlDanmakuParser.this.danmakuContext.factory.duration.millis;
					}
				}
			}

		}

		@Override
		public void endElement(String paramString1, String paramString2,
				String paramString3) throws SAXException {

			this.currentElement = null;
			// Finishes the item only when it has text and a duration and the closing tag, local or
			// qualified name, is d; an item with text is cleared at the end either way.
			if ((this.currentDanmaku != null)
					&& (this.currentDanmaku.text != null)) {
				if (this.currentDanmaku.duration != null
						&& (paramString2.length() == 0 ? paramString3 : paramString2).equalsIgnoreCase("d")) {

					boolean isSuccess = false;

					this.currentDanmaku.setDisplayContext(XmlDanmakuParser.this.displayContext);
					this.currentDanmaku.mode = XmlDanmakuParser.this.danmakuContext.mode;

					// The raw size becomes a screen-relative line height, e.g. 25 turns into 61 on
					// a 1080-wide screen at scale 1/380.
					int scaledLineHeight = XmlDanmakuParser
							.getScaledLineHeight(
									(int) this.currentDanmaku.textSize,
									XmlDanmakuParser.this.baseHeight);
					this.currentDanmaku.textSize = scaledLineHeight;
					// Counts whole lines that fit in baseHeight: 720 with lines of 61 fits 11,
					// leaving 49, so spacing is 49 / 11 = 4. A line taller than baseHeight fits 0
					// lines, replaced by 5 to avoid dividing by zero, and the negative result is
					// clamped to 0.
					if ((XmlDanmakuParser.this.minSpacing < 0) && (this.currentDanmaku.getType() < 7)) {

						int i = XmlDanmakuParser.this.baseHeight
								/ scaledLineHeight;
						if (i == 0) {
							i = 5;
						}
						XmlDanmakuParser.this.minSpacing = ((XmlDanmakuParser.this.baseHeight - scaledLineHeight
								* i) / i);
						XmlDanmakuParser.this.minSpacing = Math.max(0,
								XmlDanmakuParser.this.minSpacing);
					}

					// Replaces the shadow color chosen in startElement with one based on the
					// item's type and darkness.
					this.currentDanmaku.textShadowColor = XmlDanmakuParser
							.getTextColor(this.currentDanmaku,
									this.currentDanmaku.textColor);

					if ((this.frameTimeLimit != -1L)
							&& !this.currentDanmaku.isTimeOut()
							&& !this.currentDanmaku.isOutside()) {
						isSuccess = false;
					} else {
						// Additions are serialized with any other code holding the lock returned
						// by getLock().
						synchronized (this.danmakuList.getLock()) {
							isSuccess = this.tryAddDanmaku();
						}
						// With a frame limit set, pauses 5 ms after each add once the list passes
						// 1000 items.
						if ((this.frameTimeLimit != -1L)
								&& (this.danmakuList.size() > 1000)) {
							try {
								Thread.sleep(5L);
							} catch (InterruptedException e) {
								BLog.e("DanmakuDFM", "parser error :" + e.getMessage());
							}
						}
					}

					if ((isSuccess)) {
						// Only accepted items are counted, in bucket time / max(durationMs, 5000),
						// matching getCountAt.
						int i = (int) (this.currentDanmaku.getTime() / Math.max(
								this.durationMs, 5000L));
						synchronized (this) {
							Integer cnt = this.countsByBucket.get(i,
									Integer.valueOf(0));
							this.countsByBucket.put(i, cnt.intValue() + 1);
						}
					}
				}
				this.currentDanmaku = null;
			}
		}


		@Override
		public void characters(char[] paramArrayOfChar, int paramInt1,
				int paramInt2) throws SAXException {

			// Text of header elements sets parser fields and store properties; any other text
			// while an item is open becomes that item's content.
			if ("oid".equals(this.currentElement)) {

				XmlDanmakuParser.this.cid = parseLongSafe(new String(paramArrayOfChar, paramInt1, paramInt2));
				if(XmlDanmakuParser.this.bangumiCid != XmlDanmakuParser.this.cid) {
					BLog.e("DanmakuDFM", "cid not equals, cid in interface: " + XmlDanmakuParser.this.cid + " cid in bangumi:" + XmlDanmakuParser.this.bangumiCid );
				}
			} else if ("ps".equals(this.currentElement)) {

				XmlDanmakuParser.this.startPs = parseIntSafe(new String(paramArrayOfChar, paramInt1, paramInt2));

				// If the manager already covers a point 100 past this start for the same cid, this
				// exception stops the parse; parseDocument then marks the range and returns null.
				if (DanmakuManager.getInstance().contains(XmlDanmakuParser.this.cid, XmlDanmakuParser.this.startPs + 100)) {

					throw new SAXException("the start ps : " + XmlDanmakuParser.this.startPs + " exist already.");
				}

			} else if ("pe".equals(this.currentElement)) {

				XmlDanmakuParser.this.endPs = parseIntSafe(new String(
						paramArrayOfChar, paramInt1, paramInt2));
				// The same check, 100 before the end.
				if (DanmakuManager.getInstance().contains(XmlDanmakuParser.this.cid, XmlDanmakuParser.this.endPs - 100)) {

					throw new SAXException("the end ps : " + XmlDanmakuParser.this.endPs + " exist already.");
				}

			} else if ("pc".equals(this.currentElement)) {

				// piece count
				XmlDanmakuParser.this.pieceCount = parseIntSafe(new String(paramArrayOfChar, paramInt1, paramInt2));
				// Uses endPs - startPs as read so far; endDocument records it again after the full
				// read.
				DanmakuManager.getInstance().setPieceInfo(XmlDanmakuParser.this.cid, XmlDanmakuParser.this.pieceCount,
						(long) (XmlDanmakuParser.this.endPs - XmlDanmakuParser.this.startPs));

			} else if ("pn".equals(this.currentElement)) {

				XmlDanmakuParser.this.pageNumber = parseIntSafe(new String(
						paramArrayOfChar, paramInt1, paramInt2));
			} else if ("state".equals(this.currentElement)) {

				this.serverState = new String(paramArrayOfChar, paramInt1,
						paramInt2);
				// Only the exact text "1" counts as closed.
				boolean closed = "1".equals(this.serverState);
				XmlDanmakuParser.this.dataStore.setProperty(
						"closed_by_server",closed);
			} else if ("real_name".equals(this.currentElement)) {
				// True only for the exact text "1".
				XmlDanmakuParser.this.dataStore.setProperty("real_name",
						"1".equals(new String(paramArrayOfChar, paramInt1, paramInt2)));
			} else if (this.currentDanmaku != null) {
				// Entities and line breaks are converted by unescapeXml before the text is stored.
				DanmakuTextHelper.fillText(this.currentDanmaku, unescapeXml(new String(
						paramArrayOfChar, paramInt1, paramInt2)));

				this.currentDanmaku.index = (this.danmakuIndex++);
				if (!TextUtils.isEmpty(pool)) {
					// Tag 1080 carries the pool to DanmakuConverter, which reads it as alignment.
					this.currentDanmaku.setTag(1080, pool);
				}
				
				// Runs after the text is set because it parses that text; a type 7 item with
				// unusable JSON is cleared there, so endElement drops it.
				parseJsonComment();
			}
			
		}

		/**
		 * For a type 7 item whose text is a JSON array, reads at least 5 values: start x and y,
		 * alpha range, life in seconds and text. Optional rotations, end position, translation
		 * timing, shadow, ease and line path follow at fixed indexes. Example
		 * ["0.5","100","1-0","4.5","hi"] starts at 341, 100 with alphas DanmakuAlpha.MAX then 0
		 * over 4500 ms.
		 */
		private void parseJsonComment() {
			String str = String.valueOf(this.currentDanmaku.text).trim();
			if ((this.currentDanmaku.getType() == 7) && (str.startsWith("["))
					&& (str.endsWith("]"))) {
				String[] arrayOfString = null;
				try {
					JSONArray jsonarray = new JSONArray(str);
					arrayOfString = new String[jsonarray.length()];
					for (int j = 0; j < arrayOfString.length; j++){
						arrayOfString[j] = jsonarray.getString(j);
					}
				} catch (JSONException e) {
					BLog.e("DanmakuDFM", "parser error :" + e.getMessage());
				}

				// Fewer than 5 values or an empty text at index 4 drops the item through the else
				// branch.
				if ((arrayOfString != null) && (arrayOfString.length >= 5)
					  && (!TextUtils.isEmpty(arrayOfString[4]))) {
					DanmakuTextHelper.fillText(this.currentDanmaku, arrayOfString[4]);

					float f1 = parseFloatSafe(arrayOfString[0]);
					float f2 = parseFloatSafe(arrayOfString[1]);
					float f3 = f1;
					float f4 = f2;

					String[] arrayOfString1 = arrayOfString[2].split("-");
					// A "from-to" alpha pair scaled by DanmakuAlpha.MAX; a single value such as
					// "0.8" is used for both.
					int i = (int) (DanmakuAlpha.MAX * parseFloatSafe(arrayOfString1[0]));
					int j;
					if (arrayOfString1.length > 1) {
						float f7 = DanmakuAlpha.MAX;
						j = (int) (parseFloatSafe(arrayOfString1[1]) * f7);
					} else {
						j = i;
					}

					// Life in seconds turned into milliseconds, "4.5" giving 4500; it sets the
					// item's duration and is the default translation duration.
					long l = (long) (parseFloatSafe(arrayOfString[3]) * 1000.0F);
					long translationDuration = l;
					long translationStartDelay = 0L;
					float f5 = 0.0F;
					float f6 = 0.0F;

					// Indexes 5 and 6 are the Z and Y rotations, default 0.
					if (arrayOfString.length >= 7) {
						f5 = parseFloatSafe(arrayOfString[5]);
						f6 = parseFloatSafe(arrayOfString[6]);
					}
					// Indexes 7 to 10 give the end position, defaulting to the start, then
					// translation duration and start delay. The duration is parsed as an int, so
					// "1.5" gives 0, and an empty string keeps the default.
					if (arrayOfString.length >= 11) {
						f3 = parseFloatSafe(arrayOfString[7]);
						f4 = parseFloatSafe(arrayOfString[8]);

						if (!"".equals(arrayOfString[9])) {
							translationDuration = parseIntSafe(arrayOfString[9]);
						}
						if (!"".equals(arrayOfString[10])) {
							translationStartDelay = (long) parseFloatSafe(arrayOfString[10]);
						}
					}

					// Decimal coordinates are fractions of the 682 by 438 reference: "0.5" becomes
					// 341 across or 219 down, while whole numbers stay as given; end coordinates
					// follow the same rule.
					if (hasDecimalPoint(arrayOfString[0])) {
						f1 *= 682.0F;
					}
					if (hasDecimalPoint(arrayOfString[1])) {
						f2 *= 438.0F;
					}
					if ((arrayOfString.length >= 8)
							&& (hasDecimalPoint(arrayOfString[7]))) {
						f3 *= 682.0F;
					}
					if ((arrayOfString.length >= 9)
							&& (hasDecimalPoint(arrayOfString[8]))) {
						f4 *= 438.0F;
					}

					this.currentDanmaku.duration = new DanmakuDuration(l);
					this.currentDanmaku.rotationZ = f5;
					this.currentDanmaku.rotationY = f6;

					// setMotion receives the coordinates plus scaleX and scaleY from setConfig.
					XmlDanmakuParser.this.danmakuContext.factory.setMotion(
							this.currentDanmaku, f1, f2, f3, f4,
							translationDuration, translationStartDelay,
							XmlDanmakuParser.this.scaleX,
							XmlDanmakuParser.this.scaleY);
					XmlDanmakuParser.this.danmakuContext.factory.setFade(
							this.currentDanmaku, i, j, l);
					if ((arrayOfString.length >= 12)
							&& (!TextUtils.isEmpty(arrayOfString[11]))
							&& ("true".equalsIgnoreCase(arrayOfString[11]))) {
						// Index 11 equal to "true", in any case, sets the shadow color to 0.
						this.currentDanmaku.textShadowColor = 0;
					}
					if (arrayOfString.length >= 13) {
					}
					// Index 13 equal to "0" sets easeOut; the cast requires the factory to have
					// made a SpecialDanmakuItem for type 7.
					if (arrayOfString.length >= 14) {
						((SpecialDanmakuItem) this.currentDanmaku).easeOut = "0"
								.equals(arrayOfString[13]);
					}
					if ((arrayOfString.length >= 15) && (!"".equals(arrayOfString[14]))) {

						// Index 14 is a path: the first character is dropped and the rest split on
						// "L" into x,y pairs, so "M10,20L30,40" gives points (10,20) and (30,40);
						// a segment without a comma stays (0,0).
						String str3 = arrayOfString[14].substring(1);
						if (!TextUtils.isEmpty(str3)) {
							String[] arrayOfString3 = str3.split("L");
							if (arrayOfString3.length > 0) {
								float[][] arrayOfFloat = (float[][]) Array
										.newInstance(Float.TYPE, new int[] {
												arrayOfString3.length, 2 });

								for (int i1 = 0; i1 < arrayOfString3.length; i1++) {
									String[] arrayOfString4 = arrayOfString3[i1]
											.split(",");
									if (arrayOfString4.length >= 2) {
										arrayOfFloat[i1][0] = parseFloatSafe(arrayOfString4[0]);
										arrayOfFloat[i1][1] = parseFloatSafe(arrayOfString4[1]);
									}
								}
								master.flame.danmaku.danmaku.model.android.DanmakuPaths.setLinePath(this.currentDanmaku, arrayOfFloat,
										XmlDanmakuParser.this.scaleX,
										XmlDanmakuParser.this.scaleY);
							}
						}
					}

				} else {
					// Clearing the item makes endElement skip it.
					this.currentDanmaku = null;
				}
			}
		}

		/**
		 * &amp; is replaced first, so "&amp;lt;" ends up as "<". Line breaks become the two
		 * characters "/n". "\r\n" is handled before "\r" and "\n" so that it yields a single
		 * marker.
		 */
		private String unescapeXml(String paramString) {
			String str = paramString;
			if (str.contains("&amp;")) {
				str = str.replace("&amp;", "&");
			}
			if (str.contains("&quot;")) {
				str = str.replace("&quot;", "\"");
			}
			if (str.contains("&gt;")) {
				str = str.replace("&gt;", ">");
			}
			if (str.contains("&lt;")) {
				str = str.replace("&lt;", "<");
			}
			if (str.contains("\r\n")) {
				str = str.replace("\r\n", "/n");
			}
			if (str.contains("\r")) {
				str = str.replace("\r", "/n");
			}
			if (str.contains("\n")) {
				str = str.replace("\n", "/n");
			}
            // The two characters backslash and n also become "/n".
            if (str.contains("\\n")) {
                str = str.replace("\\n", "/n");
            }

			return str;
		}

		/**
		 * Adds the item and notifies the listener even when addItem rejects it; the return value
		 * alone decides whether endElement counts it.
		 */
		protected boolean tryAddDanmaku() {

			boolean add = this.danmakuList.addItem(this.currentDanmaku);
			XmlDanmakuParser.this.dispatchDanmaku(this.currentDanmaku);
			return add;
		}
	}

	/**
	 * Each parse helper returns 0 for text that is not a number of its type, so a malformed field
	 * reads as 0 rather than stopping the parse.
	 */
	private float parseFloatSafe(String str) {
		float ret = 0;
		try {
			ret = Float.parseFloat(str);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	private int parseIntSafe(String str) {
		int ret = 0;
		try {
			ret = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	private long parseLongSafe(String str) {
		long ret = 0;
		try {
			ret = Long.parseLong(str);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * 派发弹幕解析事件
	 */
	protected void dispatchDanmaku(DanmakuItem item) {
		// Reached from tryAddDanmaku for every finished item; does nothing without a listener.
		if (this.listener != null) {
			this.listener.onDanmakuAdded(item);
		}
	}
}
