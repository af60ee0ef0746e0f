/*
 * Takes each launched activity through a settling phase, then records it. start() drives the loop,
 * and show() saves a bitmap of the decor view. The two print overloads recurse over Views and,
 * inside a Compose host, over its semantics tree, indenting two spaces per level. Robolectric's
 * record of started activities links one step to the next.
 */
package br.com.ralrilia.reader

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import br.com.ralrilia.reader.util.Utils
import org.junit.Test
import stubserver.StubServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start: does the host's part under Robolectric. It launches the manifest's LAUNCHER activity,
 * follows each activity that the screen on show starts, prints what every screen shows and writes a
 * PNG of it to target/start, with the stub server standing in for the app's HTTP servers. Run it with
 * `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`; add `-Dstart.introSeen=true`
 * to start as after the intro has been seen (the flag the intro's last button stores).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The app's HTTP servers are stood in for by the stub server (README).
        System.setProperty("reader.stub.server", "http://127.0.0.1:${StubServer.start(0)}")
        // System.getProperty gives null when the flag is absent, and String?.toBoolean() turns
        // null into false. So only the value true, in any letter case, stores the intro flag
        // before launch.
        if (System.getProperty("start.introSeen").toBoolean()) {
            Utils.saveToPreference(app, "HAS_OPENNED", true)
        }
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var intent: Intent? = launcher
        var step = 1
        // At most four screens are visited. The walk ends early once a screen starts no activity.
        while (intent != null && step <= 4) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            // A device draws a frame after each change; Compose lays out lazy rows (and starts their
            // image loads) in the draw pass, which Robolectric does not run by itself.
            val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
            // Each of the thirty rounds advances the main looper's clock by 100 ms and runs what
            // is due. It then draws one frame into the 1x1 bitmap and sleeps 30 ms of real time so
            // other threads can progress. That is about 3 s of looper time per screen.
            repeat(30) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                if (!activity.isFinishing) activity.window.decorView.draw(frame)
                Thread.sleep(30)
            }
            // An activity that finished during setup or during the rounds is only named, not drawn
            // or printed.
            if (!activity.isFinishing) show(step, activity)
            else println("== $step ${activityClass.simpleName} (finished at once)")
            // Takes the next intent Robolectric recorded as started and not yet taken. Null ends
            // the loop.
            intent = shadowOf(app).nextStartedActivity
            step++
        }
        StubServer.stop()
    }

    /**
     * A failure while drawing or writing the picture is reported on one line, and the view tree is
     * still printed.
     */
    private fun show(step: Int, activity: Activity) {
        val root = activity.window.decorView
        try {
            // Bitmap.createBitmap throws on a zero width or height, which a view that was never
            // laid out would give, hence the minimum of 1.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start/$step-${activity.javaClass.simpleName}.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== $step ${activity.javaClass.simpleName} (picture: ${file.path})")
        } catch (e: Throwable) {
            println("== $step ${activity.javaClass.simpleName} (no picture here: ${e.message})")
        }
        print(root, "  ")
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        // IDs made at runtime have no resource entry and would throw. runCatching turns that into
        // no id.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        // Compose's host view implements ViewRootForTest and holds its UI as semantics nodes
        // rather than child Views, so the walk switches to the unmerged semantics tree here.
        if (view is ViewRootForTest) {
            print(view.semanticsOwner.unmergedRootSemanticsNode, "$indent  ")
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
        }
    }

    /**
     * Prints a node's Text values joined by spaces, or failing that its content descriptions. A
     * node with neither prints nothing and passes its indent unchanged to its children, so only
     * levels that carry text add depth.
     */
    private fun print(node: SemanticsNode, indent: String) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        val next = if (texts != null) { println("$indent\"$texts\""); "$indent  " } else indent
        node.children.forEach { print(it, next) }
    }
}
