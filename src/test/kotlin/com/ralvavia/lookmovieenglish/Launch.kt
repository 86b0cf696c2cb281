package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.widget.EditText
import androidx.test.platform.app.InstrumentationRegistry
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.google.gson.Gson
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.net.URLEncoder

/**
 * Starts the app as a user would, on this machine:
 *   mvn test -Dtest=Launch -Dlaunch=<activity class> [-Dextra.KEY=VALUE|@<class>:<json>|@<Class>:key=value ...] [-Dclick="text;type:text;id:name"] [-Drelaunch=true]
 *   mvn test -Dtest=Launch -Dfragment=<fragment class> [-Darg.KEY=VALUE ...] [-Dclick=...]
 * An extra "@Class:key=value" passes the first row of that LeanCloud class with key == value from
 * the stand-in server, as the JSON string LCObject.toJSONString() gives (the "obj"/"lcb" extras).
 * It starts the stand-in server, starts the activity with the string extras, follows the
 * activities it starts, clicks the given texts in turn ("type:TEXT" types TEXT into the first
 * text field on screen instead, "id:NAME" taps the view R.id.NAME), prints the visible texts and
 * writes a screenshot of each screen to target/screenshots/; a screen that finishes gives way to the one it was started from. With
 * -Drelaunch it then starts the activity again in the same app (a later run). With -Dfragment it
 * shows that fragment, with the string arguments, in a plain activity of the runner
 * ([FragmentHost]). Plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()

        /**
         * The host's MediaPlayer plays only media it is told of: every media address in the server's
         * data lasts two minutes, a file the app writes (its own recording) as long as its WAV data, and a
         * player given no media yet reports no duration, as a device does.
         */
        @JvmStatic
        fun tellMediaPlayer() {
            val base = System.getProperty("app.server").trimEnd('/')
            // The data files write addresses literally as "${base}/..."; the group keeps the path
            // after it.
            val address = Regex("\"\\$\\{base\\}(/files/media/[^\"]+|/dict\\.youdao\\.com/dictvoice[^\"]+)\"")
            File("stubs/data/leancloud").listFiles()!!.flatMap { file -> address.findAll(file.readText()).map { it.groupValues[1] } }
                .toSet().forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + it), ShadowMediaPlayer.MediaInfo(120_000, 0)) }
            // the voices of the word books' words (both) and of the daily sentences last 0.4 s
            val voice = { text: String, type: Int -> ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("$base/dict.youdao.com/dictvoice?audio=$text&type=$type"), ShadowMediaPlayer.MediaInfo(400, 0)) }
            File("stubs/data/files/books").listFiles()!!.flatMap { Regex("\"word\": \"([^\"]+)\"").findAll(it.readText()) }
                .forEach { voice(it.groupValues[1], 1); voice(it.groupValues[1], 2) }
            Regex("\"content\": \"([^\"]+)\"").findAll(File("stubs/data/web/sentences.json").readText())
                .forEach { voice(URLEncoder.encode(it.groupValues[1], Charsets.UTF_8).replace("+", "%20"), 2) }
            // DataSource keeps its address in a private field, read here by reflection.
            val path = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }
            ShadowMediaPlayer.setMediaInfoProvider { source ->
                val file = File(path.get(source) as String)
                // the WAV header's byte rate is at 28, its data follows the 44 header bytes
                if (!file.isFile || file.extension != "wav") null else ShadowMediaPlayer.MediaInfo(((file.length() - 44) * 1000 /
                    ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN).getInt(28)).toInt(), 0)
            }
            val none = DataSource.toDataSource("")
            ShadowMediaPlayer.addMediaInfo(none, ShadowMediaPlayer.MediaInfo(0, 0))
            // Every new player gets the empty source at once, so it reports duration 0 until the
            // app sets its own.
            ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.doSetDataSource(none) }
        }

        /** [value] itself, or for "@Class:key=value" that row as LCObject JSON. */
        @JvmStatic
        fun row(value: String): String {
            if (!value.startsWith("@")) return value
            // A value not shaped "@Class:key=value" gives no match and throws here.
            val (cls, key, wanted) = Regex("@([^:]+):([^=]+)=(.*)").matchEntire(value)!!.destructured
            var rows: List<LCObject>? = null
            // subscribe returns at once and rows is set from another thread, so the wait runs the
            // main looper until it arrives or 10 s pass.
            LCQuery<LCObject>(cls).whereEqualTo(key, wanted).findInBackground().subscribe { rows = it }
            require(Host.waitFor(10_000) { rows != null } && rows!!.isNotEmpty()) { "no $cls with $key=$wanted" }
            // Only the first row the server returns is passed.
            return rows!!.first().toJSONString()
        }
    }

    @Test
    fun launch() {
        val fragment = System.getProperty("fragment", "")
        // -Dfragment wins over -Dlaunch.
        val name = if (fragment.isNotEmpty()) FragmentHost::class.java.name else System.getProperty("launch", "")
        require(name.isNotEmpty()) { "pass -Dlaunch=<activity class> or -Dfragment=<fragment class>" }
        // A missing or empty -Dclick gives no clicks, and empty parts from ";;" are dropped.
        val clicks = System.getProperty("click", "").split(';').filter { it.isNotEmpty() }.toMutableList()
        // Before any activity exists, so every player it creates is already covered.
        tellMediaPlayer()
        // as on a phone, touched: no view has focus until it is tapped
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        run(name, clicks, "")
        if (System.getProperty("relaunch") == "true") {
            println("---- later run ----")
            // No clicks on the later run, and its screenshots get their own prefix so the first
            // run's are kept.
            run(name, mutableListOf(), "later-")
        }
    }

    private fun run(name: String, clicks: MutableList<String>, prefix: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(name))
        System.getProperty("fragment")?.let { FragmentHost.extras(intent, it, System.getProperties().stringPropertyNames()
            .filter { key -> key.startsWith("arg.") }.associate { key -> key.removePrefix("arg.") to System.getProperty(key) }) }
        // A value "@<class>:<json>" passes that object (a Parcelable read from its JSON fields).
        System.getProperties().stringPropertyNames().filter { it.startsWith("extra.") }.forEach {
            val value = System.getProperty(it)
            // Only a value with "{" right after its first colon is read as JSON; any other value
            // goes to row, which returns plain values unchanged.
            if (value.startsWith("@") && value.substringAfter(':').startsWith("{")) intent.putExtra(it.removePrefix("extra."),
                Gson().fromJson(value.substringAfter(':'), Class.forName(value.substring(1).substringBefore(':'))) as Parcelable)
            else intent.putExtra(it.removePrefix("extra."), row(value))
        }
        var screen: ActivityController<out Activity> =
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
        var activity: Activity = screen.get()
        // Window focus is given by hand, since nothing here shows a window.
        activity.onWindowFocusChanged(true)
        val back = ArrayDeque<ActivityController<out Activity>>()
        var step = 0
        while (true) {
            // three seconds of the clock, with real time between for answers from other threads
            repeat(3) { Thread.sleep(300); Host.idle(1000) }
            show(activity, "$prefix${step++}-${activity.javaClass.simpleName}")
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                println("started: ${next.component?.className}")
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                // A screen that finished as it started the next is destroyed; otherwise it is
                // stopped and kept to come back to.
                if (activity.isFinishing) screen.pause().stop().destroy() else back.addLast(screen.pause().stop())
                screen = Robolectric.buildActivity(cls, next).setup()
                activity = screen.get()
                activity.onWindowFocusChanged(true)
                continue
            }
            // A finished screen goes, and the one below it comes back, as the system would do.
            if (activity.isFinishing && back.isNotEmpty()) {
                screen.pause().stop().destroy()
                // restart and then resume, as on returning to a stopped screen.
                screen = back.removeLast().restart().resume()
                activity = screen.get()
                println("back: ${activity.javaClass.name}")
                continue
            }
            // The run ends once no screen starts, none finishes and no clicks remain.
            val text = clicks.removeFirstOrNull() ?: break
            if (text.startsWith("type:")) {
                (Host.find(activity.window.decorView) { it is EditText } as? EditText)?.setText(text.removePrefix("type:"))
                println("typed: ${text.removePrefix("type:")}")
                continue
            }
            println("click: $text -> ${Host.click(activity, text)}")
        }
    }


    private fun show(activity: Activity, shot: String) {
        println("== ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
        Host.shownDialog()?.let { println("dialog:") }
        Host.screenTexts(activity).filter { it.isNotBlank() }.forEach { println("text: $it") }
        println("screenshot: ${Host.screenshot(activity, shot).absolutePath}")
    }
}
