package co.cytero.videoapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import co.cytero.testing.StubServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts an app as Android would, against the stub server, and prints what its screens show (the
 * view tree with ids and texts). Not a test (Surefire's default includes skip the name):
 * run it with  mvn -q test -Dtest=LaunchScreen -Dapp=tv (or -Dapp=phone)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LaunchScreen {
  private static final String TV_LAUNCHER = "co.cytero.tvapp.ui.SplashActivity";
  private static final String PHONE_LAUNCHER = "co.cytero.videoapp.MainActivity";

  @Rule
  public final StubServerRule backend = new StubServerRule();

  @Test
  public void launch() throws Exception {
    String app = System.getProperty("app", "tv");
    String launcher = app.equals("phone") ? PHONE_LAUNCHER : TV_LAUNCHER;
    Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();
    settle();
    show(activity);
    // Follows the activity each screen starts, as Android would, until one stays.
    for (int i = 0; i < 3; i++) {
      Intent next = shadowOf(activity).getNextStartedActivity();
      if (next == null) break;
      activity = Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
      settle();
      show(activity);
    }
  }

  /** Lets network answers arrive and the main looper run them, for a few seconds. */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 150; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private static void show(Activity activity) {
    System.out.println("== " + activity.getClass().getName() + " shows:");
    dump(activity.getWindow().getDecorView(), "");
  }

  private static void dump(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) return;
    StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
    if (view.getId() > 0) {
      try {
        line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
      } catch (Resources.NotFoundException e) {
        line.append(" #").append(Integer.toHexString(view.getId()));
      }
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      line.append(" \"").append(((TextView) view).getText()).append('"');
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
    }
  }
}
