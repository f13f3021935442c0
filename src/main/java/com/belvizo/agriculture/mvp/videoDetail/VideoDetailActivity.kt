/*
 * Shows a live camera stream from the player SDK and drives the camera's pan, tilt and zoom
 * through the presenter. initView wires the overlay toggle, the play/pause button, the six
 * direction and zoom buttons and the rocker, then builds the player and binds it to the surface;
 * onResume and onPause start and stop the stream, and onDestroy releases it. The presenter fetches
 * device info, which sets the zoom panel, the status label and videoStatus. Rocker moves reuse the
 * direction buttons' touch callbacks through doTouch and doTouchCancel, which track the held
 * direction in touchingFlag and oldTouchingFlag. Player messages come back on EzHandler, which
 * clears the loading state.
 */
package com.belvizo.agriculture.mvp.videoDetail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.SurfaceHolder
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.belvizo.agriculture.R
import com.belvizo.agriculture.base.BaseActivity
import com.belvizo.agriculture.view.ITouchCallback
import com.belvizo.agriculture.view.RockerView
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZDeviceInfo

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_video_detail.*

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class VideoDetailActivity : BaseActivity(), VideoDetailContract.View {
    /**
     * Rocker direction codes are 0 left, 1 right, 2 up and 3 down; -99 means none, and
     * doTouchCancel ignores it because no branch matches. touchingFlag is the direction entered
     * last; oldTouchingFlag is the one that must be stopped before another starts.
     */
    private var touchingFlag = -99
    private var oldTouchingFlag = -99
    private lateinit var ezPlayer: EZPlayer

    /**
     * onPause stops the stream without clearing this flag, which is how onResume knows whether to
     * restart.
     */
    private var isPlaying = false
    /**
     * Set by getDeviceInfoSuc and forwarded to the full screen activity; it stays 1 until device
     * info arrives, so a full screen opened earlier receives 1.
     */
    private var videoStatus = 1

    /**
     * Created during construction on the main thread, so its Handler binds to the main looper and
     * player messages are handled on the UI thread.
     */
    private var ezHandler = EzHandler(this)
    internal var isSurfaceViewButtonShowing = false
    /**
     * Only assigned when the overlay is shown and only disposed while it is showing, so the
     * lateinit is always set before dispose is reached.
     */
    private lateinit var subscribeInterval: Disposable


    override fun getContentViewId(): Int {
        return R.layout.activity_video_detail
    }

    override fun initData() {
        presenter = VideoDetailPresenter(this, this)
        // The result comes back in getDeviceInfoSuc; the same VIDEO_SN extra also builds the
        // player and goes with every PTZ call.
        presenter?.getDeviceInfo(intent.getStringExtra("VIDEO_SN"))
    }

    override fun initView() {
        // Loading stays visible until EzHandler receives message 102 or 103.
        showLoading()
        arrow_back.visibility = View.VISIBLE
        arrow_back.setOnClickListener {
            finish()
        }
        textview_title.text = intent.getStringExtra("VIDEO_TITLE")

        // Showing the overlay starts an auto-hide: intervalRange(0, 6, 0, 1, SECONDS) emits 0 to 5
        // at 0s, 1s up to 5s and then completes, so the overlay hides about five seconds after the
        // tap. observeOn puts completion on the main thread because it touches views. Tapping
        // again first disposes the timer, so a stale doOnComplete never runs.
        surface_view.setOnClickListener {
            if (isSurfaceViewButtonShowing) {
                mongolia.visibility = View.INVISIBLE
                isSurfaceViewButtonShowing = false
                subscribeInterval.dispose()
            } else {
                mongolia.visibility = View.VISIBLE
                isSurfaceViewButtonShowing = true
                subscribeInterval = Flowable.intervalRange(0, 6, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            mongolia.visibility = View.INVISIBLE
                            isSurfaceViewButtonShowing = false
                        }
                        .subscribe()
            }
        }

        initPlayer()

        // The pause icon is correct at this point because initPlayer has marked the video as playing;
        // onResume starts it.
        image_video_play_pause.setImageResource(R.drawable.pause_icon)
        // startPlay and stopPlay keep isPlaying in step with the icon set here.
        image_video_play_pause.setOnClickListener {
            if (isPlaying) {
                // 停止播放
                stopPlay()
                image_video_play_pause.setImageResource(R.drawable.play_icon)
            } else {
                startPlay()
                image_video_play_pause.setImageResource(R.drawable.pause_icon)
            }
        }

        // Forwards serial, verify code, title and the current videoStatus; this screen's stream is
        // stopped by onPause once the new activity covers it.
        image_video_full_screen.setOnClickListener {
            startActivity(
                    Intent(context, VideoFullScreenActivity::class.java)
                            .putExtra("VIDEO_SN", intent.getStringExtra("VIDEO_SN"))
                            .putExtra("VDOPWD", intent.getStringExtra("VDOPWD"))
                            .putExtra("VIDEO_TITLE", intent.getStringExtra("VIDEO_TITLE"))
                            .putExtra("VIDEO_STATUS", videoStatus)
            )
        }

        // Each direction button sends START with a pressed icon on touch and STOP with the normal
        // icon on cancel. doTouch and doTouchCancel call these same callbacks, so the rocker and
        // the buttons share one path to the presenter.
        iv_control_up.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                iv_control_up.setImageResource(R.drawable.up)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                iv_control_up.setImageResource(R.drawable.up_1)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART)
            }
        })
        iv_control_down.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                iv_control_down.setImageResource(R.drawable.down)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                iv_control_down.setImageResource(R.drawable.down_1)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART)
            }

        })
        iv_control_left.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                iv_control_left.setImageResource(R.drawable.left)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                iv_control_left.setImageResource(R.drawable.left_1)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART)
            }
        })
        iv_control_right.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                iv_control_right.setImageResource(R.drawable.right)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                iv_control_right.setImageResource(R.drawable.right_1)
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART)
            }

        })
        // Zoom buttons send START and STOP like the direction buttons but change no icon, and no
        // rocker direction maps to them.
        iv_zoom_large.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandZoomIn, EZConstants.EZPTZAction.EZPTZActionSTART)
            }

        })
        iv_zoom_small.setiTouchCallback(object : ITouchCallback {
            override fun onCancel() {
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTOP)
            }

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch() {
                presenter?.ptzOption(intent.getStringExtra("VIDEO_SN"), EZConstants.EZPTZCommand.EZPTZCommandZoomOut, EZConstants.EZPTZAction.EZPTZActionSTART)
            }

        })

        rv_rocker.callBackMode = RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE
        // Rocker directions map to the codes doTouch expects; any other direction value falls
        // through the when and does nothing.
        rv_rocker.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, object : RockerView.OnShakeListener {
            override fun direction(direction: RockerView.Direction) {
                when (direction) {
                    RockerView.Direction.DIRECTION_UP -> doTouch(2)
                    RockerView.Direction.DIRECTION_DOWN -> doTouch(3)
                    RockerView.Direction.DIRECTION_LEFT -> doTouch(0)
                    RockerView.Direction.DIRECTION_RIGHT -> doTouch(1)
                }
            }

            override fun onFinish() {
                // Releasing the rocker stops whichever direction was entered last; if none was,
                // -99 makes this a no-op.
                doTouchCancel(touchingFlag)
            }

            override fun onStart() {
            }

        })

    }

    /**
     * Stops the previously held direction before starting a new one, so the rocker leaves at most
     * one pan/tilt START open. Example: up then left runs doTouch(2), then doTouch(0) sees
     * oldTouchingFlag 2, sends up STOP, sets it to 0 and sends left START. Repeating the same
     * direction sends START again with no STOP.
     */
    private fun doTouch(direction: Int) {
        println("摇杆控制开始$direction")
        touchingFlag = direction
        when (direction) {
            0 -> {

                if (oldTouchingFlag != direction) {
                    doTouchCancel(oldTouchingFlag)
                    oldTouchingFlag = direction
                }
                iv_control_left.getiTouchCallback()?.onTouch()
            }
            1 -> {

                if (oldTouchingFlag != direction) {
                    doTouchCancel(oldTouchingFlag)
                    oldTouchingFlag = direction
                }
                iv_control_right.getiTouchCallback()?.onTouch()
            }
            2 -> {

                if (oldTouchingFlag != direction) {
                    doTouchCancel(oldTouchingFlag)
                    oldTouchingFlag = direction
                }
                iv_control_up.getiTouchCallback()?.onTouch()
            }
            3 -> {
                if (oldTouchingFlag != direction) {
                    doTouchCancel(oldTouchingFlag)
                    oldTouchingFlag = direction
                }
                iv_control_down.getiTouchCallback()?.onTouch()
            }
        }
    }

    /**
     * The parameter shadows the field, so this acts on the value passed in, not on touchingFlag.
     */
    private fun doTouchCancel(touchingFlag: Int) {
        println("摇杆控制取消$touchingFlag")
        when (touchingFlag) {
            0 -> iv_control_left.getiTouchCallback()?.onCancel()
            1 -> iv_control_right.getiTouchCallback()?.onCancel()
            2 -> iv_control_up.getiTouchCallback()?.onCancel()
            3 -> iv_control_down.getiTouchCallback()?.onCancel()
        }
    }

    private fun initPlayer() {
        // The access token from preferences is handed to the SDK before the player is created.
        EZOpenSDK.getInstance().setAccessToken(
                getSharedPreferences("USER_INFO_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                        .getString("ACCESS_TOKEN", ""))

        ezPlayer = EZOpenSDK.getInstance().createPlayer(intent.getStringExtra("VIDEO_SN"), 1)
        // The surface may not exist yet, so the holder is attached in surfaceCreated rather than
        // here; null is passed on destroy so the player keeps no destroyed surface.
        surface_view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                ezPlayer.setSurfaceHold(null)
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {
                ezPlayer.setSurfaceHold(holder)
            }
        })
        // Player events reach ezHandler; EzHandler lists the codes acted on.
        ezPlayer.setHandler(ezHandler)
        ezPlayer.setPlayVerifyCode(intent.getStringExtra("VDOPWD"))
        ezPlayer.openSound()
        isPlaying = true
    }

    /**
     * Both helpers change isPlaying only together with the SDK call, so the flag holds the user's
     * last play/pause choice.
     */
    private fun startPlay() {
        ezPlayer.startRealPlay()
        isPlaying = true
    }

    private fun stopPlay() {
        ezPlayer.stopRealPlay()
        isPlaying = false
    }


    override fun getDeviceInfoSuc(ezDeviceInfo: EZDeviceInfo) {
        // GONE rather than INVISIBLE, so the zoom panel takes no layout space when zoom is
        // unsupported.
        if (ezDeviceInfo.isSupportZoom) {
            cl_zoom.visibility = View.VISIBLE
        } else {
            cl_zoom.visibility = View.GONE
        }

        videoStatus = ezDeviceInfo.status
        // Status 1 shows the normal label with a green dot; any other value shows break_off with a
        // red dot.
        if (ezDeviceInfo.status == 1) {
            text_video_status.text = getString(R.string.normal)
            text_video_status.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.shape_round_green), null, null, null)
        } else {
            text_video_status.text = getString(R.string.break_off)
            text_video_status.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.shape_round_red), null, null, null)
        }
    }

    // Playback stops while the screen is away and starts again only if the user had not paused it.
    override fun onResume() {
        super.onResume()
        if (isPlaying) ezPlayer.startRealPlay()
    }

    override fun onPause() {
        super.onPause()
        // isPlaying is left untouched here so onResume can decide from it.
        ezPlayer.stopRealPlay()
    }

    override fun error(obj: Any) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here, not in onPause, so pause and resume reuse the same
        // instance.
        ezPlayer.release()
        presenter?.unSubscribe()
    }

    /**
     * Null until initData creates it, so every use goes through a safe call.
     */
    private var presenter: VideoDetailContract.Presenter? = null
    override fun getPresenter() = presenter
    override fun setPresenter(presenter: VideoDetailContract.Presenter?) { this.presenter = presenter }

    companion object {
        /**
         * A nested class holding only a WeakReference keeps the handler from holding the activity;
         * a message arriving after the activity is gone finds get() null and does nothing.
         */
        private class EzHandler(activity: VideoDetailActivity) : Handler() {
            private val mActivity = WeakReference(activity)



            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // A null message or any other code is ignored; 102 only clears loading, and 103
                // also shows the check-network toast.
                when (msg?.what) {
                    102 -> {
                        mActivity.get()?.dismissLoading()
                    }
                    103 -> {
                        mActivity.get()?.dismissLoading()
                        mActivity.get()?.let { Toast.makeText(it, R.string.please_check_the_network, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        }
    }

}
