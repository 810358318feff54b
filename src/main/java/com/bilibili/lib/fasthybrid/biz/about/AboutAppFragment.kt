/*
 * Shows an about page for the small app whose client id arrives in the fragment arguments.
 * onViewCreated builds an AboutAppViewModel, registers lifecycle-bound observers on its LiveData
 * fields, then calls loadApp; as values arrive, the observers fill the header texts, categories
 * and avatar and wire up the buttons. Every view reference is a lazy lookup through view!!, so it
 * may only be used once onCreateView has returned a view. Page tracking parameters come from
 * parsing the client id plus the "_biliFrom" query parameter of the route URI.
 */
package com.bilibili.lib.fasthybrid.biz.about

import android.arch.lifecycle.ViewModelProvider
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.ErrorLogger2
import app.player.ForegroundMonitor2
import app.player.ToastHelper
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.biz.CommContainerActivity
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.router.Router
import com.bilibili.magicasakura.widgets.TintButton
import com.bilibili.magicasakura.widgets.TintTextView

class AboutAppFragment : Fragment(), TrackablePage {
    private val clientId by lazy {
        arguments!!.getString(CommContainerActivity.clientIdKey)
    }

    /**
     * Any exception while parsing the route URI is reported and gives an empty string; a URI
     * without the parameter gives null instead.
     */
    private val from by lazy {
        try {
            Uri.parse(arguments!!.getString("route_uri_actual")).getQueryParameter("_biliFrom")
        } catch (e: Exception) {
            ErrorLogger2.report(e)
            ""
        }
    }

    /**
     * Each view lookup runs once, on first access, and the result is cached; all of them require
     * the fragment's view to exist.
     */
    private val avatarImage by lazy {
        view!!.findViewById<ScalableImageView>(R.id.iv_header_avatar)
    }
    private val appTitle by lazy {
        view!!.findViewById<TintTextView>(R.id.tv_header_title)
    }
    private val appDescription by lazy {
        view!!.findViewById<TintTextView>(R.id.tv_header_desc)
    }
    private val serviceClass by lazy {
        view!!.findViewById<TintTextView>(R.id.tv_service_class)
    }
    private val appCompany by lazy {
        view!!.findViewById<TintTextView>(R.id.tv_app_company)
    }
    private val btnGoApp by lazy {
        view!!.findViewById<TintButton>(R.id.btn_goto)
    }
    private val btnShare by lazy {
        view!!.findViewById<TintButton>(R.id.btn_share)
    }
    private val btnBack by lazy {
        view!!.findViewById<View>(R.id.back_icon)
    }

    private val companyInfo by lazy {
        view!!.findViewById<View>(R.id.company_info_ban)
    }

    private val btnMenuSettings by lazy {
        view!!.findViewById<View>(R.id.toolbar_menu01)
    }

    // true when the page was opened through a game route
    private val isGame by lazy {
        val matcher = SmallAppRouter.gameAboutMatcher
        val uri = Uri.parse(arguments!!.getString("route_uri_actual"))
        // Any match result above zero counts as a game route; zero or less counts as a normal
        // small app.
        matcher.match(uri) > 0
    }

    override fun isTrackable(): Boolean = PageTrackUtils.isTrackable(this)

    override fun getPageName(): String {
        return "mall.about-miniapp.0.0.pv"
    }

    /**
     * Parses the client id once and takes the app id without build, the vapp id and the build
     * type, plus the from value, as the tracking parameters for this page view.
     */
    override fun getPageParams(): Bundle {
        val bundle = Bundle()
        val frameworkUtils = HybridEnv.AppIdUtils.parseClientId(clientId)
        val appID = frameworkUtils.appID
        val vAppID = frameworkUtils.vAppID
        val appIdWithoutBuild = frameworkUtils.appIDWithoutBuild
        val buildType = frameworkUtils.buildType
        bundle.putString("appid", appIdWithoutBuild)
        bundle.putString("vappid", vAppID)
        bundle.putString("buildtype", buildType)
        bundle.putString("from", from)
        return bundle
    }

    private lateinit var mViewModel: AboutAppViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.small_app_about_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Calling create on the factory builds a new view model instance each time the view is
        // created, instead of fetching one from a store.
        mViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(BiliContext.application()!!).create(AboutAppViewModel::class.java)
        btnBack.setOnClickListener {
            activity?.finish()
        }
        // Each bind call registers an observer tied to this fragment's lifecycle; loadApp is
        // called last, after every observer is in place.
        bindAppCompany()
        bindAppDescription()
        bindAppTitle()
        bindServiceClass()
        bindAvatar()
        bindAppInfo()
        mViewModel.loadApp(clientId)
    }

    /**
     * Reports visibility to the foreground monitor on every hide or show, except when running as
     * the demo app.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!HybridEnv.isDemoApp) {
            ForegroundMonitor2.getInstance().setVisible(this, !hidden)
        }
    }

    private fun bindAppInfo() {
        // A null AppInfo is ignored, so any listeners set by an earlier non-null value stay in
        // place.
        mViewModel.appInfo.observe(this, android.arch.lifecycle.Observer<AppInfo> { appInfo ->
            if (appInfo != null) {
                // Puts the loaded AppInfo on the host activity's intent as a Parcelable extra
                // under "app_info".
                this.activity?.intent?.putExtra("app_info", appInfo as Parcelable)

                companyInfo.setOnClickListener {
                    val report = PageReporter.get(appInfo.clientID)
                    if (report != null) {
                        report.reportClick("mall.about-miniapp.function.all.click", "function_menu", "company")
                    }
                    val context = it.context
                    // The cast requires the clicked view's context to be a HybridContext.
                    SmallAppRouter.openCompany(context as HybridContext, appInfo)
                }

                btnMenuSettings.setOnClickListener {
                    val report = PageReporter.get(appInfo.clientID)
                    if (report != null) {
                        report.reportClick("mall.about-miniapp.set.0.click")
                    }
                    val context = it.context
                    SmallAppRouter.openSettings(context as HybridContext, appInfo)
                }

                btnGoApp.setOnClickListener {
                    val report = PageReporter.get(appInfo.clientID)
                    if (report != null) {
                        report.reportClick("mall.about-miniapp.function.all.click", "function_menu", "enter")
                    }
                    // The hosting container is finished first, then the app's scheme URI is
                    // opened, built from the client id and the AppInfo's own game flag.
                    activity?.finish() //finish此标准容器
                    Router.global().with(this.context).open(SmallAppRouter.buildSchemeUri(clientId, appInfo.isGame))
                }
            }
        })
        mViewModel.aboutInfo.observe(this, android.arch.lifecycle.Observer<AboutInfo> { aboutInfo ->
            if (aboutInfo != null) {
                // The share button is shown only while about info is present; INVISIBLE rather
                // than GONE keeps its space in the layout when the info is null.
                btnShare.visibility = View.VISIBLE
                btnShare.setOnClickListener {
                    val icon = aboutInfo.logo
                    val name = aboutInfo.name
                    // Sharing needs both a non-empty logo and a non-empty name; otherwise a short
                    // failure toast is shown on the top activity and nothing is reported.
                    if (!icon.isNullOrEmpty() && !name.isNullOrEmpty()) {
                        val report = PageReporter.get(clientId)
                        if (report != null) {
                            report.reportClick("mall.about-miniapp.function.all.click", "function_menu", "share")
                        }
                        // The shared link is built from the client id and whether this page was
                        // opened through a game route.
                        ShareHelper.shareContent(activity as HybridContext, icon, name!!, "",
                                SmallAppRouter.buildMallAboutUrl(clientId, isGame), null, "about", "")
                    } else {
                        ToastHelper.showShort(BiliContext.topActivity(), R.string.small_app_share_fail)
                    }
                }
            } else {
                btnShare.visibility = View.INVISIBLE
            }
        })
    }

    private fun bindAvatar() {
        mViewModel.logo.observe(this, android.arch.lifecycle.Observer<String> { logo ->
            ImageLoader.getInstance().loadImage(logo, avatarImage)
        })
    }

    private fun bindServiceClass() {
        mViewModel.cats.observe(this, android.arch.lifecycle.Observer<List<String>> { cats: List<String>? ->
            if (!cats.isNullOrEmpty()) {
                val builder = StringBuilder()
                cats.forEachIndexed { index, cat ->
                    builder.append(cat)
                    if (index != cats.size - 1) {
                        builder.append("、")
                    }
                }
                serviceClass.visibility = View.VISIBLE
                serviceClass.text = builder.toString()
            } else {
                serviceClass.visibility = View.GONE
            }

        })
    }

    private fun bindAppTitle() {
        mViewModel.name.observe(this, android.arch.lifecycle.Observer { name ->
            if (TextUtils.isEmpty(name)) {
                appTitle.visibility = View.GONE
            } else {
                appTitle.visibility = View.VISIBLE
                appTitle.text = name
            }
        })
    }

    private fun bindAppDescription() {
        mViewModel.introduction.observe(this, android.arch.lifecycle.Observer { introduction ->
            if (TextUtils.isEmpty(introduction)) {
                appDescription.visibility = View.GONE
            } else {
                appDescription.visibility = View.VISIBLE
                appDescription.text = introduction
            }
        })
    }

    private fun bindAppCompany() {
        mViewModel.companyName.observe(this, android.arch.lifecycle.Observer { companyName ->
            if (TextUtils.isEmpty(companyName)) {
                appCompany.visibility = View.GONE
            } else {
                appCompany.visibility = View.VISIBLE
                appCompany.text = companyName
            }
        })
    }
}
