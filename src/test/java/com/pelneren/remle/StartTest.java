/*
 * Starts the app on a 360×640 dp xhdpi screen with native graphics, draws the decor view into
 * target/start.png and prints the texts it shows. It then opens the drawer from the home button,
 * lets it slide open and checks that the drawer is open with the menu_remle entry first.
 */
package com.pelneren.remle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.pelneren.remle.views.fragments.InicialFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The README's start command: starts the app, writes target/start.png and prints the texts shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void startsOnTheHomeScreen() throws Exception {
        startApp();
        assertTrue(screen() instanceof InicialFragment);

        View root = act.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels, so the bitmap matches the decor
        // view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("Screenshot: " + png.getAbsolutePath() + "\nTexts shown: " + shown);

        // The drawer opens from the action bar's home button and lists its entries.
        shadowOf(act).clickMenuItem(android.R.id.home);
        // Twenty rounds of drawing with 50 ms pauses give the drawer animation about a second to
        // finish.
        for (int i = 0; i < 20; i++) {
            // The drawer slides as it is drawn.
            root.draw(new Canvas(shot));
            idle(50);
        }
        ListView drawer = act.findViewById(R.id.navigation_drawer);
        List<String> entries = new ArrayList<>();
        texts(drawer, entries);
        System.out.println("Drawer: " + entries);
        assertTrue(((DrawerLayout) act.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        assertEquals(act.getString(R.string.menu_remle), entries.get(0));
    }
}
