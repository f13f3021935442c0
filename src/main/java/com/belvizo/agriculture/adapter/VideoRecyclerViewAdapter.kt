/*
 * Lists cameras with one extra footer row after them. Each video row shows the camera's
 * description and a connection status with a green or red dot. It also shows a snapshot taken
 * through EZOpenSDK and loaded with Glide. Tapping a row opens VideoDetailActivity with the title,
 * serial number and key as extras. The footer text follows isLoadMore, which the caller sets and
 * which is read only when the footer is bound.
 */
package com.belvizo.agriculture.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.belvizo.agriculture.R
import com.belvizo.agriculture.data.model.VideoListDataBean
import com.belvizo.agriculture.mvp.videoDetail.VideoDetailActivity
import com.videogo.openapi.EZOpenSDK
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class VideoRecyclerViewAdapter(private var context: Context, private var videoList: List<VideoListDataBean.Data.VideoList.Data>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type values compared in onCreateViewHolder; getItemViewType returns VIEW_FOOTER only
     * for the position just past the last video.
     */
    private val VIEW_NORMAL = 1

    private val VIEW_FOOTER = 2

    /**
     * Chooses the footer text: the loading string while true, the no-more string while false.
     */
    var isLoadMore: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == VIEW_NORMAL) {
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
        } else {
            FootViewHolder(LayoutInflater.from(context).inflate(R.layout.item_footer, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // One more than the list, so the footer always has a slot; an empty list still yields one
        // row, the footer, which then hides its text.
        return videoList.size + 1
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.text_video_name).text = videoList[position].description

            // Any nonzero status shows as normal with the green dot; only 0 shows the break-off
            // text with the red dot.
            if (videoList[position].status != 0) {

                holder.itemView.findViewById<AppCompatTextView>(R.id.text_video_status).text = context.getString(R.string.normal)

                holder.itemView.findViewById<AppCompatTextView>(R.id.text_video_status).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.shape_round_green), null, null, null)

            } else {

                holder.itemView.findViewById<AppCompatTextView>(R.id.text_video_status).text = context.getString(R.string.break_off)

                holder.itemView.findViewById<AppCompatTextView>(R.id.text_video_status).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.shape_round_red), null, null, null)

            }

            // Passes description, serialno and key under VIDEO_TITLE, VIDEO_SN and VDOPWD, using
            // the position captured at this bind.
            holder.itemView.setOnClickListener {

                context.startActivity(Intent(context, VideoDetailActivity::class.java).putExtra("VIDEO_TITLE",videoList[position].description).putExtra("VIDEO_SN",videoList[position].serialno).putExtra("VDOPWD", videoList[position].key))

            }

            // captureCamera blocks, so it runs on the io scheduler and the returned value is
            // loaded by Glide on the main thread. The image view is cleared first, and a capture
            // that comes back after the row was bound to another video is dropped, so a reused
            // row never shows another video's picture. A failure is printed and leaves it empty.
            Glide.with(context).clear(holder.itemView.findViewById<AppCompatImageView>(R.id.image_video))
            Observable.create<String> {
                try {
                    it.onNext(EZOpenSDK.getInstance().captureCamera(videoList[position].serialno, 1))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // onError ends the stream, and the empty onError handler below absorbs it, so
                    // the failure does not surface as an unhandled Rx error.
                    it.onError(e)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = {

            }, onNext = {

                if (holder.adapterPosition == position) Glide.with(context).load(it).into(holder.itemView.findViewById<AppCompatImageView>(R.id.image_video))

            })

        } else {

            // With no videos the footer text is hidden rather than saying there is nothing more to
            // load.
            if (videoList.isEmpty()) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).visibility = View.GONE
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).visibility = View.VISIBLE
                if (isLoadMore) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).text = context.getString(R.string.is_loading)
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.text_footer).text = context.getString(R.string.is_no_more)
                }

            }

        }

    }

    override fun getItemViewType(position: Int): Int {
        // For 3 videos, positions 0 to 2 are VIEW_NORMAL and position 3, equal to the size, is
        // VIEW_FOOTER.
        return if (position == videoList.size) VIEW_FOOTER else VIEW_NORMAL
    }


}
