/*
 * Bridge module for the article editor page, covering image cropping and the re-edit result.
 * trimImageWithURL stores the page's callbackId as a tag on the WebView and starts a crop screen
 * with request code 20. When the result comes back through dispatchEvent("onActivityResult"),
 * handleCropResult reads that tag and either reports a cancel or uploads the cropped file and
 * answers through sendCallback. The WebView tag is the only state linking the two steps, so a
 * second crop started before the first returns replaces the pending callbackId. Dispatch by
 * reflection matches getMethodNames, which offers the declared methods that carry
 * @JavascriptInterface.
 */
package com.bilibili.column.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.player.ColumnResources;
import app.player.ErrorLogger2;
import app.player.ServiceLocator;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.column.api.response.ColumnUploadImage;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.ui.upper.ColumnArticleEditActivity;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;
import com.bilibili.common.webview.js.JsEventReceiver;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ColumnEditJsHandler extends JsBridgeModule implements JsEventReceiver {

	private ColumnArticleEditActivity activity;
	private WebView webView;
	private final String handlerName = "ColumnEditJsCallHandler";

	public ColumnEditJsHandler(ColumnArticleEditActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * callbackId is not used here, and return values are dropped. trimImageWithURL reads the
	 * page's callbackId from the JSON instead, and failures are only logged.
	 */
	@Override
	protected void invokeMethod(@NonNull String methodName, @Nullable JSONObject jsonObject, @Nullable String callbackId) throws JsBridgeException {
		try{
			Method method = this.getClass().getDeclaredMethod(methodName,JSONObject.class);
			if(method!=null){
				method.invoke(this,jsonObject);
			}
		}catch (NoSuchMethodException e){
			ErrorLogger2.log(e);
		}catch (IllegalAccessException e){
			ErrorLogger2.log(e);
		}catch (InvocationTargetException e){
			ErrorLogger2.log(e);
		}
	}

	@JavascriptInterface
	public JSONObject trimImageWithURL(JSONObject jsonObject) {
		// Without an activity or WebView nothing is cropped and the page gets no answer.
		if (activity == null || webView == null) return null;
		try {
			final String imageUrl = jsonObject.getString("image_url");
			// getFloatValue yields 0 for a missing key, so a missing ratio reaches withAspectRatio
			// as 0.
			float ratiox = jsonObject.getFloatValue("ratiox");
			float ratioy = jsonObject.getFloatValue("ratioy");
			String callbackId = jsonObject.getString("callbackId");
			Uri inputUri = Uri.parse(imageUrl);
			// Only http or https images are cropped. Other schemes return without any callback to
			// the page.
			if (!isRemoteImageUri(inputUri)) {
				return null;
			}
			// The tag is set before the cache-dir check, so if storage is missing a toast shows
			// and the tag stays set.
			webView.setTag(ColumnResources.IdRes2.webview, callbackId);
			File cacheDir = activity.getExternalCacheDir();
			if (cacheDir == null) {
				ToastHelper.showShort(activity, ColumnResources.StringRes2.storage_not_exits);
			} else {
				UCrop.Options options = new UCrop.Options();
				options.setCompressionFormat(Bitmap.CompressFormat.PNG);
				options.withAspectRatio(ratiox, ratioy);
				// The output is a file URI in the external cache dir, named from the current
				// millisecond time. Request code 20 must match the check in handleCropResult.
				UCrop.of(inputUri, new Uri.Builder().scheme("file").appendPath(cacheDir.getAbsolutePath()).appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis())).build()).withOptions(options).start(activity, 20);
			}
		} catch (Exception e) {
			ErrorLogger2.log(e);
		}
		return null;
	}

	/**
	 * The match ignores case, so "HTTPS" passes. A URI with no scheme yields false.
	 */
	private static boolean isRemoteImageUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Only sets RESULT_OK with "reedit_success"=true; the activity is not finished here.
	 */
	@JavascriptInterface
	public JSONObject reeditSuccess(JSONObject jsonObject) {
		Intent reeditIntent = new Intent();
		reeditIntent.putExtra("reedit_success", true);
		activity.setResult(Activity.RESULT_OK, reeditIntent);
		return null;
	}

	@NonNull
	@Override
	protected String[] getMethodNames() {
		List<String> jsMethods = new ArrayList<>();
		for(Method method : this.getClass().getDeclaredMethods()){
			if(this.isJsInterfaceMethod(method)){
				jsMethods.add(method.getName());
			}
		}
		String[] methodsName = new String[jsMethods.size()];
		jsMethods.toArray(methodsName);
		return methodsName;
	}

	private boolean isJsInterfaceMethod(Method method){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			return method.isAnnotationPresent(JavascriptInterface.class);
		}
		return false;
	}

	/**
	 * Nothing is released. The activity and WebView references stay in place.
	 */
	@Override
	protected void release() {

	}

	@NonNull
	@Override
	protected String getHandlerName() {
		return this.handlerName;
	}

	/**
	 * Only "onActivityResult" is handled. Every other event returns true without doing anything.
	 */
	@Override
	public boolean dispatchEvent(@NonNull String event, @Nullable Object... args) {
		switch (event){
			case "onActivityResult":
				return this.handleActivityResult(args);
		}
		return true;
	}

	/**
	 * Expects exactly requestCode, resultCode and the Intent. A wrong type or a null Integer
	 * throws, is logged, and returns false.
	 */
	private boolean handleActivityResult(@Nullable Object... objects){
		if(objects!=null&&objects.length==3){
			try {
				return this.handleCropResult((Integer)objects[0],(Integer)objects[1],(Intent)objects[2]);
			} catch (Exception e) {
				ErrorLogger2.log(e);
			}
		}
		return false;
	}

	private boolean handleCropResult(int requestCode,int resultCode,Intent data){
		// 20 is the request code used when starting the crop screen
		if (requestCode == 20
				&& activity != null
				&& webView!=null
				&& String.class.isInstance(webView.getTag(ColumnResources.IdRes2.webview))) {
			Object callbackId = webView.getTag(ColumnResources.IdRes2.webview);
			// -1 is Activity.RESULT_OK. A cancel or missing data sends the string "{code: -1}".
			// Either branch returns true to mark the result as consumed.
			if (resultCode != -1 || data == null) {
				sendCallback(new Object[]{callbackId.toString(), "{code: -1}"});
			} else{
				uploadCroppedImage(webView,data);
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows a non-cancelable dialog and reads the access key on the caller's thread. It then
	 * builds and enqueues the upload in the background. The continuation dismisses the dialog on
	 * the UI thread once the callable returns, which happens right after enqueue, not when the
	 * upload finishes.
	 */
	private void uploadCroppedImage(WebView webView,@NonNull Intent data) {
		final Context context = webView.getContext();
		final TintProgressDialog progressDialog = new TintProgressDialog(context);
		progressDialog.setCancelable(false);
		final String accessKey = BiliAccount.getInstance(activity).getAccessKey();
		progressDialog.setMessage(context.getString(ColumnResources.StringRes2.handle_loading));
		progressDialog.show();
		Task.callInBackground(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				// A missing output-URI extra throws here. The task then faults, continueWith still
				// dismisses the dialog, and the page gets no callback.
				String path = ((Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri")).getPath();
				// The callbackId is read from the WebView tag again, off the UI thread, when the
				// upload is prepared.
				final Object callbackId = webView.getTag(ColumnResources.IdRes2.webview);
				File f = findExistingFile(path);
				RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), f);
				MultipartBody.Part body = MultipartBody.Part.createFormData("file", f.getName(), image);
				ServiceLocator.getService(ColumnApiService.class).uploadImage(accessKey, body).enqueue(new OkRetroGeneralCallback<GeneralResponse<ColumnUploadImage>>() {
					@Override
					public void onSuccess(GeneralResponse<ColumnUploadImage> response) {
						// A null response or payload sends nothing back to the page.
						if (response == null || response.data == null) return;
						JSONObject object = new JSONObject();
						// Success answers with a JSON object holding code "0" and the uploaded
						// url. onError answers with code "-3" and no url.
						object.put("code", "0");
						object.put("url", response.data.url);
						ColumnEditJsHandler.this.sendCallback(new Object[]{callbackId, object});
					}

					@Override
					public void onError(Throwable t) {
						JSONObject object = new JSONObject();
						object.put("code", "-3");
						ColumnEditJsHandler.this.sendCallback(new Object[]{callbackId, object});
					}
				});
				return null;
			}
		}).continueWith(new Continuation<Void, Void>() {
			@Override
			public Void then(Task<Void> task) throws Exception {
				progressDialog.dismiss();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Returns null for an empty path, a missing file, or a directory.
	 */
	private File findExistingFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f.exists() && f.isFile()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Each createModule call builds a new handler bound to the stored activity and WebView.
	 */
	public static final class ColumnEditJsHandlerFactory implements JsBridgeModuleFactory {
		private WebView webView;
		private ColumnArticleEditActivity activity;

		public ColumnEditJsHandlerFactory(ColumnArticleEditActivity activity, WebView webView) {
			this.activity = activity;
			this.webView = webView;
		}

		@Nullable
		@Override
		public JsBridgeModule createModule() {
			return new ColumnEditJsHandler(activity, webView);
		}
	}
}
