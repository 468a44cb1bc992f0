/*
 * Shows an information screen: it fills the text from a string resource, turns off clicks on the
 * information button and plays a video bundled with the app, with playback controls. If video
 * setup throws, the stack trace is printed and the rest of the screen still shows.
 */
package com.app.myequipmentchecker.common

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.CustomButton
import com.app.myequipmentchecker.extras.CustomTextView
import com.app.myequipmentchecker.model.PreviousInceptionModel

class Information : BaseActivity() {
    override fun useTopLayout(): Boolean {
        return true
    }

    lateinit var mMediaPlayer: MediaPlayer
    lateinit var obj: PreviousInceptionModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_information)
        supportActionBar!!.setTitle("Information")

        findViewById<CustomTextView>(R.id.txtData).text = resources.getString(R.string.data)
        findViewById<CustomButton>(R.id.btnInformation).isClickable = false

        try {
            // The android.resource scheme, with the package name and raw resource id, lets
            // VideoView play a file packaged inside the app.
            val uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.miss_hapapp)
            findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
            findViewById<VideoView>(R.id.videoView).setMediaController(MediaController(this, true))
            var mvideoView = findViewById<VideoView>(R.id.videoView)
            var mediacontroller = MediaController(this)
            mvideoView!!.setMediaController(mediacontroller)
            mediacontroller.setAnchorView(mvideoView)

            findViewById<VideoView>(R.id.videoView).start()

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
