/*
 * Shows a screen for one account id from the launch intent, with a title, a back icon, a follow
 * button and a one-page pager holding a fragment opened through the router. onInit binds the
 * layout to an AccountFollowViewModel, so the layout's follow state comes from that model's
 * followed data. A follow click first records a report event, then either opens login or asks the
 * view model to toggle. Each resume asks the view model to load the follow status, and error codes
 * it posts are shown as toasts and then cleared.
 */
package com.bilibili.biligame.ui.attention

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import app.player.AccountFollowBinding
import app.player.AppResources6
import app.player.GameNavigator
import app.player.SafeClickListener

import com.bilibili.biligame.helper.GameDialogHelper
import com.bilibili.biligame.report.ReportHelper
import com.bilibili.biligame.viewmodel.AccountFollowViewModel
import com.bilibili.biligame.viewmodel.AccountFollowViewModelFactory
import com.bilibili.biligame.widget.BaseTranslucentActivity
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.router.Router

class GameDynamicActivity : BaseTranslucentActivity() {
    private lateinit var viewModel: AccountFollowViewModel
    override fun onInit(bundle: Bundle?) {
        super.onInit(bundle)
        val binding =
            DataBindingUtil.setContentView<AccountFollowBinding>(this, AppResources6.layout.biligame_activity_dynamic)
        setSupportActionBar(binding.toolbar)
        // The up arrow stays hidden because the layout's own back icon, wired below, handles going
        // back.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        binding.setTitle(intent.getStringExtra("title"))
        // A missing extra gives 0, which is passed unchanged to the view model and to the router.
        val mid = intent.getLongExtra("mid", 0)
        // ViewModelProviders keeps one instance per activity across configuration changes, so the
        // factory and the model's init load run only when no instance exists yet.
        viewModel = ViewModelProviders.of(
            this, AccountFollowViewModelFactory(
                application,
                mid,
                241
            )
        ).get(AccountFollowViewModel::class.java)
        // Without a lifecycle owner, LiveData used in the layout bindings would not update the
        // views when followed changes.
        binding.lifecycleOwner = this
        binding.setViewModel(viewModel)
        binding.backIcon.setOnClickListener(SafeClickListener(View.OnClickListener { onBackPressed() }))
        val id = intent?.getIntExtra("id", 0) ?: 0
        binding.followButton.setOnClickListener(SafeClickListener(View.OnClickListener {
            // The report is sent before the login check, so a logged-out click is also counted;
            // followed true gives "1540102", while false or null gives "1540101".
            ReportHelper.getInstance(this@GameDynamicActivity)
                .setGaData(
                    if (viewModel.followed.value == true) "1540102" else "1540101"
                )
                .setModule("track-detail")
                .setValue(id.toString()).reportClick()
            val biliAccount = BiliAccount.get(applicationContext)
            if (!biliAccount.isLoggedIn) {
                // If the user was logged out, the view model's earlier load returned without
                // setting its sent flag, so the resume after returning here loads the status for
                // the new login.
                GameNavigator.openLogin(this@GameDynamicActivity, 100)
            } else {
                viewModel.toggleFollow()
            }
        }))
        // ON_RESUME fires on every resume, but loadFollowStatus does nothing once a request has
        // been sent, so only the first logged-in resume reaches the network.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(
                source: LifecycleOwner
            ) {
                viewModel.loadFollowStatus()
            }
        })
        viewModel.errorCode.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                if (t != null) {
                    GameDialogHelper.showFollowErrorToast(this@GameDynamicActivity, t)
                    // Clearing the value stops LiveData from re-delivering the same code, and
                    // repeating the toast, when the activity is restarted or recreated.
                    viewModel.errorCode.value = null
                }
            }
        })
        val fragment = createUserSpaceFragment(mid)
        // When the router returns null, no adapter is set and the pager stays empty.
        if (fragment != null) {
            binding.viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                // The same fragment instance is returned for the only position.
                override fun getItem(position: Int) = fragment
                override fun getCount() = 1
            }
        }
    }

    override fun shouldReport(): Boolean {
        return true
    }

    /**
     * The extras mid and tab_from = "game" go to the route; a null result is passed back to the
     * caller.
     */
    private fun createUserSpaceFragment(mid: Long): Fragment? {
        return Router.getGlobal().withContext(this)
            .withExtra("mid", mid)
            .withExtra("tab_from", "game")
            .open("action://following/user_space_fragment/") as Fragment?
    }

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, mid: Long, id: Int) {
            val intent = Intent(context, GameDynamicActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("mid", mid)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
