package com.belronor.android.weather;

import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.ui.MasterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app: MasterActivity under Robolectric, with the stand-in server for the outside services.
 * {@code mvn -q test -Dtest=Start [-Dscreen=MAP] [-Ddrawer=open]} opens the screen through the app's Navigator,
 * prints what it shows (the texts, with their view ids) and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MasterActivity activity = startMasterActivity().get();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            activity.getNavigator().navigateTo(DestinationEndPoint.valueOf(screen), null, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
        if ("open".equals(System.getProperty("drawer"))) {
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        }
        idleFor(3000);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getNavigator().getCurrentDestination());
        print(root);

        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() <= 0 ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("  [" + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
