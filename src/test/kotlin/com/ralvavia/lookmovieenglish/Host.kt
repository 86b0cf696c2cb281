package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvavia.lookmovieenglish.standin.StandInServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part for tests and the Launch runner: the stand-in server on this machine, the main
 * looper and its clock, and what is on screen.
 */
object Host {
    /** Starts the stand-in server once and points the app's addresses at it (before the app starts). */
    @JvmStatic
    fun startServer() {
        // Only the first call starts a server; later classes in the same JVM reuse its address.
        if (System.getProperty("app.server") == null) {
            System.setProperty("app.server", StandInServer().start())
        }
    }

    /** While true, the stand-in server answers every request with 503 (a network failure). */
    @JvmStatic
    var serverDown: Boolean
        get() = StandInServer.down()
        set(down) { System.setProperty("standin.down", down.toString()) }

    /** Runs the main looper for [ms] of its clock, in small steps, letting background answers land. */
    @JvmStatic
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            Thread.sleep(5)
            // At most 50 ms of clock per step, after 5 ms of real sleep so other threads can post;
            // 120 ms runs as 50, 50 and 20, and idle(0) still runs one empty step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            left -= 50
        } while (left > 0)
    }

    /** Idles until [done] holds or [timeoutMs] of real time passed; true if it holds. */
    @JvmStatic
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is already due and never moves the clock; waitWithClock adds
            // that.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // A last check after the deadline, so a condition met during the final sleep still counts.
        return done()
    }

    @JvmStatic
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Texts of all shown TextViews (incl. buttons) under [view], depth first. */
    @JvmStatic
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts on screen: the shown dialog's, then the activity's. */
    @JvmStatic
    fun screenTexts(activity: Activity): List<String> =
        (shownDialog()?.window?.decorView?.let { visibleTexts(it) } ?: emptyList()) +
            visibleTexts(activity.window.decorView)

    /**
     * Clicks the first shown view whose text is [text] (or its clickable parent), in the shown dialog first;
     * "id:NAME" clicks the first shown view whose id is R.id.NAME instead.
     */
    @JvmStatic
    fun click(activity: Activity, text: String): Boolean {
        val roots = listOfNotNull(shownDialog()?.window?.decorView, activity.window.decorView)
        // An unknown id name gives 0, and the literal text "id:NAME" is then matched instead.
        val id = if (text.startsWith("id:")) activity.resources.getIdentifier(text.removePrefix("id:"), "id", activity.packageName) else 0
        for (root in roots) {
            var view = find(root) { if (id != 0) it.id == id else it is TextView && it.text.toString() == text }
            // Climbs to the nearest clickable ancestor; with none, the next root is tried.
            while (view != null && !view.isClickable) view = view.parent as? View
            if (view != null) return view.performClick()
        }
        return false
    }

    @JvmStatic
    fun find(view: View, match: (View) -> Boolean): View? {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Draws the activity into target/screenshots/<name>.png (needs @GraphicsMode(NATIVE)). */
    @JvmStatic
    fun screenshot(activity: Activity, name: String): File {
        val decor = activity.window.decorView
        // A view that has not been laid out has size 0; at least 1x1 keeps createBitmap from
        // throwing.
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        shownDialog()?.window?.decorView?.let { d ->
            val canvas = Canvas(bitmap)
            // The dialog is drawn centred over the activity: a 900 px dialog on a 1080 px screen
            // starts at 90.
            canvas.translate(((bitmap.width - d.width) / 2).toFloat(), ((bitmap.height - d.height) / 2).toFloat())
            d.draw(canvas)
        }
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
