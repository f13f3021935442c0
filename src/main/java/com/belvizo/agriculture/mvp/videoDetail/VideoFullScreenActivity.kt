/*
 * Shows one camera's live stream full screen through the EZOpenSDK player, with a title, a status
 * badge and a tap-to-show overlay holding a play/pause button. initView fills the header from
 * intent extras, wires the overlay and calls initPlayer, which sets the access token, creates the
 * player for VIDEO_SN, binds it to the surface view and attaches EzHandler. The lifecycle then
 * drives playback: onResume starts it while isPlaying is true and onPause stops it. The player
 * reports the start result as a message to EzHandler, which hides the loading indicator and shows
 * a network toast on failure.
 */
package com.belvizo.agriculture.mvp.videoDetail

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.SurfaceHolder
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_video_full_screen.*

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VideoFullScreenActivity : BaseActivity() {
    /**
     * Built when the activity is constructed, so it exists before initPlayer hands it to the
     * player.
     */
    private val ezHandler = EzHandler(this)
    private lateinit var ezPlayer: EZPlayer
    private var isPlaying = false
    private var isSurfaceViewButtonShowing = false
    /**
     * Assigned only when the overlay is first shown, so onDestroy checks isInitialized before
     * disposing.
     */
    private lateinit var subscribeInterval: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is added, so both window changes come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun initData() {

    }

    override fun initView() {
        showLoading()
        title_layout.visibility = View.GONE
        image_back.setOnClickListener {
            finish()
        }
        text_title.text = intent.getStringExtra("VIDEO_TITLE")
        // A missing VIDEO_STATUS defaults to 1 and shows the green normal badge; any other value
        // shows break_off with a red dot.
        if (intent.getIntExtra("VIDEO_STATUS", 1) == 1) {
            text_video_status.text = getString(R.string.normal)
            text_video_status.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.shape_round_green), null, null, null
            )
        } else {
            text_video_status.text = getString(R.string.break_off)
            text_video_status.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, R.drawable.shape_round_red), null, null, null
            )
        }
        // Tapping the video toggles the control overlay; once shown it hides itself after a few seconds
        surface_view.setOnClickListener {
            if (isSurfaceViewButtonShowing) {
                mongolia.visibility = View.INVISIBLE
                isSurfaceViewButtonShowing = false
                // Disposing the timer here stops its completion from running after the user has
                // hidden the overlay by hand.
                subscribeInterval.dispose()
            } else {
                mongolia.visibility = View.VISIBLE
                isSurfaceViewButtonShowing = true
                subscribeInterval =
                    Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            mongolia.visibility = View.INVISIBLE
                            isSurfaceViewButtonShowing = false
                        }
                        .subscribe()
            }
        }
        initPlayer()
        // initPlayer has marked the video as playing (onResume starts it), so the button starts in
        // the pause state.
        image_video_play_pause.setImageResource(R.drawable.pause_icon)
        image_video_play_pause.setOnClickListener {
            if (isPlaying) {
                stopPlay()
                image_video_play_pause.setImageResource(R.drawable.play_icon)
            } else {
                startPlay()
                image_video_play_pause.setImageResource(R.drawable.pause_icon)
            }
        }
    }

    private fun initPlayer() {
        // Falls back to an empty token when none is stored; it is set before createPlayer so the
        // new player is created after it.
        EZOpenSDK.getInstance().setAccessToken(
            this.getSharedPreferences(
                "USER_INFO_SHARED_PREFERENCES",
                Context.MODE_PRIVATE
            ).getString("ACCESS_TOKEN", "")
        )
        ezPlayer = EZOpenSDK.getInstance()
            .createPlayer(intent.getStringExtra("VIDEO_SN"), 1)
        surface_view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                // Detaches the surface when the view's surface is destroyed; surfaceCreated
                // attaches the new holder when the view comes back.
                ezPlayer.setSurfaceHold(null)
            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                ezPlayer.setSurfaceHold(holder)
            }
        })
        ezPlayer.setHandler(ezHandler)
        ezPlayer.setPlayVerifyCode(intent.getStringExtra("VDOPWD"))
        ezPlayer.openSound()
        // onResume starts it after the handler and verify code are set, so the start result (102
        // or 103) reaches ezHandler.
        isPlaying = true
    }

    /**
     * isPlaying records the user's last choice, which onResume reads to decide whether to restart.
     */
    private fun startPlay() {
        ezPlayer.startRealPlay()
        isPlaying = true
    }

    private fun stopPlay() {
        ezPlayer.stopRealPlay()
        isPlaying = false
    }

    // Playback stops while the screen is away and starts again only if the user had not paused it.
    // The player is released only when the screen finishes.
    override fun onResume() {
        super.onResume()
        if (isPlaying) ezPlayer.startRealPlay()
    }

    override fun onPause() {
        super.onPause()
        ezPlayer.stopRealPlay()
        // When the screen is finishing, the player is released here as well as in onDestroy.
        if (isFinishing) ezPlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        ezPlayer.release()
        // The timer exists only if the overlay was ever shown.
        if (::subscribeInterval.isInitialized) subscribeInterval.dispose()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_video_full_screen
    }

    companion object {
        /**
         * The no-argument Handler uses the looper of the thread that creates it, here the main
         * thread. The weak reference keeps pending messages from holding a closed activity; if it
         * has been collected, the messages do nothing.
         */
        private class EzHandler(activity: VideoFullScreenActivity) : Handler() {
            private val mActivity: WeakReference<VideoFullScreenActivity> =
                WeakReference(activity)

            // 102: real play started, 103: real play failed
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // Codes other than 102 and 103 are ignored.
                when (msg?.what) {
                    102 -> {
                        mActivity.get()?.dismissLoading()
                    }
                    103 -> {
                        mActivity.get()?.dismissLoading()
                        mActivity.get()?.let {
                            Toast.makeText(
                                it,
                                R.string.please_check_the_network,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }
    }
}
