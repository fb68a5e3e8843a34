// The README's start: runs the app under Robolectric against the gym server stand-in seeded from
// seed.json, syncs, opens the screen named by -Dscreen, prints the text it shows and writes a
// screenshot to target/screenshots/<SCREEN>.png. Run: mvn -q test -Dtest=AppStart -Dscreen=MEMBER_CARD
package com.talsatro.perfectgym.server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.sync.Sync
import com.talsatro.perfectgym.sync.syncTables
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val screen = Screen.valueOf(System.getProperty("screen", "MEMBER_CARD").uppercase())
        val server = GymServer.startSeeded()
        DI.apiUrl = server.url
        Sync(DI.provideApi(), syncTables(DI.provideDatabase())).sync().blockingAwait()
        DI.provideAppModel().events.accept(AppEvent.User.ChooseClasses(1))
        val activity = Robolectric.buildActivity(screen.activity).setup().get()
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        waitUntil { texts.clear(); collect(root, texts); texts.isNotEmpty() }
        Thread.sleep(500)
        texts.clear(); collect(root, texts)
        println("== $screen ==\n" + texts.joinToString("\n"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$screen.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
        server.stop()
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (!view.isVisible) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), texts) }
    }
}
